/*
 * Holds a definition record as plain fields that round-trip through JSON. The JSONObject
 * constructor reads id, name, eventType, platform, source, attrs, filter, screenshot and status;
 * attrs and filter are passed to j.a and screenshot to f.a. b() writes the reverse form plus
 * comment, the app version and a fixed sdkVersion string, and toString() returns that JSON text.
 * a() builds a partial copy.
 */
package com.growingio.android.sdk.b;

import android.text.TextUtils;

import com.growingio.android.sdk.collection.GConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class h {
    public String b;
    public String e;
    public String d;
    public String c;
    public boolean a;
    public j f_2;
    public j g;
    public String i;
    String h;
    f j_2; // 截图数据

    public h() {
    }

    /**
     * Required keys use get*, so the first missing one throws a JSONException that is swallowed,
     * and the fields after it keep their defaults; a missing attrs leaves f_2, g and j_2 null and
     * a false. source and status use opt*, so a missing key reads as an empty string, and a is
     * true only for status archived.
     */
    public h(JSONObject defObj) {
        try {
            this.b = defObj.getString("id");
            this.c = defObj.getString("name");
            this.d = defObj.getString("eventType");
            this.e = defObj.getString("platform");
            this.i = defObj.optString("source");
            JSONObject attr = defObj.getJSONObject("attrs");
            this.f_2 = j.a(attr);
            JSONObject filter = defObj.getJSONObject("filter");
            this.g = j.a(filter);
            JSONObject screen = defObj.getJSONObject("screenshot");
            this.j_2 = f.a(screen);
            this.a = TextUtils.equals(defObj.optString("status"), "archived");
        } catch (JSONException ignored) {
        }
    }

    /**
     * Copies b, c, d, e and h and takes f_2.b() and g.b(), leaving i, a and j_2 at their defaults;
     * f_2 and g must be non-null here.
     */
    public h a() {
        h definition = new h();
        definition.b = b;
        definition.e = e;
        definition.d = d;
        definition.c = c;
        definition.h = h;
        definition.f_2 = f_2.b();
        definition.g = g.b();
        return definition;
    }

    /**
     * f_2 and g must be non-null. A put with a null value, such as a null h, leaves that key out.
     * A null j_2 is written as an empty screenshot object, an empty i omits source, and a
     * JSONException returns the object built so far.
     */
    public JSONObject b() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", b);
            object.put("name", c);
            object.put("eventType", d);
            object.put("platform", e);
            object.put("attrs", f_2.a());
            object.put("filter", g.a());
            object.put("comment", h);
            object.put("appVersion", GConfig.sAppVersion);
            object.put("sdkVersion", "0.9.102_ca41f7c");
            if (!TextUtils.isEmpty(i))
                object.put("source", i);
            JSONObject screenshot = new JSONObject();
            if (this.j_2 != null)
                screenshot = this.j_2.a();
            object.put("screenshot", screenshot);
        } catch (JSONException ignored) {
        }
        return object;
    }

    @Override
    public String toString() {
        return b().toString();
    }
}
