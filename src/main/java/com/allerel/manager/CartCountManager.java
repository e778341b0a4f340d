package com.allerel.manager;

import com.allerel.ApiUrls;
import com.allerel.callback.NetCallBack;
import com.allerel.obj.BaseNetReult;
import com.base.common.gui.activity.BaseApplicaton;
import com.base.common.tools.NetUtils;

/**
 * Asks the server for the cart count; the result is a BaseNetReult.
 */
public class CartCountManager {

    public static void requestCartCount(NetCallBack callback) {
        callback.setClass(BaseNetReult.class);
        NetUtils.newGetter(BaseApplicaton.getApplication()).send(ApiUrls.countUrl + "type=1", callback);
    }
}
