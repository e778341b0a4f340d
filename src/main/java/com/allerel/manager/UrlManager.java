package com.allerel.manager;

/**
 * Addresses of the older refund screens.
 */
public class UrlManager {
    /**
     * Followed by "/orderId/1" (refunds in progress) or "/orderId/2" (refunds paid back).
     */
    public static final String REFUND_DETAIL_URL = ApiUrls.apiBaseUrl + "user/refund/v2/detail";
}
