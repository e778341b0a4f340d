/*
 * Shows a payment screen for one order: it loads the order's amount and line items, lets the user
 * pick Alipay or WeChat Pay, asks the server for payment parameters and hands them to PayManager.
 * onAttach reads the order id from the arguments. postLazyLoad fetches the PayDetail that
 * bindPayDetail stores and displays, and the commit button then runs openNetSettings, which needs
 * that stored detail. A successful payment, or a server reply that no payment is needed, goes
 * through dismissLoadingDialog to PaySuccessFragment. Until then, leaving the screen is held back
 * by a confirmation dialog in isTransitionEnabled, which the payAbandoned flag controls.
 */
package com.allerel.gui.fragment.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.base.common.tools.ViewUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.AbstractBaseObj;
import com.base.framework.net.ObjectContainer;
import com.google.gson.JsonObject;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.manager.ApiUrls;
import com.allerel.manager.PayManager;
import com.allerel.obj.BaseNetResult;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Acts as the click listener for both payment option rows and as the Alipay and WeChat result
 * callback passed to PayManager.
 */
public class OrderPayFragment extends BaseFragment implements View.OnClickListener, PayManager.AliPayCallBack, PayManager.WxPayUICallBack {
    private PayManager payManager;
    private String orderId;
    /**
     * Null until bindPayDetail runs; openNetSettings refuses to start a payment while it is null,
     * and dismissLoadingDialog reads orderId, payWay and totalPrice from it.
     */
    private PayDetail payDetail;
    private View zfbParent, wxParent;
    private ArrayAdapter<BaseNetResult> orderInfoAdapter;
    private TextView commitButton;
    private ListView orderInfoList;
    /**
     * False while the user may still pay; set when the success screen is opened or the user
     * confirms leaving, after which isTransitionEnabled returns true without asking.
     */
    private boolean payAbandoned;

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        TitleViewBuilder builder = new TitleViewBuilder(hostContext);
        builder.title("立即支付").showRightButton().leftImage(R.mipmap.icon_arrow_left);
        View contentView = inflater.inflate(R.layout.fm_order_pay, null);

        return new RefreshLoadLayout(hostContext, builder.getTitleView(), contentView, null, null, null);
    }

    private void dismissLoadingDialog() {
        // Notifies the server's pay callback URL for this order without waiting on it; both
        // results are ignored, and getShowResError returning false keeps failures from being shown
        // to the user.
        NetUtils.newGetter(getHostActivity()).addQueryStringParameter("orderId", payDetail.orderId).send(ApiUrls.payCallbackUrl, new FragmentNetRequestCallback() {
            @Override
            protected void onSucceeded(ObjectContainer objectContainer) {

            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {

            }

            @Override
            public boolean getShowResError() {
                return false;
            }
        });

        // Set before navigating so the confirmation dialog in isTransitionEnabled does not block
        // the move to the success screen.
        payAbandoned = true;
        Bundle bundle = new Bundle();
        bundle.putString("orderId", payDetail.orderId);
        bundle.putString("payWay", payDetail.payWay);
        // PaySuccessFragment picks its icon from "way": 1 Alipay, 2 WeChat.
        bundle.putInt("way", "支付宝支付".equals(payDetail.payWay) ? 1 : 2);
        bundle.putString("payPrice", "￥" + payDetail.totalPrice);
        // Tells the success screen when the caller was the order list.
        bundle.putString("from", OrderTableFragment.class.getName().equals(getArguments().getString("fragment")) ? "orderList" : null);
        FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(PaySuccessFragment.class, bundle, true), 300L);
    }

    private void bindPayDetail(PayDetail pay) {
        View contentView = getContentView();
        // Returns without storing pay when the view is gone, so payDetail stays null and a later
        // tap on the commit button only shows the empty-data toast.
        if (contentView == null)
            return;

        payDetail = pay;
        TextView viewById = (TextView) contentView.findViewById(R.id.tvTotal);
        viewById.setText("￥" + pay.totalPrice);

        orderInfoList = (ListView) contentView.findViewById(R.id.list);

        // Without orderInfo the list gets no adapter and stays empty.
        if (pay.orderInfo != null) {
            // The text view id lets ArrayAdapter inflate item_order_pay; the base getView writes
            // the item's toString into R.id.key, which is then overwritten with the key, and the
            // value goes into R.id.name.
            orderInfoAdapter = new ArrayAdapter<BaseNetResult>(getHostActivity(), R.layout.item_order_pay, R.id.key) {
                @Override
                @NonNull
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    ((TextView)view.findViewById(R.id.key)).setText(getItem(position).key);
                    ((TextView)view.findViewById(R.id.name)).setText(getItem(position).value);
                    return view;}
            };

            orderInfoAdapter.addAll(pay.orderInfo);
            orderInfoList.setAdapter(orderInfoAdapter);
        }

        // commitButton is assigned in onViewCreated, so this binding relies on the view having
        // been created first.
        commitButton.setText("确认支付　￥" + pay.totalPrice);
    }

    @Override
    protected boolean postLazyLoad() {
        // Loads the order's payment detail parsed as PayDetail; a null parsed result is handled
        // like a failure and shows the empty state after a toast.
        NetUtils.newGetter(getHostActivity()).addQueryStringParameter("orderId", orderId)
                .send(ApiUrls.payViewUrl, new FragmentNetRequestCallback() {
                    @Override
                    protected Class getClassT() {
                        return PayDetail.class;
                    }

                    @Override
                    public boolean getUseJsonParse() {
                        return true;
                    }

                    @Override
                    protected void onSucceeded(ObjectContainer result) {
                        hideLoading();
                        if (result.getResult() != null)
                            bindPayDetail((PayDetail) result.getResult());
                        else {
                            ToastUtils.showToast("服务器返回数据错误");
                            showEmptyState(true);
                        }
                    }

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                        hideLoading();
                        showEmptyState(true);
                    }
                });
        return true;
    }

    /**
     * Empty or null alipayData shows a server-data toast instead of calling PayManager; the
     * outcome comes back through this fragment's AliPayCallBack methods.
     */
    private void startAliPay(PayParams result) {
        if (TextUtils.isEmpty(result.alipayData))
            ToastUtils.showToast("服务器返回数据错误");
        else
            payManager.payByAli(getHostActivity(), result.alipayData, this);
    }

    /**
     * Same guard as startAliPay, for the WeChat payload string taken from the raw response.
     */
    private void startWxPay(String wx) {
        if (TextUtils.isEmpty(wx))
            ToastUtils.showToast("服务器返回数据错误");
        else
            payManager.payByWx(wx, this);
    }

    /**
     * Starts payment by mapping the chosen row to a channel: Alipay gives 1 and WeChat 2. payWay
     * is set to the matching label, which dismissLoadingDialog later turns back into the same
     * number for the success screen.
     */
    private void openNetSettings() {
        if (payDetail == null) {
            ToastUtils.showToast("支付数据为空!");
            return;
        }

        int way;
        // Alipay is tested first, so if both rows report selected the channel is 1; if neither
        // does, the user is asked to choose and nothing is sent.
        if (zfbParent.isSelected()) {
            way = 1;
            payDetail.payWay = "支付宝支付";
        }
        else if (wxParent.isSelected()) {
            way = 2;
            payDetail.payWay = "微信支付";
        }
        else {
            ToastUtils.showToast("请选择支付方式");
            return;
        }

        // Disables the button temporarily (2000) so a quick second tap does not post a second
        // prepay request.
        ViewUtils.disableViewTemporarily(commitButton, 2000l);

        showLoading();
        // Request body, e.g. {"payChannel":"2","orderId":...} for WeChat; the channel is sent as a
        // string.
        JsonObject params = new JsonObject();
        params.addProperty("payChannel", "" + way);
        params.addProperty("orderId", payDetail.orderId);
        // Copied into a final local so the anonymous callback below can read it.
        final int finalWay = way;
        NetUtils.newPoster(getHostActivity()).setStringEntity(JsonUtils.toJson(params)).send(ApiUrls.prePayUrl, new FragmentNetRequestCallback() {

            @Override
            public boolean getUseJsonParse() {
                return true;
            }

            @Override
            protected Class getClassT() {
                return PayParams.class;
            }

            @Override
            protected void onSucceeded(ObjectContainer result) {
                hideLoading();
                if (result.getResult() == null)
                    ToastUtils.showToast("服务器返回数据错误");
                else {
                    PayParams payParams = (PayParams) result.getResult();
                    // noNeedPay is compared with the string "true"; any other value, including
                    // null, goes on to payment.
                    if ("true".equals(payParams.noNeedPay)) {
                        //不需要支付
                        dismissLoadingDialog();
                    }
                    else if (finalWay == 1)
                        startAliPay(payParams);
                    else {
                        // PayParams has no WeChat field, so the payload is read from the raw
                        // response string; JSONObject.getString throws when weixinPayData is
                        // missing, which ends in the parse-error toast.
                        try {
                            JSONObject jsonObject = new JSONObject(result.getDataString());
                            startWxPay(jsonObject.getString("weixinPayData"));
                        } catch (Exception e1) {
                            ToastUtils.showToast("解析数据异常!");
                        }
                    }
                }
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                hideLoading();
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        zfbParent = view.findViewById(R.id.parentZFB);
        zfbParent.setOnClickListener(this);
        wxParent = view.findViewById(R.id.parentWX);
        wxParent.setOnClickListener(this);
        // The Alipay row is marked at creation with the same call onClick uses for a user's
        // choice.
        ViewUtils.setViewCheckedDeep(view.findViewById(R.id.parentZFB), true, true);

        commitButton = (TextView) view.findViewById(R.id.commit);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                openNetSettings();
            }
        });
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        // Without an orderId the fragment pops itself and stops, leaving orderId and payManager
        // null.
        if (getArguments() == null || getArguments().get("orderId") == null) {
            FragmentManager.getInstance().popTopFragment();
            ToastUtils.showToast("参数错误");
            return;
        }

        orderId = getArguments().getString("orderId");
        payManager = PayManager.getInstance();
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        ViewUtils.setViewCheckedDeep(zfbParent, false, true);
        ViewUtils.setViewCheckedDeep(wxParent, false, true);

        ViewUtils.setViewCheckedDeep(view, true, true);
    }

    @Override
    public void onPaySuccess() {
        dismissLoadingDialog();
    }

    @Override
    public void onPayFailed(String tip) {

    }

    @Override
    public void onPayCanceled() {

    }

    @Override
    public void onUpdateDataBase() {

    }

    @Override
    public void onUnSupport() {
        ToastUtils.showToast("暂不支持");
    }

    @Override
    public boolean isTransitionEnabled() {

        if (!payAbandoned) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity()).setTitle("提示")
            .setMessage("\n您确定放弃支付么?\n")
            .setNegativeButton("再想想", null)
            .setNeutralButton("放弃支付", new DialogInterface.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(DialogInterface dialogInterface, int i) {
                    VdsAgent.onClick(this, dialogInterface, i);
                    payAbandoned = true;
                    String fragment = getArguments() != null? getArguments().getString("fragment"):null;
                    if (!OrderTableFragment.class.getName().equals(fragment)) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("oder_manager_index", 0);
                        bundle.putBoolean("onlyShow", true);
                        FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(OrderTableFragment.class, bundle, true), 300L);
                    } else {
                        FragmentManager.getInstance().popTopFragment();
                    }
                }
            });
            if (!(builder instanceof AlertDialog.Builder)) {
                builder.show();
            } else {
                VdsAgent.showAlertDialogBuilder(builder);
            }
        }

        return payAbandoned;
    }

    private class PayParams extends AbstractBaseObj {
        String alipayData;
        String noNeedPay;
    }

    private class PayDetail extends AbstractBaseObj {
        String orderId;
        /**
         * Defaults to "0.00" so the total and the button read ￥0.00 when the server omits a price.
         */
        String totalPrice = "0.00";
        String payWay;
        ArrayList<BaseNetResult> orderInfo;
    }
}
