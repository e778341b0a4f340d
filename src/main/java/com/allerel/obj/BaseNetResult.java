/*
 * Flat, catch-all result object whose public fields cover counters, messages, tokens, button text,
 * order tallies and a click action. Callers read or write the fields directly, with no accessors.
 * A given result fills only the fields it needs, so unset ints and longs stay 0 and strings, lists
 * and the action stay null.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.allerel.gui.fragment.GeneralClickAction;

import java.util.ArrayList;

public class BaseNetResult extends AbstractBaseObj {

    public int action;
    /**
     * Typed click action held alongside the plain int action field; the two are set and read
     * independently.
     */
    public GeneralClickAction.PageSwitch actionParam;
    public String bindPhone;
    public int cartCount;
    public String desc;
    public long countDown;
    public String progress;
    public String orderPrice;
    public String errorMessage;
    public int errorType;
    public String extra;
    public int feedbackCount;
    public int feedbackUnReadReplyCount;
    public int count;
    public String info;
    public String token;
    public String index;
    public String param;
    public String quantity;
    public String picUrl;
    public String pic;
    public String text;
    public String finish;
    public int type;
    public int refundCount;
    public String orderId;
    public String headImgUrl;
    public int returnsGoodsCount;
    public String nickName;
    public String btnColor;
    public String btnText;
    public String url;
    public int packageCount;
    public String left;
    public String right;
    public int replenishmentCount;
    /**
     * Null, not empty, when no tips were supplied.
     */
    public ArrayList<String> menuTip;
    public int orderFinishedCount;

    public int orderAllCount;
    public int orderCancelledCount;
    public int orderProcessingCount;
    public int orderNoPayCount;
    public int deprecated;
    public String key;
    public String prompt;
    public String value;
    public String title;
    public int couponCanUseCount;
    public int profileCount;
    public String image_auth;
    public String storeQrCode;
}
