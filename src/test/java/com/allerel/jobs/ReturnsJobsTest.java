package com.allerel.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allerel.R;
import com.allerel.host.AppHost;
import com.allerel.stubserver.ShopReturns;
import com.google.gson.JsonObject;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static com.allerel.jobs.OrderJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The returns jobs against the stand-in server, from the returns group of the profile tab's menu
 * (served to users with a returns account); RetreatComplete opens ProfileFragment with its returns section.
 */
@RunWith(RobolectricTestRunner.class)
public class ReturnsJobsTest {

    /** Agree to the clause, add a received T-shirt to the returns cart, apply, enter the express number. */
    @Test
    public void returnGoodsFromList() {
        start();
        fresh();
        String o = received("100301:3");
        menu("我要退货");
        Dialog clause = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof android.support.v7.app.AlertDialog) clause = d;
        AppHost.advance(4500);   // the agree button waits 3 s
        ((android.support.v7.app.AlertDialog) clause).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.advance(1500);
        assertTrue(ShopReturns.of(me()).agreed);

        View list = AppHost.top().getView();
        row(list, "纯棉圆领T恤").findViewById(R.id.tv4).performClick();
        AppHost.advance(1500);
        assertEquals(1, ShopReturns.of(me()).cart.size());
        TextView cartNum = (TextView) list.findViewById(R.id.cartNum);
        assertEquals("进入退货车确认商品 (1件)", cartNum.getText().toString());
        cartNum.performClick();
        AppHost.advance(2000);

        View cart = AppHost.top().getView();
        cart.findViewById(R.id.readRule).performClick();
        assertFalse(cart.findViewById(R.id.commit).isEnabled());     // one T-shirt (¥29) is below the ¥50 minimum
        row(cart, "纯棉圆领T恤").findViewById(R.id.img2).performClick();
        AppHost.advance(2000);
        assertTrue(text(cart, "合计: ¥58.00") != null);
        cart.findViewById(R.id.commit).performClick();
        AppHost.advance(300);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.advance(1500);
        JsonObject batch = ShopReturns.of(me()).batches.get(0);
        assertEquals(2, batch.getAsJsonObject("quantities").get(o + "-100301").getAsInt());
        assertEquals("RetreatComplete", AppHost.top().getClass().getSimpleName());
        assertNotNull(text(AppHost.top().getView(), "退货申请已提交"));

        AppHost.top().getView().findViewById(R.id.toResult).performClick();
        AppHost.advance(2000);
        assertEquals("RetreatDetail", AppHost.top().getClass().getSimpleName());
        View detail = AppHost.top().getView();
        assertNotNull(text(detail.findViewById(R.id.par1), "待寄回"));
        assertNotNull(row(detail, "纯棉圆领T恤"));
        ((EditText) detail.findViewById(R.id.par6).findViewById(R.id.ed1)).setText("SF1234567890");
        detail.findViewById(R.id.par6).findViewById(R.id.commit).performClick();
        AppHost.advance(3000);
        assertEquals("SF1234567890", batch.get("expressNo").getAsString());
        assertEquals("ProfileFragment", AppHost.top().getClass().getSimpleName());
        assertEquals(View.VISIBLE, AppHost.top().getView().findViewById(R.id.myRetreat).getVisibility());

        AppHost.top().getView().findViewById(R.id.retreatOrders).performClick();
        AppHost.advance(2000);
        View orders = row(AppHost.top().getView(), "退货单号: " + batch.get("returnsBatchId").getAsString());
        assertNotNull(text(orders, "待退款"));
    }

    /** Rules: a batch not yet sent back is cancelled from the return orders; the others stay. */
    @Test
    public void cancelBatch() {
        start();
        fresh();
        String o = order("100301:4", "1");
        post("user/pay/pre", "orderId=" + o + "&payChannel=1");
        post("user/packages/v2/confirmReceipt", "expressNo=" + order(o).get("expressNo").getAsString());
        post("user/returnsCart/add", "orderSkuId=" + o + "-100301");
        String first = post("user/returnsBatch/apply", "applyData=" + o + "-100301:2").getAsJsonObject("data").get("returnsBatchId").getAsString();
        post("user/returnsCart/add", "orderSkuId=" + o + "-100301");
        String second = post("user/returnsBatch/apply", "applyData=" + o + "-100301:2").getAsJsonObject("data").get("returnsBatchId").getAsString();
        View orders = menu("退货单");
        AppHost.typing();   // reading the list takes longer than the 1 s its answer stays cached
        text(row(orders, "退货单号: " + first), "取消退货").performClick();
        AppHost.advance(300);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.advance(2000);
        assertEquals(3, batch(first).get("status").getAsInt());
        assertNull(row(orders, "退货单号: " + first));

        assertEquals(0, batch(second).get("status").getAsInt());
        assertNotNull(text(row(orders, "退货单号: " + second), "取消退货"));
    }

    /** Sizes and accounts: the quota page shows what the account holds after a return, and the history lists the change. */
    @Test
    public void quotaAndHistory() {
        start();
        fresh();
        String o = received("100301:3");
        post("user/returnsCart/add", "orderSkuId=" + o + "-100301");
        String id = post("user/returnsBatch/apply", "applyData=" + o + "-100301:2").getAsJsonObject("data").get("returnsBatchId").getAsString();
        View size = menu("退货额度");
        assertEquals("242.00", ((TextView) size.findViewById(R.id.tvMain)).getText().toString());
        assertEquals("58.00", ((TextView) size.findViewById(R.id.tv1)).getText().toString());
        assertEquals("1件商品可退", ((TextView) size.findViewById(R.id.toDetail1)).getText().toString());
        size.findViewById(R.id.toRetreatList).performClick();
        AppHost.advance(1500);
        View list = AppHost.top().getView();
        assertNotNull(text(row(list, "退货申请 " + id), "-¥58.00"));
        assertNotNull(text(row(list, "开通退货服务"), "+¥300.00"));
    }

    /** Picture search: a photo of the T-shirt is uploaded, the server finds the returnable T-shirt, it goes into the returns cart. */
    @Test
    public void pictureSearchAddsToCart() throws Exception {
        start();
        fresh();
        String o = received("100301:3");
        post("user/returnsAccount/agree", "");
        File photo = File.createTempFile("photo", ".png");
        java.nio.file.Files.copy(new java.net.URL(AppHost.server().baseUrl() + "img/goods-1003-1.png").openStream(), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        View result = search(photo.getAbsolutePath());
        assertNotNull(text(result, "找到1件可退商品"));
        cell(result, "纯棉圆领T恤").findViewById(R.id.tv2).performClick();
        AppHost.advance(1500);
        assertEquals(o + "-100301", ShopReturns.of(me()).cart.values().iterator().next());
        result.findViewById(R.id.toRetreatCart).performClick();
        AppHost.advance(2000);
        assertEquals("RetreatCart", AppHost.top().getClass().getSimpleName());
        assertNotNull(row(AppHost.top().getView(), "纯棉圆领T恤"));
    }

    /** Pages: the classroom, the rules and the agreement (clause) load the server's pages. */
    @Test
    public void classroomRulesAndAgreementPages() throws Exception {
        start();
        fresh();
        received("100301:1");
        post("user/returnsAccount/agree", "");
        View list = menu("我要退货");
        assertTrue(page(icon(list)).contains("退货课堂"));
        AppHost.top().getActivity().onBackPressed();
        AppHost.advance(1500);
        assertTrue(page(list.findViewById(R.id.title_view_right)).contains("确认收货后30天内的商品可以申请退货"));
        AppHost.top().getActivity().onBackPressed();
        AppHost.advance(1500);
        list.findViewById(R.id.cartNum).performClick();
        AppHost.advance(2000);
        assertTrue(page(AppHost.top().getView().findViewById(R.id.toRule)).contains("退货条款"));
    }

    /** No orders and no returns yet, as for a new account (one server serves all the tests of a class). */
    static void fresh() {
        me().orders.clear();
        ShopReturns.all.remove(me());
    }

    /** An order of the skus, paid and received; its id. */
    static String received(String skus) {
        String o = order(skus, "1");
        post("user/pay/pre", "orderId=" + o + "&payChannel=1");
        post("user/packages/v2/confirmReceipt", "expressNo=" + order(o).get("expressNo").getAsString());
        return o;
    }

    /** The profile tab's menu row with the title, tapped; the screen it opens. */
    static View menu(String title) {
        java.util.List<android.widget.ListView> lists = new java.util.ArrayList<>();
        BuyJobsTest.lists(AppHost.top().getView(), lists);
        BuyJobsTest.click(BuyJobsTest.row(lists.get(0), title), title);
        AppHost.advance(1500);
        return AppHost.top().getView();
    }

    /** From the profile tab to the returnable goods, a photo taken there; the search result page. */
    static View search(String photo) {
        menu("我要退货");
        AppHost.top().getView().findViewById(R.id.takePic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.image_selector_button_album).performClick();
        Activity a = AppHost.top().getActivity();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(new File(photo))));
        AppHost.advance(3000);
        assertEquals("PicSearchResult", AppHost.top().getClass().getSimpleName());
        return AppHost.top().getView();
    }

    /** The grid cell showing a text that starts with prefix. */
    static View cell(View v, String prefix) {
        if (v instanceof AbsListView) {
            for (int i = 0; i < ((AbsListView) v).getAdapter().getCount(); i++) {
                View c = ((AbsListView) v).getAdapter().getView(i, null, (ViewGroup) v);
                if (text(c, prefix) != null) return c;
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = cell(((ViewGroup) v).getChildAt(i), prefix);
                if (c != null) return c;
            }
        }
        return null;
    }

    /** The title bar's message icon, placed left of the right button. */
    static View icon(View v) {
        if (v instanceof ImageView && v.getLayoutParams() instanceof RelativeLayout.LayoutParams
                && ((RelativeLayout.LayoutParams) v.getLayoutParams()).getRules()[RelativeLayout.LEFT_OF] == R.id.title_view_right) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = icon(((ViewGroup) v).getChildAt(i));
            if (f != null) return f;
        }
        return null;
    }

    /** Taps the view; the text of the server page the web view of the screen it opens loads. */
    static String page(View link) throws Exception {
        link.performClick();
        AppHost.advance(1500);
        String url = shadowOf((WebView) SupportJobsTest.find(AppHost.top().getView(), WebView.class)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(AppHost.server().baseUrl()));
        return new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    static JsonObject batch(String id) {
        for (JsonObject b : ShopReturns.of(me()).batches) if (b.get("returnsBatchId").getAsString().equals(id)) return b;
        return null;
    }
}
