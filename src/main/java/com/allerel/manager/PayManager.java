package com.allerel.manager;

import android.app.Activity;

import com.allerel.R;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Hands a prepared payment to WeChat or Alipay. There is no Alipay SDK here: an Alipay payment
 * always fails unpaid; a WeChat payment goes through WeixinManager, whose SDK pays only when WeChat
 * is installed and supports it.
 */
public class PayManager {
    private static PayManager instance;

    public interface AliPayCallBack {
        void onPaySuccess();

        void onUpdateDataBase();

        void onPayFailed(String msg);
    }

    public interface WxPayUICallBack {
        void onPaySuccess();

        void onUpdateDataBase();

        void onPayFailed(String msg);

        void onPayCanceled();

        void onUnSupport();
    }

    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    /**
     * payChannel: 1 Alipay, 2 WeChat.
     */
    public static String getPayName(int payChannel) {
        return payChannel == 1 ? "支付宝支付" : "微信支付";
    }

    public static int getPayIcon(int payChannel) {
        return payChannel == 1 ? R.mipmap.icon_zfcg_zhifubao : R.mipmap.icon_zfcg_weixin;
    }

    public void payByWx(String payData, WxPayUICallBack callBack) {
        WeixinManager weixinManager = WeixinManager.getInstance();
        if (weixinManager.getApi() == null || !weixinManager.sendPayRequest(new PayReq())) {
            callBack.onUnSupport();
        }
    }

    public void wxPay(String payData, WxPayUICallBack callBack) {
        payByWx(payData, callBack);
    }

    public void startWxPay(String payData, WxPayUICallBack callBack) {
        payByWx(payData, callBack);
    }

    public void payByAli(Activity activity, String payData, AliPayCallBack callBack) {
        callBack.onPayFailed("支付宝支付不可用");
    }

    public void aliPay(Activity activity, String payData, AliPayCallBack callBack) {
        payByAli(activity, payData, callBack);
    }

    public void startAliPay(Activity activity, String payData, AliPayCallBack callBack) {
        payByAli(activity, payData, callBack);
    }
}
