package com.allerel.manager;

import com.allerel.ApiUrls;
import com.allerel.callback.SessionCallback;
import com.allerel.obj.BaseNetResult;
import com.base.common.gui.activity.BaseApplicaton;
import com.base.common.tools.NetUtils;

/**
 * Asks the server for the badge counts (cart, profile, orders); the result is a BaseNetResult.
 */
public class OrderCountManager {

    public static void sendOrderCount(SessionCallback callback) {
        callback.setClass(BaseNetResult.class);
        NetUtils.newGetter(BaseApplicaton.getApplication()).send(ApiUrls.countUrl, callback);
    }

    /**
     * type: which counts to return, as the server's flags.
     */
    public static void sendOrderCount(SessionCallback callback, int type) {
        callback.setClass(BaseNetResult.class);
        NetUtils.newGetter(BaseApplicaton.getApplication()).send(ApiUrls.countUrl + "type=" + type, callback);
    }
}
