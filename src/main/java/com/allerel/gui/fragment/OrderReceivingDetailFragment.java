/*
 * Shows the parts of an order split by receiving status, with one pull-to-refresh list per tab,
 * and lets the user confirm receipt of a part. postLazyLoad starts three loads for the same
 * submitted order, each with its own mode number and callback. Each callback hands its results to
 * bindAdapter together with that same mode number, so each adapter knows which kind of rows it
 * holds. Only the received list's adapter reports button clicks. A click opens a confirm dialog
 * and sends confirmReceipt, and on success the row is updated in place and an order-count update
 * is broadcast.
 */
package com.allerel.gui.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.framework.gui.widget.AbsPullToRefreshListView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.AddressDataSource;
import com.allerel.R;
import com.allerel.gui.adapter.OrderDetailSubAdapter;
import com.allerel.gui.widget.TabViewPager;
import com.allerel.manager.OderManager;
import com.allerel.obj.OderSubmittedOrderDetailListVo;
import com.allerel.obj.OrderDetail;

import java.util.ArrayList;

public class OrderReceivingDetailFragment extends BaseFragment implements AddressDataSource, OrderDetailSubAdapter.OnReceivedButtonClickListener{
    /**
     * Each list is paired with the adapter of the same name and shown in its own tab; an adapter
     * is attached only once its load returns rows.
     */
    private AbsPullToRefreshListView canceledList;
    private AbsPullToRefreshListView receivedList;
    private AbsPullToRefreshListView receivingList;

    private OrderDetailSubAdapter canceledAdapter;
    private OrderDetailSubAdapter receivedAdapter;
    private OrderDetailSubAdapter receivingAdapter;
    private OderSubmittedOrderDetailListVo submittedOrder;
    OderManager orderManager;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Bundle bundle = getArguments();
        submittedOrder = (OderSubmittedOrderDetailListVo) bundle.get("order_submitted_detail");
        orderManager = OderManager.getInstance();
        orderManager.init(getActivity(),databaseManager);
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TitleViewBuilder slb = new TitleViewBuilder(hostContext);
        slb.titleResource(R.string.order_detail).showRightButton().leftImage(R.mipmap.icon_arrow_left);

        // The pager comes from its own layout; the lists and tab labels below are inflated without
        // a parent and then added to it as pages.
        TabViewPager tabViewPager = (TabViewPager) inflater.inflate(R.layout.order_detail_receiving, null);

        // The same list layout is inflated three times, giving three separate list instances.
        receivedList = (AbsPullToRefreshListView) inflater.inflate(R.layout.list_view_oder_detail, null);
        receivedAdapter = new OrderDetailSubAdapter(hostContext);
        // Only this adapter gets the received-button listener, so confirming receipt can start
        // only from the received tab.
        receivedAdapter.setReceivedListener(this);

        canceledList = (AbsPullToRefreshListView) inflater.inflate(R.layout.list_view_oder_detail, null);
        canceledAdapter = new OrderDetailSubAdapter(hostContext);
        //派件中
        receivingList = (AbsPullToRefreshListView) inflater.inflate(R.layout.list_view_oder_detail, null);
        receivingAdapter = new OrderDetailSubAdapter(hostContext);

        TextView tabView_received = (TextView) inflater.inflate(R.layout.layout_view_pager_tab_view, null);
        tabView_received.setText(R.string.order_received);

        TextView tabView_receiving = (TextView) inflater.inflate(R.layout.layout_view_pager_tab_view, null);
        tabView_receiving.setText(R.string.order_receiving);

        TextView tabView_canceled = (TextView) inflater.inflate(R.layout.layout_view_pager_tab_view, null);
        tabView_canceled.setText(R.string.order_canceled_part);

        // Tab order on screen is received, receiving, cancelled. That order is independent of the
        // request order in postLazyLoad.
        tabViewPager.addTab(0, receivedList, tabView_received);
        tabViewPager.addTab(1, receivingList, tabView_receiving);
        tabViewPager.addTab(2, canceledList, tabView_canceled);

        return new RefreshLoadLayout(hostContext, slb.getTitleView(), tabViewPager, null, null, null);
    }

    @Override
    protected boolean postLazyLoad() {
        // The third argument is the mode each callback later passes to bindAdapter: 1 for
        // received, 10 for cancelled and 0 for receiving. Each callback touches only its own list
        // and adapter.
        orderManager.loadOrderReceiving(0, hostContext, 1, submittedOrder, new ReceivedCallback());
        orderManager.loadOrderReceiving(1, hostContext, 10, submittedOrder, new ReceiveCanceledCallback());
        orderManager.loadOrderReceiving(2, hostContext, 0, submittedOrder, new ReceivingCallback());
        // Always true, because all three loads are started on every call.
        return true;
    }

    private class ReceivedCallback extends LoaderManagerCallbackImpl {

        @Override
        protected void onLoadFailure(HttpException httpException, String errtype, String errmsg) {
        }

        @Override
        protected Filterable onLoadFinished(Loader<Cursor> loader, Cursor data) {
            return null;
        }

        @Override
        public void onSuccess(ObjectContainer oc) {
            super.onSuccess(oc);
            // An empty result never sets an adapter, so that tab's list is left without one.
            if (oc.getCount() != 0) {
                bindAdapter(receivedList, receivedAdapter, (ArrayList) oc.getValues(), 1);
            }
        }
    }

    private class ReceiveCanceledCallback extends LoaderManagerCallbackImpl {

        @Override
        protected void onLoadFailure(HttpException httpException, String errtype, String errmsg) {
        }

        @Override
        protected Filterable onLoadFinished(Loader<Cursor> loader, Cursor data) {
            return null;
        }

        @Override
        public void onSuccess(ObjectContainer oc) {
            super.onSuccess(oc);
            if (oc.getCount() != 0) {
                bindAdapter(canceledList, canceledAdapter, (ArrayList) oc.getValues(), 10);

            }
        }
    }

    private class ReceivingCallback extends LoaderManagerCallbackImpl {
        @Override
        protected void onLoadFailure(HttpException httpException, String errtype, String errmsg) {
        }

        @Override
        protected Filterable onLoadFinished(Loader<Cursor> loader, Cursor data) {
            return null;
        }

        @Override
        public void onSuccess(ObjectContainer oc) {
            super.onSuccess(oc);
            if (oc.getCount() != 0) {
                bindAdapter(receivingList, receivingAdapter, (ArrayList) oc.getValues(), 0);
            }
        }
    }

    /**
     * Orders and mode are both set before the adapter is attached, so the list's first layout
     * already uses the right mode. For example, receiving results arrive with mode 0 and fill
     * receivingList through receivingAdapter.
     */
    private void bindAdapter(ListView listView, OrderDetailSubAdapter adapter, ArrayList<OrderDetail> orderDetails, int orderMode){
        adapter.setOrders(orderDetails);
        adapter.setOrderMode(orderMode);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onReceivedButtonClick(final OrderDetail orderDetail) {

        // The confirm button starts the receipt request and then dismisses the dialog; the tapped
        // OrderDetail is captured so it can be updated on success.
        barViewManager.createConfirmDialog(0,0,0,new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                orderManager.confirmReceipt(hostContext,orderDetail, new ConfirmReceivedCallback(orderDetail));
                barViewManager.getConfirmDialog().dismiss();
            }
        }).show();

    }

    class ConfirmReceivedCallback extends LoaderManagerCallbackImpl{
        private OrderDetail orderDetail;
        /**
         * Building the callback shows the loading spinner, so it appears as soon as confirm is
         * tapped; onLoadFailure hides it again.
         */
        public ConfirmReceivedCallback(OrderDetail orderDetail) {
            this.orderDetail = orderDetail;
            showLoading();
        }

        @Override
        public void onSuccess(ObjectContainer oc) {
            super.onSuccess(oc);
            orderDetail.setShippingState(2); // received: the row shows it confirmed
            // The modified detail is pushed to the received adapter so that its row redraws
            // without the list being reloaded.
            receivedAdapter.updateOrder(orderDetail);
            // Listeners of "order_count_update" refresh their counts after a receipt.
            contentUpdateManager.notifyContentUpdate("order_count_update", new Object[]{null});

        }

        @Override
        protected Filterable onLoadFinished(Loader<Cursor> loader, Cursor data) {
            return null;
        }

        @Override
        protected void onLoadFailure(HttpException httpException, String errtype, String errmsg) {
            hideLoading();
        }

    }
}
