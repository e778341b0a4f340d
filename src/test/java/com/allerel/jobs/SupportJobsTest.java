/*
 * Robolectric end-to-end tests of the support screens against the stub shop server: the profile
 * tab, About, both feedback forms, the help centre and the customer-service chat. Each test drives
 * the running app through `AppHost` by clicking views, waiting with `AppHost.advance` and checking
 * the fragment on top, then reads the stub server's records (`ShopSupport`, the user's orders and
 * cart) to confirm the effect. The shared static helpers below (`profileTab`,
 * `profileFromReturns`, `open`, `back`, `click`, `find`, `me`, `count`) are also imported by other
 * test classes. Every step assumes the previous one left the expected screen on top, so the order
 * of calls inside a test matters.
 */
package com.allerel.jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allerel.R;
import com.allerel.gui.fragment.AboutFragment;
import com.allerel.gui.fragment.FeedbackFragment;
import com.allerel.gui.fragment.HelpCenterFragment;
import com.allerel.gui.fragment.ProfileFragment;
import com.allerel.gui.fragment.WebViewFragment;
import com.allerel.gui.fragment.feedback.FeedbackDetail;
import com.allerel.gui.fragment.feedback.FeedbackEdit;
import com.allerel.gui.fragment.feedback.FeedbackList;
import com.allerel.gui.fragment.retreat.RetreatCart;
import com.allerel.gui.fragment.retreat.RetreatComplete;
import com.allerel.gui.fragment.retreat.RetreatDetail;
import com.allerel.gui.fragment.SettingFragment;
import com.allerel.host.AppHost;
import com.allerel.stubserver.Shop;
import com.allerel.stubserver.ShopReturns;
import com.allerel.stubserver.ShopSupport;
import com.base.common.gui.widget.AddImageView;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Support jobs: about, the profile pages, feedback, the help centre and the customer-service chat. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class SupportJobsTest {
    /**
     * `PHONE` is both the number typed at login in `profileTab` and the key `me()` uses to find
     * that user on the stub server. `CHAT` is the class name each started chat intent's component
     * is compared against.
     */
    static final String PHONE = "13800138000", CHAT = MQConversationActivity.class.getName();

    /** The profile tab shows the server's menu, and after a return to it the order counts and the cart badge. */
    @Test
    public void profileTabShowsServerMenuOrderCountsAndBadges() {
        // Logs in and lands on the profile tab before any server data is changed, so the order
        // counts and the cart badge are not yet up to date.
        profileTab();
        // Creates an order and a cart entry on the server after the tab has already drawn, so the
        // later asserts can only pass once the tab refreshes.
        OrderJobsTest.order("100301:1", "1");
        OrderJobsTest.post("user/cart/v2/add", "skus=100101:2");
        // Keeps the profile tab's view; the asserts after `back()` read the same view object.
        View v = AppHost.top().getView();
        assertTrue(AppHost.texts(v).containsAll(java.util.Arrays.asList("小美", "我的订单", "查看全部订单", "优惠券", "收货地址")));
        // Going to Settings and back is the return to the tab that makes it reload its counts.
        open(R.id.parSetting, SettingFragment.class);
        back();
        // The `message1` count must equal the number of this user's server orders whose status is
        // 110, as computed by `count`.
        assertEquals(String.valueOf(count(110)), ((TextView) v.findViewById(R.id.message1)).getText().toString());
        // The badge is the sum of all cart quantities. With only the entry just added
        // (`100101:2`), it reads "2".
        assertEquals(String.valueOf(me().cart.values().stream().mapToInt(Integer::intValue).sum()),
                ((TextView) v.findViewById(R.id.text1)).getText().toString());
        click(v, "设置");
        assertTrue(AppHost.top() instanceof SettingFragment);
    }

    /** About shows the version; five quick taps on the icon show the channel, five slow ones nothing. */
    @Test
    public void aboutShowsVersionAndChannelOnFiveQuickTaps() {
        profileTab();
        open(R.id.parSetting, SettingFragment.class);
        View about = open(R.id.fragment_setting_about_us, AboutFragment.class).findViewById(R.id.about_icon);
        assertTrue(AppHost.texts(AppHost.top().getView()).contains("V1.0_1"));
        int shown = ShadowToast.shownToastCount();
        // Five taps 200 apart count as slow: no new toast may appear, so the toast count must stay
        // at the value saved before the loop.
        for (int i = 0; i < 5; i++) {
            about.performClick();
            AppHost.advance(200);
        }
        assertEquals(shown, ShadowToast.shownToastCount());
        // Five taps with no time passing between them form the quick sequence. The toast is only
        // checked after the 300 wait.
        for (int i = 0; i < 5; i++) about.performClick();
        AppHost.advance(300);
        assertEquals("version V1.0 channel allerel", AccountJobsTest.toast());
    }

    /** The older profile page, which a finished return request opens, shows the user and the counts. */
    @Test
    public void profileFromReturnsShowsUserAndCounts() {
        View v = profileFromReturns();
        assertEquals("小美", ((TextView) v.findViewById(R.id.tvName)).getText().toString());
        assertEquals("普通会员", ((TextView) v.findViewById(R.id.tvLevel)).getText().toString());
        // The count field is empty when no order has status 110, and otherwise shows the number.
        assertEquals(count(110) > 0 ? String.valueOf(count(110)) : "", ((TextView) v.findViewById(R.id.message1)).getText().toString());
    }

    /** Feedback with a picture from Settings: uploaded to the server, then shown in the list and the detail. */
    @Test
    public void feedbackWithPictureShowsInListAndDetail() throws Exception {
        profileTab();
        open(R.id.parSetting, SettingFragment.class);
        View edit = open(R.id.parFeedback, FeedbackEdit.class);
        assertEquals("请描述您遇到的问题或建议（不少于5个字），可附上截图，我们会尽快回复您。", ((EditText) edit.findViewById(R.id.edit)).getHint().toString());
        ((EditText) edit.findViewById(R.id.edit)).setText("商品详情页图片加载太慢");
        // The image button opens a dialog; its album button starts the picker for a result.
        edit.findViewById(R.id.img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.image_selector_button_album).performClick();
        Activity a = AppHost.top().getActivity();
        // Takes the intent the app started for a result, so the reply below goes to the same
        // request.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // Answers the picker as the selector would: `RESULT_OK` with a `selector_results` list
        // holding one JPEG path.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selector_results", new ArrayList<>(Collections.singletonList(picture()))));
        edit.findViewById(R.id.commit).performClick();
        // Gives the upload time to finish before the confirmation dialog is read.
        AppHost.advance(3000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.advance(2000);
        assertEquals(FeedbackList.class, AppHost.top().getClass());
        // Entry 0 of the server's feedback list is taken as this submission.
        JsonObject sent = ShopSupport.feedbacks(me()).get(0);
        assertEquals("商品详情页图片加载太慢", sent.get("content").getAsString());
        String pic = sent.getAsJsonArray("pics").get(0).getAsString();
        // The picture URL the server stored must serve a non-empty body, which shows the file was
        // actually uploaded.
        assertTrue(http(pic) > 0);
        click(AppHost.top().getView(), "商品详情页图片加载太慢");
        assertEquals(FeedbackDetail.class, AppHost.top().getClass());
        assertTrue(AppHost.texts(AppHost.top().getView()).contains("商品详情页图片加载太慢"));
        // The detail's image view must hold exactly the one server URL, not the local file path.
        assertEquals(Collections.singletonList(pic), ((AddImageView) AppHost.top().getView().findViewById(R.id.addImage)).getAllFilePath());
    }

    /** Feedback with two pictures that share a file name (from two folders): both pictures reach the server. */
    @Test
    public void feedbackWithTwoSameNamedPicturesSendsBoth() throws Exception {
        profileTab();
        open(R.id.parSetting, SettingFragment.class);
        View edit = open(R.id.parFeedback, FeedbackEdit.class);
        ((EditText) edit.findViewById(R.id.edit)).setText("两张图片都要上传");
        edit.findViewById(R.id.img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.image_selector_button_album).performClick();
        Activity a = AppHost.top().getActivity();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        ArrayList<String> pics = new ArrayList<>();
        // The two widths, 64 and 32, make the two files distinguishable after upload. Both are
        // named `IMG_0001.jpg` but sit in separate temp directories.
        for (int w : new int[]{64, 32}) {
            File dir = java.nio.file.Files.createTempDirectory("pick").toFile();
            File f = new File(dir, "IMG_0001.jpg");
            ImageIO.write(new BufferedImage(w, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
            pics.add(f.getAbsolutePath());
        }
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selector_results", pics));
        edit.findViewById(R.id.commit).performClick();
        AppHost.advance(3000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.advance(2000);
        JsonObject sent = ShopSupport.feedbacks(me()).get(0);
        assertEquals(2, sent.getAsJsonArray("pics").size());
        java.util.Set<Integer> widths = new java.util.HashSet<>();
        for (int i = 0; i < 2; i++)
            widths.add(ImageIO.read(new java.net.URL(sent.getAsJsonArray("pics").get(i).getAsString())).getWidth());
        // Two distinct widths among the served pictures prove the server got both files, not one
        // file stored twice.
        assertEquals(2, widths.size());
    }

    /** The older feedback form that Settings opens sends the text; the server keeps it with the rest. */
    @Test
    public void olderFeedbackFormSends() {
        profileTab();
        open(R.id.parSetting, SettingFragment.class);
        View form = open(R.id.fragment_setting_feedback, FeedbackFragment.class);
        ((EditText) form.findViewById(R.id.feedback_edit_text)).setText("希望支持货到付款");
        form.findViewById(R.id.profile_setting_save_button).performClick();
        // Waits for the submit request and its toast.
        AppHost.advance(1500);
        assertEquals("提交成功", AccountJobsTest.toast());
        assertEquals("希望支持货到付款", ShopSupport.feedbacks(me()).get(0).get("content").getAsString());
        // After a successful send, the form clears its text field.
        assertEquals("", ((EditText) form.findViewById(R.id.feedback_edit_text)).getText().toString());
    }

    /** The help centre (from the older profile page) lists the server's topics; a topic opens its page. */
    @Test
    public void helpCentreTopicOpensItsPage() throws Exception {
        profileFromReturns();
        // `parHelper` is a view on the older profile page that `profileFromReturns` leaves on top.
        View help = open(R.id.parHelper, HelpCenterFragment.class);
        assertTrue(AppHost.texts(help).containsAll(java.util.Arrays.asList("购物指南", "如何下单", "售后服务", "退货流程")));
        click(help, "退货流程");
        assertEquals(WebViewFragment.class, AppHost.top().getClass());
        assertTrue(AppHost.texts(AppHost.top().getView()).contains("退货流程"));
        WebView web = (WebView) find(AppHost.top().getView(), WebView.class);
        // The topic's page is loaded from the stub server's `help` path with `topic=3`; the URL
        // may carry more after that prefix.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(AppHost.server().baseUrl() + "help?topic=3"));
        // Fetches the loaded URL directly and checks that the served HTML contains the topic's
        // heading and paragraph.
        assertTrue(new java.util.Scanner(new java.net.URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next()
                .contains("<h1>退货流程</h1><p>确认收货后在订单详情中申请售后，寄回商品并填写物流单号，仓库验收后办理退款。</p>"));
    }

    /** The chat opens from the help centre's service button and from the home and category tabs'. */
    @Test
    public void customerServiceChatOpens() {
        profileFromReturns();
        open(R.id.parHelper, HelpCenterFragment.class);
        Activity a = AppHost.top().getActivity();
        click(AppHost.top().getView(), "联系客服");
        // `getNextStartedActivity` consumes the recorded intent. Each later check therefore sees
        // only the intent started by the click just before it.
        assertEquals(CHAT, shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Switches to the home tab. The second and third chat buttons are reached on the home and
        // category tabs.
        AppHost.top().getActivity().findViewById(R.id.tab_bar_home).performClick();
        AppHost.advance(2000);
        a.findViewById(R.id.imgSever).performClick();
        assertEquals(CHAT, shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.tab_bar_market).performClick();
        AppHost.advance(2000);
        AppHost.top().getView().findViewById(R.id.imgSever).performClick();
        assertEquals(CHAT, shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Signed in, the older profile page as RetreatComplete's "see the result" opens it (under the return's detail), after a return of a received dress. */
    static View profileFromReturns() {
        OrderJobsTest.start();
        // Before any order is made, so the new return is not counted against the quota.
        ShopReturns.all.remove(me());   // the whole returns quota again (one server serves all the tests of a class)
        // Makes a received order for the item, agrees to the returns terms on the server, then
        // opens the "return" menu list.
        ReturnsJobsTest.received("100101:1");
        OrderJobsTest.post("user/returnsAccount/agree", "");
        View list = ReturnsJobsTest.menu("我要退货");
        // `tv4` on the item's row starts the return and adds the item to the return cart.
        OrderJobsTest.row(list, "碎花雪纺连衣裙").findViewById(R.id.tv4).performClick();
        AppHost.advance(1500);
        View cart = open(R.id.cartNum, RetreatCart.class);
        // The rule checkbox is ticked before `commit`; `LegacyOrderJobsTest.sure()` then confirms
        // the submission.
        cart.findViewById(R.id.readRule).performClick();
        cart.findViewById(R.id.commit).performClick();
        LegacyOrderJobsTest.sure();
        assertEquals(RetreatComplete.class, AppHost.top().getClass());
        // From the completion screen, "see the result" opens the return detail; going back from it
        // must land on the older `ProfileFragment`.
        open(R.id.toResult, RetreatDetail.class);
        back();
        assertEquals(ProfileFragment.class, AppHost.top().getClass());
        return AppHost.top().getView();
    }

    /** A small JPEG on the device, as the picture picker returns it. */
    static String picture() throws Exception {
        // Writes a 64×48 RGB image, which is all black, as a JPEG to a temp file and returns its
        // absolute path.
        File f = File.createTempFile("pick", ".jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f.getAbsolutePath();
    }

    /** The size of what the server serves at the url. */
    static int http(String url) throws Exception {
        // Reads the response one byte at a time until `read` returns -1, counting the bytes.
        java.io.InputStream in = new java.net.URL(url).openStream();
        int n = 0;
        while (in.read() >= 0) n++;
        return n;
    }

    /** From the start to the profile tab, logging in on the way as LoginFm asks. */
    static void profileTab() {
        // Starts the app and waits 5000 for the first screen.
        AppHost.launch();
        AppHost.advance(5000);
        // `tvSkip` is optional: it is clicked only if that screen has it.
        View skip = AppHost.top().getView().findViewById(R.id.tvSkip);
        if (skip != null) skip.performClick();
        AppHost.advance(2000);
        AppHost.top().getActivity().findViewById(R.id.tab_bar_profile).performClick();
        AppHost.advance(2000);
        // Starts from the password field and climbs parents until a container that also holds the
        // phone field is found; the login button is looked up in that same container.
        View pwd = AppHost.top().getView().findViewById(R.id.edPwd), form = pwd;
        while (form.findViewById(R.id.edPhone) == null) form = (View) form.getParent();
        ((EditText) form.findViewById(R.id.edPhone)).setText(PHONE);
        ((EditText) pwd).setText("123456");
        // Logs in with `PHONE` and the fixed password, then waits 3000 for the request.
        form.findViewById(R.id.tvLogin).performClick();
        AppHost.advance(3000);
    }

    static Shop.User me() {
        // Reads the live user record from the stub server, so its orders, cart and feedback
        // reflect every change the app has made.
        return AppHost.server().shop().users.get(PHONE);
    }

    static int count(int status) {
        // Counts this user's orders whose `status` field equals the argument. It returns 0 when
        // none match.
        int n = 0;
        for (JsonObject o : me().orders) if (o.get("status").getAsInt() == status) n++;
        return n;
    }

    /** Clicks the view with the id on the top screen and returns the screen it opens. */
    static View open(int id, Class<? extends Fragment> expected) {
        // Clicks the view on the current top screen, waits 1500, then fails unless the new top
        // fragment is exactly `expected`. It returns that fragment's view for further lookups.
        AppHost.top().getView().findViewById(id).performClick();
        AppHost.advance(1500);
        assertEquals(expected, AppHost.top().getClass());
        return AppHost.top().getView();
    }

    static void back() {
        // Sends a system back press to the top fragment's activity and waits 1500 for the
        // transition.
        AppHost.top().getActivity().onBackPressed();
        AppHost.advance(1500);
    }

    /** Clicks the list row (or view) that shows the text. */
    static void click(View root, String text) {
        // `find` returns the first view whose text matches. The climb then goes up to the nearest
        // ancestor with a click listener, such as a list row, and assumes one exists.
        View t = find(root, text);
        while (!t.hasOnClickListeners()) t = (View) t.getParent();
        t.performClick();
        AppHost.advance(1500);
    }

    /**
     * Depth-first, pre-order search that returns the first match, or null if there is none. `text`
     * may be a `String`, matched against a `TextView`'s whole text, or a `Class`, matched with
     * `isInstance`.
     */
    static View find(View v, Object text) {
        // `&&` binds tighter than `||`, so this reads as two alternatives: a `TextView` with equal
        // text, or a view of the given class.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) || text instanceof Class && ((Class<?>) text).isInstance(v)) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
