package com.allerel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.allerel.stubserver.Shop.obj;
import static com.allerel.stubserver.Shop.s;

/**
 * The older endpoints the top-level screens call: the buyer's goods upload (buildings, activities,
 * classes, styles, save, update, list, delete), the older login and code checks, the older home
 * (banners, activities and their goods), an activity's goods and the sales list, over Shop's users and goods.
 */
public class ShopOlder {
    private static final long DAY = 24L * 3600 * 1000;
    private final Shop shop;
    private final Map<Shop.User, List<JsonObject>> buyerGoods = new HashMap<>();
    private long nextGoodsId = 5001;

    ShopOlder(Shop shop) {
        this.shop = shop;
    }

    private JsonObject seed() {
        return shop.data.getAsJsonObject("buyerGoods");
    }

    /** The goods the user uploaded, newest first. */
    public synchronized List<JsonObject> goodsOf(Shop.User u) {
        List<JsonObject> list = buyerGoods.get(u);
        if (list == null) buyerGoods.put(u, list = new ArrayList<>());
        return list;
    }

    // ------------------------------------------------------------------ buyer upload

    JsonArray buildings() {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed().getAsJsonArray("buildings")) {
            JsonObject b = e.getAsJsonObject();
            out.add(obj("buildingName", s(b, "buildingName"), "floors", b.get("floors").toString()));
        }
        return out;
    }

    /** The activities goods can be booked into; each starts the given number of days from today. */
    JsonArray activities() {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed().getAsJsonArray("activities")) out.add(activity(e.getAsJsonObject()));
        return out;
    }

    private JsonObject activity(JsonObject a) {
        long start = System.currentTimeMillis() / DAY * DAY + a.get("startInDays").getAsLong() * DAY;
        return obj("activityId", a.get("activityId"), "activityName", s(a, "activityName"), "startTime", start, "endTime", start + 3 * DAY);
    }

    JsonElement classes() {
        return seed().get("classes");
    }

    JsonElement styles() {
        return seed().get("styles");
    }

    JsonArray list(Shop.User u, Map<String, String> p) {
        JsonArray out = new JsonArray();
        for (JsonObject g : Shop.page(goodsOf(u), p)) out.add(g);
        return out;
    }

    /** Saves new goods (goodsId null) or updates the user's goods with that id; answers the goods as the list shows them. */
    JsonArray save(Shop.User u, Map<String, String> p, boolean update) {
        JsonObject old = null;
        if (update) {
            old = goods(u, p.get("goodsId"));
            if (started(old)) throw new Shop.Fail("1402", "活动已开始，商品不能再修改");
        }
        if (p.get("goodsName") == null || p.get("goodsName").trim().isEmpty()) throw new Shop.Fail("1403", "请输入商品名称");
        if (p.get("goodsName").length() > 30) throw new Shop.Fail("1403", "商品名称不能超过30个字");
        double price = Double.parseDouble(p.containsKey("goodsTakePrice") ? p.get("goodsTakePrice") : "0");
        if (price <= 0) throw new Shop.Fail("1404", "拿货价必须大于0");
        JsonArray pics = array(p.get("picList")), specials = array(p.get("specialList"));
        if (pics.size() < 2) throw new Shop.Fail("1405", "请至少上传主图和一张细节图");
        if (specials.size() == 0) throw new Shop.Fail("1406", "请设置商品规格");
        JsonObject activity = find(activities(), "activityId", value(p.get("activityVo"), "activityId"), "1407", "请选择活动");
        JsonObject goodsClass = find(classes().getAsJsonArray(), "goodsClassId", value(p.get("goodsClassVo"), "goodsClassId"), "1408", "请选择商品类目");
        JsonObject address = p.containsKey("goodsAddressVo") ? new JsonParser().parse(p.get("goodsAddressVo")).getAsJsonObject() : new JsonObject();
        find(buildings(), "buildingName", Shop.s(address, "buildingName"), "1409", "请选择档口所在楼");
        // pictures must be ones this server stored (qiniu-style upload before the save)
        JsonArray picList = new JsonArray();
        List<JsonObject> sorted = new ArrayList<>();
        for (JsonElement e : pics) sorted.add(e.getAsJsonObject());
        Collections.sort(sorted, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return a.get("orderIndex").getAsInt() - b.get("orderIndex").getAsInt();
            }
        });
        String id = update ? s(old, "goodsId") : String.valueOf(nextGoodsId++);
        for (JsonObject pic : sorted) {
            String name = s(pic, "picName");
            if (!name.contains("/files/") || shop.file(name.substring(name.indexOf("/files/") + 7)) == null) throw new Shop.Fail("1410", "图片未上传成功，请重新上传");
            picList.add(obj("picId", Long.parseLong(id) * 100 + pic.get("orderIndex").getAsInt() + 1, "picName", name));
        }
        JsonArray specialList = new JsonArray();
        List<String> colors = new ArrayList<>(), sizes = new ArrayList<>();
        for (JsonElement e : specials) {
            JsonObject sp = e.getAsJsonObject();
            if (sp.get("specialStorage").getAsInt() <= 0) throw new Shop.Fail("1411", "库存必须大于0");
            specialList.add(obj("sepecialId", Long.parseLong(id) * 100 + specialList.size() + 1, "specialColor", s(sp, "specialColor"),
                    "specialSize", s(sp, "specialSize"), "specialStorage", sp.get("specialStorage")));
            if (!colors.contains(s(sp, "specialColor"))) colors.add(s(sp, "specialColor"));
            if (!sizes.contains(s(sp, "specialSize"))) sizes.add(s(sp, "specialSize"));
        }
        JsonObject g = obj("goodsId", id, "goodsName", p.get("goodsName").trim(), "goodsTakePrice", price,
                "remark", p.get("remark"), "stallsNumber", p.get("stallsNumber"), "itemCover", s(picList.get(0).getAsJsonObject(), "picName"),
                "colors", String.join(",", colors), "sizes", String.join(",", sizes), "goodsState", -1,
                "activityVo", activity, "goodsAddressVo", address, "goodsClassVo", goodsClass, "picList", picList, "specialList", specialList,
                "styleList", p.containsKey("styleList") ? new JsonParser().parse(p.get("styleList")) : new JsonArray());
        synchronized (this) {
            List<JsonObject> mine = goodsOf(u);
            if (old != null) mine.set(mine.indexOf(old), g);
            else mine.add(0, g);
        }
        JsonArray out = new JsonArray();
        out.add(g);
        return out;
    }

    JsonArray delete(Shop.User u, String goodsId) {
        JsonObject g = goods(u, goodsId);
        if (started(g)) throw new Shop.Fail("1402", "活动已开始，商品不能删除");
        synchronized (this) {
            goodsOf(u).remove(g);
        }
        JsonArray out = new JsonArray();
        out.add(g);
        return out;
    }

    private synchronized JsonObject goods(Shop.User u, String goodsId) {
        for (JsonObject g : goodsOf(u)) if (s(g, "goodsId").equals(goodsId)) return g;
        throw new Shop.Fail("1401", "商品不存在或已删除");
    }

    private static boolean started(JsonObject g) {
        return g.getAsJsonObject("activityVo").get("startTime").getAsLong() <= System.currentTimeMillis();
    }

    private static JsonArray array(String json) {
        return json == null || json.isEmpty() ? new JsonArray() : new JsonParser().parse(json).getAsJsonArray();
    }

    private static String value(String json, String key) {
        return json == null || json.isEmpty() ? "" : s(new JsonParser().parse(json).getAsJsonObject(), key);
    }

    private static JsonObject find(JsonArray list, String key, String value, String code, String message) {
        for (JsonElement e : list) if (s(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        throw new Shop.Fail(code, message);
    }

    // ------------------------------------------------------------------ older account calls

    /** The older login sends the password as typed; accounts hold its md5. */
    static Map<String, String> plainPassword(Map<String, String> p) {
        if (p.get("password") != null && !p.get("password").isEmpty()) p.put("password", Shop.md5(p.get("password")));
        return p;
    }

    /** The older code check names the code validCode and the send's token token. */
    static Map<String, String> codeParams(Map<String, String> p) {
        p.put("smsCode", p.get("validCode"));
        p.put("smsToken", p.get("token"));
        return p;
    }

    /** The sign-up code check: the code stays valid for the register call that follows; answers the send's token. */
    static JsonObject registerCheck(Map<String, String> p, String sent) {
        if (p.get("validCode") == null || p.get("validCode").isEmpty()) throw new Shop.Fail("1004", "请输入验证码");
        if (!p.get("validCode").equals(sent)) throw new Shop.Fail("1005", "验证码错误或已失效");
        return obj("token", p.get("token"));
    }

    // ------------------------------------------------------------------ older home

    /** The home answer with the older home's banners and activities added. */
    JsonObject home(JsonObject tabs) {
        JsonObject out = Shop.copy(tabs);
        JsonArray banners = new JsonArray(), events = new JsonArray();
        for (JsonElement e : shop.data.getAsJsonArray("activities")) {
            JsonObject a = e.getAsJsonObject();
            banners.add(obj("moduleId", 3, "activityId", s(a, "id"), "pic", s(a, "banner")));
            JsonArray goods = new JsonArray();
            for (JsonElement id : a.getAsJsonArray("items")) goods.add(eventGood(shop.goods.get(id.getAsString())));
            // the first activity is the day's recommendation (type 1), the others open as activity pages (type 2)
            events.add(obj("activityId", s(a, "id"), "activityType", events.size() == 0 ? 1 : 2, "activityTitle", s(a, "title"), "activitySubtitle", s(a, "desc"),
                    "activityAdImage", s(a, "banner"), "totalItems", String.valueOf(goods.size()), "goodsList", goods));
        }
        out.add("banners", banners);
        out.add("activitys", events);
        return out;
    }

    /** The goods on sale for the home's goods rows, under the first activity's title. */
    JsonObject homeGoods(Map<String, String> p) {
        return obj("activityTitle", "今日上新", "goodsList", eventGoods(Shop.page(onSale(), p)));
    }

    /** GET v3/goods/indexSalesGoodsList: the goods on sale, best-selling first, a page at a time. */
    JsonArray salesGoods(Map<String, String> p) {
        List<JsonObject> list = onSale();
        Collections.sort(list, Shop.BY_SALES);
        return eventGoods(Shop.page(list, p));
    }

    private List<JsonObject> onSale() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : shop.goods.values()) if (g.get("onShelf").getAsBoolean()) list.add(g);
        return list;
    }

    /** One activity with its goods (the older GoodsEventDetailList). */
    JsonObject activityGoods(String id, Map<String, String> p) {
        for (JsonElement e : shop.data.getAsJsonArray("activities")) {
            JsonObject a = e.getAsJsonObject();
            if (!s(a, "id").equals(id)) continue;
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement i : a.getAsJsonArray("items")) if (shop.goods.get(i.getAsString()).get("onShelf").getAsBoolean()) list.add(shop.goods.get(i.getAsString()));
            return obj("activityId", Integer.parseInt(id), "activityName", s(a, "title"), "activityTitle", s(a, "showTitle"), "goodsList", eventGoods(Shop.page(list, p)));
        }
        throw new Shop.Fail("1202", "活动不存在或已结束");
    }

    private static JsonArray eventGoods(List<JsonObject> list) {
        JsonArray goods = new JsonArray();
        for (JsonObject g : list) goods.add(eventGood(g));
        return goods;
    }

    private static JsonObject eventGood(JsonObject g) {
        int sold = g.get("sales").getAsInt();
        return obj("goodsId", s(g, "itemId"), "goodsName", s(g, "itemName"), "itemCover", "{base}img/goods-" + s(g, "itemId") + "-1.png",
                "goodsPrice", g.get("price"), "goodsPriceView", "¥" + Shop.money(g.get("price").getAsDouble()), "goodsSaleNum", sold,
                "saleAmount", sold, "goodsGroupState", sold >= 5 ? 1 : 0, "goodsGroupGap", String.valueOf(Math.max(0, 5 - sold)));
    }
}
