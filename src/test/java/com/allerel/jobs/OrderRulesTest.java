/*
 * Checks order rules two ways: through the UI, where the cancel dialog is confirmed with no reason
 * chosen, and directly against the server's endpoints through the call and post helpers. Orders
 * come from order(skus, "2") and are read back with order(id) to confirm the stored status is
 * unchanged.
 */
package com.allerel.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.allerel.R;
import com.allerel.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.allerel.jobs.OrderJobsTest.call;
import static com.allerel.jobs.OrderJobsTest.order;
import static com.allerel.jobs.OrderJobsTest.post;
import static com.allerel.jobs.OrderJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the order jobs rest on: what the app checks and what the server refuses. */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {
    /** The cancel dialog takes no confirm without a reason; the order stays unpaid. */
    @Test
    public void cancelNeedsAReason() {
        Activity a = OrderJobsTest.start();
        String o = order("100301:1", "2");
        a.findViewById(R.id.toPay).performClick();
        // The to-pay list must finish loading before row can find the order by its "订单编号: " label.
        AppHost.advance(1500);
        row(AppHost.top().getView(), "订单编号: " + o).findViewById(R.id.tv4).performClick();
        AppHost.advance(1000);
        Dialog d = ShadowDialog.getLatestDialog();
        // button1 is the dialog's positive button, clicked here before any reason has been picked.
        d.findViewById(android.R.id.button1).performClick();
        AppHost.advance(500);
        assertEquals("请选择", OrderJobsTest.toast());
        assertTrue(d.isShowing());
        assertEquals(110, order(o).get("status").getAsInt());
    }

    /** What an order's state forbids is refused, with the server's code and message. */
    @Test
    public void serverRefusesWhatTheStateForbids() {
        OrderJobsTest.start();
        String paid = order("100202:1,100301:1", "2"), unpaid = order("100301:1", "2");
        // Only this order is paid, through payChannel 1; the other stays unpaid for the checks
        // below.
        post("user/pay/pre", "orderId=" + paid + "&payChannel=1");
        assertEquals("1601", code("user/order/cancel", "orderId=" + paid + "&cancelType=1"));
        assertEquals("1605", code("user/order/cancel", "orderId=" + unpaid));
        // Order-sku ids and express paths join the order id and a sku id with a dash, e.g. paid +
        // "-100301".
        assertEquals("1611", code("user/order/cancelOrderSku", "orderSkuId=" + paid + "-100301"));
        assertEquals("1620", code("user/order/express/" + paid + "-100202", ""));
        assertEquals("1640", code("user/order/toUpdateStoreSalePrice", "orderId=" + unpaid));
        assertEquals("1642", code("user/order/updateStoreSalePrice", "orderId=" + paid + "&data=1003:-2.0"));
        assertEquals(110, order(unpaid).get("status").getAsInt());
    }

    /**
     * Returns the response's code field as a string. A response with no code field makes
     * getAsString throw a NullPointerException, which fails the test.
     */
    private static String code(String path, String form) {
        return call(path, form).get("code").getAsString();
    }
}
