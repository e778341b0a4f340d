/*
 * Settings screen whose rows each open another screen or run an action, all dispatched by view id
 * in onClick. createContentView builds the title and registers this fragment as the click listener
 * on nine views. Rows can open address, feedback, profile, password or about screens, run an
 * update check, drop cached tables or log out. A logout that succeeds resets the session and user
 * table, reinitialises the database, and removes CartFragment from the stack. It then opens login
 * or home depending on the need_login preference, notifies content listeners, clears the analytics
 * user id and exits the chat SDK.
 */
package com.allerel.gui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.common.UserSession;
import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.tools.PrefsUtils;
import com.base.common.tools.ToastUtils;
import com.base.common.update.UpdateHelper;
import com.base.framework.DeviceUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.fragment.feedback.FeedbackEdit;
import com.allerel.gui.fragment.feedback.FeedbackList;
import com.allerel.gui.fragment.goods.CartFragment;
import com.allerel.gui.fragment.home.HomeFragment;
import com.allerel.gui.fragment.login.LoginFm;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.UserEntity;
import com.allerel.util.GrowingIOUtil;
import com.sobot.chat.SobotApi;

import java.util.ArrayList;
import java.util.List;

public class SettingFragment extends BaseFragment implements View.OnClickListener {

    @Override
    protected boolean postLazyLoad() {
        return false;
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The title shows the right button, the setting string and a left arrow image.
        final TitleViewBuilder builder = new TitleViewBuilder(hostContext);
        builder.showRightButton().titleResource(R.string.setting).leftImage(R.mipmap.icon_arrow_left);
        View v = inflater.inflate(R.layout.fragment_setting, null);
        v.findViewById(R.id.fragment_setting_profile_info).setOnClickListener(this);
        v.findViewById(R.id.fragment_setting_edit_password).setOnClickListener(this);
        v.findViewById(R.id.fragment_setting_feedback).setOnClickListener(this);
        v.findViewById(R.id.fragment_setting_clear_cache).setOnClickListener(this);
        v.findViewById(R.id.fragment_setting_about_us).setOnClickListener(this);
        v.findViewById(R.id.fragment_setting_check_update).setOnClickListener(this);
        v.findViewById(R.id.setting_logout_button).setOnClickListener(this);
        v.findViewById(R.id.parAddress).setOnClickListener(this);
        v.findViewById(R.id.parFeedback).setOnClickListener(this);
        return new RefreshLoadLayout(hostContext, builder.getTitleView(), v, null, null, null);
    }
    /**
     * Runs an update check against appInfoUrl with errors shown and hiding allowed. A no_update
     * toast appears only when the helper's status is 2 once the check completes.
     */
    private void openNetSettings() {
        final UpdateHelper helper = new UpdateHelper(getHostActivity(), R.mipmap.icon_launcher);
        helper.setShowResError(true);
        helper.setAllowHidden(true);
        helper.setListener(new UpdateHelper.UpdateListener() {
            @Override
            public void continuation(boolean allow) {

            }

            @Override
            public void onComplete(boolean isNewVersion) {
                // Only status 2 produces a toast; other statuses finish silently here.
                if (helper.getStatus() == 2)
                    ToastUtils.showToastRes(R.string.no_update);
            }
        });
        helper.requestUpdate(ApiUrls.appInfoUrl);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.parAddress: {
                startFragment(AddressListFragment.class, null);
                break;
            }
            case R.id.parFeedback: {
                // getArguments() must be non-null here. Any non-null "edit" entry opens the
                // feedback editor, and otherwise the feedback list opens.
                if (getArguments().get("edit") != null)
                    startFragment(FeedbackEdit.class, null);
                else
                    startFragment(FeedbackList.class, null);
                break;
            }
            case R.id.fragment_setting_profile_info : {
                FragmentManager mgr = FragmentManager.getInstance();
                // The profile, password, feedback and about rows all open their fragment through a
                // single intent from IntentHelper, with the same second argument of 300.
                mgr.startFragment(IntentHelper.getInstance().createSingleIntent(ProfileSettingFragment.class, null, true), 300);
            } break;

            case R.id.fragment_setting_edit_password : {
                FragmentManager mgr = FragmentManager.getInstance();

                mgr.startFragment(IntentHelper.getInstance().createSingleIntent(EditPasswordFragment.class, null, true), 300);
            } break;
            case R.id.fragment_setting_feedback : {
                FragmentManager mgr = FragmentManager.getInstance();

                mgr.startFragment(IntentHelper.getInstance().createSingleIntent(FeedbackFragment.class, null, true), 300);
            } break;

            case R.id.fragment_setting_about_us : {
                FragmentManager mgr = FragmentManager.getInstance();

                mgr.startFragment(IntentHelper.getInstance().createSingleIntent(AboutFragment.class, null, true), 300);
            } break;
            case R.id.fragment_setting_check_update : {
                // The checking toast appears before the request starts, and completion may add the
                // no_update toast.
                ToastUtils.showToastRes(R.string.checking);
                openNetSettings();
            } break;
            case R.id.fragment_setting_clear_cache : {
                // Only the UserEntity class is passed to dropUnusedTables.
                List<Class<?>> clazz = new ArrayList<Class<?>>();
                clazz.add(UserEntity.class);
                // Only UserEntity is passed in. The returned size is divided by 1024 with integer
                // division, so 5000 shows "4" and anything under 1024 shows "0".
                final long size = databaseManager.dropUnusedTables(hostContext, clazz);
                String myString = String.format(getHostActivity().getResources().getString(R.string.clear_cache_success), size/1024+"");
                ToastUtils.showToast(myString);
            } break;
            case R.id.setting_logout_button : {
                // The loading indicator is hidden inside the success callback, after the database
                // is reinitialised.
                showLoading();
                userManager.logout(new FragmentNetRequestCallback() {
                    @Override
                    protected void onSucceeded(ObjectContainer objectContainer) {
                        UserSession.getInstance().reset();
                        // The session is reset and user rows are deleted before "xtc.db" is
                        // reinitialised with the app's version code.
                        databaseManager.deleteAll(UserEntity.class);

                        databaseManager.init(getHostActivity(), "xtc.db", null, DeviceUtils.getVersionCode(hostContext), null);
                        hideLoading();
                        // Any CartFragment on the stack is removed before the next screen opens.
                        fragmentStack.removeFragmentsByClass(CartFragment.class);
                        // need_login defaults to false, so without that preference logout lands on
                        // HomeFragment.
                        if (PrefsUtils.getBoolean("need_login", false))
                            fragmentStack.openFragments(intentHelper.createMultipleBuilder().addTarget(LoginFm.class, null).getIntents());
                        else
                            fragmentStack.openFragments(intentHelper.createMultipleBuilder().addTarget(HomeFragment.class, null).getIntents());
                        ToastUtils.showToastRes(R.string.logout_success);
                        // The update carries the key "user_logout" and a one-element array holding
                        // null.
                        contentUpdateManager.notifyContentUpdate("user_logout", new Object[1]);
                        GrowingIOUtil.setUserId(null);
                        SobotApi.exitSobotChat(getHostActivity());
                    }

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                    }
                });
            } break;
            default:
                break;
        }
    }
}
