/*
 * Shows one submitted order and lets the user act on it according to its state. The detail either
 * arrives ready-made in the fragment arguments or, when it is absent, is fetched by OderManager
 * from the submitted-order summary; both paths end in showDetail, which picks the visible buttons
 * and fills OrderDetailView. A click either opens a chat screen, cancels the order after a confirm
 * dialog, or loads the wallet and opens PayView with the amount due. PayView then reports back
 * through the PayCallback methods, and a successful cancel or payment broadcasts an order-count
 * update and closes this fragment.
 */
package com.allerel.gui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;
import com.allerel.AddressDataSource;
import com.allerel.R;
import com.allerel.gui.adapter.OrderDetailAdapter;
import com.allerel.gui.widget.OrderDetailView;
import com.allerel.gui.widget.PayView;
import com.allerel.manager.OderManager;
import com.allerel.manager.WalletManager;
import com.allerel.obj.OderSubmittedOrderDetailListVo;
import com.allerel.obj.OrderDetail;
import com.allerel.obj.Wallet;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailFragment extends BaseFragment implements View.OnClickListener, AddressDataSource, PayView.PayCallback{

    /**
     * Every action here (cancel, pay, shipping) takes its order number from this summary, not from
     * orderDetail.
     */
    OderSubmittedOrderDetailListVo submittedOrder;//上个界面传入的数据
    /**
     * May be null; when it is, postLazyLoad fetches the detail instead of showing it directly.
     */
    private OrderDetail orderDetail;
    private OrderDetailAdapter detailAdapter;
    private View buttonLayout;
    private View contactButton;//连系卖家
    private View leftButton;
    private View rightButton;
    OderManager orderManager;
    PayView payView;
    private OrderDetailView orderDetailView;
    private WalletManager walletManager;

    @Override
    public void onAttach(Activity activity) {
        // getArguments() must be non-null, since the bundle is read without a check; both
        // singleton managers are then initialised with this activity and the shared
        // databaseManager before any request.
        super.onAttach(activity);

        Bundle bundle = getArguments();

        submittedOrder = (OderSubmittedOrderDetailListVo) bundle.get("order_submitted_detail");
        orderDetail = (OrderDetail) bundle.get("order_detail");
        orderManager = OderManager.getInstance();
        orderManager.init(getActivity(),databaseManager);
        walletManager = WalletManager.getInstance();
        walletManager.init(getActivity(),databaseManager);
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TitleViewBuilder slb = new TitleViewBuilder(hostContext);
        slb.titleResource(R.string.order_detail).showRightButton().leftImage(R.mipmap.icon_arrow_left);

        View rootView = inflater.inflate(R.layout.fragment_order_detail, null);
        orderDetailView = (OrderDetailView) rootView.findViewById(R.id.oder_detail_view);
        detailAdapter = new OrderDetailAdapter(hostContext);
        buttonLayout = rootView.findViewById(R.id.oder_detail_button_layout);
        contactButton = rootView.findViewById(R.id.oder_detail_button);
        leftButton = rootView.findViewById(R.id.oder_detail_left_button);
        rightButton = rootView.findViewById(R.id.oder_detail_right_button);
        payView = (PayView)rootView.findViewById(R.id.pay_view);
        // Registers this fragment so that PayView's start, failure and finish events drive the
        // loading indicator and the closing of this screen.
        payView.setPayCallback(this);

        return new RefreshLoadLayout(hostContext, slb.getTitleView(), rootView,
                null, null, null);
    }

    @Override
    protected boolean postLazyLoad() {
        // Returns true only when a network request was started; with a detail already in hand it
        // is shown at once and false is returned.
        boolean isLoad = false;

        if(orderDetail == null){
            isLoad = true;//请求数据
            orderManager.loadSubmittedOrderDetail(hostContext,submittedOrder, new SubmittedOderDetailCallback());
        }else{
            showDetail(orderDetail);
        }

        return isLoad;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.oder_detail_button:
            //联系卖家
                startActivity(new Intent(getActivity(), MQConversationActivity.class));
                break;

            case R.id.oder_detail_left_button:
            //取消订单
                barViewManager.createCancelOrderDialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        barViewManager.getCancelOrderDialog().dismiss();
                        orderManager.cancelOrder(hostContext,
                                String.valueOf(submittedOrder.getOrderSn()),
                                new CancelOrderCallback(submittedOrder));
                    }
                }).show();
                break;

            case R.id.oder_detail_right_button:
            //去付款
                loadWalletForPayment(submittedOrder);
                break;

            case R.id.layout_shipping_button:
                Bundle b = new Bundle();
                // The shipping screen looks the tracking up by order number under "params".
                b.putString("params", String.valueOf(submittedOrder.getOrderSn()));
                FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(WuliuInfoFragment.class, b, true), 300L);
                break;
        }
    }

    @Override
    public void onPayStart() {
        showLoading();
    }

    @Override
    public void onPayInsufficientBalance() {
        // Insufficient balance and failure only hide the spinner, so this screen stays open.
        hideLoading();
    }

    @Override
    public void onPayFinished(List<String> orderSnList) {
        hideLoading();
        // Screens listening for "order_count_update" refresh their counts before this detail
        // screen is popped.
        contentUpdateManager.notifyContentUpdate("order_count_update", new Object[]{null});
        fragmentStack.popTopFragment();
    }

    @Override
    public void onPayFailure(String message) {
        hideLoading();
    }

    /**
     * On success it closes this screen and broadcasts the order-count update; a failure changes
     * nothing visible here.
     */
    class CancelOrderCallback extends LoaderManagerCallbackImpl{

        public CancelOrderCallback(OderSubmittedOrderDetailListVo submittedOrderDetail) {

        }

        @Override
        protected Filterable onLoadFinished(Loader<Cursor> loader, Cursor data) {
            return null;
        }

        @Override
        protected void onLoadFailure(HttpException httpException, String errtype, String errmsg) {

        }

        @Override
        public void onSuccess(ObjectContainer oc) {
            super.onSuccess(oc);
            fragmentStack.popTopFragment();
            contentUpdateManager.notifyContentUpdate("order_count_update", new Object[]{null});
        }
    }

    private class SubmittedOderDetailCallback extends LoaderManagerCallbackImpl {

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
            // An empty result leaves the buttons and the detail view as they were.
            if(oc.getCount() == 0){
            } else {
                OrderDetail orderDetail = (OrderDetail) oc.getValues().get(0);
                showDetail(orderDetail);
            }
        }
    }

    /**
     * Order state 10 shows the left and right buttons, state 20 shows the contact button, and any
     * other state hides the whole button bar. A listener is attached here only to the buttons that
     * are made visible.
     */
    private void showDetail(OrderDetail orderDetail) {

        if (orderDetail.getOrderState() == 10) {
            buttonLayout.setVisibility(View.VISIBLE);
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setOnClickListener(this);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(this);
        } else if (orderDetail.getOrderState() == 20) {
            buttonLayout.setVisibility(View.VISIBLE);
            contactButton.setVisibility(View.VISIBLE);
            contactButton.setOnClickListener(this);
        } else {
            buttonLayout.setVisibility(View.GONE);
        }

        orderDetailView.showOrderDetail(detailAdapter, orderDetail);
    }
    private void loadWalletForPayment(final OderSubmittedOrderDetailListVo vo){
        walletManager.loadWallet(hostContext, new LoaderManagerCallbackImpl() {
            @Override
            protected Filterable onLoadFinished(Loader<Cursor> loader, Cursor data) {
                // The cursor is moved to its first row before the Wallet entity is read from it.
                data.moveToFirst();
                Wallet wallet = databaseManager.getEntity(data, Wallet.class);
                if(null != wallet){
                    List<String> orders = new ArrayList<>();
                    orders.add(String.valueOf(vo.getOrderSn()));
                    // The amount due is the goods total minus the coupon: a goods total of 100.0
                    // with a 15.0 coupon gives 85.0. It is passed along with a one-element list
                    // holding the order number and the wallet's account balance.
                    payView.setPaymentInfo(getActivity(),databaseManager,vo.getGoodsTotalPrice()-vo.getOrderCouponAmount(),orders,(wallet.getAccountBalance()));
                    // PayView is shown only when a wallet row was found.
                    payView.setVisibility(View.VISIBLE);

                }
                return null;
            }

            @Override
            protected void onLoadFailure(HttpException httpException, String errtype, String errmsg) {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the payment panel whenever the fragment pauses.
        payView.hidePayView();
    }
}
