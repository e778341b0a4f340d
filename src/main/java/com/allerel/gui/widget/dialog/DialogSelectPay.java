/*
 * Lets the user pay an existing order through one of two channels, then routes to the pay-success
 * screen. Tapping a channel calls commit with 1 or 2, which posts the order id and channel to the
 * pre-pay endpoint. The reply either says no payment is needed, or carries channel-specific data
 * that is handed to PayManager.payByAli or payByWx. This dialog is the callback for both
 * PayManager routes, and a reported success, like a no-need-pay reply, goes to toPaySuccess. That
 * notifies the server and calls payResult, which dismisses the dialog, records analytics and opens
 * PaySuccessFragment with the order details.
 */
package com.allerel.gui.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.base.common.AnalyticsHelper;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.base.common.tools.ViewUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.AbstractBaseObj;
import com.base.framework.net.ObjectContainer;
import com.google.gson.JsonObject;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.goods.OrderCommitFragment;
import com.allerel.gui.fragment.order.OrderDetailFragment;
import com.allerel.gui.fragment.order.OrderTableFragment;
import com.allerel.gui.fragment.order.PaySuccessFragment;
import com.allerel.manager.ApiUrls;
import com.allerel.manager.PayManager;
import com.allerel.obj.BaseNetResult;
import com.allerel.util.GrowingIOUtil;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DialogSelectPay extends DialogGeneral implements PayManager.AliPayCallBack, PayManager.WxPayUICallBack {
    private BaseFragment fragment;
    private PayManager payManager;
    /**
     * Order data supplied by the caller. init reads orderPrice from it, so it must be non-null at
     * construction, and commit writes the chosen channel into its action field.
     */
    private BaseNetResult info;
    private View payZFB;
    private View payWeiXin;
    private TextView tvPrice;

    public DialogSelectPay(Context context, BaseFragment fragment, BaseNetResult info) {
        super(context);
        this.fragment = fragment;
        this.info = info;
        payManager = PayManager.getInstance();
        // init uses payZFB, payWeiXin and tvPrice, which only getContentView assigns.
        init();
    }

    private void commit(final int way) {
        if (info == null || TextUtils.isEmpty(info.orderId)) {
            ToastUtils.showToast("支付数据为空!");
            return;
        }

        // Stored before the request so that payResult can later label the channel from
        // info.action.
        info.action = way;

        // Blocks repeat taps on the dialog for two seconds while the pre-pay request starts.
        ViewUtils.disableViewTemporarily(getViewContent(), 2000L);

        fragment.showLoading();
        JsonObject obj = new JsonObject();
        obj.addProperty("payChannel", way + "");
        obj.addProperty("orderId", info.orderId);
        NetUtils.newPoster(getContext())
                .setStringEntity(JsonUtils.toUrlParams(obj))
                .send(ApiUrls.prePayUrl, Objects.requireNonNull(fragment).new FragmentNetRequestCallback() {
                    @Override
                    protected Class getClassT() {
                        return PayParams.class;
                    }

                    @Override
                    public boolean getUseJsonParse() {
                        return true;
                    }

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {

                    }

                    @Override
                    protected void onSucceeded(ObjectContainer result) {
                        if (result.getResult() == null) {
                            ToastUtils.showToast("服务器返回数据错误");
                        } else {
                            PayParams params = (PayParams) result.getResult();
                            // noNeedPay is a string flag, so only the exact text "true" skips
                            // payment.
                            if ("true".equals(params.noNeedPay)) {
                                toPaySuccess();
                            } else if (way == 1) {
                                payZFB(params);
                            } else {
                                try {
                                    JSONObject object = new JSONObject(result.getDataString());
                                    payWX(object.getString("weixinPayData"));
                                } catch (Exception e) {
                                    // Failures parsing the raw body, including a missing
                                    // weixinPayData key, end here with a toast.
                                    ToastUtils.showToast("解析数据异常!");
                                }
                            }
                        }

                    }
                });
    }

    private void init() {
        // Taps outside do not close the dialog; only the close icon or back, which fires the
        // cancel listener, can close it.
        setCanceledOnTouchOutside(false);

        payZFB.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                commit(1);
            }
        });
        payWeiXin.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                commit(2);
            }
        });
        tvPrice.setText(info.orderPrice);

        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                payResult(info, false);
            }
        });
    }

    private void payWX(String payData) {
        if (TextUtils.isEmpty(payData)) {
            ToastUtils.showToast("服务器返回数据错误");
        } else {
            payManager.payByWx(payData, this);
        }
    }

    private void payZFB(PayParams params) {
        if (TextUtils.isEmpty(params.alipayData)) {
            ToastUtils.showToast("服务器返回数据错误");
        } else {
            payManager.payByAli(fragment.getHostActivity(), params.alipayData, this);
        }
    }

    @Override
    public void onPayCanceled() {

    }

    @Override
    public void onPayFailed(String msg) {

    }

    @Override
    public void onPaySuccess() {
        toPaySuccess();
    }

    @Override
    public void onUpdateDataBase() {

    }

    @Override
    public void onUnSupport() {
        ToastUtils.showToast("暂不支持");
    }

    private void toPaySuccess() {
        // The result of this server notification is not awaited: payResult runs straight after the
        // request is sent, whatever its outcome.
        NetUtils.newGetter(getContext())
                .addQueryStringParameter("orderId", info.orderId)
                .send(ApiUrls.payCallbackUrl, Objects.requireNonNull(fragment).new FragmentNetRequestCallback() {
                    @Override
                    public boolean getShowResError() {
                        return false;
                    }

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {

                    }

                    @Override
                    protected void onSucceeded(ObjectContainer result) {

                    }
                });
        payResult(info, true);
    }

    @Override
    protected View getContentView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_select_pay, null);
        payZFB = v.findViewById(R.id.payZfb);
        payWeiXin = v.findViewById(R.id.payWeixin);

        v.findViewById(R.id.icClose).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
                payResult(info, false);
            }
        });
        tvPrice = (TextView) v.findViewById(R.id.tvMain);
        return v;
    }

    /**
     * Only success has effects here; a call with false does nothing.
     */
    public void payResult(BaseNetResult info, boolean success) {
        if (success) {
            dismiss();
            Bundle bundle = new Bundle();
            // Any action other than 1 is labelled as the second channel.
            String payWay = info.action == 1 ? "支付宝" : "微信支付";
            bundle.putString("payWay", payWay);
            bundle.putInt("way", info.action);
            bundle.putString("payPrice", info.orderPrice);
            bundle.putString("orderId", info.orderId);

            // The source screen is derived from the fragment type, and any other fragment leaves
            // "from" unset.
            if (fragment instanceof OrderCommitFragment) {
                bundle.putString("from", "cart");
            } else if (fragment instanceof OrderTableFragment) {
                bundle.putString("from", "orderList");
            } else if (fragment instanceof OrderDetailFragment) {
                bundle.putString("from", "orderDetail");
            }

            try {
                // Strips everything before the first digit. For example, a price of "¥12.50"
                // becomes "12.50", which is recorded below as the whole value 12.
                Matcher matcher = Pattern.compile("[0-9]").matcher(info.orderPrice);
                String orderPrice = info.orderPrice;
                if (matcher.find()) {
                    orderPrice = info.orderPrice.substring(matcher.start());
                }

                GrowingIOUtil.trackOrderPage(fragment, payWay, orderPrice);
                // A price with no digits, or with text after the number, makes valueOf throw, and
                // the catch keeps the analytics failure from stopping navigation.
                AnalyticsHelper.getInstance().onEventValue("useTime", Double.valueOf(orderPrice).intValue());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Opens the success screen after a 300 ms delay, passing the bundle built above.
            FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(PaySuccessFragment.class, bundle, true), 300L);
        }
    }


    private class PayParams extends AbstractBaseObj {
        /**
         * Filled from the pre-pay JSON reply, with both fields kept as strings.
         */
        String noNeedPay;
        String alipayData;
    }
}
