/*
 * Runs the login screen: phone and password entry, WeChat login, and a reset-password observer
 * that refills the form. A button click checks the input, saves phone and password in fields and
 * starts a request. A WeChat success sends its auth code instead. Both paths share
 * LongNetCallback, which stores the session, loads the user profile, then notifies "login"
 * listeners and may open the home screen or an article. Each outcome ends in hideLoginProgress,
 * which re-enables the button that showLoginProgress disabled. loginView is created in
 * createContentView and is assumed to exist when the observer fires and in onDetach.
 */
package com.allerel.gui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.base.common.UserSession;
import com.base.common.gui.widget.LoginView;
import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.tools.PrefsUtils;
import com.base.common.tools.ToastUtils;
import com.base.common.tools.StringUtils;
import com.base.framework.gui.update.DataObserver;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.AddressDataSource;
import com.allerel.R;
import com.allerel.gui.activity.ArticleActivity;
import com.allerel.gui.fragment.home.AppHomeFragment;
import com.allerel.gui.fragment.login.FindPwd;
import com.allerel.gui.fragment.login.RegisterFm;
import com.allerel.manager.UserManager;
import com.allerel.manager.WeiXinLoginManager;
import com.allerel.obj.UserEntity;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.List;

public class LoginFragment extends BaseFragment implements
		LoginView.OnLoginViewClickListener,AddressDataSource {
	LoginView loginView;
	private String phone;
	private String password;
    Bundle arguments;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

        // Kept from attach time so a successful login can forward the same extras to
        // ArticleActivity.
        arguments = getArguments();

		// Fills the form after a password reset; only rows published under
		// "reset_password_success" arrive here, and isActive reports the fragment's own active
		// flag.
		addContentUpdate(new DataObserver() {

			@Override
			public void onContentUpdated(List<Object[]> newData) {
				// Assumes at least one row whose first element is a UserEntity; an empty list or
				// another type throws here.
				UserEntity user = (UserEntity) newData.get(0)[0];
				String phone = user.getPhone();
				String password = user.getUserPassword();
				loginView.setAccount(phone, password);
			}

			@Override
			public boolean isActive() {
				return active;
			}

			@Override
			public String getKey() {
				return "reset_password_success";
			}
		});
	}

	@Override
	protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		loginView = (LoginView) inflater.inflate(R.layout.login_view, null);
		loginView.setOnLoginViewClickListener(this);
		// Without WeChat installed the WeChat button is hidden; otherwise a click starts WeChat
		// authorisation and hides the soft keyboard using the clicked view's window token.
		if (!shareManager.checkWeixinInstalled(false)) {
			loginView.findViewById(R.id.iv_weixin_login).setVisibility(View.GONE);
		} else {
			loginView.findViewById(R.id.iv_weixin_login).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WeiXinLoginManager.login(getContext());    //微信登录
					((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
					WeiXinLoginManager.setLoginCallBack(new WeiXinLoginManager.WxLoginActivityCallBack() {         //微信登录返回信息获取
							@Override
							public void onLoginCallback(SendAuth.Resp baseResp) {
									// errCode 0 is the WeChat SDK's OK code; cancelled or denied
									// responses are ignored, so no loading state is left showing.
									if (baseResp.errCode == 0) {        //登录成功情况
										showLoading();
										// The auth code is exchanged for a login using the same
										// LongNetCallback, so WeChat and phone logins finish the
										// same way.
										UserManager.getInstance().loginByWeiXin(baseResp.code, new LongNetCallback());
									}
							}
						}

					);
				}
			});
		}
		// When the "need_login" preference is true (default false) the cancel button is hidden, so
		// the screen cannot be dismissed without logging in.
		loginView.findViewById(R.id.login_view_cancel).setVisibility(PrefsUtils.getBoolean("need_login", false) ? View.GONE
				: View.VISIBLE);
		return new RefreshLoadLayout(hostActivity, null, loginView, null, null, null);
	}

	@Override
	protected boolean postLazyLoad() {
		return false;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Requires createContentView to have run; otherwise loginView is null here.
		loginView.release();
	}

	@Override
	public int getEnterAnim() {
		// Enter and pop-enter both slide in from the bottom; exit and pop-exit slide out to it.
		return R.anim.bottom_in;
	}

	@Override
	public int getExitAnim() {
		return R.anim.bottom_out;
	}

	@Override
	public int getPopEnterAnim() {
		return R.anim.bottom_in;
	}

	@Override
	public int getPopExitAnim() {
		return R.anim.bottom_out;
	}

	@Override
	public void onLoginButtonClick(Context context, final String phone,
			final String password) {

        // 调试入口：修改接口地址后退出应用
        if("0000".equals(phone) && "xg1234".equals(password)){
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.VERTICAL);

            final EditText addressText = new EditText(getContext());
            layout.addView(addressText);
            addressText.setText(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("url_address",""));
            final EditText webText = new EditText(getContext());
            layout.addView(webText);
            webText.setText(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("url_web",""));

            new AlertDialog.Builder(getContext())
                    .setTitle("请输入地址")
                    .setView(layout)
                    .setNegativeButton("取消", null)
                    .setNeutralButton("确定并退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String valueAddress = addressText.getEditableText().toString();
                            String valueWeb = webText.getEditableText().toString();
                            // commit() writes synchronously, so both values reach storage before
                            // System.exit(0) ends the process; "取消" leaves them unchanged.
                            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("url_address",valueAddress).commit();
                            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString("url_web",valueWeb).commit();
                            System.exit(0);
                        }
                    }).create().show();
            return;
        }

        // Checks run in order (empty phone, phone format, empty password), and each one shows its
        // own toast and returns before any request is sent.
        if (TextUtils.isEmpty(phone)) {
			ToastUtils.showToast(context.getString(R.string.input_phone));
			return;
		}

		if (!StringUtils.isPhoneNumber(phone)) {
			ToastUtils.showToast(context.getResources().getString(R.string.warning_message_phone_number_error));
			return;
		}

		if (TextUtils.isEmpty(password)) {
			ToastUtils.showToast(context.getString(R.string.input_password));
			return;
		}

		// Saved before the request because LongNetCallback.onSucceeded reads these fields to fill
		// the session and the UserEntity.
		this.phone = phone;
		this.password = password;
		// Disables the login button so repeated taps cannot send duplicate requests while one is
		// in flight.
		showLoginProgress();
		// 登录操作
		UserManager.getInstance()
				.login(phone, password, new LongNetCallback());
	}

	@Override
	public void onForgetButtonClick(Context context) {
		FragmentManager
				.getInstance()
				.startFragment(IntentHelper.getInstance().createSingleIntent(FindPwd.class, null, true),
						300L);
	}



	@Override
	public void onSingUpButtonClick(Context context) {
		FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(RegisterFm.class, null, true),
				300L);
	}

	/**
	 * Paired with hideLoginProgress; every LongNetCallback outcome calls that method, which
	 * re-enables the button.
	 */
	private void showLoginProgress() {
		showLoading();
		loginView.setLoginButtonEnable(false);
	}

	final void hideLoginProgress() {
		hideLoading();
		loginView.setLoginButtonEnable(true);
	}

	/**
	 * Shared result handler for phone and WeChat logins; it is an inner class, so it reads the
	 * fragment's phone, password and arguments.
	 */
	class LongNetCallback extends FragmentNetRequestCallback {
		@Override
		protected void onSucceeded(ObjectContainer oc) {
			// 设置本地缓存
			UserSession.getInstance().init(getContext());
			// The session is initialised with a context before the credentials are stored in it.
			UserSession.getInstance().setUserPw(password);
			UserSession.getInstance().setUserPhone(phone);
			final UserEntity user = new UserEntity();
			user.setUserPassword(password);
			user.setPhone(phone);
			// Loading stays visible for the second request, the profile refresh, and the login
			// button stays disabled until it ends.
			showLoading();
			UserManager.getInstance().refreshUser(getContext(), new UserManager.UpdateUserListener() {
				@Override
				public void success(UserEntity userEntity) {
					hideLoginProgress();
					// Listeners get a UserEntity holding only the phone and password, not the
					// refreshed userEntity.
					contentUpdateManager.notifyContentUpdate("login",user);
					// Switches to AppHomeFragment only when login was optional and MainFragment is
					// on top of the stack.
					if (!PrefsUtils.getBoolean("need_login", false) && fragmentStack.getTopFragment() instanceof MainFragment) {
						fragmentStack.openFragments(intentHelper.createMultipleBuilder().addTarget(AppHomeFragment.class, null).getIntents());
					}

                    // When the opener set "liveactivity_gotoarticle", all original arguments are
                    // forwarded to ArticleActivity.
                    if(arguments != null && arguments.getBoolean("liveactivity_gotoarticle",false)){
                        Intent intent = new Intent(hostActivity, ArticleActivity.class);
                        intent.putExtras(arguments);
                        startActivity(intent);
                    }

				}

				@Override
				public void fail(String code, String msg) {
					hideLoginProgress();
					// The session already holds the new credentials at this point; only the
					// profile refresh failed.
					ToastUtils.showToast("获取用户信息失败!");
				}
			});
		}

		@Override
		protected void onFailed(HttpException httpException, String errtype, String errmsg) {
			// Failures only restore the button and hide loading; no message is shown here.
			hideLoginProgress();
		}

		@Override
		protected void onResError(String msg, String code) {
			hideLoginProgress();
		}
	}

	/**
	 * Opens AppHomeFragment when login is mandatory or when this fragment is at the root of the
	 * stack.
	 */
	protected void checkLoginStatus() {
		if (PrefsUtils.getBoolean(
				"need_login", false)
				|| fragmentStack.isAtRoot()) {
			fragmentStack.openFragments(intentHelper.createMultipleBuilder()
					.addTarget(AppHomeFragment.class, null).getIntents());
		}
	}
}
