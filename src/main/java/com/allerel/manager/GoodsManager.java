/*
 * Issues the goods requests. loadGoodsDetail goes through DataLoaderManager.startLoad under the
 * GOODS_GOODS_DETAIL loader id, so GoodsDetailCallbackImpl writes the reply to the local database
 * and the caller reads it back through a cursor. The list and activity fetches send their GET
 * directly to a SessionCallback. Each private DbLoaderManagerCallback class names the class a
 * reply is parsed into and stores it through the shared dbManager. Before saving, they copy parent
 * values such as goods id, activity id, start and end time, or display time onto the child rows.
 */
package com.allerel.manager;

import android.content.Context;

import com.base.common.AnalyticsHelper;
import com.base.common.tools.NetUtils;
import com.base.framework.log.LoggerImpl;
import com.base.framework.net.AbstractBaseObj;
import com.base.framework.net.ObjectContainer;
import com.allerel.ApiUrls;
import com.allerel.callback.SessionCallback;
import com.allerel.loader.LoaderConfig;
import com.allerel.obj.Goods;
import com.allerel.obj.GoodsActivity;
import com.allerel.obj.GoodsDetail;
import com.allerel.obj.GoodsDetailBuyer;
import com.allerel.obj.GoodsDetailGradientPrice;
import com.allerel.obj.GoodsDetailPicList;
import com.allerel.obj.GoodsDetailSpecialList;
import com.allerel.obj.GoodsEvent;
import com.allerel.obj.GoodsEventDetailList;
import com.allerel.obj.GoodsEventMore;
import com.allerel.obj.GoodsEventMoreList;
import com.allerel.obj.UserCoupon;

import java.util.ArrayList;
import java.util.List;

public class GoodsManager extends DataLoaderManager implements ApiUrls {
    /**
     * volatile guarantees that a thread which sees a non-null instance sees it fully constructed,
     * so the double-checked lock in getInstance only synchronizes while the field is null.
     */
    private static volatile GoodsManager instance;

    public static GoodsManager getInstance() {
        if (instance == null) {
            synchronized (GoodsManager.class) {
                if (instance == null) {
                    instance = new GoodsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Cursor parameters come from a LoaderConfig for GoodsDetail, and goodsId is the only query
     * parameter; results reach callback through GoodsDetailCallbackImpl.
     */
    public void loadGoodsDetail(Context context, String goodsId, LoaderManagerCallback callback) {
        startLoad(LoaderId.GOODS_GOODS_DETAIL.ordinal(), NetUtils.newGetter(context).addQueryStringParameter("goodsId", goodsId),
                goodsDetailUrl, new LoaderConfig(GoodsDetail.class), new GoodsDetailCallbackImpl(callback));
    }

    /**
     * A page of the goods on sale, best-selling first, for the older replenishment grid.
     */
    public void loadGoodsList(int currentPage, int itemPerPage, Context context, SessionCallback sessionCallback) {
        // The caller's callback is given Goods as its class before the request goes out.
        sessionCallback.setClass(Goods.class);
        NetUtils.newGetter(context).addQueryStringParameter("currentPage", String.valueOf(currentPage))
                .addQueryStringParameter("itemPerPage", String.valueOf(itemPerPage)).send(indexSalesGoodsListUrl, sessionCallback);
    }

    /**
     * Logs an analytics event, then appends activityTypeId directly to activityUrl; for example,
     * id "7" requests activityUrl followed by "7". Paging values go in the query string.
     */
    public void fetchGoodsActivityList(String activityTypeId,
                                       int currentPage, int itemPerPage, Context context,
                                       SessionCallback sessionCallback) {
        AnalyticsHelper.getInstance().onEvent("get_goods_activity_list");
        String.valueOf(activityTypeId);
        NetUtils.HttpGetter getter = NetUtils.newGetter(context);
        getter.addQueryStringParameter("currentPage",
                String.valueOf(currentPage));
        getter.addQueryStringParameter("itemPerPage", String.valueOf(itemPerPage));
        getter.send(activityUrl + activityTypeId, sessionCallback);
    }

    /**
     * Saves every GoodsActivity in the reply with one saveOrUpdateAll call and logs the list.
     */
    private class GoodsActivitiesCallbackImpl implements
            DbLoaderManagerCallback {
        private LoaderManagerCallback goodsActivitiesCallback;

        public GoodsActivitiesCallbackImpl(
                LoaderManagerCallback goodsActivitiesCallback) {
            this.goodsActivitiesCallback = goodsActivitiesCallback;
        }

        @Override
        public LoaderManagerCallback getCallback() {
            return goodsActivitiesCallback;
        }

        @Override
        public boolean isDebug() {
            return false;
        }

        @Override
        public Class onLoadClassT() {
            return GoodsActivity.class;
        }

        @Override
        public ObjectContainer<AbstractBaseObj> onLoadTestData() {
            return null;
        }

        @Override
        public void updateDateBase(ObjectContainer objectContainer) {
            List<GoodsActivity> goodsActivities = objectContainer.getValues();
            LoggerImpl.getInstance().debugFormat("GoodsManager",
                    "updateDateBase", goodsActivities.toString());
            dbManager.saveOrUpdateAll(goodsActivities);
        }
    }

    /**
     * Holds the activity type id that updateDateBase writes onto every event.
     */
    private class GoodsEventListCallbackImpl implements DbLoaderManagerCallback {
        private LoaderManagerCallback goodsListCallback;
        private int activityTypeId;

        public GoodsEventListCallbackImpl(int activityTypeId,
                                          LoaderManagerCallback customCallback) {
            this.activityTypeId = activityTypeId;
            this.goodsListCallback = customCallback;
        }

        @Override
        public LoaderManagerCallback getCallback() {
            return goodsListCallback;
        }

        @Override
        public boolean isDebug() {
            return false;
        }

        @Override
        public Class onLoadClassT() {
            return GoodsEvent.class;
        }

        @Override
        public ObjectContainer<AbstractBaseObj> onLoadTestData() {
            return null;
        }

        /**
         * A new list is built, rather than saving getValues directly, so that every element passes
         * through the cast and the tagging.
         */
        @Override
        public void updateDateBase(ObjectContainer objectContainer) {
            List<GoodsEvent> goodsEvents = new ArrayList<GoodsEvent>();
            // Loops up to getCount and reads getValues on each pass. For example, three events for
            // type 5 are all saved with activityTypeId 5.
            for (int i = 0; i < objectContainer.getCount(); i++) {
                GoodsEvent event = (GoodsEvent) objectContainer.getValues()
                        .get(i);
                event.setActivityTypeId(activityTypeId);
                goodsEvents.add(event);
            }
            dbManager.saveOrUpdateAll(goodsEvents);
            LoggerImpl.getInstance().debugFormat("GoodsManager",
                    "GoodsEventListCallbackImpl updateDateBase",
                    goodsEvents.toString());
        }
    }

    /**
     * Handles a reply whose first value wraps a goods list together with shared activity and time
     * fields.
     */
    private class GoodsEventDetailListCallbackImpl implements
            DbLoaderManagerCallback {
        private LoaderManagerCallback goodsListCallback;

        public GoodsEventDetailListCallbackImpl(
                LoaderManagerCallback goodsListCallback) {
            this.goodsListCallback = goodsListCallback;
        }

        @Override
        public LoaderManagerCallback getCallback() {
            return goodsListCallback;
        }

        @Override
        public boolean isDebug() {
            return false;
        }

        @Override
        public Class onLoadClassT() {
            return GoodsEventDetailList.class;
        }

        @Override
        public ObjectContainer<AbstractBaseObj> onLoadTestData() {
            return null;
        }

        @Override
        public void updateDateBase(ObjectContainer objectContainer) {
            // A null container, null values or an empty list returns here without touching the
            // database.
            if (objectContainer == null || objectContainer.getValues() == null
                    || objectContainer.getValues().size() == 0) {
                return;
            }
            // Only the first value is used; the reply is treated as a single GoodsEventDetailList
            // wrapping the goods.
            GoodsEventDetailList goodsEventDetailList = (GoodsEventDetailList) objectContainer
                    .getValues().get(0);

            List<Goods> goodsArray = goodsEventDetailList.getGoodsList();
            if (goodsArray != null) {
                // Each goods inherits the list's activity id, start time and end time before the
                // batch save.
                for (Goods goods : goodsArray) {
                    goods.setActivityId(goodsEventDetailList.getActivityId());
                    goods.setStartTime(goodsEventDetailList.getStartTime());
                    goods.setEndTime((goodsEventDetailList.getEndTime()));

                    // The goods' second data is a GoodsDetailGradientPrice, stored on its own row
                    // before the goods batch.
                    GoodsDetailGradientPrice gradientPrice = goods.getSecondData();
                    if (gradientPrice != null) {
                        // The gradient price is keyed by the numeric goods id, so "1024" becomes
                        // 1024L. A non-numeric id throws NumberFormatException, which leaves the
                        // goods batch and the wrapper unsaved.
                        gradientPrice.setGoodsId(Long.parseLong(goods.getGoodsId()));
                        dbManager.saveOrUpdate(gradientPrice);
                    }
                }
                dbManager.saveOrUpdateAll(goodsArray);
            }
            // The wrapper is saved even when it has no goods list.
            dbManager.saveOrUpdate(goodsEventDetailList);
            LoggerImpl.getInstance().debugFormat("GoodsManager",
                    "GoodsEventDetailListCallbackImpl updateDateBase %s",
                    goodsEventDetailList.toString());
        }
    }

    /**
     * Stores one goods detail, with its pictures, specs, buyer and coupons, as separate rows.
     */
    private class GoodsDetailCallbackImpl implements DbLoaderManagerCallback {
        private LoaderManagerCallback goodsDetailCallback;

        public GoodsDetailCallbackImpl(LoaderManagerCallback goodsDetailCallback) {
            this.goodsDetailCallback = goodsDetailCallback;
        }

        @Override
        public LoaderManagerCallback getCallback() {
            return goodsDetailCallback;
        }

        @Override
        public boolean isDebug() {
            return false;
        }

        @Override
        public Class onLoadClassT() {
            return GoodsDetail.class;
        }

        @Override
        public ObjectContainer<AbstractBaseObj> onLoadTestData() {
            return null;
        }

        @Override
        public void updateDateBase(ObjectContainer objectContainer) {
            // An empty or missing reply returns before any write.
            if (objectContainer == null || objectContainer.getValues() == null
                    || objectContainer.getValues().size() == 0) {
                return;
            }
            GoodsDetail goodsDetail = (GoodsDetail) objectContainer
                    .getValues().get(0);
            // The detail row is saved first. Each child collection below is saved only when
            // non-null, after being stamped with the detail's goods id as a string; goods id 42
            // puts "42" on every picture, spec, buyer and coupon row.
            dbManager.saveOrUpdate(goodsDetail);
            List<GoodsDetailPicList> picList = goodsDetail.getPicList();
            if (picList != null) {
                for (GoodsDetailPicList item : picList) {
                    item.setGoodsId(String.valueOf(goodsDetail.getGoodsId()));
                }
                dbManager.saveOrUpdateAll(picList);
            }
            List<GoodsDetailSpecialList> specialList = goodsDetail.getSpecialList();
            if (specialList != null) {
                for (GoodsDetailSpecialList item : specialList) {
                    item.setGoodsId(String.valueOf(goodsDetail.getGoodsId()));
                }
                dbManager.saveOrUpdateAll(specialList);
            }

            //买手说名
            GoodsDetailBuyer goodsDetailBuyer = goodsDetail.getBuyer();
            // The buyer is a single object, so it is saved with saveOrUpdate rather than in a
            // batch.
            if (goodsDetailBuyer != null) {
                goodsDetailBuyer.setGoodsId(String.valueOf(goodsDetail.getGoodsId()));
                dbManager.saveOrUpdate(goodsDetailBuyer);
            }
            // Coupons listed on the detail are stored as UserCoupon rows carrying this goods id.
            List<UserCoupon> couponList = goodsDetail.getCouponList();
            if (couponList != null) {
                for (UserCoupon userCoupon : couponList) {
                    userCoupon.setGoodsId(String.valueOf(goodsDetail.getGoodsId()));
                }
                dbManager.saveOrUpdateAll(couponList);
            }

            LoggerImpl.getInstance().debugFormat("GoodsManager",
                    "GoodsDetailCallbackImpl updateDateBase %s",
                    goodsDetail.toString());
        }
    }

    /**
     * Saves the reply's GoodsEvent list as it arrives, without setting the activity type id that
     * GoodsEventListCallbackImpl adds.
     */
    private class GoodsEventHistoryCallbackImpl implements
            DbLoaderManagerCallback {
        private LoaderManagerCallback loaderManagerCallback;

        private GoodsEventHistoryCallbackImpl(LoaderManagerCallback loaderManagerCallback) {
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
            return GoodsEvent.class;
        }

        @Override
        public ObjectContainer<AbstractBaseObj> onLoadTestData() {
            return null;
        }

        @Override
        public void updateDateBase(ObjectContainer objectContainer) {
            List<GoodsEvent> goodsEventHistory = objectContainer.getValues();
            dbManager.saveOrUpdateAll(goodsEventHistory);
            LoggerImpl.getInstance().debugFormat("GoodsManager",
                    "GoodsEventHistoryCallbackImpl updateDateBase",
                    goodsEventHistory.toString());
        }
    }

    /**
     * Turns a reply of grouped events into stored rows for both the groups and their items.
     */
    private class MoreEventCallbackImpl implements DbLoaderManagerCallback {
        private LoaderManagerCallback loaderManagerCallback;


        public MoreEventCallbackImpl(LoaderManagerCallback loaderManagerCallback) {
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
            return GoodsEventMore.class;
        }

        @Override
        public ObjectContainer<AbstractBaseObj> onLoadTestData() {
            return null;
        }

        @Override
        public void updateDateBase(ObjectContainer objectContainer) {
            // Copies each group's display time to all of its items and saves the items group by
            // group, then saves the groups in one batch. Each group's list must be non-null, or
            // the inner loop throws NullPointerException.
            List<GoodsEventMore> goodsEventMore = objectContainer.getValues();
            for (GoodsEventMore more : goodsEventMore) {
                List<GoodsEventMoreList> moreList = more.getList();
                for (GoodsEventMoreList moreItem: moreList ) {
                    moreItem.setDisplayTime(more.getDisplayTime());
                }
                dbManager.saveOrUpdateAll(moreList);
            }
            dbManager.saveOrUpdateAll(goodsEventMore);
        }
    }
}
