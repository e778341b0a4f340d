/*
 * Shows the user's orders in five pager tabs, each backed by an OrderTableHelper that loads one
 * order-status list into its own adapter. onAttach reads the starting tab and the onlyShow flag
 * from the arguments, and createContentView uses both when it builds the tabs. In onlyShow mode
 * the tab strip is hidden and the title becomes the chosen tab's name. Page selection, resume and
 * action completion are forwarded to the helpers, which also serve as their adapters' execute
 * callbacks.
 */
package com.allerel.gui.fragment.order;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsPullToRefreshListView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.ObjectContainer;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.widget.TabViewPager;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.OrderItem;

public class OrderTableFragment extends BaseFragment implements ViewPager.OnPageChangeListener, OrderClickAction.ExecuteComplete {

    private TabViewPager tabViewPager;
    /**
     * One helper per tab, indexed like tabTitles and filled in initTabs.
     */
    private OrderTableHelper[] tabHelpers = new OrderTableHelper[5];
    /**
     * Starting tab, then the last valid tab selected; onFragmentResumed and complete act on this
     * tab's helper.
     */
    private int currentIndex = 0;
    /**
     * onlyShowHandled makes the trim in isTransitionEnabled happen only once.
     */
    private boolean onlyShow = false, onlyShowHandled;

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        TitleViewBuilder builder = new TitleViewBuilder(hostContext);
        builder.hideDivider().title("订单管理").leftImage(R.mipmap.icon_arrow_left);
        View contentView = inflater.inflate(R.layout.fm_order_table, null);

        tabViewPager = (TabViewPager)contentView.findViewById(R.id.order_manager_view_pager);
        tabViewPager.getViewPager().addOnPageChangeListener(this);

        initTabs(inflater);

        if (onlyShow) {
            tabViewPager.getScrollView().setVisibility(View.GONE);
            builder.title(tabTitles[currentIndex]);
        }


        return new RefreshLoadLayout(hostContext, builder.getTitleView(), contentView, null, null, null);
    }

    /**
     * Titles in tab order; the same index picks the orderStatus query in initTabs.
     */
    private String []tabTitles = new String []{"待付款","处理中","已完成","已取消","全部"};

    private OrderTableHelper createTab(int index, String title, OrderTableListAdapter1 adapter, String url) {
        AbsPullToRefreshListView listView = (AbsPullToRefreshListView)layoutInflater.inflate(R.layout.list_order_table, null);
        TextView tabView = (TextView) layoutInflater.inflate(R.layout.layout_view_pager_tab_view, null);
        tabView.setText(title);

        // The list is wrapped before addEmptyView runs, because addEmptyView adds the empty view
        // to the list's parent.
        RefreshLoadLayout layout = new RefreshLoadLayout(hostContext, null, listView, null, listView, null);
        addEmptyView(listView);
        listView.setAdapter(adapter);
        // The helper becomes both the adapter's execute callback and the layout's refresh/load
        // listener, and gets this fragment as its ExecuteComplete.
        OrderTableHelper helper = new OrderTableHelper(this, adapter, layout, url, OrderItem.class, this);
        adapter.setExecuteCallback(helper);
        layout.setRefreshLoadListener(helper);

        tabViewPager.addTabView(index, layout, tabView);
        return helper;
    }

    private void initTabs(LayoutInflater layoutInflater) {
        tabHelpers[0] = createTab(0, tabTitles[0], new OrderTableListAdapter1(this, 0), ApiUrls.orderListUrl2 + "?orderStatus=110");
        tabHelpers[1] = createTab(1, tabTitles[1], new OrderTableListAdapter1(this, 1), ApiUrls.orderListUrl2 + "?orderStatus=140");
        tabHelpers[2] = createTab(2, tabTitles[2], new OrderTableListAdapter1(this, 2), ApiUrls.orderListUrl2 + "?orderStatus=160");
        tabHelpers[3] = createTab(3, tabTitles[3], new OrderTableListAdapter1(this, 3), ApiUrls.orderListUrl2 + "?orderStatus=310");
        tabHelpers[4] = createTab(4, tabTitles[4], new OrderTableListAdapter1(this, 4), ApiUrls.orderListUrl2 + "?orderStatus=400");

        // onPageSelected is called directly so the starting tab's helper gets onSelected when the
        // tabs are built.
        tabViewPager.setCurrentItem(currentIndex);
        onPageSelected(currentIndex);
    }

    private void addEmptyView(ListView listView) {
        View empty = layoutInflater.inflate(R.layout.layout_empty, null);
        empty.setVisibility(View.GONE);
        ((ImageView) empty.findViewById(R.id.img)).setImageResource(R.mipmap.icon_wudingdan);
        ((TextView) empty.findViewById(R.id.text1)).setText("您还没有相关订单，快去逛逛吧");
        ((ViewGroup)listView.getParent()).addView(empty);
        listView.setEmptyView(empty);
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        tabHelpers[currentIndex].onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        currentIndex = getArguments() != null? getArguments().getInt("oder_manager_index"): 0;
        onlyShow = getArguments() != null && getArguments().getBoolean("onlyShow");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions beyond the helper array, or tabs whose helper is not yet set, are ignored and
        // currentIndex stays unchanged.
        if (position < tabHelpers.length && tabHelpers[position] != null) {
            currentIndex = position;
            tabHelpers[position].onSelected();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected boolean postLazyLoad() {
        return false;
    }

    @Override
    public boolean isTransitionEnabled() {
        if (!onlyShowHandled && getArguments() != null && getArguments().getBoolean("onlyShow", false)) {
            onlyShowHandled = true;
            FragmentManager.getInstance().scheduleTrim();
        }
        else
            return true;

        return false;
    }

    @Override
    public void complete(ObjectContainer result) {
        // Marks every tab for refresh after an order action; when the result data string is "2",
        // the current tab's helper is also resumed.
        for (int i=0; i<tabHelpers.length; i++) {
            tabHelpers[i].setNeedRefresh(true);
            if (i != currentIndex && "2".equals(result.getDataString())) {
                tabHelpers[currentIndex].onResume();
            }
        }
    }

    @Override
    public void failed() {

    }
}
