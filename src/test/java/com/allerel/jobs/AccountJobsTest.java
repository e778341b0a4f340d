package com.allerel.jobs;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allerel.R;
import com.allerel.gui.fragment.ProfileFragment1;
import com.allerel.gui.fragment.login.LoginFm;
import com.allerel.gui.widget.TabViewPager;
import com.allerel.host.AppHost;
import com.allerel.stubserver.Shop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The account jobs from the start: login (password, SMS, captcha), register, reset password, WeChat, settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /** From the start, the profile tab asks for login: returns the login screen. */
    static Fragment loginFromProfileTab() {
        AppHost.launch();
        AppHost.advance(4000);
        View start = AppHost.top().getView().findViewById(R.id.tvStart);
        if (start != null) start.performClick();
        AppHost.advance(1000);
        AppHost.top().getActivity().findViewById(R.id.tab_bar_profile).performClick();
        AppHost.advance(1000);
        return AppHost.top();
    }

    /** The page of the login screen's tab pager that holds the view with this id. */
    static View page(Fragment login, int tab, int id) {
        ((TabViewPager) login.getView().findViewById(R.id.tabView)).getTabView(tab).performClick();
        AppHost.settle();
        View page = login.getView().findViewById(id);
        while (!(page.getParent() instanceof android.support.v4.view.ViewPager)) page = (View) page.getParent();
        return page;
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static String toast() {
        return String.valueOf(((TextView) ShadowToast.getLatestToast().getView()).getText());
    }

    static Fragment passwordLogin(String phone, String pwd) {
        Fragment login = loginFromProfileTab();
        View page = page(login, 1, R.id.edPwd);
        type(page, R.id.edPhone, phone);
        type(page, R.id.edPwd, pwd);
        page.findViewById(R.id.tvLogin).performClick();
        AppHost.advance(2000);
        return AppHost.top();
    }

    /** Types the code the captcha picture shows into the open image-code dialog and confirms. */
    static void answerCaptcha() throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        View img = d.findViewById(com.base.common.R.id.imgId);
        Field f = img.getClass().getDeclaredField("token");
        f.setAccessible(true);
        String code = AppHost.server().shop().captchaCode((String) f.get(img));
        ((EditText) d.findViewById(com.base.common.R.id.code)).setText(code);
        d.findViewById(com.base.common.R.id.sure).performClick();
        AppHost.advance(2000);
    }

    @Test
    public void passwordLoginAsksForTheCaptchaAfterAWrongPasswordThenOpensTheProfile() throws Exception {
        Fragment login = passwordLogin("13800138000", "654321");
        assertTrue(login instanceof LoginFm);
        assertEquals("账号或密码错误", toast());
        View page = page(login, 1, R.id.edPwd);
        type(page, R.id.edPwd, "123456");
        page.findViewById(R.id.tvLogin).performClick();
        AppHost.advance(2000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        answerCaptcha();
        Fragment top = AppHost.top();
        assertTrue(top instanceof ProfileFragment1);
        assertTrue(AppHost.texts(top.getView()).contains("小美"));
    }

    @Test
    public void smsLoginWithTheCodeSentToThePhone() {
        Fragment login = loginFromProfileTab();
        View page = page(login, 0, R.id.edCode);
        type(page, R.id.edPhone, "13800138000");
        page.findViewById(R.id.tvcode).performClick();
        AppHost.advance(1000);
        assertEquals("发送验证码成功", toast());
        type(page, R.id.edCode, AppHost.server().shop().sentCode("login", "13800138000"));
        page.findViewById(R.id.tvLogin).performClick();
        AppHost.advance(2000);
        Fragment top = AppHost.top();
        assertTrue(top instanceof ProfileFragment1);
        assertTrue(AppHost.texts(top.getView()).contains("小美"));
    }

    @Test
    public void registerWithAnSmsCodeThenLogin() {
        AppHost.launch();
        AppHost.advance(4000);
        AppHost.top().getView().findViewById(R.id.register).performClick();
        AppHost.advance(1000);
        View root = AppHost.top().getView();
        root.findViewById(R.id.tvAgree).performClick();
        AppHost.advance(1500);
        System.out.println("agreement: " + AppHost.top() + " " + AppHost.texts(AppHost.top().getView()));
        AppHost.top().getActivity().onBackPressed();
        AppHost.advance(1000);
        type(root, R.id.edPhone, "13900000001");
        root.findViewById(R.id.tvcode).performClick();
        AppHost.advance(1000);
        type(root, R.id.edCode, AppHost.server().shop().sentCode("register", "13900000001"));
        type(root, R.id.edPwd, "abc123");
        root.findViewById(R.id.tvLogin).performClick();
        AppHost.advance(2000);
        assertEquals("注册成功,请登录!", toast());
        System.out.println("after register: " + AppHost.top());
        assertTrue(AppHost.server().shop().users.containsKey("13900000001"));
    }

    @Test
    public void forgotPasswordResetsItWithAnSmsCode() {
        Fragment login = loginFromProfileTab();
        page(login, 1, R.id.edPwd).findViewById(R.id.tvForgetPwd).performClick();
        AppHost.advance(1000);
        View root = AppHost.top().getView();
        System.out.println("find: " + AppHost.top() + " " + AppHost.texts(root));
        type(root, R.id.edPhone, "13800138001");
        root.findViewById(R.id.tvcode).performClick();
        AppHost.advance(1000);
        type(root, R.id.edCode, AppHost.server().shop().sentCode("getbackPwd", "13800138001"));
        root.findViewById(R.id.tvLogin).performClick();
        AppHost.advance(1500);
        root = AppHost.top().getView();
        System.out.println("reset: " + AppHost.top() + " " + AppHost.texts(root));
        type(root, R.id.edPhone, "newpass1");
        type(root, R.id.edCode, "newpass1");
        root.findViewById(R.id.tvLogin).performClick();
        AppHost.advance(1500);
        assertEquals("重置密码成功!", toast());
        assertTrue(AppHost.top() instanceof LoginFm);
        View page = page(AppHost.top(), 1, R.id.edPwd);
        type(page, R.id.edPhone, "13800138001");
        type(page, R.id.edPwd, "newpass1");
        page.findViewById(R.id.tvLogin).performClick();
        AppHost.advance(2000);
        assertTrue(AppHost.top() instanceof ProfileFragment1);
    }

    @Test
    public void weChatLoginTellsThatWeChatIsMissing() {
        Fragment login = loginFromProfileTab();
        login.getView().findViewById(R.id.weiXin).performClick();
        AppHost.advance(500);
        assertEquals("微信未安装,请安装微信", toast());
        assertTrue(AppHost.top() instanceof LoginFm);
    }
}
