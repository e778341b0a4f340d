package com.allerel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The support side of the stand-in server: a user's feedback (the hint, submit with uploaded
 * pictures, list, detail with the service's replies, read once the detail is opened) and the help
 * centre's topics with their answers. Earlier feedback and the topics are seeded from data.json ("feedbacks",
 * "feedbackPlaceholder", "helpTopics").
 */
public class ShopSupport {
    private static final Map<Shop.User, List<JsonObject>> feedbacks = new IdentityHashMap<>();
    private static int nextId = 100;

    /** The user's feedback, newest first; the seeded entries of this user come first on first use. */
    public static synchronized List<JsonObject> feedbacks(Shop.User u, JsonObject data) {
        List<JsonObject> list = feedbacks.get(u);
        if (list == null) {
            feedbacks.put(u, list = new ArrayList<>());
            for (JsonElement e : data.getAsJsonArray("feedbacks")) {
                JsonObject f = Shop.copy(e.getAsJsonObject());
                if (Shop.s(f, "userId").equals(Shop.s(u.info, "userId"))) list.add(f);
            }
        }
        return list;
    }

    /** What the server holds of the user's feedback, once the user has asked for it. */
    public static synchronized List<JsonObject> feedbacks(Shop.User u) {
        return feedbacks.get(u);
    }

    static JsonElement placeholder(JsonObject data) {
        return data.get("feedbackPlaceholder");
    }

    /** Takes "content" (or "feedback", as the older form sends it) and "exts", the comma-joined urls of uploaded pictures. */
    static JsonObject submit(Shop shop, Shop.User u, Map<String, String> p, JsonObject data) {
        String content = p.containsKey("content") ? p.get("content") : p.get("feedback");
        if (content == null || content.trim().isEmpty()) throw new Shop.Fail("1601", "请填写意见");
        if (content.length() > 500) throw new Shop.Fail("1602", "反馈内容不能超过500字");
        JsonArray pics = new JsonArray();
        for (String url : (p.get("exts") == null ? "" : p.get("exts")).split(",")) {
            if (url.trim().isEmpty()) continue;
            int at = url.indexOf("/files/");
            if (at < 0 || shop.file(url.substring(at + 7)) == null) throw new Shop.Fail("1603", "图片未上传成功，请重新上传");
            pics.add(url.trim());
        }
        if (pics.size() > 10) throw new Shop.Fail("1604", "最多上传10张图片");
        List<JsonObject> list = feedbacks(u, data);
        String now = now();
        JsonObject f = Shop.obj("feedbackId", String.valueOf(nextId++), "content", content.trim(),
                "pics", pics, "createTime", now, "updateTime", now, "replies", new JsonArray(), "read", true);
        list.add(0, f);
        return Shop.obj("feedbackId", Shop.s(f, "feedbackId"));
    }

    /** FeedbackList's rows: content, the latest reply, whether it is answered and not yet read. */
    static JsonArray list(Shop.User u, Map<String, String> p, JsonObject data) {
        List<JsonObject> all = feedbacks(u, data);
        int per = num(p.get("itemPerPage"), 20), from = (Math.max(1, num(p.get("currentPage"), 1)) - 1) * per;
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + per); i++) {
            JsonObject f = all.get(i);
            JsonArray replies = f.getAsJsonArray("replies");
            boolean answered = replies.size() > 0;
            out.add(Shop.obj("feedbackId", Shop.s(f, "feedbackId"), "content", Shop.s(f, "content"), "updateTime", Shop.s(f, "updateTime"),
                    "reply", answered ? Shop.s(replies.get(replies.size() - 1).getAsJsonObject(), "content") : "",
                    "isReply", answered ? "1" : "0", "showUnRead", f.get("read").getAsBoolean() ? "0" : "1"));
        }
        return out;
    }

    /** FeedbackDetail's messages: the user's own with its pictures, then each reply. Opening it reads the replies. */
    static JsonArray detail(Shop.User u, String id, JsonObject data) {
        for (JsonObject f : feedbacks(u, data)) {
            if (!Shop.s(f, "feedbackId").equals(id)) continue;
            f.addProperty("read", true);
            JsonArray out = new JsonArray();
            out.add(Shop.obj("title", "我的反馈", "content", Shop.s(f, "content"), "bottom", Shop.s(f, "createTime"),
                    "thumbnails", f.get("pics"), "picList", f.get("pics")));
            for (JsonElement r : f.getAsJsonArray("replies")) {
                out.add(Shop.obj("title", "客服回复", "content", Shop.s(r.getAsJsonObject(), "content"), "bottom", Shop.s(r.getAsJsonObject(), "time")));
            }
            return out;
        }
        throw new Shop.Fail("1605", "反馈不存在");
    }

    /** The help centre's groups, each topic with the page that answers it. */
    static JsonArray helpTopics(JsonObject data) {
        JsonArray groups = Shop.copy(Shop.obj("g", data.get("helpTopics"))).getAsJsonArray("g");
        for (JsonElement g : groups) {
            for (JsonElement t : g.getAsJsonObject().getAsJsonArray("topics")) {
                t.getAsJsonObject().addProperty("url", "{base}help?topic=" + Shop.s(t.getAsJsonObject(), "index"));
            }
        }
        return groups;
    }

    /** The seeded topic with the index (its title and answer), for the page help?topic= shows. */
    static JsonObject helpTopic(JsonObject data, String index) {
        for (JsonElement g : data.getAsJsonArray("helpTopics")) {
            for (JsonElement t : g.getAsJsonObject().getAsJsonArray("topics")) {
                if (Shop.s(t.getAsJsonObject(), "index").equals(index)) return t.getAsJsonObject();
            }
        }
        throw new Shop.Fail("1606", "帮助内容不存在");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }
}
