package com.allerel.jobs;

import android.app.AlertDialog;
import android.view.View;

import com.allerel.R;
import com.allerel.host.AppHost;
import com.allerel.stubserver.ShopReturns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.allerel.jobs.OrderJobsTest.*;
import static com.allerel.jobs.ReturnsJobsTest.fresh;
import static com.allerel.jobs.ReturnsJobsTest.menu;
import static com.allerel.jobs.ReturnsJobsTest.received;
import static com.allerel.jobs.ReturnsJobsTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the returns rest on: cart deletions and the return window, the quota, a picture that shows no returnable goods. */
@RunWith(RobolectricTestRunner.class)
public class ReturnsRulesTest {

    /** Cart deletions: a line goes from its swipe menu; a line received more than 30 days ago is listed as expired and cleared. */
    @Test
    public void cartDeletesLinesAndClearsExpiredOnes() {
        start();
        fresh();
        String old = received("100301:2"), o = received("100201:1");
        post("user/returnsAccount/agree", "");
        post("user/returnsCart/add", "orderSkuId=" + old + "-100301");
        post("user/returnsCart/add", "orderSkuId=" + o + "-100201");
        order(old).addProperty("receivedAt", System.currentTimeMillis() - 31L * 86400000);
        menu("我要退货");
        assertNull(row(AppHost.top().getView(), "纯棉圆领T恤"));
        View cart = returnsCart();
        tap(text(row(cart, "收腰针织连衣裙"), "删除"));
        AppHost.advance(1500);
        assertEquals("删除成功", toast());
        row(cart, "失效商品").findViewById(R.id.tv1).performClick();
        AppHost.advance(1500);
        assertEquals("清空过期商品成功", toast());
        assertTrue(ShopReturns.of(me()).cart.isEmpty());
        assertNull(row(cart, "纯棉圆领T恤"));
    }

    /** A return above the quota left is refused with the server's message; no batch is made. */
    @Test
    public void returnAboveTheQuotaIsRefused() {
        start();
        fresh();
        String o = received("100301:11");
        post("user/returnsAccount/agree", "");
        post("user/returnsCart/add", "orderSkuId=" + o + "-100301");
        post("user/returnsBatch/apply", "applyData=" + o + "-100301:8");   // ¥232 of the ¥300 quota
        post("user/returnsCart/add", "orderSkuId=" + o + "-100301");
        menu("我要退货");
        View cart = returnsCart();
        cart.findViewById(R.id.readRule).performClick();
        row(cart, "纯棉圆领T恤").findViewById(R.id.img2).performClick();
        row(cart, "纯棉圆领T恤").findViewById(R.id.img2).performClick();
        AppHost.advance(2000);
        cart.findViewById(R.id.commit).performClick();
        AppHost.advance(300);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.advance(1500);
        assertEquals("退货额度不足，可用额度¥68.00", toast());
        assertEquals(1, ShopReturns.of(me()).batches.size());
    }

    /** A count typed above what can be returned is cut to that number, and the amounts are worked out for it. */
    @Test
    public void typedCountAboveReturnableIsCut() {
        start();
        fresh();
        String o = received("100301:3");
        post("user/returnsAccount/agree", "");
        post("user/returnsCart/add", "orderSkuId=" + o + "-100301");
        menu("我要退货");
        View cart = returnsCart();
        android.widget.EditText count = (android.widget.EditText) row(cart, "纯棉圆领T恤").findViewById(R.id.ed1);
        count.setText("9");
        AppHost.advance(2000);
        assertEquals("3", count.getText().toString());
        assertNotNull(text(cart, "合计: ¥87.00"));
    }

    /** A picture that shows none of the returnable goods: the result page says so in the server's words. */
    @Test
    public void pictureOfNothingReturnableFindsNothing() throws Exception {
        start();
        fresh();
        received("100301:1");
        post("user/returnsAccount/agree", "");
        View result = search(SupportJobsTest.picture());
        assertNotNull(text(result, "没有找到可退的相同商品"));
    }

    /** Opens the returns cart from the returns page on top. */
    static View returnsCart() {
        AppHost.top().getView().findViewById(R.id.cartNum).performClick();
        AppHost.advance(2000);
        return AppHost.top().getView();
    }
}
