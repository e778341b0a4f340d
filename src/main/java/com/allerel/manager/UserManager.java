/*
 * Keeps the signed-in user as the one UserEntity row of a per-user database, and wraps the account
 * requests: login, sign-up and reset codes, password change, logout and profile. The database
 * handle starts as DbManager's shared instance and is replaced by init. saveUser opens the
 * database for a user id, makes that id the session's, then replaces any stored row. getUser reads
 * the row again on each call, so isLoggedIn and checkLogin reflect the latest save or deletion.
 * refreshUser chains the profile request into saveUser.
 */
package com.allerel.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.allerel.callback.SessionCallback;
import com.allerel.gui.fragment.login.LoginFm;
import com.allerel.obj.UserEntity;
import com.base.common.UserSession;
import com.base.common.gui.activity.BaseApplicaton;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.StringUtils;
import com.base.framework.DeviceUtils;
import com.base.framework.db.DbManager;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.AbsNetRequestCallBack;
import com.base.framework.net.ObjectContainer;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

/**
 * The signed-in user. A user is signed in while a UserEntity row is stored; the login screen
 * stores it through refreshUser, and logout or a failed session deletes it.
 */
public class UserManager {
    private static UserManager instance;
    /**
     * Replaced by init and reopened by saveUser; while it has no open database, getUser returns
     * null.
     */
    private DbManager dbManager = DbManager.getInstance();

    public interface UpdateUserListener {
        void success(UserEntity user);

        void fail(String url, String msg);
    }

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * The activity is not used; only the database handle is kept.
     */
    public void init(Activity activity, DbManager dbManager) {
        this.dbManager = dbManager;
    }

    /**
     * Called at start once the database is open: the stored user, if any, names the session.
     */
    public void loadUserInfo(Activity activity, DbManager dbManager) {
        init(activity, dbManager);
        UserEntity user = getUser();
        // Without a stored user the session id is left as it was.
        if (user != null) {
            UserSession.getInstance().setUserId(String.valueOf(user.getUserId()));
        }
    }

    public UserEntity getUser() {
        // No database is open yet, for example before init or the first save, and that counts as
        // signed out.
        if (dbManager.getDbUtils() == null) {
            return null;
        }
        List<?> users = dbManager.findAll(UserEntity.class);
        if (users == null || users.isEmpty()) {
            return null;
        }
        // Only the first row is read; saveUser keeps it the only row by deleting all rows before
        // it saves.
        UserEntity user = (UserEntity) users.get(0);
        // The entity's init runs on the row that was read, just as saveUser runs it before
        // storing.
        user.init();
        return user;
    }

    public UserEntity getCurrentUser() {
        return getUser();
    }

    public boolean isLoggedIn() {
        return getUser() != null;
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    /**
     * True when signed in; otherwise opens the login screen and returns false.
     */
    public boolean checkLogin(FragmentManager fragmentManager) {
        if (isLoggedIn()) {
            return true;
        }
        gotoLogin(fragmentManager, null);
        return false;
    }

    /**
     * As checkLogin(FragmentManager); the view is clicked again once the login succeeds.
     */
    public boolean checkLogin(FragmentManager fragmentManager, View view) {
        if (isLoggedIn()) {
            return true;
        }
        // Stored before the screen opens, so a later call replaces an earlier pending view.
        LoginFm.setPendingClickView(view);
        gotoLogin(fragmentManager, null);
        return false;
    }

    public void gotoLogin(FragmentManager fragmentManager, Bundle extras) {
        // Both checkLogin variants pass null extras; the 0 goes to startFragment as given.
        fragmentManager.startFragment(IntentHelper.getInstance().createSingleIntent(LoginFm.class, extras, true), 0);
    }

    /**
     * Stores the user in the database named after its id, which becomes the session's user.
     */
    public void saveUser(Context context, UserEntity user) {
        String userId = String.valueOf(user.getUserId());
        // The database is reopened only when the user id differs from the session's or no database
        // is open, so saving the same user again only rewrites the row. Example: with session id
        // "7", saving user 12 sets the session to "12" and opens the database for "12" in xtc.db.
        if (!userId.equals(UserSession.getInstance().getUserId()) || dbManager.getDbUtils() == null) {
            UserSession.getInstance().setUserId(userId);
            dbManager.init(context, "xtc.db", userId, DeviceUtils.getVersionCode(context), null);
        }
        user.init();
        // Deleting first keeps the stored user the only row, which getUser relies on.
        dbManager.deleteAll(UserEntity.class);
        dbManager.saveOrUpdate(user);
    }

    public void refreshUser() {
        // Uses the application context and no listener, so the result is only stored.
        refreshUser(BaseApplicaton.getApplication(), null);
    }

    /**
     * Loads the user of the current session from the server and stores it.
     */
    public void refreshUser(final Context context, final UpdateUserListener listener) {
        NetUtils.newGetter(context).send(ApiUrls.userInfoUrl, new SessionCallback<UserEntity>() {
            @Override
            protected Class getClassT() {
                return UserEntity.class;
            }

            @Override
            protected void onSuccess(ObjectContainer container) {
                UserEntity user = (UserEntity) container.getResult();
                // A response with no user body is treated as a server error with code -1, so the
                // listener still receives fail.
                if (user == null) {
                    onResError("-1", "");
                    return;
                }
                // Stored before the listener runs, so a getUser call made from the listener
                // already sees the new user.
                saveUser(context, user);
                if (listener != null) {
                    listener.success(user);
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                // The base class handles the network failure first; the listener then receives the
                // profile address and the message.
                super.onFailure(e, msg);
                if (listener != null) {
                    listener.fail(ApiUrls.userInfoUrl, msg);
                }
            }

            @Override
            protected void onResError(String code, String msg) {
                if (listener != null) {
                    listener.fail(ApiUrls.userInfoUrl, msg);
                }
            }
        });
    }

    public void updateUser(Context context, UserEntity user, AbsNetRequestCallBack callback) {
        // The whole entity is serialized as the body; the answer goes to the caller's callback,
        // and nothing is stored here.
        NetUtils.newPoster(context).setStringEntity(JsonUtils.toJson(user)).send(com.allerel.ApiUrls.userInfoUpdateUrl, callback);
    }

    public void changePassword(Context context, String oldPassword, String newPassword, AbsNetRequestCallBack callback) {
        JsonObject json = new JsonObject();
        // Both passwords are sent as their md5 hashes, not as typed.
        json.addProperty("oldPassword", StringUtils.md5(oldPassword));
        json.addProperty("newPassword", StringUtils.md5(newPassword));
        NetUtils.newPoster(context).setStringEntity(JsonUtils.toJson(json)).send(com.allerel.ApiUrls.resetPwdUrl, callback);
    }

    public void logout(AbsNetRequestCallBack callback) {
        // Only sends the request; this method leaves the stored user row in place.
        NetUtils.newGetter(BaseApplicaton.getApplication()).send(com.allerel.ApiUrls.logoutUrl, callback);
    }

    public void login(String phone, String password, AbsNetRequestCallBack callback) {
        JsonObject json = new JsonObject();
        json.addProperty("phone", phone);
        json.addProperty("password", password);
        NetUtils.newPoster(BaseApplicaton.getApplication()).setStringEntity(JsonUtils.toJson(json)).send(com.allerel.ApiUrls.loginUrl, callback);
    }

    public void loginByWeiXin(String code, AbsNetRequestCallBack callback) {
        // The WeChat authorization code is sent as the code query parameter.
        NetUtils.newGetter(BaseApplicaton.getApplication()).addQueryStringParameter("code", code).send(com.allerel.ApiUrls.weixinLoginUrl, callback);
    }

    public void requestSignUpCode(String phone, AbsNetRequestCallBack callback) {
        NetUtils.newGetter(BaseApplicaton.getApplication()).addQueryStringParameter("phone", phone).send(com.allerel.ApiUrls.registerSendCodeUrl, callback);
    }

    public void requestResetPasswordCode(String phone, AbsNetRequestCallBack callback) {
        NetUtils.newGetter(BaseApplicaton.getApplication()).addQueryStringParameter("phone", phone).send(com.allerel.ApiUrls.getbackPwdSendCodeUrl, callback);
    }

    /**
     * The caller chooses the address; phone, code and token go as the query parameters phone,
     * validCode and token.
     */
    public void verifyCode(String url, String phone, String code, String token, AbsNetRequestCallBack callback) {
        NetUtils.newGetter(BaseApplicaton.getApplication()).addQueryStringParameter("phone", phone)
                .addQueryStringParameter("validCode", code).addQueryStringParameter("token", token).send(url, callback);
    }
}
