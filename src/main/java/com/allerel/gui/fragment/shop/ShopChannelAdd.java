/*
 * Form screen for adding one custom channel. A tap on the add button reads the typed name, refuses
 * an empty one with a toast, and posts it with the store id. On success it shows a toast and pops
 * back; ShopChannels sets its reload flag before opening this screen, so the new channel appears
 * on return.
 */
package com.allerel.gui.fragment.shop;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.ObjectContainer;
import com.google.gson.JsonObject;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.manager.ApiUrls;

public class ShopChannelAdd extends BaseFragment {
    @Override
    protected boolean postLazyLoad() {
        // Nothing to fetch when shown; the screen is only a form.
        return false;
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fm_channel_add, null);
        rootView.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                openNetSettings();
            }
        });
        RefreshLoadLayout r = new RefreshLoadLayout(getContext(), createTitleView("添加自定义分类"), rootView, null, null, null);
        return r;
    }

    private void openNetSettings() {
        String name = ((EditText) contentView.findViewById(R.id.edit)).getEditableText().toString();

        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast("请输入分类名");
            return;
        }

        showLoading();

        JsonObject obj = new JsonObject();
        // The store id comes from the fragment argument id, and both fields are flattened by
        // JsonUtils.toUrlParams into the request body.
        obj.addProperty("storeId", getArguments().getString("id"));
        obj.addProperty("channelName", name);
        NetUtils.newPoster(getContext())
                .setStringEntity(JsonUtils.toUrlParams(obj))
                .send(ApiUrls.ministoreAddChannelUrl, new FragmentNetRequestCallback() {
                    @Override
                    protected void onSucceeded(ObjectContainer result) {
                        ToastUtils.showToast("添加成功");
                        popCurrentFragment();
                    }

                    // On failure nothing pops, so the form stays open with the typed name kept.
                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {

                    }
                });

    }

}
