/*
 * Lets the user pick one saved address for another screen. The list loads through AddressManager,
 * and the adapter is created on the first successful load. Tapping a row broadcasts
 * "address_select" with that address and pops this screen. The title button opens
 * AddressListFragment to manage addresses. Once an adapter exists, each resume reloads the list so
 * changes made in the manager appear here.
 */
package com.allerel.gui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class AddressSelectorFragment extends BaseFragment {
    private ListView addressListView;

    private AddressListAdapter addressAdapter;

    private AddressManager addressManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        addressManager = AddressManager.getInstance();
    }

    @Override
    protected boolean postLazyLoad() {
        // Depends on addressManager being assigned in onAttach first.
        addressManager.loadAddressList(hostContext, new AddressListCallback());
        return true;
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TitleViewBuilder titleViewBuilder = new TitleViewBuilder(hostContext);
        titleViewBuilder.titleResource(R.string.select_address).leftImage(R.mipmap.icon_arrow_left).rightTextResource(R.string.manager).rightClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Opens the manager screen on top. Coming back runs onFragmentResumed and reloads
                // the list.
                FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(AddressListFragment.class, null, true), 300);
            }
        });

        View contentView = inflater.inflate(R.layout.fragment_address_selector, null);
        addressListView = (ListView) contentView.findViewById(R.id.address_selector_list);
        addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Looks the item up by the row id cast to int, so it relies on the adapter
                // reporting ids equal to positions.
                contentUpdateManager.notifyContentUpdate("address_select", addressAdapter.getItem((int) id));
                FragmentManager.getInstance().popTopFragment();
            }
        });

        return new RefreshLoadLayout(hostContext, titleViewBuilder.getTitleView(), contentView, null, null, null);
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        // Before the first load has built the adapter, resuming does not reload; that first load
        // is left to lazy loading.
        if (addressAdapter != null) {
            lazyLoad();
        }
    }

    /*地址列表回调*/
    private class AddressListCallback extends FragmentNetRequestCallback {
        @Override
        protected Class getClassT() {
            return addressVo.class;
        }

        @Override
        protected void onFailed(HttpException httpException, String errtype, String errmsg) {
            // On failure the empty state is shown.
            showEmptyState(true);
        }

        @Override
        protected void onSucceeded(ObjectContainer container) {
            if (addressAdapter == null) {
                addressAdapter = new AddressListAdapter(hostContext, AddressSelectorFragment.this);
                addressListView.setAdapter(addressAdapter);
            }
            // Replaces the rows. An empty result just leaves the list empty, without the empty
            // message that AddressListFragment shows.
            addressAdapter.clear();
            addressAdapter.addAll(container.getValues());
        }
    }
}
