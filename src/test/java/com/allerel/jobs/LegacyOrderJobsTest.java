/*
 * Tests for the older order manager, cart and goods detail screens, each opened directly through
 * the framework's FragmentManager. The helpers read private fields of the top fragment to reach
 * its lists and refresh layouts. They walk view trees to find rows and confirm the latest alert.
 * Tests change the server user through me() or direct posts, then assert both the UI and the
 * server's order status codes. The codes read are 110 unpaid, 140 paid, 160 received and 310
 * cancelled.
 */
package com.allerel.jobs;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allerel.R;
import com.allerel.gui.fragment.CartFragment;
import com.allerel.gui.fragment.GoodsDetailFragment;
import com.allerel.gui.fragment.OderManagerFragment;
import com.allerel.gui.widget.TabViewPager;
import com.allerel.host.AppHost;
import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.TitleView;
import com.base.framework.intent.IntentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.allerel.jobs.OrderJobsTest.field;
import static com.allerel.jobs.OrderJobsTest.me;
import static com.allerel.jobs.OrderJobsTest.order;
import static com.allerel.jobs.OrderJobsTest.row;
import static com.allerel.jobs.OrderJobsTest.start;
import static com.allerel.jobs.OrderJobsTest.tap;
import static com.allerel.jobs.OrderJobsTest.text;
import static com.allerel.jobs.OrderJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The older order manager, cart and goods detail (top-level gui/fragment). Nothing in the app opens
 * them, so each test opens its first screen directly; from there the screens' own buttons lead on.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyOrderJobsTest {

    /**
     * Builds an intent list with a single target, opens it, and waits so that the fragment's first
     * server load has finished before its view is returned.
     */
    static View open(Class<?> screen, Bundle args) {
        FragmentManager.getInstance().openFragments(IntentHelper.getInstance().createMultipleBuilder().addTarget(screen, args).getIntents());
        AppHost.advance(1500);
        return AppHost.top().getView();
    }

    /**
     * Switches the manager's pager page; these tests use 0 for pending payment, 2 for receiving
     * and 4 for cancelled. The manager view is returned only for chaining.
     */
    static View tab(View manager, int index) {
        ((TabViewPager) manager.findViewById(R.id.order_manager_view_pager)).getViewPager().setCurrentItem(index);
        AppHost.advance(500);
        return manager;
    }

    /**
     * The short wait lets the dialog appear before the latest one is cast to AlertDialog and
     * confirmed. The longer wait lets the server call that the confirm triggers complete.
     */
    static void sure() {
        AppHost.advance(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.advance(1500);
    }

    /** Two unpaid orders paid together from the wallet, then the parcel's receipt confirmed. */
    @Test
    public void oldOrderManagerPaysTogetherAndConfirmsReceipt() {
        start();
        // Clearing the cart first keeps the orders made here limited to the skus given.
        me().cart.clear();
        String first = order("100101:1", "1"), second = order("100301:2", "1");
        // The due sums the totals of every order of this user still at status 110, not only the
        // two made here. This matches what select-all in the pending list covers.
        double balance = me().balance, due = 0;
        for (com.google.gson.JsonObject o : me().orders) due += o.get("status").getAsInt() == 110 ? o.get("total").getAsDouble() : 0;
        View v = open(OderManagerFragment.class, new Bundle());
        assertNotNull(text(row(v, first), first));
        assertNotNull(text(line("pendingPaymentList", second), "纯棉圆领T恤"));
        // The bottom checkbox selects every unpaid order, and the footer price is then shown to
        // two decimals, for example 118.0 as ￥118.00.
        v.findViewById(R.id.layout_order_bottom_checkbox).performClick();
        AppHost.advance(100);
        assertEquals(String.format("￥%.2f", due), ((TextView) v.findViewById(R.id.order_bottom_text_price)).getText().toString());
        v.findViewById(R.id.layout_order_bottom_btn).performClick();
        AppHost.advance(1500);
        View pay = v.findViewById(R.id.order_manager_pay_view);
        // The pay view shows the wallet balance taken before payment, also to two decimals.
        assertNotNull(text(pay, String.format("可用余额：%.2f元", balance)));
        // Picks the wallet as the pay method before pressing pay.
        pay.findViewById(R.id.pay_view_wallet_layout).performClick();
        pay.findViewById(R.id.pay_view_button).performClick();
        AppHost.advance(1500);
        assertEquals("支付成功", toast());
        // A single payment moves both selected orders to 140.
        assertEquals(140, OrderJobsTest.order(first).get("status").getAsInt());
        assertEquals(140, OrderJobsTest.order(second).get("status").getAsInt());
        assertEquals(balance - due, me().balance, 0.001);
        assertNull(row(list("pendingPaymentList"), first));
        assertNotNull(row(list("shippingList"), first));   // the app files a paid order as to be shipped

        // Reloads the receiving tab from the server so that it lists the order just paid.
        refresh("receivingLayout");
        tab(v, 2);
        text(line("receivingList", first), "查看详情").performClick();
        AppHost.advance(1500);
        View parcel = AppHost.top().getView();
        assertEquals("OrderReceivingDetailFragment", AppHost.top().getClass().getSimpleName());
        assertNotNull(text(parcel, "订单号：" + first));
        text(parcel, "确认收货").performClick();
        // Confirms receipt in the dialog, which moves the order to 160 and relabels the button.
        sure();
        assertEquals(160, OrderJobsTest.order(first).get("status").getAsInt());
        assertNotNull(text(parcel, "已确认收货"));

        // Going back returns to the manager, whose done tab is reloaded before it is searched.
        AppHost.top().getActivity().onBackPressed();
        AppHost.advance(1000);
        refresh("doneLayout");
        tap(text(line("doneList", first), "碎花雪纺连衣裙"));
        AppHost.advance(1500);
        assertEquals("OrderDoneDetailFragment", AppHost.top().getClass().getSimpleName());
        // The done detail shows a waybill number built as SF followed by the order number.
        assertNotNull(text(AppHost.top().getView(), "货运单号：SF" + first));
    }

    /** Rules: cancel an unpaid order; the server refuses to cancel a paid one; a short wallet asks for the rest. */
    @Test
    public void oldOrderManagerCancelRefusalAndShortWallet() {
        start();
        me().cart.clear();
        // Three unpaid orders: c is cancelled, b is paid elsewhere, and a tests the short wallet.
        String a = order("100101:1", "1"), b = order("100301:1", "1"), c = order("100102:1", "1");
        View v = open(OderManagerFragment.class, new Bundle());
        tap(text(line("pendingPaymentList", c), "取消订单"));
        sure();
        // 310 is the cancelled status.
        assertEquals(310, OrderJobsTest.order(c).get("status").getAsInt());
        refresh("canceledLayout");
        tab(v, 4);
        View cancelled = line("canceledList", c);   // a cancelled order shows its goods, no pay or cancel button
        assertNotNull(text(cancelled, "碎花雪纺连衣裙"));
        assertNull(text(cancelled, "取消订单"));
        assertNull(text(cancelled, "付款"));
        tab(v, 0);

        OrderJobsTest.post("user/pay/pre", "orderId=" + b);   // paid elsewhere meanwhile
        tap(text(line("pendingPaymentList", b), "取消订单"));
        sure();
        // The refusal comes from the server, which has already marked b as paid, so the app cannot
        // cancel it.
        assertEquals("该订单已支付或已取消，无法取消", toast());
        assertEquals(140, OrderJobsTest.order(b).get("status").getAsInt());
        refresh("receivingLayout");   // a parcel's row, reused for an unpaid order's row, shows 付款 again
        View reused = line("receivingList", b);
        assertNotNull(text(reused, "查看详情"));
        // Asks the pending list's adapter for its first child view while passing the receiving row
        // as the view to reuse. This checks that the adapter restores the pay button on that row.
        android.widget.ExpandableListView pending = (android.widget.ExpandableListView) list("pendingPaymentList");
        assertNotNull(text(pending.getExpandableListAdapter().getChildView(0, 0, true, reused, pending), "付款"));   // the first unpaid order

        // With the wallet set to 10, paying order a from it must fall short.
        me().balance = 10;
        tap(text(line("pendingPaymentList", a), "付款"));
        AppHost.advance(1500);
        View pay = v.findViewById(R.id.order_manager_pay_view);
        pay.findViewById(R.id.pay_view_wallet_layout).performClick();
        pay.findViewById(R.id.pay_view_button).performClick();
        AppHost.advance(1000);
        assertEquals("余额不足，还需支付61.00元", toast());
        // Switches the pay method to WeChat for a second attempt.
        pay.findViewById(R.id.pay_view_cb_wx_layout).performClick();
        pay.findViewById(R.id.pay_view_button).performClick();
        AppHost.advance(1000);
        assertEquals("未安装微信或版本过低", toast());   // the WeChat stand-in: nothing is paid
        assertEquals(110, OrderJobsTest.order(a).get("status").getAsInt());

        // Tapping the goods line opens that order's detail screen.
        tap(text(line("pendingPaymentList", a), "碎花雪纺连衣裙"));
        AppHost.advance(1500);
        assertEquals("OrderDetailFragment", AppHost.top().getClass().getSimpleName());
        assertNotNull(text(AppHost.top().getView(), "订单编号：" + a));
        // Cancelling from the detail screen also confirms through the dialog, and then returns to
        // the manager.
        text(AppHost.top().getView(), "取消订单").performClick();
        sure();
        assertEquals(310, OrderJobsTest.order(a).get("status").getAsInt());
        assertEquals("OderManagerFragment", AppHost.top().getClass().getSimpleName());
    }

    /**
     * The detail screen reads the goods id from the goodsID argument.
     */
    static View goodsDetail(String goodsId) {
        Bundle args = new Bundle();
        args.putString("goodsID", goodsId);
        return open(GoodsDetailFragment.class, args);
    }

    /** Opens the spec selector, taps + on the given rows and adds to the cart. */
    static void addToCart(View detail, int... rows) {
        // The submit button first opens the spec selector inside the detail view.
        detail.findViewById(R.id.goods_detail_bottom_submit_button).performClick();
        AppHost.advance(500);
        ViewGroup table = (ViewGroup) detail.findViewById(R.id.product_format_selector_table_layout);
        // Each index taps plus once on that row, so passing 0 twice adds two of the first row's
        // sku.
        for (int r : rows) table.getChildAt(r).findViewById(R.id.goods_special_selector_increase).performClick();
        AppHost.typing();   // choosing takes longer than the 1 s the count fetched on opening stays cached
        detail.findViewById(R.id.goods_special_selector_submit_button).performClick();
        AppHost.advance(1500);
    }

    /** A goods detail's colours into the cart, the older cart shows them, checkout opens the order commit. */
    @Test
    public void oldGoodsDetailAddsToCartAndChecksOut() {
        start();
        me().cart.clear();
        // Goods 1001's first spec row is sku 100101, as the cart check after adding shows.
        View detail = goodsDetail("1001");
        assertNotNull(text(detail, "碎花雪纺连衣裙"));
        addToCart(detail, 0, 0);
        assertEquals(Integer.valueOf(2), me().cart.get("100101"));
        // The cart badge on the detail screen shows the new count.
        assertEquals("2", ((TextView) detail.findViewById(R.id.goods_detail_bottom_cart_count_text)).getText().toString());

        detail.findViewById(R.id.goods_detail_bottom_cart_layout).performClick();
        AppHost.advance(1500);
        View cart = AppHost.top().getView();
        assertEquals(CartFragment.class, AppHost.top().getClass());
        // The row lists the colour, the size and the count of 2.
        assertNotNull(text(row(cart, "碎花雪纺连衣裙"), "黑色 M x2"));
        assertNotNull(text(cart, "￥118.00元"));
        cart.findViewById(R.id.layout_cart_bottom_btn).performClick();
        AppHost.advance(2000);
        assertEquals("OrderCommitFragment", AppHost.top().getClass().getSimpleName());
        // The commit screen carries the same 118.00 that the cart showed.
        assertNotNull(text(AppHost.top().getView(), "需支付　¥118.00"));
    }

    /** Rules: the server refuses more than its stock; edit a cart row; nothing checked; delete the checked goods. */
    @Test
    public void oldCartStockEditAndDelete() {
        start();
        me().cart.clear();
        OrderJobsTest.post("user/cart/v2/add", "skus=100101:49");   // from another device
        View detail = goodsDetail("1001");
        // The cart already holds 49 of the stock of 50, so two more would make 51 and the server
        // refuses. The count stays 49.
        addToCart(detail, 0, 0);
        assertEquals("碎花雪纺连衣裙 黑色/M 库存不足，仅剩50件", toast());
        assertEquals(Integer.valueOf(49), me().cart.get("100101"));

        detail.findViewById(R.id.goods_detail_bottom_cart_layout).performClick();
        AppHost.advance(1500);
        View cart = AppHost.top().getView();
        // The edit button opens the spec selector pre-filled with the cart's counts.
        tap(text(row(cart, "碎花雪纺连衣裙"), "编辑"));
        AppHost.advance(1500);
        ViewGroup table = (ViewGroup) cart.findViewById(R.id.product_format_selector_table_layout);
        // Row 0 drops from 49 to 48, and row 1's sku 100102 goes from 0 to 1. Both changes are
        // saved in one submit.
        table.getChildAt(0).findViewById(R.id.goods_special_selector_decrease).performClick();
        table.getChildAt(1).findViewById(R.id.goods_special_selector_increase).performClick();
        cart.findViewById(R.id.goods_special_selector_submit_button).performClick();
        AppHost.advance(1500);
        assertEquals(Integer.valueOf(48), me().cart.get("100101"));
        assertEquals(Integer.valueOf(1), me().cart.get("100102"));
        assertNotNull(text(row(cart, "碎花雪纺连衣裙"), "黑色 M x48"));

        cart.findViewById(R.id.layout_cart_bottom_checkbox).performClick();   // none checked
        // With nothing checked, checkout stops at the app's own toast and no screen opens.
        cart.findViewById(R.id.layout_cart_bottom_btn).performClick();
        AppHost.advance(300);
        assertEquals("请选择商品", toast());
        // Checks all rows again so that the delete in the title bar removes every sku.
        cart.findViewById(R.id.layout_cart_bottom_checkbox).performClick();
        ((View) field(find(cart, TitleView.class), "rightView")).performClick();
        // Confirming the delete empties the cart on the server and removes the row.
        sure();
        assertTrue(me().cart.isEmpty());
        assertNull(row(cart, "碎花雪纺连衣裙"));
    }

    /**
     * Depth-first search that returns the first view of the given type, checking v itself before
     * its children in order. It returns null if none matches.
     */
    static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), type);
            if (f != null) return f;
        }
        return null;
    }

    /** The goods row under the order's header row in one of the manager's lists. */
    static View line(String listName, String orderSn) {
        // Collects every row of the named list into the new list passed in.
        java.util.List<View> rows = OrderJobsTest.rows(list(listName), new java.util.ArrayList<View>());
        // Stops one short of the end because the answer is the row after the header. An order
        // whose header is the last row therefore gives null, as does an order that is not listed.
        for (int i = 0; i < rows.size() - 1; i++) if (text(rows.get(i), orderSn) != null) return rows.get(i + 1);
        return null;
    }

    /**
     * Reads the named private field of the top fragment, so the manager must be on top when this
     * is called.
     */
    static View list(String name) {
        return (View) field(AppHost.top(), name);
    }

    /** Pulls one of the manager's tabs down to reload it. */
    static void refresh(String layout) {
        ((RefreshLoadLayout) field(AppHost.top(), layout)).onRefresh();
        // Waits for the reload that onRefresh starts to finish.
        AppHost.advance(1500);
    }
}
