/*
 * Builds the app's endpoint strings once, by joining two base addresses from ServerUrlManager with
 * fixed paths. Server API paths hang off dianaBaseUrl, which adds kuafu/diana/ to the API host.
 * Page paths and the goods share link hang off the web host. Interface fields are implicitly
 * public static final, so every value is computed when the interface is first initialised, and a
 * later change in what ServerUrlManager returns is not picked up. MainActivity implements the
 * interface, which makes these constants visible there by simple name.
 */
package com.allerel;

import com.allerel.manager.ServerUrlManager;

/**
 * Holds only constants, which are initialised in textual order, so a base such as dianaBaseUrl
 * must stay declared above every field built from it.
 */
public interface ApiUrls {

    /**
     * Read once from ServerUrlManager. Plain concatenation adds no separator, so this value has to
     * end with a slash for kuafu/diana/ to join as a path segment; a host H gives loginUrl = H +
     * kuafu/diana/login.
     */
    String primaryHost = ServerUrlManager.getApiUrl();

    /**
     * Base for every server API path below, e.g. cartAddUrl becomes primaryHost +
     * kuafu/diana/user/cart/add and loginUrl becomes primaryHost + kuafu/diana/login.
     */
    String dianaBaseUrl = primaryHost + "kuafu/diana/";

    /**
     * Second base, also read once from ServerUrlManager, used by the page paths just below and by
     * goodsShareUrl; the same trailing-slash rule applies.
     */
    String secondaryHost = ServerUrlManager.getWebUrl();

    /**
     * Paths that end in a slash, like this one, goods/ and activityhistory/, are prefixes:
     * appending an identifier yields one more path segment.
     */
    String activityIosUrl = secondaryHost + "activityios/";
    String goodsUrl = secondaryHost + "goods/";
    String activityHistoryUrl = secondaryHost + "activityhistory/";
    /**
     * Unlike its neighbours it has no trailing slash, so anything appended joins the last segment
     * directly.
     */
    String toutiaoUrl = secondaryHost + "toutiao";
    String articleIosUrl = secondaryHost + "articleios/";
    /**
     * The numeric last segment selects the list: 2 here, 3 in articleListPageUrl and 11 in
     * articleListSessionUrl.
     */
    String articleListUrl = secondaryHost + "articlelist/2";
    String articleListPageUrl = secondaryHost + "articlelist/3";
    /**
     * Ends with sessionId= so the session id is appended as the query value, giving secondaryHost
     * + articlelist/11?sessionId= + the id.
     */
    String articleListSessionUrl = secondaryHost + "articlelist/11?sessionId=";

    /**
     * 获取验证码
     */
    String registerSendCodeUrl = dianaBaseUrl + "register/sendValidCode";

    /**
     * 验证验证码
     */
    String registerCheckCodeUrl = dianaBaseUrl + "register/checkValidCode";

    /**
     * 注册
     */
    String registerUrl = dianaBaseUrl + "register";

    /**
     * 获取验证码
     */
    String getbackPwdSendCodeUrl = dianaBaseUrl + "getbackPwd/sendValidCode";

    /**
     * 验证验证码
     */
    String getbackPwdCheckCodeUrl = dianaBaseUrl + "getbackPwd/checkValidCode";

    /**
     * 完成找回密码
     */
    String getbackPwdUrl = dianaBaseUrl + "getbackPwd";


    /**
     * 重置密码
     */
    String resetPwdUrl = dianaBaseUrl + "user/resetPwd";

    /**
     * 登录
     */
    String loginUrl = dianaBaseUrl + "login";

    /**
     * 微信登录
     */
    String weixinLoginUrl = dianaBaseUrl + "login/weixin";

    /**
     * 登出
     */
    String logoutUrl = dianaBaseUrl + "user/logout";

    /**
     * 获取上传凭证
     */
    String uploadRequestUrl = dianaBaseUrl + "upload/uploadRequest";

    /**
     * 修改用户名, 头像等基本信息
     */
    String userInfoUpdateUrl = dianaBaseUrl + "user/info/update";

    /**
     * 模块标题
     */
    String indexActivityTitleUrl = dianaBaseUrl + "activity/indexActivitynewTitle";

    /**
     * 活动列表
     */
    String indexActivityListUrl = dianaBaseUrl + "activity/indexActivityList";

    /**
     * Trailing slash makes this a prefix for activity sub-paths, unlike the complete indexActivity
     * URLs above it.
     */
    String activityUrl = dianaBaseUrl + "activity/";

    /**
     * Built on dianaBaseUrl, while goodsUrl is on the web host, so goods detail data and the goods
     * page use different bases.
     */
    String goodsDetailUrl = dianaBaseUrl + "ic/item/detail";

    /**
     * 完善个人信息
     */
    String userSupplementUrl = dianaBaseUrl + "user/supplement";

    /**
     * 预售档口
     */
    String indexSalesGoodsListUrl = dianaBaseUrl + "v3/goods/indexSalesGoodsList";

    /**
     * 往期活动列表
     */
    String activityHistoryListUrl = dianaBaseUrl + "v3/activity/activityHistoryList";

    /**
     * 系统公告
     */
    String noticeListUrl = dianaBaseUrl + "notice/list";

    /**
     * 新潮档口、独家档口
     */
    String activityListFeatureUrl = dianaBaseUrl + "activity/activityListFeature";

    /**
     * 添加购物车
     */
    String cartAddUrl = dianaBaseUrl + "user/cart/add";

    /**
     * 删除购物车
     */
    String cartDeleteUrl = dianaBaseUrl + "user/cart/delete";

    /**
     * 购物车列表
     */
    String cartListUrl = dianaBaseUrl + "user/cart/list";

    /**
     * 修改购物车预更新
     */
    String cartPreUpdateUrl = dianaBaseUrl + "user/cart/preUpdate";

    /**
     * 修改购物车
     */
    String cartUpdateUrl = dianaBaseUrl + "user/cart/update";

    /**
     * 收获地址列表
     */
    String addressUrl = dianaBaseUrl + "user/address";

    /**
     * 添加地址
     */
    String addressSaveUrl = dianaBaseUrl + "user/address/save";

    /**
     * 修改地址
     */
    String addressUpdateUrl = dianaBaseUrl + "user/address/update";

    /**
     * 删除地址
     */
    String addressDeleteUrl = dianaBaseUrl + "user/address/delete";

    /**
     * 设为默认地址
     */
    String addressSetDefaultUrl = dianaBaseUrl + "user/address/setDefault";

    /**
     * 意见反馈
     */
    String feedbackUrl = dianaBaseUrl + "user/feedback";

    /**
     * 获取账户信息
     */
    String accountUrl = dianaBaseUrl + "user/account";

    /**
     * 修改账户信息
     */
    String accountUpdateUrl = dianaBaseUrl + "user/account/update";

    /**
     * 获取账户验证码
     */
    String accountSendPhoneCodeUrl = dianaBaseUrl + "user/account/sendPhoneCode";

    /**
     * Same string as accountUpdateUrl, so both names reach one endpoint and a change to that path
     * affects both.
     */
    String accountUpdateAlias = accountUpdateUrl;

    /**
     * 获取账户余额流水
     */
    String balanceUrl = dianaBaseUrl + "user/account/balance";

    /**
     * 获取退款流水
     */
    String refundListUrl = dianaBaseUrl + "user/account/refundList";

    /**
     * 获取提现流水
     */
    String takeListUrl = dianaBaseUrl + "user/account/takeList";

    /**
     * 确认订单
     */
    String orderConfirmUrl = dianaBaseUrl + "user/order/confirm";

    /**
     * 保存订单
     */
    String orderSaveUrl = dianaBaseUrl + "user/order/saveOrder";

    /**
     * 订单列表
     */
    String orderListUrl = dianaBaseUrl + "order/queryOrderList";

    /**
     * 订单取消
     */
    String orderCancelUrl = dianaBaseUrl + "order/cancelOrder";

    /**
     * 获取申请物流详情列表
     */
    String orderListDetailUrl = dianaBaseUrl + "order/queryOrderListDetail";

    /**
     * Ends with ? so a query string can be appended directly, e.g. dianaBaseUrl + count? +
     * key=value pairs.
     */
    String countUrl = dianaBaseUrl + "count?";

    /**
     * 申请物流
     */
    String waitGoodsListUrl = dianaBaseUrl + "invoiceRecord/queryWaitGoodsList";

    /**
     * 已完成申请物流列表
     */
    String completedOrderDetailListUrl = dianaBaseUrl + "invoiceRecord/queryCompletedOrderDetailList";

    /**
     * 申请物流
     */
    String confirmGoodsUrl = dianaBaseUrl + "invoiceRecord/confirmGoods";
    /**
     * 微信预支付
     */
    String wxPrePaymentUrl = dianaBaseUrl + "v2/pay/weichat/wxPrePayment";
    /**
     * 支付宝预支付
     */
    String alipayPrePaymentUrl = dianaBaseUrl + "v2/pay/alipay/alipayPrePayment";
    /**
     * 余额支付
     */
    String balancePaymentUrl = dianaBaseUrl + "v2/pay/balancePayment";

    /**
     * Video payments mirror the three v2/pay endpoints above, but under videoPay/ with no version
     * segment.
     */
    String videoWxPrePaymentUrl = dianaBaseUrl + "videoPay/weichat/wxPrePayment";

    String videoAlipayPrePaymentUrl = dianaBaseUrl + "videoPay/alipay/alipayPrePayment";

    /**
     * Balance payment for video orders; the non-video counterpart is balancePaymentUrl.
     */
    String videoBalancePaymentUrl = dianaBaseUrl + "videoPay/balancePayment";

    /**
     * 帮助中心
     */
    String helpTopicsUrl = dianaBaseUrl + "help/topics";

    /**
     * 帮助中心详情
     */
    String helpTopicsDetailUrl = dianaBaseUrl + "help/topics/";

    /**
     * 商品分享
     */
    String goodsShareUrl = secondaryHost + "goods/%s?share=1";

    /**
     * 获取云服务token
     */
    String qiniuConfigUrl = dianaBaseUrl + "user/qiniu/config";

    /**
     * 上新
     */
    String saveGoodsUrl = dianaBaseUrl + "buyerGoods/saveGoods";

    /**
     * 商品颜色列表
     */
    String goodsColorListUrl = dianaBaseUrl + "goodsColor/goodsColorList";

    /**
     * 商品规格列表
     */
    String goodsSizeListUrl = dianaBaseUrl + "goodsSize/goodsSizeList";

    /**
     * 保存颜色列表
     */
    String saveGoodsColorUrl = dianaBaseUrl + "goodsColor/saveGoodsColor";

    /**
     * 保存规格列表
     */
    String saveGoodsSizeUrl = dianaBaseUrl + "goodsSize/saveGoodsSize";

    /**
     * 上新段位列表
     */
    String activitySelectListUrl = dianaBaseUrl + "buyerGoods/activitySelectList";

    /**
     * 拍货类目
     */
    String goodsClassListUrl = dianaBaseUrl + "goodsClass/goodsClassList";

    /**
     * 风格列表
     */
    String goodsStyleClassListUrl = dianaBaseUrl + "goodsStyleClass/goodsStyleClassList";

    /**
     * 地点与类目
     */
    String goodsAddressListUrl = dianaBaseUrl + "buyerGoods/getGoodsAddressList";

    /**
     * 上货档口 商品列表
     */
    String queryForListUrl = dianaBaseUrl + "buyerGoods/queryForList";

    /**
     * 上货档口 删除商品列表
     */
    String delGoodsUrl = dianaBaseUrl + "buyerGoods/delGoods";


    /**
     * 上货档口 上架商品列表
     */
    String upGoodsUrl = dianaBaseUrl + "buyerGoods/upGoods";

    /**
     * 商品领券
     */
    String couponsGoodsUrl = dianaBaseUrl + "coupons/goods";

    /**
     * 领取优惠券
     */
    String receiveCouponUrl = dianaBaseUrl + "user/coupons/receiveCoupon";

    /**
     * 优惠券列表
     */
    String couponListUrl = dianaBaseUrl + "user/coupons/list";

    /**
     * 下单前选择优惠券
     */
    String preOrderCouponSelUrl = dianaBaseUrl + "userCoupon/preOrderCouponSel";

    /**
     * 是否显示新用户优惠券
     */
    String isDisplayNewUserCouponUrl = dianaBaseUrl + "userCoupon/isDisplayNewUserCoupon";

    /**
     * 领取新用户优惠券
     */
    String receiveNewUserSpreeUrl = dianaBaseUrl + "userCoupon/receiveNewUserSpree";

    /**
     * 咨询收藏
     */
    String collectArticleUrl = dianaBaseUrl + "article/collectArticle/";

    /**
     * 咨询赞赏 分享
     */
    String getShareArticleUrl = dianaBaseUrl + "article/getShareArticle/";

    /**
     * 咨询赞赏 喜欢
     */
    String likeArticleUrl = dianaBaseUrl + "article/likeArticle/";

    /**
     * 取消收藏
     */
    String uncollectArticleUrl = dianaBaseUrl + "article/uncollectArticle/";


    /**
     * 取消 赞赏 喜欢
     */
    String unlikeArticleUrl = dianaBaseUrl + "article/unlikeArticle/";

    /**
     * 咨询详情
     */
    String articleDetailUrl = dianaBaseUrl + "article/queryArticleDetail/";
    /**
     * mv 确认订单
     **/
    String submitMvOrderUrl = dianaBaseUrl + "videoOrder/submitMvOrder/";

    /**
     * mv 信息 列表
     **/
    String mvResourceInfoUrl = dianaBaseUrl + "videoOrder/getMvResourceInfo/";

    /**
     * Complete endpoint with nothing to append; like the other server API paths it hangs off
     * dianaBaseUrl.
     */
    String bannerListUrl = dianaBaseUrl + "banner/bannerList";

}
