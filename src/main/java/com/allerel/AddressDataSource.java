/*
 * Gives older constant names to endpoint strings inherited from ApiUrls, so either name yields the
 * same value. Interface fields are implicitly public static final and are set when the interface
 * is first initialized.
 */
package com.allerel;

/**
 * The older names of the endpoints in ApiUrls, as the address, order, article and login code
 * reads them.
 */
public interface AddressDataSource extends ApiUrls {
    /**
     * baseUrl is the secondary host, not the API host.
     */
    String baseUrl = secondaryHost;
    /**
     * ARTICLE_URL and shareUrlPrefix hold the same value.
     */
    String ARTICLE_URL = articleIosUrl;
    String shareUrlPrefix = articleIosUrl;
    /**
     * liveUrlPrefix reuses the article-list session endpoint.
     */
    String liveUrlPrefix = articleListSessionUrl;
    String GOODS_DETAIL_URL = goodsUrl;
    String VERIFY_NEW_USER_CODE_URL = registerCheckCodeUrl;
    String VERIFY_RESET_PASSWORD_CODE_URL = getbackPwdCheckCodeUrl;

    String ADDRESS_LIST_URL = addressUrl;
    String ADDRESS_ADD_URL = addressSaveUrl;
    String ADDRESS_EDIT_URL = addressUpdateUrl;
    String ADDRESS_DELETE_URL = addressDeleteUrl;
    String ADDRESS_SET_DEFAULT_URL = addressSetDefaultUrl;

    String URL_ORDER_LIST = orderListUrl;
    String URL_CANCEL_ORDER = orderCancelUrl;
    /**
     * URL_ORDER_DETAIL holds the order confirm endpoint, not a detail endpoint.
     */
    String URL_ORDER_DETAIL = orderConfirmUrl;
    String URL_SUBMIT_ORDER = orderSaveUrl;
    String URL_PAY = wxPrePaymentUrl;
    String URL_PAY_OTHER_CHANNEL = alipayPrePaymentUrl;
    String URL_SUBMIT_PAYMENT = balancePaymentUrl;
    /**
     * The submitted detail reads the order list detail endpoint.
     */
    String URL_SUBMITTED_DETAIL = orderListDetailUrl;
    String URL_ORDER_RECEIVING = waitGoodsListUrl;
    String URL_COMPLETED_DETAIL = completedOrderDetailListUrl;
    String URL_CONFIRM_RECEIVE = confirmGoodsUrl;
}
