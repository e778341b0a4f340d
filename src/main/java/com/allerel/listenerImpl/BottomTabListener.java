/*
 * Handles bottom-bar clicks on an article page, acting only on the collect tab and only after
 * setArticleLoaded(true). The tab's selected state means collected: a selected tab sends the
 * uncollect request, an unselected one the collect request, each with articleId appended to the
 * URL. clickEnabled is turned off before the request and back on in both the success and failure
 * callbacks, so taps while a request is in flight are ignored.
 */
package com.allerel.listenerImpl;

import android.app.Activity;
import android.view.View;

import com.allerel.ApiUrls;
import com.allerel.R;
import com.allerel.callback.NetCallBack;
import com.allerel.gui.widget.ShareView;
import com.base.common.gui.widget.WebView;
import com.base.common.tools.NetUtils;
import com.base.framework.gui.widget.BarView;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;

/**
 * The article page's bottom bar: the collect tab collects or uncollects the article once it has
 * loaded; clicks wait while a request runs.
 */
public class BottomTabListener implements BarView.OnClickListener {
    private final Activity activity;
    private final WebView webView;
    private final ShareView shareView;
    private final String articleId;
    /**
     * False until the owner reports that the article has loaded; until then collect taps do
     * nothing.
     */
    private boolean articleLoaded;
    private boolean shareImageLoaded;
    private boolean clickEnabled = true;

    public BottomTabListener(Activity activity, WebView webView, ShareView shareView, String articleId) {
        this.activity = activity;
        this.webView = webView;
        this.shareView = shareView;
        this.articleId = articleId;
    }

    public void setArticleLoaded(boolean articleLoaded) {
        this.articleLoaded = articleLoaded;
    }

    public void setShareImageLoaded(boolean shareImageLoaded) {
        this.shareImageLoaded = shareImageLoaded;
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    @Override
    public void onClick(final View view) {
        // Taps are ignored while a request runs, before the article loads, and on any tab other
        // than collect.
        if (!clickEnabled || !articleLoaded || view.getId() != R.id.article_tab_bar_collect) {
            return;
        }
        setClickEnabled(false);
        // The selected state flips only in onSuccess, so a failed request leaves the tab as it was
        // and only re-enables clicks after super.onFailure.
        if (view.isSelected()) {
            NetUtils.newGetter(activity).send(ApiUrls.uncollectArticleUrl + articleId, new NetCallBack() {
                @Override
                protected void onSuccess(ObjectContainer container) {
                    view.setSelected(false);
                    setClickEnabled(true);
                }

                @Override
                public void onFailure(HttpException httpException, String s) {
                    super.onFailure(httpException, s);
                    setClickEnabled(true);
                }
            });
        } else {
            NetUtils.newGetter(activity).send(ApiUrls.collectArticleUrl + articleId, new NetCallBack() {
                @Override
                protected void onSuccess(ObjectContainer container) {
                    view.setSelected(true);
                    setClickEnabled(true);
                }

                @Override
                public void onFailure(HttpException httpException, String s) {
                    super.onFailure(httpException, s);
                    setClickEnabled(true);
                }
            });
        }
    }
}
