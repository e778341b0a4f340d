/*
 * Collects tracker settings through a Builder and writes them into the tracker's static state in
 * init. build rejects a missing context or an empty app key, and the config keeps the application
 * context rather than the one passed in. init applies the nine settings in a fixed order and ends
 * with au.a().d(). Report flags default to off, the session interval to 0 and custom fields to an
 * empty map.
 */
package com.fentenor.config;

import android.content.Context;
import android.text.TextUtils;

import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.ag;
import com.fentenor.au;
import com.fentenor.d;
import com.fentenor.e;
import com.fentenor.v;

import java.util.HashMap;

public class AdhocConfig {
    private String appKey;
    private Context context;
    private HashMap<String, String> customParams;
    private String clientId;
    private boolean crashReport;
    private boolean wifiReport;
    private boolean sessionReport;
    private boolean durationReport;
    /**
     * Stays 0 unless intervalSessionDuration received a positive value.
     */
    private long sessionIntervalTime;

    private AdhocConfig(Builder builder) {
        // The application context is taken so the config does not hold on to an activity.
        this.context = builder.mContext.getApplicationContext();
        this.appKey = builder.mAppKey;
        // The builder's map itself is kept, so addCustom calls after build still change this
        // config, and two configs built from one builder share one map.
        this.customParams = builder.mCustom;
        this.clientId = builder.mClientId;
        this.crashReport = builder.mCrashReport;
        this.durationReport = builder.mDurationReport;
        this.sessionIntervalTime = builder.mSesionIntervalTime;
        this.sessionReport = builder.mSessionReport;
        this.wifiReport = builder.mWifiReport;
    }

    private String getAppKey() {
        return appKey;
    }

    private Context getContext() {
        return context;
    }

    private String getClientId() {
        return clientId;
    }

    private HashMap<String, String> getCustomParams() {
        return customParams;
    }

    private boolean isCrashReport() {
        return crashReport;
    }

    private boolean isWifiReport() {
        return wifiReport;
    }

    private boolean isSessionReport() {
        return sessionReport;
    }

    private boolean isDurationReport() {
        return durationReport;
    }

    private long getSessionIntervalTime() {
        return sessionIntervalTime;
    }

    /**
     * The context is stored first because the custom-field step reads it back from
     * AdhocTracker.sAdhocContext; a null config throws before anything is written.
     */
    public static void init(AdhocConfig config){
        if(config == null){
            throw new IllegalArgumentException("AdhocConfig can not be null");
        }
        // 1-context
        AdhocTracker.sAdhocContext = config.getContext();
        // 2-appKey
        AdhocTracker.APPKEY = config.getAppKey();
        // 3-wifi模式上传
        v.a(config.isWifiReport());
        // 4-上传crash log
        e.a().a(config.isCrashReport());
        // 5-用户id
        ag.a(config.getClientId());
        // 6-自定义字段
        d.a(AdhocTracker.sAdhocContext).a(config.getCustomParams());
        // 7-上传时长
        au.a().a(config.isDurationReport());
        // 8-上传session
        au.a().b(config.isSessionReport());
        // 9-session间隔时长
        au.a().a(config.getSessionIntervalTime());
        // Runs only after all nine settings above are applied.
        au.a().d();
    }

    public static class Builder {
        private Context mContext;
        private String mAppKey;
        private HashMap<String, String> mCustom;
        private String mClientId;
        private boolean mCrashReport;
        private boolean mWifiReport;
        private boolean mSessionReport;
        private boolean mDurationReport;
        private long mSesionIntervalTime;

        public Builder() {
            mCustom = new HashMap<>();
        }

        /**
         * @param appKey key of this application
         * @return Builder
         */
        public Builder appKey(String appKey) {
            this.mAppKey = appKey;
            return this;
        }

        /**
         * @param clientId id of client
         * @return Builder
         */
        public Builder clientId(String clientId) {
            this.mClientId = clientId;
            return this;
        }

        /**
         * @param context Context
         * @return Builder
         */
        public Builder context(Context context) {
            this.mContext = context;
            return this;
        }

        /**
         * A repeated key overwrites the earlier value.
         */
        public Builder addCustom(String key, String value) {
            this.mCustom.put(key, value);
            return this;
        }

        /**
         * The report flags can only be switched on; a builder has no way to switch one off again.
         */
        public Builder reportWifi(){
            this.mWifiReport = true;
            return this;
        }

        public Builder reportCrash(){
            this.mCrashReport = true;
            return this;
        }

        public Builder reportDuration(){
            this.mDurationReport = true;
            return this;
        }

        public Builder reportSession(){
            this.mSessionReport = true;
            return this;
        }

        public Builder intervalSessionDuration(long timeInterval){
            // Zero or negative values are ignored: intervalSessionDuration(30000) followed by
            // intervalSessionDuration(-1) keeps 30000.
            if(timeInterval > 0){
                this.mSesionIntervalTime = timeInterval;
            }
            return this;
        }

        /**
         * Only the context and the app key are checked; clientId may stay null, and an empty app
         * key "" is rejected like a null one.
         */
        public AdhocConfig build() {
            if (mContext == null) {
                throw new IllegalArgumentException("Context must be not empty!");
            }
            if (TextUtils.isEmpty(mAppKey)) {
                throw new IllegalArgumentException("Appkey must be not empty.");
            }
            return new AdhocConfig(this);
        }
    }
}
