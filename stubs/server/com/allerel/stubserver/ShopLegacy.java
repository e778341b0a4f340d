/*
 * Answers the older order, payment, goods and cart endpoints from the shared shop data, reshaping
 * it into the older field layout. state maps stored statuses onto the older codes: 110 gives 10
 * and 160 gives 40. A status of 140 gives 20 while any line's SKU is listed in delayedSkus and has
 * no refund, and 30 otherwise; every other status gives 0. The cart endpoints change the user's
 * cart, a map from SKU id to count, and answer with the cart regrouped by goods through cartList.
 * Bad input is reported by throwing Shop.Fail with a code and a message.
 */
package com.allerel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.allerel.stubserver.Shop.obj;
import static com.allerel.stubserver.Shop.s;

/**
 * The older endpoints (order/*, invoiceRecord/*, v2/pay/*, ic/item/detail, user/cart/*) the first
 * generation of the order, cart and goods screens calls, over the same orders, wallet, cart and
 * stock the newer endpoints use. The older screens know the states 10 (unpaid), 20 (paid, not all
 * shipped), 30 (shipped), 40 (received) and 0 (cancelled); orders are keyed by orderSn, the order
 * number, and a colour and size (specialId) is a SKU.
 */
public class ShopLegacy {
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /** The older state of an order. */
    static int state(Shop shop, JsonObject o) {
        int st = o.get("status").getAsInt();
        if (st == 110) return 10;
        if (st == 160) return 40;
        if (st != 140) return 0;
        for (JsonElement e : o.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject();
            for (JsonElement k : shop.data.getAsJsonArray("delayedSkus")) {
                if (k.getAsString().equals(s(l, "skuId")) && !l.has("refund")) return 20;
            }
        }
        return 30;
    }

    private static String stateText(int state) {
        return state == 10 ? "待付款" : state == 20 ? "待发货" : state == 30 ? "待收货" : state == 40 ? "已完成" : "已取消";
    }

    private static long time(JsonObject o, String key) {
        try {
            return o.has(key) ? TIME.parse(s(o, key)).getTime() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /** The order's goods, one row per goods with one special per colour and size; ids from the order number. */
    private static JsonArray details(Shop shop, JsonObject o) {
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        String seq = s(o, "orderId").substring(6);
        int n = 0;
        for (JsonElement e : o.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject(), k = shop.skus.get(s(l, "skuId")), g = shop.goods.get(s(l, "itemId"));
            int count = l.get("count").getAsInt();
            JsonObject d = rows.get(s(g, "itemId"));
            if (d == null) {
                d = obj("detailId", Long.parseLong(seq + String.format("%02d", rows.size() + 1)), "goodsId", s(g, "itemId"),
                        "goodsName", s(g, "itemName"), "goodsImage", "{base}img/goods-" + s(g, "itemId") + "-1.png",
                        "goodsPrice", l.get("price"), "goodsPayPrice", l.get("price"), "goodsNum", 0, "orderSpecialList", new JsonArray());
                rows.put(s(g, "itemId"), d);
            }
            d.addProperty("goodsNum", d.get("goodsNum").getAsInt() + count);
            d.getAsJsonArray("orderSpecialList").add(obj("specialId", Integer.parseInt(seq + String.format("%02d", ++n)),
                    "sepecialId", Integer.parseInt(s(k, "skuId")), "specialColor", s(k, "color"), "specialSize", s(k, "size"),
                    "specialArtno", s(k, "skuId"), "detialCount", count, "addTime", time(o, "createTime")));
        }
        JsonArray out = new JsonArray();
        for (JsonObject d : rows.values()) out.add(d);
        return out;
    }

    private static JsonObject submitted(Shop shop, JsonObject o) {
        int state = state(shop, o), count = 0;
        for (JsonElement e : o.getAsJsonArray("lines")) count += e.getAsJsonObject().get("count").getAsInt();
        return obj("orderSn", Long.parseLong(s(o, "orderId")), "orderState", state, "orderStateDesc", stateText(state),
                "shippingFee", o.get("freight"), "orderAmount", o.get("goodsTotal").getAsDouble() + o.get("freight").getAsDouble(),
                "orderCouponAmount", o.get("discount"), "goodsNum", count, "distributionMode", Integer.parseInt(s(o, "companyId")),
                "addTime", time(o, "createTime"), "endTime", o.has("payDeadline") ? o.get("payDeadline").getAsLong() : 0,
                "orderDetailListVo", details(shop, o));
    }

    /** GET order/queryOrderList?orderState&currentPage&itemPerPage: the user's orders in one older state. */
    static JsonArray orderList(Shop shop, Map<String, String> p) {
        if (p.get("orderState") == null) throw new Shop.Fail("1701", "订单状态不能为空");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : shop.me().orders) if (String.valueOf(state(shop, o)).equals(p.get("orderState"))) list.add(o);
        JsonArray out = new JsonArray();
        for (JsonObject o : Shop.page(list, p)) out.add(submitted(shop, o));
        return out;
    }

    private static JsonObject order(Shop shop, String orderSn) {
        if (orderSn == null || orderSn.isEmpty()) throw new Shop.Fail("1702", "订单号不能为空");
        return shop.order(orderSn);
    }

    /** GET order/cancelOrder?orderSn: an unpaid order is cancelled, its stock and coupon given back. */
    static JsonElement cancel(Shop shop, Map<String, String> p) {
        return shop.cancelOrder(order(shop, p.get("orderSn")));
    }

    /** GET order/queryOrderListDetail and invoiceRecord/queryCompletedOrderDetailList?orderState=40: one order. */
    static JsonObject detail(Shop shop, Map<String, String> p) {
        JsonObject o = order(shop, p.get("orderSn"));
        if (p.get("orderState") != null && !p.get("orderState").equals("" + state(shop, o))) throw new Shop.Fail("1703", "订单状态已变更，请刷新");
        return detail(shop, o, o.getAsJsonArray("lines"));
    }

    private static JsonObject detail(Shop shop, JsonObject o, JsonArray lines) {
        int state = state(shop, o);
        JsonObject a = o.getAsJsonObject("address"), copy = Shop.copy(o);
        copy.add("lines", lines);
        JsonObject d = obj("orderSn", Long.parseLong(s(o, "orderId")), "orderState", state, "orderStateDesc", stateText(state),
                "shippingFee", o.get("freight").getAsInt(), "orderAmount", o.get("total"), "orderCouponAmount", o.get("discount").getAsInt(),
                "addTime", time(o, "createTime"), "finnshedTime", time(o, "payTime"), "shippingState", state == 30 ? 1 : state == 40 ? 2 : 0,
                "address", obj("orderSn", Long.parseLong(s(o, "orderId")), "userName", s(a, "userName"), "phone", s(a, "phone"),
                        "provinceName", s(a, "provinceName"), "cityName", s(a, "cityName"), "districtName", s(a, "districtName"),
                        "address", s(a, "address"), "addressId", a.get("addressId")), "orderDetailVos", details(shop, copy));
        if (state >= 30) {
            d.addProperty("shippingName", s(o, "companyName"));
            d.addProperty("shippingCode", s(o, "expressNo"));
        }
        return d;
    }

    /**
     * GET invoiceRecord/queryWaitGoodsList?orderSn&orderState&state: the order's packages of one kind:
     * 1 shipped (to confirm), 0 still to ship, 10 cancelled after payment.
     */
    static JsonArray packages(Shop shop, Map<String, String> p) {
        JsonObject o = order(shop, p.get("orderSn"));
        JsonArray lines = new JsonArray(), out = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject();
            boolean delayed = false;
            for (JsonElement k : shop.data.getAsJsonArray("delayedSkus")) delayed |= k.getAsString().equals(s(l, "skuId"));
            String kind = l.has("refund") ? "10" : delayed ? "0" : "1";
            if (o.get("status").getAsInt() >= 140 && o.get("status").getAsInt() <= 160 && kind.equals(p.get("state"))) lines.add(l);
        }
        if (lines.size() > 0) out.add(detail(shop, o, lines));
        return out;
    }

    /** GET invoiceRecord/confirmGoods?orderSn&shippingCode: a shipped order is received. */
    static JsonElement confirm(Shop shop, Map<String, String> p) {
        JsonObject o = order(shop, p.get("orderSn"));
        if (state(shop, o) != 30) throw new Shop.Fail("1603", "该订单不能确认收货");
        if (!s(o, "expressNo").equals(p.get("shippingCode"))) throw new Shop.Fail("1602", "未找到该物流单号");
        o.addProperty("status", 160);
        o.addProperty("receiveTime", TIME.format(new Date()));
        return null;
    }

    /** The unpaid orders a payment names (paymentData [{orderSn}]) and their sum. */
    private static List<JsonObject> payOrders(Shop shop, Map<String, String> p) {
        List<JsonObject> list = new ArrayList<>();
        if (p.get("paymentData") == null) throw new Shop.Fail("1704", "请选择要支付的订单");
        for (JsonElement e : new JsonParser().parse(p.get("paymentData")).getAsJsonArray()) {
            JsonObject o = order(shop, s(e.getAsJsonObject(), "orderSn"));
            if (o.get("status").getAsInt() != 110) throw new Shop.Fail("1501", "订单状态已变更，无需支付");
            list.add(o);
        }
        if (list.isEmpty()) throw new Shop.Fail("1704", "请选择要支付的订单");
        return list;
    }

    /** POST v2/pay/balancePayment: the wallet pays all the named orders, or none when it is short. */
    static JsonElement payByBalance(Shop shop, Map<String, String> p) {
        Shop.User u = shop.me();
        double sum = 0;
        List<JsonObject> list = payOrders(shop, p);
        for (JsonObject o : list) sum += o.get("total").getAsDouble();
        if (u.balance < sum - 0.001) throw new Shop.Fail("1503", "余额不足");
        u.balance -= sum;
        for (JsonObject o : list) {
            o.addProperty("status", 140);
            o.addProperty("payWay", "余额支付");
            o.addProperty("payTime", TIME.format(new Date()));
            // The tracking number is made up at payment as SF plus the order number, so confirm
            // accepts only that value as the shippingCode.
            o.addProperty("expressNo", "SF" + s(o, "orderId"));
        }
        return null;
    }

    /** POST v2/pay/weichat/wxPrePayment and alipay/alipayPrePayment: the channel's data; orders stay unpaid until it reports. */
    static JsonElement prePay(Shop shop, Map<String, String> p, boolean weixin) {
        // No payment service is contacted here. The prepay id, the package and the order string
        // are built only from the joined order numbers and the sum, and the orders stay unpaid.
        StringBuilder sns = new StringBuilder();
        double sum = 0;
        for (JsonObject o : payOrders(shop, p)) {
            sns.append(sns.length() == 0 ? "" : ",").append(s(o, "orderId"));
            sum += o.get("total").getAsDouble();
        }
        if ("1".equals(p.get("blendPayment"))) sum = Math.max(0, sum - shop.me().balance);
        if (weixin) return obj("prepayid", "wx" + sns, "package", "Sign=WXPay", "total", Shop.money(sum));
        return new JsonPrimitive("out_trade_no=" + sns + "&total_amount=" + Shop.money(sum));
    }

    // ------------------------------------------------------------------ the older cart and goods detail

    private static JsonObject goods(Shop shop, String goodsId) {
        JsonObject g = goodsId == null ? null : shop.goods.get(goodsId);
        if (g == null) throw new Shop.Fail("1300", "商品不存在");
        return g;
    }

    /** One colour and size of a goods, as the spec selector reads it, with the count the cart holds. */
    private static JsonObject special(Shop shop, JsonObject k) {
        Integer n = shop.me().cart.get(s(k, "skuId"));
        return obj("specialId", Integer.parseInt(s(k, "skuId")), "goodsId", s(k, "itemId"), "specialColor", s(k, "color"),
                "specialSize", s(k, "size"), "specialArtno", s(k, "skuId"), "specialStorage", k.get("storage"), "detialCount", n == null ? 0 : n);
    }

    /** GET ic/item/detail?goodsId: the goods with its colours and sizes; on sale for a week from now. */
    static JsonObject goodsDetail(Shop shop, Map<String, String> p) {
        JsonObject g = goods(shop, p.get("goodsId"));
        JsonArray specials = new JsonArray();
        int storage = 0;
        for (JsonElement e : g.getAsJsonArray("skus")) {
            JsonObject k = e.getAsJsonObject();
            specials.add(obj("specialId", Integer.parseInt(s(k, "skuId")), "goodsId", s(g, "itemId"), "specialColor", s(k, "color"),
                    "specialSize", s(k, "size"), "specialArtno", s(k, "skuId"), "specialStorage", k.get("storage"), "detialCount", 0));
            storage += k.get("storage").getAsInt();
        }
        return obj("goodsId", Long.parseLong(s(g, "itemId")), "goodsName", s(g, "itemName"), "goodsPrice", g.get("price"),
                "goodsState", g.get("onShelf").getAsBoolean() ? 1 : 0, "remainderTime", System.currentTimeMillis() + 7 * 24 * 3600 * 1000L,
                "goodsStorage", storage, "goodsSaleNum", 0, "saleAmount", g.get("sales"), "itemCover", "{base}img/goods-" + s(g, "itemId") + "-1.png",
                "specialList", specials);
    }

    /** GET user/cart/list (and the answer of add and update): the cart by goods, each with its colours and sizes. */
    static JsonArray cartList(Shop shop) {
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> e : shop.me().cart.entrySet()) {
            JsonObject k = shop.skus.get(e.getKey()), g = shop.goods.get(s(k, "itemId"));
            JsonObject c = rows.get(s(g, "itemId"));
            if (c == null) {
                c = obj("goodsId", Long.parseLong(s(g, "itemId")), "goodsName", s(g, "itemName"), "goodsPrice", g.get("price"),
                        "goodsState", g.get("onShelf").getAsBoolean() ? 1 : 0, "goodsSaleNum", 0, "goodsCount", 0, "goodsAmount", 0.0,
                        "itemCover", "{base}img/goods-" + s(g, "itemId") + "-1.png", "listCartDetial", new JsonArray());
                rows.put(s(g, "itemId"), c);
            }
            JsonObject d = special(shop, k);
            d.addProperty("cartDetialId", Long.parseLong(e.getKey()));
            c.getAsJsonArray("listCartDetial").add(d);
            c.addProperty("goodsCount", c.get("goodsCount").getAsInt() + e.getValue());
            c.addProperty("goodsAmount", c.get("goodsAmount").getAsDouble() + e.getValue() * g.get("price").getAsDouble());
        }
        JsonArray out = new JsonArray();
        for (JsonObject c : rows.values()) out.add(c);
        return out;
    }

    /** The colours and sizes an add or update names, checked against the goods and its stock. */
    private static Map<String, Integer> counts(Shop shop, Map<String, String> p, boolean adding) {
        JsonObject g = goods(shop, p.get("goodsId"));
        if (!g.get("onShelf").getAsBoolean()) throw new Shop.Fail("1302", "商品已下架");
        Map<String, Integer> out = new LinkedHashMap<>();
        for (JsonElement e : new JsonParser().parse(p.get("listCartDetial") == null ? "[]" : p.get("listCartDetial")).getAsJsonArray()) {
            JsonObject k = shop.skus.get(s(e.getAsJsonObject(), "specialId"));
            if (k == null || !s(k, "itemId").equals(s(g, "itemId"))) throw new Shop.Fail("1301", "商品规格不存在");
            Integer had = shop.me().cart.get(s(k, "skuId"));
            int n = e.getAsJsonObject().get("detialCount").getAsInt() + (adding && had != null ? had : 0);
            if (n > k.get("storage").getAsInt()) {
                throw new Shop.Fail("1304", s(g, "itemName") + " " + s(k, "color") + "/" + s(k, "size") + " 库存不足，仅剩" + s(k, "storage") + "件");
            }
            out.put(s(k, "skuId"), n);
        }
        return out;
    }

    /** POST user/cart/add {goodsId, listCartDetial:[{specialId, detialCount}]}: the counts are added to the cart. */
    static JsonArray cartAdd(Shop shop, Map<String, String> p) {
        Map<String, Integer> add = counts(shop, p, true);
        int total = 0;
        for (int n : add.values()) total += n;
        if (total == 0) throw new Shop.Fail("1303", "请选择商品数量");
        for (Map.Entry<String, Integer> e : add.entrySet()) if (e.getValue() > 0) shop.me().cart.put(e.getKey(), e.getValue());
        return cartList(shop);
    }

    /** POST user/cart/update: the named colours and sizes of one goods take the new counts; 0 takes one out. */
    static JsonArray cartUpdate(Shop shop, Map<String, String> p) {
        for (Map.Entry<String, Integer> e : counts(shop, p, false).entrySet()) {
            if (e.getValue() > 0) shop.me().cart.put(e.getKey(), e.getValue());
            else shop.me().cart.remove(e.getKey());
        }
        return cartList(shop);
    }

    /** GET user/cart/preUpdate?goodsId: the goods' colours and sizes with the counts the cart holds. */
    static JsonArray cartSpecials(Shop shop, Map<String, String> p) {
        JsonArray out = new JsonArray();
        for (JsonElement e : goods(shop, p.get("goodsId")).getAsJsonArray("skus")) out.add(special(shop, e.getAsJsonObject()));
        return out;
    }

    /** POST user/cart/delete {cartIds:[{goodsId}]}: those goods leave the cart. */
    static JsonElement cartDelete(Shop shop, Map<String, String> p) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : new JsonParser().parse(p.get("cartIds") == null ? "[]" : p.get("cartIds")).getAsJsonArray()) {
            ids.add(s(e.getAsJsonObject(), "goodsId"));
        }
        if (ids.isEmpty()) throw new Shop.Fail("1305", "请选择要删除的商品");
        for (java.util.Iterator<String> i = shop.me().cart.keySet().iterator(); i.hasNext(); ) {
            if (ids.contains(s(shop.skus.get(i.next()), "itemId"))) i.remove();
        }
        return null;
    }

    /** GET user/cart/tip: the line above the cart, the free-shipping threshold. */
    static JsonObject cartTip(Shop shop) {
        return obj("info", "全场满" + Shop.money(shop.data.get("freeShippingOver").getAsDouble()) + "元包邮");
    }
}
