package com.allerel.statis;

import android.os.Bundle;

import java.util.HashMap;

/**
 * Where a page was opened from, carried in its arguments under "statis" as a map that the goods
 * detail and add-to-cart requests send along.
 */
public class StatisParams {
    public static final String KEY = "statis";

    public static void buildStatisMap(String source, String value, Bundle bundle) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("source", source);
        if (value != null) {
            map.put("sourceParam", value);
        }
        bundle.putSerializable(KEY, map);
    }

    /**
     * As buildStatisMap(String, String, Bundle); the value is prefixed with the source parameter
     * the calling page was opened with.
     */
    public static void buildStatisMap(String source, String value, Bundle bundle, Bundle from) {
        HashMap<String, String> previous = from == null ? null : (HashMap<String, String>) from.getSerializable(KEY);
        String prefix = previous == null || previous.get("sourceParam") == null ? "" : previous.get("sourceParam");
        buildStatisMap(source, prefix + (value == null ? "" : value), bundle);
    }

    public static void copyStatis(Bundle from, Bundle to) {
        if (from != null && from.getSerializable(KEY) != null) {
            to.putSerializable(KEY, from.getSerializable(KEY));
        }
    }
}
