/*
 * Drives a phone sign-up screen: the user enters a phone number, requests an SMS code, then
 * submits the phone, the code and a hashed password. Either request may come back with image_auth
 * "1". In that case an image-check dialog adds an image code and token to the same JsonObject and
 * repeats whichever request asked for it. The last server reply is kept in netResult and the SMS
 * token in smsToken, and both flows share them. A countdown from CuntDownHelper, read from
 * UserSession, keeps the code button disabled between sends.
 */
package com.allerel.gui.fragment.login;

import android.os.Bundle;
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

/**
 * 注册
 */
public class RegisterFm extends BaseFragment implements CuntDownHelper.CuntDownCallBack {
    private View rootView;

    private EditText phoneEdit, codeEdit, pwdEdit;
    private TextView codeButton;
    private TextView loginButton;
    /**
     * Most recent BaseNetResult from either request; onCodeButtonClick reads its image_auth, so a
     * reply that demanded an image check makes the next code tap open the dialog before any
     * request is sent.
     */
    private BaseNetResult netResult;
    /**
     * Token returned with a successful SMS send; it is cleared when a new send starts and attached
     * to the sign-up request only when non-null.
     */
    private String smsToken; //验证码信息

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        TitleView titleView = new TitleViewBuilder(getHostActivity()).hideDivider().title("注册").leftImage(R.mipmap.icon_arrow_left).getTitleView();
        // openNetSettings looks up every view in rootView, so it must run after this inflate.
        rootView = inflater.inflate(R.layout.fm_register, null);
        RefreshLoadLayout refreshLoadLayout = new RefreshLoadLayout(getHostActivity(), titleView, rootView, null, null, null);
        openNetSettings();
        return refreshLoadLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the SmsCodeFiller registered after a successful send, which holds codeEdit, and
        // detaches the countdown registered in startCountDown.
        SmsReceiver.register(null);
        CuntDownHelper.unregister(this);
    }

    private void openNetSettings() {
        TextView tvAgree = (TextView) rootView.findViewById(R.id.tvAgree);
        // The agreement text is built from HTML so its title can carry its own colour; a tap
        // anywhere on the view opens the agreement.
        tvAgree.setText(HtmlUtil.parseHtml("点击注册按钮，代表您接受<font color='#FF6A3C'>《上新用户协议》</font>。"));
        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                openAgreement();
            }
        });

        phoneEdit = (EditText) rootView.findViewById(R.id.edPhone);
        codeEdit = (EditText) rootView.findViewById(R.id.edCode);
        loginButton = (TextView) rootView.findViewById(R.id.tvLogin);
        pwdEdit = (EditText) rootView.findViewById(R.id.edPwd);
        rootView.findViewById(R.id.seePassword).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The toggle's selected state is the only record of visibility; each tap flips it,
                // and the input type is rebuilt from it.
                v.setSelected(!v.isSelected());
                // 144: visible password, 128: hidden password; 1: text class
                pwdEdit.setInputType((v.isSelected() ? 144 : 128) | 1);
            }
        });
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit in any of the three fields recomputes the login button's highlight.
                dismissLoadingDialog();
            }
        };
        phoneEdit.addTextChangedListener(textWatcher);
        codeEdit.addTextChangedListener(textWatcher);
        pwdEdit.addTextChangedListener(textWatcher);
        codeButton = (TextView) rootView.findViewById(R.id.tvcode);
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                onCodeButtonClick();
            }
        });
        // Called during setup, so a countdown still running in UserSession from an earlier send
        // keeps the code button disabled when the screen is opened again.
        startCountDown();
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                onLoginButtonClick();
            }
        });

    }

    private void dismissLoadingDialog() {
        String phone = phoneEdit.getText().toString();
        String code = codeEdit.getText().toString();
        String pwd = pwdEdit.getText().toString();
        loginButton.setSelected(false);
        // The highlight needs a phone that StringUtils.isPhoneNumber accepts, a password of at
        // least 6 characters and a code of at least 4; a 5-character password, for example, leaves
        // the button unselected. The click handler does not read this state and checks only for
        // empty fields.
        if (StringUtils.isPhoneNumber(phone) && pwd.length() > 5 && code.length() > 3) {
            loginButton.setSelected(true);
        }
    }

    private void onCodeButtonClick() {
        String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("请输入手机号!");
            return;
        }
        // The same object is reused if an image check is needed, and the dialog then adds
        // imageCode and imageToken to it.
        final JsonObject object = new JsonObject();
        object.addProperty("phone", phone);
        String deviceUniqueId = DeviceUtils.getDeviceUniqueId(getHostActivity());
        object.addProperty("uuId", deviceUniqueId);
        //查看网络设置是否打开了图形验证码
        if (netResult != null && "1".equals(netResult.image_auth)) {
            // Type 2 makes showImageValidateDialog continue with requestSmsCode once the image
            // code is entered.
            showImageValidateDialog(object, 2);
        } else {
            requestSmsCode(object);
        }
    }

    private void startCountDown() {
        // Stays disabled until upDate sees a remaining count of zero or less and re-enables it.
        codeButton.setEnabled(false);
        CuntDownHelper.register(this);
    }

    private void onLoginButtonClick() {
        String phone = phoneEdit.getText().toString();
        String code = codeEdit.getText().toString();
        String pwd = pwdEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("请输入手机号");
            return;
        } else if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast("请输入验证码");
            return;
        } else if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showToast("请输入密码");
            return;
        }
        // Only the StringUtils.md5 result is sent, never the raw password text.
        String md5Pwd = StringUtils.md5(pwd);
        JsonObject object = new JsonObject();
        object.addProperty("uuId", DeviceUtils.getDeviceUniqueId(getHostActivity()));
        object.addProperty("phone", phone);
        object.addProperty("password", md5Pwd);
        object.addProperty("smsCode", code);
        if (smsToken != null) {
            object.addProperty("smsToken", smsToken);
        }
        doRegister(object);
    }

    private void openAgreement() {
        Bundle bundle = new Bundle();
        bundle.putString("web_view_title", "上新用户协议");
        bundle.putString("web_view_url", ApiUrls.registerAgreementUrl);
        // WebViewFragment gets its title and address from these two bundle keys.
        FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(WebViewFragment.class, bundle, true), 300L);
    }

    @Override
    protected boolean postLazyLoad() {
        return false;
    }

    private void doRegister(final JsonObject object) {
        showLoading();
        // The JsonObject is sent as a URL-encoded POST body, and the reply is parsed as JSON into
        // BaseNetResult.
        NetUtils.newPoster(getHostActivity()).setStringEntity(JsonUtils.toUrlParams(object)).send(ApiUrls.registerUrl2, new FragmentNetRequestCallback() {

            @Override
            protected Class getClassT() {
                return BaseNetResult.class;
            }

            @Override
            public boolean getUseJsonParse() {
                return true;
            }

            @Override
            protected void onSucceeded(ObjectContainer container) {
                // Overwrites the shared netResult, so the image_auth flag seen by the next code
                // tap comes from this reply.
                netResult = (BaseNetResult) container.getResult();
                //查看网络设置是否打开了图形验证码
                if (netResult != null && "1".equals(netResult.image_auth)) {
                    // Type 1 sends the sign-up again once the image code has been added to the
                    // same object.
                    showImageValidateDialog(object, 1);
                } else {
                    ToastUtils.showToast("注册成功,请登录!");
                    FragmentManager.getInstance().hasFragmentOnStack(LoginFm.class);
                }
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {

            }
        });
    }

    /**
     * 图形验证码
     */
    private void showImageValidateDialog(final JsonObject jsonObject, final int type) {
        new ImageValidateDialog(getHostActivity(), new ImageValidateDialog.OnSureListener() {
            @Override
            public void onSure(String imageCode, String imageToken) {
                // JsonObject.addProperty replaces an existing key, so a second image round
                // overwrites the earlier code and token instead of adding to them.
                jsonObject.addProperty("imageCode", imageCode);
                jsonObject.addProperty("imageToken", imageToken);
                // Type 1 comes from doRegister, and type 2 from onCodeButtonClick or
                // requestSmsCode; any value other than 1 falls through to requestSmsCode.
                if (type == 1) {
                    doRegister(jsonObject);
                } else {
                    requestSmsCode(jsonObject);
                }
            }
        }).setImageUrl(ApiUrls.securityCodeUrl).show();
    }

    /**
     * 注册短信验证码
     */
    private void requestSmsCode(final JsonObject jsonObject) {
        showLoading();
        // Cleared first so that a send which fails or stops for an image check cannot leave an
        // older token for onLoginButtonClick to attach.
        smsToken = null;
        // Parameters go in the query string of a GET, unlike the sign-up, which uses a POST body.
        NetUtils.newGetter(getHostActivity()).send(ApiUrls.registerSendValidCodeUrl + "?" + JsonUtils.toUrlParams(jsonObject), new FragmentNetRequestCallback() {
            @Override
            protected Class getClassT() {
                return BaseNetResult.class;
            }

            @Override
            public boolean getUseJsonParse() {
                return true;
            }

            @Override
            protected void onSucceeded(ObjectContainer container) {
                netResult = (BaseNetResult) container.getResult();
                //查看网络设置是否打开了图形验证码
                if (netResult != null && "1".equals(netResult.image_auth)) {
                    showImageValidateDialog(jsonObject, 2);
                } else if (netResult != null) {
                    // Any non-null reply without image_auth "1" counts as sent: the token is kept,
                    // the send time is stored, the button is locked and the SMS receiver is set to
                    // fill codeEdit.
                    smsToken = netResult.token;
                    ToastUtils.showToast("发送验证码成功");
                    // upDate later reads the remaining seconds from UserSession, the same
                    // singleton that stores this send time.
                    UserSession.getInstance().setCodeTime(System.currentTimeMillis());
                    startCountDown();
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

    @Override
    public void upDate() {
        // CuntDownCallBack handler: a remaining count of 42 shows the retry label with (42), while
        // 0 or less unregisters this fragment and restores the enabled get-code label.
        int second = UserSession.getInstance().getCodeCountdown();
        if (second <= 0) {
            CuntDownHelper.unregister(this);
            codeButton.setText("获取验证码");
            codeButton.setEnabled(true);
        } else {
            codeButton.setText("重新获取(" + second + ")");
        }
    }
}
