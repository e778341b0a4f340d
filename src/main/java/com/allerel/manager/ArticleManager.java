/*
 * Sends the two article GET requests, each built by appending the article id directly to its base
 * address, and hands the server's answer to the caller's callback unchanged.
 */
package com.allerel.manager;

import android.content.Context;

import com.allerel.ApiUrls;
import com.base.common.tools.NetUtils;
import com.base.framework.net.AbsNetRequestCallBack;

/**
 * The article requests: its detail and its share card.
 */
public class ArticleManager {

    public void getArticleDetail(Context context, String articleId, AbsNetRequestCallBack callback) {
        NetUtils.newGetter(context).send(ApiUrls.articleDetailUrl + articleId, callback);
    }

    public void getArticleShare(Context context, String articleId, AbsNetRequestCallBack callback) {
        NetUtils.newGetter(context).send(ApiUrls.getShareArticleUrl + articleId, callback);
    }
}
