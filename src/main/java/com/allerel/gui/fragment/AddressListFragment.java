/*
 * Lists the user's saved addresses and offers a button to create a new one. postLazyLoad starts
 * the load through AddressManager. On success, the callback builds the adapter the first time,
 * replaces its contents every time and shows an empty message when the list is empty. The
 * adapter's refresh override calls lazyLoad, so the adapter can trigger a reload of this screen. A
 * resume while visible is false also reloads.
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
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.adapter.AddressListAdapter;
import com.allerel.manager.AddressManager;
import com.allerel.obj.addressVo;

public class AddressListFragment extends BaseFragment {
    private ListView addressListView;

    private AddressListAdapter addressAdapter;

    private AddressManager addressManager;

    @Override
    protected boolean postLazyLoad() {
        // Uses addressManager, which onAttach assigns, so onAttach must have run before this
        // request starts. Returns true, unlike the screens that fetch nothing.
        addressManager.loadAddressList(hostContext, new AddressListCallback());
        return true;
    }

    /*地址列表回调*/
    private class AddressListCallback extends FragmentNetRequestCallback {

        @Override
        protected Class getClassT() {
            return addressVo.class;
        }

        @Override
        protected void onFailed(HttpException httpException, String errtype, String errmsg) {
            // A failed load switches the screen to the empty state.
            showEmptyState(true);
        }

        @Override
        protected void onSucceeded(ObjectContainer container) {
            // The adapter is created on the first success and reused by every later load.
            if (addressAdapter == null) {
                addressAdapter = new AddressListAdapter(hostContext, com.allerel.gui.fragment.AddressListFragment.this) {
                    @Override
                    public void refresh() {
                        lazyLoad();
                    }
                };
                addressListView.setAdapter(addressAdapter);
            }
            // Clearing before adding replaces the rows instead of appending duplicates on a
            // reload.
            addressAdapter.clear();
            addressAdapter.addAll(container.getValues());

            // An empty result shows the no-address message and icon over the cleared list.
            if (container.getValues().isEmpty()) {
                showEmpty(true, com.allerel.R.mipmap.icon_wushouhuodizhi, "您还没有地址哦");
            }
        }
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TitleViewBuilder titleViewBuilder = new TitleViewBuilder(hostContext);

        titleViewBuilder.leftImage(R.mipmap.icon_arrow_left);
        titleViewBuilder.titleResource(R.string.address_manager).rightText("新建地址").rightClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // A null bundle carries no "addressObj", so the edit screen opens in create mode.
                FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(AddressEditFragment.class, null, true), 300);
            }
        });

        View contentView = inflater.inflate(R.layout.fragment_address_list, null);
        addressListView = (ListView) contentView.findViewById(R.id.address_manager_list);

        return new RefreshLoadLayout(hostContext, titleViewBuilder.getTitleView(), contentView, null, null, null);
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        // Reloads only when the visible flag is false at resume time.
        if (!visible) {
            lazyLoad();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        addressManager = AddressManager.getInstance();
    }
}
