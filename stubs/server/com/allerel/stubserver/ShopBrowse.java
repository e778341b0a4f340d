package com.allerel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The market screen's search (ic/item-search) and its sort and filter choices (ic/query-param),
 * over the same goods and categories as the rest of the shop.
 */
final class ShopBrowse {
    private ShopBrowse() {
    }

    /** Categories (the children), styles and tags to filter by, and the sorts item-search takes. */
    static JsonObject queryParam(JsonObject data) {
        JsonArray cats = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("categories")) {
            for (JsonElement sub : c.getAsJsonObject().getAsJsonArray("children")) {
                cats.add(item(Shop.s(sub.getAsJsonObject(), "categoryId"), Shop.s(sub.getAsJsonObject(), "name")));
            }
        }
        JsonArray categories = new JsonArray(), sorts = new JsonArray();
        categories.add(Shop.obj("title", "类目", "values", cats));
        categories.add(Shop.obj("title", "风格", "values", new JsonArray()));
        sorts.add(item("default", "综合排序"));
        sorts.add(item("sales", "销量优先"));
        sorts.add(item("priceAsc", "价格从低到高"));
        sorts.add(item("priceDesc", "价格从高到低"));
        return Shop.obj("selectedParam", Shop.obj("selectCategory", categories, "otherPropValue", Shop.obj("title", "标签", "values", new JsonArray())),
                "rankType", Shop.obj("title", "排序", "values", sorts));
    }

    private static JsonObject item(String key, String name) {
        return Shop.obj("key", key, "value", name, "mName", name);
    }

    /** Goods on sale matching search, category and price bounds, sorted by rank, paged by page and num. */
    static JsonArray itemSearch(JsonObject data, Map<String, String> p) {
        List<JsonObject> list = new ArrayList<>();
        String search = p.get("search"), category = p.get("category");
        for (JsonElement e : data.getAsJsonArray("goods")) {
            JsonObject g = e.getAsJsonObject();
            double price = g.get("price").getAsDouble();
            if (!g.get("onShelf").getAsBoolean()) continue;
            if (search != null && !Shop.s(g, "itemName").contains(search)) continue;
            if (category != null && !Shop.s(g, "categoryId").startsWith(category)) continue;
            if (p.get("priceMin") != null && price < Double.parseDouble(p.get("priceMin"))) continue;
            if (p.get("priceMax") != null && price > Double.parseDouble(p.get("priceMax"))) continue;
            list.add(g);
        }
        final String rank = String.valueOf(p.get("rank"));
        if (!"default".equals(rank) && !"null".equals(rank)) {
            Collections.sort(list, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    if ("sales".equals(rank)) return b.get("sales").getAsInt() - a.get("sales").getAsInt();
                    int asc = Double.compare(a.get("price").getAsDouble(), b.get("price").getAsDouble());
                    return "priceDesc".equals(rank) ? -asc : asc;
                }
            });
        }
        int num = p.get("num") == null ? 40 : Integer.parseInt(p.get("num")), page = p.get("page") == null ? 1 : Integer.parseInt(p.get("page"));
        JsonArray out = new JsonArray();
        for (JsonObject g : list.subList(Math.min(list.size(), (page - 1) * num), Math.min(list.size(), page * num))) {
            String id = Shop.s(g, "itemId");
            out.add(Shop.obj("goodsId", id, "goodsName", Shop.s(g, "itemName"), "itemCover", "{base}img/goods-" + id + "-1.png",
                    "goodsPrice", g.get("price"), "goodsPriceView", "¥" + Shop.money(g.get("price").getAsDouble()),
                    "saleAmount", g.get("sales"), "goodsSaleNum", g.get("sales"), "goodsGroupState", 1));
        }
        return out;
    }
}
