/*
 * Sends the coupon requests: two paged GET queries, one for the user's coupons filtered by state
 * and one for the coupons tied to a goods id, plus a POST that claims one coupon. Every reply goes
 * straight to the caller's AbsNetRequestCallback. The two inner DbLoaderManagerCallback classes
 * describe how coupon results are written through the dbManager inherited from DataLoaderManager.
 * That means init must have set dbManager before their updateDateBase runs.
 */
package com.allerel.manager;

import android.content.Context;

import com.base.common.AbsNetRequestCallback;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.NetUtils;
import com.base.framework.net.AbstractBaseObj;
import com.base.framework.net.ObjectContainer;
import com.google.gson.JsonObject;
import com.allerel.ApiUrls;
import com.allerel.obj.UserCoupon;

import java.util.List;

public class CouponManager extends DataLoaderManager implements ApiUrls {

    /**
     * volatile guarantees that a thread which sees a non-null instance also sees it fully
     * constructed, so the lock in getInstance is only taken while the field is still null.
     */
    private static volatile CouponManager instance;

    public static CouponManager getInstance() {
        if (instance == null) {
            synchronized (CouponManager.class) {
                if (instance == null) {
                    instance = new CouponManager();
                }
            }
        }
        return instance;
    }

    /**
     * The type argument is sent as the couponState query parameter, and paging values pass through
     * as strings; for example, page 2 with 10 items sends currentPage "2" and itemPerPage "10".
     */
    public void fetchCouponList(Context context, int type, int currentPage, int itemPerPage,
                                AbsNetRequestCallback callback) {
        NetUtils.HttpGetter get = NetUtils.newGetter(context);
        get.addQueryStringParameter("currentPage", String.valueOf(currentPage));
        get.addQueryStringParameter("itemPerPage", String.valueOf(itemPerPage));
        get.addQueryStringParameter("couponState", String.valueOf(type));
        get.send(couponListUrl, callback);
    }

    public void fetchCouponsByGoods(Context context, int currentPage, int itemPerPage, String goodsId, AbsNetRequestCallback callback) {
        NetUtils.HttpGetter get = NetUtils.newGetter(context);
        get.addQueryStringParameter("currentPage", String.valueOf(currentPage));
        get.addQueryStringParameter("itemPerPage", String.valueOf(itemPerPage));
        get.addQueryStringParameter("goodsId", goodsId);
        get.send(couponsGoodsUrl, callback);
    }

    /**
     * The request body is a JSON object holding only the coupon's couponSid; no other field of
     * userCoupon is sent.
     */
    public void receiveCoupon(Context context, UserCoupon userCoupon, AbsNetRequestCallback callback) {
        NetUtils.HttpPoster post = NetUtils.newPoster(context);
        JsonObject json = new JsonObject();
        json.addProperty("couponSid", userCoupon.getCouponSid());
        post.setStringEntity(JsonUtils.toJson(json));
        post.send(receiveCouponUrl, callback);
    }

    /**
     * Stores every UserCoupon in the reply container with one saveOrUpdateAll call; debug mode is
     * off and no test data is supplied.
     */
    private class CouponListCallbackImpl implements DbLoaderManagerCallback {
        private LoaderManagerCallback loaderManagerCallback;

        public CouponListCallbackImpl(LoaderManagerCallback loaderManagerCallback) {
            this.loaderManagerCallback = loaderManagerCallback;
        }

        @Override
        public LoaderManagerCallback getCallback() {
            return loaderManagerCallback;
        }

        @Override
        public boolean isDebug() {
            return false;
        }

        @Override
        public Class onLoadClassT() {
            return UserCoupon.class;
        }

        @Override
        public ObjectContainer<AbstractBaseObj> onLoadTestData() {
            return null;
        }

        @Override
        public void updateDateBase(ObjectContainer objectContainer) {
            List<UserCoupon> list = objectContainer.getValues();
            dbManager.saveOrUpdateAll(list);
        }
    }

    /**
     * Ignores the reply container and instead sets receive state 1 on the UserCoupon given at
     * construction, then saves that single object with saveOrUpdate.
     */
    private class CouponGetCallbackImpl implements DbLoaderManagerCallback {
        private LoaderManagerCallback loaderManagerCallback;
        private UserCoupon userCoupon;

        public CouponGetCallbackImpl(UserCoupon userCoupon, LoaderManagerCallback loaderManagerCallback) {
            this.userCoupon = userCoupon;
            this.loaderManagerCallback = loaderManagerCallback;
        }

        @Override
        public LoaderManagerCallback getCallback() {
            return loaderManagerCallback;
        }

        @Override
        public boolean isDebug() {
            return false;
        }

        @Override
        public Class onLoadClassT() {
            return UserCoupon.class;
        }

        @Override
        public ObjectContainer<AbstractBaseObj> onLoadTestData() {
            return null;
        }

        @Override
        public void updateDateBase(ObjectContainer objectContainer) {
            userCoupon.setReceiveState(1);
            dbManager.saveOrUpdate(userCoupon);
        }
    }
}
