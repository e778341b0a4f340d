/*
 * Handles the article detail response. The first value becomes the fragment's articleDetail, and
 * the collect tab is checked when getWhetherCollect is 1 and unchecked otherwise. Detail loading
 * is then marked done.
 */
package com.allerel.gui.fragment;

import com.base.framework.net.ObjectContainer;
import com.allerel.R;
import com.allerel.callback.NetCallBack;
import com.allerel.obj.ArticleDetail;

import java.util.List;

class ArticleFragment$3 extends NetCallBack {
	final ArticleFragment this$0;

	ArticleFragment$3(ArticleFragment articlefragment) {
		super();
		this$0 = articlefragment;
	}

	protected Class getClassT() {
		return com.allerel.obj.ArticleDetail.class;
	}

	protected void onSuccess(ObjectContainer objectcontainer) {
		List list = objectcontainer.getValues();
		if (!list.isEmpty()) {
			this$0.articleDetail = (ArticleDetail) list.get(0);
			if (this$0.articleDetail != null) {
				if (this$0.articleDetail.getWhetherCollect() == 1)
					this$0.tabBar.check(R.id.article_tab_bar_collect);
				else
					this$0.tabBar.uncheck(R.id.article_tab_bar_collect);
				this$0.pageState.setDetailLoaded(true);
			}
		}
		// Runs even when the response list is empty, so the view is redrawn with whatever detail
		// the fragment already holds.
		this$0.updateView();
	}

	protected void onSessionFail(String s) {
		super.onSessionFail(s);
	}
}
