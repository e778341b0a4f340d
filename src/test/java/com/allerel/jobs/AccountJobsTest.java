package com.allerel.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allerel.R;
import com.allerel.gui.fragment.ProfileFragment1;
import com.allerel.gui.fragment.SettingFragment;
import com.allerel.gui.fragment.login.FindPwd;
import com.allerel.gui.fragment.login.RegisterFm;
import com.allerel.gui.fragment.login.ResetPwd;
import com.allerel.gui.widget.dialog.DialogBindPhone;
import com.allerel.obj.UserEntity;
import com.allerel.gui.fragment.login.LoginFm;
import com.allerel.gui.widget.TabViewPager;
import com.allerel.host.AppHost;
import com.base.common.UserSession;
import com.base.common.help.CuntDownHelper;
import com.base.framework.db.DbManager;
import com.lidroid.xutils.http.HttpHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The account jobs from the start: login (password, SMS, captcha), register, reset password, WeChat, settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /** From the start, the profile tab asks for login: returns the login screen. */
    static Fragment loginFromProfileTab() {
        AppHost.launch();
        AppHost.advance(4000);
        // Four seconds carry the start through its routing; if the welcome pages are on top their
        // start button is tapped, otherwise the lookup gives null and the tap is skipped.
        View start = AppHost.top().getView().findViewById(R.id.tvStart);
        if (start != null) start.performClick();
        AppHost.advance(1000);
        // Signed out as logout leaves it; the session, user, countdown timer and GET cache of an earlier start in this process are dropped.
        UserSession.getInstance().reset();
        DbManager.getInstance().deleteAll(UserEntity.class);
        CuntDownHelper.stop();
        try {
            Field cache = HttpHandler.class.getDeclaredField("CACHE"); // GET answers cached by an earlier start
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (Exception e) {
            // Reflection failures are rethrown unchecked so the test stops at once instead of
            // running with a stale cache.
            throw new IllegalStateException(e);
        }
        // Only after the reset does the profile tab find no session and open the login screen; the
        // advance gives it time to open.
        AppHost.top().getActivity().findViewById(R.id.tab_bar_profile).performClick();
        AppHost.advance(1000);
        return AppHost.top();
    }

    /** The page of the login screen's tab pager that holds the view with this id. */
    static View page(Fragment login, int tab, int id) {
        ((TabViewPager) login.getView().findViewById(R.id.tabView)).getTabView(tab).performClick();
        // Settling lets the pager switch to the tapped tab before the field is looked up.
        AppHost.settle();
        // Walks up from the field until its parent is the ViewPager, so the result is the whole
        // tab page holding it; if the id is not in the login view, findViewById gives null and the
        // first getParent throws.
        View page = login.getView().findViewById(id);
        while (!(page.getParent() instanceof android.support.v4.view.ViewPager)) page = (View) page.getParent();
        return page;
    }

    /** Clicks a view that opens a screen: FragmentManager opens at most one screen per 300 ms of real time. */
    static void tap(View v) {
        try {
            // The wait is real time, longer than the 300 ms FragmentManager allows between
            // openings; the looper clock that advance moves is not what that limit counts.
            Thread.sleep(400);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        v.performClick();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static String toast() {
        // Reads the most recent toast, so a check must follow the action whose toast it expects;
        // if no toast was ever shown, getLatestToast gives null and this throws.
        return String.valueOf(((TextView) ShadowToast.getLatestToast().getView()).getText());
    }

    static Fragment passwordLogin(String phone, String pwd) {
        // Each call relaunches the app through loginFromProfileTab, so the login always starts
        // signed out.
        return signIn(loginFromProfileTab(), phone, pwd);
    }

    /** Fills the open login screen's password page and signs in. */
    static Fragment signIn(Fragment login, String phone, String pwd) {
        // Tab 1 of the login pager is the password page holding edPwd; tab 0 holds the SMS code
        // field.
        View page = page(login, 1, R.id.edPwd);
        type(page, R.id.edPhone, phone);
        type(page, R.id.edPwd, pwd);
        // The wait outlasts the 1 s GET cache, so the user info fetched after login is not
        // answered from the start's request.
        AppHost.typing();
        page.findViewById(R.id.tvLogin).performClick();
        // Two seconds for the login request and the page change; callers check which page ended up
        // on top.
        AppHost.advance(2000);
        return AppHost.top();
    }

    /** Types the code the captcha picture shows into the open image-code dialog and confirms. */
    static void answerCaptcha() throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        // The image view keeps, in a field named token, the key the server used to draw the
        // picture.
        View img = d.findViewById(com.base.common.R.id.imgId);
        Field f = img.getClass().getDeclaredField("token");
        f.setAccessible(true);
        // The shop gives the code for that token, so the answer is typed without reading the
        // picture.
        String code = AppHost.server().shop().captchaCode((String) f.get(img));
        ((EditText) d.findViewById(com.base.common.R.id.code)).setText(code);
        d.findViewById(com.base.common.R.id.sure).performClick();
        AppHost.advance(2000);
    }

    static String nick(String phone) {
        // Reads the nickname from the shop's record for the phone; a phone with no account there
        // gives null and this throws.
        return AppHost.server().shop().users.get(phone).info.get("nickName").getAsString();
    }

    /** Logs in by password from the profile tab and opens the settings from the profile page. */
    static Fragment settingsOf(String phone) {
        Fragment profile = passwordLogin(phone, "123456");
        // tap is used because the profile page has only just opened, and a second opening within
        // 300 ms would be dropped.
        tap(profile.getView().findViewById(R.id.parSetting));
        AppHost.advance(1000);
        return AppHost.top();
    }

    @Test
    public void passwordLoginAsksForTheCaptchaAfterAWrongPasswordThenOpensTheProfile() throws Exception {
        // A wrong password first: the login fails, the screen stays, and the toast carries the
        // server's message.
        Fragment login = passwordLogin("13800138000", "654321");
        assertTrue(login instanceof LoginFm);
        assertEquals("账号或密码错误", toast());
        View page = page(login, 1, R.id.edPwd);
        // The phone typed earlier stays in place; only the password is replaced before the retry.
        type(page, R.id.edPwd, "123456");
        page.findViewById(R.id.tvLogin).performClick();
        AppHost.advance(2000);
        // After a failed attempt the retry is met by the image-code dialog instead of the profile
        // page.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        answerCaptcha();
        Fragment top = AppHost.top();
        assertTrue(top instanceof ProfileFragment1);
        assertTrue(AppHost.texts(top.getView()).contains(nick("13800138000")));
        // A non-empty session id shows that the login was stored in UserSession.
        assertTrue(UserSession.getInstance().getSessionId().length() > 0);
    }

    @Test
    public void smsLoginWithTheCodeSentToThePhone() {
        Fragment login = loginFromProfileTab();
        View page = page(login, 0, R.id.edCode);
        type(page, R.id.edPhone, "13800138000");
        // Asks the server to send a code; the test then reads it from the shop under the "login"
        // purpose.
        page.findViewById(R.id.tvcode).performClick();
        AppHost.advance(1000);
        assertEquals("发送验证码成功", toast());
        type(page, R.id.edCode, AppHost.server().shop().sentCode("login", "13800138000"));
        page.findViewById(R.id.tvLogin).performClick();
        AppHost.advance(2000);
        Fragment top = AppHost.top();
        assertTrue(top instanceof ProfileFragment1);
        assertTrue(AppHost.texts(top.getView()).contains(nick("13800138000")));
    }

    @Test
    public void registerWithAnSmsCodeThenLoginWithTheNewAccount() {
        Fragment login = loginFromProfileTab();
        page(login, 1, R.id.edPwd);
        // The register button sits in the title bar's right slot, opened after the password tab
        // has been selected.
        tap(login.getView().findViewById(com.base.common.R.id.title_view_right));
        AppHost.advance(1000);
        assertTrue(AppHost.top() instanceof RegisterFm);
        View root = AppHost.top().getView();
        tap(root.findViewById(R.id.tvAgree));
        AppHost.advance(1000);
        // The agreement page shows its title among its texts; back then returns to the register
        // form.
        assertTrue(AppHost.texts(AppHost.top().getView()).contains("上新用户协议"));
        AppHost.top().getActivity().onBackPressed();
        AppHost.advance(1000);
        // root is the register view fetched before the agreement opened, and it is still the form
        // after back.
        type(root, R.id.edPhone, "13900000001");
        root.findViewById(R.id.tvcode).performClick();
        AppHost.advance(1000);
        type(root, R.id.edCode, AppHost.server().shop().sentCode("register", "13900000001"));
        type(root, R.id.edPwd, "abc123");
        root.findViewById(R.id.tvLogin).performClick();
        AppHost.advance(2000);
        // A successful registration returns to the login screen instead of signing in, so signIn
        // then uses the new account.
        assertEquals("注册成功,请登录!", toast());
        assertTrue(AppHost.top() instanceof LoginFm);
        assertTrue(AppHost.texts(signIn(AppHost.top(), "13900000001", "abc123").getView()).contains(nick("13900000001")));
    }

    @Test
    public void forgotPasswordResetsItWithAnSmsCode() {
        Fragment login = loginFromProfileTab();
        tap(page(login, 1, R.id.edPwd).findViewById(R.id.tvForgetPwd));
        AppHost.advance(1000);
        assertTrue(AppHost.top() instanceof FindPwd);
        View root = AppHost.top().getView();
        type(root, R.id.edPhone, "13800138001");
        root.findViewById(R.id.tvcode).performClick();
        AppHost.advance(1000);
        // The code is looked up under "getbackPwd", the purpose the find-password request sends.
        type(root, R.id.edCode, AppHost.server().shop().sentCode("getbackPwd", "13800138001"));
        tap(root.findViewById(R.id.tvLogin));
        AppHost.advance(1500);
        assertTrue(AppHost.top() instanceof ResetPwd);
        root = AppHost.top().getView();
        // ResetPwd uses the ids edPhone and edCode for the new password and its repeat, so both
        // get the same value.
        type(root, R.id.edPhone, "newpass1");
        type(root, R.id.edCode, "newpass1");
        root.findViewById(R.id.tvLogin).performClick();
        AppHost.advance(1500);
        assertEquals("重置密码成功!", toast());
        assertTrue(AppHost.top() instanceof LoginFm);
        // Signing in with the new password proves the reset reached the server.
        assertTrue(signIn(AppHost.top(), "13800138001", "newpass1") instanceof ProfileFragment1);
    }

    @Test
    public void weChatLoginTellsThatWeChatIsMissing() {
        Fragment login = loginFromProfileTab();
        // No WeChat app is installed in the test environment, so the button only shows a toast and
        // the login screen stays.
        login.getView().findViewById(R.id.weiXin).performClick();
        AppHost.advance(500);
        assertEquals("微信未安装,请安装微信", toast());
        assertTrue(AppHost.top() instanceof LoginFm);
    }

    /** Conscrypt off: the okhttp under qiniu's uploader reads the JDK's TLS context (needs --add-opens java.base/sun.security.ssl). */
    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void editProfileUploadsTheAvatarAndSavesTheNickname() throws Exception {
        Fragment settings = settingsOf("13800138004");
        assertTrue(settings instanceof SettingFragment);
        tap(settings.getView().findViewById(R.id.fragment_setting_profile_info));
        AppHost.advance(1000);
        Fragment edit = AppHost.top();
        edit.getView().findViewById(R.id.profile_setting_layout_icon).performClick();
        // The album button starts a picker for a result; Robolectric records that intent instead
        // of running it.
        ShadowDialog.getLatestDialog().findViewById(com.base.common.R.id.image_selector_button_album).performClick();
        ShadowActivity activity = Shadows.shadowOf(edit.getActivity());
        Intent pick = activity.getNextStartedActivityForResult().intent;
        // A file with known bytes is written and handed back as the picker's result, so the upload
        // can be compared afterwards.
        File picture = new File(edit.getActivity().getCacheDir(), "avatar.png");
        FileOutputStream out = new FileOutputStream(picture);
        out.write("a picture".getBytes("UTF-8"));
        out.close();
        activity.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        type(edit.getView(), R.id.profile_setting_nick_name, "新昵称");
        edit.getView().findViewById(R.id.profile_setting_save_button).performClick();
        // Three seconds for the upload and the save request.
        AppHost.advance(3000);
        assertEquals("新昵称", nick("13800138004"));
        String avatar = AppHost.server().shop().users.get("13800138004").info.get("userAvatar").getAsString();
        // The server records the avatar's address; reading it back must give the same bytes, which
        // shows the picture was uploaded.
        InputStream in = new URL(avatar).openStream();
        byte[] held = new byte[64];
        assertEquals("a picture", new String(held, 0, in.read(held), "UTF-8"));
        in.close();
        assertTrue(AppHost.top() instanceof SettingFragment);
    }

    @Test
    public void changePasswordThenLogoutAndLoginWithTheNewOne() throws Exception {
        // This test has a phone of its own: the server serves the whole run, so a changed password
        // would carry into later tests.
        Fragment settings = settingsOf("13800138002");
        tap(settings.getView().findViewById(R.id.fragment_setting_edit_password));
        AppHost.advance(1000);
        View root = AppHost.top().getView();
        type(root, R.id.old_password_edit_text, "123456");
        type(root, R.id.new_password_edit_text, "654321");
        type(root, R.id.new_password_edit_text2, "654321");
        root.findViewById(R.id.reset_password_button).performClick();
        AppHost.advance(1500);
        assertEquals("密码修改成功", toast());
        assertTrue(AppHost.top() instanceof SettingFragment);
        AppHost.top().getView().findViewById(R.id.fragment_setting_clear_cache).performClick();
        AppHost.advance(500);
        // Only the start of the cache toast is fixed; the rest of the message varies.
        assertTrue(toast().startsWith("已清除"));
        AppHost.top().getView().findViewById(R.id.setting_logout_button).performClick();
        AppHost.advance(1500);
        assertEquals("已退出登录", toast());
        // Once logged out, the profile tab opens the login screen again, where the new password is
        // tried.
        AppHost.top().getActivity().findViewById(R.id.tab_bar_profile).performClick();
        AppHost.advance(1000);
        View page = page(AppHost.top(), 1, R.id.edPwd);
        type(page, R.id.edPhone, "13800138002");
        type(page, R.id.edPwd, "654321");
        page.findViewById(R.id.tvLogin).performClick();
        AppHost.advance(2000);
        assertTrue(AppHost.top() instanceof ProfileFragment1);
    }

    /** Nothing in the program opens the bind-phone dialog, so the test opens it on the profile page. */
    @Test
    public void bindPhoneMovesTheAccountToTheNewNumber() {
        Fragment profile = passwordLogin("13800138003", "123456");
        DialogBindPhone dialog = new DialogBindPhone(profile.getActivity());
        dialog.show();
        type(dialog.getWindow().getDecorView(), R.id.edPhone, "13700000003");
        dialog.findViewById(R.id.tvSendCode).performClick();
        AppHost.advance(1000);
        // The code is read under "bind", the purpose the dialog's send request uses.
        type(dialog.getWindow().getDecorView(), R.id.edCode, AppHost.server().shop().sentCode("bind", "13700000003"));
        type(dialog.getWindow().getDecorView(), R.id.edPwd, "bind123");
        dialog.findViewById(R.id.commit).performClick();
        AppHost.advance(1500);
        assertEquals("绑定成功", toast());
        // The server now holds the account under the new number.
        assertTrue(AppHost.server().shop().users.containsKey("13700000003"));
    }
}
