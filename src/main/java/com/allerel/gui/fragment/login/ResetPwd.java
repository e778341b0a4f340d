/*
 * Lets the user set a new password after the opening screen has supplied a phone number and token
 * as fragment arguments. Two password fields are watched to highlight the submit button. On tap
 * they are checked for emptiness and equality, and then posted with the MD5 of the password. If
 * the reply carries image_auth "1", an image-check dialog adds its code and token to the same
 * JsonObject and posts it again, repeating until a reply without that flag arrives.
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

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.gui.widget.dialog.ImageValidateDialog;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.StringUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.gui.widget.TitleView;
import com.base.framework.net.ObjectContainer;
import com.google.gson.JsonObject;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.BaseNetResult;

// 重置密码
public class ResetPwd extends BaseFragment {
    private View rootView;

    private EditText pwdEdit, confirmPwdEdit;
    private TextView submitButton;
    /**
     * Last reply from the reset request; it is read only inside onSucceeded.
     */
    private BaseNetResult netResult;

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        TitleView titleView = new TitleViewBuilder(getHostActivity()).hideDivider().title("重置密码").leftImage(R.mipmap.icon_arrow_left).getTitleView();
        rootView = inflater.inflate(R.layout.fm_reset_pwd, null);
        RefreshLoadLayout refreshLoadLayout = new RefreshLoadLayout(getHostActivity(), titleView, rootView, null, null, null);
        // Must follow the inflate, because openNetSettings finds its views in rootView.
        openNetSettings();
        return refreshLoadLayout;
    }

    @Override
    protected boolean postLazyLoad() {
        return false;
    }

    private void openNetSettings() {
        // The two password fields are bound to the layout ids edPhone and edCode, so fm_reset_pwd
        // must keep those ids.
        pwdEdit = (EditText) rootView.findViewById(R.id.edPhone);
        confirmPwdEdit = (EditText) rootView.findViewById(R.id.edCode);
        submitButton = (TextView) rootView.findViewById(R.id.tvLogin);
        rootView.findViewById(R.id.seePassword).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                v.setSelected(!v.isSelected());
                // 144: visible password, 128: hidden password; 1: text class
                pwdEdit.setInputType((v.isSelected() ? 144 : 128) | 1);
                // The condition is written inverted but picks the same value, so both fields
                // always share one visibility state.
                confirmPwdEdit.setInputType((!v.isSelected() ? 128 : 144) | 1);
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
                // Runs after each edit of either field.
                dismissLoadingDialog();
            }
        };
        pwdEdit.addTextChangedListener(textWatcher);
        confirmPwdEdit.addTextChangedListener(textWatcher);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                onSubmitClick();
            }
        });
    }

    private void dismissLoadingDialog() {
        String pwd = pwdEdit.getText().toString();
        String confirmPwd = confirmPwdEdit.getText().toString();
        submitButton.setSelected(false);
        // Only lengths are checked here: "abcdef" and "abcdeg" both reach 6 and highlight the
        // button, and the mismatch is caught only by onSubmitClick.
        if (pwd.length() >= 6 && confirmPwd.length() >= 6) {
            submitButton.setSelected(true);
        }
    }

    private void onSubmitClick() {
        String pwd = pwdEdit.getText().toString();
        String confirmPwd = confirmPwdEdit.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showToast("请输入密码");
            return;
        } else if (TextUtils.isEmpty(confirmPwd)) {
            ToastUtils.showToast("请输入确认密码");
            return;
        } else if (!confirmPwd.equals(pwd)) {
            ToastUtils.showToast("两次密码不一致");
            return;
        }
        String md5Pwd = StringUtils.md5(pwd);
        JsonObject object = new JsonObject();
        // getArguments() must be set by the opening screen; phone and token are read from it here
        // and sent as they are.
        object.addProperty("phone", getArguments().getString("phone"));
        object.addProperty("password", md5Pwd);
        object.addProperty("token", getArguments().getString("token"));
        doResetPassword(object);
    }

    private void doResetPassword(final JsonObject object) {
        showLoading();
        // Posts the URL-encoded parameters to getbackPwdUrl from com.allerel.ApiUrls, a different
        // class from the imported com.allerel.manager.ApiUrls that supplies the image address.
        NetUtils.newPoster(getHostActivity()).setStringEntity(JsonUtils.toUrlParams(object)).send(com.allerel.ApiUrls.getbackPwdUrl, new FragmentNetRequestCallback() {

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
                //查看网络设置是否打开了图形验证码
                netResult = (BaseNetResult) container.getResult();
                // An image-check demand replaces the success path; the success toast and the
                // LoginFm stack call happen only on a reply without it.
                if (netResult != null && "1".equals(netResult.image_auth)) {
                    showImageValidateDialog(object);
                } else {
                    ToastUtils.showToast("重置密码成功!");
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
    private void showImageValidateDialog(final JsonObject jsonObject) {
        new ImageValidateDialog(getHostActivity(), new ImageValidateDialog.OnSureListener() {
            @Override
            public void onSure(String imageCode, String imageToken) {
                // JsonObject.addProperty replaces an existing key, so a second image round
                // overwrites the earlier code and token instead of adding to them.
                jsonObject.addProperty("imageCode", imageCode);
                jsonObject.addProperty("imageToken", imageToken);
                doResetPassword(jsonObject);
            }
        }).setImageUrl(ApiUrls.securityCodeUrl).show();
    }
}
