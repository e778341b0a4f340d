/*
 * A list with a stretchable header sits on an AbsPullToRefreshListView root. On each scroll event
 * it fades the title and the top view by how much of the zoom header is still visible. It also
 * moves a filter view between its original parent and the title view, so the filter stays pinned
 * under the title once its placeholder row scrolls past. Pinning needs setTitleView, setFilter and
 * setFilterHeader; scrollToFilter uses the offset that this pinning code computes on the first
 * usable scroll event.
 */
package com.allerel.gui.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.base.common.tools.DensityUtils;
import com.base.framework.gui.widget.AbsPullToRefreshListView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.ecloud.pulltozoomview.PullToZoomListViewEx;
import com.allerel.R;

/**
 * 可拉伸头部的ListView
 */
public class PullToZoomView extends PullToZoomListViewEx implements AbsRefreshLoadLayout.CanMore, AbsRefreshLoadLayout.CanMoveListener {
    //标题
    private ViewGroup titleView;
    //滚动监听器
    private AbsListView.OnScrollListener scrollListener;
    //筛选视图
    private View filterView;
    //筛选的展位视图
    private View filterHeader;
    //放置筛选的父布局
    private ViewGroup filterParent;
    //缩放视图的父布局
    private View zoomParent;

    //标题高度
    private int titleHeight;

    //筛选视图所在父布局的位置
    private int filterIndex = 0;

    /**
     * When this view is visible, the top view is kept fully transparent during scrolling.
     */
    private View brandContent;

    //顶部视图
    private View topView;

    public PullToZoomView(Context context) {
        this(context, null);
    }

    public PullToZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The top and brandContent views are looked up once, right after the parent constructor
        // has built the layout.
        initViews();
    }

    /**
     * Does nothing when the container is null or holds no view with that id.
     */
    private void setChildVisibility(int v, View titleView, int id) {
        if (titleView != null) {
            if (titleView.findViewById(id) != null) {
                titleView.findViewById(id).setVisibility(v);
            }
        }
    }

    private void initViews() {
        View view = getZoomView();
        if (view != null) {
            // The bottom and height of the zoom view's parent give the fraction of the header
            // still on screen.
            zoomParent = (View) view.getParent();
        }
        topView = findViewById(R.id.top);

        brandContent = findViewById(R.id.brandContent);

    }


    /**
     * An alpha of 0 does not hide the whole title: it hides par5, shows parTop and sets the title
     * back to opaque; any other value shows par5 and hides parTop.
     */
    private void setTitleAlpha(float alpha) {
        titleView.setAlpha(alpha);

        if (alpha == 0) {
            setChildVisibility(View.INVISIBLE, titleView, R.id.par5);
            setChildVisibility(View.VISIBLE, titleView, R.id.parTop);
            titleView.setAlpha(1);
        } else {
            setChildVisibility(View.VISIBLE, titleView, R.id.par5);
            setChildVisibility(View.INVISIBLE, titleView, R.id.parTop);
        }
    }


    @Override
    public void addAutoLoadingView(View v) {

    }

    @Override
    public boolean cantMoveDown() {
        // Always reports that the list can move down; cantMoveUp is decided by the root list.
        return false;
    }

    @Override
    public boolean cantMoveUp() {
        return ((AbsPullToRefreshListView) getPullRootView()).cantMoveUp();
    }

    /**
     * 滚动到筛选的位置
     */
    public void scrollToFilter() {
        // Scrolls back only when position 2 or later is the first one visible; on API 21 and
        // later, position 1 lands scrollOffset pixels below the top.
        if (getPullRootView().getFirstVisiblePosition() >= 2) {
            if (Build.VERSION.SDK_INT >= 21) {
                getPullRootView().setSelectionFromTop(1, scrollOffset);
            } else {
                getPullRootView().setSelection(1);
            }

        }
    }

    @Override
    public boolean isAutoLoadMore() {
        // Auto-loading is off, and the add and remove hooks for the loading view do nothing.
        return false;
    }

    @Override
    protected ListView createRootView(Context context, AttributeSet attrs) {
        // The root list is always an AbsPullToRefreshListView, which is what makes the casts in
        // cantMoveUp and showMore hold.
        ListView pullRefreshList = new AbsPullToRefreshListView(context, attrs);

        pullRefreshList.setId(android.R.id.list);
        return pullRefreshList;
    }

    /***
     * 将标题视图添加到浮动布局的顶部
     */
    public void setTitleView(ViewGroup titleView) {
        // The parent of this view must contain a floatTime container; the title goes in at index
        // 0.
        ViewGroup par = (ViewGroup) ((ViewGroup) getParent()).findViewById(R.id.floatTime);

        par.addView(titleView, 0);

        this.titleView = titleView;

        // Starts the title fully shown, with par5 visible and parTop hidden.
        setTitleAlpha(1);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public boolean onMove() {
        return false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 1.title alpha
        // 2.show filter
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // The outside listener gets each event after the parent class has handled it.
        if (scrollListener != null)
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        // Fading runs only while there is a zoom view, the header is not hidden and zooming is
        // enabled.
        if (topView != null && getZoomView() != null && !isHideHeader()) {
            if (isPullToZoomEnabled()) {
                // a is the fraction of the zoom header still visible, so al grows as the header
                // scrolls away. Below 0.6 the title is hidden and above 0.9 it is fully shown. In
                // between it is scaled; for example, al 0.75 gives 0.5.
                float a = (float) zoomParent.getBottom() / zoomParent.getHeight();
                float al = 1 - a;
                if (al < 0.6) {
                    al = 0;
                } else if (al > 0.9) {
                    al = 1;
                } else {
                    al = (al - 0.6f) * 3.333f;
                }
                if (titleView != null) {
                    // A title shorter than 10dp that has one child is handled as empty and goes to
                    // the alpha-0 state.
                    if (titleView.getHeight() < DensityUtils.dpToPx(10) && titleView.getChildCount() == 1) {
                        setTitleAlpha(0);
                    } else {
                        setTitleAlpha(al);
                    }

                }

                // Once position 2 is the first visible, the title is forced opaque whatever the
                // header fraction gave.
                if (titleView != null && firstVisibleItem >= 2) {
                    setTitleAlpha(1);
                }

                // Top view alpha is 1 minus the visible fraction, capped at 0.5: a fraction of 0.8
                // gives 0.2, and 0.3 gives 0.7, which is cut to 0.5.
                float useal = 1 - a;
                if (useal > 0.5) {
                    useal = 0.5f;
                }

                if (brandContent.getVisibility() == View.VISIBLE) {
                    topView.setAlpha(0);
                } else {
                    topView.setAlpha(useal);
                }
            }
        }

        if (titleView != null && filterView != null && filterHeader != null) {
            ViewGroup p = ((ViewGroup) filterView.getParent());
            // The title height is cached once it is non-zero; while it reads 0, it is read again
            // on the next event.
            if (titleHeight == 0) {
                titleHeight = titleView.getHeight();
            }
            int top = titleHeight;
            // bottom is the y of the filter's lower edge when it is pinned under the title.
            int bottom = filterView.getHeight() + top;
            //计算滚动到筛选位置时使用的偏移量
            if (scrollOffset == 0 && bottom != 0 && filterHeader.getHeight() != 0) {
                // scrollOffset becomes bottom minus the placeholder height: a title of 100, a
                // filter of 60 and a placeholder of 60 give 100, so the placeholder's top stops
                // just under the title.
                scrollOffset = filterHeader.getHeight() - bottom;
                scrollOffset = -scrollOffset;
            }

            // When the placeholder's bottom exactly matches the pinned edge, the filter stays
            // where it is.
            if (filterHeader.getBottom() != bottom) {
                //筛选占位视图滚过标题下沿后，把筛选视图移到标题中悬停
                boolean show = filterHeader.getBottom() < bottom || firstVisibleItem >= 2;
                if (show) {
                    // The parent check keeps repeated scroll events from adding the filter again
                    // while it is already pinned.
                    if (p != titleView) {
                        if (p != null) {
                            // The filter has to leave its current parent first, because addView
                            // throws for a child that already has a parent.
                            p.removeView(filterView);
                        }
                        setTitleAlpha(1);
                        // The filter goes in at index 1, right after the child the title view
                        // holds at index 0.
                        titleView.addView(filterView, 1);
                        filterView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        filterView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                } else {
                    if (p == titleView) {
                        p.removeView(filterView);
                        // Puts the filter back at the parent and index that were recorded in
                        // setFilter.
                        filterParent.addView(filterView, filterIndex);
                        filterView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        filterView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                }
                Log.d("show:", show + "   " + (filterHeader.getBottom()) + "  " + bottom);
            }
        }
    }

    /**
     * Stays 0 until the pinning code computes it once; scrollToFilter uses it on API 21 and later.
     */
    private int scrollOffset;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        if (scrollListener != null)
            scrollListener.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void removeAutoLoadingView(View v) {

    }

    /**
     * 设置筛选视图
     *
     * @param view
     */
    public void setFilter(View view) {
        filterView = view;
        if (view != null) {
            // The view must already have a parent, since its parent and index are recorded here
            // and reused when it is unpinned.
            filterParent = (ViewGroup) view.getParent();
            filterIndex = filterParent.indexOfChild(filterView);
        }
    }

    public void setFilterHeader(View view) {
        // This placeholder's bottom edge decides when the filter is pinned.
        filterHeader = view;
    }

    public void setScrollListener(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }


    @Override
    public void showMore(boolean show) {
        ((AbsPullToRefreshListView) getPullRootView()).showMore(show);
    }

}
