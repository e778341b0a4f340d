/*
 * Shows the returns-rule page: the layout's WebView loads returnsRulesUrl, and a help button opens
 * a customer-service chat labelled with the same title, all inside a titled refresh layout.
 */
package com.allerel.gui.fragment.retreat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.common.gui.widget.WebView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.manager.ApiUrls;
import com.allerel.manager.CustomerServiceManager;

public class RetreatRule extends BaseFragment {

    private WebView webView;

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fm_retreat_rule, null);
        contentView.findViewById(R.id.toHelper).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The chat is opened with the same title string this page uses for its header.
                CustomerServiceManager.startChat(getHostActivity(), "退货规则");
            }
        });
        webView = (WebView) contentView.findViewById(R.id.webView);
        // The web view starts loading as soon as the content view is created, not in postLazyLoad.
        webView.loadUrl(ApiUrls.returnsRulesUrl);
        return createRefreshLayout("退货规则", contentView);
    }


    @Override
    protected boolean postLazyLoad() {
        return false;
    }
}
