/*
 * Shows tabs as pages of a pull-to-refresh pager, each a content view wrapped with an optional
 * footer and empty view. Each tab has a title in a horizontal row and, optionally, in a second
 * floating title row. addTabView inserts pages by index, parking tabs whose index lies beyond the
 * current count in SparseArray caches and adding them once the gap before them is filled. Page
 * callbacks keep both title rows centred and selected and, inside a ScrollView, resize this view
 * to fit a ListView tab. resetTabs must run before tabs are added, as the constructor does.
 */
package com.allerel.gui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.base.framework.DeviceUtils;
import com.base.framework.gui.adapter.AbsViewPagerAdapter;
import com.base.framework.gui.widget.AbsPullToRefreshViewPager;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.log.LoggerImpl;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.allerel.R;

import java.util.HashMap;

public class TabViewPager extends RelativeLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private HorizontalScrollView titleScrollView, floatTitleScroll;
    private LinearLayout titleLayout, floatTitleLayout;
    private AbsViewPagerAdapter adapter;
    private AbsPullToRefreshViewPager viewPager;
    public HashMap<Integer, Integer> tabIndexMap = new HashMap<>();
    public int lastPosition = 0;
    private View rootView;
    /**
     * Caches keyed by tab index, holding the views of tabs added before the tabs in front of them;
     * resetTabs clears all five.
     */
    private SparseArray tabContentCache = new SparseArray();
    private SparseArray tabTitleCache = new SparseArray();
    private SparseArray tabFloatTitleCache = new SparseArray();
    private SparseArray tabFooterCache = new SparseArray();
    private SparseArray tabEmptyCache = new SparseArray();
    /**
     * Updated on every scroll callback; setListHeight only resizes for this page.
     */
    public int currentPage = 0;

    public TabViewPager(Context context) {
        this(context, null);
    }

    public TabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inflated layout must contain the title scroll, title row and pager ids read below,
        // and resetTabs needs titleLayout to be found first.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_pager, null);
        titleScrollView = (HorizontalScrollView) rootView.findViewById(R.id.view_pager_title_scroll);
        titleLayout = (LinearLayout) rootView.findViewById(R.id.view_pager_title_view);
        viewPager = (AbsPullToRefreshViewPager) rootView.findViewById(R.id.view_pager);
        resetTabs();
        viewPager.addOnPageChangeListener(this);
        addView(rootView);

    }

    private void scrollTitleToIndex(int position, int positionOffsetPixels, HorizontalScrollView scroll, LinearLayout titleLayout) {
        if (titleLayout != null) {
            View child = titleLayout.getChildAt(position);
            if (child != null) {
                int scrollWidth = scroll.getWidth();
                int childWidth = child.getWidth();
                // Centres the child in the scroll. For example, a 400-wide scroll and a 100-wide
                // child at left 500 give (400 − 100) / 2 = 150, so it scrolls to 350.
                int offLeftWidth = (scrollWidth - childWidth) / 2;
                scroll.scrollTo(child.getLeft() - offLeftWidth, 0);
            } else {
                // With no title at this position, the row is nudged by the pager's pixel offset
                // instead.
                scroll.scrollBy(positionOffsetPixels, 0);
            }
        }
    }

    private void updateTitleSelection(int position, int i, LinearLayout titleLayout) {
        if (titleLayout != null) {
            View tabTitleView = titleLayout.getChildAt(i);
            if (tabTitleView != null) {
                tabTitleView.setSelected(i == position);
            }
        }
    }

    private void addTitleView(LinearLayout titleViewGroup, int index, View titleView) {
        // Called after the page is inserted, so a count of 1 means this is the first tab, which
        // starts selected.
        if (adapter.getCount() == 1) {
            titleView.setSelected(true);
        }
        // The tag is the last page position; onClick casts it to Integer and passes it to the
        // pager.
        titleView.setTag(adapter.getCount() - 1);
        // Zero width with weight 1 makes all titles share the row's width equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        // Clamping keeps addView from being given an index past the current child count.
        titleViewGroup.addView(titleView, Math.min(index, titleViewGroup.getChildCount()), params);
        titleView.setOnClickListener(this);
    }

    private void checkCacheNext(int index) {
        // addTabView calls this after every insert, and this calls addTabView again, so a run of
        // cached tabs drains in order. For example, with tabs 2 and 3 cached, adding 0 finds no 1,
        // but adding 1 then pulls in 2, which pulls in 3.
        int nextIndex = index + 1;
        View contentView = (View) tabContentCache.get(nextIndex);
        View titleView = (View) tabTitleCache.get(nextIndex);
        View floatTitleView = (View) tabFloatTitleCache.get(nextIndex);
        View footerView = (View) tabFooterCache.get(nextIndex);
        View emptyView = (View) tabEmptyCache.get(nextIndex);
        if (contentView != null) {
            LoggerImpl.getInstance().debugFormat("TabViewPager", "checkCacheNext: has next, next index=%s", nextIndex);
            addTabView(nextIndex, contentView, titleView, floatTitleView, footerView, emptyView);
        } else {
            LoggerImpl.getInstance().debugFormat("TabViewPager", "checkCacheNext: hasn't next");
        }
    }

    private boolean cacheTabIfOutOfRange(int index, View contentView, View titleView, View floatTitleView) {
        // An index equal to the count appends. Only an index past the count parks the views, and
        // the caller caches footer and empty views itself.
        if (index > adapter.getCount()) {
            tabContentCache.put(index, contentView);
            tabTitleCache.put(index, titleView);
            if (floatTitleView != null) {
                tabFloatTitleCache.put(index, floatTitleView);
            }
            LoggerImpl.getInstance().debugFormat("TabViewPager", "%s id outOfSize, put it to cache", index);
            return false;
        }
        return true;
    }


    /**
     * Sets the list's layout height so every row shows, and returns that height. It returns 0
     * without changes when there is no adapter or only header rows. Row heights come only from an
     * ItemHeight adapter; otherwise just the dividers count. For example, three rows of 100 with a
     * 2-pixel divider give 300 + 2 × 2 = 304.
     */
    public int fitListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (null != listAdapter) {
            if (listAdapter.getCount() == listView.getHeaderViewsCount()) {
                return 0;
            }
        } else {
            return 0;
        }
        int totalHeight = 0;
        // listView的adapter有默认方式
        if (listAdapter instanceof ItemHeight) {
            for (int i = 0; i < listAdapter.getCount(); i++) {
                Log.v("TAG", "totalHeight = " + totalHeight);
                totalHeight += ((ItemHeight) listAdapter).getItemHeightAtN(i);
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        /**
         * listView.getDividerHeight()获取子项间分隔符占用的高度
         * params.height最后得到整个ListView完整显示需要的高度
         */
        int dividerHeight = listView.getDividerHeight();
        params.height = totalHeight + dividerHeight * (listAdapter.getCount() - 1);
        listView.setLayoutParams(params);
        return params.height;

    }

    /**
     * The adapter holds wrapper views whose tag is the content view set in addTabView; null when
     * no page exists at i.
     */
    public View getTabView(int i) {
        return adapter.getView(i) == null ? null : (View) adapter.getView(i).getTag();
    }


    public void resetTabs() {
        // Replaces the adapter rather than emptying it and detaches the old one first. It then
        // drops cached tabs, both title rows and the pager's listeners.
        viewPager.removeAllViews();
        adapter = new AbsViewPagerAdapter();
        if (viewPager.getAdapter() != null) {
            viewPager.setAdapter(null);
        }
        viewPager.setAdapter(adapter);
        tabContentCache.clear();
        tabTitleCache.clear();
        tabFloatTitleCache.clear();
        tabFooterCache.clear();
        tabEmptyCache.clear();
        titleLayout.removeAllViews();
        if (floatTitleLayout != null) {
            floatTitleLayout.removeAllViews();
        }
        viewPager.clearListeners();
    }


    public void addTab(int index, View contentView, View titleView) {
        addTabView(index, contentView, titleView);
    }

    public void addTabView(int index, View contentView, View titleView) {
        addTabView(index, contentView, titleView, null, null, null);
    }

    public void addTabView(int index, View contentView, View titleView, View floatTitleView) {
        addTabView(index, contentView, titleView, floatTitleView, null, null);
    }


    public void addTabView(int index, View contentView, View titleView, View floatTitleView, View footerView, View emptyView) {
        // Without a content view, nothing is added or cached.
        if (contentView == null) {
            return;
        }
        LoggerImpl.getInstance().debugFormat("TabViewPager", "addTabView %s start", index);
        // Footer and empty views are parked here because cacheTabIfOutOfRange stores only content
        // and titles; the same condition decides both.
        if (index > adapter.getCount()) {
            tabFooterCache.put(index, footerView);
            tabEmptyCache.put(index, emptyView);
        }
        // Negative indexes are ignored; the page is built only when the index is at most the
        // current count.
        if (index >= 0 && cacheTabIfOutOfRange(index, contentView, titleView, floatTitleView)) {

            // An index that already holds a page keeps its first view.
            if (adapter.getView(index) != null) {
                LoggerImpl.getInstance().warnFormat("TabViewPager", "addTabView: index %s view is added", index);
                return;
            }

            FrameLayout wrapperView = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_tab_view, null);
            FrameLayout content = (FrameLayout) wrapperView.findViewById(R.id.tab_view_center);
            FrameLayout footer = (FrameLayout) wrapperView.findViewById(R.id.tab_view_bottom);
            // Without a caller empty view the layout's own is used. Otherwise the caller's view
            // takes its place as the first child and stays hidden until the list shows it.
            if (emptyView == null) {
                emptyView = wrapperView.findViewById(R.id.layout_empty_data);
            } else {
                wrapperView.removeView(wrapperView.findViewById(R.id.layout_empty_data));
                wrapperView.addView(emptyView, 0);
                emptyView.setVisibility(View.GONE);
            }
            content.addView(contentView);
            if (footerView != null) {
                footer.addView(footerView);
            } else {
                footer.setVisibility(View.GONE);
            }
            // getTabView reads the content view back through this tag.
            wrapperView.setTag(contentView);
            adapter.insertView(index, wrapperView);
            // For a ListView, the list itself toggles the empty view's visibility.
            if (contentView instanceof ListView) {
                ((ListView) contentView).setEmptyView(emptyView);

            }
            if (contentView instanceof AbsRefreshLoadLayout.CanMoveListener) {
                viewPager.addListener((AbsRefreshLoadLayout.CanMoveListener) contentView);
            }
            adapter.notifyDataSetChanged();
            // A limit equal to the page count keeps every page alive instead of destroying it off
            // screen.
            viewPager.setOffscreenPageLimit(adapter.getCount());
            // The float title is added only with a main title and only after setFloatTitleView, so
            // that must be called before tabs are added.
            if (titleView != null) {
                addTitleView(titleLayout, index, titleView);
                if (floatTitleLayout != null && floatTitleView != null) {
                    addTitleView(floatTitleLayout, index, floatTitleView);
                }
            }
            LoggerImpl.getInstance().debugFormat("TabViewPager", "addTabView %s end", index);
            checkCacheNext(index);
        }

    }


    public HorizontalScrollView getScrollView() {
        return titleScrollView;
    }


    public AbsPullToRefreshViewPager getViewPager() {
        return viewPager;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        Log.v("TAG", "(Integer) v.getTag() = " + v.getTag());
        // Title taps do nothing while the pager's scrolling is locked.
        if (!viewPager.isScrollLocked()) {
            viewPager.setCurrentItem((Integer) v.getTag());
        }


    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollTitleToIndex(position, positionOffsetPixels, titleScrollView, titleLayout);
        scrollTitleToIndex(position, positionOffsetPixels, floatTitleScroll, floatTitleLayout);
        // currentPage is set just before setListHeight, so its position check always passes from
        // here.
        currentPage = position;
        setListHeight(position);
    }


    @Override
    public void onPageSelected(int position) {
        // Marks only the title at position as selected, in both rows; updateTitleSelection skips a
        // missing row or title.
        for (int i = 0; i < adapter.getCount(); i++) {
            updateTitleSelection(position, i, titleLayout);
            updateTitleSelection(position, i, floatTitleLayout);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void setCurrentItem(int i) {
        viewPager.setCurrentItem(i);
    }

    public void setDivider(Drawable divider) {
        titleLayout.setDividerDrawable(divider);
    }

    public void setFloatTitleView(HorizontalScrollView scrollView) {
        floatTitleScroll = scrollView;
        // The scroll's first child must be the LinearLayout that holds the floating titles.
        floatTitleLayout = (LinearLayout) floatTitleScroll.getChildAt(0);
    }

    public void setListHeight(int position){
        // Only the page currently shown resizes this view.
        if(position == currentPage){
            View childView = getTabView(position);
            // Applies only when the grandparent is a ScrollView and the tab content is a ListView.
            // This view's layout params must be LinearLayout ones or absent.
            if(getParent().getParent() instanceof ScrollView){
                if(childView != null && childView instanceof ListView){
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
                    if(params == null){
                        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
                    }
                    int listHeight = fitListViewHeight((ListView) childView);
                    if(listHeight== 0){
                        // An empty list fills the screen height left after the title bar, the
                        // bottom bar and the status bar.
                        int balance = (int) (DeviceUtils.getScreenHeight(getContext())
                                - getResources().getDimension(R.dimen.title_view_height) - getResources().getDimension(R.dimen.bar_view_height)
                                - DeviceUtils.getStatusBarHeight(getContext()));
                        params.height = balance;
                    }else{

                        // measure(0, 0) measures the title row with an unspecified size, so its
                        // natural height is added to the list's.
                        titleLayout.measure(0,0);
                        int titleHeight = titleLayout.getMeasuredHeight();
                        params.height = listHeight + titleHeight;
                    }
                    setLayoutParams(params);
                }
            }

        }

    }

    /**
     * Implemented by list adapters so fitListViewHeight can add up row heights in pixels; without
     * it, only the dividers are counted.
     */
    public interface ItemHeight {
        int getItemHeightAtN(int id);
    }
}
