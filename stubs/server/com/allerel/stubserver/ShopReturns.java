package com.allerel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

import static com.allerel.stubserver.Shop.obj;
import static com.allerel.stubserver.Shop.s;

/**
 * Returns of received goods: the returnable order lines (orders confirmed received, status 160),
 * the returns cart, batches (applied, waiting for goods, done or cancelled) and their express numbers.
 * One order line is "orderId-skuId"; a batch needs at least MIN_AMOUNT worth of goods. A line can be
 * returned for RETURN_DAYS after receipt. Users with a returns account (data.json returnsQuota by
 * userId) hold a quota: a batch freezes its amount, a cancel unfreezes it, and each change is logged.
 */
public class ShopReturns {
    static final double MIN_AMOUNT = 50;
    static final String WAREHOUSE = "1";
    static final int RETURN_DAYS = 30;

    /** What one user holds. */
    public static class Returns {
        public boolean agreed;
        public final Map<String, String> cart = new LinkedHashMap<>();   // returnsCartId -> orderSkuId
        public final List<JsonObject> batches = new ArrayList<>();
        public double total;
        public final List<JsonObject> log = new ArrayList<>();   // newest first
    }

    public static final Map<Shop.User, Returns> all = new WeakHashMap<>();
    private static long nextId = 1;

    public static synchronized Returns of(Shop.User u) {
        if (!all.containsKey(u)) all.put(u, new Returns());
        return all.get(u);
    }

    /** The received order lines (those shipped in the received package) by orderSkuId. */
    private static Map<String, JsonObject> lines(Shop shop, Shop.User u) {
        Map<String, JsonObject> out = new LinkedHashMap<>();
        for (JsonObject o : u.orders) {
            if (o.get("status").getAsInt() != 160) continue;
            for (JsonElement e : o.getAsJsonArray("lines")) {
                JsonObject l = e.getAsJsonObject();
                if (shop.orders.state(o, l).equals("shipped")) out.put(s(o, "orderId") + "-" + s(l, "skuId"), l);
            }
        }
        return out;
    }

    /** Count of a line not in a live (not cancelled) batch; 0 once the return window has passed. */
    private static int available(Shop.User u, String orderSkuId, JsonObject line) {
        int n = line.get("count").getAsInt();
        for (JsonObject o : u.orders) {
            if (orderSkuId.startsWith(s(o, "orderId") + "-") && o.has("receivedAt")
                    && System.currentTimeMillis() - o.get("receivedAt").getAsLong() > RETURN_DAYS * 86400000L) return 0;
        }
        for (JsonObject b : of(u).batches) {
            if (b.get("status").getAsInt() == 3) continue;
            JsonObject q = b.getAsJsonObject("quantities");
            if (q.has(orderSkuId)) n -= q.get(orderSkuId).getAsInt();
        }
        return n;
    }

    private static JsonObject sku(Shop shop, Shop.User u, String orderSkuId, JsonObject l) {
        JsonObject k = shop.skus.get(s(l, "skuId")), g = shop.goods.get(s(l, "itemId"));
        boolean inCart = of(u).cart.containsValue(orderSkuId);
        return obj("orderSkuId", orderSkuId, "skuId", s(l, "skuId"), "itemId", s(l, "itemId"), "itemIdStr", "货号: " + s(l, "itemId"),
                "itemName", s(g, "itemName"), "skuName", s(k, "color") + "/" + s(k, "size"), "itemCover", "{base}img/goods-" + s(l, "itemId") + "-1.png",
                "skuPrice", l.get("price").getAsDouble(), "skuPriceView", "¥" + Shop.money(l.get("price").getAsDouble()),
                "availableQuantity", available(u, orderSkuId, l), "paidDateView", "订单 " + orderSkuId.split("-")[0],
                "button", obj("title", inCart ? "已加入" : "退货", "type", inCart ? 0 : 1, "borderColor", inCart ? "979797" : "FF6A3C", "foregound", inCart ? "979797" : "FF6A3C"));
    }

    static JsonObject header(Shop shop, Shop.User u) {
        JsonArray warehouses = new JsonArray();
        warehouses.add(obj("warehouseId", WAREHOUSE, "warehouseName", "广州退货仓", "selected", 1));
        return obj("warehouses", warehouses, "progressImgUrl", "{base}img/returns-progress.png", "cartQuantity", of(u).cart.size(),
                "showImageSearch", 1, "clause", of(u).agreed ? null : "{base}returns/clause");
    }

    static JsonElement agree(Shop.User u) {
        of(u).agreed = true;
        return null;
    }

    static JsonArray items(Shop shop, Shop.User u, Map<String, String> p) {
        if (!WAREHOUSE.equals(p.get("warehouseId"))) throw new Shop.Fail("1701", "仓库不存在");
        String search = p.get("search") == null ? "" : p.get("search").trim();
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, JsonObject> e : lines(shop, u).entrySet()) {
            JsonObject v = sku(shop, u, e.getKey(), e.getValue());
            if (v.get("availableQuantity").getAsInt() > 0 && (search.isEmpty() || s(v, "itemId").contains(search) || s(v, "itemName").contains(search))) list.add(v);
        }
        JsonArray out = new JsonArray();
        for (JsonObject o : Shop.page(list, p)) out.add(o);
        return out;
    }

    static JsonObject cartAdd(Shop shop, Shop.User u, String orderSkuId) {
        JsonObject l = lines(shop, u).get(orderSkuId);
        if (l == null || available(u, orderSkuId, l) <= 0) throw new Shop.Fail("1702", "该商品不可退货");
        if (!of(u).cart.containsValue(orderSkuId)) of(u).cart.put("rc" + nextId++, orderSkuId);
        return obj("count", of(u).cart.size());
    }

    static JsonElement cartDelete(Shop.User u, String returnsCartId) {
        if (of(u).cart.remove(returnsCartId) == null) throw new Shop.Fail("1703", "退货车中没有该商品");
        return null;
    }

    /** Drops the entries whose line is no longer returnable. */
    static JsonElement deleteExpired(Shop shop, Shop.User u) {
        Map<String, JsonObject> lines = lines(shop, u);
        for (String id : new ArrayList<>(of(u).cart.keySet())) {
            String os = of(u).cart.get(id);
            if (!lines.containsKey(os) || available(u, os, lines.get(os)) <= 0) of(u).cart.remove(id);
        }
        return null;
    }

    static JsonObject cartList(Shop shop, Shop.User u) {
        Map<String, JsonObject> lines = lines(shop, u);
        JsonArray normal = new JsonArray(), expired = new JsonArray();
        for (Map.Entry<String, String> e : of(u).cart.entrySet()) {
            JsonObject l = lines.get(e.getValue());
            if (l == null) continue;
            JsonObject v = sku(shop, u, e.getValue(), l);
            v.addProperty("returnsCartId", e.getKey());
            v.addProperty("selectGoodCount", Math.min(1, v.get("availableQuantity").getAsInt()));
            (v.get("availableQuantity").getAsInt() > 0 ? normal : expired).add(v);
        }
        JsonObject r = amounts(shop, u, null);
        r.addProperty("cartName", "退货车");
        r.addProperty("topTip", "退货金额满" + Shop.money(MIN_AMOUNT) + "元才能提交");
        r.add("normalOrderSkus", normal);
        r.add("expireOrderSkus", expired);
        return r;
    }

    /** applyData "orderSkuId:count,..."; a count above what can be returned is refused. */
    private static Map<String, Integer> parse(Shop shop, Shop.User u, String applyData) {
        Map<String, Integer> out = new LinkedHashMap<>();
        Map<String, JsonObject> lines = lines(shop, u);
        if (applyData == null || applyData.trim().isEmpty()) return out;
        for (String pair : applyData.split(",")) {
            String[] kv = pair.split(":");
            if (kv.length != 2 || !lines.containsKey(kv[0].trim()) || !of(u).cart.containsValue(kv[0].trim())) throw new Shop.Fail("1704", "退货数据不正确");
            int n;
            try {
                n = Integer.parseInt(kv[1].trim());
            } catch (NumberFormatException e) {
                throw new Shop.Fail("1704", "退货数据不正确");
            }
            if (n < 0 || n > available(u, kv[0].trim(), lines.get(kv[0].trim()))) throw new Shop.Fail("1705", "退货数量超过可退数量");
            out.put(kv[0].trim(), n);
        }
        return out;
    }

    static JsonObject amounts(Shop shop, Shop.User u, String applyData) {
        Map<String, JsonObject> lines = lines(shop, u);
        double total = 0;
        int pieces = 0;
        for (Map.Entry<String, Integer> e : parse(shop, u, applyData).entrySet()) {
            total += e.getValue() * lines.get(e.getKey()).get("price").getAsDouble();
            pieces += e.getValue();
        }
        JsonArray details = new JsonArray();
        details.add(obj("left", "退货件数", "right", pieces + "件"));
        details.add(obj("left", "最低退货金额", "right", "¥" + Shop.money(MIN_AMOUNT)));
        return obj("amountEnough", total >= MIN_AMOUNT ? 1 : 0, "lastPrice", total, "fixBottom1", "合计: ¥" + Shop.money(total),
                "fixBottom2", total >= MIN_AMOUNT ? "" : "还差¥" + Shop.money(MIN_AMOUNT - total), "bottomDetails", details);
    }

    static JsonObject apply(Shop shop, Shop.User u, String applyData) {
        if (applyData == null || applyData.trim().isEmpty()) throw new Shop.Fail("1704", "退货数据不正确");
        Map<String, Integer> q = parse(shop, u, applyData);
        double amount = amounts(shop, u, applyData).get("lastPrice").getAsDouble();
        if (amount < MIN_AMOUNT) throw new Shop.Fail("1706", "退货金额不足");
        if (!hasAccount(shop, u) || amount > left(u)) throw new Shop.Fail("1711", "退货额度不足，可用额度¥" + Shop.money(Math.max(0, left(u))));
        JsonObject quantities = new JsonObject();
        for (Map.Entry<String, Integer> e : q.entrySet()) if (e.getValue() > 0) quantities.addProperty(e.getKey(), e.getValue());
        String id = "RB" + new SimpleDateFormat("yyMMdd").format(new Date()) + String.format("%04d", nextId++);
        of(u).batches.add(0, obj("returnsBatchId", id, "status", 0, "quantities", quantities, "expressNo", "", "amount", amount,
                "createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        log(u, -amount, 3, "退货申请 " + id + " 冻结额度");
        of(u).cart.values().removeAll(q.keySet());
        return obj("returnsBatchId", id, "header", "退货申请已提交", "content", "请在7天内寄出商品并填写快递单号");
    }

    private static JsonObject batch(Shop.User u, String id) {
        for (JsonObject b : of(u).batches) if (s(b, "returnsBatchId").equals(id)) return b;
        throw new Shop.Fail("1707", "退货单不存在");
    }

    private static final String[] STATES = {"待寄回", "待退款", "已完成", "已取消"};

    /** Tabs: 0 waiting for goods (status 0/1), 1 done, 2 cancelled. */
    static JsonArray list(Shop shop, Shop.User u, Map<String, String> p) {
        String tab = p.get("status") == null ? "0" : p.get("status");
        List<JsonObject> list = new ArrayList<>();
        Map<String, JsonObject> lines = lines(shop, u);
        for (JsonObject b : of(u).batches) {
            int st = b.get("status").getAsInt();
            if (!tab.equals(st <= 1 ? "0" : st == 2 ? "1" : "2")) continue;
            JsonArray pics = new JsonArray();
            int n = 0;
            for (Map.Entry<String, JsonElement> e : b.getAsJsonObject("quantities").entrySet()) {
                pics.add(obj("middleUrl", "{base}img/goods-" + s(lines.get(e.getKey()), "itemId") + "-1.png"));
                n += e.getValue().getAsInt();
            }
            JsonArray actions = new JsonArray();
            actions.add(obj("text", "查看", "action", 1));
            if (st == 0) actions.add(obj("text", "取消退货", "action", 2));
            list.add(obj("returnsBatchId", s(b, "returnsBatchId"), "topLeft", "退货单号: " + s(b, "returnsBatchId"), "topRight", STATES[st],
                    "middleUrls", pics, "middle", "共" + n + "件", "actions", actions));
        }
        JsonArray out = new JsonArray();
        for (JsonObject o : Shop.page(list, p)) out.add(o);
        return out;
    }

    static JsonElement cancel(Shop.User u, String id) {
        JsonObject b = batch(u, id);
        if (b.get("status").getAsInt() != 0) throw new Shop.Fail("1708", "商品已寄出，不能取消");
        b.addProperty("status", 3);
        log(u, b.get("amount").getAsDouble(), 4, "取消退货 " + id + " 解冻额度");
        return null;
    }

    static JsonObject detail(Shop shop, Shop.User u, String id) {
        JsonObject b = batch(u, id);
        int st = b.get("status").getAsInt();
        Map<String, JsonObject> lines = lines(shop, u);
        JsonArray items = new JsonArray(), infos = new JsonArray();
        for (Map.Entry<String, JsonElement> e : b.getAsJsonObject("quantities").entrySet()) {
            JsonObject v = sku(shop, u, e.getKey(), lines.get(e.getKey()));
            v.addProperty("skuPriceView", v.get("skuPriceView").getAsString() + " x" + e.getValue().getAsInt());
            items.add(v);
        }
        infos.add("退货单号: " + s(b, "returnsBatchId"));
        infos.add("申请时间: " + s(b, "createTime"));
        JsonObject address = obj("userName", "退货仓", "phone", "02088886666", "address", "广州市白云区退货仓1号");
        JsonObject r = obj("status", STATES[st], "returnsInfos", infos, "returnsItems", items, "expressAddress", address,
                "inputExpressNo", st == 0 && s(b, "expressNo").isEmpty() ? 1 : 0);
        if (!s(b, "expressNo").isEmpty()) {
            JsonArray progress = new JsonArray();
            progress.add(obj("status", 1, "title", "已寄出", "message", "快递单号 " + s(b, "expressNo")));
            r.add("logistics", obj("expressNo", s(b, "expressNo"), "progress", progress));
            r.addProperty("canUpdateExpressNo", st <= 1 ? 1 : 0);
        }
        return r;
    }

    static JsonElement saveExpressNo(Shop.User u, Map<String, String> p) {
        JsonObject b = batch(u, p.get("returnsBatchId"));
        String no = p.get("expressNo") == null ? "" : p.get("expressNo").trim();
        if (!no.matches("[0-9A-Za-z]{8,20}")) throw new Shop.Fail("1709", "快递单号格式不正确");
        if (b.get("status").getAsInt() > 1) throw new Shop.Fail("1710", "该退货单不能填写快递单号");
        b.addProperty("expressNo", no);
        b.addProperty("status", 1);
        return null;
    }

    // ------------------------------------------------------------------ quota

    static boolean hasAccount(Shop shop, Shop.User u) {
        JsonObject q = shop.data.getAsJsonObject("returnsQuota");
        if (q == null || !q.has(s(u.info, "userId"))) return false;
        if (of(u).log.isEmpty()) {
            of(u).total = q.get(s(u.info, "userId")).getAsDouble();
            log(u, of(u).total, 2, "开通退货服务");
        }
        return true;
    }

    /** The profile menus, with the returns group for a user with a returns account. */
    static JsonArray menus(Shop shop, Shop.User u, JsonArray menus) {
        if (!hasAccount(shop, u)) return menus;
        JsonArray out = new com.google.gson.JsonParser().parse(menus.toString()).getAsJsonArray(), group = new JsonArray();
        String[][] pages = {{"我要退货", "RetreatGoodsList"}, {"退货单", "RetreatOrders"}, {"退货额度", "RetreatSize"}};
        for (String[] m : pages) {
            group.add(obj("title", m[0], "tip", "", "icon", "{base}img/menu-" + m[1] + ".png", "method", 1, "page", "com.allerel.gui.fragment.retreat." + m[1]));
        }
        out.add(group);
        return out;
    }

    /** The amount of live batches: frozen while waiting (status 0/1), used once done (2). */
    private static double held(Shop.User u) {
        double n = 0;
        for (JsonObject b : of(u).batches) if (b.get("status").getAsInt() != 3 && b.has("amount")) n += b.get("amount").getAsDouble();
        return n;
    }

    private static double left(Shop.User u) {
        return of(u).total - held(u);
    }

    private static void log(Shop.User u, double amount, int icon, String desc) {
        of(u).log.add(0, obj("time", System.currentTimeMillis(), "amount", amount, "icon", icon, "desc", desc, "left", left(u)));
    }

    static JsonObject accountHeader(Shop shop, Shop.User u) {
        if (!hasAccount(shop, u)) throw new Shop.Fail("1712", "您还没有开通退货服务");
        int goods = 0, waiting = 0;
        for (Map.Entry<String, JsonObject> e : lines(shop, u).entrySet()) if (available(u, e.getKey(), e.getValue()) > 0) goods++;
        for (JsonObject b : of(u).batches) if (b.get("status").getAsInt() <= 1) waiting++;
        boolean enough = left(u) >= MIN_AMOUNT;
        return obj("status", enough ? 1 : 0, "showRules", 1, "avaiableAmount", obj("key", "可用额度(元)", "value", Shop.money(left(u))),
                "returnsAmount", obj("key", "退货中(元)", "value", Shop.money(held(u))), "totalAmount", obj("key", "总额度(元)", "value", Shop.money(of(u).total)),
                "returnsItemTip", goods + "件商品可退", "returnsOrderTip", waiting + "个退货单处理中", "tipsBackground", "FF6A3C",
                "tips", enough ? null : "可用额度不足¥" + Shop.money(MIN_AMOUNT) + "，暂时不能申请退货");
    }

    /** The quota log, newest first, a date row before each day's entries. */
    static JsonArray accountDetail(Shop shop, Shop.User u, Map<String, String> p) {
        if (!hasAccount(shop, u)) throw new Shop.Fail("1712", "您还没有开通退货服务");
        List<JsonObject> rows = new ArrayList<>();
        String day = null;
        for (JsonObject e : of(u).log) {
            Date t = new Date(e.get("time").getAsLong());
            String d = new SimpleDateFormat("yyyy年MM月dd日").format(t);
            if (!d.equals(day)) rows.add(obj("showType", 1, "date", day = d));
            double a = e.get("amount").getAsDouble();
            rows.add(obj("showType", 2, "date", new SimpleDateFormat("MM-dd").format(t), "time", new SimpleDateFormat("HH:mm").format(t),
                    "amount", (a < 0 ? "-" : "+") + "¥" + Shop.money(Math.abs(a)), "availableAmount", "可用额度 ¥" + Shop.money(e.get("left").getAsDouble()),
                    "desc", s(e, "desc"), "icon", e.get("icon").getAsInt()));
        }
        JsonArray out = new JsonArray();
        for (JsonObject o : Shop.page(rows, p)) out.add(o);
        return out;
    }

    // ------------------------------------------------------------------ search by picture

    /** The returnable lines whose cover has the picture's main colour (median of each channel). */
    static JsonObject imageSearch(Shop shop, Shop.User u, Map<String, String> p) {
        String url = p.get("imageUrl") == null ? "" : p.get("imageUrl"), key = url.replaceAll(".*?files/", "");
        byte[] file = key.startsWith("upload/" + s(u.info, "userId") + "-") ? shop.file(key) : null;
        if (file == null) throw new Shop.Fail("1713", "图片不存在，请重新上传");
        BufferedImage img;
        try {
            img = ImageIO.read(new ByteArrayInputStream(file));
        } catch (Exception e) {
            img = null;
        }
        if (img == null) throw new Shop.Fail("1714", "无法识别该图片，请重新拍照");
        int[][] ch = new int[3][img.getWidth() * img.getHeight()];
        for (int i = 0; i < ch[0].length; i++) {
            int rgb = img.getRGB(i % img.getWidth(), i / img.getWidth());
            for (int c = 0; c < 3; c++) ch[c][i] = rgb >> (16 - 8 * c) & 0xff;
        }
        for (int c = 0; c < 3; c++) Arrays.sort(ch[c]);
        List<JsonObject> found = new ArrayList<>();
        for (Map.Entry<String, JsonObject> e : lines(shop, u).entrySet()) {
            // the colour StubServer.png fills a goods cover with
            int cover = 0x808080 | (("goods-" + s(e.getValue(), "itemId") + "-1.png").hashCode() & 0x7f7f7f), diff = 0;
            for (int c = 0; c < 3; c++) diff += Math.abs(ch[c][ch[c].length / 2] - (cover >> (16 - 8 * c) & 0xff));
            if (diff > 24 || available(u, e.getKey(), e.getValue()) <= 0) continue;
            JsonObject v = sku(shop, u, e.getKey(), e.getValue());
            v.addProperty("warehouseName", "广州退货仓");
            found.add(v);
        }
        JsonArray items = new JsonArray();
        for (JsonObject o : Shop.page(found, p)) items.add(o);
        return obj("title", found.isEmpty() ? "没有找到可退的相同商品" : "找到" + found.size() + "件可退商品",
                "message", found.isEmpty() ? "换个角度再拍一张试试" : "广州退货仓", "items", items);
    }

    // ------------------------------------------------------------------ pages

    /** Title and body of the rules, clause (agreement) and classroom pages. */
    static String[] page(String path) {
        if (path.equals("returns/rules")) return new String[]{"退货规则", "<p>确认收货后" + RETURN_DAYS + "天内的商品可以申请退货。</p><p>每次退货金额满¥"
                + Shop.money(MIN_AMOUNT) + "才能提交，金额从退货额度中冻结，取消退货后解冻。</p><p>提交后请在7天内寄回商品并填写快递单号。</p>"};
        if (path.equals("returns/clause")) return new String[]{"退货条款", "<p>申请退货即表示您同意：退回的商品须保持完好、吊牌齐全，不影响二次销售；"
                + "退货运费由您承担；验收不合格的商品将原样寄回。</p>"};
        if (path.equals("returns/classroom")) return new String[]{"退货课堂", "<p>1. 在可退商品中选择商品加入退货车，或拍照找到商品。</p>"
                + "<p>2. 在退货车确认数量并提交申请。</p><p>3. 寄回商品并在退货单中填写快递单号。</p>"};
        return new String[]{"页面", "<p>" + path + "</p>"};
    }
}
