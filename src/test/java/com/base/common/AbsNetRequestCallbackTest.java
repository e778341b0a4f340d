/*
 * Feeds raw response bodies to AbsNetRequestCallback through its HTTP-layer onSuccess and checks
 * which of its three protected hooks each body reaches. The Recorder subclass turns every hook
 * into a string in event, and on success also keeps the ObjectContainer. deliver then pumps the
 * main looper until event is set, so the checks also cover answers that arrive later on that
 * looper.
 */
package com.base.common;

import com.allerel.obj.CartObj;
import com.base.common.gui.activity.BaseApplicaton;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.http.ResponseInfo;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** The server's envelope {code, message, data} and what each code turns into for the screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplicaton.class)
public class AbsNetRequestCallbackTest {

    /**
     * Each hook overwrites event, so the last hook called wins; container is set only by
     * onSuccess, so it stays null after a failure.
     */
    private static class Recorder extends AbsNetRequestCallback<CartObj> {
        String event;
        ObjectContainer container;

        @Override
        protected void onSuccess(ObjectContainer response) {
            container = response;
            event = "success";
        }

        @Override
        protected void onSessionFail(String msg) {
            event = "session:" + msg;
        }

        @Override
        protected void onResError(String code, String msg) {
            event = "error:" + code;
        }
    }

    /** Hands the body to the callback as the HTTP layer does, and waits for its answer. */
    private static Recorder deliver(String body) throws InterruptedException {
        Recorder callback = new Recorder();
        // Without setClass the callback is not told which type to parse data into.
        callback.setClass(CartObj.class);
        callback.onSuccess(new ResponseInfo<String>(new Header[0], body));
        // Up to 500 rounds of 10 ms, about five seconds. If nothing arrives, event stays null and
        // the caller's assertEquals fails rather than hanging.
        for (int i = 0; i < 500 && callback.event == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return callback;
    }

    @Test
    public void successParsesDataIntoTheSetClass() throws Exception {
        Recorder one = deliver("{\"code\":1000,\"message\":\"\",\"data\":{\"goodsId\":7,\"goodsName\":\"Coat\"}}");
        assertEquals("success", one.event);
        CartObj cart = (CartObj) one.container.getResult();
        assertEquals(7, cart.getGoodsId());
        assertEquals("Coat", cart.getGoodsName());

        // A code given as the string "1000" also counts as success, and an array under data comes
        // back as a List of CartObj instead of a single object.
        Recorder list = deliver("{\"code\":\"1000\",\"data\":[{\"goodsId\":2}]}");
        assertEquals("success", list.event);
        List<CartObj> carts = (List<CartObj>) list.container.getResult();
        assertEquals(1, carts.size());
        assertEquals(2, carts.get(0).getGoodsId());
    }

    @Test
    public void otherCodesGoToSessionFailOrResError() throws Exception {
        // Code 1050 goes to onSessionFail with the server message. Code 2001 goes to onResError
        // with its code. A non-JSON body and a body with no code both come back as code "-1".
        assertEquals("session:please log in", deliver("{\"code\":1050,\"message\":\"please log in\"}").event);
        assertEquals("error:2001", deliver("{\"code\":2001,\"message\":\"sold out\"}").event);
        assertEquals("error:-1", deliver("<html>busy</html>").event);
        assertEquals("error:-1", deliver("{\"message\":\"no code\"}").event);
    }
}
