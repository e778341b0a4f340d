/*
 * Presents a single-choice list of order cancellation reasons fetched from the server and acts on
 * the chosen one. The caller sets an order id through setOrderId, which calls loadReasons when the
 * id changes or the list is still empty, and the fetched ReasonBean list is handed to setData.
 * Each selection passes through onItemSelected, which records selectedReason and relabels the
 * action button. On tap, a reason whose key equals ReasonBean.CONTENT_SERVER opens a
 * customer-service chat carrying the reason and order id, while any other choice, or none, goes to
 * confirm().
 */
package com.allerel.gui.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.base.common.AbsNetRequestCallback;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.DeviceUtils;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.manager.ApiUrls;
import com.allerel.manager.CustomerServiceManager;
import com.allerel.obj.BaseSelect;
import com.allerel.obj.SimpleBaseSelect;

import java.util.ArrayList;
import java.util.HashMap;

public class DialogOrderCancel extends DialogSingleSelect {

    private BaseFragment fragment;
    /**
     * Never null, because setOrderId maps null to an empty string, so setOrderId can call equals
     * on it directly.
     */
    private String orderId = "";
    /**
     * Last item passed to onItemSelected, which is null until a reason is picked and again after
     * each show().
     */
    private SimpleBaseSelect selectedReason;
    private TextView cancelButton;

    public DialogOrderCancel(Context context, BaseFragment fragment, OnSure onSure) {
        super(context, null, null, onSure);
        this.fragment = fragment;
        // Needs cancelButton, which only createContentView assigns, to be set by the time this
        // runs.
        initViews();
    }

    private void initViews() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The special reason hands off to a chat instead of cancelling, and the order id
                // and reason text travel as the chat's parameters.
                if (selectedReason != null && ReasonBean.CONTENT_SERVER.equals(selectedReason.getKey())) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("reason", selectedReason.getValue());
                    hashMap.put("orderId", orderId);

                    CustomerServiceManager.startChat(hashMap, fragment.getHostActivity(), "取消订单");
                    dismiss();
                } else {
                    // No reason, or an ordinary one, goes through the inherited confirm path.
                    confirm();
                }
            }
        });
    }

    private void loadReasons() {
        NetUtils.newGetter(getContext())
                .addQueryStringParameter("orderId", orderId)
                .send(ApiUrls.orderCancelReasonUrl, new AbsNetRequestCallback() {
                    @Override
                    protected Class getClassT() {
                        return ReasonBean.class;
                    }

                    @Override
                    public void onFailure(HttpException exception, String errorMsg) {
                        super.onFailure(exception, errorMsg);
                        // Network failures close the dialog rather than leave an empty list open.
                        DialogOrderCancel.this.dismiss();
                    }

                    @Override
                    protected void onResError(String resError, String rtnMessage) {
                        super.onResError(resError, rtnMessage);
                        // Server-reported errors also close the dialog.
                        DialogOrderCancel.this.dismiss();
                    }

                    @Override
                    protected void onSuccess(ObjectContainer result) {
                        // An empty reason list is treated as a failure, so the dialog closes and a
                        // toast is shown.
                        if (result.getValues().isEmpty()) {
                            DialogOrderCancel.this.dismiss();
                            ToastUtils.showToast("获取数据失败");
                        } else {
                            DialogOrderCancel.this.setData((ArrayList) result.getValues());
                        }
                    }
                });
    }

    @Override
    protected int calcHeight(View view) {
        // Fixed at 70% of the screen height whatever the list length, e.g. a 1920 px screen gives
        // 1344 px.
        return (int) (DeviceUtils.getScreenHeight(getContext()) * 0.7d);
    }

    @Override
    protected View createContentView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_order_cancel, null);
        cancelButton = (TextView) v.findViewById(android.R.id.button1);
        return v;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_dialog_order_cancel;
    }

    public void setFragment(BaseFragment baseFragment) {
        this.fragment = baseFragment;
    }

    @Override
    protected void onItemSelected(BaseSelect select) {
        // The button's selected state mirrors whether any reason is chosen, so the null passed
        // from show() resets it.
        cancelButton.setSelected(select != null);
        if (select != null && ReasonBean.CONTENT_SERVER.equals(((SimpleBaseSelect) select).getKey())) {
            cancelButton.setText("联系客服");
        } else {
            cancelButton.setText("确定取消");
        }
        selectedReason = (SimpleBaseSelect) select;
    }

    public void setOrderId(String orderId) {
        String oldOrderId = this.orderId;

        if (orderId != null) {
            this.orderId = orderId;
        } else {
            this.orderId = "";
        }

        // Reloads when the id changed or nothing has loaded yet. For example, calling with "A"
        // twice after a successful load fetches only once, while null on a fresh dialog maps to ""
        // and still loads because the list is empty.
        if (!this.orderId.equals(oldOrderId) || getSelectList().isEmpty()) {
            loadReasons();
        }
    }

    @Override
    public void show() {
        super.show();
        // Each showing starts with no reason selected, even if the same dialog was used before.
        for (BaseSelect select : getSelectList()) {
            select.setSelected(false);
        }
        onItemSelected(null);
        adapter.notifyDataSetChanged();
    }

    public static class ReasonBean extends SimpleBaseSelect {
        public static final String CONTENT_SERVER = "-10";

        @Override
        public String toString() {
            // Shows the reason text wherever the bean is turned into a string.
            return getValue();
        }
    }
}
