/*
 * Builds the full request address for each server endpoint the app calls, as public static String
 * fields that join a host constant from ApiHosts with a path. Every field but one joins apiBaseUrl
 * with a path; activityUrl2 uses secondaryHost instead. The values are computed once, when the
 * class is first initialized, and other code reads them by field name. The fields are not final,
 * so an assignment anywhere in the program replaces the address for every later reader. No field
 * is derived from another, so each one must be edited separately.
 */
package com.allerel.manager;

import com.allerel.ApiHosts;

/**
 * Implementing ApiHosts lets the initializers below name apiBaseUrl and secondaryHost without a
 * prefix. Interface fields are implicitly static and final, so these joined strings hold the host
 * values fixed when ApiHosts is initialized.
 */
public class ApiUrls implements ApiHosts {

    /**
     * Every initializer in this class reads only ApiHosts constants and never another field here,
     * so the order of declarations does not change any result and fields can be regrouped freely.
     */
    public static String jisuLogisticsInfoUrl = apiBaseUrl + "jisu/queryJsLogisticsInfo";

    /**
     * homeUrl and homeEntryUrl further down hold identical text, apiBaseUrl plus home. They are
     * separate fields, so reassigning one leaves the other at the old address.
     */
    public static String homeUrl = apiBaseUrl + "home";
    public static String homeActivityFiveUrl = apiBaseUrl + "home/get-home-activity-five";
    /**
     * The ic/item-search and ic/query-param paths are distinct from search/items and search/params
     * declared later, so one group cannot stand in for the other.
     */
    public static String itemSearchUrl = apiBaseUrl + "ic/item-search";
    public static String queryParamUrl = apiBaseUrl + "ic/query-param";

    /**
     * The platform segment android is written into the path itself, as it is in appPatchUrl, so
     * the platform is fixed in the address rather than passed as a parameter.
     */
    public static String appInfoUrl = apiBaseUrl + "app/info/app/android";
    public static String tokenUrl = apiBaseUrl + "token";
    public static String userInfoUrl = apiBaseUrl + "user/info";
    public static String homePrereqUrl = apiBaseUrl + "app/info/home/prereq";

    /**
     * Although this path sits under ic/query-param, it is spelled out in full rather than built
     * from queryParamUrl, so changing queryParamUrl does not move this address.
     */
    public static String searchKeyWordUrl = apiBaseUrl + "ic/query-param/getSearchKeyWord";

    public static String appPatchUrl = apiBaseUrl + "app/patch/android";

    /**
     * The area group covers provinces, cities and districts here and address much later as
     * addressUrl2. All four share the area prefix, so renaming that prefix means editing each one.
     */
    public static String provincesUrl = apiBaseUrl + "area/provinces";
    public static String citiesUrl = apiBaseUrl + "area/cities";
    public static String districtsUrl = apiBaseUrl + "area/districts";

    /**
     * Payment addresses are split across two places: view, pre and callback here, and
     * paySuccessUrl among the order endpoints below. All four sit under user/pay.
     */
    public static String payViewUrl = apiBaseUrl + "user/pay/view";
    public static String prePayUrl = apiBaseUrl + "user/pay/pre";
    public static String payCallbackUrl = apiBaseUrl + "user/pay/callback";

    public static String phoneBindedUrl = apiBaseUrl + "user/phoneBind/binded";
    public static String phoneBindSendCodeUrl = apiBaseUrl + "user/phoneBind/sendCode";

    public static String orderRebuyUrl = apiBaseUrl + "user/order/rebuy";

    /**
     * Trailing digits in field names do not track the path. orderListUrl2 and orderCancelUrl2
     * carry no v2 segment, while loginUrl2 ends in login/v2 and cartListUrl2 has v2 in the middle.
     */
    public static String orderListUrl2 = apiBaseUrl + "user/order/list";
    public static String orderDetailUrl = apiBaseUrl + "user/order/detail";
    public static String orderCancelUrl2 = apiBaseUrl + "user/order/cancel";
    public static String orderCancelReasonUrl = apiBaseUrl + "user/order/cancelReason";

    public static String packagesListUrl = apiBaseUrl + "user/packages/v2/list";
    public static String confirmReceiptUrl = apiBaseUrl + "user/packages/v2/confirmReceipt";
    /**
     * orderExpressUrl sits under user/order with no version segment, unlike the packages addresses
     * around it that use user/packages/v2.
     */
    public static String orderExpressUrl = apiBaseUrl + "user/order/express";

    public static String expressMessageUrl = apiBaseUrl + "user/packages/v2/expressMessage";

    public static String refundProgressUrl = apiBaseUrl + "user/refund/v2/progress";
    public static String refundListUrl2 = apiBaseUrl + "user/refund/v2/list";

    public static String registrationIdUrl = apiBaseUrl + "user/info/registrationId";

    /**
     * The version segment is placed differently per group. It comes at the end for login/v2,
     * register/v2 and the sendValidCode paths, but in the middle for user/cart/v2 and
     * user/refund/v2, so a new address must copy the exact path text.
     */
    public static String loginUrl2 = apiBaseUrl + "login/v2";
    public static String smsLoginUrl = apiBaseUrl + "login/smsLogin";
    public static String securityCodeUrl = apiBaseUrl + "security/code";
    public static String loginSendValidCodeUrl = apiBaseUrl + "login/sendValidCode";
    public static String registerSendValidCodeUrl = apiBaseUrl + "register/sendValidCode/v2";
    public static String registerUrl2 = apiBaseUrl + "register/v2";
    /**
     * This path string, like its neighbours, does not begin with "/". The final address is exactly
     * apiBaseUrl followed by this text.
     */
    public static String getbackPwdSendValidCodeUrl = apiBaseUrl + "getbackPwd/sendValidCode/v2";
    public static String getbackPwdCheckValidCodeUrl = apiBaseUrl + "getbackPwd/checkValidCode/v2";

    public static String weixinLoginInfoUrl = apiBaseUrl + "login/weixin/info";
    public static String weixinLoginUrl2 = apiBaseUrl + "login/weixin/v2";
    public static String weixinLoginSendValidCodeUrl = apiBaseUrl + "login/weixin/sendValidCode";
    public static String registerAgreementUrl = apiBaseUrl + "register/agreement";

    public static String itemDetailUrl = apiBaseUrl + "item/detail";

    /**
     * Cart addresses under user/cart/v2 are declared here and again at cartAddUrl2,
     * cartUpdateDescUrl and cartDeleteItemUrl further down. Changing the cart prefix means editing
     * all ten fields.
     */
    public static String cartListUrl2 = apiBaseUrl + "user/cart/v2/list";
    public static String cartClearInvalidItemUrl = apiBaseUrl + "user/cart/v2/clearInvalidItem";
    public static String cartBatchUpdateUrl = apiBaseUrl + "user/cart/v2/batchUpdate";
    public static String cartDeleteSkuUrl = apiBaseUrl + "user/cart/v2/deleteSku";
    public static String cartUpdateUrl2 = apiBaseUrl + "user/cart/v2/update";
    public static String cartPreUpdateSkuUrl = apiBaseUrl + "user/cart/v2/preUpdateSku";
    public static String cartUpdateOneUrl = apiBaseUrl + "user/cart/v2/updateOne";

    public static String itemSkuUrl = apiBaseUrl + "item/sku";

    public static String cartAddUrl2 = apiBaseUrl + "user/cart/v2/add";

    public static String addressUrl2 = apiBaseUrl + "area/address";

    public static String orderToPayUrl = apiBaseUrl + "user/order/toPay";
    public static String orderSubmitPageUrl = apiBaseUrl + "user/order/submitPage";
    public static String saveOrderUrl = apiBaseUrl + "user/order/saveOrder";
    public static String paySuccessUrl = apiBaseUrl + "user/pay/success";
    public static String orderProgressUrl = apiBaseUrl + "user/order/progress";

    public static String homeEntryUrl = apiBaseUrl + "home";
    public static String homeFloorUrl = apiBaseUrl + "home/floor";
    public static String homeDetailUrl = apiBaseUrl + "home/detail";

    public static String categoryUrl = apiBaseUrl + "category";
    /**
     * Unlike categoryUrl, this value ends with a slash, so a caller can append the next path
     * segment directly. For example, appending 12 yields apiBaseUrl plus category/12.
     */
    public static String categoryPrefixUrl = apiBaseUrl + "category/";

    public static String searchItemsUrl = apiBaseUrl + "search/items";
    public static String cartUpdateDescUrl = apiBaseUrl + "user/cart/v2/updateDesc";

    public static String searchParamsUrl = apiBaseUrl + "search/params";

    public static String replenishmentItemsUrl = apiBaseUrl + "user/replenishment/items";
    public static String replenishmentSubmitUrl = apiBaseUrl + "user/replenishment/submit";

    /**
     * The trace addresses are split: items and clearItems here, list and delete later as
     * traceListUrl and traceDeleteUrl. All four sit under user/trace.
     */
    public static String traceItemsUrl = apiBaseUrl + "user/trace/items";
    public static String traceClearItemsUrl = apiBaseUrl + "user/trace/clearItems";

    public static String regionListUrl = apiBaseUrl + "region/list";
    public static String regionRankUrl = apiBaseUrl + "region/rank";

    public static String rankingCouponUrl = apiBaseUrl + "ranking/coupon";
    public static String rankingReceiveUrl = apiBaseUrl + "ranking/receive";
    public static String rankingListUrl = apiBaseUrl + "ranking/list";
    public static String rankingItemListUrl = apiBaseUrl + "ranking/itemlist";

    public static String startupUrl = apiBaseUrl + "home/startup";

    public static String orderCancelSkuUrl = apiBaseUrl + "user/order/cancelOrderSku";
    public static String cancelDelayOrderUrl = apiBaseUrl + "user/order/cancelDelayOrder";

    public static String itemRecommendUrl = apiBaseUrl + "item/recommend";

    /**
     * Return addresses come in two families. The returnsItem, returnsAccount, returnsCart and
     * returnsBatch groups sit under user, while returnsRulesUrl, returnsClauseUrl and
     * returnsClassroomUrl use returns with no user prefix.
     */
    public static String returnsItemHeaderUrl = apiBaseUrl + "user/returnsItem/header";
    public static String returnsItemListUrl = apiBaseUrl + "user/returnsItem/list";

    public static String returnsAccountAgreeUrl = apiBaseUrl + "user/returnsAccount/agree";

    public static String returnsCartAddUrl = apiBaseUrl + "user/returnsCart/add";
    public static String returnsCartDeleteAllUrl = apiBaseUrl + "user/returnsCart/deleteAll";
    public static String returnsCartListUrl = apiBaseUrl + "user/returnsCart/list";
    public static String returnsCartDeleteUrl = apiBaseUrl + "user/returnsCart/delete";
    public static String returnsCartDeleteExpireUrl = apiBaseUrl + "user/returnsCart/deleteExpire";
    public static String returnsCartCalAmountUrl = apiBaseUrl + "user/returnsCart/calReturnsAmount";

    public static String returnsAccountHeaderUrl = apiBaseUrl + "user/returnsAccount/header";
    public static String returnsAccountDetailUrl = apiBaseUrl + "user/returnsAccount/detail";

    public static String returnsBatchApplyUrl = apiBaseUrl + "user/returnsBatch/apply";
    public static String returnsBatchListUrl = apiBaseUrl + "user/returnsBatch/list";
    public static String returnsBatchCancelUrl = apiBaseUrl + "user/returnsBatch/cancel";
    public static String returnsBatchDetailUrl = apiBaseUrl + "user/returnsBatch/detail";
    public static String returnsBatchSaveExpressNoUrl = apiBaseUrl + "user/returnsBatch/saveExpressNo";

    public static String returnsRulesUrl = apiBaseUrl + "returns/rules";
    public static String returnsClauseUrl = apiBaseUrl + "returns/clause";

    public static String feedbackSubmitUrl = apiBaseUrl + "user/feedback/submit";
    public static String feedbackListUrl = apiBaseUrl + "user/feedback/list";
    public static String feedbackDetailUrl = apiBaseUrl + "user/feedback/detail";
    public static String feedbackPlaceholderUrl = apiBaseUrl + "user/feedback/placeholder";

    /**
     * Because this address is joined to secondaryHost instead of apiBaseUrl, a different
     * apiBaseUrl leaves it unaffected.
     */
    public static String activityUrl2 = secondaryHost + "activity";

    public static String userSignUrl = apiBaseUrl + "user/sign/userSign";
    public static String signCycleInfoUrl = apiBaseUrl + "user/sign/getSignCycleInfo";

    public static String specialChannelListUrl = apiBaseUrl + "user/specialChannel/list";

    public static String pointMallUrl = apiBaseUrl + "user/point/mall";

    public static String pointExchangedItemsUrl = apiBaseUrl + "user/point/exchangedItems";
    public static String pointRecordUrl = apiBaseUrl + "user/point/record";
    /**
     * pointRulesUrl uses the single segment userPoint, not the user/point prefix of its
     * neighbours, so the two forms are different paths and cannot be swapped.
     */
    public static String pointRulesUrl = apiBaseUrl + "userPoint/rules";
    public static String pointExchangeItemUrl = apiBaseUrl + "user/point/exchangeItem";

    public static String cartDeleteItemUrl = apiBaseUrl + "user/cart/v2/deleteItem";

    public static String collectListUrl = apiBaseUrl + "user/collect/list";
    public static String collectAddUrl = apiBaseUrl + "user/collect/add";
    public static String collectDeleteUrl = apiBaseUrl + "user/collect/delete";

    public static String traceListUrl = apiBaseUrl + "user/trace/list";
    public static String traceDeleteUrl = apiBaseUrl + "user/trace/delete";

    public static String returnsItemImageSearchUrl = apiBaseUrl + "user/returnsItem/imageSearch";
    public static String returnsClassroomUrl = apiBaseUrl + "returns/classroom";

    /**
     * Ministore addresses are split between user/ministore and user/ministoreItem, while
     * ministoreAgreementUrl and ministoreWelcomeUrl sit under ministore with no user prefix.
     */
    public static String ministoreListUrl = apiBaseUrl + "user/ministore/list";
    public static String ministoreAddUrl = apiBaseUrl + "user/ministore/add";
    public static String ministoreBaseInfoUrl = apiBaseUrl + "user/ministore/baseInfo";
    public static String ministoreSpreadUrl = apiBaseUrl + "user/ministore/spread";

    public static String ministoreUpdateUrl = apiBaseUrl + "user/ministore/update";
    public static String ministoreEditPromotionUrl = apiBaseUrl + "user/ministore/editPromotion";
    public static String ministoreChannelsUrl = apiBaseUrl + "user/ministore/channels";
    public static String ministoreChannelSwitchUrl = apiBaseUrl + "user/ministore/channelSwitch";
    public static String ministoreBatchUpdateChannelUrl = apiBaseUrl + "user/ministore/batchUpdateChannel";
    public static String ministoreDiscountUrl = apiBaseUrl + "user/ministore/discount";

    public static String ministoreItemWaitShelveUrl = apiBaseUrl + "user/ministoreItem/waitShelveItems";
    public static String ministoreItemOffItemsUrl = apiBaseUrl + "user/ministoreItem/offItems";
    public static String ministoreItemShelveItemsUrl = apiBaseUrl + "user/ministoreItem/shelveItems";
    public static String ministoreItemShelveHeaderUrl = apiBaseUrl + "user/ministoreItem/shelveItemsHeader";

    public static String ministoreItemAddUrl = apiBaseUrl + "user/ministoreItem/add";
    public static String ministoreItemSyncUrl = apiBaseUrl + "user/ministoreItem/syncItem";
    public static String ministoreItemUpdateUrl = apiBaseUrl + "user/ministoreItem/update";
    public static String ministoreItemShelveUrl = apiBaseUrl + "user/ministoreItem/shelve";
    public static String ministoreItemOffUrl = apiBaseUrl + "user/ministoreItem/off";
    public static String ministoreItemDeleteUrl = apiBaseUrl + "user/ministoreItem/delete";

    public static String ministoreAgreementUrl = apiBaseUrl + "ministore/agreement";

    /**
     * The vote-activity paths use hyphenated segments where most others use camel case. Each path
     * must match its endpoint text exactly, so the style cannot be made uniform in this class
     * alone.
     */
    public static String voteActivityStartUrl = apiBaseUrl + "user/vote-activity/start";
    public static String voteActivitySelectedItemsUrl = apiBaseUrl + "user/vote-activity/selected-items";

    public static String voteActivityListItemsUrl = apiBaseUrl + "user/vote-activity/list-items";
    public static String voteActivityAddItemUrl = apiBaseUrl + "user/vote-activity/add-vote-item";
    public static String voteActivityDeleteItemUrl = apiBaseUrl + "user/vote-activity/delete-vote-item";

    public static String voteActivityDiscountListUrl = apiBaseUrl + "user/vote-activity/discount-list";
    public static String voteActivitySaveDiscountUrl = apiBaseUrl + "user/vote-activity/save-discount";

    public static String voteActivityListUrl = apiBaseUrl + "user/vote-activity/list";
    public static String voteActivityDetailUrl = apiBaseUrl + "user/vote-activity/detail";
    public static String voteActivityNoticeUrl = apiBaseUrl + "user/vote-activity/notice";

    public static String ministoreItemChannelsUrl = apiBaseUrl + "user/ministoreItem/channels";
    public static String ministoreItemSelectChannelUrl = apiBaseUrl + "user/ministoreItem/selectChannel";
    public static String ministoreItemSelectedItemsUrl = apiBaseUrl + "user/ministoreItem/selectedItems";
    public static String ministoreItemDeleteTempUrl = apiBaseUrl + "user/ministoreItem/deleteTempItem";
    public static String ministoreItemAllerelItemsUrl = apiBaseUrl + "user/ministoreItem/allerelItems";
    public static String ministoreItemAddAllerelUrl = apiBaseUrl + "user/ministoreItem/addAllerelItem";
    public static String ministoreItemCancelAllerelUrl = apiBaseUrl + "user/ministoreItem/cancelAllerelItem";
    public static String ministoreItemBatchAddUrl = apiBaseUrl + "user/ministoreItem/batchAdd";

    public static String ministoreAddChannelUrl = apiBaseUrl + "user/ministore/addChannel";

    public static String ministoreWelcomeUrl = apiBaseUrl + "ministore/welcome";

    public static String toUpdateStoreSalePriceUrl = apiBaseUrl + "user/order/toUpdateStoreSalePrice";

    public static String updateStoreSalePriceUrl = apiBaseUrl + "user/order/updateStoreSalePrice";

    // 账单
    public static String userBillUrl = apiBaseUrl + "user/userbill";
    /**
     * The userbill entries share one prefix: userBillUrl is the bare user/userbill path, and each
     * field below it appends exactly one more segment.
     */
    public static String userBillDetailUrl = apiBaseUrl + "user/userbill/detail";
    public static String userBillPaidCountUrl = apiBaseUrl + "user/userbill/paidCount";
    public static String userBillReturnGoodsCountUrl = apiBaseUrl + "user/userbill/returnGoodsCount";
    public static String userBillPointCountUrl = apiBaseUrl + "user/userbill/pointCount";

    /**
     * advertisement sits directly under apiBaseUrl with no further segment, like home, token and
     * category.
     */
    public static String advertisementUrl = apiBaseUrl + "advertisement";

}
