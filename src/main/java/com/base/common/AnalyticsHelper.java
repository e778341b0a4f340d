/*
 * Routes Umeng event calls through a lazily created singleton that supplies its stored context;
 * setContext has to run first, because events are sent with whatever context is held, null until
 * then.
 */
package com.base.common;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计事件封装
 */
public class AnalyticsHelper {
    private static AnalyticsHelper instance;
    private Context context;

    public static synchronized AnalyticsHelper getInstance() {
        if (instance == null) {
            synchronized (AnalyticsHelper.class) {
                instance = new AnalyticsHelper();
            }
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 普通计数事件
     */
    public void onEvent(String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public void onEventValue(String eventId, int value) {
        // Sends the count with no attribute map.
        MobclickAgent.onEventValue(context, eventId, null, value);
    }
}
