package com.allerel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.allerel.stubserver.Shop.money;
import static com.allerel.stubserver.Shop.obj;
import static com.allerel.stubserver.Shop.s;

/**
 * The bill and VIP side of the stand-in server. The bill is worked out from the orders the user
 * has paid (status 140/160), their points and their returns batches, month by month. Points come
 * from the seed's gift ("vip".points), one point per yuan of each paid order, and go out through
 * exchanges in the points mall, which give the user the mall item's coupon. The level follows the
 * points earned in total; the VIP service list is the seed's special channels.
 */
public class ShopBill {
    private static final Map<Shop.User, List<JsonObject>> exchanges = new IdentityHashMap<>();
    private static int nextUid = 90001;

    static synchronized List<JsonObject> exchanges(Shop.User u) {
        List<JsonObject> l = exchanges.get(u);
        if (l == null) exchanges.put(u, l = new ArrayList<>());
        return l;
    }

    private static JsonObject vip(Shop shop) {
        return shop.data.getAsJsonObject("vip");
    }

    private static boolean paid(JsonObject o) {
        int st = o.get("status").getAsInt();
        return st == 140 || st == 160;
    }

    /** Every points move, oldest first: {time, amount (signed), title, desc, icon}. */
    static synchronized List<JsonObject> moves(Shop shop, Shop.User u) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject gift = vip(shop).getAsJsonObject("points");
        String id = s(u.info, "userId");
        if (gift.has(id)) out.add(obj("time", s(vip(shop), "giftTime"), "amount", gift.get(id).getAsInt(), "title", "新人赠送积分", "desc", "注册赠送", "icon", 3));
        List<JsonObject> orders = new ArrayList<>(u.orders);
        java.util.Collections.reverse(orders);
        for (JsonObject o : orders) {
            int n = (int) Math.floor(o.get("total").getAsDouble());
            if (paid(o) && n > 0) out.add(obj("time", s(o, "createTime"), "amount", n, "title", "购物获得积分", "desc", "订单" + s(o, "orderId"), "icon", 1));
        }
        out.addAll(exchanges(u));
        return out;
    }

    /** Points available now (earned less spent). */
    public static synchronized int points(Shop shop, Shop.User u) {
        int n = 0;
        for (JsonObject m : moves(shop, u)) n += m.get("amount").getAsInt();
        return n;
    }

    private static int earned(Shop shop, Shop.User u) {
        int n = 0;
        for (JsonObject m : moves(shop, u)) n += Math.max(0, m.get("amount").getAsInt());
        return n;
    }

    /** The level and points fields of the user info. */
    static synchronized void userInfo(Shop shop, Shop.User u, JsonObject i) {
        int total = earned(shop, u);
        JsonObject level = null, next = null;
        for (JsonElement e : vip(shop).getAsJsonArray("levels")) {
            if (total >= e.getAsJsonObject().get("from").getAsInt()) level = e.getAsJsonObject();
            else if (next == null) next = e.getAsJsonObject();
        }
        i.addProperty("levelId", level.get("levelId").getAsInt());
        i.addProperty("levelName", s(level, "levelName"));
        i.addProperty("availablePoint", String.valueOf(points(shop, u)));
        i.addProperty("totalPoint", String.valueOf(total));
        i.addProperty("memberRight", s(vip(shop), "memberRight"));
        i.addProperty("specialChannelPic", s(vip(shop).getAsJsonObject("channels"), "pic"));
        String tip = next == null ? "您已是最高等级会员" : "再获得<font color='#FF6A3C'>" + (next.get("from").getAsInt() - total) + "</font>积分升级为" + s(next, "levelName");
        i.addProperty("memberTip", tip);
        i.addProperty("pointGap", tip);
        if (next != null) i.addProperty("nextLevel", s(next, "levelName"));
    }

    // ------------------------------------------------------------------ points

    /** The moves of one month ("yyyy-MM"), newest first; type 1 only gains, 2 only spending. */
    static synchronized JsonArray record(Shop shop, Shop.User u, Map<String, String> p) {
        String month = month(p.get("month"));
        String type = p.get("type") == null ? "" : p.get("type");
        List<JsonObject> rows = new ArrayList<>();
        int balance = 0;
        for (JsonObject m : moves(shop, u)) {
            int n = m.get("amount").getAsInt();
            balance += n;
            if (!s(m, "time").startsWith(month) || ("1".equals(type) && n < 0) || ("2".equals(type) && n > 0)) continue;
            rows.add(0, obj("date", s(m, "time").substring(5, 10), "time", s(m, "time").substring(11, 16), "amount", (n > 0 ? "+" : "") + n,
                    "title", s(m, "title"), "desc", s(m, "desc"), "availableAmount", "可用积分 " + balance, "icon", m.get("icon").getAsInt()));
        }
        JsonArray out = new JsonArray();
        for (JsonObject r : Shop.page(rows, p)) out.add(r);
        return out;
    }

    /** The mall: the points the user holds and the coupons on offer with their price in points. */
    static synchronized JsonObject mall(Shop shop, Shop.User u, Map<String, String> p) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : vip(shop).getAsJsonArray("mall")) {
            JsonObject m = e.getAsJsonObject(), c = coupon(shop, s(m, "couponSid"));
            JsonArray desc = new JsonArray();
            desc.add("剩余" + s(c, "surplusNum") + "张");
            desc.add(s(m, "point") + "积分");
            items.add(obj("mallItemId", s(m, "mallItemId"), "couponPrice", s(c, "couponPrice"), "displayLabel", s(c, "displayLabel"),
                    "couponTitle", s(c, "couponTitle"), "avaliableDesc", s(c, "couponStart") + "-" + s(c, "couponEnd"), "desc", desc,
                    "tipTitle", "确认兑换", "subTipTitle", "将使用" + s(m, "point") + "积分兑换" + s(c, "couponTitle"),
                    "buttonView", obj("title", "立即兑换", "type", 500, "foregound", "ffffff", "background", "ff6a3c")));
        }
        JsonArray out = new JsonArray();
        for (JsonObject i : Shop.page(items, p)) out.add(i);
        return obj("totalPoint", String.valueOf(points(shop, u)), "items", out);
    }

    /** Spends the item's points on its coupon, which the user then holds (unused, state 11). */
    static synchronized JsonObject exchange(Shop shop, Shop.User u, Map<String, String> p) {
        JsonObject m = null;
        for (JsonElement e : vip(shop).getAsJsonArray("mall")) if (s(e.getAsJsonObject(), "mallItemId").equals(p.get("mallItemId"))) m = e.getAsJsonObject();
        if (m == null) throw new Shop.Fail("1851", "兑换商品不存在");
        int cost = m.get("point").getAsInt();
        if (points(shop, u) < cost) throw new Shop.Fail("1852", "积分不足，无法兑换");
        JsonObject t = coupon(shop, s(m, "couponSid"));
        if (t.get("surplusNum").getAsInt() <= 0) throw new Shop.Fail("1853", "优惠券已兑完");
        t.addProperty("surplusNum", t.get("surplusNum").getAsInt() - 1);
        JsonObject c = Shop.copy(t);
        c.addProperty("couponUid", nextUid++);
        c.addProperty("couponState", 11);
        c.addProperty("receiveState", 1);
        c.addProperty("mallItemId", s(m, "mallItemId"));
        u.coupons.add(c);
        exchanges(u).add(obj("time", now(), "amount", -cost, "title", "积分兑换", "desc", s(t, "couponTitle"), "icon", 2, "coupon", c));
        return obj("availablePoint", String.valueOf(points(shop, u)));
    }

    /** The coupons got by exchange, newest first; couponState 1 the unused ones, 2 the others. */
    static synchronized JsonObject exchanged(Shop shop, Shop.User u, Map<String, String> p) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject x : exchanges(u)) {
            JsonObject c = x.getAsJsonObject("coupon");
            String state = c.get("couponState").getAsInt() == 11 ? "1" : "2";
            if (p.get("couponState") != null && !p.get("couponState").isEmpty() && !p.get("couponState").equals(state)) continue;
            items.add(0, obj("mallItemId", s(c, "mallItemId"), "couponPrice", s(c, "couponPrice"), "displayLabel", s(c, "displayLabel"),
                    "couponTitle", s(c, "couponTitle"), "avaliableDesc", s(x, "time").substring(0, 10) + " 兑换", "couponState", state));
        }
        JsonArray out = new JsonArray();
        for (JsonObject i : Shop.page(items, p)) out.add(i);
        return obj("totalPoint", String.valueOf(points(shop, u)), "items", out);
    }

    static String rules(Shop shop) {
        return "<p>" + s(vip(shop), "rules") + "</p>";
    }

    /** The special channels as the VIP service list reads them (one object holding the list). */
    static JsonArray channels(Shop shop, Map<String, String> p) {
        JsonObject ch = vip(shop).getAsJsonObject("channels");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : ch.getAsJsonArray("list")) list.add(obj("specialChannelId", s(e.getAsJsonObject(), "specialChannelId"),
                "name", s(e.getAsJsonObject(), "name"), "url", s(e.getAsJsonObject(), "url")));
        JsonArray infos = new JsonArray(), out = new JsonArray();
        for (JsonObject c : Shop.page(list, p)) infos.add(c);
        out.add(obj("title", s(ch, "title"), "specialChannelInfos", infos));
        return out;
    }

    /** The goods of a special channel (GoodsEventFragment's source "specialChannel"). */
    static List<JsonObject> channelGoods(Shop shop, String id) {
        for (JsonElement e : vip(shop).getAsJsonObject("channels").getAsJsonArray("list")) {
            if (!s(e.getAsJsonObject(), "specialChannelId").equals(id)) continue;
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement g : e.getAsJsonObject().getAsJsonArray("items")) out.add(shop.goods.get(g.getAsString()));
            return out;
        }
        throw new Shop.Fail("1854", "频道不存在或已关闭");
    }

    // ------------------------------------------------------------------ bill

    /** The last six months up to this one with what was paid in each; no months before a first paid order. */
    static synchronized JsonObject bill(Shop shop, Shop.User u) {
        JsonArray data = new JsonArray(), list = new JsonArray();
        boolean any = false;
        for (JsonObject o : u.orders) any |= paid(o);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -5);
        for (int i = 0; any && i < 6; i++, c.add(Calendar.MONTH, 1)) {
            String month = new SimpleDateFormat("yyyy-MM").format(c.getTime());
            double sum = 0;
            for (JsonObject o : paidIn(u, month)) sum += o.get("total").getAsDouble();
            data.add(obj("month", (c.get(Calendar.MONTH) + 1) + "月", "buyAmount", sum));
            list.add(month);
        }
        return obj("monthOfYear", new SimpleDateFormat("yyyy年").format(new Date()), "monthData", data, "monthList", list);
    }

    /** One month: pieces by category, what was paid and saved, points got, returns. */
    static synchronized JsonObject detail(Shop shop, Shop.User u, Map<String, String> p) {
        String month = month(p.get("month"));
        Map<String, Integer> byCategory = new LinkedHashMap<>();
        int pieces = 0;
        double paid = 0, discount = 0;
        for (JsonObject o : paidIn(u, month)) {
            paid += o.get("total").getAsDouble();
            discount += o.get("discount").getAsDouble();
            for (JsonElement e : o.getAsJsonArray("lines")) {
                String cat = category(shop, s(shop.goods.get(s(e.getAsJsonObject(), "itemId")), "categoryId"));
                int n = e.getAsJsonObject().get("count").getAsInt();
                byCategory.put(cat, (byCategory.containsKey(cat) ? byCategory.get(cat) : 0) + n);
                pieces += n;
            }
        }
        JsonObject out = obj("month", month, "monthOfYear", month.replace("-", "年") + "月",
                "paidCount", obj("title", "实付金额", "paidAmount", "￥" + money(paid), "discountAmount", "优惠￥" + money(discount)));
        if (pieces > 0) {
            JsonArray cats = new JsonArray();
            for (Map.Entry<String, Integer> e : byCategory.entrySet()) cats.add(obj("categoryName", e.getKey(),
                    "categoryQuantity", e.getValue() + "件", "categoryPercent", Math.round(e.getValue() * 1000.0 / pieces) / 10.0));
            out.add("itemCount", obj("title", "购买件数", "itemQuantity", pieces + "件", "categoryData", cats));
        }
        int got = 0;
        for (JsonObject m : moves(shop, u)) if (s(m, "time").startsWith(month) && m.get("amount").getAsInt() > 0) got += m.get("amount").getAsInt();
        out.addProperty("pointTitle", "获得积分 " + got);
        int returned = 0;
        for (JsonObject b : returnsIn(u, month)) for (Map.Entry<String, JsonElement> q : b.getAsJsonObject("quantities").entrySet()) returned += q.getValue().getAsInt();
        out.addProperty("isShowReturnsGoods", returned > 0);
        out.addProperty("returnGoodsTitle", "退货 " + returned + "件");
        return out;
    }

    /** The month's paid orders, each a section of its amounts. */
    static synchronized JsonObject paidCount(Shop shop, Shop.User u, Map<String, String> p) {
        String month = month(p.get("month"));
        double paid = 0, discount = 0;
        JsonArray list = new JsonArray();
        for (JsonObject o : paidIn(u, month)) {
            paid += o.get("total").getAsDouble();
            discount += o.get("discount").getAsDouble();
            list.add(section("订单 " + s(o, "orderId"), "下单时间", s(o, "createTime"), "商品金额", "￥" + money(o.get("goodsTotal").getAsDouble()),
                    "运费", "￥" + money(o.get("freight").getAsDouble()), "优惠", "-￥" + money(o.get("discount").getAsDouble()),
                    "实付", "￥" + money(o.get("total").getAsDouble())));
        }
        return obj("paidCount", obj("paidAmount", "￥" + money(paid), "discountAmount", "优惠￥" + money(discount)), "list", list);
    }

    /** The month's points, gains and spending in two sections. */
    static synchronized JsonObject pointCount(Shop shop, Shop.User u, Map<String, String> p) {
        String month = month(p.get("month"));
        JsonArray in = new JsonArray(), out = new JsonArray();
        for (JsonObject m : moves(shop, u)) {
            if (!s(m, "time").startsWith(month)) continue;
            int n = m.get("amount").getAsInt();
            (n > 0 ? in : out).add(obj("key", s(m, "title") + " " + s(m, "time").substring(5, 10), "value", (n > 0 ? "+" : "") + n));
        }
        JsonArray list = new JsonArray();
        list.add(obj("sectionTitle", "获得积分", "mapList", in));
        list.add(obj("sectionTitle", "使用积分", "mapList", out));
        return obj("list", list);
    }

    /** The month's returns batches (not cancelled), each a section of its goods. */
    static synchronized JsonObject returnGoodsCount(Shop shop, Shop.User u, Map<String, String> p) {
        String month = month(p.get("month"));
        JsonArray list = new JsonArray();
        for (JsonObject b : returnsIn(u, month)) {
            JsonArray rows = new JsonArray();
            for (Map.Entry<String, JsonElement> q : b.getAsJsonObject("quantities").entrySet()) {
                JsonObject k = shop.skus.get(q.getKey().substring(q.getKey().indexOf('-') + 1));
                rows.add(obj("key", s(shop.goods.get(s(k, "itemId")), "itemName") + " " + s(k, "color") + "/" + s(k, "size"), "value", q.getValue().getAsInt() + "件"));
            }
            list.add(obj("sectionTitle", "退货单 " + s(b, "returnsBatchId"), "mapList", rows));
        }
        return obj("list", list);
    }

    private static JsonObject section(String title, String... kv) {
        JsonArray rows = new JsonArray();
        for (int i = 0; i < kv.length; i += 2) rows.add(obj("key", kv[i], "value", kv[i + 1]));
        return obj("sectionTitle", title, "mapList", rows);
    }

    private static List<JsonObject> paidIn(Shop.User u, String month) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : u.orders) if (paid(o) && s(o, "createTime").startsWith(month)) out.add(o);
        return out;
    }

    private static List<JsonObject> returnsIn(Shop.User u, String month) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : ShopReturns.of(u).batches) if (b.get("status").getAsInt() != 3 && s(b, "createTime").startsWith(month)) out.add(b);
        return out;
    }

    private static String category(Shop shop, String id) {
        for (JsonElement top : shop.data.getAsJsonArray("categories")) {
            for (JsonElement c : top.getAsJsonObject().getAsJsonArray("children")) {
                if (s(c.getAsJsonObject(), "categoryId").equals(id)) return s(c.getAsJsonObject(), "name");
            }
        }
        return "其他";
    }

    private static JsonObject coupon(Shop shop, String sid) {
        for (JsonElement e : shop.data.getAsJsonArray("coupons")) if (s(e.getAsJsonObject(), "couponSid").equals(sid)) return e.getAsJsonObject();
        throw new Shop.Fail("1801", "优惠券不存在");
    }

    private static String month(String m) {
        if (m == null || !m.matches("\\d{4}-\\d{2}")) throw new Shop.Fail("1850", "请选择正确的月份");
        return m;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
