/*
 * Builds the requests for buying a video. Two GETs append the video id to an address. Three
 * payment POSTs share sendPayment and differ only in the address they use. The class keeps no
 * state beyond its lazily created single instance, and every answer goes to the callback the
 * caller passes in.
 */
package com.allerel.manager;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.allerel.ApiUrls;
import com.allerel.obj.Payment;
import com.base.common.tools.NetUtils;
import com.base.framework.net.AbsNetRequestCallBack;

/**
 * The video purchase requests: the play address, the order, and its payment by wallet, WeChat or
 * Alipay.
 */
public class PaymentHelper {
    private static PaymentHelper instance;

    /**
     * Synchronized so that two threads calling at the same moment cannot each create an instance.
     */
    public static synchronized PaymentHelper getInstance() {
        if (instance == null) {
            instance = new PaymentHelper();
        }
        return instance;
    }

    public void getVideoUrl(Context context, long videoId, AbsNetRequestCallBack callback) {
        NetUtils.newGetter(context).send(ApiUrls.mvResourceInfoUrl + videoId, callback);
    }

    public void createVideoOrder(Context context, long videoId, AbsNetRequestCallBack callback) {
        NetUtils.newGetter(context).send(ApiUrls.submitMvOrderUrl + videoId, callback);
    }

    public void requestWalletPay(Context context, Payment payment, AbsNetRequestCallBack callback) {
        sendPayment(context, payment, ApiUrls.videoBalancePaymentUrl, callback);
    }

    public void requestWxPay(Context context, Payment payment, AbsNetRequestCallBack callback) {
        sendPayment(context, payment, ApiUrls.videoWxPrePaymentUrl, callback);
    }

    public void requestAliPay(Context context, Payment payment, AbsNetRequestCallBack callback) {
        sendPayment(context, payment, ApiUrls.videoAlipayPrePaymentUrl, callback);
    }

    /**
     * The Payment is serialized with fastjson, so its bean properties become the JSON fields, and
     * the result is posted as the body; the same body goes to whichever of the three addresses the
     * caller chose.
     */
    private void sendPayment(Context context, Payment payment, String url, AbsNetRequestCallBack callback) {
        NetUtils.newPoster(context).setStringEntity(JSON.toJSON(payment).toString()).send(url, callback);
    }
}
