/*
 * Keeps an access token for the app in a single shared instance. It fetches the token over HTTP
 * from a configured url, caches it with its expiry in default SharedPreferences, and schedules
 * another fetch one minute before that expiry. The GetTokeComplete callback receives each token
 * through complete, and attachToken and attachUserToken also use it to derive per-request values.
 * refreshToken allows at most one network fetch per ten seconds. The fetch is posted to a Handler,
 * so it runs on the thread that created the instance.
 */
package com.base.common.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.base.common.AbsNetRequestCallback;
import com.base.framework.net.AbstractBaseObj;
import com.base.framework.net.ObjectContainer;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

/***
 * Token辅助方法
 * **/
public class TokenHelper {

    /**
     * Token更新回调
     */
    public static interface GetTokeComplete{
        /**
         * 设置Token
         * @param token
         */
        public abstract void complete(String token);

        /**
         * attachUserToken uses this to map a value to a user-specific token.
         */
        public abstract String getUserToken(String userId);

        /**
         * attachToken uses this to turn the request timestamp into the accessToken header value.
         */
        public abstract String generalToken(String orgToken);
    }


    /**
     * Response body of the token endpoint, with expiration given in seconds.
     */
    private class TokenDetail extends AbstractBaseObj implements Serializable{
        String token;
        long expiration;


        public long getExpiration() {
            // Computed from the current time on every call, giving an absolute time in
            // milliseconds: expiration 3600 yields now plus 3,600,000.
            return System.currentTimeMillis() + expiration * 1000;
        }

        public void setExpiration(long expiration) {
            this.expiration = expiration;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public boolean isValid(){
            // Because getExpiration is relative to now, this holds when expiration exceeds 600
            // seconds and the token is non-empty, so 3600 passes and 300 fails.
            return System.currentTimeMillis() < this.getExpiration() - 60 * 1000 * 10 && !TextUtils.isEmpty(token);
        }
    }

    private static TokenHelper instance;
    private String url;
    private GetTokeComplete callback;
    private  long lastRequestTime;
    private Timer refreshTimer;
    private Context context;
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Message 11 runs requestToken on the Handler's thread.
            if(msg.what == 11){
                requestToken();
            }
        }
    };

    /**
     * Only the first call sets url, context and callback. Later calls ignore their arguments and
     * only trigger a throttled refresh.
     */
    public static TokenHelper getInstance(Context context, String url , GetTokeComplete callback){
        if(instance == null){
            instance = new TokenHelper();
            instance.url = url;
            instance.context = context;
            instance.setCallback(callback);
        }
        refreshToken(false);
        return instance;
    }

    /**
     * Returns the timestamp unchanged until getInstance has run.
     */
    public static String attachToken(String time){
        if(instance != null){
            return instance.buildToken(time);
        }
        return time;
    }

    public static String attachUserToken(String originalToken){
        if(instance != null){
            return instance.resolveUserToken(originalToken);
        }
        return originalToken;
    }


    /**
     * 刷新Token
     * @param immediately 为true且缓存Token有效时不再请求
     * @return 请求过于频繁且缓存Token无效时返回false
     */
    public static boolean refreshToken(boolean immediately){
        if(instance != null){
            return instance.doRefresh(immediately);
        }
        return false;
    }

    private String buildToken(String originalToken){
        return callback.generalToken(originalToken);
    }

    private String resolveUserToken(String orginalToken){
        return callback.getUserToken(orginalToken);
    }

    /**
     * Cancels any pending timer so only one refresh is scheduled. The refresh fires a minute
     * before tokenTime, or after one second if that point has passed, so a token expiring in 5
     * minutes gets a 4-minute delay.
     */
    private synchronized void scheduleRefresh(long tokenTime){
        if(refreshTimer != null){
            refreshTimer.cancel();
        }
        //距离Token过期前1分钟的时间
        final long diff = tokenTime - System.currentTimeMillis() - 1000 * 60;
        long delay = diff;
        if (diff <= 0){
            delay = 1000;
        }
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                doRefresh(false);
            }
        },delay);
        refreshTimer = timer;
    }

    private boolean loadCachedToken(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        long tokenTime = sp.getLong("tokeTime",0);
        String tokenOrgin = sp.getString("tokenOrgin",null);
        // Passes the cached token to the callback, possibly null, even when it is about to expire.
        callback.complete(tokenOrgin);
        // The cache counts as usable only if more than ten minutes remain, and only then is the
        // next refresh scheduled.
        if(System.currentTimeMillis() < tokenTime - 1000 * 60 * 10 && !TextUtils.isEmpty(tokenOrgin)){
            scheduleRefresh(tokenTime);
            return true;
        }
        return false;
    }

    private synchronized boolean doRefresh(boolean immediately){
        boolean ignore = false;
        // Within ten seconds of the last fetch the call cannot fetch: it returns true if the cache
        // is usable and false otherwise. Outside that window, immediately with a usable cache
        // returns true; otherwise the timer is cancelled, a fetch is posted and true is returned.
        if(!immediately && System.currentTimeMillis() - lastRequestTime < 1000 * 10){
            immediately = true;
            ignore = true;
        }


        if(loadCachedToken() && immediately){
            return true;
        }

        if(ignore){
            return false;
        }

        if(refreshTimer != null ){
            refreshTimer.cancel();
        }

        handler.sendEmptyMessage(11);
        return true;
    }

    private void requestToken(){
        // Stamped when the request starts, and the ten-second throttle measures from this time.
        lastRequestTime = System.currentTimeMillis();
        NetUtils.newGetter(context).send(url, new AbsNetRequestCallback() {

            @Override
            protected Class getClassT() {
                return TokenDetail.class;
            }

            @Override
            public boolean getShowResError() {
                return false;
            }

            @Override
            public boolean getUseJsonParse() {
                return true;
            }

            @Override
            protected void onSuccess(ObjectContainer objContainer) {
                TokenDetail token = (TokenDetail) objContainer.getResult();
                // Only a token passing isValid is stored. tokeTime is saved as the absolute expiry
                // so loadCachedToken can compare it with the clock.
                if(token != null && token.isValid()) {
                    PreferenceManager.getDefaultSharedPreferences(context).edit().
                            putLong("tokeTime", token.getExpiration()).
                            putString("tokenOrgin", token.getToken()).commit();
                    callback.complete(token.getToken());
                    scheduleRefresh(token.getExpiration());
                }else{
                    // No new refresh is scheduled on this path.
                    ToastUtils.showToast("获取Token失败，请联系管理员");
                }
            }
        });
    }

    public void setCallback(GetTokeComplete callback) {
        this.callback = callback;
    }


}
