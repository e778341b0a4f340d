package com.allerel.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The articles (seeded from data.json "articles") and their paid live videos: the detail with
 * whether the user bought the video and collected the article, the share card, collect, the video
 * order, its payment (the wallet pays at once; the WeChat and Alipay channels only get their
 * pre-payment data and the order stays unpaid until they report) and the play address, given only
 * for a free or bought video. Live times are minutes from the first article request the server gets.
 */
public class ShopWeb {
    private static final Map<Shop, ShopWeb> all = new WeakHashMap<>();
    private final Shop shop;
    private final Map<String, JsonObject> articles = new LinkedHashMap<>();
    /** Video orders by orderSn: videoId, amount, paid, and their buyer. */
    public final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, Shop.User> buyers = new LinkedHashMap<>();
    public final Map<Shop.User, Set<String>> bought = new IdentityHashMap<>(), collected = new IdentityHashMap<>();
    private long nextSn = 1;

    private ShopWeb(Shop shop) {
        this.shop = shop;
        long now = System.currentTimeMillis();
        for (JsonElement e : shop.data.getAsJsonArray("articles")) {
            JsonObject a = Shop.copy(e.getAsJsonObject()), v = a.getAsJsonObject("video");
            v.addProperty("liveStart", now + v.remove("startMinutes").getAsLong() * 60000);
            v.addProperty("liveEnd", now + v.remove("endMinutes").getAsLong() * 60000);
            articles.put(Shop.s(a, "articleId"), a);
        }
    }

    public static synchronized ShopWeb of(Shop shop) {
        if (!all.containsKey(shop)) all.put(shop, new ShopWeb(shop));
        return all.get(shop);
    }

    JsonObject article(String id) {
        JsonObject a = articles.get(id);
        if (a == null) throw new Shop.Fail("1901", "文章不存在");
        return a;
    }

    private JsonObject video(String videoId) {
        for (JsonObject a : articles.values()) {
            if (Shop.s(a.getAsJsonObject("video"), "videoId").equals(videoId)) return a.getAsJsonObject("video");
        }
        throw new Shop.Fail("1902", "视频不存在");
    }

    private static Set<String> set(Map<Shop.User, Set<String>> m, Shop.User u) {
        if (!m.containsKey(u)) m.put(u, new HashSet<String>());
        return m.get(u);
    }

    /** path: article/..., videoOrder/... or videoPay/...; u: the signed-in user or null. */
    synchronized JsonElement handle(String path, Shop.User u, Map<String, String> p) {
        String id = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("article/queryArticleDetail/")) {
            JsonObject a = article(id), v = Shop.copy(a.getAsJsonObject("video"));
            v.addProperty("whetherBuy", u != null && set(bought, u).contains(Shop.s(v, "videoId")) ? 1 : 0);
            return Shop.obj("articleId", id, "title", Shop.s(a, "title"), "video", v,
                    "whetherCollect", u != null && set(collected, u).contains(id) ? 1 : 0);
        }
        if (path.startsWith("article/getShareArticle/")) {
            JsonObject a = article(id);
            return Shop.obj("title", Shop.s(a, "title"), "remark", Shop.s(a, "remark"), "pic", Shop.s(a, "pic"));
        }
        u = shop.me();
        if (path.startsWith("article/collectArticle/")) set(collected, u).add(Shop.s(article(id), "articleId"));
        else if (path.startsWith("article/uncollectArticle/")) set(collected, u).remove(id);
        else if (path.startsWith("videoOrder/submitMvOrder/")) return submit(u, video(id));
        else if (path.startsWith("videoOrder/getMvResourceInfo/")) return play(u, video(id));
        else if (path.equals("videoPay/balancePayment")) payByBalance(u, p);
        else if (path.equals("videoPay/weichat/wxPrePayment") || path.equals("videoPay/alipay/alipayPrePayment")) return prePay(u, p, path.contains("weichat"));
        else throw new Shop.Fail("404", "接口不存在");
        return null;
    }

    private JsonObject submit(Shop.User u, JsonObject v) {
        String videoId = Shop.s(v, "videoId");
        if (v.get("free").getAsInt() == 0) throw new Shop.Fail("1903", "免费视频无需购买");
        if (set(bought, u).contains(videoId)) throw new Shop.Fail("1904", "您已购买该视频");
        if (System.currentTimeMillis() >= v.get("liveEnd").getAsLong()) throw new Shop.Fail("1905", "直播已结束");
        long cents = Math.round(v.get("price").getAsDouble() * 100);
        String sn = "MV" + (System.currentTimeMillis() / 1000) + (nextSn++);
        JsonObject o = Shop.obj("orderSn", sn, "videoId", videoId, "orderAmount", cents, "actualAmount", cents, "orderState", 0,
                "userId", u.info.get("userId"), "userName", Shop.s(u.info, "nickName"), "addTime", System.currentTimeMillis(), "orderSource", "android");
        orders.put(sn, o);
        buyers.put(sn, u);
        return o;
    }

    private JsonObject play(Shop.User u, JsonObject v) {
        String videoId = Shop.s(v, "videoId");
        if (v.get("free").getAsInt() != 0 && !set(bought, u).contains(videoId)) throw new Shop.Fail("1906", "请先购买该视频");
        String url = "{base}video/" + videoId + "/";
        return Shop.obj("videoId", v.get("videoId"), "videoTitle", Shop.s(v, "videoTitle"), "videoCover", Shop.s(v, "videoCover"),
                "liveStart", v.get("liveStart"), "liveEnd", v.get("liveEnd"),
                "videoUrl", url + "index.m3u8", "videoUrlHd", url + "hd.m3u8", "videoUrlSd", url + "sd.m3u8");
    }

    /** The unpaid orders of u a payment names (paymentData [{orderSn}]), and their sum in yuan. */
    private double named(Shop.User u, Map<String, String> p, Map<String, JsonObject> out) {
        if (p.get("paymentData") == null) throw new Shop.Fail("1704", "请选择要支付的订单");
        double sum = 0;
        for (JsonElement e : new JsonParser().parse(p.get("paymentData")).getAsJsonArray()) {
            String sn = Shop.s(e.getAsJsonObject(), "orderSn");
            JsonObject o = orders.get(sn);
            if (o == null || buyers.get(sn) != u) throw new Shop.Fail("1601", "订单不存在");
            if (o.get("orderState").getAsInt() != 0 || set(bought, u).contains(Shop.s(o, "videoId"))) throw new Shop.Fail("1501", "订单状态已变更，无需支付");
            out.put(sn, o);
            sum += o.get("actualAmount").getAsLong() / 100.0;
        }
        if (out.isEmpty()) throw new Shop.Fail("1704", "请选择要支付的订单");
        return sum;
    }

    private void payByBalance(Shop.User u, Map<String, String> p) {
        Map<String, JsonObject> list = new LinkedHashMap<>();
        double sum = named(u, p, list);
        if (u.balance < sum - 0.001) throw new Shop.Fail("1503", "余额不足");
        u.balance -= sum;
        for (JsonObject o : list.values()) {
            o.addProperty("orderState", 1);
            o.addProperty("balancePayprice", o.get("actualAmount").getAsLong());
            set(bought, u).add(Shop.s(o, "videoId"));
        }
    }

    private JsonElement prePay(Shop.User u, Map<String, String> p, boolean weixin) {
        Map<String, JsonObject> list = new LinkedHashMap<>();
        double sum = named(u, p, list);
        if ("1".equals(p.get("blendPayment"))) sum = Math.max(0, sum - u.balance);
        String sns = String.join(",", list.keySet());
        if (weixin) return Shop.obj("prepayid", "wx" + sns, "package", "Sign=WXPay", "total", Shop.money(sum));
        return new JsonPrimitive("out_trade_no=" + sns + "&total_amount=" + Shop.money(sum));
    }
}
