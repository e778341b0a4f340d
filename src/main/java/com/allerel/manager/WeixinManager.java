/*
 * Wraps one shared WeChat SDK handle to send payment requests, share web pages and check whether
 * the client is installed. init creates and registers the IWXAPI and keeps the context used for
 * the default share thumbnail. sendPayRequest, shareWebpage and checkWeixinInstalled use api
 * directly, so init or getApi must run first; otherwise api is null and they throw
 * NullPointerException.
 */
package com.allerel.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.base.common.gui.activity.BaseActivity;
import com.base.common.tools.ToastUtils;
import com.base.framework.DeviceUtils;
import com.allerel.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeixinManager {

    private static volatile WeixinManager instance = null;

    private IWXAPI api;
    private String appId;
    private Context context;

    /**
     * Double-checked locking on a volatile field: the outer test keeps later calls lock-free, and
     * the inner test stops two concurrent first callers from each creating an instance.
     */
    public static WeixinManager getInstance() {
        if (instance == null) {
            synchronized (WeixinManager.class) {
                if (instance == null) {
                    instance = new WeixinManager();
                }
            }
        }
        return instance;
    }

    /**
     * Appends the current time in milliseconds to the type. At time 1000, webpage gives
     * webpage1000 and null gives just 1000, and two calls within the same millisecond return equal
     * ids.
     */
    private String buildTransactionId(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
    }

    /**
     * Calling init again replaces api and context, so later requests go through the newest
     * registration.
     */
    public void init(Context context, String appId) {
        this.appId = appId;
        this.context = context;
        api = WXAPIFactory.createWXAPI(context, appId);
        api.registerApp(appId);
    }

    public boolean sendPayRequest(PayReq appRequest) {
        // 判断用户手机上的微信是否支持该功能
        if (api.getWXAppSupportAPI() >= 570425345) {
            // The result of sendReq is ignored, so true only means the request was handed to the
            // SDK.
            api.sendReq(appRequest);
        } else {
            return false;
        }
        return true;
    }

    public boolean shareWebpage(String url, String title, String description, Bitmap thumbBmp, boolean timelineCb) {
        boolean result = false;
        if (api.getWXAppSupportAPI() >= 570425345) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;

            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;

            // 未传缩略图时使用应用图标
            if (thumbBmp == null) {
                // Decoding the default icon uses the context stored by init, so this path also
                // depends on init having run.
                thumbBmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_launcher);
            }
            byte[] thumbData = DeviceUtils.bitmapToBytes(thumbBmp, true);
            msg.thumbData = thumbData;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // transaction 用于标识本次请求，取类型加时间戳
            req.transaction = buildTransactionId("webpage");
            req.message = msg;
            // 发送到朋友圈/会话
            req.scene = timelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
            result = true;
        } else {
            // Unlike sendPayRequest, the unsupported case here shows a toast as well as returning
            // false.
            ToastUtils.showToastRes(R.string.unsupport_weixin);
        }
        return result;
    }

    /**
     * 检测微信客户端是否安装
     *
     * @param showToast 是否显示提示
     * @return 是否已安装
     */
    public boolean checkWeixinInstalled(boolean showToast) {
        if (!api.isWXAppInstalled()) {
            if (showToast) {
                ToastUtils.showToast("\u5fae\u4fe1\u672a\u5b89\u88c5,\u8bf7\u5b89\u88c5\u5fae\u4fe1");
            }
            return false;
        }

        return true;
    }

    public IWXAPI getApi() {
        try {
            // Lazy init takes the top activity and its WEIXIN_APP_KEY metadata. Any exception is
            // printed and swallowed, so the returned api can still be null.
            if (api == null) {
                init(BaseActivity.getTopActivity(), DeviceUtils.getMetaData(BaseActivity.getTopActivity(), "WEIXIN_APP_KEY"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return api;
    }
}
