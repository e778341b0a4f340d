/*
 * Form for changing the signed-in user's password: old password, new password and a confirmation.
 * A tap on the reset button checks the fields in order and stops at the first problem with a
 * toast. It then sends the old and new password through UserManager.changePassword with the button
 * disabled until a result arrives. Success shows a toast and closes the screen. postLazyLoad only
 * reads the current user, so the form never shows the loading dialog.
 */
package com.allerel.gui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.tools.KeyboardUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.manager.UserManager;
import com.allerel.callback.SessionCallback;
import com.allerel.obj.UserEntity;

/**
 * 修改密码
 */
public class EditPasswordFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Hides the inherited userManager of the same name; this one is assigned after super.onAttach
     * and is the one the form uses.
     */
    private UserManager userManager;
    private UserEntity userEntity;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private View resetButton;


    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TitleViewBuilder titleViewBuilder = new TitleViewBuilder(hostContext);
        titleViewBuilder.showRightButton().titleResource(R.string.edit_password).leftImage(R.mipmap.icon_arrow_left);
        View contentView = inflater.inflate(R.layout.fragment_rest_password, null);
        oldPasswordEdit = (EditText) contentView.findViewById(R.id.old_password_edit_text);
        newPasswordEdit = (EditText) contentView.findViewById(R.id.new_password_edit_text);
        confirmPasswordEdit = (EditText) contentView.findViewById(R.id.new_password_edit_text2);
        resetButton = contentView.findViewById(R.id.reset_password_button);
        resetButton.setOnClickListener(this);
        return new RefreshLoadLayout(hostContext, titleViewBuilder.getTitleView(), contentView, null, null, null);
    }

    @Override
    protected boolean postLazyLoad() {
        userEntity = userManager.getCurrentUser();
        // Returning false tells lazyLoad not to show the loading dialog, since no request is
        // started here.
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        userManager = UserManager.getInstance();
        userManager.init(getHostActivity(), databaseManager);
    }

    @Instrumented
    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.reset_password_button:
                // Checks run in order: empty old password, empty new password, empty confirmation
                // (same message as the new-password check), then a mismatch. The comparison is
                // exact, with no trimming, so new "abc1" and confirm "abc1 " fail as a mismatch
                // and nothing is sent.
                String oldPassword = oldPasswordEdit.getText().toString();
                if (TextUtils.isEmpty(oldPassword)) {
                    ToastUtils.showToastRes(R.string.input_password);
                    return;
                }
                String newPassword = newPasswordEdit.getText().toString();
                if (TextUtils.isEmpty(newPassword)) {
                    ToastUtils.showToastRes(R.string.re_input_password);
                    return;
                }
                String confirmPassword = confirmPasswordEdit.getText().toString();
                if (TextUtils.isEmpty(confirmPassword)) {
                    ToastUtils.showToastRes(R.string.re_input_password);
                    return;
                }
                if (!confirmPassword.equals(newPassword)) {
                    ToastUtils.showToastRes(R.string.input_password_error);
                    return;
                }
                // Disabled so repeated taps cannot send duplicate requests; every outcome below
                // enables it again.
                resetButton.setEnabled(false);
                // A plain SessionCallback, not FragmentNetRequestCallback, so none of the base
                // class's context checks or dialog and header handling apply to this request.
                userManager.changePassword(hostContext, oldPassword, newPassword, new SessionCallback<UserEntity>() {

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        // The inherited SessionCallback handling runs first; the button is enabled
                        // again so the user can retry.
                        super.onFailure(e, msg);
                        resetButton.setEnabled(true);
                    }

                    @Override
                    protected void onResError(String code, String message) {
                        super.onResError(code, message);
                        resetButton.setEnabled(true);
                    }

                    @Override
                    protected void onSuccess(ObjectContainer objectContainer) {
                        ToastUtils.showToastRes(R.string.update_pwd_success);
                        resetButton.setEnabled(true);
                        // fragmentStack is inherited; popping it closes this screen once the
                        // change succeeds.
                        fragmentStack.popTopFragment();
                    }
                });
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hides the keyboard from the old-password field so it does not remain open after the
        // screen goes away.
        KeyboardUtils.hideKeyboard(hostContext, oldPasswordEdit);
    }
}
