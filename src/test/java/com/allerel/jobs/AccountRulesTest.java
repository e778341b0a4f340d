/*
 * Feeds the account screens missing or wrong input and checks the toast each answers with,
 * reaching the screens through AccountJobsTest's helpers. Checks on empty fields are given 300 ms;
 * checks the server answers get 1000 ms for the request.
 */
package com.allerel.jobs;

import android.support.v4.app.Fragment;
import android.view.View;

import com.allerel.R;
import com.allerel.gui.fragment.login.LoginFm;
import com.allerel.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.allerel.jobs.AccountJobsTest.loginFromProfileTab;
import static com.allerel.jobs.AccountJobsTest.page;
import static com.allerel.jobs.AccountJobsTest.settingsOf;
import static com.allerel.jobs.AccountJobsTest.tap;
import static com.allerel.jobs.AccountJobsTest.toast;
import static com.allerel.jobs.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The checks the account screens and the server make, and the messages they give. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * Clicks, moves the clock by ms and returns the latest toast; a message different from the one
     * before shows that a new toast appeared.
     */
    private static String click(View root, int id, long ms) {
        root.findViewById(id).performClick();
        AppHost.advance(ms);
        return toast();
    }

    @Test
    public void loginChecksTheFieldsThePhoneAndTheCode() {
        Fragment login = loginFromProfileTab();
        View account = page(login, 1, R.id.edPwd);
        // The phone is checked before the password, so an empty form gives the phone message
        // first.
        assertEquals("请输入手机号!", click(account, R.id.tvLogin, 300));
        type(account, R.id.edPhone, "13800138000");
        assertEquals("请输入密码!", click(account, R.id.tvLogin, 300));
        View sms = page(login, 0, R.id.edCode);
        type(sms, R.id.edPhone, "13912345678");
        // The SMS page refuses a number with no account before sending a code.
        assertEquals("该手机号未注册，请先注册", click(sms, R.id.tvcode, 1000));
        type(sms, R.id.edPhone, "13800138002");
        assertEquals("发送验证码成功", click(sms, R.id.tvcode, 1000));
        // "000000" is not the code the server sent, so the login is refused and stays on LoginFm.
        type(sms, R.id.edCode, "000000");
        assertEquals("验证码错误或已失效", click(sms, R.id.tvLogin, 1000));
        assertTrue(AppHost.top() instanceof LoginFm);
    }

    @Test
    public void registerAndFindPasswordRefuseKnownPhonesAndWrongCodes() {
        Fragment login = loginFromProfileTab();
        page(login, 1, R.id.edPwd);
        tap(login.getView().findViewById(com.base.common.R.id.title_view_right));
        AppHost.advance(1000);
        View register = AppHost.top().getView();
        type(register, R.id.edPhone, "13800138000");
        // Registration refuses a phone that already has an account.
        assertEquals("该手机号已注册，请直接登录", click(register, R.id.tvcode, 1000));
        type(register, R.id.edPhone, "13900000002");
        // The toast is not checked; the code is sent for a new number so that the code check is
        // reached.
        click(register, R.id.tvcode, 1000);
        type(register, R.id.edCode, "000000");
        type(register, R.id.edPwd, "abc123");
        assertEquals("验证码错误或已失效", click(register, R.id.tvLogin, 1000));
        // A refused code leaves no account on the server.
        assertTrue(!AppHost.server().shop().users.containsKey("13900000002"));
        AppHost.top().getActivity().onBackPressed();
        AppHost.advance(1000);
        tap(page(AppHost.top(), 1, R.id.edPwd).findViewById(R.id.tvForgetPwd));
        AppHost.advance(1000);
        View find = AppHost.top().getView();
        type(find, R.id.edPhone, "13800138000");
        // With no code typed, the find-password screen asks for one.
        assertEquals("请输入验证码", click(find, R.id.tvLogin, 300));
        type(find, R.id.edCode, "000000");
        assertEquals("验证码错误或已失效", click(find, R.id.tvLogin, 1000));
    }

    @Test
    public void changePasswordChecksTheOldOneAndTheRepeat() throws Exception {
        // The account signs in with 123456, so "000000" typed below is a wrong old password.
        tap(settingsOf("13800138000").getView().findViewById(R.id.fragment_setting_edit_password));
        AppHost.advance(1000);
        View root = AppHost.top().getView();
        type(root, R.id.old_password_edit_text, "000000");
        type(root, R.id.new_password_edit_text, "654321");
        type(root, R.id.new_password_edit_text2, "654322");
        // The repeat is checked first: the old password is also wrong here, but the mismatch
        // message comes back after only 300 ms.
        assertEquals("两次输入的密码不一致", click(root, R.id.reset_password_button, 300));
        type(root, R.id.new_password_edit_text2, "654321");
        // With the repeat fixed, the server rejects the old password.
        assertEquals("原密码错误", click(root, R.id.reset_password_button, 1000));
    }
}
