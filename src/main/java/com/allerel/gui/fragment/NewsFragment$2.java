/*
 * Back-button click for the web view: goes back one page and, once no history remains, restores
 * the title bar's default left button.
 */
package com.allerel.gui.fragment;

import android.view.View;

class NewsFragment$2 implements View.OnClickListener {
    final WebViewFragment this$0;

    NewsFragment$2(WebViewFragment this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        this.this$0.webView.goBack();
        if (!this.this$0.webView.canGoBack()) {
            this.this$0.titleBar.resetLeftButton();
        }
    }
}
