/*
 * Lists the user's coupons in three tabs of a TabViewPager, each backed by its own pull-to-refresh
 * list, adapter and per-tab empty view. One lazy load fires three fetchCouponList requests that
 * differ only in the type code, and each result goes to the callback class for one tab. A success
 * builds a fresh adapter for that tab. A failure shows the base fragment's empty state with
 * tap-to-retry, which reruns all three requests.
 */
package com.allerel.gui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.framework.gui.widget.AbsPullToRefreshListView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.adapter.CouponAdapter;
import com.allerel.gui.widget.TabViewPager;
import com.allerel.manager.CouponManager;
import com.allerel.obj.UserCoupon;

//优惠卷列表
public class CouponListFragment extends BaseFragment {

    private AbsPullToRefreshListView unusedListView;
    private AbsPullToRefreshListView usedListView;
    private AbsPullToRefreshListView overListView;

    private CouponAdapter unusedAdapter;
    private CouponAdapter usedAdapter;
    private CouponAdapter overAdapter;

    private CouponManager couponManager;

    /**
     * Builds a separate empty view for each tab, created hidden, with the coupon image and message
     * preset.
     */
    private View createEmptyView() {
        View v = layoutInflater.inflate(R.layout.layout_empty, null);
        ((ImageView) v.findViewById(R.id.img)).setImageResource(R.mipmap.icon_wuyouhuiquan);
        ((TextView) v.findViewById(R.id.text1)).setText("暂时没有优惠券哦");
        v.setVisibility(View.GONE);
        return v;
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TitleViewBuilder titleViewBuilder = new TitleViewBuilder(hostContext);
        titleViewBuilder.showRightButton().titleResource(R.string.coupon).leftImage(R.mipmap.icon_arrow_left);

        TabViewPager contentView = (TabViewPager) inflater.inflate(R.layout.fragment_coupon_list, null);
        unusedListView = (AbsPullToRefreshListView) inflater.inflate(R.layout.list_view_coupon_unused, null);
        usedListView = (AbsPullToRefreshListView) inflater.inflate(R.layout.list_view_coupon_used, null);
        overListView = (AbsPullToRefreshListView) inflater.inflate(R.layout.list_view_coupon_over, null);

        TextView tabUnused = (TextView) inflater.inflate(R.layout.layout_view_pager_tab_view, null);
        tabUnused.setText(R.string.coupon_unused);
        TextView tabUsed = (TextView) inflater.inflate(R.layout.layout_view_pager_tab_view, null);
        tabUsed.setText(R.string.coupon_used);
        TextView tabOver = (TextView) inflater.inflate(R.layout.layout_view_pager_tab_view, null);
        tabOver.setText(R.string.coupon_expired);
        // Each tab index pairs a list with its label and its own empty view; the outer
        // RefreshLoadLayout is what BaseFragment casts getContentView() to.
        contentView.addTabView(0, unusedListView, tabUnused, null, null, createEmptyView());
        contentView.addTabView(1, usedListView, tabUsed, null, null, createEmptyView());
        contentView.addTabView(2, overListView, tabOver, null, null, createEmptyView());
        return new RefreshLoadLayout(hostContext, titleViewBuilder.getTitleView(), contentView, null, null, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        couponManager = CouponManager.getInstance();
        // databaseManager is inherited; the manager is initialised on each attach, after the base
        // class has set up its own singletons.
        couponManager.init(getHostActivity(), databaseManager);
    }

    /**
     * Returns true, so lazyLoad shows the loading dialog. Every callback calls hideLoading, and
     * because the dismiss is debounced, it closes 100 ms after the last of the three responses
     * that come within 100 ms of one another.
     */
    @Override
    protected boolean postLazyLoad() {
        // The three calls use the same remaining arguments, 1 and 200, and change only the type
        // code: 11 feeds the first tab, 22 the second and 33 the third.
        couponManager.fetchCouponList(hostContext, 11, 1, 200, new UnusedCouponListCallback());
        couponManager.fetchCouponList(hostContext, 22, 1, 200, new UsedCouponListCallback());
        couponManager.fetchCouponList(hostContext, 33, 1, 200, new OverCouponListCallback());
        return true;
    }

    private class UnusedCouponListCallback extends FragmentNetRequestCallback {

        @Override
        protected Class getClassT() {
            return UserCoupon.class;
        }

        @Override
        protected void onFailed(HttpException httpException, String errtype, String errmsg) {
            // Shows the base empty view over the whole content with tap-to-retry, not the tab's
            // own empty view; a retry refetches all three tabs.
            showEmptyState(true);
        }

        @Override
        protected void onSucceeded(ObjectContainer container) {
            // A new adapter is created on every success, so a reload replaces the tab's list
            // instead of appending to the old adapter.
            unusedAdapter = new CouponAdapter();
            unusedListView.setAdapter(unusedAdapter);
            unusedAdapter.addCoupons(container.getValues());

        }
    }

    private class UsedCouponListCallback extends FragmentNetRequestCallback {

        @Override
        protected Class getClassT() {
            return UserCoupon.class;
        }

        @Override
        protected void onFailed(HttpException httpException, String errtype, String errmsg) {
            showEmptyState(true);
        }

        @Override
        protected void onSucceeded(ObjectContainer container) {
            usedAdapter = new CouponAdapter();
            usedListView.setAdapter(usedAdapter);
            usedAdapter.addCoupons(container.getValues());
        }
    }

    private class OverCouponListCallback extends FragmentNetRequestCallback {

        @Override
        protected Class getClassT() {
            return UserCoupon.class;
        }

        @Override
        protected void onFailed(HttpException httpException, String errtype, String errmsg) {
            showEmptyState(true);
        }

        @Override
        protected void onSucceeded(ObjectContainer container) {
            overAdapter = new CouponAdapter();
            overListView.setAdapter(overAdapter);
            overAdapter.addCoupons(container.getValues());

        }
    }

}
