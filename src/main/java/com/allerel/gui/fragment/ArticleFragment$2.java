/*
 * Click handler for the article screen that leaves it by asking the shared FragmentManager to go
 * back one fragment.
 */
package com.allerel.gui.fragment;

import android.view.View;

import com.base.framework.gui.fragment.FragmentManager;

class ArticleFragment$2 implements android.view.View.OnClickListener {
    final ArticleFragment this$0;

    ArticleFragment$2(ArticleFragment articlefragment) {
        super();
        this$0 = articlefragment;
    }

    public void onClick(View view) {
        FragmentManager.getInstance().back();
    }
}
