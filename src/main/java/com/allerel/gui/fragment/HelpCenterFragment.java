/*
 * Shows a help topic list under a title bar whose right text opens a customer-service chat.
 * postLazyLoad sends a GET to helpTopicsUrl, and HelpCenterCallback parses the reply as
 * HelpCenterIndex. It then fills the ListView built in createContentView through a new
 * HelpCenterAdapter. onAttach initialises UserManager with the host activity and databaseManager.
 */
package com.allerel.gui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.tools.NetUtils;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.ApiUrls;
import com.allerel.R;
import com.allerel.gui.adapter.HelpCenterAdapter;
import com.allerel.manager.CustomerServiceManager;
import com.allerel.manager.UserManager;
import com.allerel.obj.HelpCenterIndex;

public class HelpCenterFragment extends BaseFragment implements ApiUrls {
    private UserManager userManagerInstance;
    private ListView helpCenterList;
    private HelpCenterAdapter helpCenterAdapter;

    @Override
    protected boolean postLazyLoad() {
        // The request runs every time postLazyLoad is called. Its callback needs helpCenterList to
        // have already been created by createContentView.
        NetUtils.newGetter(getHostActivity()).send(helpTopicsUrl, new HelpCenterCallback());
        return true;
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TitleViewBuilder titleViewBuilder = new TitleViewBuilder(hostContext);
        titleViewBuilder.rightTextResource(R.string.call_help).titleResource(R.string.help_center).leftImage(R.mipmap.icon_arrow_left)
                .rightClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // The chat is opened with this page's label as its second argument.
                        CustomerServiceManager.startChat(getHostActivity(), "帮助中心");
                    }
                });
        // The layout root must be a ListView, since it is cast directly.
        helpCenterList = (ListView) inflater.inflate(R.layout.fragment_help_center, null);
        return new RefreshLoadLayout(hostContext, titleViewBuilder.getTitleView(), helpCenterList, null, null, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        userManagerInstance = UserManager.getInstance();
        userManagerInstance.init(getHostActivity(), databaseManager);
    }

    private class HelpCenterCallback extends FragmentNetRequestCallback {
        @Override
        protected Class getClassT() {
            return HelpCenterIndex.class;
        }

        @Override
        protected void onSucceeded(ObjectContainer objectContainer) {
            // Each successful reply creates a fresh adapter, replacing any earlier one rather than
            // appending to it.
            helpCenterAdapter = new HelpCenterAdapter(hostContext);
            helpCenterList.setAdapter(helpCenterAdapter);
            helpCenterAdapter.loadIndexes(objectContainer.getValues());
        }

        @Override
        protected void onFailed(HttpException httpException, String errtype, String errmsg) {
        }
    }
}
