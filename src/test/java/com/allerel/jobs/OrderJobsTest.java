/*
 * Drives the order features end to end: each test signs in with start(), places orders straight on
 * the server through post and call, then taps through the screens and checks both what they show
 * and what the server's Shop now holds. Views are found by visible text: rows() collects adapter
 * rows from the shown lists, row() and text() pick the first match by prefix, and footOf() finds a
 * package's footer. AppHost.advance moves the app's own timers, while pause() sleeps the thread so
 * that server-side deadlines and refunds can pass. The tests share the user under PHONE, so order
 * ids, not row positions, identify each order.
 */
package com.allerel.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allerel.R;
import com.allerel.gui.fragment.order.RefundDetailFragment;
import com.allerel.gui.widget.TabViewPager;
import com.allerel.host.AppHost;
import com.allerel.stubserver.Shop;
import com.base.common.UserSession;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.intent.IntentHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The order jobs, from the profile tab against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
    /**
     * The key into the server's user map; me() and every order helper read this user.
     */
    static final String PHONE = "13800138000";

    /** Lists by status, detail, cancel with a reason, rebuy into the cart. */
    @Test
    public void orderListDetailCancelAndRebuy() {
        Activity a = start();
        // Both orders use company "1", so both appear on the same to-pay list opened next.
        String first = order("100101:1", "1"), second = order("100301:2", "1");
        a.findViewById(R.id.toPay).performClick();
        AppHost.advance(1500);
        View list = AppHost.top().getView();
        assertTrue(row(list, "订单编号: " + first) != null && row(list, "订单编号: " + second) != null);
        // The prefix "去支付 00:" only matches while the row shows a running countdown, so a
        // non-empty match shows the server gave this order a deadline.
        assertTrue(text(row(list, "订单编号: " + first), "去支付 00:").getText().length() > 0);

        row(list, "订单编号: " + first).findViewById(R.id.tv4).performClick();     // 取消订单
        AppHost.advance(1000);
        Dialog d = ShadowDialog.getLatestDialog();
        ListView reasons = (ListView) d.findViewById(android.R.id.list);
        // Item 1 of the reason list is built through the adapter and clicked, which selects a
        // reason before the positive button confirms.
        reasons.getAdapter().getView(1, null, reasons).performClick();
        AppHost.typing();   // past the app's 1 s cache of the list it reloads next
        d.findViewById(android.R.id.button1).performClick();
        AppHost.advance(1500);
        // The server should now hold status 310, and the reload should have dropped the row from
        // the to-pay list.
        assertEquals(310, order(first).get("status").getAsInt());
        assertNull(row(list, "订单编号: " + first));

        row(list, "订单编号: " + second).findViewById(R.id.par2).performClick();
        AppHost.advance(1500);
        View detail = AppHost.top().getView();
        assertNotNull(text(detail, "订单编号：" + second));
        assertNotNull(text(detail, "去付款00:"));

        AppHost.top().getActivity().onBackPressed();
        AppHost.advance(1000);
        ((TabViewPager) list.findViewById(R.id.order_manager_view_pager)).getViewPager().setCurrentItem(3);
        AppHost.advance(1500);
        // Page 3 of the pager is where the cancelled order now lists, with its rebuy button.
        text(row(list, "订单编号: " + first), "再次购买").performClick();
        AppHost.advance(1500);
        assertEquals("CartFragment", AppHost.top().getClass().getSimpleName());
        assertTrue(me().cart.containsKey("100101"));
    }

    /** The payment countdowns the server's deadlines give; one runs out and the order is cancelled; another is paid (wallet). */
    @Test
    public void payCountdownAndPay() {
        Activity a = start();
        String toPay = order("100301:1", "2");
        call("count", "");   // the server sets a deadline when it first sees an order
        // The next order's deadline comes from this 1 s window; the line at 475 restores 30
        // minutes only after the list has loaded.
        AppHost.server().shop().orders.payWindowMs = 1000;
        String late = order("100301:1", "2");
        a.findViewById(R.id.toPay).performClick();
        AppHost.advance(1500);
        AppHost.server().shop().orders.payWindowMs = 30 * 60 * 1000L;
        View list = AppHost.top().getView();
        // The short window leaves the late order showing 00:00:0x, while toPay still shows about
        // 00:30:0x.
        assertNotNull(text(row(list, "订单编号: " + late), "去支付 00:00:0"));
        assertNotNull(text(row(list, "订单编号: " + toPay), "去支付 00:30:0"));
        // This is a real 6.5 s wait, well past the 1 s window; the following advance lets the app
        // run out its countdown and reload.
        pause(6500);
        AppHost.advance(2000);
        assertEquals(310, order(late).get("status").getAsInt());
        assertNull(row(list, "订单编号: " + late));

        text(row(list, "订单编号: " + toPay), "去支付").performClick();
        AppHost.advance(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.payZfb).performClick();
        AppHost.advance(2000);
        // Expects status 140 once the payment option in the dialog is taken.
        assertEquals(140, order(toPay).get("status").getAsInt());
        assertEquals("PaySuccessFragment", AppHost.top().getClass().getSimpleName());
    }

    /** A paid order's detail; a delayed SKU's progress and its cancel; a shipped SKU's logistics. */
    @Test
    public void progressCancelSkuAndLogistics() {
        Activity a = start();
        String o = order("100202:1,100101:1", "2");
        // Paying up front makes the order appear on the toDel list instead of the to-pay list.
        post("user/pay/pre", "orderId=" + o + "&payChannel=1");
        a.findViewById(R.id.toDel).performClick();
        AppHost.advance(1500);
        row(AppHost.top().getView(), "订单编号: " + o).findViewById(R.id.par2).performClick();
        AppHost.advance(1500);
        View detail = AppHost.top().getView();
        // The detail holds one row per SKU, and the server marks one as 延期发货 and the other as 已发货;
        // par1 opens that SKU's own page.
        row(detail, "延期发货").findViewById(R.id.par1).performClick();
        AppHost.advance(1500);
        View progress = AppHost.top().getView();
        assertNotNull(row(progress, "供应商缺货"));
        AppHost.typing();   // past the app's 1 s cache of the page it reloads next
        text(progress, "取消该商品").performClick();
        AppHost.advance(300);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.advance(1500);
        // Cancelling the delayed SKU shows up as a refund with state 1 on that SKU's order line.
        assertEquals(1, line(o, "100202").getAsJsonObject("refund").get("state").getAsInt());
        assertNotNull(row(AppHost.top().getView(), "已取消"));

        AppHost.top().getActivity().onBackPressed();
        AppHost.advance(1000);
        row(detail, "已发货").findViewById(R.id.par1).performClick();
        AppHost.advance(1500);
        View wuliu = AppHost.top().getView();
        // The tracking line must carry the express number the server stored on the order.
        assertNotNull(text(wuliu, "中通快递: " + order(o).get("expressNo").getAsString()));
        assertNotNull(row(wuliu, "运输中"));
    }

    /** Packages from the profile menu hold only what was shipped; a goods row opens its order; a package's logistics, confirm receipt. */
    @Test
    public void packagesLogisticsAndConfirmReceipt() {
        start();
        String o = order("100202:1,100301:1", "1");
        post("user/pay/pre", "orderId=" + o + "&payChannel=1");
        String expressNo = order(o).get("expressNo").getAsString();
        // "我的包裹" is a row on the profile page, which start() leaves on top.
        row(AppHost.top().getView(), "我的包裹").performClick();
        AppHost.advance(1500);
        View packages = AppHost.top().getView();
        assertNotNull(row(packages, "顺丰速运: " + expressNo));
        assertNull(row(packages, "商品编码　100202"));   // delayed, not in the package
        // par2 on a goods row opens that goods' order detail, checked by the order id on the next
        // screen.
        row(packages, "商品编码　100301").findViewById(R.id.par2).performClick();
        AppHost.advance(1500);
        assertNotNull(text(AppHost.top().getView(), "订单编号：" + o));
        AppHost.top().getActivity().onBackPressed();
        AppHost.advance(1000);
        footOf(packages, "顺丰速运: " + expressNo).findViewById(R.id.tv2).performClick();          // 查看物流
        AppHost.advance(1500);
        assertNotNull(row(AppHost.top().getView(), "运输中"));
        AppHost.top().getActivity().onBackPressed();
        AppHost.advance(1000);
        footOf(packages, "顺丰速运: " + expressNo).findViewById(R.id.tv3).performClick();   // 确认收货
        AppHost.advance(300);
        AppHost.typing();
        // This dialog confirms with its neutral button, not the positive one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppHost.advance(1500);
        // After receipt the order should hold status 160, and its package should be gone from the
        // list.
        assertEquals(160, order(o).get("status").getAsInt());
        assertNull(row(packages, "顺丰速运: " + expressNo));
        String received = post("user/returnsItem/list", "warehouseId=1").toString();   // what may be returned
        // Returnable items are keyed as orderId-skuId, so only the shipped 100301 may appear and
        // the delayed 100202 must not.
        assertTrue(received.contains(o + "-100301") && !received.contains(o + "-100202"));
    }

    /** Cancel a paid order's delayed goods; the refund shows in the history and its detail, then completes and shows in the order's refund detail. */
    @Test
    public void cancelDelayedAndRefunds() {
        Activity a = start();
        String o = order("100202:1,100301:1", "2");
        post("user/pay/pre", "orderId=" + o + "&payChannel=1");
        // The wallet balance is taken before the refund so the check at 589 measures only this
        // refund.
        double before = me().balance;
        a.findViewById(R.id.toDel).performClick();
        AppHost.advance(1500);
        row(AppHost.top().getView(), "订单编号: " + o).findViewById(R.id.par2).performClick();
        AppHost.advance(1500);
        // The button text also serves as the row's prefix, and text() then returns the clickable
        // view inside that row.
        text(row(AppHost.top().getView(), "取消延期商品"), "取消延期商品").performClick();
        AppHost.advance(300);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.advance(1500);
        assertEquals(1, line(o, "100202").getAsJsonObject("refund").get("state").getAsInt());

        AppHost.top().getActivity().onBackPressed();
        // Two backs close the detail and then the list, which leaves the profile page with its
        // toReMoney entry.
        AppHost.top().getActivity().onBackPressed();
        AppHost.advance(1000);
        a.findViewById(R.id.toReMoney).performClick();
        AppHost.advance(1500);
        View history = AppHost.top().getView();
        row(history, "收腰针织连衣裙").performClick();
        AppHost.advance(1500);
        assertNotNull(text(AppHost.top().getView(), "¥89.00"));
        assertNotNull(row(AppHost.top().getView(), "退款处理中"));
        AppHost.top().getActivity().onBackPressed();
        pause(3500);   // the refund reaches the wallet after a while
        ((TabViewPager) history.findViewById(R.id.order_manager_view_pager)).getViewPager().setCurrentItem(1);
        AppHost.advance(1500);
        assertNotNull(text(row(history, "收腰针织连衣裙"), "已退款 ¥89.00"));
        // The balance should rise by the refunded 89.00, compared within 0.001.
        assertEquals(89.0, me().balance - before, 0.001);

        Bundle b = new Bundle();   // the order's refund detail, which no screen opens
        b.putString("orderId", o);
        // An index of 1 presumably selects the order's second line; the check below expects the
        // 收腰针织连衣裙 refund.
        b.putInt("index", 1);
        FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(RefundDetailFragment.class, b, true), 0);
        AppHost.advance(1500);
        assertNotNull(text(row(AppHost.top().getView(), "收腰针织连衣裙"), "¥89.00"));
    }

    /** Retail prices for a paid order; one below cost is refused with the server's message. */
    @Test
    public void setRetailPrice() {
        Activity a = start();
        String o = order("100301:2", "2");
        post("user/pay/pre", "orderId=" + o + "&payChannel=1");
        a.findViewById(R.id.toDel).performClick();
        AppHost.advance(1500);
        text(row(AppHost.top().getView(), "订单编号: " + o), "设置零售价").performClick();
        AppHost.advance(1500);
        View page = AppHost.top().getView();
        EditText price = (EditText) row(page, "纯棉圆领T恤").findViewById(R.id.ed1);
        // A retail price of 20 sits under the buying cost, so the server refuses the save and the
        // app shows its message.
        price.setText("20");
        tap(text(page, "保存"));
        AppHost.advance(1000);
        assertTrue(toast().contains("零售价不能低于进货价"));
        price.setText("39.9");
        tap(text(page, "保存"));
        AppHost.advance(1000);
        // Sale prices are keyed by item id, so SKU 100301 is stored under "1003", the same cut
        // order() makes.
        assertEquals(39.9, order(o).getAsJsonObject("salePrices").get("1003").getAsDouble(), 0.001);
        assertEquals("OrderTableFragment", AppHost.top().getClass().getSimpleName());
    }

    // ------------------------------------------------------------------ helpers

    /** Launches as a returning user, opens the profile tab and logs in through LoginFm. */
    static Activity start() {
        // The session must exist before the launch, and marking the welcome as shown lets the
        // launch go straight to the main tabs.
        UserSession.getInstance().init(RuntimeEnvironment.getApplication());
        UserSession.getInstance().setWelcomeViewShowed(true);
        Activity a = AppHost.launch().get();
        AppHost.advance(4000);
        // Math.max only raises the balance, so a balance already above 1000 is kept.
        me().balance = Math.max(me().balance, 1000);   // a wallet that covers the orders placed here
        // This puts back the 30-minute pay window that payCountdownAndPay narrows.
        AppHost.server().shop().orders.payWindowMs = 30 * 60 * 1000L;
        a.findViewById(R.id.tab_bar_profile).performClick();
        AppHost.advance(1500);
        // The sign-in runs only when the profile tab opens the login screen, so a session that is
        // already signed in is reused.
        if (AppHost.top().getClass().getSimpleName().equals("LoginFm")) BrowseJobsTest.signIn();
        AppHost.advance(2000);
        return AppHost.top().getActivity();
    }

    static String toast() {
        // Reads the newest toast's view as a TextView, so a toast with any other view would fail
        // the cast.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    static Shop.User me() {
        // Returns null if the server has no user under PHONE, and callers then fail on first use.
        return AppHost.server().shop().users.get(PHONE);
    }

    static JsonObject order(String orderId) {
        // This is a linear search over the user's orders; an unknown id gives null.
        for (JsonObject o : me().orders) if (o.get("orderId").getAsString().equals(orderId)) return o;
        return null;
    }

    /** Places an order the way the order commit does: goods into the cart, an address, saveOrder. */
    static String order(String skus, String companyId) {
        post("user/cart/v2/add", "skus=" + skus);
        // An address is saved only when the user has none, and the order then always uses the
        // first stored address.
        if (me().addresses.isEmpty()) {
            post("user/address/save", "userName=张三&phone=13900000000&provinceId=1&provinceName=广东省&cityId=2&cityName=深圳市&distId=3&districtName=南山区&address=科技园1号");
        }
        // Each SKU:count pair keeps the SKU's first four digits, so "100202:1,100301:1" becomes
        // "1002,1003".
        String itemIds = skus.replaceAll("(\\d{4})\\d\\d:\\d+", "$1");
        JsonObject r = post("user/order/saveOrder", "addressId=" + me().addresses.get(0).get("addressId").getAsString()
                + "&itemId=" + itemIds + "&companyId=" + companyId);
        return r.getAsJsonObject("data").get("orderId").getAsString();
    }

    static JsonObject post(String path, String form) {
        JsonObject r = call(path, form);
        // Fails unless the envelope's code is "1000", and puts the whole response in the failure
        // message.
        assertEquals(r.toString(), "1000", r.get("code").getAsString());
        return r;
    }

    /** A request with the app's session, as the app sends it; the server's envelope. */
    static JsonObject call(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppHost.server().baseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            // The app's current session id goes in the sessionid header, so the request acts as
            // the signed-in user.
            c.setRequestProperty("sessionid", UserSession.getInstance().getSessionId());
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes("UTF-8"));
            InputStream in = c.getInputStream();
            // The \A delimiter makes next() return the whole body as one token; an empty body
            // throws instead of yielding an empty string.
            return new JsonParser().parse(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
        } catch (java.io.IOException e) {
            // A failing status makes getInputStream throw, and that error surfaces here as an
            // unchecked exception.
            throw new RuntimeException(e);
        }
    }

    /** The rows the shown lists' adapters give, in order. */
    static List<View> rows(View v, List<View> out) {
        // Rows are taken from the adapter rather than the list's children, so items scrolled off
        // screen are included; lists that are not visible are skipped.
        if (v instanceof ListView && v.getVisibility() == View.VISIBLE) {
            ListView lv = (ListView) v;
            for (int i = 0; i < lv.getAdapter().getCount(); i++) out.add(lv.getAdapter().getView(i, null, lv));
        } else if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            // Only visible groups are searched, so anything under a hidden or gone parent is never
            // returned.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) rows(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /** The first row showing a text that starts with prefix, or null. */
    static View row(View root, String prefix) {
        // The row list is rebuilt on every call, so it reflects the latest adapter data after a
        // reload.
        for (View r : rows(root, new ArrayList<View>())) if (text(r, prefix) != null) return r;
        return null;
    }

    /** The footer row (查看物流, 确认收货) of the package whose header starts with prefix. */
    static View footOf(View root, String prefix) {
        boolean found = false;
        for (View r : rows(root, new ArrayList<View>())) {
            // Once the header has matched, found stays true, so the first later row holding 查看物流
            // is returned; the header row itself counts if it has one.
            found |= text(r, prefix) != null;
            if (found && text(r, "查看物流") != null) return r;
        }
        return null;
    }

    /** The first shown TextView whose text starts with prefix. */
    static TextView text(View v, String prefix) {
        if (v == null || v.getVisibility() != View.VISIBLE) return null;
        // The search is depth first, and the match is startsWith, so an empty prefix matches the
        // first visible TextView.
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = text(((ViewGroup) v).getChildAt(i), prefix);
                if (t != null) return t;
            }
        }
        return null;
    }

    static JsonObject line(String orderId, String skuId) {
        // Assumes the order exists; an unknown id makes order() return null and this line throw.
        for (com.google.gson.JsonElement e : order(orderId).getAsJsonArray("lines")) {
            if (e.getAsJsonObject().get("skuId").getAsString().equals(skuId)) return e.getAsJsonObject();
        }
        return null;
    }

    static void pause(long ms) {
        try {
            // Blocks the test thread in real time, unlike AppHost.advance.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Clicks the view or the first ancestor that takes the click. */
    static void tap(View v) {
        while (v != null && !v.performClick()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
    }

    static Object field(Object o, String name) {
        try {
            // getDeclaredField only looks in the object's own runtime class, not its superclasses,
            // and any failure is rethrown unchecked.
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
