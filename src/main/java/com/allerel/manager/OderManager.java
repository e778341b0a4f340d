/*
 * Single shared manager for orders: it builds HTTP requests for order lists, order details,
 * submission, payment, cancellation and receipt confirmation, and keeps stored copies of orders in
 * the local database. Loader-based calls go through startLoad with a DbLoaderManagerCallback,
 * whose updateDateBase writes the loaded or changed orders into dbManager and whose getCallback
 * exposes the caller's LoaderManagerCallback. Two helpers share the storage work:
 * saveSubmittedOrders stores orders with their detail and option rows and drops ordered goods from
 * the stored cart, and saveOrderDetail stores one detail tree. The order detail, submit and
 * payment posts report through the caller's callback and touch no database here.
 */
package com.allerel.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.base.common.AbsNetRequestCallback;
import com.base.common.UserSession;
import com.base.common.AnalyticsHelper;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.NetUtils;
import com.base.framework.db.LoaderCallbacksImpl;
import com.base.framework.log.LoggerImpl;
import com.base.framework.net.AbstractBaseObj;
import com.base.framework.net.ObjectContainer;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.allerel.AddressDataSource;
import com.allerel.params.EmptyParams;
import com.allerel.params.OrderDetailParams;
import com.allerel.params.OrderListParams;
import com.allerel.callback.NetCallBack;
import com.allerel.obj.CartObj;
import com.allerel.obj.OderSubmitted;
import com.allerel.obj.OderSubmittedOrderDetailListVo;
import com.allerel.obj.OderSubmittedOrderDetailListVoOrderSpecialList;
import com.allerel.obj.OrderCount;
import com.allerel.obj.OrderDetail;
import com.allerel.obj.OrderDetailOrderDetailVos;
import com.allerel.obj.OrderDetailOrderDetailVosOrderSpecialList;
import com.allerel.obj.Payment;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on startLoad, dbManager and loaderCallbackList from DataLoaderManager, none of which is
 * declared in this class.
 */
public class OderManager extends DataLoaderManager implements AddressDataSource {

    /**
     * Lazily created shared instance. Because it is volatile, a thread that sees a non-null value
     * in the double-checked read in getInstance sees a fully constructed object.
     */
    private static volatile OderManager instance;

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists.
     * The second check inside the lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static OderManager getInstance() {
        if (instance == null) {
            synchronized (OderManager.class) {
                if (instance == null) {
                    instance = new OderManager();
                }
            }
        }

        return instance;
    }

    /**
     * Shows the stored orders again in every open order cursor, after they were changed locally.
     */
    public void refreshOrders() {
        for (LoaderCallbacksImpl loaderCallbacks : loaderCallbackList) {
            loaderCallbacks.notifyChange();
        }
    }

    /**
     * Lists orders with orderState 10. The state is sent both as a query parameter and inside
     * OrderListParams, so the two values must be changed together; loadOrderList adds the paging.
     */
    public void loadPendingPaymentOrders(Context context, int pageCurrrent,
                                         int pageSize, LoaderManagerCallback loaderManagerCallback) {
        NetUtils.HttpGetter httpGetter = new NetUtils.HttpGetter(context);
        httpGetter.addQueryStringParameter("orderState", String.valueOf(10));
        loadOrderList(LoaderId.ODER_PENDING_PAYMENT.ordinal(), httpGetter,
                new OrderListParams(pageCurrrent, pageSize, String.valueOf(10)), pageCurrrent, pageSize,
                loaderManagerCallback);
    }

    /**
     * Builds the same request as loadPendingPaymentOrders, but with orderState 20 and a separate
     * loader id, so each state keeps its own loader.
     */
    public void loadShippingOrders(Context context, int pageCurrrent,
                                   int pageSize, LoaderManagerCallback loaderManagerCallback) {
        NetUtils.HttpGetter httpGetter = new NetUtils.HttpGetter(context);
        httpGetter.addQueryStringParameter("orderState", String.valueOf(20));
        loadOrderList(LoaderId.ODER_SHIPPING.ordinal(), httpGetter, new OrderListParams(pageCurrrent,
                        pageSize, String.valueOf(20)), pageCurrrent, pageSize,
                loaderManagerCallback);

    }

    /**
     * Uses orderState 30. Again the query value and the OrderListParams value have to match.
     */
    public void loadReceivingOrders(Context context, int pageCurrrent,
                                    int pageSize, LoaderManagerCallback loaderManagerCallback) {
        NetUtils.HttpGetter httpGetter = new NetUtils.HttpGetter(context);
        httpGetter.addQueryStringParameter("orderState", String.valueOf(30));
        loadOrderList(LoaderId.ODER_RECEIVING.ordinal(), httpGetter, new OrderListParams(pageCurrrent,
                        pageSize, String.valueOf(30)), pageCurrrent, pageSize,
                loaderManagerCallback);
    }

    /**
     * State 40 is also the value confirmReceipt writes locally and the one OderListCallback treats
     * as a completed order.
     */
    public void loadDoneOrders(Context context, int pageCurrrent,
                               int pageSize, LoaderManagerCallback loaderManagerCallback) {
        NetUtils.HttpGetter httpGetter = new NetUtils.HttpGetter(context);
        httpGetter.addQueryStringParameter("orderState", String.valueOf(40));
        loadOrderList(LoaderId.ODER_DONE.ordinal(), httpGetter, new OrderListParams(pageCurrrent,
                        pageSize, String.valueOf(40)), pageCurrrent, pageSize,
                loaderManagerCallback);
    }

    /**
     * State 0 matches the value CancelOrderCallback stores and the one OderListCallback treats as
     * a canceled order.
     */
    public void loadCanceledOrders(Context context, int pageCurrrent,
                                   int pageSize, LoaderManagerCallback loaderManagerCallback) {
        NetUtils.HttpGetter httpGetter = new NetUtils.HttpGetter(context);
        httpGetter.addQueryStringParameter("orderState", String.valueOf(0));
        loadOrderList(LoaderId.ODER_CANCELED.ordinal(), httpGetter, new OrderListParams(pageCurrrent,
                        pageSize, String.valueOf(0)), pageCurrrent, pageSize,
                loaderManagerCallback);
    }

    /**
     * Shared tail of the five list loaders. It appends the page query parameters to the caller's
     * getter and starts the load at URL_ORDER_LIST, so the state filter must already be on
     * httpGetter.
     */
    private void loadOrderList(int loaderId, NetUtils.HttpGetter httpGetter, OrderListParams params, int pageCurrrent,
                               int pageSize, LoaderManagerCallback loaderManagerCallback) {
        httpGetter.addQueryStringParameter("currentPage", String.valueOf(pageCurrrent));
        httpGetter.addQueryStringParameter("itemPerPage", String.valueOf(pageSize));
        // OderListCallback stores every page that comes back through saveSubmittedOrders, so list
        // loads also refresh the stored orders and prune the cart.
        startLoad(loaderId, httpGetter, URL_ORDER_LIST, params, new OderListCallback(loaderManagerCallback));
    }

    /**
     * Posts the chosen goods and delivery choices to URL_ORDER_DETAIL and returns the HttpHandler
     * from send, so the caller keeps hold of the running request. The body is built exactly as in
     * submitOrder; only the URL, the analytics event and the return value differ.
     */
    public HttpHandler getOrderDetail(Context context, List<CartObj> goods, String addressId, String companyId,
                               String expressType, String couponId, AbsNetRequestCallback netRequestCallback) {
        AnalyticsHelper.getInstance().onEvent("get_order_detail");

        NetUtils.HttpPoster httpPoster = new NetUtils.HttpPoster(context);
        JsonObject object = new JsonObject();
        // Builds a comma-separated id list. Goods with ids 3 and 7 give ",3,7", and substring(1)
        // then strips the leading comma to leave "3,7"; an empty list leaves "".
        String itemId = "";
        for (CartObj cart : goods) {
            itemId += "," + cart.getGoodsId();
        }
        itemId = itemId.length() > 0 ? itemId.substring(1) : itemId;
        object.addProperty("itemId", itemId);

        // Optional fields go into the body only when TextUtils.isEmpty is false. A null or empty
        // argument therefore leaves the key out instead of sending an empty value.
        if (!TextUtils.isEmpty(companyId)) {
            object.addProperty("companyId", companyId);
        }

        if (!TextUtils.isEmpty(addressId)) {
            object.addProperty("addressId", addressId);
        }

        if (!TextUtils.isEmpty(expressType)) {
            object.addProperty("expressType", expressType);
        }

        if (!TextUtils.isEmpty(couponId)) {
            object.addProperty("couponId", couponId);
        }

        String json = JsonUtils.toJson(object);

        httpPoster.setStringEntity(json);
        return httpPoster.send(URL_ORDER_DETAIL, netRequestCallback);
    }

    /**
     * Sends the same JSON body as getOrderDetail, but to URL_SUBMIT_ORDER. The result reaches the
     * caller only through netRequestCallback, because the handler from send is not returned.
     */
    public void submitOrder(Context context, List<CartObj> goods, String addressId, String companyId,
                            String expressType, String couponId, AbsNetRequestCallback netRequestCallback) {
        AnalyticsHelper.getInstance().onEvent("submit_order");

        NetUtils.HttpPoster httpPoster = new NetUtils.HttpPoster(context);
        JsonObject object = new JsonObject();
        String itemId = "";
        for (CartObj cart : goods) {
            itemId += "," + cart.getGoodsId();
        }
        itemId = itemId.length() > 0 ? itemId.substring(1) : itemId;
        object.addProperty("itemId", itemId);

        if (!TextUtils.isEmpty(companyId)) {
            object.addProperty("companyId", companyId);
        }

        if (!TextUtils.isEmpty(addressId)) {
            object.addProperty("addressId", addressId);
        }

        if (!TextUtils.isEmpty(expressType)) {
            object.addProperty("expressType", expressType);
        }

        if (!TextUtils.isEmpty(couponId)) {
            object.addProperty("couponId", couponId);
        }

        String json = JsonUtils.toJson(object);
        httpPoster.setStringEntity(json);
        httpPoster.send(URL_SUBMIT_ORDER, netRequestCallback);
    }

    /**
     * 支付请求
     */
    public void pay(Context context, Payment payment, NetCallBack netRequestCallback) {
        sendPayment(context, payment, URL_PAY, netRequestCallback);
    }

    /**
     * 其他支付渠道请求
     */
    public void payByOtherChannel(Context context, Payment payment, NetCallBack netRequestCallback) {
        sendPayment(context, payment, URL_PAY_OTHER_CHANNEL, netRequestCallback);
    }

    /**
     * Shared by pay and payByOtherChannel. The whole Payment object is serialised with fastjson
     * and posted as the body to the given URL, so the two methods differ only in the endpoint.
     */
    private void sendPayment(Context context, Payment payment, String actionUrl, NetCallBack netRequestCallback) {
        NetUtils.HttpPoster httpPoster = NetUtils.newPoster(context);
        httpPoster.setStringEntity(JSON.toJSON(payment).toString());
        httpPoster.send(actionUrl, netRequestCallback);
    }

    /**
     * Posts the same serialised Payment body as sendPayment, but to URL_SUBMIT_PAYMENT.
     */
    public void submitPayment(Context context, Payment payment, NetCallBack netRequestCallback) {
        NetUtils.HttpPoster httpPoster = NetUtils.newPoster(context);
        httpPoster.setStringEntity(JSON.toJSON(payment).toString());
        httpPoster.send(URL_SUBMIT_PAYMENT, netRequestCallback);
    }

    /**
     * Asks the server to cancel orderSn, after which CancelOrderCallback marks the stored copy
     * canceled. The sn is passed into the callback because its update reads the order from the
     * database by that key.
     */
    public void cancelOrder(Context context, String orderSn, LoaderManagerCallback loaderManagerCallback) {
        AnalyticsHelper.getInstance().onEvent("cancel_order");
        NetUtils.HttpGetter httpGetter = new NetUtils.HttpGetter(context);
        httpGetter.addQueryStringParameter("orderSn", orderSn);
        startLoad(LoaderId.ODER_CANCEL_ORDER.ordinal(), httpGetter, URL_CANCEL_ORDER,
                new EmptyParams(), new CancelOrderCallback(orderSn, loaderManagerCallback));
    }

    /**
     * Local side of a cancel. Its updateDateBase ignores the response container and rewrites the
     * stored order instead.
     */
    private class CancelOrderCallback implements DbLoaderManagerCallback {

        private LoaderManagerCallback loaderManagerCallback;
        private String sn;

        private CancelOrderCallback(String sn, LoaderManagerCallback callback) {
            loaderManagerCallback = callback;
            this.sn = sn;
        }

        @Override
        public Class onLoadClassT() {
            return OderSubmitted.class;
        }

        @Override
        public void updateDateBase(ObjectContainer container) throws DbException {
            // Looks up the stored order by its sn string and sets state 0, the value the canceled
            // list loads with.
            OderSubmitted oderSubmitted = dbManager.getDbUtils().findById(OderSubmitted.class, sn);
            oderSubmitted.setOrderState(0);
            List<OderSubmitted> submittedList = new ArrayList<OderSubmitted>();
            submittedList.add(oderSubmitted);
            // Goes through saveSubmittedOrders rather than a plain save, so the new state is also
            // copied onto each stored detail row of the order.
            saveSubmittedOrders(submittedList);
        }

        @Override
        public boolean isDebug() {
            return false;
        }

        @Override
        public ObjectContainer<AbstractBaseObj> onLoadTestData() {
            return null;
        }

        @Override
        public LoaderManagerCallback getCallback() {
            return loaderManagerCallback;
        }
    }

    /**
     * Stores a batch of orders at three levels. For each detail row it removes matching goods from
     * the stored cart, copies the order's fee, totals, mode, state and coupon amount onto the row,
     * and tags and saves its option rows. Details are saved per order, and the orders are saved
     * last, after all their children are written. Example: an order with sn 88 and state 20 whose
     * one detail has goods id 5 deletes cart entry 5 and stores that detail with sn 88 and state
     * 20.
     */
    private void saveSubmittedOrders(List<OderSubmitted> submittedList) {
        for (OderSubmitted submitted : submittedList) {
            List<OderSubmittedOrderDetailListVo> details = submitted.getOrderDetailListVo();
            for (OderSubmittedOrderDetailListVo detail : details) {
                // 删除购物车里已下单的商品
                long goodsId = detail.getGoodsId();
                // The cart is read again for each detail, so a goods id deleted for an earlier
                // detail is already gone. A null result from findAll skips the cart step.
                List<CartObj> carts = (List<CartObj>) dbManager.findAll(CartObj.class);
                if (carts != null) {
                    for (CartObj cart : carts) {
                        if (goodsId == cart.getGoodsId()) {
                            // Deletes by the cart row's goods id, which equals goodsId here, so
                            // every stored cart entry for the ordered goods is removed.
                            dbManager.deleteById(CartObj.class, Long.valueOf(cart.getGoodsId()));
                        }
                    }
                }

                // Each detail row gets a copy of its order's fields, so the order must hold its
                // final values before this method runs. CancelOrderCallback does this by setting
                // state 0 first.
                detail.setOrderSn(submitted.getOrderSn());
                detail.setShippingFee(submitted.getShippingFee());
                detail.setGoodsTotalCount(submitted.getGoodsNum());
                detail.setDistributionMode(submitted.getDistributionMode());
                detail.setGoodsTotalPrice(submitted.getOrderAmount());
                detail.setOrderState(submitted.getOrderState());
                detail.setOrderCouponAmount(submitted.getOrderCouponAmount());

                List<OderSubmittedOrderDetailListVoOrderSpecialList> specialList = detail.getOrderSpecialList();
                for (OderSubmittedOrderDetailListVoOrderSpecialList special : specialList) {
                    // Links each option row to its detail row by detail id before both are stored.
                    special.setDetailId(detail.getDetailId());
                }

                dbManager.saveOrUpdateAll(specialList);
            }
            dbManager.saveOrUpdateAll(details);
        }
        dbManager.saveOrUpdateAll(submittedList);
    }

    /**
     * Loads the server detail for one order by its sn. SubmittedOderDetailCallback stores the
     * first detail returned through saveOrderDetail.
     */
    public void loadSubmittedOrderDetail(Context context, OderSubmittedOrderDetailListVo orderDetailListVo,
                                         LoaderManagerCallback loaderManagerCallback) {
        NetUtils.HttpGetter httpGetter = new NetUtils.HttpGetter(context);
        httpGetter.addQueryStringParameter("orderSn", String.valueOf(orderDetailListVo.getOrderSn()));
        startLoad(LoaderId.ODER_SUBMITTED_DETAIL.ordinal(), httpGetter, URL_SUBMITTED_DETAIL,
                new OrderDetailParams(orderDetailListVo), new SubmittedOderDetailCallback(loaderManagerCallback));
    }

    /**
     * The loader id is the caller's id plus 2000, so an id of 5 becomes 2005 and differs from the
     * id passed in. The query carries both the order's current state and the requested state.
     */
    public void loadOrderReceiving(int loaderId, Context context, int state,
                                   OderSubmittedOrderDetailListVo orderDetailListVo, LoaderManagerCallback loaderManagerCallback) {
        NetUtils.HttpGetter httpGetter = new NetUtils.HttpGetter(context);
        httpGetter.addQueryStringParameter("orderSn", String.valueOf(orderDetailListVo.getOrderSn()));
        httpGetter.addQueryStringParameter("orderState", String.valueOf(orderDetailListVo.getOrderState()));
        httpGetter.addQueryStringParameter("state", String.valueOf(state));
        startLoad(loaderId + 2000, httpGetter, URL_ORDER_RECEIVING,
                new OrderDetailParams(orderDetailListVo), new OrderReceivingListCallback(loaderManagerCallback));
    }

    // 订单完成
    public void loadCompletedOrderDetail(Context context, OderSubmittedOrderDetailListVo orderDetailListVo,
                                         LoaderManagerCallback loaderManagerCallback) {
        // Always asks with orderState 40, whatever state the passed detail row holds.
        // CompletedOrderCallback stores the first detail returned.
        NetUtils.HttpGetter httpGetter = new NetUtils.HttpGetter(context);
        httpGetter.addQueryStringParameter("orderSn", String.valueOf(orderDetailListVo.getOrderSn()));
        httpGetter.addQueryStringParameter("orderState", String.valueOf(40));
        startLoad(LoaderId.ORDER_COMPLETED_DETAIL.ordinal(), httpGetter, URL_COMPLETED_DETAIL, new OrderDetailParams(orderDetailListVo),
                new CompletedOrderCallback(loaderManagerCallback));
    }

    // 订单确认完成
    public void confirmReceipt(Context context, OrderDetail orderDetail,
                               LoaderManagerCallback loaderManagerCallback) {
        // Sends the order sn and shipping code. On success, ConfirmReceivedCallback sets state 40
        // on both the passed OrderDetail and the stored order.
        NetUtils.HttpGetter httpGetter = new NetUtils.HttpGetter(context);
        httpGetter.addQueryStringParameter("orderSn", String.valueOf(orderDetail.getOrderSn()));
        httpGetter.addQueryStringParameter("shippingCode", orderDetail.getShippingCode());
        startLoad(LoaderId.ORDER_RECEIVE_CONFIRM.ordinal(), httpGetter, URL_CONFIRM_RECEIVE,
                new EmptyParams(), new ConfirmReceivedCallback(orderDetail, loaderManagerCallback));
    }

    /**
     * Keeps the OrderDetail the caller passed, because its updateDateBase changes that object
     * instead of reading the response.
     */
    private class ConfirmReceivedCallback implements DbLoaderManagerCallback {

        private OrderDetail orderDetail;
        private LoaderManagerCallback loaderManagerCallback;

        public ConfirmReceivedCallback(OrderDetail orderDetail, LoaderManagerCallback callback) {
            this.orderDetail = orderDetail;
            loaderManagerCallback = callback;
        }

        @Override
        public Class onLoadClassT() {
            return OderSubmitted.class;
        }

        @Override
        public void updateDateBase(ObjectContainer container) {
            // Saves the detail tree first with state 40. It then looks up the matching stored
            // order by its sn as a Long and sets that to 40 as well, so the stored list and detail
            // rows hold the same state.
            orderDetail.setOrderState(40);
            saveOrderDetail(orderDetail);

            OderSubmitted submitted = dbManager.findById(
                    OderSubmitted.class, Long.valueOf(orderDetail.getOrderSn()));
            submitted.setOrderState(40);
            dbManager.saveOrUpdate(submitted);
        }

        @Override
        public boolean isDebug() {
            return false;
        }

        @Override
        public ObjectContainer<AbstractBaseObj> onLoadTestData() {
            return null;
        }

        @Override
        public LoaderManagerCallback getCallback() {
            return loaderManagerCallback;
        }
    }

    /**
     * Stores only the first OrderDetail of the response and ignores the rest. An empty container
     * leaves the database unchanged.
     */
    private class CompletedOrderCallback implements DbLoaderManagerCallback {

        private LoaderManagerCallback loaderManagerCallback;

        public CompletedOrderCallback(LoaderManagerCallback callback) {
            loaderManagerCallback = callback;
        }

        @Override
        public Class onLoadClassT() {
            return OrderDetail.class;
        }

        @Override
        public void updateDateBase(ObjectContainer container) {
            if (container.getCount() > 0) {
                OrderDetail detail = (OrderDetail) container.getValues().get(0);
                saveOrderDetail(detail);
            }
        }

        @Override
        public boolean isDebug() {
            return false;
        }

        @Override
        public ObjectContainer<AbstractBaseObj> onLoadTestData() {
            return null;
        }

        @Override
        public LoaderManagerCallback getCallback() {
            return loaderManagerCallback;
        }
    }

    /**
     * Does the same storage as CompletedOrderCallback and serves loadOrderReceiving.
     */
    private class OrderReceivingListCallback implements DbLoaderManagerCallback {

        private LoaderManagerCallback loaderManagerCallback;

        public OrderReceivingListCallback(LoaderManagerCallback callback) {
            this.loaderManagerCallback = callback;
        }

        @Override
        public Class onLoadClassT() {
            return OrderDetail.class;
        }

        @Override
        public void updateDateBase(ObjectContainer container) {
            if (container.getCount() > 0) {
                OrderDetail detail = (OrderDetail) container.getValues().get(0);
                saveOrderDetail(detail);
            }
        }

        @Override
        public boolean isDebug() {
            return false;
        }

        @Override
        public ObjectContainer<AbstractBaseObj> onLoadTestData() {
            return null;
        }

        @Override
        public LoaderManagerCallback getCallback() {
            return loaderManagerCallback;
        }
    }

    private class SubmittedOderDetailCallback implements DbLoaderManagerCallback {

        private LoaderManagerCallback loaderManagerCallback;

        public SubmittedOderDetailCallback(LoaderManagerCallback callback) {
            this.loaderManagerCallback = callback;
        }

        @Override
        public Class onLoadClassT() {
            return OrderDetail.class;
        }

        @Override
        public void updateDateBase(ObjectContainer container) {
            // As in the completed and receiving callbacks, an empty result is skipped; only the
            // first detail is saved.
            if (container.getCount() > 0) {
                OrderDetail detail = (OrderDetail) container.getValues().get(0);
                saveOrderDetail(detail);
            }
        }

        @Override
        public boolean isDebug() {
            return false;
        }

        @Override
        public ObjectContainer<AbstractBaseObj> onLoadTestData() {
            return null;
        }

        @Override
        public LoaderManagerCallback getCallback() {
            return loaderManagerCallback;
        }
    }

    /**
     * Saves every returned OrderCount row as it is; there are no child rows to link.
     */
    private class OrderCountCallback implements DbLoaderManagerCallback {

        private LoaderManagerCallback loaderManagerCallback;

        public OrderCountCallback(LoaderManagerCallback callback) {
            this.loaderManagerCallback = callback;
        }

        @Override
        public Class onLoadClassT() {
            return OrderCount.class;
        }

        @Override
        public void updateDateBase(ObjectContainer container) {
            List countList = container.getValues();
            dbManager.saveOrUpdateAll(countList);
        }

        @Override
        public boolean isDebug() {
            return false;
        }

        @Override
        public ObjectContainer<AbstractBaseObj> onLoadTestData() {
            return null;
        }

        @Override
        public LoaderManagerCallback getCallback() {
            return loaderManagerCallback;
        }
    }

    /**
     * Logs the returned orders and stores them all through saveSubmittedOrders, which also clears
     * the ordered goods from the stored cart.
     */
    private class SubmitOderCallback implements DbLoaderManagerCallback {

        private LoaderManagerCallback loaderManagerCallback;

        public SubmitOderCallback(LoaderManagerCallback callback) {
            loaderManagerCallback = callback;
        }

        @Override
        public Class onLoadClassT() {
            return OderSubmitted.class;
        }

        @Override
        public void updateDateBase(ObjectContainer container) {
            LoggerImpl.getInstance().debugFormat("OderManager", "SubmitOderCallback updateDateBase %s", container.getValues().toString());
            List submittedList = container.getValues();
            saveSubmittedOrders(submittedList);
        }

        @Override
        public boolean isDebug() {
            return false;
        }

        @Override
        public ObjectContainer<AbstractBaseObj> onLoadTestData() {
            return null;
        }

        @Override
        public LoaderManagerCallback getCallback() {
            return loaderManagerCallback;
        }
    }

    /**
     * Storage step for every order list page that loadOrderList starts.
     */
    private class OderListCallback implements DbLoaderManagerCallback {

        private LoaderManagerCallback loaderManagerCallback;

        public OderListCallback(LoaderManagerCallback callback) {
            this.loaderManagerCallback = callback;
        }

        @Override
        public Class onLoadClassT() {
            return OderSubmitted.class;
        }

        @Override
        public void updateDateBase(ObjectContainer container) {
            List objs = container.getValues();
            // Only the first order of the page is checked. State 40 records its sn in UserSession
            // as the last completed order, state 0 records it as the last canceled one, and any
            // other state records nothing. An empty page skips this check.
            if (!objs.isEmpty()) {
                OderSubmitted submitted = (OderSubmitted) objs.get(0);
                if (submitted.getOrderState() == 40) {
                    UserSession.getInstance().setLastCompletedOrderSn(String.valueOf(submitted.getOrderSn()));
                } else if (((OderSubmitted) objs.get(0)).getOrderState() == 0) {
                    UserSession.getInstance().setLastCanceledOrderSn(String.valueOf(submitted.getOrderSn()));
                }
            }
            saveSubmittedOrders(objs);
            LoggerImpl.getInstance().debugFormat("OderManager", "OderListCallback updateDateBase size=%s, res=%s", objs.size(), objs.toString());
        }

        @Override
        public boolean isDebug() {
            return false;
        }

        @Override
        public ObjectContainer<AbstractBaseObj> onLoadTestData() {
            return null;
        }

        @Override
        public LoaderManagerCallback getCallback() {
            return loaderManagerCallback;
        }
    }

    /**
     * Saves one detail tree: first the OrderDetail itself, then its detail rows stamped with its
     * sn. Each row's option rows, tagged with that row's detail id, are saved before the rows
     * themselves.
     */
    private void saveOrderDetail(OrderDetail orderDetail) {
        dbManager.saveOrUpdate(orderDetail);
        List<OrderDetailOrderDetailVos> orderDetailVos = orderDetail.getOrderDetailVos();
        // The rows may arrive under either list. getOrderDetailVos is preferred, and
        // getOrderDetailListVo is used only when the first returns null.
        if (orderDetailVos == null) {
            orderDetailVos = orderDetail.getOrderDetailListVo();
        }
        for (OrderDetailOrderDetailVos detailVo : orderDetailVos) {
            detailVo.setOrderSn(orderDetail.getOrderSn());

            List<OrderDetailOrderDetailVosOrderSpecialList> specials = detailVo.getOrderSpecialList();
            for (OrderDetailOrderDetailVosOrderSpecialList special : specials) {
                special.setDetailId(detailVo.getDetailId());
            }
            dbManager.saveOrUpdateAll(specials);
        }
        // All detail rows are saved together after the loop, once each one carries the order sn.
        dbManager.saveOrUpdateAll(orderDetailVos);
    }

}
