/*
 * Lets the logged-in user edit their nickname and avatar and save them to the server. onAttach
 * loads the current user and leaves for the login page if there is none; createContentView then
 * shows that user's avatar and nickname. Choosing an avatar goes through ImageSelectorDialog and
 * onActivityResult, which keeps the chosen file for saving. Saving disables the button, uploads
 * any new avatar first, then checks the nickname and calls userManager.updateUser. On success the
 * user is saved, a "user_info_update" event is sent for ProfileFragment1, and this page closes.
 */
package com.allerel.gui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.base.common.ImageLoader;
import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.gui.widget.dialog.ImageSelectorDialog;
import com.base.common.tools.FileUpload;
import com.base.common.tools.KeyboardUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.fragment.login.LoginFm;
import com.allerel.manager.UserManager;
import com.allerel.ApiUrls;
import com.allerel.obj.UserEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProfileSettingFragment extends BaseFragment implements View.OnClickListener{

    private View saveButton;
    private UserEntity userEntity;
    private EditText nickNameEdit;
    private ImageSelectorDialog imageSelectorDialog;
    private ImageView avatarView;
    private File avatarFile;
    private String nickName;

    /**
     * Also stores the trimmed text in nickName, which saveProfile reads next, so this must run
     * before that check. " Bob " against a stored "Bob" counts as unchanged.
     */
    private boolean isNickNameChanged() {
        nickName = nickNameEdit.getText().toString().trim();
        return !TextUtils.equals(nickName, userEntity.getNickName());
    }

    @Override
    protected boolean postLazyLoad() {
        return false;
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TitleViewBuilder titleViewBuilder = new TitleViewBuilder(hostContext);
        titleViewBuilder.showRightButton().titleResource(R.string.profile_info).leftImage(R.mipmap.icon_arrow_left);
        View profileSettingView = inflater.inflate(R.layout.fragment_profile_setting, null);
        profileSettingView.findViewById(R.id.profile_setting_layout_icon).setOnClickListener(this);
        avatarView = (ImageView) profileSettingView.findViewById(R.id.profile_setting_icon);
        ((UrlImageView) avatarView).setUrl(userEntity.getUserAvatar());
        nickNameEdit = (EditText) profileSettingView.findViewById(R.id.profile_setting_nick_name);
        nickNameEdit.setText(userEntity.getNickName());
        saveButton = profileSettingView.findViewById(R.id.profile_setting_save_button);
        saveButton.setOnClickListener(this);
        return new RefreshLoadLayout(hostContext, titleViewBuilder.getTitleView(), profileSettingView, null, null, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are only handled once the dialog has been opened from the avatar row.
        if (imageSelectorDialog == null) {
            return;
        }
        // The returned file stays in avatarFile until save; a decodable file is also shown at once
        // as a preview in the avatar view.
        avatarFile = imageSelectorDialog.getSelectorView().handleActivityResult(requestCode, resultCode, data);
        if (avatarFile != null) {
            Bitmap bm = BitmapFactory.decodeFile(avatarFile.getAbsolutePath());
            if (bm != null) {
                ImageLoader.getInstance().showBitmap(avatarView, bm, true,0,0);
            }
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        userEntity = userManager.getCurrentUser();
        // With no logged-in user, this page is popped and the login page is opened, unless one is
        // already on the stack.
        if(userEntity == null){
            fragmentStack.popTopFragment();
            if (!fragmentStack.containsFragment(LoginFm.class)) {
                FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(LoginFm.class,null,true),0);
            }
            logger.debugFormat("ProfileSettingFragment", "userEntities is not can be null");
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.profile_setting_save_button:
                // The button stays disabled through upload and update; each failure path enables
                // it again so the user can retry.
                saveButton.setEnabled(false);
                // A new avatar must be uploaded first so its returned name can be stored on the
                // user before updateUser runs.
                if (avatarFile != null) {
                    uploadAvatar(avatarFile.getAbsolutePath());
                } else {
                    saveProfile();
                }
                break;
            case R.id.profile_setting_layout_icon:
                imageSelectorDialog = new ImageSelectorDialog(hostContext);
                imageSelectorDialog.show();
                break;
        }
    }

    private void uploadAvatar(String path) {
        List<String> fileNames = new ArrayList<>();
        fileNames.add(path);
        // The upload sends one file with the "resource" parameter; only the first returned name is
        // used.
        HashMap<String,String> params=new HashMap<>();
        params.put("resource","goods");
        FileUpload.uploadFiles(getHostActivity(), ApiUrls.qiniuConfigUrl,
                params, fileNames, new FileUpload.FileUploadCallback() {
            @Override
            public void onFiled() {
                ToastUtils.showToast("图片上传失败");
                saveButton.setEnabled(true);
            }

            @Override
            public void onSucess(List<String> names) {

                // An empty or null name list is treated like a failed upload.
                if (names != null && !names.isEmpty()) {
                    userEntity.setUserAvatar(names.get(0));
                    saveProfile();
                } else {
                    ToastUtils.showToast("图片上传失败");
                    saveButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * An empty trimmed nickname is refused only when it differs from the stored one; if the stored
     * nickname is also empty, the save goes ahead. The user entity is changed in place before the
     * update request.
     */
    private void saveProfile() {
        if (isNickNameChanged()) {
            if (TextUtils.isEmpty(nickName)) {
                ToastUtils.showToastRes(R.string.input_name);
                saveButton.setEnabled(true);
                return;
            } else {
                userEntity.setNickName(nickNameEdit.getText().toString().trim());
            }
        }

        userManager.updateUser(hostContext, userEntity, new UpdateUserInfoCallback());
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Hides the soft keyboard the nickname field may have opened, so it does not stay up after
        // this page is gone.
        KeyboardUtils.hideKeyboard(hostContext, nickNameEdit);
    }

    /**
     * getClassT supplies UserEntity as the result type, and onSucceeded casts the first value to
     * it. On success the button is not enabled again, because the page is popped.
     */
    private class UpdateUserInfoCallback extends FragmentNetRequestCallback {
        @Override
        protected void onFailed(HttpException httpException, String errtype, String errmsg) {
            saveButton.setEnabled(true);
        }

        @Override
        protected void onSucceeded(ObjectContainer oc) {
            UserEntity userEntity = (UserEntity) oc.getValues().get(0);
            UserManager.getInstance().saveUser(getHostActivity(),userEntity);
            contentUpdateManager.notifyContentUpdate("user_info_update", userEntity);
            fragmentStack.popTopFragment();
        }

        @Override
        protected Class getClassT() {
            return UserEntity.class;
        }
    }
}
