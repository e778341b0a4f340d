package com.allerel.manager;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * Sign-in with WeChat: asks the WeChat app for an authorisation code; its answer goes to the
 * callback that was set.
 */
public class WeiXinLoginManager {
    private static WxLoginActivityCallBack loginCallBack;

    public interface WxLoginActivityCallBack {
        void onLoginCallback(SendAuth.Resp resp);
    }

    public static void login(Context context) {
        WeixinManager weixinManager = WeixinManager.getInstance();
        if (weixinManager.getApi() == null || !weixinManager.checkWeixinInstalled(true)) {
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        weixinManager.getApi().sendReq(req);
    }

    public static void setLoginCallBack(WxLoginActivityCallBack callBack) {
        loginCallBack = callBack;
    }
}
