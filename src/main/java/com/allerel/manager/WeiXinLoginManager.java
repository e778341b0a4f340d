package com.allerel.manager;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * Sign-in with WeChat. The WeChat SDK of this build is a stand-in that has no sign-in request and
 * reports WeChat as missing, so login only checks for WeChat (telling the user it is missing) and
 * no answer ever reaches the callback.
 */
public class WeiXinLoginManager {
    private static WxLoginActivityCallBack loginCallBack;

    public interface WxLoginActivityCallBack {
        void onLoginCallback(SendAuth.Resp resp);
    }

    public static void login(Context context) {
        WeixinManager weixinManager = WeixinManager.getInstance();
        if (weixinManager.getApi() != null) {
            weixinManager.checkWeixinInstalled(true);
        }
    }

    public static void setLoginCallBack(WxLoginActivityCallBack callBack) {
        loginCallBack = callBack;
    }
}
