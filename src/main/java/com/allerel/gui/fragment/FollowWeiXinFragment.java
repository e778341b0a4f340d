/*
 * Shows a titled page with two share buttons, and each button calls WeixinManager.shareWebpage
 * with the same fixed page, title and description. The two calls differ only in the final boolean
 * flag. onAttach fetches the manager before any click can reach onClick.
 */
package com.allerel.gui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.allerel.R;
import com.allerel.manager.WeixinManager;

/**
 * 分享渠道页
 */

public class FollowWeiXinFragment extends BaseFragment implements View.OnClickListener {
    private WeixinManager weixinManager;
    @Override
    protected boolean postLazyLoad() {
        // No data is fetched for this page, and false is returned without starting any request.
        return false;
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TitleViewBuilder titleViewBuilder = new TitleViewBuilder(hostContext);
        titleViewBuilder.showRightButton().leftImage(R.mipmap.icon_arrow_left).titleResource(R.string.share_to_friend);
        // The layout is inflated with a null parent, so it is not attached to any container.
        // RefreshLoadLayout below then wraps it under the title view.
        final View layout = inflater.inflate(R.layout.fragment_follow_weixin, null);
        layout.findViewById(R.id.layout_share_button_weixin_friend).setOnClickListener(this);
        layout.findViewById(R.id.layout_share_button_weixin_friends).setOnClickListener(this);
        return new RefreshLoadLayout(hostContext, titleViewBuilder.getTitleView(), layout, null, null, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        weixinManager = WeixinManager.getInstance();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The view id picks the button. The first button passes false as the last argument and the
        // second passes true. Any other id does nothing.
        switch (v.getId()) {
            case R.id.layout_share_button_weixin_friend:
                weixinManager.shareWebpage("http://share.shop.example", "衣集-快时尚服装闪批平台", "专注于女装新款好款，专注于女装服装批发",null,false);
                break;
            case R.id.layout_share_button_weixin_friends:
                weixinManager.shareWebpage("http://share.shop.example", "衣集-快时尚服装闪批平台", "专注于女装新款好款，专注于女装服装批发",null,true);
                break;
        }
    }
}
