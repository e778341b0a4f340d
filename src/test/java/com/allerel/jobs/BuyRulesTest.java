/*
 * Robolectric tests that drive the buy screens through the BuyJobsTest helpers. Each test checks
 * what the app shows and what the shop server keeps when an input or the server refuses. Each test
 * first shapes the user's data (cart, addresses, orders), then clicks through the screens. Between
 * steps it advances the host clock so that posted work and server replies run.
 */
package com.allerel.jobs;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.allerel.R;
import com.allerel.gui.fragment.order.OrderDetailFragment;
import com.allerel.host.AppHost;
import com.allerel.stubserver.Shop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.allerel.jobs.BuyJobsTest.click;
import static com.allerel.jobs.BuyJobsTest.openCart;
import static com.allerel.jobs.BuyJobsTest.openProfileMenu;
import static com.allerel.jobs.BuyJobsTest.row;
import static com.allerel.jobs.BuyJobsTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** What the buy screens say and keep when an input or the server says no. */
@RunWith(RobolectricTestRunner.class)
public class BuyRulesTest {
    /**
     * Reads the text of the most recent toast by casting its view to a TextView, so it assumes a
     * toast has already been shown and that the toast uses a plain text view.
     */
    static String toast() {
        return String.valueOf(((android.widget.TextView) ShadowToast.getLatestToast().getView()).getText());
    }

    /** More than the stock is refused with the server's message; no address stops the order with the app's. */
    @Test
    public void stockAndAddressAreChecked() {
        // The cart starts with one of sku 200102, as the later count check of 1 shows.
        Shop.User u = user("200102:1");
        // With no address, checkout must stop at the address rule.
        u.addresses.clear();
        // Cleared so the final isEmpty check proves that the refused checkout created no order.
        u.orders.clear();
        Fragment cart = openCart();
        click(cart.getView(), "批量编辑");
        ListView edit = (ListView) cart.getView().findViewById(R.id.listView);
        ((EditText) row(edit, "蓝色  41").findViewById(R.id.ed1)).setText("9");
        // Saving 9 goes over the stock of 5, so the server refuses and the cart keeps its earlier
        // count of 1.
        click(cart.getView(), "　　完成");
        assertEquals("商务免烫衬衫 蓝色/41 库存不足，仅剩5件", toast());
        assertEquals(Integer.valueOf(1), u.cart.get("200102"));
        ((EditText) row(edit, "蓝色  41").findViewById(R.id.ed1)).setText("2");
        click(cart.getView(), "　　完成");
        assertEquals(Integer.valueOf(2), u.cart.get("200102"));

        // Commits the cart, then waits for the order screen to open before its pay button is
        // pressed.
        cart.getView().findViewById(R.id.commit).performClick();
        AppHost.advance(2000);
        AppHost.top().getView().findViewById(R.id.toPay).performClick();
        AppHost.advance(1000);
        // The address rule is reported in an alert dialog rather than a toast.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("亲,收货地址不能为空哦~", org.robolectric.Shadows.shadowOf(alert).getMessage().toString());
        assertTrue(u.orders.isEmpty());
    }

    /** The pay stand-ins answer unpaid: the order stays unpaid, the wallet untouched, and closing opens the order. */
    @Test
    public void unpaidWhenTheWalletIsShort() {
        // A user holding two of sku 200101; payDialog places the order and opens the pay choices.
        Shop.User u = user("200101:2");
        View pay = BuyJobsTest.payDialog(u);
        click(pay, "支付宝支付");
        click(pay, "微信支付");
        // 110 is the status these tests read as unpaid; the balance of 100.0 shows the wallet was
        // not charged.
        assertEquals(110, u.orders.get(0).get("status").getAsInt());
        assertEquals(100.0, u.balance, 0.001);
        pay.findViewById(R.id.icClose).performClick();
        AppHost.advance(2000);
        assertTrue(AppHost.top() instanceof OrderDetailFragment);
    }

    /** The address form names the first missing field. */
    @Test
    public void addressFormNamesWhatIsMissing() {
        // Without saved addresses, the list screen offers the create button used next.
        user().addresses.clear();
        Fragment list = openProfileMenu("收货地址");
        click(list.getView(), "新建地址");
        View form = AppHost.top().getView();
        // Saving an empty form reports the name first.
        click(form, "保存");
        assertEquals("请输入姓名", toast());
        ((EditText) form.findViewById(R.id.address_edit_user_name)).setText("李雷");
        ((EditText) form.findViewById(R.id.address_edit_phone_num)).setText("1390013");
        // A seven-digit phone number is refused just as an empty one would be.
        click(form, "保存");
        assertEquals("请输入手机号", toast());
        ((EditText) form.findViewById(R.id.address_edit_phone_num)).setText("13900139000");
        ((EditText) form.findViewById(R.id.address_edit_mail_num)).setText("510000");
        ((EditText) form.findViewById(R.id.address_edit_address_info)).setText("体育西路1号");
        // With every text field filled, only the unpicked region is still missing, and nothing is
        // saved on the server.
        click(form, "保存");
        assertEquals("请选择省市区", toast());
        assertTrue(user().addresses.isEmpty());
    }
}
