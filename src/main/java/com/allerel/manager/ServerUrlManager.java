package com.allerel.manager;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.base.common.gui.activity.BaseApplicaton;

/**
 * The API and web base addresses. The login screen's hidden server switch stores them in the
 * default preferences under "url_address" and "url_web"; without them the example hosts are used.
 * Both are returned ending in "/", since the endpoint paths are appended directly.
 */
public class ServerUrlManager {
    public static final String DEFAULT_API_URL = "http://b.shop.example/";
    public static final String DEFAULT_WEB_URL = "http://m.shop.example/web/page/#/";

    public static String getApiUrl() {
        return read("url_address", DEFAULT_API_URL);
    }

    public static String getWebUrl() {
        return read("url_web", DEFAULT_WEB_URL);
    }

    private static String read(String key, String defaultUrl) {
        Context context = BaseApplicaton.getApplication();
        String url = context == null ? null : PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
        if (TextUtils.isEmpty(url)) {
            return defaultUrl;
        }
        return url.endsWith("/") ? url : url + "/";
    }
}
