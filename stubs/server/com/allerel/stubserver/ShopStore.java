package com.allerel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The mini-store side of the stand-in server: the user's stores (add, edit, audit state, the
 * promotion text, the vote discount, the spread page) and each store's channels (switch, rename,
 * add). Stores and the users who may open one are seeded from data.json ("ministores",
 * "ministoreUsers"). A store is held as the JsonObject the app reads (ShopBean fields) plus
 * "channels" (channelId, name, type 1 default or 3 custom, open "1"/"0"); store(u, storeId) is
 * the way in for the store goods.
 * Status: 10 in review, 20 open, 21 rejected (may be changed), 30 rejected for good, 40 closed.
 */
public class ShopStore {
    private static final Map<Shop, ShopStore> all = new WeakHashMap<>();
    private static final int MAX_STORES = 5, MAX_CUSTOM_CHANNELS = 5;
    private final Map<Shop.User, List<JsonObject>> stores = new IdentityHashMap<>();
    private final Shop shop;
    private int nextId = 600;

    private ShopStore(Shop shop) {
        this.shop = shop;
    }

    public static synchronized ShopStore of(Shop shop) {
        if (!all.containsKey(shop)) all.put(shop, new ShopStore(shop));
        return all.get(shop);
    }

    /** The user's stores, the seeded ones first on first use. */
    public synchronized List<JsonObject> stores(Shop.User u) {
        List<JsonObject> list = stores.get(u);
        if (list == null) {
            stores.put(u, list = new ArrayList<>());
            for (JsonElement e : shop.data.getAsJsonArray("ministores")) {
                if (Shop.s(e.getAsJsonObject(), "userId").equals(Shop.s(u.info, "userId"))) list.add(Shop.copy(e.getAsJsonObject()));
            }
        }
        return list;
    }

    /** The user's store with that id, or the server's "no such store". */
    public JsonObject store(Shop.User u, String storeId) {
        for (JsonObject s : stores(u)) if (Shop.s(s, "storeId").equals(storeId)) return s;
        throw new Shop.Fail("1701", "店铺不存在");
    }

    /** "1" for the users who may open a store (user info's needShowMiniStore). */
    String shown(Shop.User u) {
        return shop.data.getAsJsonArray("ministoreUsers").contains(u.info.get("userId")) || !stores(u).isEmpty() ? "1" : "0";
    }

    JsonObject list(Shop.User u) {
        JsonArray out = new JsonArray();
        for (JsonObject s : stores(u)) {
            JsonObject v = view(s);
            int status = s.get("status").getAsInt();
            v.addProperty("desc", status == 10 ? "店铺审核中，请耐心等待" : status == 20 ? (Shop.s(s, "promotion").isEmpty() ? "营业中" : Shop.s(s, "promotion"))
                    : status == 40 ? "店铺已关闭" : "审核未通过：" + Shop.s(s, "rejectReason"));
            out.add(v);
        }
        return Shop.obj("addStoreSwitch", out.size() < MAX_STORES ? 1 : 0, "simpleStore", "{base}img/ministore-add.png",
                "stores", out, "banners", new JsonArray());
    }

    /** The store as ShopBean reads it: all but the channels, with what follows from its state. */
    JsonObject baseInfo(Shop.User u, String storeId) {
        return ShopGoods.of(shop).counts(view(store(u, storeId)));
    }

    private static JsonObject view(JsonObject s) {
        JsonObject v = Shop.copy(s);
        v.remove("channels");
        v.remove("userId");
        int status = s.get("status").getAsInt();
        v.addProperty("canUpdate", status == 20 || status == 21 ? "1" : "0");
        v.addProperty("notice", status == 20 ? "修改店铺基础信息后需重新审核" : status == 21 ? "审核未通过：" + Shop.s(s, "rejectReason") : null);
        v.addProperty("voteInfo", "1".equals(Shop.s(s, "voteDiscountSwitch")) ? "投票客户享" + Shop.s(s, "discount") + "折" : "未开启");
        v.addProperty("voteDiscountDesc", "开启后，参与投票的客户在店内购物可享受此折扣");
        return v;
    }

    /** Add (store == null) or update: name, address, 4 to 6 uploaded photos (cover + pics), WeChat QR and account. Goes to review. */
    JsonObject save(Shop.User u, Map<String, String> p, JsonObject store) {
        if (store == null && stores(u).size() >= MAX_STORES) throw new Shop.Fail("1702", "最多只能开通" + MAX_STORES + "家店铺");
        if (store != null && store.get("status").getAsInt() == 10) throw new Shop.Fail("1703", "店铺审核中，暂不能修改");
        if (store != null && store.get("status").getAsInt() >= 30) throw new Shop.Fail("1703", "该店铺不能修改");
        String name = trim(p.get("storeName")), address = trim(p.get("address")), wx = trim(p.get("weixinUserName"));
        if (name.isEmpty()) throw new Shop.Fail("1704", "请输入店铺名称");
        if (name.length() > 20) throw new Shop.Fail("1704", "店铺名称不能超过20个字");
        if (address.isEmpty()) throw new Shop.Fail("1705", "请输入店铺地址");
        JsonArray pics = new JsonArray();
        pics.add(picture(store, p.get("cover")));
        for (String url : trim(p.get("pics")).split(",")) if (!url.trim().isEmpty()) pics.add(picture(store, url.trim()));
        if (pics.size() < 4 || pics.size() > 6) throw new Shop.Fail("1706", "请上传4至6张店内实景图");
        String qr = picture(store, p.get("weixinQrCode"));
        if (wx.isEmpty()) throw new Shop.Fail("1707", "请输入您的微信账号");
        if (store == null) {
            String id = String.valueOf(nextId++);
            store = Shop.obj("userId", u.info.get("userId"), "storeId", id, "storeQrCode", "{base}img/store-qr-" + id + ".png",
                    "promotion", "", "voteDiscountSwitch", "0", "discount", "", "channels", new JsonArray());
            for (String c : new String[]{"新品上架", "热卖推荐"}) channels(store).add(Shop.obj("channelId", id + channels(store).size(), "name", c, "type", 1, "open", "1"));
            stores(u).add(store);
        }
        store.addProperty("storeName", name);
        store.addProperty("address", address);
        store.addProperty("weixinUserName", wx);
        store.addProperty("weixinQrCode", qr);
        store.addProperty("cover", pics.get(0).getAsString());
        store.add("pics", pics);
        store.addProperty("status", 10);
        store.remove("rejectReason");
        return null;
    }

    /** A picture the server holds (kept as "{base}path"): uploaded here (files/key) or one the store already shows. */
    private String picture(JsonObject store, String url) {
        url = trim(url).replaceFirst("^https?://[^/]+/", "{base}");
        boolean kept = store != null && (url.equals(Shop.s(store, "weixinQrCode")) || store.getAsJsonArray("pics").contains(new JsonPrimitive(url)));
        if (!kept && (!url.startsWith("{base}files/") || shop.file(url.substring(12)) == null)) throw new Shop.Fail("1708", "图片未上传成功，请重新上传");
        return url;
    }

    JsonObject promotion(Shop.User u, Map<String, String> p) {
        JsonObject s = open(u, p.get("storeId"));
        String text = trim(p.get("promotion"));
        if (text.isEmpty()) throw new Shop.Fail("1711", "请填写促销信息");
        if (text.length() > 40) throw new Shop.Fail("1712", "促销信息不能超过40字");
        s.addProperty("promotion", text);
        return null;
    }

    JsonObject discount(Shop.User u, Map<String, String> p) {
        JsonObject s = open(u, p.get("storeId"));
        double d;
        try {
            d = Double.parseDouble(trim(p.get("discount")));
        } catch (NumberFormatException e) {
            throw new Shop.Fail("1713", "请正确填写折扣");
        }
        if (d < 1 || d >= 10) throw new Shop.Fail("1713", "折扣需在1至9.9折之间");
        s.addProperty("voteDiscountSwitch", "1".equals(p.get("openOrClose")) ? "1" : "0");
        s.addProperty("discount", new java.math.BigDecimal(String.valueOf(d)).stripTrailingZeros().toPlainString());
        return null;
    }

    JsonObject spread(Shop.User u, String storeId) {
        JsonObject s = open(u, storeId);
        return Shop.obj("storeId", storeId, "storeName", s.get("storeName"), "address", s.get("address"), "cover", s.get("cover"), "storeQrCode", s.get("storeQrCode"));
    }

    JsonObject channelList(Shop.User u, String storeId) {
        JsonObject s = store(u, storeId);
        return Shop.obj("channels", channels(s), "canAddChannel", custom(s) < MAX_CUSTOM_CHANNELS ? 1 : 0);
    }

    JsonObject channelSwitch(Shop.User u, Map<String, String> p) {
        JsonObject c = channel(open(u, p.get("storeId")), p.get("channelId"));
        c.addProperty("open", "1".equals(p.get("openOrClose")) ? "1" : "0");
        return null;
    }

    /** channels = "id:name,..." of custom channels; all are checked before any is renamed. */
    JsonObject rename(Shop.User u, Map<String, String> p) {
        JsonObject s = open(u, p.get("storeId"));
        List<String[]> pairs = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (String pair : trim(p.get("channels")).split(",")) {
            String[] kv = pair.split(":", 2);
            if (kv.length < 2 || trim(kv[1]).isEmpty()) throw new Shop.Fail("1721", "请输入分类名称");
            if (channel(s, kv[0]).get("type").getAsInt() != 3) throw new Shop.Fail("1722", "默认分类无法编辑");
            if (names.contains(trim(kv[1]))) throw new Shop.Fail("1723", "分类名称不能重复");
            names.add(trim(kv[1]));
            pairs.add(kv);
        }
        for (JsonElement c : channels(s)) {
            if (c.getAsJsonObject().get("type").getAsInt() != 3 && names.contains(Shop.s(c.getAsJsonObject(), "name"))) throw new Shop.Fail("1723", "分类名称不能重复");
        }
        for (String[] kv : pairs) channel(s, kv[0]).addProperty("name", trim(kv[1]));
        return null;
    }

    JsonObject addChannel(Shop.User u, Map<String, String> p) {
        JsonObject s = open(u, p.get("storeId"));
        String name = trim(p.get("channelName"));
        if (name.isEmpty()) throw new Shop.Fail("1721", "请输入分类名称");
        if (name.length() > 10) throw new Shop.Fail("1724", "分类名称不能超过10个字");
        for (JsonElement c : channels(s)) if (name.equals(Shop.s(c.getAsJsonObject(), "name"))) throw new Shop.Fail("1723", "分类名称已存在");
        if (custom(s) >= MAX_CUSTOM_CHANNELS) throw new Shop.Fail("1725", "最多添加" + MAX_CUSTOM_CHANNELS + "个自定义分类");
        channels(s).add(Shop.obj("channelId", String.valueOf(nextId++), "name", name, "type", 3, "open", "1"));
        return null;
    }

    public static JsonArray channels(JsonObject store) {
        return store.getAsJsonArray("channels");
    }

    private static JsonObject channel(JsonObject store, String channelId) {
        for (JsonElement c : channels(store)) if (Shop.s(c.getAsJsonObject(), "channelId").equals(trim(channelId))) return c.getAsJsonObject();
        throw new Shop.Fail("1726", "分类不存在");
    }

    private static int custom(JsonObject store) {
        int n = 0;
        for (JsonElement c : channels(store)) if (c.getAsJsonObject().get("type").getAsInt() == 3) n++;
        return n;
    }

    /** A store that is open (status 20): only these are managed and spread. */
    private JsonObject open(Shop.User u, String storeId) {
        JsonObject s = store(u, storeId);
        if (s.get("status").getAsInt() != 20) throw new Shop.Fail("1709", "店铺审核通过后才能使用此功能");
        return s;
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }
}
