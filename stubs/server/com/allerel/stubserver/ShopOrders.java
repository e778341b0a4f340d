package com.allerel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.allerel.stubserver.Shop.money;
import static com.allerel.stubserver.Shop.obj;
import static com.allerel.stubserver.Shop.s;

/**
 * The stand-in server's after-sale side of orders: the payment deadline (an unpaid order is
 * cancelled when it passes), what each ordered SKU is doing after payment (shipped in the order's
 * package, or delayed when its supplier is out, data.json "delayedSkus"), cancelling one or all
 * delayed SKUs of a paid order with a refund to the wallet that completes after a while, the
 * logistics trace, SKU progress, refund records, and the retail prices a buyer sets for the goods
 * of an order.
 */
public class ShopOrders {
    /** How long an order may stay unpaid, and how long a refund takes to reach the wallet. */
    public long payWindowMs = 30 * 60 * 1000L, refundMs = 3000;
    private final Shop shop;
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    ShopOrders(Shop shop) {
        this.shop = shop;
    }

    private static String now() {
        return TIME.format(new Date());
    }

    /** The pay deadline, set the first time the server sees the order after it is saved. */
    private long deadline(JsonObject o) {
        if (!o.has("payDeadline")) o.addProperty("payDeadline", System.currentTimeMillis() + payWindowMs);
        return o.get("payDeadline").getAsLong();
    }

    /** Cancels the user's unpaid orders whose deadline has passed and pays out refunds that are due. */
    void tick(Shop.User u) {
        for (JsonObject o : u.orders) {
            if (o.get("status").getAsInt() == 110 && System.currentTimeMillis() > deadline(o)) shop.cancelOrder(o);
            for (JsonElement e : o.getAsJsonArray("lines")) {
                JsonObject r = e.getAsJsonObject().getAsJsonObject("refund");
                if (r != null && r.get("state").getAsInt() == 1 && System.currentTimeMillis() >= r.get("due").getAsLong()) {
                    r.addProperty("state", 2);
                    r.addProperty("doneTime", now());
                    u.balance += r.get("amount").getAsDouble();
                }
            }
        }
    }

    /** The cancel needs a reason from the list the app was offered. */
    void checkReason(Map<String, String> p) {
        for (JsonElement e : shop.data.getAsJsonArray("cancelReasons")) {
            if (s(e.getAsJsonObject(), "key").equals(p.get("cancelType"))) return;
        }
        throw new Shop.Fail("1605", "请选择取消原因");
    }

    /** shipped, delayed or cancelled for a paid order; "" before payment. */
    String state(JsonObject o, JsonObject l) {
        if (l.has("state")) return s(l, "state");
        int st = o.get("status").getAsInt();
        if (st == 110 || st == 310) return "";
        for (JsonElement k : shop.data.getAsJsonArray("delayedSkus")) if (k.getAsString().equals(s(l, "skuId"))) return "delayed";
        return "shipped";
    }

    private JsonObject[] line(String orderSkuId) {
        String id = orderSkuId == null ? "" : orderSkuId;
        for (JsonObject o : shop.me().orders) {
            for (JsonElement e : o.getAsJsonArray("lines")) {
                if (id.equals(s(o, "orderId") + "-" + s(e.getAsJsonObject(), "skuId"))) return new JsonObject[]{o, e.getAsJsonObject()};
            }
        }
        throw new Shop.Fail("1610", "商品不存在");
    }

    /** A line as SkuItem reads it, with what it is doing now. */
    private JsonObject sku(JsonObject o, JsonObject l) {
        JsonObject k = shop.skus.get(s(l, "skuId")), g = shop.goods.get(s(l, "itemId"));
        int n = l.get("count").getAsInt();
        JsonObject v = obj("orderSkuId", s(o, "orderId") + "-" + s(l, "skuId"), "skuId", s(l, "skuId"), "itemId", s(l, "itemId"),
                "itemName", s(g, "itemName"), "itemCover", "{base}img/goods-" + s(g, "itemId") + "-1.png", "skuColor", s(k, "color"),
                "skuSize", s(k, "size"), "skuPrice", l.get("price"), "skuPriceView", "¥" + money(l.get("price").getAsDouble()),
                "purchaseQuantity", "" + n, "boughtQuantity", n, "detailStr", s(k, "color") + " / " + s(k, "size") + "  ×" + n);
        JsonObject prices = o.getAsJsonObject("salePrices");
        if (prices != null && prices.has(s(l, "itemId"))) v.addProperty("storeSalePriceView", "零售价 ¥" + money(prices.get(s(l, "itemId")).getAsDouble()));
        String st = state(o, l);
        JsonObject r = l.getAsJsonObject("refund");
        if (r != null) v.add("actionView", obj("action", 60, "text", (r.get("state").getAsInt() == 1 ? "退款中 ¥" : "已退款 ¥") + money(r.get("amount").getAsDouble())));
        else if (st.equals("shipped")) v.add("actionView", obj("action", o.get("status").getAsInt() == 160 ? 50 : 35, "text", o.get("status").getAsInt() == 160 ? "已签收" : "已发货"));
        else if (st.equals("delayed")) v.add("actionView", obj("action", 40, "text", "延期发货"));
        return v;
    }

    /** Adds to an order view what the after-sale side knows: countdown, actions, SKU states and groups. */
    void decorate(JsonObject o, JsonObject v, boolean detail) {
        int status = o.get("status").getAsInt();
        JsonArray skus = new JsonArray(), actions = v.getAsJsonArray("actionList");
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        boolean delayed = false;
        for (JsonElement e : o.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject(), sku = sku(o, l);
            skus.add(sku);
            String st = l.has("refund") ? "cancelled" : state(o, l);
            delayed |= st.equals("delayed");
            if (!groups.containsKey(st)) groups.put(st, new JsonArray());
            groups.get(st).add(sku);
        }
        v.add("skuList", skus);
        long countDown = deadline(o);
        for (JsonElement e : actions) if (e.getAsJsonObject().get("action").getAsInt() == 10) e.getAsJsonObject().addProperty("countDown", countDown);
        if (status == 110) {
            v.add("orderAction", obj("action", 10, "text", "去支付", "desc", "需支付 ¥" + money(o.get("total").getAsDouble()) + " 元", "countDown", countDown));
        } else {
            if (status != 140) actions.add(obj("action", 70, "text", "再次购买"));
            if (status != 310) actions.add(obj("action", 14, "text", "设置零售价"));
            if (status != 140) v.add("orderAction", obj("action", 70, "text", "再次购买", "desc", "实付 ¥" + money(o.get("total").getAsDouble())));
        }
        if (!detail) return;
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonArray> g : groups.entrySet()) {
            String title = g.getKey().equals("shipped") ? s(o, "companyName") + " " + s(o, "expressNo") : g.getKey().equals("delayed") ? "延期发货"
                    : g.getKey().equals("cancelled") ? "已取消" : "待付款";
            JsonObject group = obj("header", obj("title", title, "desc", g.getKey().equals("delayed") ? "供应商缺货，到货后尽快发出" : ""), "skuList", g.getValue());
            if (g.getKey().equals("delayed") && delayed) group.add("action", obj("action", 58, "text", "取消延期商品"));
            out.add(group);
        }
        v.add("skus", out);
    }

    /** The order's package as PackagesFragment reads it: only its shipped SKUs, each with the order it came in; null when nothing was shipped. */
    JsonObject pack(JsonObject o, JsonObject v) {
        JsonArray skus = new JsonArray();
        int count = 0;
        for (JsonElement e : o.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject();
            if (!state(o, l).equals("shipped")) continue;
            JsonObject sku = sku(o, l);
            JsonArray orderInfo = new JsonArray();
            orderInfo.add(obj("orderId", s(o, "orderId"), "quantity", s(l, "count")));
            sku.add("orderInfo", orderInfo);
            skus.add(sku);
            count += l.get("count").getAsInt();
        }
        if (count == 0) return null;
        v.add("skuList", skus);
        v.addProperty("totalCount", "" + count);
        return v;
    }

    /** Cancels one delayed SKU of a paid order (orderSkuId), refunding it. */
    JsonElement cancelSku(Map<String, String> p) {
        JsonObject[] ol = line(p.get("orderSkuId"));
        if (!state(ol[0], ol[1]).equals("delayed") || ol[1].has("refund")) throw new Shop.Fail("1611", "该商品已发货或已取消，无法取消");
        refund(ol[0], ol[1]);
        return null;
    }

    /** Cancels every delayed SKU of a paid order (orderId), refunding them. */
    JsonElement cancelDelayed(Map<String, String> p) {
        JsonObject o = shop.order(p.get("orderId"));
        int n = 0;
        for (JsonElement e : o.getAsJsonArray("lines")) {
            if (state(o, e.getAsJsonObject()).equals("delayed") && !e.getAsJsonObject().has("refund")) {
                refund(o, e.getAsJsonObject());
                n++;
            }
        }
        if (n == 0) throw new Shop.Fail("1612", "该订单没有可取消的延期商品");
        return null;
    }

    private void refund(JsonObject o, JsonObject l) {
        double amount = l.get("count").getAsInt() * l.get("price").getAsDouble();
        l.addProperty("state", "cancelled");
        l.add("refund", obj("state", 1, "amount", amount, "time", now(), "due", System.currentTimeMillis() + refundMs));
        JsonObject k = shop.skus.get(s(l, "skuId"));
        k.addProperty("storage", k.get("storage").getAsInt() + l.get("count").getAsInt());
        boolean all = true;
        for (JsonElement e : o.getAsJsonArray("lines")) all &= e.getAsJsonObject().has("refund");
        if (all) o.addProperty("status", 310);
    }

    private JsonArray trace(JsonObject o) {
        JsonArray t = new JsonArray();
        if (o.get("status").getAsInt() == 160) t.add(obj("status", 1, "title", "已签收", "message", "您的快件已签收，感谢使用" + s(o, "companyName")));
        t.add(obj("status", t.size() == 0 ? 1 : 0, "title", "运输中", "message", "快件已发往" + s(o.getAsJsonObject("address"), "cityName")));
        t.add(obj("status", 0, "title", "已揽件", "message", s(o, "companyName") + "已收取快件 " + s(o, "payTime")));
        return t;
    }

    private JsonObject info(JsonObject o, JsonObject skuInfo) {
        JsonObject a = Shop.copy(o.getAsJsonObject("address"));
        return obj("expressNo", s(o, "expressNo"), "expressName", s(o, "companyName"), "orderAddress", a, "expressInfo", trace(o), "orderSkuInfo", skuInfo);
    }

    /** The trace of the package a shipped SKU travels in (orderExpressUrl/{orderSkuId}). */
    JsonObject orderExpress(String orderSkuId) {
        JsonObject[] ol = line(orderSkuId);
        if (!state(ol[0], ol[1]).equals("shipped") || s(ol[0], "expressNo").isEmpty()) throw new Shop.Fail("1620", "该商品尚未发货");
        return info(ol[0], sku(ol[0], ol[1]));
    }

    /** The trace of a package by company and number (expressMessageUrl). */
    JsonObject expressMessage(Map<String, String> p) {
        for (JsonObject o : shop.me().orders) {
            if (!s(o, "expressNo").isEmpty() && s(o, "expressNo").equals(p.get("expressNo")) && s(o, "companyId").equals(p.get("companyId"))) return info(o, null);
        }
        throw new Shop.Fail("1621", "未查询到物流信息");
    }

    /** The steps of one ordered SKU (orderProgressUrl/{orderSkuId}). */
    JsonObject progress(String orderSkuId) {
        JsonObject[] ol = line(orderSkuId);
        JsonObject o = ol[0], l = ol[1];
        String st = state(o, l);
        JsonArray steps = new JsonArray();
        steps.add(obj("status", 1, "title", "下单成功", "message", s(o, "createTime")));
        steps.add(obj("status", o.has("payTime") ? 1 : 0, "title", "支付成功", "message", s(o, "payTime")));
        if (l.has("refund")) steps.add(obj("status", 1, "title", "已取消", "message", "货款将退回账户余额"));
        else if (st.equals("delayed")) steps.add(obj("status", 1, "title", "延期发货", "message", "供应商缺货，到货后尽快发出"));
        steps.add(obj("status", st.equals("shipped") ? 1 : 0, "title", "已发货", "message", st.equals("shipped") ? s(o, "companyName") + " " + s(o, "expressNo") : ""));
        steps.add(obj("status", st.equals("shipped") && o.get("status").getAsInt() == 160 ? 1 : 0, "title", "已签收"));
        JsonObject v = obj("orderSkuInfo", sku(o, l), "progressList", steps);
        if (st.equals("delayed") && !l.has("refund")) {
            v.addProperty("illustration", "不想等了可以取消该商品，货款退回账户余额");
            v.add("action", obj("action", 57, "text", "取消该商品"));
        }
        return v;
    }

    /** Refunding (1) or refunded (2) SKUs, newest first. */
    JsonArray refunds(String state, Map<String, String> p) {
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonObject o : shop.me().orders) {
            for (JsonElement e : o.getAsJsonArray("lines")) {
                JsonObject r = e.getAsJsonObject().getAsJsonObject("refund");
                if (r != null && s(r, "state").equals(state)) list.add(sku(o, e.getAsJsonObject()));
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject x : Shop.page(list, p)) out.add(x);
        return out;
    }

    /** An order's refunding (1) or refunded (2) SKUs as RefundDetailFragment reads them (user/refund/v2/detail/{orderId}/{state}). */
    JsonArray refundDetail(String orderId, String state, Map<String, String> p) {
        JsonObject o = shop.order(orderId);
        JsonArray skus = new JsonArray();
        double total = 0;
        boolean done = state.equals("2");
        for (JsonElement e : o.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject(), r = l.getAsJsonObject("refund"), k = shop.skus.get(s(l, "skuId"));
            if (r == null || !s(r, "state").equals(state)) continue;
            double amount = r.get("amount").getAsDouble();
            JsonArray details = new JsonArray();
            details.add(obj("key", "退款金额", "value", "¥" + money(amount)));
            details.add(obj("key", "退回账户", "value", "账户余额"));
            details.add(obj("key", "申请时间", "value", s(r, "time")));
            if (done) details.add(obj("key", "到账时间", "value", s(r, "doneTime")));
            JsonObject v = sku(o, l);
            v.addProperty("skuName", s(k, "color") + " / " + s(k, "size"));
            v.addProperty("refundTime", done ? s(r, "doneTime") : s(r, "time"));
            v.addProperty("refundAmount", "¥" + money(amount));
            v.add("details", details);
            skus.add(v);
            total += amount;
        }
        JsonArray out = new JsonArray();
        JsonObject v = obj("orderId", orderId, "totalAmount", "退款合计 ¥" + money(total), "desc", "取消商品的货款退回账户余额", "skuList", skus);
        for (JsonObject x : Shop.page(java.util.Collections.singletonList(v), p)) out.add(x);
        return out;
    }

    /** The refund of one SKU (refundProgressUrl/{orderSkuId}). */
    JsonObject refundProgress(String orderSkuId) {
        JsonObject[] ol = line(orderSkuId);
        JsonObject r = ol[1].getAsJsonObject("refund");
        if (r == null) throw new Shop.Fail("1630", "该商品没有退款记录");
        boolean done = r.get("state").getAsInt() == 2;
        JsonArray steps = new JsonArray(), pay = new JsonArray();
        steps.add(obj("status", 1, "title", "取消商品，申请退款", "message", s(r, "time")));
        steps.add(obj("status", 1, "title", "退款处理中"));
        steps.add(obj("status", done ? 1 : 0, "title", "退款成功", "message", done ? "已退回账户余额 " + s(r, "doneTime") : ""));
        pay.add(obj("key", "退款金额", "value", "¥" + money(r.get("amount").getAsDouble()), "deprecated", 1));
        pay.add(obj("key", "退回账户", "value", "账户余额", "deprecated", 1));
        return obj("refundPrice", "¥" + money(r.get("amount").getAsDouble()), "progressList", steps, "payInfo", pay, "orderSku", sku(ol[0], ol[1]));
    }

    private JsonObject paidOrder(String orderId) {
        JsonObject o = shop.order(orderId);
        if (o.get("status").getAsInt() != 140 && o.get("status").getAsInt() != 160) throw new Shop.Fail("1640", "订单未支付，无法设置零售价");
        return o;
    }

    /** The goods of a paid order with their retail prices (toUpdateStoreSalePriceUrl?orderId). */
    JsonObject salePrices(String orderId) {
        JsonObject o = paidOrder(orderId), prices = o.getAsJsonObject("salePrices");
        Map<String, JsonObject> items = new LinkedHashMap<>();
        for (JsonElement e : o.getAsJsonArray("lines")) {
            JsonObject l = e.getAsJsonObject(), g = shop.goods.get(s(l, "itemId")), it = items.get(s(l, "itemId"));
            if (l.has("refund")) continue;
            if (it == null) {
                it = obj("itemId", s(l, "itemId"), "itemName", s(g, "itemName"), "itemCover", "{base}img/goods-" + s(g, "itemId") + "-1.png",
                        "skuPrice", l.get("price"), "skuPriceView", "¥" + money(l.get("price").getAsDouble()), "boughtQuantity", 0, "canSetSalePrice", 1);
                if (prices != null && prices.has(s(l, "itemId"))) it.add("storeSalePrice", prices.get(s(l, "itemId")));
                items.put(s(l, "itemId"), it);
            }
            it.addProperty("boughtQuantity", it.get("boughtQuantity").getAsInt() + l.get("count").getAsInt());
            it.addProperty("detailStr", "共" + it.get("boughtQuantity").getAsInt() + "件");
        }
        JsonArray list = new JsonArray();
        for (JsonObject it : items.values()) list.add(it);
        return obj("orderPaidAmount", o.get("total"), "notice", "零售价不能低于进货价，设置后在订单详情中显示", "items", list);
    }

    /** Saves "itemId:price,..." for a paid order; -1 clears a price. */
    JsonElement updateSalePrices(Map<String, String> p) {
        JsonObject o = paidOrder(p.get("orderId"));
        JsonObject prices = o.has("salePrices") ? o.getAsJsonObject("salePrices") : new JsonObject(), next = Shop.copy(prices);
        String data = p.get("data") == null ? "" : p.get("data");
        if (data.trim().isEmpty()) throw new Shop.Fail("1641", "请设置零售价");
        for (String pair : data.split(",")) {
            String[] kv = pair.split(":");
            double price;
            try {
                price = Double.parseDouble(kv[1]);
            } catch (Exception e) {
                throw new Shop.Fail("1642", "请输入正确的零售价");
            }
            JsonObject line = null;
            for (JsonElement e : o.getAsJsonArray("lines")) if (s(e.getAsJsonObject(), "itemId").equals(kv[0])) line = e.getAsJsonObject();
            if (line == null) throw new Shop.Fail("1643", "商品不在该订单中");
            if (price == -1) next.remove(kv[0]);
            else if (price < 0) throw new Shop.Fail("1642", "请输入正确的零售价");
            else if (price < line.get("price").getAsDouble()) {
                throw new Shop.Fail("1644", s(shop.goods.get(kv[0]), "itemName") + " 零售价不能低于进货价¥" + money(line.get("price").getAsDouble()));
            } else next.addProperty(kv[0], Math.round(price * 100) / 100.0);
        }
        o.add("salePrices", next);
        return null;
    }
}
