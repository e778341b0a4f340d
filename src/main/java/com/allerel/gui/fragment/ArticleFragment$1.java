/*
 * Receives URL-load notifications from the article's web view and ignores them, holding a
 * reference to the owning ArticleFragment.
 */
package com.allerel.gui.fragment;

import com.base.common.gui.widget.WebView;

class ArticleFragment$1 implements WebView.OnLoadUrlListener {
    final ArticleFragment this$0;

    ArticleFragment$1(ArticleFragment articlefragment) {
        super();
        this$0 = articlefragment;
    }

    @Override
    public void onLoadUrl(String s) {

    }
}
