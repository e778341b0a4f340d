package com.allerel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static com.allerel.stubserver.Shop.obj;
import static com.allerel.stubserver.Shop.s;

/**
 * A mini-store's goods and vote activities ("user/ministoreItem/..." and "user/vote-activity/...").
 * Goods are platform goods (itemType 1) or the owner's own goods with uploaded pictures (itemType 2);
 * each is waiting (added, never shelved), on the shelf in one of the store's channels, or off the
 * shelf. The add wizard keeps a selection per store (a channel, then goods) until its batch add
 * shelves them. A vote activity is a draft until its discount is saved; customers then vote for its
 * goods in the mini program, and the owner can notify a goods' voters once. Seeded from data.json
 * ("ministoreItems", "voteActivities"); stores and their channels are ShopStore's.
 */
public class ShopGoods {
    static final int MIN_ADD = 3;
    static final List<String> DISCOUNTS = Arrays.asList("9.5", "9", "8.8", "8");
    private static final Map<Shop, ShopGoods> all = new WeakHashMap<>();

    public final List<JsonObject> items = new ArrayList<>(), votes = new ArrayList<>();
    /** The add wizard per store: "channelId" and "selected" ([{itemId, itemType}]). */
    public final Map<String, JsonObject> wizards = new java.util.HashMap<>();
    private final Shop shop;
    private long nextId = 100;

    private ShopGoods(Shop shop) {
        this.shop = shop;
        reset();
    }

    /** Back to the seed, as the server holds it when it starts. */
    public synchronized void reset() {
        items.clear();
        votes.clear();
        wizards.clear();
        for (JsonElement e : shop.data.getAsJsonArray("ministoreItems")) items.add(Shop.copy(e.getAsJsonObject()));
        for (JsonElement e : shop.data.getAsJsonArray("voteActivities")) votes.add(Shop.copy(e.getAsJsonObject()));
    }

    public static synchronized ShopGoods of(Shop shop) {
        if (!all.containsKey(shop)) all.put(shop, new ShopGoods(shop));
        return all.get(shop);
    }

    /** path: what follows "user/"; p: the request's parameters. */
    synchronized JsonElement handle(String path, Shop.User u, Map<String, String> p) {
        switch (path) {
            case "ministoreItem/shelveItemsHeader": store(u, p.get("storeId"));
                JsonArray sorts = new JsonArray();
                sorts.add(obj("title", "最新添加", "paramName", "new"));
                sorts.add(obj("title", "价格从低到高", "paramName", "priceAsc"));
                sorts.add(obj("title", "访问最多", "paramName", "access"));
                return obj("sorts", sorts);
            case "ministoreItem/shelveItems": return rows(u, p, "on");
            case "ministoreItem/offItems": return rows(u, p, "off");
            case "ministoreItem/waitShelveItems": return rows(u, p, "wait");
            case "ministoreItem/shelve": return shelve(u, p);
            case "ministoreItem/off": for (JsonObject it : mine(u, p.get("storeItemIds"), "on", "只能下架在架的商品")) it.addProperty("status", "off");
                return null;
            case "ministoreItem/delete": for (JsonObject it : mine(u, p.get("storeItemIds"), null, null)) if ("on".equals(s(it, "status"))) throw new Shop.Fail("1723", "请先下架商品再删除");
                items.removeAll(mine(u, p.get("storeItemIds"), null, null));
                return null;
            case "ministoreItem/add": return save(u, p, null);
            case "ministoreItem/update": return save(u, p, mine(u, p.get("storeItemId"), null, null).get(0));
            case "ministoreItem/syncItem": return sync(u, p.get("itemId"));
            case "ministoreItem/channels": return wizardChannels(u, p.get("storeId"));
            case "ministoreItem/selectChannel": return selectChannel(u, p);
            case "ministoreItem/selectedItems": return obj("selectedItems", selectedRows(u, p.get("storeId")), "minAddItemQuantity", MIN_ADD);
            case "ministoreItem/deleteTempItem": unselect(wizard(u, p.get("storeId")), p.get("itemId"));
                return null;
            case "ministoreItem/allerelItems": return pickList(u, p);
            case "ministoreItem/addAllerelItem": return pick(u, p);
            case "ministoreItem/cancelAllerelItem": unselect(wizard(u, p.get("storeId")), p.get("itemId"));
                return null;
            case "ministoreItem/batchAdd": return batchAdd(u, p.get("storeId"));
            case "vote-activity/start": return startVote(u, p.get("storeId"));
            case "vote-activity/selected-items": return obj("selectedItems", voteRows(draft(u, p.get("voteActivityId")), false), "minAddItemQuantity", MIN_ADD);
            case "vote-activity/list-items": return votePickList(u, p);
            case "vote-activity/add-vote-item": return addVoteItem(u, p);
            case "vote-activity/delete-vote-item": draft(u, p.get("voteActivityId")).getAsJsonArray("items").remove(voteItem(draft(u, p.get("voteActivityId")), p.get("itemId")));
                return null;
            case "vote-activity/discount-list": draft(u, p.get("voteActivityId"));
                JsonArray d = new JsonArray();
                for (String k : DISCOUNTS) d.add(obj("key", k, "value", k + "折"));
                return d;
            case "vote-activity/save-discount": return saveDiscount(u, p);
            case "vote-activity/list": return voteList(u, p);
            case "vote-activity/detail": return obj("items", voteRows(vote(u, p.get("voteActivityId")), true));
            case "vote-activity/notice": return notice(u, p.get("voteActivityItemId"));
            default:
                Shop.Fail f = new Shop.Fail("404", "接口不存在");
                f.http = 404;
                throw f;
        }
    }

    // ------------------------------------------------------------------ stores (ShopStore's state)

    /** The user's store by id; goods and votes need an open (approved) store. */
    private JsonObject store(Shop.User u, String storeId) {
        JsonObject store = ShopStore.of(shop).store(u, storeId);
        if (store.get("status").getAsInt() != 20) throw new Shop.Fail("1702", "店铺未开通，暂不能管理商品");
        return store;
    }

    private JsonObject channel(JsonObject store, String channelId) {
        for (JsonElement e : store.getAsJsonArray("channels")) {
            if (s(e.getAsJsonObject(), "channelId").equals(channelId)) return e.getAsJsonObject();
        }
        throw new Shop.Fail("1711", "请选择分类");
    }

    // ------------------------------------------------------------------ store goods

    /** Adds the store's shelved and off-shelf counts to its view (the goods management entry shows them). */
    public synchronized JsonObject counts(JsonObject view) {
        int on = 0, off = 0;
        for (JsonObject it : items) {
            if (!s(it, "storeId").equals(s(view, "storeId"))) continue;
            if ("on".equals(s(it, "status"))) on++;
            if ("off".equals(s(it, "status"))) off++;
        }
        view.addProperty("shelveItemQuantity", String.valueOf(on));
        view.addProperty("offItemQuantity", String.valueOf(off));
        return view;
    }

    /** One page of the store's goods in a status (and channel), ranked as asked. */
    private JsonArray rows(Shop.User u, Map<String, String> p, String status) {
        JsonObject store = store(u, p.get("storeId"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject it : items) {
            if (s(it, "storeId").equals(s(store, "storeId")) && s(it, "status").equals(status)
                    && (p.get("channelId") == null || s(it, "channelId").equals(p.get("channelId")))) list.add(it);
        }
        Collections.reverse(list);
        if ("priceAsc".equals(p.get("rank"))) list.sort(Comparator.comparingDouble(it -> it.get("price").getAsDouble()));
        if ("access".equals(p.get("rank"))) list.sort((a, b) -> b.get("accessCount").getAsInt() - a.get("accessCount").getAsInt());
        JsonArray out = new JsonArray();
        for (JsonObject it : Shop.page(list, p)) {
            JsonObject r = row(it);
            JsonArray buttons = new JsonArray();
            buttons.add(button("编辑", 0));
            if ("on".equals(status)) buttons.add(button("下架", 3));
            else {
                buttons.add(button("上架", 1));
                buttons.add(button("删除", 2));
            }
            r.add("buttons", buttons);
            r.addProperty("accessCount", "访问 " + it.get("accessCount").getAsInt());
            out.add(r);
        }
        return out;
    }

    private static JsonObject row(JsonObject it) {
        JsonObject r = obj("storeItemId", s(it, "storeItemId"), "itemId", s(it, "itemId"), "itemType", s(it, "itemType"),
                "itemName", s(it, "itemName"), "itemCover", it.getAsJsonArray("pics").get(0), "pics", it.get("pics"),
                "salePrice", Shop.money(it.get("price").getAsDouble()), "salePriceView", "¥" + Shop.money(it.get("price").getAsDouble()));
        if (it.has("purchasePrice")) r.addProperty("purchasePriceView", "¥" + Shop.money(it.get("purchasePrice").getAsDouble()));
        return r;
    }

    private static List<String> csv(String s) {
        List<String> out = new ArrayList<>();
        if (s != null) for (String x : s.split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
        return out;
    }

    private static JsonObject button(String name, int type) {
        return obj("title", name, "type", type, "foregound", "ff6a3c", "borderColor", "ff6a3c");
    }

    /** The user's goods by comma-joined ids, each in the status asked (when given). */
    private List<JsonObject> mine(Shop.User u, String ids, String status, String wrongStatus) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : csv(ids)) {
            JsonObject found = null;
            for (JsonObject it : items) if (s(it, "storeItemId").equals(id)) found = it;
            if (found == null) throw new Shop.Fail("1721", "商品不存在或已删除");
            store(u, s(found, "storeId"));
            if (status != null && !status.equals(s(found, "status"))) throw new Shop.Fail("1722", wrongStatus);
            out.add(found);
        }
        if (out.isEmpty()) throw new Shop.Fail("1720", "没有选中任何商品");
        return out;
    }

    private JsonObject shelve(Shop.User u, Map<String, String> p) {
        List<JsonObject> list = mine(u, p.get("storeItemIds"), null, null);
        JsonObject channel = channel(store(u, s(list.get(0), "storeId")), p.get("channelId"));
        if (!"1".equals(s(channel, "open"))) throw new Shop.Fail("1712", "该分类已关闭，请先在分类管理中开启");
        for (JsonObject it : list) {
            if ("on".equals(s(it, "status"))) throw new Shop.Fail("1722", "商品已在架");
            it.addProperty("status", "on");
            it.addProperty("channelId", s(channel, "channelId"));
        }
        return null;
    }

    /** Adds the owner's own goods (waiting; also into an open add wizard) or updates any of the store's goods. */
    private JsonObject save(Shop.User u, Map<String, String> p, JsonObject it) {
        JsonObject store = store(u, it == null ? p.get("storeId") : s(it, "storeId"));
        String name = p.get("itemName") == null ? "" : p.get("itemName").trim();
        if (name.isEmpty()) throw new Shop.Fail("1731", "请填写商品名称");
        if (name.length() > 30) throw new Shop.Fail("1732", "商品名称不能超过30个字");
        double price;
        try {
            price = Double.parseDouble(p.get("price"));
        } catch (Exception e) {
            price = -1;
        }
        if (price <= 0) throw new Shop.Fail("1733", "请填写正确的售价");
        JsonArray pics = new JsonArray();
        for (String url : csv(p.get("picUrls"))) {
            String pic = url.contains("/files/") ? "{base}" + url.substring(url.indexOf("/files/") + 1)
                    : url.contains("/img/") ? "{base}" + url.substring(url.indexOf("/img/") + 1) : url;
            boolean had = it != null && it.getAsJsonArray("pics").contains(new JsonPrimitive(pic));
            if (!had && (!pic.startsWith("{base}files/") || shop.file(pic.substring(12)) == null)) throw new Shop.Fail("1734", "图片未上传成功，请重新上传");
            pics.add(pic);
        }
        if (pics.size() < 3) throw new Shop.Fail("1735", "至少3张商品图片");
        if (pics.size() > 20) throw new Shop.Fail("1736", "最多20张商品图片");
        if (it == null) {
            String id = String.valueOf(nextId++);
            it = obj("storeItemId", id, "storeId", s(store, "storeId"), "itemId", "S" + id, "itemType", "2", "status", "wait", "accessCount", 0);
            items.add(it);
            JsonObject w = wizards.get(s(store, "storeId"));
            if (w != null) w.getAsJsonArray("selected").add(obj("itemId", s(it, "itemId"), "itemType", "2"));
        }
        it.addProperty("itemName", name);
        it.addProperty("price", price);
        it.add("pics", pics);
        return null;
    }

    /** A platform goods synced from its share panel into each open store of the user that lacks it, as waiting goods. */
    private JsonObject sync(Shop.User u, String itemId) {
        if (shop.goods.get(itemId) == null) throw new Shop.Fail("1201", "商品不存在");
        int added = 0, open = 0;
        for (JsonObject store : ShopStore.of(shop).stores(u)) {
            if (store.get("status").getAsInt() != 20) continue;
            open++;
            if (inStore(s(store, "storeId"), itemId) != null) continue;
            items.add(platformItem(s(store, "storeId"), itemId, "wait"));
            added++;
        }
        if (open == 0) throw new Shop.Fail("1702", "请先开通微信小店铺");
        if (added == 0) throw new Shop.Fail("1743", "该商品已在店铺中");
        return null;
    }

    private JsonObject platformItem(String storeId, String itemId, String status) {
        JsonObject g = shop.goods.get(itemId);
        JsonArray pics = new JsonArray();
        for (int i = 1; i <= 3; i++) pics.add("{base}img/goods-" + itemId + "-" + i + ".png");
        return obj("storeItemId", String.valueOf(nextId++), "storeId", storeId, "itemId", itemId, "itemType", "1", "itemName", s(g, "itemName"),
                "price", g.get("originalPrice").getAsDouble(), "purchasePrice", g.get("price").getAsDouble(), "pics", pics, "status", status, "accessCount", 0);
    }

    // ------------------------------------------------------------------ add wizard

    private JsonObject wizardChannels(Shop.User u, String storeId) {
        JsonObject store = store(u, storeId), w = wizards.get(storeId);
        JsonArray out = new JsonArray();
        for (JsonElement e : store.getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject();
            if (!"1".equals(s(c, "open"))) continue;
            out.add(obj("channelId", s(c, "channelId"), "name", s(c, "name"),
                    "hasSelected", w != null && s(c, "channelId").equals(s(w, "channelId")) ? 1 : 0));
        }
        return obj("channels", out);
    }

    private JsonObject selectChannel(Shop.User u, Map<String, String> p) {
        JsonObject channel = channel(store(u, p.get("storeId")), p.get("channelId"));
        if (!"1".equals(s(channel, "open"))) throw new Shop.Fail("1712", "该分类已关闭，请先在分类管理中开启");
        JsonObject w = wizards.get(p.get("storeId"));
        if (w == null) wizards.put(p.get("storeId"), w = obj("selected", new JsonArray()));
        w.addProperty("channelId", s(channel, "channelId"));
        return null;
    }

    private JsonObject wizard(Shop.User u, String storeId) {
        store(u, storeId);
        JsonObject w = wizards.get(storeId);
        if (w == null) throw new Shop.Fail("1711", "请选择分类");
        return w;
    }

    private void unselect(JsonObject w, String itemId) {
        for (JsonElement e : w.getAsJsonArray("selected")) {
            if (s(e.getAsJsonObject(), "itemId").equals(itemId)) {
                w.getAsJsonArray("selected").remove(e);
                return;
            }
        }
        throw new Shop.Fail("1741", "该商品未添加");
    }

    private boolean selected(JsonObject w, String itemId) {
        if (w != null) for (JsonElement e : w.getAsJsonArray("selected")) if (s(e.getAsJsonObject(), "itemId").equals(itemId)) return true;
        return false;
    }

    private JsonObject inStore(String storeId, String itemId) {
        for (JsonObject it : items) if (s(it, "storeId").equals(storeId) && s(it, "itemId").equals(itemId)) return it;
        return null;
    }

    private JsonArray selectedRows(Shop.User u, String storeId) {
        store(u, storeId);
        JsonArray out = new JsonArray();
        JsonObject w = wizards.get(storeId);
        if (w == null) return out;
        for (JsonElement e : w.getAsJsonArray("selected")) {
            String itemId = s(e.getAsJsonObject(), "itemId");
            JsonObject it = inStore(storeId, itemId);
            out.add(it != null && "2".equals(s(it, "itemType")) ? row(it) : summary(itemId));
        }
        return out;
    }

    /** A platform goods as the pick lists show it. */
    private JsonObject summary(String itemId) {
        JsonObject g = shop.goods.get(itemId);
        if (g == null) throw new Shop.Fail("1201", "商品不存在");
        return obj("itemId", itemId, "itemType", "1", "itemName", s(g, "itemName"), "itemCover", "{base}img/goods-" + itemId + "-1.png",
                "salePriceView", "¥" + Shop.money(g.get("price").getAsDouble()));
    }

    /** The user's collected or bought platform goods, marked as picked or already in the store. */
    private JsonObject pickList(Shop.User u, Map<String, String> p) {
        String storeId = p.get("storeId");
        store(u, storeId);
        List<String> ids = new ArrayList<>();
        if ("bought".equals(p.get("type"))) {
            for (JsonObject o : u.orders) {
                for (JsonElement e : o.getAsJsonArray("lines")) {
                    if (!ids.contains(s(e.getAsJsonObject(), "itemId"))) ids.add(s(e.getAsJsonObject(), "itemId"));
                }
            }
        } else ids.addAll(u.collects);
        JsonArray out = new JsonArray();
        for (String id : Shop.page(ids, p)) {
            JsonObject r = summary(id), it = inStore(storeId, id);
            r.addProperty("hasSelected", selected(wizards.get(storeId), id) ? 1 : 0);
            r.addProperty("status", it != null && "on".equals(s(it, "status")) ? 1 : 0);
            out.add(r);
        }
        return obj("tip", "已上架的商品不能重复添加", "items", out);
    }

    private JsonObject pick(Shop.User u, Map<String, String> p) {
        JsonObject w = wizard(u, p.get("storeId"));
        JsonObject g = shop.goods.get(p.get("itemId"));
        if (g == null) throw new Shop.Fail("1201", "商品不存在");
        if (!g.get("onShelf").getAsBoolean()) throw new Shop.Fail("1742", "商品已下架，不能添加");
        if (inStore(p.get("storeId"), p.get("itemId")) != null) throw new Shop.Fail("1743", "该商品已在店铺中");
        if (selected(w, p.get("itemId"))) throw new Shop.Fail("1744", "已添加过该商品");
        w.getAsJsonArray("selected").add(obj("itemId", p.get("itemId"), "itemType", "1"));
        return null;
    }

    /** Shelves the wizard's goods in its channel; answers the store's mini-program code. */
    private JsonObject batchAdd(Shop.User u, String storeId) {
        JsonObject w = wizard(u, storeId), store = store(u, storeId);
        JsonObject channel = channel(store, s(w, "channelId"));
        if (!"1".equals(s(channel, "open"))) throw new Shop.Fail("1712", "该分类已关闭，请先在分类管理中开启");
        if (w.getAsJsonArray("selected").size() < MIN_ADD) throw new Shop.Fail("1745", "至少添加" + MIN_ADD + "款商品");
        for (JsonElement e : w.getAsJsonArray("selected")) {
            String itemId = s(e.getAsJsonObject(), "itemId");
            JsonObject it = inStore(storeId, itemId);
            if (it == null) items.add(it = platformItem(storeId, itemId, "on"));
            it.addProperty("status", "on");
            it.addProperty("channelId", s(channel, "channelId"));
        }
        wizards.remove(storeId);
        return obj("storeQrCode", "{base}img/store-qr-" + storeId + ".png");
    }

    // ------------------------------------------------------------------ votes

    private JsonObject startVote(Shop.User u, String storeId) {
        store(u, storeId);
        for (JsonObject v : votes) {
            if (s(v, "storeId").equals(storeId) && !v.get("finished").getAsBoolean()) {
                return obj("voteActivityId", s(v, "voteActivityId"), "hasVoteActivity", v.getAsJsonArray("items").size() > 0 ? 1 : 0);
            }
        }
        JsonObject v = obj("voteActivityId", "V" + (nextId++), "storeId", storeId, "items", new JsonArray(), "finished", false,
                "createTime", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
        votes.add(v);
        return obj("voteActivityId", s(v, "voteActivityId"), "hasVoteActivity", 0);
    }

    private JsonObject vote(Shop.User u, String voteActivityId) {
        for (JsonObject v : votes) {
            if (s(v, "voteActivityId").equals(voteActivityId)) {
                store(u, s(v, "storeId"));
                return v;
            }
        }
        throw new Shop.Fail("1751", "投票活动不存在");
    }

    private JsonObject draft(Shop.User u, String voteActivityId) {
        JsonObject v = vote(u, voteActivityId);
        if (v.get("finished").getAsBoolean()) throw new Shop.Fail("1752", "投票已发起，不能再修改");
        return v;
    }

    private JsonObject voteItem(JsonObject v, String itemId) {
        for (JsonElement e : v.getAsJsonArray("items")) if (s(e.getAsJsonObject(), "itemId").equals(itemId)) return e.getAsJsonObject();
        throw new Shop.Fail("1753", "该商品不在投票中");
    }

    private JsonArray voteRows(JsonObject v, boolean detail) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : v.getAsJsonArray("items")) list.add(e.getAsJsonObject());
        if (detail) list.sort((a, b) -> b.getAsJsonArray("voters").size() - a.getAsJsonArray("voters").size());
        JsonArray out = new JsonArray();
        for (JsonObject vi : list) {
            JsonObject r = summary(s(vi, "itemId"));
            int n = vi.getAsJsonArray("voters").size();
            if (detail) {
                JsonArray avatars = new JsonArray();
                for (JsonElement e : vi.getAsJsonArray("voters")) avatars.add(s(e.getAsJsonObject(), "avatar"));
                r.addProperty("voteActivityItemId", s(vi, "voteActivityItemId"));
                r.addProperty("voteCount", String.valueOf(n));
                r.addProperty("voteDesc", n + "人投票");
                r.add("avatarList", avatars);
                r.addProperty("needNotice", n == 0 ? -1 : vi.get("notified").getAsBoolean() ? 0 : 1);
                r.addProperty("noticeTitle", "到店通知");
                r.addProperty("noticeDesc", "将通知为该商品投票的" + n + "位顾客：商品已到店，可按投票折扣购买");
            }
            out.add(r);
        }
        return out;
    }

    private JsonObject votePickList(Shop.User u, Map<String, String> p) {
        JsonObject v = draft(u, p.get("voteActivityId"));
        JsonArray out = new JsonArray();
        for (String id : Shop.page(new ArrayList<>(u.collects), p)) {
            JsonObject r = summary(id);
            boolean in = false;
            for (JsonElement e : v.getAsJsonArray("items")) in |= s(e.getAsJsonObject(), "itemId").equals(id);
            r.addProperty("hasSelected", in ? 1 : 0);
            out.add(r);
        }
        return obj("tip", "从收藏的商品中挑选，让顾客投票决定上新", "items", out);
    }

    private JsonObject addVoteItem(Shop.User u, Map<String, String> p) {
        JsonObject v = draft(u, p.get("voteActivityId"));
        summary(p.get("itemId"));
        for (JsonElement e : v.getAsJsonArray("items")) {
            if (s(e.getAsJsonObject(), "itemId").equals(p.get("itemId"))) throw new Shop.Fail("1744", "已添加过该商品");
        }
        v.getAsJsonArray("items").add(obj("voteActivityItemId", "VI" + (nextId++), "itemId", p.get("itemId"), "voters", new JsonArray(), "notified", false));
        return null;
    }

    /** Ends the draft with the chosen discount; answers the vote's mini-program code. */
    private JsonElement saveDiscount(Shop.User u, Map<String, String> p) {
        JsonObject v = draft(u, p.get("voteActivityId"));
        if (!DISCOUNTS.contains(p.get("key"))) throw new Shop.Fail("1754", "请选择折扣");
        if (v.getAsJsonArray("items").size() < MIN_ADD) throw new Shop.Fail("1745", "至少添加" + MIN_ADD + "款商品");
        v.addProperty("discount", p.get("key"));
        v.addProperty("finished", true);
        v.addProperty("sharePic", "{base}img/vote-qr-" + s(v, "voteActivityId") + ".png");
        return new JsonPrimitive(s(v, "sharePic"));
    }

    private JsonArray voteList(Shop.User u, Map<String, String> p) {
        store(u, p.get("storeId"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject v : votes) {
            if (s(v, "storeId").equals(p.get("storeId")) && v.getAsJsonArray("items").size() > 0) list.add(0, v);
        }
        JsonArray out = new JsonArray();
        for (JsonObject v : Shop.page(list, p)) {
            JsonArray pics = new JsonArray();
            int voters = 0;
            for (JsonElement e : v.getAsJsonArray("items")) {
                pics.add("{base}img/goods-" + s(e.getAsJsonObject(), "itemId") + "-1.png");
                voters += e.getAsJsonObject().getAsJsonArray("voters").size();
            }
            boolean done = v.get("finished").getAsBoolean();
            out.add(obj("voteActivityId", s(v, "voteActivityId"), "title", "投票上新 " + s(v, "createTime"), "hasFinish", done ? 1 : 0,
                    "desc", done ? "投票顾客享" + s(v, "discount") + "折" : "未发起，已选" + pics.size() + "款商品",
                    "voteDesc", voters + "人已投票", "itemPics", pics, "itemCount", String.valueOf(pics.size()), "sharePic", v.get("sharePic")));
        }
        return out;
    }

    private JsonObject notice(Shop.User u, String voteActivityItemId) {
        for (JsonObject v : votes) {
            for (JsonElement e : v.getAsJsonArray("items")) {
                JsonObject vi = e.getAsJsonObject();
                if (!s(vi, "voteActivityItemId").equals(voteActivityItemId)) continue;
                vote(u, s(v, "voteActivityId"));
                if (vi.getAsJsonArray("voters").size() == 0) throw new Shop.Fail("1755", "还没有顾客为该商品投票");
                if (vi.get("notified").getAsBoolean()) throw new Shop.Fail("1756", "已通知过投票的顾客");
                vi.addProperty("notified", true);
                return null;
            }
        }
        throw new Shop.Fail("1753", "该商品不在投票中");
    }
}
