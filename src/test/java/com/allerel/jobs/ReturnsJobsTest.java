package com.allerel.jobs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allerel.R;
import com.allerel.gui.fragment.ProfileFragment;
import com.allerel.host.AppHost;
import com.allerel.stubserver.ShopReturns;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.intent.IntentHelper;
import com.google.gson.JsonObject;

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

/**
 * The returns jobs against the stand-in server. Only RetreatComplete opens ProfileFragment (the
 * profile tab shows ProfileFragment1), so the test opens it the way RetreatComplete does.
 */
@RunWith(RobolectricTestRunner.class)
public class ReturnsJobsTest {

    /** R1: agree to the clause, add a received T-shirt to the returns cart, apply, enter the express number. */
    @Test
    public void returnGoodsFromList() {
        start();
        String o = order("100301:3", "1");
        post("user/pay/pre", "orderId=" + o + "&payChannel=1");
        post("user/packages/v2/confirmReceipt", "expressNo=" + order(o).get("expressNo").getAsString());
        FragmentManager.getInstance().openFragments(IntentHelper.getInstance().createMultipleBuilder()
                .addTarget(ProfileFragment.class, null).getIntents());
        AppHost.advance(1500);
        View profile = AppHost.top().getView();
        profile.findViewById(R.id.retreatGoods).performClick();
        AppHost.advance(1500);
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

        AppHost.top().getView().findViewById(R.id.retreatOrders).performClick();
        AppHost.advance(2000);
        View orders = row(AppHost.top().getView(), "退货单号: " + batch.get("returnsBatchId").getAsString());
        assertNotNull(text(orders, "待退款"));
    }

    /** R1 rules: a batch not yet sent back is cancelled from the return orders; the others stay. */
    @Test
    public void cancelBatch() {
        start();
        String o = order("100301:4", "1");
        post("user/pay/pre", "orderId=" + o + "&payChannel=1");
        post("user/packages/v2/confirmReceipt", "expressNo=" + order(o).get("expressNo").getAsString());
        post("user/returnsCart/add", "orderSkuId=" + o + "-100301");
        String first = post("user/returnsBatch/apply", "applyData=" + o + "-100301:2").getAsJsonObject("data").get("returnsBatchId").getAsString();
        post("user/returnsCart/add", "orderSkuId=" + o + "-100301");
        String second = post("user/returnsBatch/apply", "applyData=" + o + "-100301:2").getAsJsonObject("data").get("returnsBatchId").getAsString();
        FragmentManager.getInstance().openFragments(IntentHelper.getInstance().createMultipleBuilder()
                .addTarget(ProfileFragment.class, null).getIntents());
        AppHost.advance(1500);
        AppHost.top().getView().findViewById(R.id.retreatOrders).performClick();
        AppHost.advance(2000);
        View orders = AppHost.top().getView();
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

    static JsonObject batch(String id) {
        for (JsonObject b : ShopReturns.of(me()).batches) if (b.get("returnsBatchId").getAsString().equals(id)) return b;
        return null;
    }
}
