/*
 * Holds a whole shop in memory and answers one request per call of the synchronized handle method.
 * Each call first finds the caller from the session id; if there is none, it falls back to the
 * persist key and puts a fresh session id into the response headers. It then passes that user to
 * orders.tick and dispatches on the path, by prefix first and then by exact match. The constructor
 * indexes goods and their SKUs in two maps and writes each SKU's itemId onto it, so cart and order
 * code can go from a SKU back to its goods. Handlers change the shared maps and each User's cart,
 * address, coupon and order lists in place. The caller is kept in the current field between steps,
 * so me() and every handler that reads current rely on handle having set it earlier in the same
 * locked call.
 */
package com.allerel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The stand-in server's state and rules: users, sessions, codes, goods, carts, addresses, coupons,
 * orders and the wallet, seeded from data.json and changed by requests. Errors are thrown as Fail
 * with a non-1000 code and the message a real server would show.
 */
public class Shop {
    static class Fail extends RuntimeException {
        final String code;
        int http;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One account and what it holds. */
    public static class User {
        public final JsonObject info;
        String pwd;
        public double balance;
        int failed;
        public final LinkedHashMap<String, Integer> cart = new LinkedHashMap<>();
        public final List<JsonObject> addresses = new ArrayList<>(), coupons = new ArrayList<>(), orders = new ArrayList<>();
        public final LinkedList<String> collects = new LinkedList<>(), traces = new LinkedList<>();

        User(JsonObject info) {
            this.info = info;
        }
    }

    final JsonObject data;
    final Map<String, JsonObject> goods = new LinkedHashMap<>(), skus = new HashMap<>();
    public final ShopOrders orders = new ShopOrders(this);
    public final ShopOlder older = new ShopOlder(this);
    public final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> sessions = new HashMap<>(), persistKeys = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>(), smsTokens = new HashMap<>(), captchas = new HashMap<>(), resetTokens = new HashMap<>();
    private final Map<String, Integer> smsSent = new HashMap<>();
    public final List<String> registrationIds = new ArrayList<>();
    private final Random random = new Random();
    private long nextId = 1;
    private User current;

    Shop(JsonObject data) {
        this.data = data;
        for (JsonElement e : data.getAsJsonArray("goods")) {
            JsonObject g = e.getAsJsonObject();
            goods.put(s(g, "itemId"), g);
            for (JsonElement k : g.getAsJsonArray("skus")) {
                k.getAsJsonObject().addProperty("itemId", s(g, "itemId"));
                skus.put(s(k.getAsJsonObject(), "skuId"), k.getAsJsonObject());
            }
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            addUser(u.get("userId").getAsLong(), s(u, "phone"), md5(s(u, "password")), s(u, "nickName")).balance = u.get("balance").getAsDouble();
        }
    }

    // ------------------------------------------------------------------ routing

    synchronized JsonElement handle(String method, String path, Map<String, String> p, String sessionId, String persistKey,
                                    Map<String, String> headers, byte[] raw) {
        current = sessionId == null ? null : sessions.get(sessionId);
        if (current == null && persistKey != null && persistKeys.containsKey(persistKey)) {
            current = persistKeys.get(persistKey);
            headers.put("sessionid", newSession(current));
        }
        String id = path.substring(path.lastIndexOf('/') + 1);
        if (current != null) orders.tick(current);
        if (path.startsWith("item/detail/")) return itemDetail(id);
        if (path.startsWith("item/recommend/")) return itemRecommend(id);
        if (path.startsWith("item/sku/")) return itemSku(id, false);
        if (path.startsWith("user/cart/v2/preUpdateSku/")) return itemSku(id, true);
        if (path.startsWith("category/")) return category(id);
        if (path.startsWith("activity/")) return older.activityGoods(id, p);
        if (path.startsWith("user/order/detail/")) return orderView(order(id), true);
        if (path.startsWith("user/feedback/detail/")) return ShopSupport.detail(me(), id, data);
        if (path.startsWith("user/order/express/")) return orders.orderExpress(id);
        if (path.startsWith("user/order/progress/")) return orders.progress(id);
        if (path.startsWith("user/refund/v2/list/")) return orders.refunds(id, p);
        if (path.startsWith("user/refund/v2/progress/")) return orders.refundProgress(id);
        if (path.startsWith("user/refund/v2/detail/")) return orders.refundDetail(path.split("/")[4], id, p);
        if (path.startsWith("article/") || path.startsWith("videoOrder/") || path.startsWith("videoPay/")) return ShopWeb.of(this).handle(path, current, p);
        if (path.startsWith("user/ministoreItem/") || path.startsWith("user/vote-activity/")) return ShopGoods.of(this).handle(path.substring(5), me(), p);
        switch (path) {
            // start
            case "app/info/app/android": return appInfo();
            case "app/patch/android": return data.get("patch");
            case "app/info/home/prereq": return obj("loginRequired", data.get("loginRequired"));
            case "user/info/registrationId": registrationIds.add(p.get("registrationId")); return null;
            case "home/startup": return data.get("startupImage");
            case "advertisement": return data.get("ad");
            case "home": return older.home(data.getAsJsonObject("homeTabs"));
            case "home/get-home-activity-five": return older.homeGoods(p);
            case "v3/goods/indexSalesGoodsList": return older.salesGoods(p);
            case "home/floor": return floor(p.get("param"));
            case "home/detail": return homeDetail(p);
            case "ministore/welcome": return obj("title", "开通微小店", "desc", "一键开店，轻松分享赚钱", "bootstrapImages",
                    list(Collections.singletonList(obj("image", "{base}img/shop-welcome-1.png", "title", "开通微小店"))));
            case "user/ministore/list": return ShopStore.of(this).list(me());
            case "user/ministore/add": return ShopStore.of(this).save(me(), p, null);
            case "user/ministore/update": return ShopStore.of(this).save(me(), p, ShopStore.of(this).store(me(), p.get("storeId")));
            case "user/ministore/baseInfo": return ShopStore.of(this).baseInfo(me(), p.get("storeId"));
            case "user/ministore/spread": return ShopStore.of(this).spread(me(), p.get("storeId"));
            case "user/ministore/editPromotion": return ShopStore.of(this).promotion(me(), p);
            case "user/ministore/discount": return ShopStore.of(this).discount(me(), p);
            case "user/ministore/channels": return ShopStore.of(this).channelList(me(), p.get("storeId"));
            case "user/ministore/channelSwitch": return ShopStore.of(this).channelSwitch(me(), p);
            case "user/ministore/batchUpdateChannel": return ShopStore.of(this).rename(me(), p);
            case "user/ministore/addChannel": return ShopStore.of(this).addChannel(me(), p);
            // account
            case "security/code": return securityCode();
            case "login/v2": return login(p, headers);
            case "login": return login(ShopOlder.plainPassword(p), headers);
            case "register/sendValidCode": return sendSms("register", p, false);
            case "register/checkValidCode": return ShopOlder.registerCheck(p, sentCode("register", phone(p)));
            case "getbackPwd/sendValidCode": return sendSms("getbackPwd", p, true);
            case "getbackPwd/checkValidCode": return checkResetCode(ShopOlder.codeParams(p));
            case "login/smsLogin": return smsLogin(p, headers);
            case "login/sendValidCode": return sendSms("login", p, true);
            case "register/sendValidCode/v2": return sendSms("register", p, false);
            case "register/v2": return register(p);
            case "getbackPwd/sendValidCode/v2": return sendSms("getbackPwd", p, true);
            case "getbackPwd/checkValidCode/v2": return checkResetCode(p);
            case "getbackPwd": return resetPassword(p);
            case "user/info": return userInfo(me());
            case "count": return counts(me());
            case "user/logout": persistKeys.values().removeAll(Collections.singleton(me())); sessions.values().removeAll(Collections.singleton(current)); return null;
            case "user/info/update": return updateInfo(me(), p);
            case "user/resetPwd": return changePassword(me(), p);
            case "user/phoneBind/sendCode": return sendBindCode(p);
            case "user/phoneBind/binded": return bindPhone(me(), p);
            case "user/qiniu/config": return uploadConfig(me());
            // support
            case "user/feedback/placeholder": return ShopSupport.placeholder(data);
            case "user/feedback":
            case "user/feedback/submit": return ShopSupport.submit(this, me(), p, data);
            case "user/feedback/list": return ShopSupport.list(me(), p, data);
            case "help/topics": return ShopSupport.helpTopics(data);
            case "ic/query-param": return ShopBrowse.queryParam(data);
            case "ic/item-search": return ShopBrowse.itemSearch(data, p);
            case "ic/query-param/getSearchKeyWord": return hotKeywords();
            // browse
            case "category": return categories();
            case "search/items": return searchItems(p);
            case "search/params": return searchParams(p);
            case "coupons/goods": return couponsByGoods(p.get("goodsId"));
            case "user/coupons/receiveCoupon": return receiveCoupon(p.get("couponSid"));
            case "user/coupons/list": return userCoupons(p.get("couponState"));
            case "user/collect/add": return collect(p.get("itemId"));
            case "user/collect/delete": me().collects.removeAll(csv(p.get("itemIds"))); return null;
            case "user/collect/list": return goodsPage(me().collects, p);
            case "user/trace/list": return goodsPage(me().traces, p);
            case "user/trace/delete": me().traces.removeAll(csv(p.get("itemIds"))); return null;
            case "user/trace/items": return goodsPage(me().traces, p);
            case "user/trace/clearItems": me().traces.clear(); return null;
            case "buyerGoods/getGoodsAddressList": return older.buildings();
            case "buyerGoods/activitySelectList": return older.activities();
            case "goodsClass/goodsClassList": return older.classes();
            case "goodsStyleClass/goodsStyleClassList": return older.styles();
            case "buyerGoods/queryForList": return older.list(me(), p);
            case "buyerGoods/saveGoods": return older.save(me(), p, false);
            case "buyerGoods/upGoods": return older.save(me(), p, true);
            case "buyerGoods/delGoods": return older.delete(me(), p.get("goodsId"));
            // cart
            case "user/cart/v2/add": return cartAdd(p.get("skus"));
            case "user/cart/v2/list": return cartInfo(me());
            case "user/cart/v2/batchUpdate": return cartItems(me(), null, true);
            case "user/cart/v2/update": setAmounts(p.get("skus")); return cartInfo(me());
            case "user/cart/v2/updateOne": setAmounts(p.get("skus")); return null;
            case "user/cart/v2/deleteSku": me().cart.keySet().removeAll(csv(p.get("skuIds"))); return null;
            case "user/cart/v2/deleteItem": removeItems(csv(p.get("itemId")), false); return null;
            case "user/cart/v2/clearInvalidItem": removeItems(null, true); return null;
            case "user/cart/v2/updateDesc": return cartDesc(csv(p.get("itemId")));
            // order and pay
            case "user/order/toPay":
            case "user/order/submitPage": return orderCommit(p);
            case "user/order/saveOrder": return saveOrder(p);
            case "user/pay/view": return payView(order(p.get("orderId")));
            case "user/pay/pre": return prePay(order(p.get("orderId")));
            case "user/pay/callback": return payState(order(p.get("orderId")));
            case "user/pay/success": return paySuccess(order(p.get("orderId")));
            case "user/order/list": return orderList(p);
            case "user/order/cancelReason": return data.get("cancelReasons");
            case "user/order/cancel": orders.checkReason(p); return cancelOrder(order(p.get("orderId")));
            case "user/order/cancelOrderSku": return orders.cancelSku(p);
            case "user/order/cancelDelayOrder": return orders.cancelDelayed(p);
            case "user/packages/v2/expressMessage": return orders.expressMessage(p);
            case "user/order/toUpdateStoreSalePrice": return orders.salePrices(p.get("orderId"));
            case "user/order/updateStoreSalePrice": return orders.updateSalePrices(p);
            case "user/order/rebuy": return rebuy(order(p.get("orderId")));
            case "user/packages/v2/list": return packages(p);
            case "user/packages/v2/confirmReceipt": return confirmReceipt(p.get("expressNo"));
            // addresses
            case "area/address": return regions(p.get("parentId"));
            case "user/address": return list(me().addresses);
            case "user/address/save": return saveAddress(p, null);
            case "user/address/update": return saveAddress(p, address(p.get("addressId")));
            case "user/address/delete": return deleteAddress(address(p.get("addressId")));
            case "user/address/setDefault": return setDefault(address(p.get("addressId")));
            case "user/returnsItem/header": return ShopReturns.header(this, me());
            case "user/returnsAccount/agree": return ShopReturns.agree(me());
            case "user/returnsItem/list": return ShopReturns.items(this, me(), p);
            case "user/returnsCart/add": return ShopReturns.cartAdd(this, me(), p.get("orderSkuId"));
            case "user/returnsCart/deleteAll": ShopReturns.of(me()).cart.clear(); return null;
            case "user/returnsCart/list": return ShopReturns.cartList(this, me());
            case "user/returnsCart/delete": return ShopReturns.cartDelete(me(), p.get("returnsCartId"));
            case "user/returnsCart/deleteExpire": return ShopReturns.deleteExpired(this, me());
            case "user/returnsCart/calReturnsAmount": return ShopReturns.amounts(this, me(), p.get("applyData"));
            case "user/returnsBatch/apply": return ShopReturns.apply(this, me(), p.get("applyData"));
            case "user/returnsBatch/list": return ShopReturns.list(this, me(), p);
            case "user/returnsBatch/cancel": return ShopReturns.cancel(me(), p.get("returnsBatchId"));
            case "user/returnsBatch/detail": return ShopReturns.detail(this, me(), p.get("returnsBatchId"));
            case "user/returnsBatch/saveExpressNo": return ShopReturns.saveExpressNo(me(), p);
            case "user/returnsAccount/header": return ShopReturns.accountHeader(this, me());
            case "user/returnsAccount/detail": return ShopReturns.accountDetail(this, me(), p);
            case "user/returnsItem/imageSearch": return ShopReturns.imageSearch(this, me(), p);
            case "user/account": return ShopMoney.account(me());
            case "user/account/sendPhoneCode": return ShopMoney.sendCode(me());
            case "user/account/update": return ShopMoney.update(me(), p);
            case "user/account/balance": return ShopMoney.take(me(), p);
            case "user/account/takeList": return ShopMoney.takeList(me());
            case "user/account/refundList": return new JsonArray();
            case "user/sign/getSignCycleInfo": return ShopMoney.signInfo(me(), data);
            case "user/sign/userSign": return ShopMoney.sign(me());
            case "user/userbill": return ShopBill.bill(this, me());
            case "user/userbill/detail": return ShopBill.detail(this, me(), p);
            case "user/userbill/paidCount": return ShopBill.paidCount(this, me(), p);
            case "user/userbill/pointCount": return ShopBill.pointCount(this, me(), p);
            case "user/userbill/returnGoodsCount": return ShopBill.returnGoodsCount(this, me(), p);
            case "user/point/mall": return ShopBill.mall(this, me(), p);
            case "user/point/exchangeItem": return ShopBill.exchange(this, me(), p);
            case "user/point/exchangedItems": return ShopBill.exchanged(this, me(), p);
            case "user/point/record": return ShopBill.record(this, me(), p);
            case "user/specialChannel/list": return ShopBill.channels(this, p);
            case "order/queryOrderList": return ShopLegacy.orderList(this, p);
            case "order/cancelOrder": return ShopLegacy.cancel(this, p);
            case "order/queryOrderListDetail": return ShopLegacy.detail(this, p);
            case "invoiceRecord/queryWaitGoodsList": return ShopLegacy.packages(this, p);
            case "invoiceRecord/queryCompletedOrderDetailList": return ShopLegacy.detail(this, p);
            case "invoiceRecord/confirmGoods": return ShopLegacy.confirm(this, p);
            case "v2/pay/balancePayment": return ShopLegacy.payByBalance(this, p);
            case "v2/pay/weichat/wxPrePayment": return ShopLegacy.prePay(this, p, true);
            case "v2/pay/alipay/alipayPrePayment": return ShopLegacy.prePay(this, p, false);
            case "ic/item/detail": return ShopLegacy.goodsDetail(this, p);
            case "user/cart/list": return ShopLegacy.cartList(this);
            case "user/cart/add": return ShopLegacy.cartAdd(this, p);
            case "user/cart/update": return ShopLegacy.cartUpdate(this, p);
            case "user/cart/preUpdate": return ShopLegacy.cartSpecials(this, p);
            case "user/cart/delete": return ShopLegacy.cartDelete(this, p);
            case "user/cart/tip": return ShopLegacy.cartTip(this);
            case "user/order/confirm": return orderCommit(p);
            case "ranking/list": return ShopRanking.list(this, current);
            case "ranking/itemlist": return ShopRanking.items(this, p.get("rankingId"));
            case "region/list": return ShopRanking.regions(data);
            case "region/rank": return ShopRanking.regionRank(this, p);
            case "ranking/coupon": return ShopRanking.coupon(me(), data);
            case "ranking/receive": return ShopRanking.receive(me(), data, p.get("couponSid"));
            case "user/replenishment/items": return ShopRanking.records(this, me(), p);
            case "user/replenishment/submit": return ShopRanking.submit(this, me(), p.get("itemId"));
            default:
                Fail f = new Fail("404", "接口不存在");
                f.http = 404;
                throw f;
        }
    }

    // ------------------------------------------------------------------ start

    private JsonObject appInfo() {
        JsonObject app = copy(data.getAsJsonObject("app"));
        app.addProperty("url", "{base}download/app-" + s(app, "version") + ".apk");
        return app;
    }

    private JsonElement floor(String param) {
        JsonObject floors = data.getAsJsonObject("floors");
        return floors.has(param) ? floors.get(param) : obj("top", obj("list", new JsonArray()));
    }

    private JsonObject homeDetail(Map<String, String> p) {
        String param = p.get("param");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : goods.values()) {
            if (onShelf(g) && ("recommend".equals(param) || param == null || inCategory(g, param))) list.add(g);
        }
        return obj("title", "为你推荐", "list", summaries(page(list, p)));
    }

    // ------------------------------------------------------------------ account

    private JsonObject securityCode() {
        String token = UUID.randomUUID().toString().replace("-", "");
        String code = String.valueOf(1000 + random.nextInt(9000));
        captchas.put(token, code);
        System.out.println("[stub] image code " + code + " for token " + token);
        return obj("token", token, "url", "{base}security/code/img?token=" + token);
    }

    /** The text drawn on a captcha picture. */
    String captchaText(String token) {
        synchronized (this) {
            String c = captchas.get(token);
            return c == null ? "----" : c;
        }
    }

    /** The latest captcha code for a token, as the picture shows it. */
    public synchronized String captchaCode(String token) {
        return captchas.get(token);
    }

    /** The latest SMS code sent to a phone for a purpose (login, register, getbackPwd). */
    public synchronized String sentCode(String purpose, String phone) {
        return smsCodes.get(purpose + ":" + phone);
    }

    /** A captcha is asked for when needed and not given; a wrong or used one is refused. */
    private boolean captchaMissing(boolean needed, Map<String, String> p) {
        if (!needed) return false;
        if (isEmpty(p.get("imageCode")) || isEmpty(p.get("imageToken"))) return true;
        String code = captchas.remove(p.get("imageToken"));
        if (code == null || !code.equalsIgnoreCase(p.get("imageCode").trim())) throw new Fail("1020", "图形验证码错误");
        return false;
    }

    private JsonObject sendSms(String purpose, Map<String, String> p, boolean mustExist) {
        return sendSms(purpose, p, mustExist, false);
    }

    private JsonObject sendSms(String purpose, Map<String, String> p, boolean mustExist, boolean anyPhone) {
        String phone = phone(p);
        if (!anyPhone && mustExist && !users.containsKey(phone)) throw new Fail("1002", "该手机号未注册，请先注册");
        if (!anyPhone && !mustExist && users.containsKey(phone)) throw new Fail("1007", "该手机号已注册，请直接登录");
        String key = purpose + ":" + phone;
        Integer sent = smsSent.get(key);
        if (captchaMissing(sent != null && sent > 0, p)) return obj("image_auth", "1");
        smsSent.put(key, sent == null ? 1 : sent + 1);
        String code = String.valueOf(100000 + random.nextInt(900000));
        String token = UUID.randomUUID().toString().replace("-", "");
        smsCodes.put(key, code);
        smsTokens.put(token, key);
        System.out.println("[stub] SMS to " + phone + ": 验证码 " + code + " (" + purpose + ")");
        return obj("token", token);
    }

    private void checkSms(String purpose, Map<String, String> p) {
        String key = purpose + ":" + phone(p);
        if (isEmpty(p.get("smsCode"))) throw new Fail("1004", "请输入验证码");
        String token = p.get("smsToken");
        if (!p.get("smsCode").equals(smsCodes.get(key)) || (!isEmpty(token) && !key.equals(smsTokens.get(token)))) {
            throw new Fail("1005", "验证码错误或已失效");
        }
        smsCodes.remove(key);
        smsSent.remove(key);
    }

    private JsonObject login(Map<String, String> p, Map<String, String> headers) {
        String phone = phone(p);
        User u = users.get(phone);
        if (u == null) throw new Fail("1002", "该手机号未注册，请先注册");
        if (isEmpty(p.get("password"))) throw new Fail("1003", "请输入密码");
        if (captchaMissing(u.failed > 0, p)) return obj("image_auth", "1");
        if (!p.get("password").equalsIgnoreCase(u.pwd)) {
            u.failed++;
            throw new Fail("1006", "账号或密码错误");
        }
        u.failed = 0;
        return signIn(u, headers);
    }

    private JsonObject smsLogin(Map<String, String> p, Map<String, String> headers) {
        User u = users.get(phone(p));
        if (u == null) throw new Fail("1002", "该手机号未注册，请先注册");
        checkSms("login", p);
        return signIn(u, headers);
    }

    private JsonObject signIn(User u, Map<String, String> headers) {
        String persist = UUID.randomUUID().toString();
        persistKeys.put(persist, u);
        headers.put("sessionid", newSession(u));
        headers.put("persistKey", persist);
        current = u;
        return obj("nickName", s(u.info, "nickName"), "bindPhone", s(u.info, "phone"));
    }

    private String newSession(User u) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, u);
        return sid;
    }

    private JsonObject register(Map<String, String> p) {
        String phone = phone(p);
        if (users.containsKey(phone)) throw new Fail("1007", "该手机号已注册，请直接登录");
        if (isEmpty(p.get("password"))) throw new Fail("1003", "请输入密码");
        checkSms("register", p);
        addUser(10001 + users.size(), phone, p.get("password"), "用户" + phone.substring(7));
        return obj("info", "注册成功");
    }

    private JsonObject checkResetCode(Map<String, String> p) {
        if (!users.containsKey(phone(p))) throw new Fail("1002", "该手机号未注册，请先注册");
        checkSms("getbackPwd", p);
        String token = UUID.randomUUID().toString().replace("-", "");
        resetTokens.put(token, phone(p));
        return obj("token", token);
    }

    private JsonObject resetPassword(Map<String, String> p) {
        String phone = resetTokens.get(p.get("token"));
        if (phone == null || !phone.equals(p.get("phone"))) throw new Fail("1008", "验证已失效，请重新获取验证码");
        if (isEmpty(p.get("password"))) throw new Fail("1003", "请输入密码");
        resetTokens.remove(p.get("token"));
        User u = users.get(phone);
        u.pwd = p.get("password");
        u.failed = 0;
        sessions.values().removeAll(Collections.singleton(u));
        persistKeys.values().removeAll(Collections.singleton(u));
        return obj("info", "密码已重置");
    }

    private User addUser(long userId, String phone, String pwd, String nick) {
        User u = new User(obj("userId", userId, "phone", phone, "nickName", nick));
        u.pwd = pwd;
        users.put(phone, u);
        return u;
    }

    private JsonObject userInfo(User u) {
        JsonObject i = copy(u.info);
        i.addProperty("userName", s(u.info, "phone"));
        i.addProperty("phoneBind", s(u.info, "phone"));
        if (!i.has("userAvatar")) i.addProperty("userAvatar", "{base}img/avatar-" + s(u.info, "userId") + ".png");
        i.addProperty("levelName", "普通会员");
        ShopBill.userInfo(this, u, i);
        i.addProperty("needShowWallet", 1);
        i.addProperty("needShowReturnGoods", ShopReturns.hasAccount(this, u) ? 1 : 0);
        i.addProperty("needShowMiniStore", ShopStore.of(this).shown(u));
        i.addProperty("balance", money(u.balance));
        i.add("menus", ShopReturns.menus(this, u, data.getAsJsonArray("profileMenus")));
        return i;
    }

    /** The badge counts: goods in the cart, unpaid, paid-but-unfinished, finished and cancelled orders, the feedback sent. */
    private JsonObject counts(User u) {
        int noPay = 0, processing = 0, finished = 0, cancelled = 0;
        for (JsonObject o : u.orders) {
            if (o.get("status").getAsInt() == 110) noPay++;
            if (o.get("status").getAsInt() == 140) processing++;
            if (o.get("status").getAsInt() == 160) finished++;
            if (o.get("status").getAsInt() == 310) cancelled++;
        }
        return obj("cartCount", cartCount(u), "profileCount", noPay, "orderNoPayCount", noPay, "orderProcessingCount", processing, "refundCount", 0,
                "orderFinishedCount", finished, "orderCancelledCount", cancelled, "feedbackCount", ShopSupport.feedbacks(u, data).size());
    }

    private JsonObject updateInfo(User u, Map<String, String> p) {
        if (p.containsKey("nickName") && isEmpty(p.get("nickName"))) throw new Fail("1009", "昵称不能为空");
        for (String k : new String[]{"nickName", "userAvatar", "userSex", "birthday", "realName"}) {
            if (p.containsKey(k)) u.info.addProperty(k, p.get(k));
        }
        return userInfo(u);
    }

    /** Takes the old and the new password (md5), under either of the names a client may use. */
    private JsonObject changePassword(User u, Map<String, String> p) {
        String old = p.containsKey("oldPassword") ? p.get("oldPassword") : p.get("oldPwd");
        String neu = p.containsKey("newPassword") ? p.get("newPassword") : p.containsKey("newPwd") ? p.get("newPwd") : p.get("password");
        if (isEmpty(old) || isEmpty(neu)) throw new Fail("1003", "请输入密码");
        if (!old.equalsIgnoreCase(u.pwd)) throw new Fail("1010", "原密码错误");
        u.pwd = neu;
        return userInfo(u);
    }

    private JsonObject sendBindCode(Map<String, String> p) {
        User other = users.get(phone(p));
        if (other != null && other != me()) throw new Fail("1011", "该手机号已被其他账号绑定");
        return sendSms("bind", p, false, true);
    }

    private JsonObject bindPhone(User u, Map<String, String> p) {
        String phone = phone(p);
        p.put("smsCode", p.get("code"));
        if (isEmpty(p.get("password"))) throw new Fail("1003", "请输入密码");
        checkSms("bind", p);
        users.values().remove(u);
        u.info.addProperty("phone", phone);
        u.pwd = md5(p.get("password"));
        users.put(phone, u);
        return userInfo(u);
    }

    // ------------------------------------------------------------------ uploads (qiniu-style)

    private final Map<String, String> uploadTokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    private JsonObject uploadConfig(User u) {
        String key = "upload/" + s(u.info, "userId") + "-" + (nextId++) + ".jpg";
        // In qiniu's form (access key, signature, url-safe base64 put policy), which its SDK parses before uploading.
        String token = "stub:" + UUID.randomUUID().toString().replace("-", "") + ":" + java.util.Base64.getUrlEncoder().encodeToString(
                obj("scope", "stub:" + key, "deadline", System.currentTimeMillis() / 1000 + 3600).toString().getBytes(StubServer.UTF8));
        uploadTokens.put(token, key);
        return obj("bucketName", "stub", "upToken", token, "url", "{base}files/", "key", key);
    }

    /** A form upload as qiniu takes it (token, key, file); answers qiniu's {"key","hash"} or {"error"}. */
    synchronized JsonObject upload(String token, String key, byte[] file) {
        if (token == null || !uploadTokens.containsKey(token)) return obj("error", "bad token");
        if (file == null) return obj("error", "file is empty");
        String k = key != null ? key : uploadTokens.get(token);
        uploadTokens.remove(token);
        files.put(k, file);
        return obj("key", k, "hash", md5(new String(file, StubServer.UTF8)));
    }

    synchronized byte[] file(String key) {
        return files.get(key);
    }

    User me() {
        if (current == null) throw new Fail("1050", "登录已失效，请重新登录");
        return current;
    }

    private static String phone(Map<String, String> p) {
        String phone = p.get("phone");
        if (isEmpty(phone)) throw new Fail("1001", "请输入手机号");
        if (!phone.matches("1\\d{10}")) throw new Fail("1001", "手机号格式不正确");
        return phone;
    }

    // ------------------------------------------------------------------ browse

    private JsonArray categories() {
        JsonArray out = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("categories")) {
            JsonObject top = copy(c.getAsJsonObject());
            top.remove("children");
            top.remove("banner");
            out.add(top);
        }
        return out;
    }

    private JsonObject category(String id) {
        for (JsonElement c : data.getAsJsonArray("categories")) {
            if (id.equals(s(c.getAsJsonObject(), "categoryId"))) return c.getAsJsonObject();
        }
        throw new Fail("1201", "分类不存在");
    }

    private boolean inCategory(JsonObject g, String categoryId) {
        String c = s(g, "categoryId");
        return c.equals(categoryId) || (c.length() > 1 && c.substring(0, c.length() - 1).equals(categoryId));
    }

    private JsonObject activity(String id) {
        for (JsonElement a : data.getAsJsonArray("activities")) {
            if (s(a.getAsJsonObject(), "id").equals(id)) return a.getAsJsonObject();
        }
        throw new Fail("1202", "活动不存在或已结束");
    }

    private JsonObject searchItems(Map<String, String> p) {
        String source = String.valueOf(p.get("source")), param = p.get("param") == null ? "" : p.get("param");
        List<JsonObject> list = new ArrayList<>();
        if ("specialChannel".equals(source)) list.addAll(ShopBill.channelGoods(this, param));
        else if ("activity".equals(source) || "brand".equals(source)) {
            for (JsonElement id : activity(param).getAsJsonArray("items")) list.add(goods.get(id.getAsString()));
        } else {
            for (JsonObject g : goods.values()) {
                if ("category".equals(source) ? inCategory(g, param) : s(g, "itemName").contains(param)) list.add(g);
            }
        }
        for (Iterator<JsonObject> i = list.iterator(); i.hasNext(); ) if (!onShelf(i.next())) i.remove();
        String[] range = String.valueOf(p.get("filter")).replaceAll(".*price:(-?\\d+,-?\\d+).*", "$1").split(","); // DialogFilter's "price:min,max", -1 = open
        for (Iterator<JsonObject> i = list.iterator(); range.length == 2 && i.hasNext(); ) {
            double v = price(i.next());
            if ((num(range[0], -1) >= 0 && v < num(range[0], -1)) || (num(range[1], -1) >= 0 && v > num(range[1], -1))) i.remove();
        }
        final String rank = String.valueOf(p.get("rank"));
        final int dir = "desc".equals(p.get("direction")) || "sales".equals(rank) ? -1 : 1;
        if ("price".equals(rank) || "sales".equals(rank)) {
            Collections.sort(list, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return dir * Double.compare(a.get(rank).getAsDouble(), b.get(rank).getAsDouble());
                }
            });
        }
        int per = num(p.get("itemPerPage"), 20);
        JsonObject out = obj("result", summaries(page(list, p)), "totalCount", list.size(), "totalPage", (list.size() + per - 1) / per,
                "searchTime", String.valueOf(System.currentTimeMillis()));
        if (list.isEmpty() && "search".equals(source)) { // a search that finds nothing recommends what is on sale
            for (JsonObject g : goods.values()) if (onShelf(g)) list.add(g);
            out.add("recommendItems", summaries(page(list, p)));
        }
        return out;
    }

    /** The search screen's hot keywords: the names of the sub-categories whose name is in the name of goods on sale. */
    private JsonArray hotKeywords() {
        JsonArray out = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("categories")) {
            for (JsonElement sub : c.getAsJsonObject().getAsJsonArray("children")) {
                String name = s(sub.getAsJsonObject(), "name");
                for (JsonObject g : goods.values()) {
                    if (onShelf(g) && s(g, "itemName").contains(name)) {
                        out.add(obj("keyWord", name));
                        break;
                    }
                }
            }
        }
        return out;
    }

    private JsonObject searchParams(Map<String, String> p) {
        JsonArray fields = new JsonArray();
        fields.add(obj("title", "综合", "paramName", "default", "type", 1, "selected", 1));
        fields.add(obj("title", "销量", "paramName", "sales", "type", 1));
        fields.add(obj("title", "价格", "paramName", "price", "type", 1, "hasArrow", 1, "direction", "asc"));
        fields.add(data.get("searchFilter"));
        JsonObject out = obj("fields", fields);
        if ("activity".equals(p.get("source")) || "brand".equals(p.get("source"))) {
            JsonObject a = activity(p.get("param"));
            for (String k : new String[]{"title", "showTitle", "desc", "banner"}) out.add(k, a.get(k));
        }
        return out;
    }

    private JsonObject itemDetail(String id) {
        JsonObject g = item(id);
        if (current != null) {
            current.traces.remove(id);
            current.traces.addFirst(id);
        }
        JsonArray pics = new JsonArray(), picList = new JsonArray(), details = new JsonArray();
        for (int i = 1; i <= 3; i++) {
            pics.add(obj("pic", pic(id, "" + i), "type", "0"));
            picList.add(pic(id, "" + i));
        }
        details.add(pic(id, "d1"));
        details.add(pic(id, "d2"));
        JsonObject d = summary(g);
        d.addProperty("goodsState", onShelf(g) ? 1 : 0);
        d.addProperty("isCollected", current != null && current.collects.contains(id) ? "1" : "0");
        d.addProperty("originalPrice", "¥" + money(g.get("originalPrice").getAsDouble()));
        d.addProperty("saleProgress", "已售" + s(g, "sales") + "件");
        d.add("itemDetailPics", pics);
        d.add("picList", picList);
        d.add("picDetails", details);
        JsonArray prices = new JsonArray();
        prices.add(obj("quantity", "1件起批", "salePrice", "¥" + money(price(g))));
        d.add("discountPrices", prices);
        JsonArray tags = new JsonArray(), selfTags = new JsonArray();
        tags.add(onShelf(g) ? "现货" : "已下架");
        tags.add("7天无理由退换");
        selfTags.add("正品保证");
        selfTags.add("极速发货");
        d.add("itemTagList", tags);
        d.add("selfTagList", selfTags);
        ShopRanking.decorateDetail(this, g, d);
        return d;
    }

    private JsonObject itemRecommend(String id) {
        JsonObject g = item(id);
        List<JsonObject> related = new ArrayList<>(), hot = new ArrayList<>();
        for (JsonObject o : goods.values()) {
            if (onShelf(o) && o != g) {
                hot.add(o);
                if (s(o, "categoryId").charAt(0) == s(g, "categoryId").charAt(0)) related.add(o);
            }
        }
        Collections.sort(hot, BY_SALES);
        return obj("itemId", id, "relatedRecommends", summaries(related), "hotSellings", summaries(hot.subList(0, Math.min(4, hot.size()))));
    }

    /** Colours with their sizes; for the spec change the cart's amounts are filled in. */
    private JsonObject itemSku(String id, boolean withCart) {
        JsonObject g = item(id);
        if (!onShelf(g)) throw new Fail("1203", "商品已下架");
        Map<String, Integer> cart = withCart ? me().cart : new HashMap<String, Integer>();
        Map<String, JsonObject> colors = new LinkedHashMap<>();
        for (JsonElement e : g.getAsJsonArray("skus")) {
            JsonObject k = e.getAsJsonObject();
            JsonObject color = colors.get(s(k, "color"));
            if (color == null) {
                color = obj("itemId", id, "itemName", s(g, "itemName"), "color", s(k, "color"), "itemCover", pic(id, "1"), "sizeList", new JsonArray());
                colors.put(s(k, "color"), color);
            }
            Integer n = cart.get(s(k, "skuId"));
            color.getAsJsonArray("sizeList").add(obj("skuId", s(k, "skuId"), "size", s(k, "size"), "color", s(k, "color"),
                    "storage", k.get("storage"), "salePrice", price(g), "status", 1, "pickAmount", n == null ? 0 : n));
        }
        return obj("discountTip", "库存充足，当天发货", "colors", list(new ArrayList<>(colors.values())));
    }

    private JsonObject collect(String itemId) {
        item(itemId);
        if (!me().collects.contains(itemId)) me().collects.addFirst(itemId);
        return null;
    }

    private JsonArray goodsPage(List<String> ids, Map<String, String> p) {
        List<JsonObject> list = new ArrayList<>();
        for (String id : ids) list.add(goods.get(id));
        return summaries(page(list, p));
    }

    // ------------------------------------------------------------------ coupons

    private JsonArray couponsByGoods(String goodsId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("coupons")) {
            JsonObject c = copy(e.getAsJsonObject());
            if (isEmpty(s(c, "goodsId")) || isEmpty(goodsId) || csv(s(c, "goodsId")).contains(goodsId)) {
                c.addProperty("receiveState", userCoupon(s(c, "couponSid")) != null ? 1 : 0);
                out.add(c);
            }
        }
        return out;
    }

    private JsonObject userCoupon(String sid) {
        if (current == null) return null;
        for (JsonObject c : current.coupons) if (s(c, "couponSid").equals(sid)) return c;
        return null;
    }

    private JsonObject receiveCoupon(String sid) {
        me();
        for (JsonElement e : data.getAsJsonArray("coupons")) {
            JsonObject t = e.getAsJsonObject();
            if (!s(t, "couponSid").equals(sid)) continue;
            if (userCoupon(sid) != null) throw new Fail("1802", "您已领取过该优惠券");
            if (t.get("surplusNum").getAsInt() <= 0) throw new Fail("1803", "优惠券已领完");
            t.addProperty("surplusNum", t.get("surplusNum").getAsInt() - 1);
            JsonObject c = copy(t);
            c.addProperty("couponUid", (int) nextId++);
            c.addProperty("couponState", 11);
            c.addProperty("receiveState", 1);
            current.coupons.add(c);
            return c;
        }
        throw new Fail("1801", "优惠券不存在");
    }

    private JsonArray userCoupons(String state) {
        JsonArray out = new JsonArray();
        for (JsonObject c : me().coupons) if (s(c, "couponState").equals(state)) out.add(c);
        return out;
    }

    // ------------------------------------------------------------------ cart

    private Map<String, Integer> amounts(String skusParam) {
        Map<String, Integer> out = new LinkedHashMap<>();
        for (String pair : csv(skusParam)) {
            String[] kv = pair.split(":");
            JsonObject k = skus.get(kv[0]);
            if (k == null) throw new Fail("1301", "商品规格不存在");
            if (!onShelf(goods.get(s(k, "itemId")))) throw new Fail("1302", "商品已下架");
            out.put(kv[0], kv.length > 1 ? num(kv[1], 0) : 0);
        }
        return out;
    }

    private void checkStorage(String skuId, int amount) {
        JsonObject k = skus.get(skuId);
        if (amount > k.get("storage").getAsInt()) {
            throw new Fail("1304", s(goods.get(s(k, "itemId")), "itemName") + " " + s(k, "color") + "/" + s(k, "size") + " 库存不足，仅剩" + s(k, "storage") + "件");
        }
    }

    private JsonObject cartAdd(String skusParam) {
        User u = me();
        Map<String, Integer> add = amounts(skusParam);
        int total = 0;
        for (Map.Entry<String, Integer> e : add.entrySet()) {
            Integer had = u.cart.get(e.getKey());
            if (e.getValue() > 0) checkStorage(e.getKey(), e.getValue() + (had == null ? 0 : had));
            total += Math.max(0, e.getValue());
        }
        if (total == 0) throw new Fail("1303", "请选择商品数量");
        for (Map.Entry<String, Integer> e : add.entrySet()) {
            if (e.getValue() > 0) u.cart.put(e.getKey(), e.getValue() + (u.cart.containsKey(e.getKey()) ? u.cart.get(e.getKey()) : 0));
        }
        return obj("cartCount", cartCount(u));
    }

    private void setAmounts(String skusParam) {
        User u = me();
        Map<String, Integer> set = amounts(skusParam);
        for (Map.Entry<String, Integer> e : set.entrySet()) if (e.getValue() > 0) checkStorage(e.getKey(), e.getValue());
        for (Map.Entry<String, Integer> e : set.entrySet()) {
            if (e.getValue() > 0) u.cart.put(e.getKey(), e.getValue());
            else u.cart.remove(e.getKey());
        }
    }

    private void removeItems(List<String> itemIds, boolean invalidOnly) {
        for (Iterator<String> i = me().cart.keySet().iterator(); i.hasNext(); ) {
            JsonObject g = goods.get(s(skus.get(i.next()), "itemId"));
            if (invalidOnly ? !onShelf(g) : itemIds.contains(s(g, "itemId"))) i.remove();
        }
    }

    private static int cartCount(User u) {
        int n = 0;
        for (int v : u.cart.values()) n += v;
        return n;
    }

    /** The cart grouped by goods: valid ones (or only those in itemIds), or the invalid ones. */
    private JsonArray cartItems(User u, List<String> itemIds, boolean valid) {
        Map<String, JsonObject> items = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> e : u.cart.entrySet()) {
            JsonObject k = skus.get(e.getKey()), g = goods.get(s(k, "itemId"));
            if (onShelf(g) != valid || (itemIds != null && !itemIds.contains(s(g, "itemId")))) continue;
            JsonObject item = items.get(s(g, "itemId"));
            if (item == null) {
                item = summary(g);
                item.addProperty("hasSelected", 1);
                item.addProperty("status", 1);
                item.addProperty("itemState", valid ? 1 : 0);
                item.addProperty("itemStateText", valid ? "" : "已下架");
                item.addProperty("itemCount", 0);
                item.addProperty("totalPrice", 0.0);
                item.addProperty("cartDetailStr", "");
                item.add("cartDetails", new JsonArray());
                items.put(s(g, "itemId"), item);
            }
            int n = e.getValue();
            item.getAsJsonArray("cartDetails").add(obj("skuId", e.getKey(), "color", s(k, "color"), "size", s(k, "size"),
                    "pickAmount", n, "salePrice", price(g), "storage", k.get("storage"), "status", 1));
            item.addProperty("itemCount", item.get("itemCount").getAsInt() + n);
            item.addProperty("totalPrice", item.get("totalPrice").getAsDouble() + n * price(g));
            item.addProperty("itemAmount", item.get("totalPrice").getAsDouble());
            item.addProperty("itemCountView", "共" + item.get("itemCount").getAsInt() + "件");
            item.addProperty("cartDetailStr", (s(item, "cartDetailStr").isEmpty() ? "" : s(item, "cartDetailStr") + "；")
                    + s(k, "color") + "/" + s(k, "size") + "×" + n);
        }
        return list(new ArrayList<>(items.values()));
    }

    private JsonObject cartInfo(User u) {
        JsonArray normal = cartItems(u, null, true);
        double total = 0;
        int count = 0;
        for (JsonElement e : normal) {
            total += e.getAsJsonObject().get("totalPrice").getAsDouble();
            count += e.getAsJsonObject().get("itemCount").getAsInt();
        }
        return obj("normalItemList", normal, "invalidItemList", cartItems(u, null, false), "totalPrice", "¥" + money(total),
                "desc", "共" + count + "件", "clearItemText", "清空失效商品");
    }

    private JsonObject cartDesc(List<String> itemIds) {
        int count = 0;
        double total = 0;
        for (JsonElement e : cartItems(me(), itemIds, true)) {
            count += e.getAsJsonObject().get("itemCount").getAsInt();
            total += e.getAsJsonObject().get("totalPrice").getAsDouble();
        }
        return obj("desc", "已选" + count + "件，共¥" + money(total), "count", count, "orderPrice", money(total));
    }

    // ------------------------------------------------------------------ order commit

    private JsonObject orderCommit(Map<String, String> p) {
        User u = me();
        JsonArray items = cartItems(u, csv(p.get("itemId")), true);
        if (items.size() == 0) throw new Fail("1401", "请选择要结算的商品");
        double goodsTotal = 0;
        int count = 0;
        for (JsonElement e : items) {
            goodsTotal += e.getAsJsonObject().get("totalPrice").getAsDouble();
            count += e.getAsJsonObject().get("itemCount").getAsInt();
        }
        JsonObject address = null;
        for (JsonObject a : u.addresses) {
            if (s(a, "addressId").equals(p.get("addressId"))) address = a;
        }
        for (JsonObject a : u.addresses) if (address == null && a.get("defaultFlag").getAsInt() == 1) address = a;
        if (address == null && !u.addresses.isEmpty()) address = u.addresses.get(0);
        JsonObject express = express(p.get("companyId"));
        JsonArray expressTypes = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("express")) {
            JsonObject x = copy(e.getAsJsonObject());
            x.addProperty("isSelected", s(x, "companyId").equals(s(express, "companyId")) ? "1" : "0");
            x.addProperty("value", s(x, "companyName"));
            expressTypes.add(x);
        }
        double freight = freight(express, goodsTotal);
        JsonArray coupons = new JsonArray();
        JsonObject chosen = null;
        for (JsonObject c : usableCoupons(u, items, goodsTotal)) {
            JsonObject x = copy(c);
            boolean sel = s(c, "couponUid").equals(p.get("couponId"));
            if (sel) chosen = c;
            x.addProperty("isSelected", sel ? "1" : "0");
            coupons.add(x);
        }
        double discount = chosen == null ? 0 : Double.parseDouble(s(chosen, "couponPrice"));
        double total = Math.max(0, goodsTotal + freight - discount);
        JsonArray payInfo = new JsonArray();
        payInfo.add(obj("key", "商品金额", "value", "¥" + money(goodsTotal), "deprecated", 1));
        payInfo.add(obj("key", "运费", "value", "¥" + money(freight), "deprecated", 1));
        payInfo.add(obj("key", "优惠券", "value", "-¥" + money(discount), "deprecated", 1));
        return obj("address", address, "payInfo", payInfo, "normalItemList", items, "invalidItemList", new JsonArray(), "expressType", expressTypes,
                "couponList", coupons, "couponSelected", chosen != null ? "-¥" + money(discount) : coupons.size() > 0 ? coupons.size() + "张可用" : "无可用优惠券",
                "normalItemTotalPrice", "¥" + money(goodsTotal), "expressSelected", s(express, "companyName"),
                "expressInfo", "满" + money(data.get("freeShippingOver").getAsDouble()) + "包邮", "totalCount", count,
                "totalOrderPrice", "¥" + money(total), "desc", "(含运费¥" + money(freight) + ")", "showRemark", 1);
    }

    private JsonObject express(String companyId) {
        JsonArray all = data.getAsJsonArray("express");
        for (JsonElement e : all) if (s(e.getAsJsonObject(), "companyId").equals(companyId)) return e.getAsJsonObject();
        return all.get(0).getAsJsonObject();
    }

    private double freight(JsonObject express, double goodsTotal) {
        return goodsTotal >= data.get("freeShippingOver").getAsDouble() ? 0 : express.get("fee").getAsDouble();
    }

    private List<JsonObject> usableCoupons(User u, JsonArray items, double goodsTotal) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : u.coupons) {
            if (c.get("couponState").getAsInt() != 11 || goodsTotal < Double.parseDouble(s(c, "couponLimit"))) continue;
            boolean fits = isEmpty(s(c, "goodsId"));
            for (JsonElement e : items) fits |= csv(s(c, "goodsId")).contains(s(e.getAsJsonObject(), "itemId"));
            if (fits) out.add(c);
        }
        return out;
    }

    private JsonObject saveOrder(Map<String, String> p) {
        User u = me();
        JsonObject address = null;
        for (JsonObject a : u.addresses) if (s(a, "addressId").equals(p.get("addressId"))) address = a;
        if (address == null) throw new Fail("1402", "请选择收货地址");
        List<String> itemIds = csv(p.get("itemId"));
        JsonArray lines = new JsonArray();
        double goodsTotal = 0;
        for (Map.Entry<String, Integer> e : u.cart.entrySet()) {
            JsonObject k = skus.get(e.getKey()), g = goods.get(s(k, "itemId"));
            if (!itemIds.contains(s(g, "itemId")) || !onShelf(g)) continue;
            if (e.getValue() > k.get("storage").getAsInt()) {
                return obj("errorMessage", s(g, "itemName") + " " + s(k, "color") + "/" + s(k, "size") + " 库存不足，请修改数量", "errorType", 2);
            }
            lines.add(obj("skuId", e.getKey(), "itemId", s(g, "itemId"), "count", e.getValue(), "price", price(g)));
            goodsTotal += e.getValue() * price(g);
        }
        if (lines.size() == 0) return obj("errorMessage", "商品已失效或已下单，请返回进货车查看", "errorType", 2);
        JsonObject express = express(p.get("companyId"));
        JsonObject coupon = null;
        for (JsonObject c : u.coupons) if (s(c, "couponUid").equals(p.get("couponId")) && c.get("couponState").getAsInt() == 11) coupon = c;
        if (coupon != null && goodsTotal < Double.parseDouble(s(coupon, "couponLimit"))) {
            return obj("errorMessage", "所选优惠券不满足使用条件", "errorType", 1);
        }
        double discount = coupon == null ? 0 : Double.parseDouble(s(coupon, "couponPrice"));
        double freight = freight(express, goodsTotal);
        for (JsonElement e : lines) {
            JsonObject l = e.getAsJsonObject(), k = skus.get(s(l, "skuId"));
            k.addProperty("storage", k.get("storage").getAsInt() - l.get("count").getAsInt());
            u.cart.remove(s(l, "skuId"));
        }
        if (coupon != null) coupon.addProperty("couponState", 22);
        String orderId = new SimpleDateFormat("yyMMdd").format(new Date()) + String.format("%04d", nextId++);
        JsonObject order = obj("orderId", orderId, "status", 110, "lines", lines, "address", copy(address),
                "companyId", s(express, "companyId"), "companyName", s(express, "companyName"), "couponUid", coupon == null ? "" : s(coupon, "couponUid"),
                "goodsTotal", goodsTotal, "freight", freight, "discount", discount, "total", Math.max(0, goodsTotal + freight - discount),
                "remark", p.get("remark") == null ? "" : p.get("remark"), "createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        u.orders.add(0, order);
        return obj("orderId", orderId, "orderPrice", "¥" + money(order.get("total").getAsDouble()));
    }

    // ------------------------------------------------------------------ pay

    JsonObject order(String orderId) {
        for (JsonObject o : me().orders) if (s(o, "orderId").equals(orderId)) return o;
        throw new Fail("1500", "订单不存在");
    }

    private JsonObject payView(JsonObject o) {
        if (o.get("status").getAsInt() != 110) throw new Fail("1501", "订单状态已变更，无需支付");
        JsonArray info = new JsonArray();
        info.add(obj("key", "订单编号", "value", s(o, "orderId")));
        info.add(obj("key", "商品金额", "value", "¥" + money(o.get("goodsTotal").getAsDouble())));
        info.add(obj("key", "运费", "value", "¥" + money(o.get("freight").getAsDouble())));
        info.add(obj("key", "优惠", "value", "-¥" + money(o.get("discount").getAsDouble())));
        info.add(obj("key", "账户余额", "value", "¥" + money(current.balance)));
        return obj("orderId", s(o, "orderId"), "totalPrice", money(o.get("total").getAsDouble()), "orderInfo", info);
    }

    /**
     * The wallet pays first: when its balance covers the order the order is paid here and nothing
     * is left to pay. Otherwise the channel's data is returned and the order stays unpaid until the
     * channel reports (which the stand-ins never do).
     */
    private JsonObject prePay(JsonObject o) {
        if (o.get("status").getAsInt() != 110) throw new Fail("1501", "订单状态已变更，无需支付");
        double total = o.get("total").getAsDouble();
        if (current.balance >= total) {
            current.balance -= total;
            o.addProperty("status", 140);
            o.addProperty("payWay", "余额支付");
            o.addProperty("payTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            o.addProperty("expressNo", "SF" + s(o, "orderId"));
            System.out.println("[stub] order " + s(o, "orderId") + " paid from wallet, balance " + money(current.balance));
            return obj("noNeedPay", "true");
        }
        String trade = "out_trade_no=" + s(o, "orderId") + "&total_amount=" + money(total);
        return obj("noNeedPay", "false", "alipayData", trade, "weixinPayData", obj("prepayid", "wx" + s(o, "orderId"), "package", "Sign=WXPay").toString());
    }

    private JsonObject payState(JsonObject o) {
        boolean paid = o.get("status").getAsInt() != 110 && o.get("status").getAsInt() != 310;
        return obj("orderId", s(o, "orderId"), "info", paid ? "支付成功" : "未支付", "type", o.get("status").getAsInt());
    }

    private JsonObject paySuccess(JsonObject o) {
        if (!o.has("payTime")) throw new Fail("1502", "订单尚未支付");
        JsonArray progress = new JsonArray();
        progress.add(obj("status", 1, "title", "支付成功", "message", s(o, "payTime")));
        progress.add(obj("status", 0, "title", "等待发货", "message", "预计3天内发货"));
        return obj("preDeliveryText", "预计3天内发货", "displaySetPrice", "0", "progressList", progress);
    }

    // ------------------------------------------------------------------ orders

    private static String statusText(int status) {
        return status == 110 ? "待付款" : status == 140 ? "处理中" : status == 160 ? "已完成" : "已取消";
    }

    private JsonArray orderList(Map<String, String> p) {
        int status = num(p.get("orderStatus"), 400);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : me().orders) if (status == 400 || o.get("status").getAsInt() == status) list.add(o);
        JsonArray out = new JsonArray();
        for (JsonObject o : page(list, p)) out.add(orderView(o, false));
        return out;
    }

    private JsonObject orderView(JsonObject o, boolean detail) {
        int status = o.get("status").getAsInt();
        Map<String, JsonObject> items = new LinkedHashMap<>();
        JsonArray skuList = new JsonArray();
        int count = 0;
        for (JsonElement e : o.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject(), k = skus.get(s(l, "skuId")), g = goods.get(s(l, "itemId"));
            int n = l.get("count").getAsInt();
            count += n;
            JsonObject item = items.get(s(g, "itemId"));
            if (item == null) {
                item = summary(g);
                item.addProperty("itemCount", 0);
                items.put(s(g, "itemId"), item);
            }
            item.addProperty("itemCount", item.get("itemCount").getAsInt() + n);
            item.addProperty("itemCountView", "×" + item.get("itemCount").getAsInt());
            skuList.add(obj("orderSkuId", s(o, "orderId") + "-" + s(k, "skuId"), "skuId", s(k, "skuId"), "itemId", s(g, "itemId"),
                    "itemName", s(g, "itemName"), "itemCover", pic(s(g, "itemId"), "1"), "skuColor", s(k, "color"), "skuSize", s(k, "size"),
                    "skuPrice", l.get("price"), "skuPriceView", "¥" + money(l.get("price").getAsDouble()), "purchaseQuantity", "" + n,
                    "boughtQuantity", n, "status", statusText(status)));
        }
        JsonArray actions = new JsonArray();
        if (status == 110) {
            actions.add(obj("action", 55, "text", "取消订单"));
            actions.add(obj("action", 10, "text", "去支付"));
        }
        JsonArray labels = new JsonArray(), info = new JsonArray();
        labels.add(obj("title", "实付：¥" + money(o.get("total").getAsDouble())));
        info.add("订单编号：" + s(o, "orderId"));
        info.add("下单时间：" + s(o, "createTime"));
        if (o.has("payWay")) info.add("支付方式：" + s(o, "payWay"));
        if (!s(o, "remark").isEmpty()) info.add("备注：" + s(o, "remark"));
        JsonObject v = obj("orderId", s(o, "orderId"), "status", status, "statusText", statusText(status), "topTip", statusText(status),
                "middleTip", "共" + count + "件商品 合计：¥" + money(o.get("total").getAsDouble()), "totalCount", "" + count,
                "totalAmount", money(o.get("total").getAsDouble()), "orderPrice", "¥" + money(o.get("total").getAsDouble()),
                "itemList", list(new ArrayList<>(items.values())), "skuList", skuList, "skuCount", "" + skuList.size(), "actionList", actions,
                "bottomLabels", labels, "orderInfo", info, "orderPriceInfo", "商品¥" + money(o.get("goodsTotal").getAsDouble()) + " 运费¥"
                        + money(o.get("freight").getAsDouble()) + " 优惠-¥" + money(o.get("discount").getAsDouble()),
                "companyId", s(o, "companyId"), "companyName", s(o, "companyName"), "expressNo", s(o, "expressNo"));
        if (status == 110) v.add("orderAction", obj("action", 10, "text", "去支付"));
        if (detail) {
            v.add("orderAddress", o.get("address"));
            JsonArray pay = new JsonArray(), groups = new JsonArray();
            pay.add(obj("key", "商品金额", "value", "¥" + money(o.get("goodsTotal").getAsDouble()), "deprecated", 1));
            pay.add(obj("key", "运费", "value", "¥" + money(o.get("freight").getAsDouble()), "deprecated", 1));
            pay.add(obj("key", "优惠券", "value", "-¥" + money(o.get("discount").getAsDouble()), "deprecated", 1));
            pay.add(obj("key", "实付金额", "value", "¥" + money(o.get("total").getAsDouble()), "deprecated", 1));
            v.add("payInfo", pay);
            groups.add(obj("header", obj("title", s(o, "companyName") + (o.has("expressNo") ? " " + s(o, "expressNo") : "")), "skuList", skuList));
            v.add("skus", groups);
        }
        orders.decorate(o, v, detail);
        return v;
    }

    JsonElement cancelOrder(JsonObject o) {
        if (o.get("status").getAsInt() != 110) throw new Fail("1601", "该订单已支付或已取消，无法取消");
        o.addProperty("status", 310);
        for (JsonElement e : o.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject(), k = skus.get(s(l, "skuId"));
            k.addProperty("storage", k.get("storage").getAsInt() + l.get("count").getAsInt());
        }
        for (JsonObject c : current.coupons) if (s(c, "couponUid").equals(s(o, "couponUid"))) c.addProperty("couponState", 11);
        return null;
    }

    /** Puts the order's goods back into the cart, as far as they are on sale and in stock. */
    private JsonObject rebuy(JsonObject o) {
        int added = 0;
        for (JsonElement e : o.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject(), k = skus.get(s(l, "skuId"));
            Integer had = current.cart.get(s(l, "skuId"));
            int n = Math.min(l.get("count").getAsInt() + (had == null ? 0 : had), k.get("storage").getAsInt());
            if (onShelf(goods.get(s(l, "itemId"))) && n > 0) {
                current.cart.put(s(l, "skuId"), n);
                added++;
            }
        }
        if (added == 0) throw new Fail("1604", "商品已下架或库存不足");
        return obj("cartCount", cartCount(current));
    }

    private JsonArray packages(Map<String, String> p) {
        JsonArray out = new JsonArray();
        for (JsonObject o : me().orders) {
            int want = "1".equals(p.get("packageStatus")) ? 160 : 140;
            if (!o.has("expressNo") || o.get("status").getAsInt() != want) continue;
            JsonObject v = orders.pack(o, orderView(o, true));
            if (v != null) out.add(v);
        }
        return out;
    }

    private JsonElement confirmReceipt(String expressNo) {
        for (JsonObject o : me().orders) {
            if (s(o, "expressNo").equals(expressNo) && !isEmpty(expressNo)) {
                if (o.get("status").getAsInt() != 140) throw new Fail("1603", "该包裹已确认收货");
                o.addProperty("status", 160);
                o.addProperty("receivedAt", System.currentTimeMillis());
                return null;
            }
        }
        throw new Fail("1602", "未找到该物流单号");
    }

    // ------------------------------------------------------------------ addresses

    private JsonArray regions(String parentId) {
        JsonArray level = data.getAsJsonArray("regions");
        if (isEmpty(parentId)) return strip(level);
        JsonArray found = findChildren(level, parentId);
        return found == null ? new JsonArray() : strip(found);
    }

    private static JsonArray findChildren(JsonArray level, String id) {
        if (level == null) return null;
        for (JsonElement e : level) {
            JsonObject r = e.getAsJsonObject();
            if (s(r, "addrId").equals(id)) return r.has("child") ? r.getAsJsonArray("child") : new JsonArray();
            JsonArray found = findChildren(r.getAsJsonArray("child"), id);
            if (found != null) return found;
        }
        return null;
    }

    private static JsonArray strip(JsonArray level) {
        JsonArray out = new JsonArray();
        for (JsonElement e : level) out.add(obj("addrId", e.getAsJsonObject().get("addrId"), "addrName", e.getAsJsonObject().get("addrName")));
        return out;
    }

    private JsonObject address(String id) {
        for (JsonObject a : me().addresses) if (s(a, "addressId").equals(id)) return a;
        throw new Fail("1700", "收货地址不存在");
    }

    private JsonObject saveAddress(Map<String, String> p, JsonObject a) {
        User u = me();
        if (isEmpty(p.get("userName"))) throw new Fail("1701", "请填写收货人姓名");
        if (isEmpty(p.get("phone")) || !p.get("phone").matches("1\\d{10}")) throw new Fail("1702", "请填写正确的手机号码");
        if (isEmpty(p.get("provinceId")) || isEmpty(p.get("cityId")) || isEmpty(p.get("distId"))) throw new Fail("1703", "请选择所在地区");
        if (isEmpty(p.get("address"))) throw new Fail("1704", "请填写详细地址");
        if (a == null) {
            a = obj("addressId", nextId++, "defaultFlag", u.addresses.isEmpty() ? 1 : 0);
            u.addresses.add(a);
        }
        for (String k : new String[]{"userName", "phone", "zipCode", "address", "provinceId", "provinceName", "cityId", "cityName", "distId", "districtName"}) {
            a.addProperty(k, p.get(k) == null ? "" : p.get(k));
        }
        a.addProperty("fullAddress", s(a, "provinceName") + s(a, "cityName") + s(a, "districtName") + s(a, "address"));
        return a;
    }

    private JsonObject deleteAddress(JsonObject a) {
        current.addresses.remove(a);
        if (a.get("defaultFlag").getAsInt() == 1 && !current.addresses.isEmpty()) current.addresses.get(0).addProperty("defaultFlag", 1);
        return a;
    }

    private JsonObject setDefault(JsonObject a) {
        for (JsonObject o : current.addresses) o.addProperty("defaultFlag", o == a ? 1 : 0);
        return a;
    }

    // ------------------------------------------------------------------ web pages

    static boolean isWebPage(String path) {
        for (String w : new String[]{"register/agreement", "ministore/agreement", "activity", "activityios/", "goods/", "activityhistory/",
                "toutiao", "articleios/", "articlelist/", "help", "returns/", "userPoint/rules"}) {
            if (path.equals(w) || (w.endsWith("/") && path.startsWith(w))) return true;
        }
        return false;
    }

    synchronized String webPage(String path, Map<String, String> p) {
        String title, body;
        if (path.endsWith("agreement")) {
            title = "用户注册协议";
            body = "<p>欢迎注册。注册即表示您同意本平台的服务条款与隐私政策。</p>";
        } else if (path.equals("userPoint/rules")) {
            title = "积分规则";
            body = ShopBill.rules(this);
        } else if (path.startsWith("goods/") && goods.containsKey(path.substring(6))) {
            JsonObject g = goods.get(path.substring(6));
            title = s(g, "itemName");
            body = "<p>¥" + money(price(g)) + "</p>";
        } else if (path.equals("activity") && p.get("param") != null) {
            JsonObject a = activity(p.get("param"));
            title = s(a, "title");
            body = "<p>" + s(a, "desc") + "</p><p><a href=\"coupon::1\">领取优惠券</a></p>";
            for (JsonElement id : a.getAsJsonArray("items")) {
                body += "<p><a href=\"goods::" + id.getAsString() + "\">" + s(goods.get(id.getAsString()), "itemName") + "</a></p>";
            }
        } else if (path.startsWith("returns/")) {
            title = ShopReturns.page(path)[0];
            body = ShopReturns.page(path)[1];
        } else if (path.equals("help") && p.get("topic") != null) {
            JsonObject t = ShopSupport.helpTopic(data, p.get("topic"));
            title = s(t, "title");
            body = "<p>" + s(t, "answer") + "</p>";
        } else if (path.startsWith("articleios/")) {
            JsonObject a = ShopWeb.of(this).article(path.substring(11));
            title = s(a, "title");
            body = "<p>" + s(a, "content") + "</p>";
        } else {
            title = "页面";
            body = "<p>" + path + "</p>";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    // ------------------------------------------------------------------ helpers

    private JsonObject item(String id) {
        JsonObject g = goods.get(id);
        if (g == null) throw new Fail("1201", "商品不存在");
        return g;
    }

    /** Best-selling first. */
    static final Comparator<JsonObject> BY_SALES = new Comparator<JsonObject>() {
        @Override
        public int compare(JsonObject a, JsonObject b) {
            return b.get("sales").getAsInt() - a.get("sales").getAsInt();
        }
    };

    private static boolean onShelf(JsonObject g) {
        return g.get("onShelf").getAsBoolean();
    }

    private static double price(JsonObject g) {
        return g.get("price").getAsDouble();
    }

    private static String pic(String itemId, String n) {
        return "{base}img/goods-" + itemId + "-" + n + ".png";
    }

    /** A goods entry as the lists show it (CartInfo.CartItem fields). */
    private static JsonObject summary(JsonObject g) {
        return obj("itemId", s(g, "itemId"), "itemName", s(g, "itemName"), "itemCover", pic(s(g, "itemId"), "1"),
                "salePrice", price(g), "salePriceView", "¥" + money(price(g)), "saleAmountView", "已售" + s(g, "sales") + "件",
                "desc", s(g, "itemName"), "itemState", onShelf(g) ? 1 : 0);
    }

    private static JsonArray summaries(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject g : list) out.add(summary(g));
        return out;
    }

    static <T> List<T> page(List<T> list, Map<String, String> p) {
        int per = num(p.get("itemPerPage"), 20), page = Math.max(1, num(p.get("currentPage"), 1));
        int from = Math.min(list.size(), (page - 1) * per);
        return list.subList(from, Math.min(list.size(), from + per));
    }

    private static JsonArray list(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject o : list) out.add(o);
        return out;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? null : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static JsonObject copy(JsonObject o) {
        return new JsonParser().parse(o.toString()).getAsJsonObject();
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static List<String> csv(String s) {
        List<String> out = new ArrayList<>();
        if (s != null) for (String x : s.split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
        return out;
    }

    private static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
