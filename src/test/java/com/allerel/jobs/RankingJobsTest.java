/*
 * Drives the ranking and replenishment screens opened from the profile tab's menu list, checking
 * what they show against server state held in ShopRanking and in the user from me(). Each test
 * starts with menu, which starts the app, places unpaid orders from sku strings, clicks the titled
 * row of the first ListView, and returns the fragment on top. tap and confirm then act on the
 * screen and advance the host clock so that posted work runs before the next assertion. The
 * scratch-card tests first drop coupon R1 from the user so that an earlier claim does not change
 * what the card offers.
 */
package com.allerel.jobs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.allerel.R;
import com.allerel.gui.fragment.RepFragment;
import com.allerel.gui.fragment.goods.CartInfo;
import com.allerel.gui.fragment.goods.GoodsDetailFragment;
import com.allerel.gui.fragment.ranking.BuyerRankingDetail;
import com.allerel.gui.fragment.ranking.RankingHome;
import com.allerel.gui.widget.dialog.DialogScratch;
import com.allerel.host.AppHost;
import com.allerel.stubserver.ShopRanking;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.allerel.jobs.BuyJobsTest.lists;
import static com.allerel.jobs.BuyJobsTest.row;
import static com.allerel.jobs.BuyJobsTest.shown;
import static com.allerel.jobs.OrderJobsTest.me;
import static com.allerel.jobs.OrderJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rankings with the scratch-card coupon, and replenishment, from the profile tab's menus. */
@RunWith(RobolectricTestRunner.class)
public class RankingJobsTest {

    /** Signed in on the profile tab, orders placed (skus, unpaid), then the menu row tapped. */
    static Fragment menu(String title, String... orders) {
        OrderJobsTest.start();
        // Each string is a sku list such as "100301:3", ordered with "1" as the second argument.
        // With no strings, no order is placed.
        for (String skus : orders) OrderJobsTest.order(skus, "1");
        List<ListView> l = new ArrayList<>();
        // lists gathers every ListView under the top view; index 0 is taken as the menu, and an
        // empty result throws IndexOutOfBoundsException.
        lists(AppHost.top().getView(), l);
        BuyJobsTest.click(row(l.get(0), title), title);
        // 1500 ms lets the opened screen load before top is read.
        AppHost.advance(1500);
        return AppHost.top();
    }

    /** The view showing the text, clicked (or its first parent that takes clicks). */
    static void tap(View root, String text) {
        OrderJobsTest.tap(BuyJobsTest.find(root, text));
        AppHost.advance(1500);
    }

    static Dialog scratch() {
        Dialog d = BrowseJobsTest.shown(DialogScratch.class);
        // Returns null both when no scratch dialog exists and when it has been dismissed, so tests
        // can assert the card is gone.
        return d != null && d.isShowing() ? d : null;
    }

    static void confirm() {
        // Acts on the latest AlertDialog, so a confirming dialog must have been shown just before
        // this call.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.advance(1500);
    }

    @Test
    public void rankingsFromWhatWasBought() {
        Fragment home = menu("排行榜", "100301:3");
        assertTrue(home instanceof RankingHome);
        View page = home.getView();
        assertTrue(shown(home), AppHost.texts(page.findViewById(R.id.par1)).contains("小美"));
        assertTrue(shown(home), AppHost.texts(page.findViewById(R.id.item1)).toString().contains("第1名"));
        tap(page.findViewById(R.id.par1), "小美");
        Fragment detail = AppHost.top();
        assertTrue(detail instanceof BuyerRankingDetail);
        assertTrue(shown(detail), shown(detail).contains("实力排行No.1"));
        // itemAdapter is read through a reflection helper because the detail page's list contents
        // are not reachable from its views.
        ArrayAdapter<?> items = (ArrayAdapter<?>) OrderJobsTest.field(detail, "itemAdapter");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) names.add(((CartInfo.CartItem) items.getItem(i)).getItemName());
        assertTrue(names.toString(), names.contains("纯棉圆领T恤"));
        // After back, page still refers to the ranking home's view, so the later taps act on that
        // screen again.
        detail.getActivity().onBackPressed();
        AppHost.advance(1500);
        tap(page, "地区榜");
        View row = OrderJobsTest.row(page, "纯棉圆领T恤");
        // The pattern needs at least one digit between the region's label and the "件" count.
        assertTrue(AppHost.texts(row).toString(), AppHost.texts(row).toString().matches(".*纯棉圆领T恤, 广东省已售\\d+件.*"));
        OrderJobsTest.tap(row);
        AppHost.advance(1500);
        assertTrue(AppHost.top() instanceof GoodsDetailFragment);
    }

    @Test
    public void scratchCouponReceivedOnceIntoCoupons() {
        me().coupons.removeIf(c -> "R1".equals(c.get("couponSid").getAsString()));
        menu("排行榜");
        // getRootView climbs from a view inside the dialog to its window root, which holds both
        // the coupon text and the scratch cover.
        View card = scratch().findViewById(R.id.tvSecond).getRootView();
        assertTrue(AppHost.texts(card).toString(), AppHost.texts(card).contains("5元"));
        View cover = card.findViewById(R.id.scratchView);
        // With a height of 100, strokes run at y = 0, 20, 40, 60, 80 and 100, each sweeping from x
        // 0 to the full width.
        for (int y = 0; y <= cover.getHeight(); y += 20) {   // the finger wipes the cover away, row by row
            cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
            cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, cover.getWidth(), y, 0));
            cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cover.getWidth(), y, 0));
        }
        assertEquals(View.GONE, cover.getVisibility());
        card.findViewById(R.id.tvSecond).performClick();
        AppHost.advance(1500);
        assertEquals("领取成功", toast());
        assertEquals(null, scratch());
        assertTrue(me().coupons.toString().contains("排行榜刮刮券"));
        Fragment coupons = BuyJobsTest.openProfileMenu("优惠券");
        assertTrue(shown(coupons), shown(coupons).contains("排行榜刮刮券"));
        // Clearing Robolectric's record of shown dialogs lets scratch see only a dialog that
        // reopening the rankings would show.
        ShadowDialog.reset();
        BuyJobsTest.openProfileMenu("排行榜");
        assertEquals(null, scratch());
    }

    @Test
    public void rankingRules() {
        me().coupons.removeIf(c -> "R1".equals(c.get("couponSid").getAsString()));
        Fragment home = menu("排行榜");
        View card = scratch().findViewById(R.id.tvSecond).getRootView();
        OrderJobsTest.post("ranking/receive", "couponSid=R1");   // taken on another phone meanwhile
        card.findViewById(R.id.tvSecond).performClick();
        AppHost.advance(1500);
        assertEquals("领取失败,请重试。", toast());
        // Exactly one R1 remains, the one the direct post claimed; the app's failed claim added no
        // second copy.
        assertEquals(1, me().coupons.stream().filter(c -> "R1".equals(c.get("couponSid").getAsString())).count());
        tap(home.getView(), "地区榜");
        // Choosing this province makes the app report "没有数据" in a toast.
        tap(home.getView(), "浙江省");
        assertEquals("没有数据", toast());
    }

    @Test
    public void replenishmentRequestFromRecords() {
        // The first order holds ten each of two skus of the dress, and the second a single
        // T-shirt, so both row kinds appear.
        Fragment rep = menu("我要补货", "100201:10,100202:10", "100301:1");
        assertTrue(rep instanceof RepFragment);
        View row = OrderJobsTest.row(rep.getView(), "收腰针织连衣裙");
        assertTrue(AppHost.texts(OrderJobsTest.row(rep.getView(), "纯棉圆领T恤")).contains("加入进货车"));
        assertTrue(AppHost.texts(row).contains("申请补货"));
        // tv3 in the dress row is its request button.
        row.findViewById(R.id.tv3).performClick();
        AppHost.typing(); // the list reloads after the request; GET answers are cached for 1 s
        confirm();
        assertEquals("申请成功!", toast());
        // The request is recorded under the item id "1002", although the order named skus 100201
        // and 100202.
        assertTrue(ShopRanking.requests(me()).contains("1002"));
        assertTrue(AppHost.texts(OrderJobsTest.row(rep.getView(), "收腰针织连衣裙")).contains("补货中"));
        assertTrue(OrderJobsTest.row(rep.getView(), "已申请补货") != null);
    }

    @Test
    public void soldOutGoodsDetailAsksForReplenishment() {
        // Fifteen and five of the shirt's two skus are ordered, enough to put it in the
        // replenishment list.
        Fragment rep = menu("我要补货", "200101:15,200102:5");
        OrderJobsTest.tap(OrderJobsTest.row(rep.getView(), "商务免烫衬衫"));
        AppHost.advance(2000);
        Fragment detail = AppHost.top();
        TextView button = (TextView) detail.getView().findViewById(R.id.addCart);
        // The detail page's add-to-cart button carries the request label when opened from this
        // list.
        assertEquals("申请补货", button.getText().toString());
        button.performClick();
        confirm();
        assertTrue(ShopRanking.requests(me()).contains("2001"));
        // Confirming opens a second AlertDialog, titled "申请成功", that reports success.
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("申请成功", shadowOf(done).getTitle().toString());
        // Its negative button only closes the dialog, so the detail fragment stays on top.
        done.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.advance(1500);
        assertTrue(AppHost.top() == detail);
    }

    @Test
    public void replenishmentRules() {
        Fragment rep = menu("我要补货", "200201:40,200202:40");
        OrderJobsTest.post("user/replenishment/submit", "itemId=2002");   // asked for earlier
        OrderJobsTest.tap(OrderJobsTest.row(rep.getView(), "休闲九分裤"));
        AppHost.advance(2000);
        AppHost.top().getView().findViewById(R.id.addCart).performClick();
        confirm();
        assertEquals("您已申请过该商品补货，请耐心等待", toast());
        // The refused repeat adds nothing, so "2002" still appears only once.
        assertEquals(1, ShopRanking.requests(me()).stream().filter("2002"::equals).count());
        // Two cases go directly to the server: item 1003 and an empty itemId are each refused with
        // their own code.
        assertEquals("2103", OrderJobsTest.call("user/replenishment/submit", "itemId=1003").get("code").getAsString());
        assertEquals("2101", OrderJobsTest.call("user/replenishment/submit", "itemId=").get("code").getAsString());
    }
}
