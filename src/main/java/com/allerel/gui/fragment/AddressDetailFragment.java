/*
 * Shows one saved address and lets the user edit it, delete it or make it the default. onAttach
 * reads the address from the "addressObj" argument. It also registers an observer on
 * "update_address", so an edit saved in AddressEditFragment is pushed back here and redrawn by
 * showAddress. Delete and set-default go through AddressManager behind a loading indicator. On
 * success each callback shows a toast, broadcasts "default_address_updated" with the address and
 * pops this screen. The title button, the click handler and both callbacks all read the address
 * field, so each acts on the copy shown most recently.
 */
package com.allerel.gui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.update.DataObserver;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.manager.AddressManager;
import com.allerel.obj.addressVo;

import java.util.List;

@SuppressWarnings("ALL")
public class AddressDetailFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Address currently shown. It is set from the arguments and replaced each time an
     * "update_address" update arrives.
     */
    private addressVo address;

    private TextView userNameView;

    private TextView phoneView;

    private TextView zipCodeView;

    private TextView addressView;

    private TextView districtView;

    private TextView deleteButton;

    private TextView setDefaultButton;

    private AddressManager addressManager;

    /**
     * Copies the address into the text views. Both callers pass the same object that the field
     * holds, so the null check on the field matches the argument.
     */
    private void showAddress(addressVo address) {
        userNameView.setText(address.getUserName());
        phoneView.setText(address.getPhone());
        zipCodeView.setText(address.getZipCode());
        addressView.setText(address.getAddress());

        // The district line is only written when the district is present, so a missing district
        // keeps what the view already shows.
        if (this.address.getDistrictString() != null) {
            districtView.setText(address.getDistrictString());
        }
    }

    @Override
    protected boolean postLazyLoad() {

        return false;
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TitleViewBuilder titleViewBuilder = new TitleViewBuilder(hostContext);
        titleViewBuilder.showRightButton().leftImage(R.mipmap.icon_arrow_left).titleResource(R.string.address_detail).rightTextResource(R.string.edit).rightClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Bundle bundle = new Bundle();
                // The edit screen treats a present "addressObj" as edit mode, so it opens
                // pre-filled with this address.
                bundle.putSerializable("addressObj", address);
                FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(AddressEditFragment.class, bundle, true), 300);
            }
        });

        View contentView = inflater.inflate(R.layout.fragment_address_detail, null);
        userNameView = (TextView) contentView.findViewById(R.id.address_detail_user_name);
        phoneView = (TextView) contentView.findViewById(R.id.address_detail_phone_num);
        zipCodeView = (TextView) contentView.findViewById(R.id.address_detail_mail_num);
        addressView = (TextView) contentView.findViewById(R.id.address_detail_address_info);
        districtView = (TextView) contentView.findViewById(R.id.address_detail_province_city);

        deleteButton = (TextView) contentView.findViewById(R.id.address_detail_delete);
        deleteButton.setOnClickListener(this);
        setDefaultButton = (TextView) contentView.findViewById(R.id.address_set_default_button);
        setDefaultButton.setOnClickListener(this);

        showAddress(address);

        return new RefreshLoadLayout(hostContext, titleViewBuilder.getTitleView(), contentView, null, null, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The arguments must carry "addressObj". createContentView shows it straight away and
        // dereferences it.
        address = (addressVo) getArguments().get("addressObj");

        // AddressEditFragment sends "update_address" with the edited object after a successful
        // save. This observer adopts that object as the new field value before redrawing.
        addContentUpdate(new DataObserver() {
            @Override
            public String getKey() {
                return "update_address";
            }

            @Override
            public boolean isActive() {
                return active;
            }

            @Override
            public void onContentUpdated(List<Object[]> updatedData) {
                // Only the first item of the first update entry is used, and it must be an
                // addressVo or the cast fails.
                Object[] data = updatedData.get(0);
                addressVo address = (addressVo) data[0];
                AddressDetailFragment.this.address = address;
                showAddress(address);
            }
        });

        addressManager = AddressManager.getInstance();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.address_detail_delete:
                // Shows loading before the request; the nested callback classes handle the result.
                showLoading();
                addressManager.deleteAddress(hostContext, address, new AddressDeleteCallback());
                break;
            case R.id.address_set_default_button:
                showLoading();
                addressManager.setDefaultAddress(hostContext, address, new AddressSetDefaultCallback());
        }
    }

    /*删除地址回调*/
    private class AddressDeleteCallback extends FragmentNetRequestCallback {
        @Override
        protected void onFailed(HttpException httpException, String errtype, String errmsg) {

        }

        @Override
        protected void onSucceeded(ObjectContainer container) {
            ToastUtils.showToastRes(R.string.delete_success);
            // Listeners on "default_address_updated" receive the address that was just deleted.
            // Set-default uses the same key.
            contentUpdateManager.notifyContentUpdate("default_address_updated", address);
            FragmentManager.getInstance().popTopFragment();
        }
    }

    /*设置默认地址回调*/
    private class AddressSetDefaultCallback extends FragmentNetRequestCallback {
        @Override
        protected void onFailed(HttpException httpException, String errtype, String errmsg) {

        }

        @Override
        protected void onSucceeded(ObjectContainer container) {
            ToastUtils.showToastRes(R.string.set_success);
            // Same key and payload as deletion, so listeners learn of both changes the same way.
            // The screen then closes.
            contentUpdateManager.notifyContentUpdate("default_address_updated", address);
            FragmentManager.getInstance().popTopFragment();
        }
    }
}
