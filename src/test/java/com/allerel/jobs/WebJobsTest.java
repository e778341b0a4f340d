/*
 * Robolectric tests of the web pages and article screens that the home page's board opens,
 * together with two goods-detail actions. `board` scrolls the home list to an entry and taps it.
 * `follow` hands a link straight to the web view's client, as a tap inside the page would.
 * `started` runs the `ArticleActivity` that Robolectric only recorded. Results are checked on
 * screen and in the stub server's records (`Shop.User`, `ShopWeb`), which the tests also read or
 * preset before acting.
 */
package com.allerel.jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import com.allerel.R;
import com.allerel.gui.activity.ArticleActivity;
import com.allerel.gui.fragment.ImgFragment;
import com.allerel.gui.fragment.WebViewFragment;
import com.allerel.gui.fragment.goods.GoodsDetailFragment;
import com.allerel.gui.fragment.login.LoginFm;
import com.allerel.gui.widget.dialog.AdDialog;
import com.allerel.host.AppHost;
import com.allerel.stubserver.Shop;
import com.allerel.stubserver.ShopWeb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Users are looked up by the same phone number that `BrowseJobsTest`'s login uses; `home()` gives
 * a logged-out home screen and `loggedInHome()` a logged-in one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1500dp")
public class WebJobsTest {
    /** Taps the entry of the home page's board that shows title. */
    private static void board(Fragment home, String title) {
        // Closes the ad dialog if one is showing, since it would sit over the list.
        if (BrowseJobsTest.shown(AdDialog.class) != null) BrowseJobsTest.shown(AdDialog.class).dismiss();
        AbsListView list = (AbsListView) home.getView().findViewById(R.id.list);
        // Moves the list's selection one index at a time until a view with the title is laid out.
        // If the title never appears, this loop does not end.
        for (int i = 0; BrowseJobsTest.withText(list, title) == null; i++) {
            list.setSelection(i);
            AppHost.settle();
        }
        BrowseJobsTest.tap(list, title);
    }

    private static WebView webView(View v) {
        // Depth-first search for the first `WebView` at or below `v`; returns null if there is
        // none.
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    /** The links of the page the server sends for url. */
    private static List<String> links(String url) throws Exception {
        // Downloads the whole page as one string; the `\A` delimiter makes `next()` return
        // everything.
        String html = new Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        List<String> out = new ArrayList<>();
        // Captures each double-quoted `href` value; for example, `href="coupon::1"` adds
        // `coupon::1`.
        for (Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(html); m.find(); ) out.add(m.group(1));
        return out;
    }

    /** A link tapped in the page: the web view's client decides whether the app takes it. */
    private static boolean follow(WebView w, String url) {
        // Returns true when the app handles the link itself and false when the web view should
        // load it. The wait afterwards lets any screen it opens appear.
        boolean taken = shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
        AppHost.advance(1500);
        return taken;
    }

    private static String toast() {
        // Assumes the latest toast's view is a single `TextView`.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void webPageLinksOpenScreensAndClaimCoupon() throws Exception {
        board(BrowseJobsTest.loggedInHome(), "春季专题");
        Fragment web = AppHost.top();
        assertTrue(web instanceof WebViewFragment);
        WebView w = webView(web.getView());
        String url = shadowOf(w).getLastLoadedUrl();
        // The board entry loads the server's activity page with `param=1&app=1`. The URL is passed
        // as the assert message so a mismatch shows what was loaded.
        assertTrue(url, url.startsWith(AppHost.server().baseUrl() + "activity?param=1&app=1"));
        List<String> links = links(url);
        // The page must offer the app's own `coupon::` and `goods::` link schemes.
        assertTrue(links.toString(), links.contains("coupon::1") && links.contains("goods::1001"));

        Shop.User me = AppHost.server().shop().users.get("13800138000");
        // Removes any coupon with sid 1 from the user, so the first claim below is always new.
        for (java.util.Iterator<com.google.gson.JsonObject> i = me.coupons.iterator(); i.hasNext(); ) if ("1".equals(i.next().get("couponSid").getAsString())) i.remove();
        assertTrue(follow(w, "coupon::1"));
        assertEquals("领取成功!", toast());
        // A successful claim appends sid 1 as the user's last coupon.
        assertEquals("1", me.coupons.get(me.coupons.size() - 1).get("couponSid").getAsString());
        // Claiming the same coupon a second time gives the "already claimed" toast instead.
        follow(w, "coupon::1");
        assertEquals("您已领取过该优惠券", toast());

        // A `goods::` link opens the goods detail for that id.
        assertTrue(follow(w, "goods::1001"));
        assertTrue(AppHost.top() instanceof GoodsDetailFragment);
        assertTrue(BrowseJobsTest.listTexts((AbsListView) AppHost.find(R.id.listView)).contains("碎花雪纺连衣裙"));
    }

    @Test
    public void webPageLoginLinkReloadsWithSessionAndOtherLinks() {
        board(BrowseJobsTest.home(), "春季专题");
        Fragment web = AppHost.top();
        WebView w = webView(web.getView());
        // A link to the server's own activity page is not taken, so the web view loads it itself.
        assertFalse(follow(w, AppHost.server().baseUrl() + "activity?param=2"));
        // The weixin scheme is taken by the app, but no new screen opens: the web page stays on
        // top.
        assertTrue(follow(w, "weixin://dl/business"));
        assertTrue(AppHost.top() == web);

        // `login::` opens the login screen. After signing in, the web screen is back on top and
        // has reloaded with the session id and the original `param=1`.
        assertTrue(follow(w, "login::"));
        signIn();
        assertTrue(AppHost.top() == web);
        String url = shadowOf(w).getLastLoadedUrl();
        assertTrue(url, url.contains("sessionId=" + com.base.common.UserSession.getInstance().getSessionId()) && url.contains("param=1"));

        // A shop web link whose hash route is `goods/1002` is taken by the app and opens that
        // goods' detail.
        assertTrue(follow(w, "http://m.shop.example/web/page/#/goods/1002?from=h5"));
        assertTrue(AppHost.top() instanceof GoodsDetailFragment);
        assertTrue(BrowseJobsTest.listTexts((AbsListView) AppHost.find(R.id.listView)).contains("收腰针织连衣裙"));
    }

    /** Signs in on the login screen on top with the password. */
    private static void signIn() {
        assertTrue(AppHost.top() instanceof LoginFm);
        BrowseJobsTest.signIn();
    }

    /** The activity the screen on top started, run as the system would (Robolectric only records it). */
    private static Activity started() {
        Intent started = shadowOf(AppHost.top().getActivity()).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), started.getComponent().getClassName());
        // Builds and runs the recorded activity through its full start-up using the intent the app
        // sent, then waits for its loads.
        Activity a = Robolectric.buildActivity(ArticleActivity.class, started).setup().get();
        AppHost.advance(1000);
        return a;
    }

    /** The article opens as the home board's page switch starts it. */
    private static Activity article(String title) {
        // Logs in first, so the article shows its purchase state for that user.
        board(BrowseJobsTest.loggedInHome(), title);
        return started();
    }

    @Test
    public void articleVideoBoughtFromWallet() {
        Activity a = article("直播课堂");
        Shop.User me = AppHost.server().shop().users.get("13800138000");
        double balance = me.balance;
        // The article's web view loads video 1's page.
        assertTrue(shadowOf(webView(a.getWindow().getDecorView())).getLastLoadedUrl().endsWith("articleios/1?video=1"));
        assertEquals("9.9元", ((TextView) a.findViewById(R.id.tv_liveprice)).getText().toString());
        assertTrue(((TextView) a.findViewById(R.id.tv_livestate)).getText().toString().startsWith("直播中"));

        a.findViewById(R.id.article_tab_bar_collect).performClick();
        AppHost.advance(500);
        // The collect tab records article "1" under this user on the server.
        assertTrue(ShopWeb.of(AppHost.server().shop()).collected.get(me).contains("1"));

        a.findViewById(R.id.tv_buy).performClick();
        AppHost.advance(1500);
        // The wallet line shows the balance read before paying, to two decimals; a balance of 50
        // gives "可用余额：50.00元".
        assertEquals(String.format("可用余额：%.2f元", balance), ((TextView) a.findViewById(R.id.pay_view_wallet_balance)).getText().toString());
        a.findViewById(R.id.pay_view_wallet_layout).performClick();
        a.findViewById(R.id.pay_view_button).performClick();
        AppHost.advance(1500);
        assertEquals(a.getString(R.string.pay_success), toast());
        // Paying from the wallet takes exactly the price of 9.9 from the server balance.
        assertEquals(balance - 9.9, me.balance, 0.001);
        assertTrue(ShopWeb.of(AppHost.server().shop()).bought.get(me).contains("11"));
        // Once bought, the cover is hidden and the play button is shown.
        assertEquals(View.GONE, a.findViewById(R.id.rl_cover).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void articleVideoShortWalletAndWeixinStayUnpaid() {
        Activity a = article("设计师访谈");
        Shop.User me = AppHost.server().shop().users.get("13800138000");
        double balance = me.balance;
        // The shortfall is the price of 199 minus the balance; with a balance of 50, the message
        // names 149.00.
        String shortBy = String.format("余额不足，还需支付%.2f元", 199 - balance);
        a.findViewById(R.id.tv_buy).performClick();
        AppHost.advance(1500);
        a.findViewById(R.id.pay_view_wallet_layout).performClick();
        assertEquals(shortBy, ((TextView) a.findViewById(R.id.pay_view_wallet_tip_text)).getText().toString());
        a.findViewById(R.id.pay_view_button).performClick();
        AppHost.advance(500);
        // Pressing pay with too little balance only repeats the shortfall message as a toast.
        assertEquals(shortBy, toast());

        a.findViewById(R.id.pay_view_cb_wx_layout).performClick();
        a.findViewById(R.id.pay_view_button).performClick();
        AppHost.advance(1500);
        assertEquals(a.getString(R.string.unsupport_weixin), toast());
        ShopWeb web = ShopWeb.of(AppHost.server().shop());
        com.google.gson.JsonObject order = null;
        // Picks the server's order for video "12"; the buy tap is expected to have created it.
        for (com.google.gson.JsonObject o : web.orders.values()) if ("12".equals(o.get("videoId").getAsString())) order = o;
        // Neither payment attempt completes the order: its state stays 0, the video is not bought
        // and the balance is unchanged.
        assertEquals(0, order.get("orderState").getAsInt());
        assertFalse(web.bought.containsKey(me) && web.bought.get(me).contains("12"));
        assertEquals(balance, me.balance, 0.001);
    }

    @Test
    public void articleVideoAsksLoginThenReopens() {
        board(BrowseJobsTest.home(), "设计师访谈");
        Activity a = started();
        // Logged out, the cover is hidden and `play` is reachable. Tapping it finishes this
        // activity and opens login.
        assertEquals(View.GONE, a.findViewById(R.id.rl_cover).getVisibility());
        a.findViewById(R.id.play).performClick();
        AppHost.advance(1000);
        assertTrue(a.isFinishing());
        signIn();
        // After signing in, the article is started again and now shows the price and a buy button.
        a = started();
        assertEquals("199.0元", ((TextView) a.findViewById(R.id.tv_liveprice)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_buy).getVisibility());
    }

    @Test
    public void goodsPicturesOpenImageViewer() {
        AbsListView list = (AbsListView) BrowseJobsTest.home().getView().findViewById(R.id.list);
        BrowseJobsTest.listTexts(list);
        BrowseJobsTest.tap(list, "碎花雪纺连衣裙");
        View banner = AppHost.find(R.id.banner);
        ViewGroup pager = (ViewGroup) banner.findViewById(R.id.flipper_contents_container);
        // Clicks only the banner page whose left edge equals the pager's scroll offset, which is
        // the page currently in view.
        for (int i = 0; i < pager.getChildCount(); i++) if (pager.getChildAt(i).getLeft() == pager.getScrollX()) pager.getChildAt(i).performClick();
        AppHost.advance(1500);
        Fragment img = AppHost.top();
        assertTrue(img instanceof ImgFragment);
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) img.getView().findViewById(R.id.flipper_contents_container);
        // The viewer opened from the banner must hold three pictures.
        assertEquals(3, pages.getAdapter().getCount());
    }

    @Test
    public void uncollectFromGoodsDetail() {
        AbsListView list = (AbsListView) BrowseJobsTest.loggedInHome().getView().findViewById(R.id.list);
        Shop.User me = AppHost.server().shop().users.get("13800138000");
        // Makes sure goods 1001 is collected before its detail opens, so the label starts as
        // collected.
        if (!me.collects.contains("1001")) me.collects.add("1001");
        BrowseJobsTest.listTexts(list);
        BrowseJobsTest.tap(list, "碎花雪纺连衣裙");
        TextView label = (TextView) AppHost.find(R.id.tvShou);
        assertEquals("已收藏", label.getText().toString());
        label.performClick();
        AppHost.advance(1000);
        // One tap removes the goods from the user's collection on the server and switches the
        // label back.
        assertFalse(me.collects.contains("1001"));
        assertEquals("收藏", label.getText().toString());
    }
}
