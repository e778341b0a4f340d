package com.allerel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rankings computed from the orders the server holds (buyers by pieces bought, goods by pieces
 * sent to a province), the ranking scratch-card coupon that each user receives once into their
 * coupons, and the replenishment requests each user makes for sold-out goods with the goods they
 * bought (the "我要补货" list).
 */
public class ShopRanking {
    private static final Map<Shop.User, List<String>> requests = new IdentityHashMap<>();
    private static int nextUid = 90001;

    private ShopRanking() {
    }

    /** The goods the user has asked to have restocked, oldest first. */
    public static synchronized List<String> requests(Shop.User u) {
        List<String> r = requests.get(u);
        if (r == null) requests.put(u, r = new ArrayList<>());
        return r;
    }

    /** Pieces per goods in the user's orders that are not cancelled, sent to the province by id or name (null: anywhere). */
    private static Map<String, Integer> bought(Shop.User u, String provinceId, String province) {
        Map<String, Integer> out = new LinkedHashMap<>();
        for (JsonObject o : u.orders) {
            JsonObject a = o.getAsJsonObject("address");
            if (o.get("status").getAsInt() == 310 || (province != null && !provinceId.equals(Shop.s(a, "provinceId"))
                    && !province.equals(Shop.s(a, "provinceName")))) continue;
            for (JsonElement e : o.getAsJsonArray("lines")) {
                String id = Shop.s(e.getAsJsonObject(), "itemId");
                Integer n = out.get(id);
                out.put(id, (n == null ? 0 : n) + e.getAsJsonObject().get("count").getAsInt());
            }
        }
        return out;
    }

    private static int total(Map<String, Integer> m) {
        int n = 0;
        for (int v : m.values()) n += v;
        return n;
    }

    /** Goods ids by pieces, most first. */
    private static List<String> byCount(final Map<String, Integer> m) {
        List<String> ids = new ArrayList<>(m.keySet());
        Collections.sort(ids, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return m.get(b) - m.get(a);
            }
        });
        return ids;
    }

    private static JsonObject goods(Shop shop, String itemId, String amountView) {
        JsonObject g = shop.goods.get(itemId);
        double price = g.get("price").getAsDouble();
        return Shop.obj("itemId", itemId, "itemName", Shop.s(g, "itemName"), "itemCover", "{base}img/goods-" + itemId + "-1.png",
                "salePrice", price, "salePriceView", "¥" + Shop.money(price), "saleAmountView", amountView);
    }

    // ------------------------------------------------------------------ buyer ranking

    private static List<Shop.User> buyers(Shop shop) {
        List<Shop.User> list = new ArrayList<>(shop.users.values());
        final Map<Shop.User, Integer> pieces = new IdentityHashMap<>();
        for (Shop.User u : list) pieces.put(u, total(bought(u, null, null)));
        Collections.sort(list, new Comparator<Shop.User>() {
            @Override
            public int compare(Shop.User a, Shop.User b) {
                int d = pieces.get(b) - pieces.get(a);
                return d != 0 ? d : Long.compare(a.info.get("userId").getAsLong(), b.info.get("userId").getAsLong());
            }
        });
        return list;
    }

    private static JsonObject buyer(Shop.User u, String desc) {
        JsonArray pics = new JsonArray();
        for (String id : byCount(bought(u, null, null))) if (pics.size() < 4) pics.add("{base}img/goods-" + id + "-1.png");
        String province = u.orders.isEmpty() ? "" : Shop.s(u.orders.get(0).getAsJsonObject("address"), "provinceName");
        return Shop.obj("rankingId", Shop.s(u.info, "userId"), "nickName", Shop.s(u.info, "nickName"), "userAvatar",
                "{base}img/avatar-" + Shop.s(u.info, "userId") + ".png", "desc", desc, "pics", pics, "provinceStr", province);
    }

    /** All buyers by pieces bought; the signed-in user's own place as currentUser. */
    static synchronized JsonObject list(Shop shop, Shop.User me) {
        JsonArray rankings = new JsonArray();
        JsonObject mine = null;
        List<Shop.User> list = buyers(shop);
        for (Shop.User u : list) {
            String pieces = "进货" + total(bought(u, null, null)) + "件";
            rankings.add(buyer(u, pieces));
            if (u == me) mine = buyer(u, "第" + (list.indexOf(u) + 1) + "名 " + pieces);
        }
        return Shop.obj("subTitle", "按累计进货件数排名", "rankings", rankings, "currentUser", mine);
    }

    /** The goods a ranked buyer bought, most pieces first. */
    static synchronized JsonArray items(Shop shop, String rankingId) {
        for (Shop.User u : shop.users.values()) {
            if (!Shop.s(u.info, "userId").equals(rankingId)) continue;
            Map<String, Integer> m = bought(u, null, null);
            JsonArray out = new JsonArray();
            for (String id : byCount(m)) out.add(goods(shop, id, "进货" + m.get(id) + "件"));
            return out;
        }
        throw new Shop.Fail("2001", "榜单不存在");
    }

    // ------------------------------------------------------------------ region ranking

    static JsonArray regions(JsonObject data) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("regions")) {
            JsonObject r = e.getAsJsonObject();
            out.add(Shop.obj("regionId", Shop.s(r, "addrId"), "regionName", Shop.s(r, "addrName"), "pic",
                    "{base}img/region-" + Shop.s(r, "addrId") + ".png", "selected", out.size() == 0 ? "1" : "0"));
        }
        return out;
    }

    /** The goods sent to the province (by id or name) in all users' orders, most pieces first. */
    static synchronized JsonArray regionRank(Shop shop, Map<String, String> p) {
        String id = p.get("regionId");
        String name = null;
        for (JsonElement r : shop.data.getAsJsonArray("regions")) {
            if (Shop.s(r.getAsJsonObject(), "addrId").equals(id)) name = Shop.s(r.getAsJsonObject(), "addrName");
        }
        if (name == null) throw new Shop.Fail("2002", "地区不存在");
        Map<String, Integer> m = new LinkedHashMap<>();
        for (Shop.User u : shop.users.values()) {
            for (Map.Entry<String, Integer> e : bought(u, id, name).entrySet()) m.put(e.getKey(), (m.containsKey(e.getKey()) ? m.get(e.getKey()) : 0) + e.getValue());
        }
        JsonArray out = new JsonArray();
        for (String g : byCount(m)) out.add(goods(shop, g, name + "已售" + m.get(g) + "件"));
        return out;
    }

    // ------------------------------------------------------------------ scratch-card coupon

    private static JsonObject held(Shop.User u, String sid) {
        for (JsonObject c : u.coupons) if (Shop.s(c, "couponSid").equals(sid)) return c;
        return null;
    }

    /** The card pops up until the user has received its coupon. */
    static synchronized JsonObject coupon(Shop.User u, JsonObject data) {
        JsonObject c = data.getAsJsonObject("rankingCoupon");
        return Shop.obj("popUp", held(u, Shop.s(c, "couponSid")) == null ? 1 : 0, "title", "恭喜你获得", "subtitle", "排行榜刮刮乐",
                "desc", Shop.s(c, "couponDesc") + "，有效期至" + Shop.s(c, "couponEnd"), "couponSid", Shop.s(c, "couponSid"),
                "couponTitle", Shop.s(c, "couponPrice") + "元");
    }

    static synchronized JsonObject receive(Shop.User u, JsonObject data, String sid) {
        JsonObject t = data.getAsJsonObject("rankingCoupon");
        if (!Shop.s(t, "couponSid").equals(sid)) throw new Shop.Fail("1801", "优惠券不存在");
        if (held(u, sid) != null) throw new Shop.Fail("1802", "您已领取过该优惠券");
        JsonObject c = Shop.copy(t);
        c.addProperty("couponUid", nextUid++);
        c.addProperty("couponState", 11);
        c.addProperty("receiveState", 1);
        u.coupons.add(c);
        return c;
    }

    // ------------------------------------------------------------------ replenishment

    private static boolean soldOut(Shop shop, String itemId) {
        for (JsonElement k : shop.goods.get(itemId).getAsJsonArray("skus")) if (k.getAsJsonObject().get("storage").getAsInt() > 0) return false;
        return true;
    }

    /** Whether the detail page offers a replenishment request (goodsState 2): on sale, every size sold out. */
    static void decorateDetail(Shop shop, JsonObject g, JsonObject d) {
        if (g.get("onShelf").getAsBoolean() && soldOut(shop, Shop.s(g, "itemId"))) {
            d.addProperty("goodsState", 2);
            d.addProperty("buttonText", "申请补货");
        }
    }

    private static JsonObject button(int type, String title, String color) {
        return Shop.obj("type", type, "title", title, "foregound", color, "borderColor", color, "background", "ffffff");
    }

    /** The goods the user bought and the ones asked for, each with what can be done now. */
    static synchronized JsonObject records(Shop shop, Shop.User u, Map<String, String> p) {
        List<String> ids = new ArrayList<>(bought(u, null, null).keySet());
        for (String id : requests(u)) if (!ids.contains(id)) ids.add(id);
        List<JsonObject> list = new ArrayList<>();
        int waiting = 0;
        for (String id : ids) {
            JsonObject row = goods(shop, id, "");
            boolean on = shop.goods.get(id).get("onShelf").getAsBoolean(), out = soldOut(shop, id);
            if (!on) row.add("buttonView", button(0, "已下架", "999999"));
            else if (!out) row.add("buttonView", button(2, "加入进货车", "ff6a3c"));
            else if (requests(u).contains(id)) row.add("buttonView", button(0, "补货中", "999999"));
            else row.add("buttonView", button(1, "申请补货", "ff6a3c"));
            if (on && out && requests(u).contains(id)) waiting++;
            list.add(row);
        }
        JsonArray page = new JsonArray();
        for (JsonObject o : Shop.page(list, p)) page.add(o);
        return Shop.obj("list", page, "desc", waiting == 0 ? "" : "已申请补货" + waiting + "款，到货后可在此直接加入进货车");
    }

    static synchronized JsonObject submit(Shop shop, Shop.User u, String itemId) {
        if (itemId == null || itemId.trim().isEmpty()) throw new Shop.Fail("2101", "请选择要补货的商品");
        JsonObject g = shop.goods.get(itemId);
        if (g == null) throw new Shop.Fail("1201", "商品不存在");
        if (!g.get("onShelf").getAsBoolean()) throw new Shop.Fail("2102", "商品已下架，无法申请补货");
        if (!soldOut(shop, itemId)) throw new Shop.Fail("2103", "该商品有货，可直接加入进货车");
        if (requests(u).contains(itemId)) throw new Shop.Fail("2104", "您已申请过该商品补货，请耐心等待");
        requests(u).add(itemId);
        return null;
    }
}
