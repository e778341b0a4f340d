/*
 * Centered dialog that binds a phone number: the user enters a phone number, a password and a
 * verification code, requests the code, and submits all three. The resend cooldown is kept in the
 * static lastSendTime, so it spans all instances. The dialog registers with CuntDownHelper, and
 * each upDate call redraws the send button's remaining seconds and unregisters once 60 seconds
 * have passed. Closing the dialog also unregisters it.
 */
package com.allerel.gui.widget.dialog;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.common.help.CuntDownHelper;
import com.base.common.tools.NetUtils;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.StringUtils;
import com.base.common.tools.ToastUtils;
import com.base.common.tools.ViewUtils;
import com.base.framework.net.ObjectContainer;
import com.google.gson.JsonObject;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.manager.ApiUrls;
import com.allerel.callback.SessionCallback;

/**
 * 绑定手机对话框
 */
public class DialogBindPhone extends Dialog implements CuntDownHelper.CuntDownCallBack {

    private EditText phoneEdit;
    private EditText pwdEdit;
    private EditText codeEdit;
    private TextView sendCodeView;
    private TextView commitView;

    /**
     * Time of the last successful code request in epoch ms; it stays 0 until one succeeds, which
     * reads as the cooldown being over.
     */
    private static long lastSendTime;

    public DialogBindPhone(Context context) {
        super(context, R.style.dialogSingleSelect);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setBackgroundColor(Color.TRANSPARENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(createContentView(), LinearLayout.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        setContentView(layout);
        bindViews();
        // Taps outside the content do not cancel the dialog.
        setCanceledOnTouchOutside(false);
    }

    private void bindViews() {
        phoneEdit = (EditText) findViewById(R.id.edPhone);
        pwdEdit = (EditText) findViewById(R.id.edPwd);
        codeEdit = (EditText) findViewById(R.id.edCode);
        sendCodeView = (TextView) findViewById(R.id.tvSendCode);
        commitView = (TextView) findViewById(R.id.commit);
        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                sendCode();
            }
        });
        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                submitBind();
            }
        });
        // Registers right away, so an instance opened within a minute of an earlier send shows the
        // remaining seconds; otherwise the first update enables the button and unregisters.
        startCountDown();
    }

    /**
     * Checks phone, code and password in that order, stopping at the first failure with a toast.
     */
    private void submitBind() {
        String phone = phoneEdit.getEditableText().toString();
        if (!StringUtils.isPhoneNumber(phone)) {
            ToastUtils.showToast("请正确输入手机号");
            return;
        }
        String code = codeEdit.getEditableText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast("请输入验证码");
            return;
        }
        String pwd = pwdEdit.getEditableText().toString();
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showToast("请输入密码");
            return;
        }
        // Disabled while the request runs so repeated taps do not post twice; it is re-enabled on
        // network failure or an error response, while success closes the dialog.
        commitView.setEnabled(false);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone", phone);
        jsonObject.addProperty("code", code);
        jsonObject.addProperty("password", pwd);
        NetUtils.newPoster(getContext()).setStringEntity(JsonUtils.toJson(jsonObject)).send(ApiUrls.phoneBindedUrl, new SessionCallback() {
            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                commitView.setEnabled(true);
            }

            @Override
            protected void onResError(String resCode, String resMsg) {
                super.onResError(resCode, resMsg);
                commitView.setEnabled(true);
            }

            @Override
            protected void onSuccess(ObjectContainer o) {
                ToastUtils.showToast("绑定成功");
                DialogBindPhone.this.dismiss();
            }
        });
    }

    private void sendCode() {
        String phone = phoneEdit.getEditableText().toString();
        if (!StringUtils.isPhoneNumber(phone)) {
            ToastUtils.showToast("请正确输入手机号");
            return;
        }
        // Blocks the button for 2000 ms against double taps, separately from the 60 s cooldown.
        ViewUtils.disableViewTemporarily(sendCodeView, 2000L);
        // Within 60 s of the last successful send no request goes out; lastSendTime moves only on
        // success, so a failed request can be retried at once.
        if (System.currentTimeMillis() - lastSendTime > 60000L) {
            NetUtils.newGetter(getContext()).addQueryStringParameter("phone", phone).send(ApiUrls.phoneBindSendCodeUrl, new SessionCallback() {
                @Override
                protected void onSuccess(ObjectContainer o) {
                    lastSendTime = System.currentTimeMillis();
                    // Registers again because the helper may have unregistered this dialog when
                    // the previous cooldown ran out.
                    startCountDown();
                }
            });
        }
    }

    private void startCountDown() {
        CuntDownHelper.register(this);
    }

    private View createContentView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_bind_phone, null);
        return view;
    }

    /**
     * Unregisters so the helper stops updating this dialog's views.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        CuntDownHelper.unregister(this);
    }

    /**
     * Reports true on every call, whether or not the dialog is showing.
     */
    @Override
    public boolean isVisible() {
        return true;
    }

    /**
     * Remaining seconds are 60 minus the whole seconds elapsed. Example: 12.5 s elapsed gives 12,
     * shown as 48s with the button disabled; 60.5 s gives 60, hence 0, which re-enables the button
     * and, being past 60000 ms, also unregisters.
     */
    @Override
    public void upDate() {
        if (System.currentTimeMillis() - lastSendTime > 60000L) {
            CuntDownHelper.unregister(this);
        }
        int count = (int) ((System.currentTimeMillis() - lastSendTime) / 1000);
        count = count > 60 ? 0 : (60 - count);
        if (count == 0) {
            sendCodeView.setEnabled(true);
            sendCodeView.setText("发送验证码");
        } else {
            sendCodeView.setEnabled(false);
            sendCodeView.setText(count + "s");
        }
    }
}
