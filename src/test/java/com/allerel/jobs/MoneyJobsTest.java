/*
 * Robolectric tests for the wallet and daily sign-in, both reached from the profile menus. Checks
 * read the user straight from the in-process server through me(). ShopMoney exposes the issued SMS
 * code, the saved cash account and the sign records, so tests can type the real code and assert
 * what the server kept. Each test opens its screens in order and advances the clock after every
 * tap so the server replies land.
 */
package com.allerel.jobs;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.allerel.R;
import com.allerel.gui.fragment.WalletCashFragment;
import com.allerel.gui.fragment.WalletDetailFragment;
import com.allerel.gui.fragment.WalletEditCashAccountFragment;
import com.allerel.gui.fragment.WalletFragment;
import com.allerel.gui.fragment.daysign.SignFragment;
import com.allerel.host.AppHost;
import com.allerel.stubserver.Shop;
import com.allerel.stubserver.ShopMoney;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.allerel.jobs.AccountJobsTest.tap;
import static com.allerel.jobs.AccountJobsTest.toast;
import static com.allerel.jobs.AccountJobsTest.type;
import static com.allerel.jobs.BuyJobsTest.openProfileMenu;
import static com.allerel.jobs.BuyJobsTest.shown;
import static com.allerel.jobs.OrderJobsTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The money jobs from the profile tab's menus: the wallet (balance, cash account with its SMS check, cash-out, records), daily sign-in. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {

    /**
     * Reads the signed-in user from the server's user map, so assertions see server state rather
     * than what a screen shows.
     */
    static Shop.User me() {
        return AppHost.server().shop().users.get("13800138000");
    }

    /** Opens the cash account editor from the cash-out screen; it asks the server for an SMS code. */
    static Fragment editAccount(Fragment cash) {
        // Opening the editor makes the server issue the SMS code that ShopMoney.code reads back
        // later.
        tap(cash.getView().findViewById(R.id.wallet_cash_zfb_layout));
        AppHost.advance(1500);
        return AppHost.top();
    }

    @Test
    public void walletCashOutToNewAccount() {
        Fragment wallet = openProfileMenu("我的钱包");
        assertTrue(wallet instanceof WalletFragment);
        // The balance is joined to the text as a double, so 100.0 reads ￥100.0.
        assertTrue(shown(wallet), shown(wallet).contains("￥" + me().balance));
        tap(wallet.getView().findViewById(R.id.wallet_cash_button));
        AppHost.advance(1500);
        Fragment cash = AppHost.top();
        assertTrue(cash instanceof WalletCashFragment);
        Fragment edit = editAccount(cash);
        assertTrue(edit instanceof WalletEditCashAccountFragment);
        View e = edit.getView();
        type(e, R.id.edit_cash_account_password_et, "123456");
        // Types the code the server issued when the editor opened.
        type(e, R.id.edit_cash_account_validate_code_et, ShopMoney.code(me()));
        type(e, R.id.edit_cash_account_input_et, "mei@example.com");
        type(e, R.id.edit_cash_name_input_et, "小美");
        e.findViewById(R.id.edit_cash_account_save_button).performClick();
        AppHost.advance(2000);
        assertEquals("修改成功", toast());
        assertTrue(shown(cash), shown(cash).contains("mei@example.com"));
        tap(cash.getView().findViewById(R.id.wallet_cash_wx_layout));   // no WeChat account yet: the add screen, without password or code
        AppHost.advance(1500);
        View add = AppHost.top().getView();
        type(add, R.id.add_cash_account_et, "mei_wx");
        type(add, R.id.edit_cash_name_input_et, "小美");
        add.findViewById(R.id.add_cash_account_button).performClick();
        AppHost.advance(2000);
        assertEquals("设置成功", toast());
        assertTrue(shown(cash), shown(cash).contains("mei_wx"));
        // The balance of 70.0 after cashing out 30 shows the test starts from 100.0.
        type(cash.getView(), R.id.wallet_cash_et, "30");
        cash.getView().findViewById(R.id.wallet_cash_button).performClick();
        AppHost.advance(2000);
        assertEquals("提现申请成功", toast());
        assertEquals(70.0, me().balance, 0.001);
        // A successful cash-out closes the cash screens and returns to the same wallet fragment.
        assertTrue(AppHost.top() == wallet);
        assertTrue(shown(wallet), shown(wallet).contains("￥70.0"));
        tap(wallet.getView().findViewById(R.id.wallet_detail));
        AppHost.advance(2000);
        Fragment detail = AppHost.top();
        assertTrue(detail instanceof WalletDetailFragment);
        // Either number format is accepted in the records.
        assertTrue(shown(detail), shown(detail).contains("30.00") || shown(detail).contains("30.0"));
    }

    @Test
    public void walletRejectsAWrongSmsCodeAndMoreThanTheBalance() {
        Fragment wallet = openProfileMenu("我的钱包");
        OrderJobsTest.call("user/account/update", "lastAccountType=2&alipayAccount=old@example.com&alipayName=小美");   // set unless it is: changing it needs the code
        tap(wallet.getView().findViewById(R.id.wallet_cash_button));
        AppHost.advance(1500);
        Fragment cash = AppHost.top();
        View c = cash.getView();
        // One more than the balance keeps the cash-out button disabled.
        type(c, R.id.wallet_cash_et, String.valueOf(me().balance + 1));
        assertFalse(c.findViewById(R.id.wallet_cash_button).isEnabled());
        assertTrue(shown(cash), shown(cash).contains("暂无余额"));
        Fragment edit = editAccount(cash);
        View e = edit.getView();
        type(e, R.id.edit_cash_account_password_et, "123456");
        // Picks a six-digit code that is sure to differ from the one the server issued.
        type(e, R.id.edit_cash_account_validate_code_et, "000000".equals(ShopMoney.code(me())) ? "111111" : "000000");
        type(e, R.id.edit_cash_account_input_et, "wrong@example.com");
        type(e, R.id.edit_cash_name_input_et, "小美");
        e.findViewById(R.id.edit_cash_account_save_button).performClick();
        AppHost.advance(2000);
        assertEquals("验证码错误或已失效", toast());
        // The refused save keeps the editor open, and the server's account does not gain the new
        // address.
        assertTrue(AppHost.top() == edit);
        assertFalse(ShopMoney.account(me()).toString().contains("wrong@"));
    }

    @Test
    public void dailySignInOncePerDay() {
        Fragment sign = openProfileMenu("每日签到");
        assertTrue(sign instanceof SignFragment);
        // The sign button and the day count live in the list's private header view.
        View header = (View) field(sign, "headerView");
        TextView button = (TextView) header.findViewById(R.id.sign);
        assertEquals("签到", button.getText().toString());
        assertTrue(AppHost.texts(header).toString(), AppHost.texts(header).contains("新人券"));
        AppHost.typing(); // NetUtils answers a GET from its cache for 1 s, and the page reloads after signing
        button.performClick();
        AppHost.advance(2000);
        assertEquals(1, ShopMoney.signs(me()).size());
        assertEquals("今日已签到", button.getText().toString());
        assertFalse(button.isEnabled());
        // One sign on the first day shows a count of 1.
        assertEquals("1", ((TextView) header.findViewById(R.id.dayCount)).getText().toString());
    }
}
