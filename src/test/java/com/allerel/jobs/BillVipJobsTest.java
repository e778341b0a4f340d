/*
 * Drives the bill and VIP screens end to end against the in-process stub server, then checks both
 * what the screens show and what the server's shop holds afterwards. Helpers reuse the sign-in,
 * ordering and list-walking helpers of the other job tests. bill() places and pays orders, then
 * opens the bill from the profile menu. vipCentre() signs in and opens the VIP centre, and tab()
 * and exchange() work the points mall's two pages. Expected values are read back from the shop
 * (me(), shop().users) rather than written into the test, so the screen and the server must agree.
 */
package com.allerel.jobs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.allerel.R;
import com.allerel.gui.fragment.GoodsEventFragment;
import com.allerel.gui.fragment.WebViewFragment;
import com.allerel.gui.fragment.bill.BillDetailFragment;
import com.allerel.gui.fragment.bill.BillMainFragment;
import com.allerel.gui.fragment.bill.TotalMoneyChart;
import com.allerel.gui.fragment.vip.APDetail;
import com.allerel.gui.fragment.vip.APExchange;
import com.allerel.gui.fragment.vip.VipCenter;
import com.allerel.gui.fragment.vip.VipServiceList;
import com.allerel.gui.widget.PullToZoomView;
import com.allerel.host.AppHost;
import com.allerel.stubserver.Shop;
import com.allerel.stubserver.ShopBill;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.allerel.jobs.AccountJobsTest.passwordLogin;
import static com.allerel.jobs.AccountJobsTest.tap;
import static com.allerel.jobs.BuyJobsTest.lists;
import static com.allerel.jobs.BuyJobsTest.row;
import static com.allerel.jobs.BuyJobsTest.shown;
import static com.allerel.jobs.OrderJobsTest.me;
import static com.allerel.jobs.OrderJobsTest.order;
import static com.allerel.jobs.OrderJobsTest.post;
import static com.allerel.jobs.OrderJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The bill with its charts (profile menu) and the VIP centre, points exchange and record, VIP service list (profile header). */
@RunWith(RobolectricTestRunner.class)
public class BillVipJobsTest {

    /**
     * The stub server's shop, read directly to check the points, orders and coupons that the app's
     * requests changed.
     */
    static Shop shop() {
        return AppHost.server().shop();
    }

    /** Signed in on the profile tab, orders placed and paid from the wallet, then the menu row tapped. */
    static Fragment bill(String... orders) {
        OrderJobsTest.start();
        // Each argument is one order's skus, as "skuId:amount". The order is saved through
        // order(...) and its id is posted to the pay endpoint with payChannel=1, so the bill opens
        // with these orders already paid.
        for (String skus : orders) post("user/pay/pre", "orderId=" + order(skus, "1") + "&payChannel=1");
        return openBill();
    }

    static Fragment openBill() {
        // lists() collects ListViews depth first, so index 0 is the first list in the profile's
        // view tree, which is taken as the menu holding the bill row.
        List<ListView> l = new ArrayList<>();
        lists(AppHost.top().getView(), l);
        BuyJobsTest.click(row(l.get(0), "我的账单"), "我的账单");
        AppHost.advance(2000);
        return AppHost.top();
    }

    /** Signed in as the phone's user, the VIP centre from the profile header's level badge. */
    static Fragment vipCentre(String phone) {
        Fragment profile = passwordLogin(phone, "123456");
        tap(profile.getView().findViewById(R.id.vipLevel));
        AppHost.advance(1500);
        return AppHost.top();
    }

    /**
     * Casts without a check, so the id must name a TextView inside the fragment's view.
     */
    static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /** The list of the points mall's tab: 0 the mall (rows with an exchange button), 1 the records. */
    static ListView tab(Fragment mall, int index) {
        List<ListView> l = new ArrayList<>();
        lists(mall.getView(), l);
        boolean first = BuyJobsTest.texts(l.get(0)).contains("立即兑换");
        // The two page lists can sit in either order in the tree, so the list holding "立即兑换" marks
        // the mall. If list 0 is the mall, index 0 gives true == true and picks list 0, while
        // index 1 picks list 1. If list 0 is the records, index 0 gives false == true and picks
        // list 1.
        return l.get(first == (index == 0) ? 0 : 1);
    }

    /** Taps the exchange button of the mall row showing the coupon and confirms the dialog. */
    static void exchange(Fragment mall, String coupon) {
        // row() builds the row fresh from the adapter, so the click reaches tvMain's listener on
        // that adapter-built view whether or not the row is on screen.
        row(tab(mall, 0), coupon).findViewById(R.id.tvMain).performClick();
        // The exchange is confirmed only through the latest dialog's positive button, so no other
        // dialog may open between the tap and the confirm.
        AppHost.advance(500);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.advance(2000);
    }

    @Test
    public void billShowsThisMonthsPaidOrdersInChartsAndBreakdown() {
        Fragment bill = bill("100101:2", "100301:1");
        assertTrue(bill instanceof BillMainFragment);
        // Expected totals are summed from the server's own order records, counting only orders
        // with status 140, the status payFromWallet asserts after payment. With "100101:2" and
        // "100301:1" both paid, pieces comes to 2 + 1 = 3, shown as "3件".
        double paid = 0;
        int pieces = 0;
        for (JsonObject o : me().orders) {
            if (o.get("status").getAsInt() != 140) continue;
            paid += o.get("total").getAsDouble();
            for (com.google.gson.JsonElement e : o.getAsJsonArray("lines")) pieces += e.getAsJsonObject().get("count").getAsInt();
        }
        TotalMoneyChart money = (TotalMoneyChart) bill.getView().findViewById(R.id.chartMoney);
        // The money chart has six items, and the entry at index 5, the last one, must equal the
        // paid sum within 0.01.
        assertEquals(6, money.getItemCount());
        assertEquals(paid, money.getLineData().getDataSets().get(0).getEntryForIndex(5).getY(), 0.01);
        assertEquals(View.VISIBLE, bill.getView().findViewById(R.id.numberChar).getVisibility());
        assertEquals(pieces + "件", text(bill, R.id.numberTotal));
        // The "%.2f" format matches the screen's two decimals, so a paid sum of 41 must read
        // "￥41.00".
        assertEquals("￥" + String.format("%.2f", paid), text(bill, R.id.paidTitle2));
        tap(bill.getView().findViewById(R.id.paidPar));
        AppHost.advance(2000);
        Fragment detail = AppHost.top();
        assertTrue(detail instanceof BillDetailFragment);
        // The detail screen must list the first order in the user's record as "订单 " followed by
        // its id.
        assertTrue(shown(detail), shown(detail).contains("订单 " + me().orders.get(0).get("orderId").getAsString()));
        detail.getActivity().onBackPressed();
        AppHost.advance(1500);
        // Forty days back always lands in an earlier calendar month, one or two months before the
        // current one. It is formatted as "yyyy-MM", the way the month picker's rows read.
        String earlier = new java.text.SimpleDateFormat("yyyy-MM").format(new java.util.Date(System.currentTimeMillis() - 40L * 24 * 3600 * 1000));
        bill.getView().findViewById(R.id.monthOther).performClick();
        android.app.Dialog months = ShadowDialog.getLatestDialog();
        row((ListView) months.findViewById(android.R.id.list), earlier).performClick();
        // button1 is the picker dialog's positive button, which applies the month row clicked just
        // before.
        months.findViewById(android.R.id.button1).performClick();
        AppHost.advance(2000);
        // No order falls in that month, so the header must show the month with "￥0.00". Replacing
        // "-" by "年" and adding "月" turns "yyyy-MM" into the header's "yyyy年MM月".
        assertEquals(earlier.replace("-", "年") + "月 ￥0.00", text(bill, R.id.monthMain) + " " + text(bill, R.id.paidTitle2));
    }

    @Test
    public void billLeavesUnpaidOrdersOut() {
        // This user gets an order that is saved but never paid, and that order must stay out of
        // the bill.
        passwordLogin("13800138003", "123456");
        post("user/cart/v2/add", "skus=100301:1");
        String address = post("user/address/save", "userName=张三&phone=13900000000&provinceId=1&provinceName=广东省&cityId=2&cityName=深圳市"
                + "&distId=3&districtName=南山区&address=科技园1号").getAsJsonObject("data").get("addressId").getAsString();
        // saveOrder creates the order without any pay call, and the size check right after
        // confirms it on the server.
        post("user/order/saveOrder", "addressId=" + address + "&itemId=1003&companyId=1");
        assertEquals(1, shop().users.get("13800138003").orders.size());
        Fragment bill = openBill();
        // With no paid order, the bill shows its empty message instead of charts.
        assertTrue(shown(bill), shown(bill).contains("您还没有消费记录，赶快去逛逛吧"));
    }

    @Test
    public void vipCentreExchangesPointsForACouponAndRecordsIt() {
        Fragment vip = vipCentre("13800138000");
        assertTrue(vip instanceof VipCenter);
        // ShopBill computes the points from the server's records, and the VIP centre's point1 must
        // show the same number.
        int before = ShopBill.points(shop(), me());
        assertEquals(String.valueOf(before), text(vip, R.id.point1));
        tap(vip.getView().findViewById(R.id.toExchange));
        AppHost.advance(2000);
        Fragment mall = AppHost.top();
        assertTrue(mall instanceof APExchange);
        // 新人券 costs 300 points here, as the drop in points asserts, and the new coupon is stored
        // with mallItemId M1.
        exchange(mall, "新人券");
        assertEquals("兑换成功", toast());
        assertEquals(before - 300, ShopBill.points(shop(), me()));
        assertTrue(me().coupons.toString(), me().coupons.toString().contains("\"mallItemId\":\"M1\""));
        ((ViewPager) mall.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        AppHost.advance(2000);
        // Page 1 of the pager is the records, and tab(mall, 1) finds its list wherever it sits in
        // the tree. The new coupon must be listed there.
        assertTrue(BuyJobsTest.texts(tab(mall, 1)).toString(), BuyJobsTest.texts(tab(mall, 1)).contains("新人券"));
        // Filtering the records by "已使用" hides the new coupon, which shows it is still unused.
        BuyJobsTest.click(mall.getView(), "已使用");
        AppHost.advance(1500);
        assertFalse(BuyJobsTest.texts(tab(mall, 1)).toString(), BuyJobsTest.texts(tab(mall, 1)).contains("新人券"));
        AppHost.top().getActivity().onBackPressed();
        AppHost.advance(1500);
        // Back on the VIP centre, toDetail opens the points record, which lists the 300 spent as
        // "-300".
        tap(vip.getView().findViewById(R.id.toDetail));
        AppHost.advance(2000);
        Fragment record = AppHost.top();
        assertTrue(record instanceof APDetail);
        assertTrue(shown(record), shown(record).contains("-300"));
    }

    @Test
    public void exchangeWithTooFewPointsShowsTheServersMessage() throws Exception {
        // This user has 0 points, so exchanging 新人券 fails with the server's message, and neither
        // the points nor the coupons change.
        Fragment vip = vipCentre("13800138001");
        tap(vip.getView().findViewById(R.id.toExchange));
        AppHost.advance(2000);
        exchange(AppHost.top(), "新人券");
        assertEquals("积分不足，无法兑换", toast());
        assertEquals(0, ShopBill.points(shop(), shop().users.get("13800138001")));
        assertTrue(shop().users.get("13800138001").coupons.isEmpty());
        BuyJobsTest.click(AppHost.top().getView(), "积分规则");
        // Reads the url the web screen was opened with, through OrderJobsTest.field.
        String url = (String) OrderJobsTest.field(AppHost.top(), "url");
        assertTrue(url, AppHost.top() instanceof WebViewFragment && url.contains("/userPoint/rules?"));
        // Fetches the page through java.net.URL. The "\\A" delimiter makes Scanner.next() return
        // the whole stream, in which the rules heading must appear.
        assertTrue(new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains("<h1>积分规则</h1>"));
    }

    @Test
    public void vipServiceListOpensAChannelsGoods() {
        Fragment profile = passwordLogin("13800138002", "123456");
        // vipImg on the profile header opens the VIP service list.
        tap(profile.getView().findViewById(R.id.vipImg));
        AppHost.advance(1500);
        Fragment list = AppHost.top();
        assertTrue(list instanceof VipServiceList);
        List<ListView> l = new ArrayList<>();
        lists(list.getView(), l);
        // The first channel row is built by the adapter and clicked, which opens that channel's
        // goods screen.
        l.get(0).getAdapter().getView(0, null, l.get(0)).performClick();
        AppHost.advance(2000);
        Fragment event = AppHost.top();
        assertTrue(event instanceof GoodsEventFragment);
        // The goods list sits inside PullToZoomView and is reached through getPullRootView.
        // listTexts then scrolls it, so rows off screen are read too.
        AbsListView goods = ((PullToZoomView) event.getView().findViewById(R.id.listView)).getPullRootView();
        List<String> shown = BrowseJobsTest.listTexts(goods);
        assertTrue(shown.toString(), shown.contains("碎花雪纺连衣裙") && shown.contains("商务免烫衬衫"));
    }
}
