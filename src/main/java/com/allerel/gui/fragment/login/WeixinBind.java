/*
 * Binds a phone number to an account whose nickname and avatar arrive as a BaseNetResult in the
 * "data" argument. The user enters a phone number, requests an SMS code and submits. Both requests
 * send their JsonObject as GET query parameters. When a response sets image_auth to "1", an
 * image-code dialog adds imageCode and imageToken to the same params and repeats that request. A
 * successful code request stores the server token in smsToken for the bind call and starts a
 * countdown that drives upDate until the code button is enabled again. Views are looked up in
 * openNetSettings, which createContentView calls once formView is inflated.
 */
package com.allerel.gui.fragment.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.base.common.SmsCodeFiller;
import com.base.common.SmsReceiver;
import com.base.common.UserSession;
import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.gui.widget.dialog.ImageValidateDialog;
import com.base.common.help.CuntDownHelper;
import com.base.common.tools.HtmlUtil;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.StringUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.DeviceUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.gui.widget.TitleView;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.ObjectContainer;
import com.google.gson.JsonObject;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.WebViewFragment;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.BaseNetResult;

public class WeixinBind extends BaseFragment implements CuntDownHelper.CuntDownCallBack {

    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView loginButton;
    private TextView codeButton;

    private View formView;

    /**
     * Holds the last response from either request; requestSmsCode reads its image_auth to decide
     * whether the next code request must pass the image check first.
     */
    private BaseNetResult netResult;

    /**
     * Token returned by a successful code request. submitLogin sends it only when it is non-null,
     * and sendSmsCode resets it to null at the start of every request.
     */
    private String smsToken;

    /**
     * Marks loginButton selected only while the phone passes StringUtils.isPhoneNumber and the
     * code is non-empty. The button is reset to unselected first, so any edit that breaks either
     * condition clears it; the text watcher calls this after every change to either field.
     */
    private void dismissLoadingDialog() {
        String phone = phoneEdit.getText().toString();
        String smsCode = codeEdit.getText().toString();
        loginButton.setSelected(false);
        if (StringUtils.isPhoneNumber(phone) && smsCode.length() > 0)
            loginButton.setSelected(true);
    }

    /**
     * Only emptiness is checked here, showing one toast for the first empty field; the phone
     * format check in dismissLoadingDialog affects just the button's selected look.
     */
    private void submitLogin() {
        String phone = phoneEdit.getText().toString();
        String smsCode = codeEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("请输入手机号!");
        } else {
            if (TextUtils.isEmpty(smsCode)) {
                ToastUtils.showToast("请输入验证码!");
            } else {
                JsonObject params = new JsonObject();
                params.addProperty("phone", phone);
                params.addProperty("smsCode", smsCode);
                // uuId is the host activity's device id and is sent with both the code request and
                // the bind request.
                params.addProperty("uuId", DeviceUtils.getDeviceUniqueId(getHostActivity()));
                if (smsToken != null)
                    params.addProperty("smsToken", smsToken);
                sendBind(params);
            }
        }
    }

    private void requestSmsCode() {
        String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("请输入手机号!");
        } else {
            JsonObject params = new JsonObject();
            params.addProperty("phone", phone);
            params.addProperty("uuId", DeviceUtils.getDeviceUniqueId(getHostActivity()));
            // When the previous response demanded an image check, the dialog is shown first and
            // its result goes through sendSmsCode (type 2).
            if (netResult != null && "1".equals(netResult.image_auth)) {
                showImageValidate(params, 2);
            } else {
                sendSmsCode(params);
            }
        }
    }

    /**
     * Disables the code button and registers this fragment as the countdown callback; upDate
     * enables the button again and unregisters once the countdown reaches zero.
     */
    private void startCountDown() {
        codeButton.setEnabled(false);
        CuntDownHelper.register(this);
    }

    private void openAgreement() {
        Bundle bundle = new Bundle();
        bundle.putString("web_view_title", "悦品用户协议");
        bundle.putString("web_view_url", ApiUrls.registerAgreementUrl);
        FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(WebViewFragment.class, bundle, true), 300L);
    }

    /**
     * Sends the bind as a GET to weixinLoginUrl2 with params encoded into the query string. params
     * is final because the image dialog may add fields to it and send the same object again.
     */
    private void sendBind(final JsonObject params) {
        NetUtils.newGetter(getHostActivity()).send(ApiUrls.weixinLoginUrl2 + "?" + JsonUtils.toUrlParams(params), new FragmentNetRequestCallback() {
            @Override
            protected Class getClassT() {
                return BaseNetResult.class;
            }

            @Override
            public boolean getUseJsonParse() {
                return true;
            }

            @Override
            protected void onSucceeded(ObjectContainer objectContainer) {
                netResult = (BaseNetResult) objectContainer.getResult();
                // An image_auth of "1" means an image code is required; the dialog then calls
                // sendBind again with type 1.
                if (netResult != null && "1".equals(netResult.image_auth)) {
                    showImageValidate(params, 1);
                } else {
                    ToastUtils.showToast("绑定成功");
                    LoginFm.needAutoLogin = true;
                    FragmentManager.getInstance().hasFragmentOnStack(LoginFm.class);
                }
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {

            }
        });
    }

    /**
     * type 1 repeats sendBind, and any other value repeats sendSmsCode. The codes are written into
     * the caller's params, and JsonObject.addProperty replaces an existing member, so a second
     * image check overwrites the earlier imageCode and imageToken rather than adding duplicates.
     */
    private void showImageValidate(final JsonObject params, final int type) {
        new ImageValidateDialog(getHostActivity(), new ImageValidateDialog.OnSureListener() {

            @Override
            public void onSure(String imageCode, String imageToken) {
                params.addProperty("imageCode", imageCode);
                params.addProperty("imageToken", imageToken);
                if (type == 1)
                    sendBind(params);
                else sendSmsCode(params);
            }
        }).setImageUrl(ApiUrls.securityCodeUrl).show();
    }

    private void sendSmsCode(final JsonObject params) {
        showLoading();
        // Clearing the token first means that until a code request succeeds again, submitLogin
        // sends no smsToken.
        smsToken = null;
        NetUtils.newGetter(getHostActivity()).send(ApiUrls.weixinLoginSendValidCodeUrl + "?" + JsonUtils.toUrlParams(params), new FragmentNetRequestCallback() {

            @Override
            protected Class getClassT() {
                return BaseNetResult.class;
            }

            @Override
            public boolean getUseJsonParse() {
                return true;
            }

            @Override
            protected void onSucceeded(ObjectContainer objectContainer) {
                netResult = (BaseNetResult) objectContainer.getResult();
                if (netResult != null && "1".equals(netResult.image_auth)) {
                    // When an image check is required, the code request is repeated after the
                    // dialog and the countdown does not start yet.
                    showImageValidate(params, 2);
                } else if (netResult != null) {
                    smsToken = netResult.token;
                    ToastUtils.showToast("发送验证码成功");
                    // The send time lives in UserSession, and upDate reads the remaining seconds
                    // back through getCodeCountdown rather than from this fragment.
                    UserSession.getInstance().setCodeTime(System.currentTimeMillis());
                    startCountDown();
                    // Hands codeEdit to SmsReceiver through an SmsCodeFiller; onDestroy passes
                    // null to the same register call.
                    SmsReceiver.register(new SmsCodeFiller(codeEdit));
                } else {
                    ToastUtils.showToast("获取验证码失败!");
                }
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {

            }
        });
    }

    /**
     * Finds every form view through formView, so formView must already be inflated. The method
     * ends with startCountDown, so the code button starts disabled and upDate enables it once
     * UserSession reports no remaining countdown.
     */
    private void openNetSettings() {
        TextView agreeText = (TextView) formView.findViewById(R.id.tvAgree);
        // The sentence is parsed as HTML so the bracketed agreement title shows in color; tapping
        // anywhere on the text opens the agreement.
        agreeText.setText(HtmlUtil.parseHtml("未注册悦品账号的手机号，登录时将自动注册悦品账号，且代表您已同意<font color='#FF6A3C'>《悦品用户协议》</font>。"));
        agreeText.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                openAgreement();
            }
        });

        phoneEdit = (EditText) formView.findViewById(R.id.edPhone);
        codeEdit = (EditText) formView.findViewById(R.id.edCode);
        loginButton = (TextView) formView.findViewById(R.id.tvLogin);
        // One watcher serves both fields, so an edit to either one re-evaluates the login button
        // state.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                dismissLoadingDialog();
            }
        };
        phoneEdit.addTextChangedListener(textWatcher);
        codeEdit.addTextChangedListener(textWatcher);
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                submitLogin();
            }
        });
        codeButton = (TextView) formView.findViewById(R.id.tvcode);
        codeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                requestSmsCode();
            }
        });
        startCountDown();
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        TitleView titleView = new TitleViewBuilder(getHostActivity())
                .hideDivider()
                .title("绑定账号")
                .leftImage(R.mipmap.icon_arrow_left)
                .getTitleView();
        // formView is assigned before openNetSettings runs because that method finds its views
        // through it.
        formView = inflater.inflate(R.layout.fm_weixin_bind, null);
        AbsRefreshLoadLayout contentView = new RefreshLoadLayout(getHostActivity(), titleView, formView, null, null, null);
        openNetSettings();
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering keeps countdown callbacks from reaching upDate after the fragment is
        // destroyed.
        CuntDownHelper.unregister(this);
        // Passes null in place of the SmsCodeFiller that sendSmsCode registers for codeEdit.
        SmsReceiver.register(null);
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        // Requires arguments holding a BaseNetResult under "data"; if the bundle or the entry is
        // missing, this method throws a NullPointerException.
        BaseNetResult baseNetResult = (BaseNetResult) getArguments().getSerializable("data");
        TextView tvMain = (TextView) root.findViewById(R.id.tvMain);
        tvMain.setText(baseNetResult.nickName + "为了您的帐户安全，请绑定手机号。");
        UrlImageView imageView = (UrlImageView) root.findViewById(R.id.imMain);
        imageView.setUrl(baseNetResult.headImgUrl);

    }

    @Override
    protected boolean postLazyLoad() {
        // Nothing is loaded lazily; the screen is filled from the arguments in onViewCreated.
        return false;
    }

    @Override
    public void upDate() {
        // Callback for the countdown registered in startCountDown. For example, a countdown of 45
        // shows 重新获取(45); at 0 or below, the callback is unregistered and the button text and
        // enabled state are reset.
        int countdown = UserSession.getInstance().getCodeCountdown();
        if (countdown <= 0) {
            CuntDownHelper.unregister(this);
            codeButton.setText("获取验证码");
            codeButton.setEnabled(true);
        } else {
            codeButton.setText("重新获取(" + countdown + ")");
        }
    }

}
