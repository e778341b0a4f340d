/*
 * Shows a fixed screen for a failed network request: a title bar with a left arrow and a right
 * button above the fm_net_work layout, wrapped in a RefreshLoadLayout.
 */
package com.allerel.gui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.allerel.R;

public class NetWorkFragment extends BaseFragment {


    @Override
    protected boolean postLazyLoad() {
        return false;
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container,
                                                       Bundle savedInstanceState) {
        // The title text reads "network request failed". The builder chain configures the title
        // bar, and getTitleView() then passes it to the layout as its title view.
        TitleViewBuilder titleViewBuilder = new TitleViewBuilder(hostActivity).showRightButton()
                .title("请求网络失败").
                leftImage(R.mipmap.icon_arrow_left);
        View v = inflater.inflate(R.layout.fm_net_work, null);
        return new RefreshLoadLayout(hostActivity,titleViewBuilder.getTitleView(),v, null,null,null);
    }
}
