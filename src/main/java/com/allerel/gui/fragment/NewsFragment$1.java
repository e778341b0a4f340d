/*
 * Routes links that the web view reports. A URL is split on "::" and handled only when it has at
 * least three parts; the second part picks the action and the third is its value. For example,
 * "app::article::a/1.html" gives ["app","article","a/1.html"] and opens ArticleActivity with
 * AddressDataSource.baseUrl + "a/1.html". "goods" opens GoodsDetailFragment instead, and unknown
 * actions do nothing.
 */
package com.allerel.gui.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.base.common.gui.widget.WebView;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.intent.IntentHelper;
import com.allerel.AddressDataSource;
import com.allerel.R;
import com.allerel.gui.activity.ArticleActivity;

class NewsFragment$1 implements WebView.OnLoadUrlListener {
    final WebViewFragment this$0;

    NewsFragment$1(WebViewFragment this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onLoadUrl(String url) {
        String[] parts = url.split("::");
        // URLs with fewer than three parts are ignored; any parts after the third are never read.
        if (parts.length >= 3) {
            Intent intent;
            Bundle bundle;
            switch(parts[1]){
                case "article":
                    bundle = new Bundle();
                    // Article values are relative paths joined to the base URL.
                    bundle.putString("liveactivity_articleUrl", AddressDataSource.baseUrl+parts[2]);
                    intent=new android.content.Intent(this.this$0.getActivity(), ArticleActivity.class);
                    intent.putExtras(bundle);
                    this.this$0.startActivity(intent);
                    return;
                case "goods":
                    // Runs before the goods detail opens.
                    this.this$0.titleBar.setLeftImage(R.mipmap.icon_arrow_left);     //更换左上角返回按钮
                    bundle = new Bundle();
                    bundle.putString("goodsID", parts[2]);
                    bundle.putLong("goodsEndTime", Long.MAX_VALUE);
                    FragmentManager.getInstance().startFragment( IntentHelper.getInstance().createIntent(GoodsDetailFragment.class,bundle,true),300L);
                    return;
                case "video":
                    bundle = new Bundle();
                    // Same as article, but "?video=1" is appended to the joined URL.
                    bundle.putString("liveactivity_articleUrl", AddressDataSource.baseUrl+parts[2]+"?video=1");
                    intent=new android.content.Intent(this.this$0.getActivity(), ArticleActivity.class);
                    intent.putExtras(bundle);
                    this.this$0.startActivity(intent);
                    return;
                case "banner":
                    bundle = new Bundle();
                    // Banner values are used as full URLs, with no base URL added.
                    bundle.putString("liveactivity_articleUrl", parts[2]);
                    intent=new android.content.Intent(this.this$0.getActivity(), ArticleActivity.class);
                    intent.putExtras(bundle);
                    this.this$0.startActivity(intent);
                    return;
                default:
                    return;

            }
        }
    }
}
