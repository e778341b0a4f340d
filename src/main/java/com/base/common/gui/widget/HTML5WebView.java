/*
 * A WebView that turns on JavaScript, DOM storage, geolocation, zoom and wide-viewport settings
 * when built. It loads followed links inside itself, reports each one to an optional listener, and
 * uses the Back key to step back through its history.
 */
package com.base.common.gui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class HTML5WebView extends WebView {
    private FrameLayout layout;
    private View fullScreenView;

    private OnLoadUrlListener onLoadUrlListener;

    public void setOnLoadUrlListener(OnLoadUrlListener onLoadUrlListener) {
        this.onLoadUrlListener = onLoadUrlListener;
    }

    private Context context;

    public HTML5WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public HTML5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HTML5WebView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // The cast needs the view to be created with an Activity context; any other context throws
        // ClassCastException here.
        Activity activity = (Activity) this.context;
        // Created but not attached to any parent here; callers reach it through getLayout.
        layout = new FrameLayout(context);
        setWebViewClient(new MyWebViewClient());
        WebSettings mWebSettings = this.getSettings();
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setSavePassword(false);
        mWebSettings.setSaveFormData(true);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setGeolocationEnabled(true);
        // Geolocation data goes into an app-private directory named geolocation, which getDir
        // creates when missing.
        mWebSettings.setGeolocationDatabasePath(context.getDir("geolocation", Context.MODE_PRIVATE).getPath());
        mWebSettings.setDomStorageEnabled(true);
    }

    public FrameLayout getLayout() {
        return layout;
    }

    static final FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);


    String homeUrl = "http://b.shop.example/#/";
    String goodsUrl = homeUrl + "goodsios/";


    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("HTML5WebView", "shouldOverrideUrlLoading: " + url);
            if (!url.startsWith("allerel")) {
                view.loadUrl(url);
            }
            if (onLoadUrlListener!=null) {
                onLoadUrlListener.onLoadUrl(url);
            }
            return true;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history while there is one and no full-screen view is set; otherwise
        // the default key handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && fullScreenView == null && canGoBack()) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface OnLoadUrlListener {
        void onLoadUrl(String url);
    }
}
