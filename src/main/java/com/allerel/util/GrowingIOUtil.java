package com.allerel.util;

import android.support.v4.app.Fragment;

/**
 * Page and user tags for the GrowingIO analytics service. That service is not part of this build
 * (analytics are stand-ins), so the tags are sent nowhere.
 */
public class GrowingIOUtil {

    public static void setUserId(String userId) {
    }

    public static void trackPage(Fragment fragment, String type, String name, String id) {
    }

    public static void trackOrderPage(Fragment fragment, String payWay, String orderPrice) {
    }
}
