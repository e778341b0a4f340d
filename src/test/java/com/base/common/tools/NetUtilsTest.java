/*
 * Sends a real GET through NetUtils to a JDK HttpServer on the loopback interface and checks both
 * ends. The server handler records the query string and the datasource header it received, then
 * answers with a success envelope. The callback stores the parsed CartObj, and the test pumps the
 * main looper until it arrives. The server is stopped in finally, and the assertions run only
 * after that.
 */
package com.base.common.tools;

import com.allerel.obj.CartObj;
import com.base.common.AbsNetRequestCallback;
import com.base.common.gui.activity.BaseApplicaton;
import com.base.framework.net.ObjectContainer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;

/** A GET through NetUtils to a server on this machine, answered on the main thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplicaton.class)
public class NetUtilsTest {

    /**
     * Written by the server's handler thread and by the callback, and read only after the polling
     * loop ends.
     */
    private String query;
    private String datasource;
    private CartObj received;

    @Test
    public void getterSendsQueryAndHeadersAndDeliversTheEnvelopeData() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from getAddress when the
        // URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cart", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                query = exchange.getRequestURI().getQuery();
                datasource = exchange.getRequestHeaders().getFirst("datasource");
                byte[] body = "{\"code\":1000,\"message\":\"\",\"data\":{\"goodsId\":7,\"goodsName\":\"Coat\"}}".getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
                // The exact body length is sent, so the client reads a fixed-length response.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        try {
            // Only onSuccess is overridden, so any other outcome leaves received null. The final
            // assertion then throws instead of failing on a value.
            AbsNetRequestCallback<CartObj> callback = new AbsNetRequestCallback<CartObj>() {
                @Override
                protected void onSuccess(ObjectContainer response) {
                    received = (CartObj) response.getResult();
                }
            };
            callback.setClass(CartObj.class);
            NetUtils.newGetter(RuntimeEnvironment.getApplication()).addQueryStringParameter("goodsId", "7")
                    .send("http://127.0.0.1:" + server.getAddress().getPort() + "/cart", callback);
            // Up to 1000 rounds of 10 ms, about ten seconds, for the answer to reach the main
            // looper.
            for (int i = 0; i < 1000 && received == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
        } finally {
            server.stop(0);
        }
        assertEquals("goodsId=7", query);
        // NetUtils adds a datasource header of "3" itself; the test never sets it.
        assertEquals("3", datasource);
        assertEquals("Coat", received.getGoodsName());
    }
}
