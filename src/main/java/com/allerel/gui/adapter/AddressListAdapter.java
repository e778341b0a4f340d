/*
 * Shows a list of addressVo items for a BaseFragment, binds each recycled row to one address and
 * wires three actions on it: making it the default, opening AddressEditFragment to edit it, and
 * deleting it after a confirmation dialog. getView reuses or builds a row through newView, which
 * stores a HolderDefault as the tag, and then hands it to bindView. Both network actions go
 * through AddressManager with a callback built from the fragment, show the fragment's loading
 * state first, and on success show a toast and call refresh.
 */
package com.allerel.gui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.base.common.tools.ToastUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.ApiUrls;
import com.allerel.R;
import com.allerel.gui.fragment.AddressEditFragment;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.manager.AddressManager;
import com.allerel.obj.HolderDefault;
import com.allerel.obj.addressVo;

public class AddressListAdapter extends ArrayAdapter<addressVo> implements ApiUrls {

    /**
     * Created once from the constructor's context and reused by newView for every row.
     */
    private final LayoutInflater layoutInflater;
    /**
     * Supplies the loading indicator and the inner FragmentNetRequestCallback type used by both
     * network actions, so it must be set before any row action is clicked.
     */
    private BaseFragment fragment;

    public AddressListAdapter(Context context, BaseFragment newFragment) {
        // getView here inflates and binds rows itself, so it does not use the layout and text id
        // passed to ArrayAdapter.
        super(context, R.layout.adapter_address_list, R.id.tvMain);
        fragment = newFragment;
        layoutInflater = LayoutInflater.from(context);
    }


    /**
     * Runs only from the dialog's confirm button: it shows loading, asks AddressManager to delete
     * obj, and on success shows a toast and calls refresh.
     */
    private void toDelete(addressVo obj) {
        fragment.showLoading();

        AddressManager.getInstance().deleteAddress(getContext(), obj, fragment.new FragmentNetRequestCallback() {
            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {
            }

            @Override
            protected void onSucceeded(ObjectContainer container) {
                ToastUtils.showToast("删除成功");
                AddressListAdapter.this.refresh();
            }
        });

    }

    /**
     * Reads back the holder stored by newView, so view must come from newView. The listeners are
     * set again on every call, so a recycled row always acts on the address now at position and
     * not on the one it showed before.
     */
    public void bindView(int position, View view, ViewGroup parent) {
        final addressVo obj = getItem(position);
        HolderDefault h = (HolderDefault) view.getTag();
        // par1 shows default status and is selected only when defaultFlag is 1.
        h.par1.setSelected(obj.getDefaultFlag() == 1);
        // Two spaces separate name and phone, e.g. user A with phone 555 gives "A  555".
        h.tvMain.setText(obj.getUserName() + "  " + obj.getPhone());
        h.tvSecond.setText(obj.getFullAddress());
        h.par1.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The address is already the default, so no request is sent and no loading is
                // shown.
                if (obj.getDefaultFlag() == 1) return;
                fragment.showLoading();
                AddressManager.getInstance().setDefaultAddress(getContext(), obj, fragment.new
                        FragmentNetRequestCallback() {
                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {

                    }

                    @Override
                    protected void onSucceeded(ObjectContainer container) {
                        ToastUtils.showToast("设置成功");
                        AddressListAdapter.this.refresh();
                    }
                });
            }
        });
        h.par2.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The edit screen gets the whole address as a Serializable under the key
                // addressObj, and 300 is passed to startFragment unchanged.
                Bundle b = new Bundle();
                b.putSerializable("addressObj", obj);
                FragmentManager.getInstance().startFragment(IntentHelper.getInstance()
                        .createSingleIntent(AddressEditFragment.class, b, true), 300);
            }
        });
        h.par3.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(final View v) {
                VdsAgent.onClick(this, v);
                // The negative button only dismisses the dialog. Only the neutral button calls
                // toDelete, so a delete always needs an explicit confirm.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext())
                        .setTitle("提示")
                        .setMessage("确定删除收货地址:" + obj.getFullAddress() + "?")
                        .setNegativeButton("再想想", null)
                        .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(DialogInterface dialog, int which) {
                                VdsAgent.onClick(this, dialog, which);
                                toDelete(obj);
                            }
                        });
                if (alertDialog instanceof AlertDialog.Builder) {

                    VdsAgent.showAlertDialogBuilder(alertDialog);
                } else {

                    alertDialog.show();
                }
            }
        });
    }

    @NonNull
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // A recycled row is reused as it is, which relies on the HolderDefault tag that newView
        // set on it.
        if (null == v) {
            v = newView();
        }
        bindView(position, v, parent);
        return v;
    }

    public View newView() {
        // The HolderDefault built here is kept as the view's tag so bindView can get it back with
        // getTag.
        View view = layoutInflater.inflate(R.layout.adapter_address_list, null);
        view.setTag(new HolderDefault(view));
        return view;
    }

    /**
     * Called after each successful delete or default change. It does nothing unless a subclass
     * overrides it.
     */
    public void refresh() {
    }
}
