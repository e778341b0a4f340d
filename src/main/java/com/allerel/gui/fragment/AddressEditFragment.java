/*
 * One form serves both creating and editing an address. onAttach picks the mode: an "addressObj"
 * argument means that object is being edited, and otherwise a fresh addressVo is filled in. The
 * "use" flag relabels the save button and makes a successful add broadcast "add_address". The
 * district is not typed but chosen in DialogAddress, whose result is a three-level tree of
 * province, city and district beans written back into the address. Saving validates the inputs in
 * a fixed order, copies them into the address and calls editAddress or addAddress. The callbacks
 * then close the screen and hide the keyboard.
 */
package com.allerel.gui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.tools.KeyboardUtils;
import com.base.common.tools.StringUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.ApiUrls;
import com.allerel.R;
import com.allerel.gui.widget.dialog.DialogAddress;
import com.allerel.manager.AddressManager;
import com.allerel.obj.AddressBean;
import com.allerel.obj.addressVo;

/*新建和修改地址*/
public class AddressEditFragment extends BaseFragment implements View.OnClickListener, ApiUrls {
    //是否是在编辑地址
    private boolean isEditing = false;

    /**
     * Set from the "use" argument. It changes the save button label and decides whether a newly
     * added address is broadcast.
     */
    private boolean useAfterSave = false;

    /**
     * Non-null after onAttach: either the address passed in or a new empty one that collects the
     * form values.
     */
    private addressVo address;

    /**
     * Last tree confirmed in the picker. When set, the next picker opens from it instead of
     * rebuilding a tree from the stored ids.
     */
    private AddressBean selectedAddressBean;

    private EditText userNameEdit;

    private EditText phoneEdit;

    private EditText zipCodeEdit;

    private EditText addressEdit;

    private TextView districtView;

    private TextView saveButton;

    private DialogAddress addressDialog;

    private AddressManager addressManager;

    /**
     * Fills only non-null fields, so a new address leaves every input at its layout default.
     */
    private void fillForm(addressVo address) {
        if (address.getUserName() != null) {
            userNameEdit.setText(address.getUserName());
        }

        if (address.getPhone() != null) {
            phoneEdit.setText(address.getPhone());
        }

        if (address.getZipCode() != null) {
            zipCodeEdit.setText(address.getZipCode());
        }

        if (address.getAddress() != null) {
            addressEdit.setText(address.getAddress());
        }

        if (address.getDistrictString() != null) {
            districtView.setText(address.getDistrictString());
        }
    }

    /**
     * Opens the province, city and district picker, pre-selecting the current choice when there is
     * one.
     */
    private void openNetSettings() {
        AddressBean addressBean = null;

        // Pre-selection needs all three ids. If any of them is empty, the picker opens with
        // nothing selected.
        if (!TextUtils.isEmpty(address.getProvinceId())
                && !TextUtils.isEmpty(address.getCityId())
                && !TextUtils.isEmpty(address.getDistId())) {
            if (selectedAddressBean != null) {
                addressBean = selectedAddressBean.getNew();
            } else {
                // Rebuilds a root bean holding one selected chain of province, city and district,
                // taken from the stored ids and names.
                try {
                    addressBean = new AddressBean();
                    AddressBean tbProvince = new AddressBean();
                    // Integer.valueOf throws on a non-numeric id such as "abc". The catch then
                    // sets the bean to null, so the picker gets no pre-selection.
                    tbProvince.setId(Integer.valueOf(address.getProvinceId()));
                    tbProvince.setTitle(address.getProvinceName());
                    tbProvince.setSelected(true);
                    addressBean.addChild(tbProvince);

                    AddressBean tbCity = new AddressBean();
                    tbCity.setId(Integer.valueOf(address.getCityId()));
                    tbCity.setTitle(address.getCityName());
                    tbCity.setSelected(true);
                    tbProvince.addChild(tbCity);

                    AddressBean tbAre = new AddressBean();
                    tbAre.setId(Integer.valueOf(address.getDistId()));
                    tbAre.setTitle(address.getDistrictName());
                    tbAre.setSelected(true);
                    tbCity.addChild(tbAre);
                } catch (Exception e) {
                    addressBean = null;
                    e.printStackTrace();
                }
            }

            addressDialog = new DialogAddress(getHostActivity(), addressBean);
        } else {
            addressDialog = new DialogAddress(getHostActivity());
        }

        addressDialog.show();
        // On confirm, the selected child is followed three levels down. Each level's title and id
        // are copied into the address, with the ids stored as strings; for example, id 110 becomes
        // "110".
        addressDialog.setOnSureListener(new DialogAddress.OnSure() {

            @Override
            public void sure(AddressBean addressBean) {
                addressDialog.dismiss();
                // Kept so that reopening the picker shows this choice.
                selectedAddressBean = addressBean;

                AddressBean selectChild = addressBean.getSelectChild();

                address.setProvinceName(selectChild.getTitle());
                address.setProvinceId(selectChild.getId() + "");

                AddressBean selectChildTwo = selectChild.getSelectChild();
                address.setCityName(selectChildTwo.getTitle());
                address.setCityId(selectChildTwo.getId() + "");

                AddressBean selectChildThree = selectChildTwo.getSelectChild();
                address.setDistrictName(selectChildThree.getTitle());
                address.setDistId(selectChildThree.getId() + "");

                // The save check reads this view's text, so it has to be refreshed here.
                districtView.setText(address.getDistrictString());

            }
        });
    }

    @Override
    protected boolean postLazyLoad() {

        return false;
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TitleViewBuilder titleViewBuilder = new TitleViewBuilder(hostContext);
        titleViewBuilder.showRightButton().leftImage(R.mipmap.icon_arrow_left);
        // isEditing was set in onAttach, which Android calls before the fragment's view is
        // created.
        if (isEditing) {
            titleViewBuilder.titleResource(R.string.edit_address);
        } else {
            titleViewBuilder.title("新建地址");
        }

        View contentView = inflater.inflate(R.layout.fragment_address_edit, null);
        userNameEdit = (EditText) contentView.findViewById(R.id.address_edit_user_name);
        phoneEdit = (EditText) contentView.findViewById(R.id.address_edit_phone_num);
        zipCodeEdit = (EditText) contentView.findViewById(R.id.address_edit_mail_num);
        addressEdit = (EditText) contentView.findViewById(R.id.address_edit_address_info);
        districtView = (TextView) contentView.findViewById(R.id.address_edit_province_city);
        districtView.setOnClickListener(this);

        saveButton = (TextView) contentView.findViewById(R.id.address_edit_button);
        saveButton.setOnClickListener(this);

        // With "use" set, the button reads "save and use".
        if (useAfterSave) {
            saveButton.setText("保存并使用");
        }

        fillForm(address);

        // Opens the keyboard on the name field. onDetach and both save callbacks hide it again.
        KeyboardUtils.showKeyboard(hostContext, userNameEdit);

        return new RefreshLoadLayout(hostContext, titleViewBuilder.getTitleView(), contentView, null, null, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle bundle = getArguments();
        address = (com.allerel.obj.addressVo) bundle.get("addressObj");
        if (address != null) {
            isEditing = true;
        } else {
            address = new addressVo();
        }
        useAfterSave = bundle.getBoolean("use", false);

        addressManager = AddressManager.getInstance();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.address_edit_button:
                // Checks run in the order name, phone, zip code, street address, district. The
                // first failure shows its toast and stops the save.
                String userName = userNameEdit.getText().toString();
                if (TextUtils.isEmpty(userName)) {
                    ToastUtils.showToastRes(R.string.input_name);
                    return;
                }

                String phoneNum = phoneEdit.getText().toString();
                if (!StringUtils.isPhoneNumber(phoneNum)) {
                    ToastUtils.showToastRes(R.string.input_phone);
                    return;
                }

                String zipCode = zipCodeEdit.getText().toString();
                // The zip code is required only while its field is visible, so a hidden field lets
                // an empty zip code through.
                if (zipCodeEdit.getVisibility() == View.VISIBLE && TextUtils.isEmpty(zipCode)) {
                    ToastUtils.showToastRes(R.string.input_zip_code);
                    return;
                }

                String addr = addressEdit.getText().toString();
                if (TextUtils.isEmpty(addr)) {
                    ToastUtils.showToastRes(R.string.input_address);
                    return;
                }

                String provinceCityDist = districtView.getText().toString();
                // Checks the displayed district text rather than the address ids, so a district
                // filled in by fillForm or by the picker passes.
                if (TextUtils.isEmpty(provinceCityDist)) {
                    ToastUtils.showToastRes(R.string.input_province_city);
                    return;
                }

                // Province, city and district are already in the address, from the picker or the
                // object passed in, so only the typed fields are copied.
                address.setUserName(userName);
                address.setPhone(phoneNum);
                address.setZipCode(zipCode);
                address.setAddress(addr);

                showLoading();
                // Edit mode updates the existing address; otherwise a new address is added.
                if (isEditing) {
                    addressManager.editAddress(hostContext, address, new AddressEditCallback());
                } else {
                    addressManager.addAddress(hostContext, address, new AddressSetCallback());
                }

                break;
            case R.id.address_edit_province_city:
                KeyboardUtils.hideKeyboard(hostContext, userNameEdit);
                openNetSettings();
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        KeyboardUtils.hideKeyboard(hostContext, userNameEdit);
    }

    /*添加地址回调*/
    private class AddressSetCallback extends FragmentNetRequestCallback {
        @Override
        protected void onFailed(HttpException httpException, String errtype, String errmsg) {

        }

        @Override
        protected void onSucceeded(ObjectContainer container) {
            // The first returned value, not the local form object, is the address that gets
            // broadcast.
            addressVo address = (addressVo) container.getValues().get(0);
            ToastUtils.showToastRes(R.string.add_success);
            FragmentManager.getInstance().popTopFragment();
            KeyboardUtils.hideKeyboard(hostContext, userNameEdit);

            // Only a flow opened with "use" receives the new address through "add_address".
            if (useAfterSave) {
                contentUpdateManager.notifyContentUpdate("add_address", address);
            }
        }

        @Override
        protected Class getClassT() {
            return addressVo.class;
        }
    }

    /*修改地址回调*/
    private class AddressEditCallback extends FragmentNetRequestCallback {
        @Override
        protected void onFailed(HttpException httpException, String errtype, String errmsg) {

        }

        @Override
        protected void onSucceeded(ObjectContainer container) {
            ToastUtils.showToastRes(R.string.edit_success);
            // Broadcasts the local object, which now holds the saved form values.
            // AddressDetailFragment listens on this key and redraws.
            contentUpdateManager.notifyContentUpdate("update_address", address);
            FragmentManager.getInstance().popTopFragment();
            KeyboardUtils.hideKeyboard(hostContext, userNameEdit);
        }

        @Override
        protected Class getClassT() {
            return addressVo.class;
        }
    }
}
