/*
 * Runs a two-step password recovery on the phone login layout. The code button requests an SMS
 * code, possibly after an image check. The next button sends the phone, the code and any saved
 * smsToken to the check endpoint, and on success opens ResetPwd. netResult remembers whether the
 * server last asked for an image check, and smsToken holds the token from the last successful code
 * request. The resend countdown lives in UserSession and is shown through upDate, the
 * CuntDownHelper callback, which is unregistered in onDestroy.
 */
package com.allerel.gui.fragment.login;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.base.common.tools.JsonUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.DeviceUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.gui.widget.TitleView;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.ObjectContainer;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.BaseNetResult;

/**
 * 找回密码: 验证手机号, 然后打开ResetPwd("phone", "token")
 */
public class FindPwd extends BaseFragment implements CuntDownHelper.CuntDownCallBack {
    private View rootView;
    private EditText phoneEdit, codeEdit;
    private TextView codeButton;
    /**
     * Result of the last code request. An image_auth of "1" sends the next code tap through the
     * image check first.
     */
    private BaseNetResult netResult;
    /**
     * Token from the last successful code request, sent along with the check. It is null before
     * any request and again as soon as a new request starts.
     */
    private String smsToken;

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        TitleView titleView = new TitleViewBuilder(getHostActivity()).hideDivider().title("找回密码").leftImage(R.mipmap.icon_arrow_left).getTitleView();
        rootView = inflater.inflate(R.layout.fm_login_phone, null);
        // The phone login layout is reused: the agreement text is hidden and the login button
        // becomes the next button.
        rootView.findViewById(R.id.tvAgree).setVisibility(View.GONE);
        phoneEdit = (EditText) rootView.findViewById(R.id.edPhone);
        codeEdit = (EditText) rootView.findViewById(R.id.edCode);
        codeButton = (TextView) rootView.findViewById(R.id.tvcode);
        TextView nextButton = (TextView) rootView.findViewById(R.id.tvLogin);
        nextButton.setText("下一步");
        nextButton.setSelected(true);
        rootView.findViewById(R.id.clearText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEdit.setText("");
                codeEdit.setText("");
            }
        });
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEdit.getText().toString();
                // Only emptiness is checked here; the phone's format is left to the server.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast("请输入手机号!");
                    return;
                }
                JsonObject object = new JsonObject();
                object.addProperty("phone", phone);
                // The device id goes with every request, both here and in checkCode.
                object.addProperty("uuId", DeviceUtils.getDeviceUniqueId(getHostActivity()));
                // If the last result asked for an image check, the dialog runs first and adds
                // imageCode and imageToken before the code request.
                if (netResult != null && "1".equals(netResult.image_auth)) {
                    showImageValidateDialog(object);
                } else {
                    requestSmsCode(object);
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCode();
            }
        });
        // Registering at creation lets a countdown still running from an earlier request, kept in
        // UserSession, carry on showing on this screen. upDate unregisters it once it reaches
        // zero.
        CuntDownHelper.register(this);
        return new RefreshLoadLayout(getHostActivity(), titleView, rootView, null, null, null);
    }

    @Override
    protected boolean postLazyLoad() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CuntDownHelper.unregister(this);
        SmsReceiver.register(null);
    }

    /**
     * The phone is checked before the code, so an empty phone is reported even when the code is
     * empty too.
     */
    private void checkCode() {
        final String phone = phoneEdit.getText().toString();
        String code = codeEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("请输入手机号");
            return;
        } else if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast("请输入验证码");
            return;
        }
        JsonObject object = new JsonObject();
        object.addProperty("uuId", DeviceUtils.getDeviceUniqueId(getHostActivity()));
        object.addProperty("phone", phone);
        object.addProperty("smsCode", code);
        // smsToken is sent only when the last code request returned one.
        if (smsToken != null) {
            object.addProperty("smsToken", smsToken);
        }
        showLoading();
        // The same url-param form that the code request puts in its query string is sent here as a
        // POST body.
        NetUtils.newPoster(getHostActivity()).setStringEntity(JsonUtils.toUrlParams(object)).send(ApiUrls.getbackPwdCheckValidCodeUrl, new FragmentNetRequestCallback() {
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
                BaseNetResult result = (BaseNetResult) container.getResult();
                // A null result opens nothing and leaves the user on this screen.
                if (result != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("phone", phone);
                    bundle.putString("token", result.token);
                    FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(ResetPwd.class, bundle, true), 300L);
                }
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {
            }
        });
    }

    /**
     * The image code and token are added to the same JsonObject. addProperty replaces earlier
     * values, so a second image check overwrites the first pair.
     */
    private void showImageValidateDialog(final JsonObject jsonObject) {
        new ImageValidateDialog(getHostActivity(), new ImageValidateDialog.OnSureListener() {
            @Override
            public void onSure(String imageCode, String imageToken) {
                jsonObject.addProperty("imageCode", imageCode);
                jsonObject.addProperty("imageToken", imageToken);
                requestSmsCode(jsonObject);
            }
        }).setImageUrl(ApiUrls.securityCodeUrl).show();
    }

    private void requestSmsCode(final JsonObject jsonObject) {
        showLoading();
        // The old token is dropped before sending, so if this request fails, checkCode sends no
        // smsToken.
        smsToken = null;
        // Parameters travel in the query string of a GET.
        NetUtils.newGetter(getHostActivity()).send(ApiUrls.getbackPwdSendValidCodeUrl + "?" + JsonUtils.toUrlParams(jsonObject), new FragmentNetRequestCallback() {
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
                // The server can answer "1" again even after an image check, which reopens the
                // dialog with the same parameters.
                if (netResult != null && "1".equals(netResult.image_auth)) {
                    showImageValidateDialog(jsonObject);
                } else if (netResult != null) {
                    smsToken = netResult.token;
                    ToastUtils.showToast("发送验证码成功");
                    // The send time is stored in UserSession, and upDate reads the remaining
                    // seconds back through getCodeCountdown.
                    UserSession.getInstance().setCodeTime(System.currentTimeMillis());
                    // The button stays disabled until upDate sees the countdown reach zero.
                    codeButton.setEnabled(false);
                    CuntDownHelper.register(FindPwd.this);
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
        // Each tick shows the remaining seconds, so 42 shows 重新获取(42). At zero or below, ticks
        // stop, the label resets and the button is enabled again.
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
