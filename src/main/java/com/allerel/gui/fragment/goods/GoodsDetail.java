/*
 * Builds a goods detail screen from three pager tabs labelled goods, details and recommend. The
 * first tab holds a slide-out details layout, and the other two hold empty placeholder lists.
 * createContentView moves the pager's tab strip into a ViewSwitcher, which also holds a plain
 * details caption. When the slide layout changes state, the switcher toggles between the strip and
 * the caption, and pager swiping is blocked while the slide is open. tabPager and titleSwitcher
 * must be assigned before initDetailPage runs, because addTab and the slide listener use both of
 * them. A popup menu with share and customer-service entries is attached to the "more" view.
 */
package com.allerel.gui.fragment.goods;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.SlideDetailsLayout;
import com.base.common.tools.DensityUtils;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.widget.TabViewPager;

public class GoodsDetail extends BaseFragment {

    private TabViewPager tabPager;
    private SlideDetailsLayout slideLayout;
    private ViewSwitcher titleSwitcher;

    /**
     * When pageView is null, an empty ListView with no divider or selector stands in as the tab's
     * page.
     */
    private void addTab(String desc, View pageView, int position) {
        if (pageView == null) {
            pageView = new ListView(getHostActivity());
            ((ListView) pageView).setDivider(new ColorDrawable(0));
            ((ListView) pageView).setDividerHeight(0);
            ((ListView) pageView).setCacheColorHint(0);
            ((ListView) pageView).setSelector(new ColorDrawable(0));
        }
        // The label is inflated with a null root, so it has no layout params. Its height can only
        // be set after addTabView has placed it in a parent.
        TextView tabView = (TextView) layoutInflater.inflate(R.layout.layout_view_pager_tab_view, null);
        tabView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tabView.setText(desc);
        tabView.setPadding(DensityUtils.dp2px(10), 0, DensityUtils.dp2px(10), 0);
        tabPager.addTabView(position, pageView, tabView);
        tabView.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
    }

    private void initDetailPage(View v) {
        View view = layoutInflater.inflate(R.layout.page_detail_info, null);
        slideLayout = (SlideDetailsLayout) view.findViewById(R.id.slide);
        slideLayout.setOnSlideDetailsListener(new SlideDetailsLayout.OnSlideDetailsListener() {
            @Override
            public void onStatucChanged(SlideDetailsLayout.Status status) {
                // showNext toggles between child 0 (the tab strip) and child 1 (the caption). This
                // relies on open and close events alternating: open shows the caption, and the
                // next close shows the strip again.
                titleSwitcher.showNext();
                if (status.equals(SlideDetailsLayout.Status.OPEN)) {
                    // While the details are open, the pager ignores horizontal swipes, so the user
                    // cannot change tabs mid-slide.
                    tabPager.getViewPager().setNoScroll(true);
                } else {
                    tabPager.getViewPager().setNoScroll(false);
                }
            }
        });
        // Only the goods tab gets real content, which is the slide layout inflated above.
        addTab("商品", view, 0);
        addTab("详情", null, 1);
        addTab("推荐", null, 2);
        // Menu items are later identified by their title strings, so the callback's comparison
        // must match the text passed to add().
        final MenuBuilder menu = new MenuBuilder(getHostActivity());
        menu.add("分享").setIcon(getHostActivity().getResources().getDrawable(R.mipmap.ic_detail_share_white));
        menu.add("客服").setIcon(getHostActivity().getResources().getDrawable(R.mipmap.ic_detail_server_white));
        menu.setCallback(new MenuBuilder.Callback() {
            @Override
            public void onMenuModeChange(MenuBuilder menu) {

            }

            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                if ("分享".equals(item.getTitle())) {

                }
                // Returns true for every item, so every selection counts as handled.
                return true;
            }
        });
        View vMore = v.findViewById(R.id.more);
        final MenuPopupHelper helper = new MenuPopupHelper(getHostActivity(), menu);
        // Forces icons to show, which popup menus otherwise hide. The popup is anchored to the
        // more view.
        helper.setForceShowIcon(true);
        helper.setAnchorView(vMore);
        vMore.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                helper.tryShow();
            }
        });
    }


    @Override
    protected boolean postLazyLoad() {
        return false;
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_goods, null);
        tabPager = (TabViewPager) view.findViewById(R.id.tabPage);
        View title = tabPager.findViewById(R.id.view_pager_title_scroll);
        titleSwitcher = (ViewSwitcher) view.findViewById(R.id.tabTitlePar);
        ((ViewGroup) title.getParent()).removeView(title);
        titleSwitcher.addView(title, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The strip's first child is taken to be the LinearLayout that holds the tab labels. Its
        // dividers are turned off and it is stretched to full height.
        LinearLayout titleInner = (LinearLayout) ((ViewGroup) title).getChildAt(0);
        titleInner.setShowDividers(0);
        titleInner.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        TextView text = new TextView(getHostActivity());
        text.setGravity(Gravity.CENTER);
        text.setText("详情");
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        text.setTextColor(Color.parseColor("#4A4A4A"));
        titleSwitcher.addView(text, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Starts on the tab strip, so that the first slide-open event switches to the caption.
        titleSwitcher.setDisplayedChild(0);
        //content
        initDetailPage(view);
        // No separate title view is passed, because the switcher title already lives inside
        // fm_goods.
        return new RefreshLoadLayout(getHostActivity(), null, view, null, null, null);
    }
}
