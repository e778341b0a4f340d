/*
 * Drives a two-tab login screen: one tab logs in with a phone number and SMS code, the other with
 * phone and password, and a collapsible area offers WeChat login. Every login path ends in
 * onUserInfoLoaded, which saves the credentials to UserSession, refreshes the user and then picks
 * where to navigate. Requests share the loginResult field: when the last server reply set
 * image_auth to "1", the next code or login request first goes through an image-code dialog, and
 * the same JsonObject is retried with the image fields added. The SMS code button is driven by
 * CuntDownHelper calling upDate until UserSession reports that the countdown has run out.
 */
package com.allerel.gui.fragment.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.common.SmsReceiver;
import com.base.common.UserSession;
import com.base.common.SmsCodeFiller;
import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.gui.widget.dialog.ImageValidateDialog;
import com.base.common.help.CuntDownHelper;
import com.base.common.tools.HtmlUtil;
import com.base.common.tools.NetUtils;
import com.base.common.tools.TokenHelper;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.PrefsUtils;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.StringUtils;
import com.base.common.tools.ToastUtils;
import com.base.common.tools.ViewUtils;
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
import com.allerel.gui.fragment.WebViewFragment;
import com.allerel.gui.fragment.WelcomeFragment;
import com.allerel.gui.fragment.home.HomeFragment;
import com.allerel.gui.widget.TabViewPager;
import com.allerel.manager.UserManager;
import com.allerel.manager.WeiXinLoginManager;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.BaseNetResult;
import com.allerel.obj.UserEntity;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * Login fragment. Views are wired in two stages: createContentView builds the title and the tabs,
 * then onViewCreated binds the inputs inside them.
 */
public class LoginFm extends BaseFragment implements CuntDownHelper.CuntDownCallBack {

    /**
     * One-shot flag read in onFragmentResumed. When it is set, the next resume runs the post-login
     * flow without a new login request. It is static, so it can be set while no instance exists.
     */
    public static boolean needAutoLogin;
    private TabViewPager tabView;

    private TitleView titleView;

    private View phoneLoginView;
    private View accountLoginView;

    private View phoneLoginButton;
    private View accountLoginButton;
    private View phoneClearButton;
    private View accountClearButton;

    private Bundle arguments;
    /**
     * Last parsed reply from a login or SMS-code request. Its image_auth value decides whether the
     * next request must pass the image-code dialog first.
     */
    private BaseNetResult loginResult;
    private ImageView openOtherIcon;
    private View weiXinButton;
    /**
     * Token returned with the last successful SMS-code request. It is sent back with the
     * phone-code login and is cleared whenever a new code is requested.
     */
    private String smsToken;
    /**
     * View to click once login has succeeded. It is static so it can be set through
     * setPendingClickView before the fragment exists. It is cleared after use and in onDestroy so
     * that no stale view is kept.
     */
    private static View pendingClickView;
    private View otherContentView;

    private EditText phoneInput;
    private EditText accountPhoneInput;
    private EditText codeInput;
    private EditText accountPwdInput;
    private TextView sendCodeButton;
    /**
     * True when the last successful login came from WeChat. In that case onUserInfoLoaded does not
     * overwrite the saved phone and password with the tab inputs.
     */
    private boolean weixinLogin;

    /**
     * Toggles the other-login area. openOtherIcon being selected means the area is currently open,
     * so an unselected icon runs the open animation. The icon state and image are flipped only
     * when the WeChat button animation ends.
     */
    private void dismissLoadingDialog() {
        boolean isOpenOther = !openOtherIcon.isSelected();

        Animation animation = AnimationUtils.loadAnimation(getHostActivity(), isOpenOther ? R.anim.login_open_other_content
                : R.anim.login_close_other_content);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                openOtherIcon.setSelected(!openOtherIcon.isSelected());
                openOtherIcon.setImageResource(openOtherIcon.isSelected() ? R.mipmap.ic_close_other : R.mipmap.ic_open_other);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        weiXinButton.startAnimation(animation);

        // The anonymous Animation below can only capture effectively final locals, so the
        // direction is copied here.
        final boolean open = isOpenOther;
        // Grows or shrinks the other-login area between 80dp and 150dp
        Animation openAnimation = new Animation() {

            float total;
            float px = DensityUtils.dp2px(70);
            float min = DensityUtils.dp2px(80);
            float max = DensityUtils.dp2px(150);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) otherContentView
                    .getLayoutParams();

            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation transformation) {
                // Worked numbers: when opening at interpolatedTime 0.5, the height is 80dp + 70dp
                // × 0.5 = 115dp. When closing, it starts at 150dp and falls by the same 70dp to
                // 80dp.
                float baseHeight = open ? min : max;
                if (open) {
                    total = baseHeight + px * interpolatedTime;
                } else {
                    total = baseHeight - px * interpolatedTime;
                }
                params.height = (int) total;
                // Changing params.height has no visible effect until a new layout pass is
                // requested on every frame.
                otherContentView.requestLayout();
            }
        };
        openAnimation.setDuration(300);
        otherContentView.startAnimation(openAnimation);
    }

    /**
     * Binds the password tab. Any text change in either field recomputes the button states, and a
     * tap on login runs loginByAccount.
     */
    private void initAccountView() {
        accountPhoneInput = (EditText) accountLoginView.findViewById(R.id.edPhone);
        accountPwdInput = (EditText) accountLoginView.findViewById(R.id.edPwd);
        accountLoginButton = accountLoginView.findViewById(R.id.tvLogin);
        accountClearButton = accountLoginView.findViewById(R.id.clearText);

        accountClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountPhoneInput.setText("");
                accountPwdInput.setText("");
            }
        });

        accountLoginView.findViewById(R.id.seePassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The eye toggle's selected state is the source of truth. Selected shows the
                // password as visible text, unselected masks it again.
                view.setSelected(!view.isSelected());
                accountPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | (view.isSelected() ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
            }
        });

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateAccountButtons();
            }
        };

        accountPhoneInput.addTextChangedListener(watcher);
        accountPwdInput.addTextChangedListener(watcher);

        accountLoginView.findViewById(R.id.tvForgetPwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(FindPwd.class, null, true), 300L);
            }
        });
        accountLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginByAccount();
            }
        });
    }

    /**
     * Recomputes the selected look of the two buttons. The clear button lights up for any phone
     * text. The login button needs a value that StringUtils.isPhoneNumber accepts and a password
     * of at least 6 characters: "12345" leaves it off, "123456" turns it on. Only the selected
     * state changes, so loginByAccount is still reachable and does its own empty checks.
     */
    private void updateAccountButtons() {
        String phone = accountPhoneInput.getText().toString();
        String pwd = accountPwdInput.getText().toString();
        accountLoginButton.setSelected(false);
        accountClearButton.setSelected(false);
        if (phone.length() > 0) {
            accountClearButton.setSelected(true);
            if (StringUtils.isPhoneNumber(phone)) {
                if (pwd.length() > 5) {
                    accountLoginButton.setSelected(true);
                }
            }
        }
    }

    /**
     * Binds the SMS tab. It runs after initAccountView in onViewCreated, so both tabs' inputs
     * exist by the time the page listener in initTabs copies text between them.
     */
    private void initPhoneView() {
        TextView tvAgree = (TextView) phoneLoginView.findViewById(R.id.tvAgree);
        tvAgree.setText(HtmlUtil.parseHtml("未注册悦购账号的手机号，登录时将自动注册悦购账号，且代表您已同意<font color='#FF6A3C'>《悦购用户协议》</font>。"));
        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserAgreement();
            }
        });
        phoneInput = (EditText) phoneLoginView.findViewById(R.id.edPhone);
        codeInput = (EditText) phoneLoginView.findViewById(R.id.edCode);
        phoneLoginButton = phoneLoginView.findViewById(R.id.tvLogin);
        phoneClearButton = phoneLoginView.findViewById(R.id.clearText);

        phoneClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneInput.setText("");
                codeInput.setText("");
            }
        });

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updatePhoneButtons();
            }
        };

        phoneInput.addTextChangedListener(watcher);
        codeInput.addTextChangedListener(watcher);
        phoneLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginByPhoneCode();
            }
        });

        sendCodeButton = (TextView) phoneLoginView.findViewById(R.id.tvcode);
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSmsCode();
            }
        });
        // Starts with the send button disabled. It stays disabled until upDate sees a countdown of
        // zero or less, so a countdown left over from an earlier visit carries over.
        startCountDown();
    }

    /**
     * Same rule as updateAccountButtons, except that any non-empty code is enough for the login
     * button.
     */
    private void updatePhoneButtons() {
        String phone = phoneInput.getText().toString();
        String code = codeInput.getText().toString();
        phoneLoginButton.setSelected(false);
        phoneClearButton.setSelected(false);
        if (phone.length() > 0) {
            phoneClearButton.setSelected(true);
            if (StringUtils.isPhoneNumber(phone)) {
                if (code.length() > 0) {
                    phoneLoginButton.setSelected(true);
                }
            }
        }
    }

    /**
     * Builds the phone tab at index 0 and the password tab at index 1, then reopens whichever tab
     * was last chosen. This runs from createContentView, before onViewCreated binds the inputs,
     * which is why the page listener null-checks them.
     */
    private void initTabs() {

        this.phoneLoginView = addTab(0, "短信快捷登录", R.layout.fm_login_phone);
        this.accountLoginView = addTab(1, "账号密码登录", R.layout.fm_login_account);

        tabView.setDivider(null);
        tabView.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting the password tab stores true, copies a non-empty phone from the SMS
                // tab and shows the register text. The null check on phoneInput also covers
                // accountPhoneInput, because initAccountView always runs before initPhoneView.
                if (position == 1) {
                    PrefsUtils.putBooleanToFile("other_share", "login_index_first", true);
                    if (phoneInput != null && !TextUtils.isEmpty(phoneInput.getEditableText().toString())) {
                        accountPhoneInput.setText(phoneInput.getText().toString());
                    }
                    titleView.setRightText("注册");
                }
                // Selecting the SMS tab stores false, copies the phone back and disables the
                // register button.
                if (position == 0) {
                    PrefsUtils.putBooleanToFile("other_share", "login_index_first", false);
                    if (accountPhoneInput != null && !TextUtils.isEmpty(accountPhoneInput.getEditableText().toString())) {
                        phoneInput.setText(accountPhoneInput.getText().toString());
                    }
                    titleView.disableRight();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The stored flag defaults to false, so a first launch opens the SMS tab.
        if (PrefsUtils.getBooleanFromFile("other_share", "login_index_first", false)) {
            tabView.setCurrentItem(1);
        } else {
            tabView.setCurrentItem(0);
        }
    }

    /**
     * Reads the password tab and sends phone plus password through postLogin. The password is
     * hashed with StringUtils.md5 and then passed through TokenHelper.attachUserToken before it is
     * sent.
     */
    private void loginByAccount() {
        String phone = accountPhoneInput.getText().toString();
        String pwd = accountPwdInput.getText().toString();
        // Hidden debug entry: lets the server addresses be changed, then exits the app
        if ("0000".equals(phone) && "xg1234".equals(pwd)) {
            LinearLayout linearLayout = new LinearLayout(getHostActivity());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            final EditText editText = new EditText(getHostActivity());
            linearLayout.addView(editText);
            editText.setText(PreferenceManager.getDefaultSharedPreferences(getHostActivity()).getString("url_address", ""));
            final EditText web = new EditText(getHostActivity());
            linearLayout.addView(web);
            web.setText(PreferenceManager.getDefaultSharedPreferences(getHostActivity()).getString("url_web", ""));
            new AlertDialog.Builder(getHostActivity())
                    .setTitle("请输入地址")
                    .setView(linearLayout)
                    .setNegativeButton("取消", null)
                    .setNeutralButton("确定并退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String content = editText.getEditableText().toString();
                            String weburl = web.getEditableText().toString();
                            // commit() writes synchronously, so both values are stored before
                            // System.exit ends the process.
                            PreferenceManager.getDefaultSharedPreferences(getHostActivity()).edit().putString("url_address", content).commit();
                            PreferenceManager.getDefaultSharedPreferences(getHostActivity()).edit().putString("url_web", weburl).commit();
                            System.exit(0);
                        }
                    })
                    .show();
            return;
        }
        // Empty phone or password stops here with a toast and no request. Format is not checked
        // again here.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("请输入手机号!");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showToast("请输入密码!");
            return;
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone", phone);
        jsonObject.addProperty("password", TokenHelper.attachUserToken(StringUtils.md5(pwd)));

        postLogin(jsonObject);
    }

    /**
     * Builds the phone-code login body. smsToken is added only when a code request in this
     * instance has succeeded; otherwise the body carries just phone and smsCode.
     */
    private void loginByPhoneCode() {
        String phone = phoneInput.getText().toString();
        String code = codeInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("请输入手机号!");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast("请输入验证码!");
            return;
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone", phone);
        jsonObject.addProperty("smsCode", code);
        if (smsToken != null) {
            jsonObject.addProperty("smsToken", smsToken);
        }
        postLogin(jsonObject);
    }

    /**
     * Common end point of every login path. The current tab decides which inputs are read: on tab
     * 1 the "smsCode" value is really the password. Loading stays on screen while UserManager
     * refreshes the user.
     */
    private void onUserInfoLoaded() {
        boolean byPwd = tabView.getViewPager().getCurrentItem() == 1;
        String phone = (byPwd ? accountPhoneInput : phoneInput).getText().toString();
        String smsCode = (byPwd ? accountPwdInput : codeInput).getText().toString();
        UserSession.getInstance().init(getHostActivity());
        if (!weixinLogin) {
            UserSession.getInstance().setUserPw(smsCode);
            UserSession.getInstance().setUserPhone(phone);
        }
        UserEntity userEntity = new UserEntity();
        userEntity.setUserPassword(smsCode);
        userEntity.setPhone(phone);

        showLoading();
        UserManager.getInstance().refreshUser(getHostActivity(), new UserManager.UpdateUserListener() {
            @Override
            public void success(UserEntity entity) {
                // On success, navigation runs first, then the update notifications, then the
                // pending click and the optional article activity.
                navigateHomeIfNeeded();
                contentUpdateManager.notifyContentUpdate("user_info_update", entity);
                contentUpdateManager.notifyContentUpdate("login", entity);
                // Covers the case navigateHomeIfNeeded skips: need_login is off and the top
                // fragment is WelcomeFragment, so home is opened on top of it.
                if (!PrefsUtils.getBoolean("need_login", false) && fragmentStack.getTopFragment() instanceof WelcomeFragment) {
                    fragmentStack.openFragments(intentHelper.createMultipleBuilder().addTarget(HomeFragment.class, null).getIntents());
                }
                if (pendingClickView != null) {
                    pendingClickView.performClick();
                    pendingClickView = null;
                }
                // Only when the caller passed liveactivity_gotoarticle = true in the arguments is
                // ArticleActivity started, and it gets all of those arguments as extras.
                if (arguments != null && arguments.getBoolean("liveactivity_gotoarticle", false)) {
                    startActivity(new android.content.Intent(getHostActivity(), com.allerel.gui.activity.ArticleActivity.class).putExtras(arguments));
                }
            }

            @Override
            public void fail(String url, String errorMsg) {
                ToastUtils.showToast("获取用户信息失败!");
            }
        });
    }

    /**
     * Opens HomeFragment when the need_login preference is set or when the fragment stack is at
     * its root.
     */
    private void navigateHomeIfNeeded() {
        if (PrefsUtils.getBoolean("need_login", false) || fragmentStack.isAtRoot()) {
            fragmentStack.openFragments(intentHelper.createMultipleBuilder().addTarget(HomeFragment.class, null).getIntents());
        }
    }

    /**
     * Requests an SMS code for the phone on the SMS tab. The body carries the device id as uuId.
     * If the last reply asked for image auth, the dialog is shown first with type 2 (code
     * request).
     */
    private void sendSmsCode() {
        String phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("请输入手机号!");
            return;
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone", phone);
        jsonObject.addProperty("uuId", DeviceUtils.getDeviceUniqueId(getHostActivity()));

        if (loginResult != null && "1".equals(loginResult.image_auth)) {
            showImageCodeDialog(jsonObject, 2);
        } else {
            requestSmsCode(jsonObject);
        }
    }

    /**
     * Registering with CuntDownHelper makes it call upDate repeatedly. upDate unregisters again
     * once the countdown reaches zero.
     */
    private void startCountDown() {
        sendCodeButton.setEnabled(false);
        CuntDownHelper.register(this);
    }

    private void registerSmsReceiver() {
        // Passes a SmsCodeFiller bound to codeInput so an incoming code can be written into the
        // code field. onDestroy registers null to drop it.
        SmsReceiver.register(new SmsCodeFiller(codeInput));
    }

    private void openUserAgreement() {
        Bundle bundle = new Bundle();
        bundle.putString("web_view_title", "悦购用户协议");
        bundle.putString("web_view_url", ApiUrls.registerAgreementUrl);
        FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(WebViewFragment.class, bundle, true), 300L);
    }

    /**
     * Builds the title bar with a register button that starts disabled; initTabs enables it only
     * for the password tab. When the need_login preference is set, the left title button is
     * disabled as well. titleView must exist before initTabs because the page listener uses it.
     */
    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        titleView = new TitleViewBuilder(getHostActivity()).title("登录").showRightButton().getTitleView();
        titleView.setRightText("注册");
        titleView.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(RegisterFm.class, null, true), 300L);
            }
        });
        titleView.disableRight();
        if (PrefsUtils.getBoolean("need_login", false)) {
            titleView.disableLeft();
        }
        View view = inflater.inflate(R.layout.fm_login, null);
        tabView = (TabViewPager) view.findViewById(R.id.tabView);
        initTabs();
        return new RefreshLoadLayout(hostContext, titleView, view, null, null, null);
    }

    /**
     * Inflates a tab header and a content layout without a parent and registers both at the given
     * index. The content view is returned so that the caller can look up its inputs later.
     */
    private View addTab(int index, String title, int layoutId) {
        TextView header = (TextView) LayoutInflater.from(getHostActivity())
                .inflate(R.layout.layout_view_pager_tab_view, null);
        header.setText(title);
        View contentView = LayoutInflater.from(getHostActivity()).inflate(layoutId, null);
        tabView.addTabView(index, contentView, header);
        return contentView;
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        // The flag is cleared before onUserInfoLoaded runs, so each time it is set, one resume
        // triggers the flow.
        if (needAutoLogin) {
            needAutoLogin = false;
            onUserInfoLoaded();
        }
    }

    @Override
    public int getEnterAnim() {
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
    protected boolean postLazyLoad() {
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Arguments are cached here for the article redirect that runs after login.
        this.arguments = this.getArguments();
        SmsReceiver.requestPermission();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registering null detaches the SmsCodeFiller that still points at this fragment's
        // codeInput.
        SmsReceiver.register(null);
        LoginFm.pendingClickView = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        openOtherIcon = (ImageView) view.findViewById(R.id.openOther);
        openOtherIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Despite its name, this call toggles the other-login area open or closed.
                dismissLoadingDialog();
            }
        });
        weiXinButton = view.findViewById(R.id.weiXin);
        weiXinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeiXinLoginManager.login(getHostActivity());
                // Blocks a second tap for a second while the WeChat authorization starts.
                ViewUtils.disableViewOneSecond(v);
                WeiXinLoginManager.setLoginCallBack(new WeiXinLoginManager.WxLoginActivityCallBack() {
                    @Override
                    public void onLoginCallback(SendAuth.Resp resp) {
                        // An errCode of 0 is the WeChat SDK's success code. Any other result is
                        // ignored, so a cancelled or denied authorization leaves the screen as it
                        // is.
                        if (resp.errCode == 0) {
                            loginWithWeixinCode(resp.code);
                        }
                    }
                });
            }
        });
        otherContentView = view.findViewById(R.id.other);

        initAccountView();
        initPhoneView();
    }

    /**
     * Adds the device id and sends the body. If the previous reply demanded image auth, the dialog
     * runs first with type 1 (login). requestSmsLogin then picks the endpoint from the body's
     * keys.
     */
    private void postLogin(final JsonObject jsonObject) {
        jsonObject.addProperty("uuId", DeviceUtils.getDeviceUniqueId(getHostActivity()));
        if (loginResult != null && "1".equals(loginResult.image_auth)) {
            showImageCodeDialog(jsonObject, 1);
        } else {
            requestSmsLogin(jsonObject);
        }
    }

    /**
     * Stores a view to be clicked after the next successful login, for example an action that
     * required the user to sign in first.
     */
    public static void setPendingClickView(View pendingClickView) {
        LoginFm.pendingClickView = pendingClickView;
    }

    /**
     * Countdown callback from CuntDownHelper. The remaining seconds come from UserSession, not
     * from a local counter. With 42 seconds left the button reads the retry text with "(42)". At 0
     * or below the button is unregistered, reset and enabled again.
     */
    @Override
    public void upDate() {
        int countdown = UserSession.getInstance().getCodeCountdown();
        if (countdown <= 0) {
            CuntDownHelper.unregister(this);
            sendCodeButton.setText("获取验证码");
            sendCodeButton.setEnabled(true);
        } else {
            sendCodeButton.setText("重新获取(" + countdown + ")");
        }
    }

    /**
     * Shows the image-code dialog. On confirm it adds imageCode and imageToken to the same
     * JsonObject and retries: type 1 resends the login, any other type resends the code request.
     * Gson's addProperty replaces existing keys, so repeated prompts carry only the latest image
     * code.
     */
    private void showImageCodeDialog(final JsonObject jsonObject, final int type) {
        ImageValidateDialog dialog = new ImageValidateDialog(getHostActivity(), new ImageValidateDialog.OnSureListener() {
            @Override
            public void onSure(String code, String token) {
                jsonObject.addProperty("imageCode", code);
                jsonObject.addProperty("imageToken", token);
                if (type == 1) {
                    requestSmsLogin(jsonObject);
                } else {
                    requestSmsCode(jsonObject);
                }
            }
        });
        dialog.setImageUrl(ApiUrls.securityCodeUrl).show();

    }

    /**
     * Posts the body as URL-encoded parameters. A body with smsCode goes to the SMS login
     * endpoint, and one without it (password login) goes to loginUrl2.
     */
    private void requestSmsLogin(final JsonObject jsonObject) {

        showLoading();

        final String url = (jsonObject.has("smsCode") ? ApiUrls.smsLoginUrl : ApiUrls.loginUrl2);

        NetUtils.newPoster(getHostActivity())
                .setStringEntity(JsonUtils.toUrlParams(jsonObject))
                .send(url, new FragmentNetRequestCallback() {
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
                        // The reply replaces loginResult, so a new image_auth demand also applies
                        // to the next code request.
                        loginResult = (BaseNetResult) objectContainer.getResult();
                        if (loginResult != null && "1".equals(loginResult.image_auth)) {
                            showImageCodeDialog(jsonObject, 1);
                        } else {
                            weixinLogin = false;
                            onUserInfoLoaded();
                        }
                    }

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {

                    }
                });
    }

    private void requestSmsCode(final JsonObject jsonObject) {
        showLoading();

        // Cleared before sending so that a later login cannot carry a token from an older code
        // request.
        smsToken = null;

        NetUtils.newGetter(getHostActivity())
                .send(ApiUrls.loginSendValidCodeUrl + "?" + JsonUtils.toUrlParams(jsonObject), new FragmentNetRequestCallback() {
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
                        // A reply asking for image auth reopens the dialog with the same body. A
                        // null result counts as a failed send and leaves the countdown untouched.
                        loginResult = (BaseNetResult) objectContainer.getResult();
                        if (loginResult != null && "1".equals(loginResult.image_auth)) {
                            showImageCodeDialog(jsonObject, 2);
                        } else {
                            if (loginResult != null) {
                                smsToken = loginResult.token;
                                ToastUtils.showToast("发送验证码成功");
                                // Records the send time in UserSession, which the countdown in
                                // upDate reads. The countdown is then restarted and the SMS
                                // receiver is armed.
                                UserSession.getInstance().setCodeTime(System.currentTimeMillis());
                                startCountDown();
                                registerSmsReceiver();
                            } else {
                                ToastUtils.showToast("获取验证码失败!");
                            }
                        }
                    }

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {

                    }
                });
    }

    /**
     * Exchanges the WeChat authorization code, together with the device id, for login info.
     */
    private void loginWithWeixinCode(String code) {

        showLoading();

        NetUtils.newGetter(getHostActivity())
                .addQueryStringParameter("code", code)
                .addQueryStringParameter("uuId", DeviceUtils.getDeviceUniqueId(getHostActivity()))
                .send(ApiUrls.weixinLoginInfoUrl, new FragmentNetRequestCallback() {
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
                        BaseNetResult result = (BaseNetResult) objectContainer
                                .getResult();
                        // bindPhone "1" means this WeChat account still needs a phone number. The
                        // full result is handed to WeixinBind, and needAutoLogin is reset so that
                        // a later resume here does not run the login flow. Otherwise weixinLogin
                        // is set before onUserInfoLoaded so that the tab inputs are not saved as
                        // credentials.
                        if (result != null && "1".equals(result.bindPhone)) {
                            needAutoLogin = false;
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("data", result);
                            FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(WeixinBind.class, bundle, true), 300L);
                        } else {
                            weixinLogin = true;
                            onUserInfoLoaded();
                        }
                    }

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {

                    }
                });
    }

}
