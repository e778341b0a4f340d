/*
 * Extends the platform WebView with fixed settings and a client that reports finished pages and
 * URL requests to an optional OnLoadUrlListener. Only the attribute-set constructor applies the
 * settings and client; the Context-only constructor keeps platform defaults. It also implements
 * AbsRefreshLoadLayout.CanMoveListener with constant answers, and can consume the back key to step
 * back in history when goBackOnKeyEnabled is set.
 */
package com.base.common.gui.widget;

import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.base.framework.DeviceUtils;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;

/**
 * WebView
 * 
 */

public class WebView extends android.webkit.WebView implements AbsRefreshLoadLayout.CanMoveListener {
    private String tag = WebView.class.getSimpleName();

    private OnLoadUrlListener loadUrlListener;

    private static String sourceTag = "allerel";
    public boolean goBackOnKeyEnabled = false;

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        WebSettings settings = getSettings();
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        // Web contents debugging follows whether DeviceUtils reports the app as debuggable; the
        // setting is static, so it applies to every WebView in the process.
        setWebContentsDebuggingEnabled(DeviceUtils.isDebuggable(context));
        settings.setDomStorageEnabled(true);
        getSettings().setLoadWithOverviewMode(true);
        // Mixed content mode exists only from API 21, hence the version check; with NEVER_ALLOW,
        // HTTPS pages cannot load HTTP subresources.
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                super.onPageFinished(view, url);

                if (loadUrlListener != null) {
                    loadUrlListener.onLoadComplete(view, url);
                }
            }

            @Override
            public void onReceivedSslError(android.webkit.WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时不继续加载
                handler.cancel();
            }

            // Returning true stops the WebView from loading the URL itself: that happens when the
            // listener claims it or when the URL does not start with "http", a prefix that also
            // matches "https".
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                // 非 http(s) 链接不在 WebView 中加载
                return (loadUrlListener != null && loadUrlListener.onLoadUrl(url))
                        || !url.startsWith("http");
            }

        });
    }

    /**
     * Constant answers for the CanMoveListener contract: no auto load-more, no loading view
     * handling, and every move query returns false.
     */
    @Override
    public boolean isAutoLoadMore() {
        return false;
    }

    @Override
    public void addAutoLoadingView(View autoLoadingView) {
    }

    @Override
    public void removeAutoLoadingView(View autoLoadingView) {

    }

    @Override
    public boolean onMove() {
        return false;
    }

    @Override
    public boolean cantMoveUp() {
        return false;
    }

    @Override
    public boolean cantMoveDown() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only with the flag on and history available; otherwise normal key
        // handling runs.
        if (goBackOnKeyEnabled && keyCode == KeyEvent.KEYCODE_BACK
                && canGoBack()) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    public void setOnLoadUrlListener(OnLoadUrlListener listener) {
        this.loadUrlListener = listener;
    }

    /**
     * WebView的监听
     * 
     */

    public static interface OnLoadUrlListener {
        public boolean onLoadUrl(String url);
        public void onLoadComplete(android.webkit.WebView webView, String url);

    }
}
