package com.allerel.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.allerel.R;
import com.allerel.gui.fragment.AddressDetailFragment;
import com.allerel.gui.fragment.BuyerGoodsListFragment;
import com.allerel.gui.fragment.BuyerUploadFragment;
import com.allerel.gui.fragment.FollowWeiXinFragment;
import com.allerel.gui.fragment.GoodsEventFragment;
import com.allerel.gui.fragment.HistoryFragment;
import com.allerel.gui.fragment.LoginFragment;
import com.allerel.gui.fragment.ReplenishmentFragment;
import com.allerel.gui.fragment.ValidateCodeFragment;
import com.allerel.gui.fragment.VideoFragment;
import com.allerel.gui.fragment.home.AppHomeFragment;
import com.allerel.gui.fragment.login.ResetPwd;
import com.allerel.host.AppHost;
import com.allerel.manager.UserManager;
import com.allerel.obj.addressVo;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.intent.IntentHelper;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static com.allerel.jobs.AccountJobsTest.type;
import static com.allerel.jobs.BrowseJobsTest.click;
import static com.allerel.jobs.BrowseJobsTest.home;
import static com.allerel.jobs.OrderJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older top-level screens (buyer upload, older login and home, history, address detail ...): nothing opens most of them, so tests open them directly. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1500dp")
public class OlderScreensJobsTest {

    static View open(Class<?> screen, Bundle args) {
        FragmentManager.getInstance().openFragments(IntentHelper.getInstance().createMultipleBuilder().addTarget(screen, args).getIntents());
        AppHost.advance(1500);
        return AppHost.top().getView();
    }

    /** Taps a picture slot, then the album button, and answers with a new picture as the gallery would. */
    static void pick(View v, int slot) throws Exception {
        v.findViewById(slot).performClick();
        v.findViewById(R.id.image_selector_button_album).performClick();
        Activity a = AppHost.top().getActivity();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        File f = File.createTempFile("pick", ".jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        AppHost.settle();
    }

    static void tap(View v, int id) {
        v.findViewById(id).performClick();
        AppHost.advance(1500);
    }

    static void choose(int item) {
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        AppHost.settle();
    }

    /** Opens the upload form and fills it as a buyer would: two pictures, name, code, price, stall, activity, class, style and one spec. */
    static View buyerForm(String price) throws Exception {
        View v = open(BuyerUploadFragment.class, new Bundle());
        assertEquals("女人街", text(v, R.id.buyer_upload_building_text));
        pick(v, R.id.buyer_upload_grid_0);
        pick(v, R.id.buyer_upload_grid_1);
        type(v, R.id.buyer_upload_goods_name, "雪纺衫");
        type(v, R.id.buyer_upload_goods_code, "A12");
        type(v, R.id.buyer_upload_goods_price, price);
        type(v, R.id.buyer_upload_goods_stall_code, "2F-18");
        tap(v, R.id.buyer_upload_activity_setting);
        choose(0);
        tap(v, R.id.buyer_upload_type_setting);
        choose(1);
        tap(v, R.id.buyer_upload_style_setting);
        click(AppHost.top().getView(), "韩版");
        click(AppHost.top().getView(), "甜美");
        click(AppHost.top().getView(), "韩版");
        tap(AppHost.top().getView(), R.id.special_setting_commit_button);
        tap(v, R.id.buyer_upload_special_setting_button);
        View special = AppHost.top().getView();
        ViewGroup form = fillSpec(special, "20");
        click(special, "添加");
        click(special, "完成");
        AppHost.advance(1500);
        assertEquals(Arrays.asList("周末女装专场", "T恤", "甜美"), Arrays.asList(text(v, R.id.buyer_upload_activity_text), text(v, R.id.buyer_upload_type_setting_text), text(v, R.id.buyer_upload_style_setting_text)));
        return v;
    }

    /** A buyer's new goods (pictures to the qiniu-style upload, specs, activity, class, style) are saved on the server, listed, edited, then deleted. */
    @Test
    public void buyerUploadsListsEditsAndDeletesGoods() throws Exception {
        start();
        View v = buyerForm("35.54");
        tap(v, R.id.buyer_upload_commit_button);
        AppHost.advance(3500);
        assertEquals("上传成功", toast());
        List<JsonObject> mine = AppHost.server().shop().older.goodsOf(me());
        JsonObject saved = mine.get(0);
        assertEquals("雪纺衫 35.5 白色 M 2", saved.get("goodsName").getAsString() + " " + saved.get("goodsTakePrice") + " " + saved.get("colors").getAsString()
                + " " + saved.get("sizes").getAsString() + " " + saved.getAsJsonArray("picList").size());
        assertEquals(1, saved.getAsJsonArray("styleList").size());
        assertEquals(3, saved.getAsJsonArray("styleList").get(0).getAsJsonObject().get("goodsStyleId").getAsInt());   // 甜美's own id
        View list = open(BuyerGoodsListFragment.class, new Bundle());
        assertTrue(AppHost.texts(list).containsAll(Arrays.asList("周末女装专场", "审核中", "￥35.5", "雪纺衫", "白色")));
        BrowseJobsTest.tap(list, "编辑");
        View edit = AppHost.top().getView();
        assertEquals(Arrays.asList("雪纺衫", "35.5", "女人街"), Arrays.asList(text(edit, R.id.buyer_upload_goods_name), text(edit, R.id.buyer_upload_goods_price), text(edit, R.id.buyer_upload_building_text)));
        type(edit, R.id.buyer_upload_goods_name, "雪纺衬衫");
        pick(edit, R.id.buyer_upload_grid_0);
        pick(edit, R.id.buyer_upload_grid_0);
        tap(edit, R.id.buyer_upload_commit_button);
        AppHost.advance(3500);
        assertTrue(AppHost.top() instanceof BuyerGoodsListFragment);
        assertEquals("雪纺衬衫", mine.get(0).get("goodsName").getAsString());
        BrowseJobsTest.tap(list, "删除");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.advance(1500);
        assertEquals("删除成功", toast());
        assertTrue(mine.isEmpty());
    }

    /** Fills the spec form with 白色, M and the given stock; returns the form. */
    static ViewGroup fillSpec(View special, String stock) {
        ViewGroup form = (ViewGroup) BrowseJobsTest.withText(special, "添加").getParent();
        ((EditText) form.getChildAt(0)).setText("白色");
        ((EditText) form.getChildAt(1)).setText("M");
        ((EditText) form.getChildAt(2)).setText(stock);
        return form;
    }

    /** Rules: a stock too large for a number is refused with the spec tip, and the spec form stays open. */
    @Test
    public void specFormRefusesTooLargeStock() {
        start();
        View v = open(BuyerUploadFragment.class, new Bundle());
        tap(v, R.id.buyer_upload_special_setting_button);
        View special = AppHost.top().getView();
        ViewGroup form = fillSpec(special, "99999999999");
        click(special, "添加");
        AppHost.advance(200);
        assertEquals("请设置商品规格", toast());
        assertEquals("", ((TextView) form.getChildAt(4)).getText().toString());
    }

    /** Rules: committing the buyer form without a goods code asks for the code, not for the name already given. */
    @Test
    public void missingGoodsCodeIsAskedFor() throws Exception {
        start();
        View v = open(BuyerUploadFragment.class, new Bundle());
        pick(v, R.id.buyer_upload_grid_0);
        pick(v, R.id.buyer_upload_grid_1);
        type(v, R.id.buyer_upload_goods_name, "雪纺衫");
        v.findViewById(R.id.buyer_upload_commit_button).performClick();
        AppHost.advance(200);
        assertEquals("请输入货号", toast());
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The older code screen checks the code a reset sent and opens the reset page; the older login then signs in with the new password. */
    @Test
    public void olderCodeCheckResetsPasswordThenOlderLoginSignsIn() {
        home();
        View v = codeScreen("13800138002");
        type(v, R.id.validate_code_view_et_code, AppHost.server().shop().sentCode("getbackPwd", "13800138002"));
        tap(v, R.id.validate_code_view_button_next);
        assertTrue(AppHost.top() instanceof ResetPwd);
        View reset = AppHost.top().getView();
        type(reset, R.id.edPhone, "newpass2");
        type(reset, R.id.edCode, "newpass2");
        tap(reset, R.id.tvLogin);
        assertEquals("重置密码成功!", toast());
        oldLogin("13800138002", "newpass2");
        assertEquals("小雨", UserManager.getInstance().getUser().getNickName());
    }

    /** What the find-password piece does before it opens the code screen: asks the server to send a code, then opens the screen with its token. */
    static View codeScreen(String phone) {
        Bundle b = new Bundle();
        b.putString("phone_num", phone);
        b.putString("validateCodeAction", "restPassword");
        b.putString("token", call("getbackPwd/sendValidCode", "phone=" + phone).getAsJsonObject("data").get("token").getAsString());
        return open(ValidateCodeFragment.class, b);
    }

    static void oldLogin(String phone, String pwd) {
        View v = open(LoginFragment.class, new Bundle());
        type(v, R.id.login_view_et_phone, phone);
        type(v, R.id.login_view_et_pw, pwd);
        AppHost.typing();
        v.findViewById(R.id.login_button_login).performClick();
        AppHost.advance(2500);
    }

    /** The older home shows the server's activities and goods; its day row opens the day's feature pages, an activity row the activity's goods. */
    @Test
    public void olderHomeOpensTodayFeatureAndActivity() {
        home();
        View v = open(AppHomeFragment.class, null);
        assertTrue(AppHost.texts(v).containsAll(Arrays.asList("男装特惠", "满199减30", "今日上新", "碎花雪纺连衣裙", "¥59.00")));
        v.findViewById(R.id.toToay).performClick();
        AppHost.advance(2000);
        View today = AppHost.top().getView();
        assertTrue(AppHost.texts(today).containsAll(Arrays.asList("碎花雪纺连衣裙", "收腰针织连衣裙", "纯棉圆领T恤")));
        ((SeekBar) today.findViewById(R.id.seekBar)).setProgress(2);
        AppHost.advance(1000);
        assertEquals("3/3", text(today, R.id.progress));
        AppHost.top().getActivity().onBackPressed();
        AppHost.advance(1000);
        click(v, "男装特惠");
        AppHost.advance(2500);
        assertTrue(AppHost.top() instanceof GoodsEventFragment);
        assertTrue(AppHost.texts().contains("男装特惠"));
    }

    /** A banner of the older home opens its activity's page. */
    @Test
    public void olderHomeBannerOpensItsActivity() {
        home();
        View v = open(AppHomeFragment.class, null);
        ViewGroup pager = (ViewGroup) v.findViewById(R.id.goods_event_banner_view).findViewById(R.id.flipper_contents_container);
        for (int i = 0; i < pager.getChildCount(); i++) if (pager.getChildAt(i).getLeft() == pager.getScrollX()) pager.getChildAt(i).performClick();
        AppHost.advance(2500);
        assertTrue(AppHost.top() instanceof GoodsEventFragment);
        assertTrue(AppHost.texts().contains("春季上新"));
    }

    /** The day's feature pages tell at once which page of how many is shown, before any swipe. */
    @Test
    public void todayFeatureShowsPageCountOnOpen() {
        home();
        View v = open(AppHomeFragment.class, null);
        v.findViewById(R.id.toToay).performClick();
        AppHost.advance(2000);
        assertEquals("1/3", text(AppHost.top().getView(), R.id.progress));
    }

    /** The older history shows the goods the user viewed; clearing empties it on the server and on the screen. */
    @Test
    public void historyShowsViewedGoodsAndClears() {
        start();
        call("item/detail/1001", "");
        call("item/detail/2001", "");
        View v = open(HistoryFragment.class, null);
        assertTrue(AppHost.texts(v).containsAll(Arrays.asList("碎花雪纺连衣裙", "¥59.00")));
        AppHost.typing();
        click(v, "清空");
        AppHost.advance(2000);
        assertEquals("清空成功", toast());
        assertTrue(me().traces.isEmpty());
        assertTrue(AppHost.texts(v).contains("您还没有浏览足迹哦"));
    }

    /** The older replenishment grid shows the goods on sale, best-selling first; a cell's button opens the goods detail, which adds to the cart. */
    @Test
    public void replenishmentGridOpensGoodsToRestock() {
        start();
        me().cart.clear();
        View v = open(ReplenishmentFragment.class, null);
        View cell = BrowseJobsTest.withText(v, "纯棉圆领T恤");
        while (!(cell.getParent() instanceof GridView)) cell = (View) cell.getParent();
        GridView grid = (GridView) cell.getParent();
        assertEquals(0, grid.indexOfChild(cell));
        assertEquals(5, grid.getAdapter().getCount());
        assertFalse(AppHost.texts(v).contains("复古牛仔夹克"));
        assertTrue(AppHost.texts(cell).containsAll(Arrays.asList("¥29.00", "已抢购800件, 拼货成功")));
        tap(cell, R.id.adapter_goods_detail_button);
        LegacyOrderJobsTest.addToCart(AppHost.top().getView(), 0);
        assertEquals(Integer.valueOf(1), me().cart.get("100301"));
    }

    /** The address detail shows an address; set as default and delete change what the server holds. */
    @Test
    public void addressDetailSetsDefaultAndDeletes() {
        start();
        me().addresses.clear();
        post("user/address/save", "userName=张三&phone=13900000000&provinceId=1&provinceName=广东省&cityId=2&cityName=深圳市&distId=3&districtName=南山区&address=科技园1号");
        post("user/address/save", "userName=李四&phone=13900000001&provinceId=1&provinceName=广东省&cityId=2&cityName=深圳市&distId=3&districtName=南山区&address=科技园2号");
        BuyJobsTest.openProfileMenu("收货地址");
        Bundle b = new Bundle();
        for (Object a : BuyJobsTest.localAddresses()) if ("李四".equals(((addressVo) a).getUserName())) b.putSerializable("addressObj", (addressVo) a);
        View v = open(AddressDetailFragment.class, b);
        assertTrue(AppHost.texts(v).containsAll(Arrays.asList("李四", "13900000001", "科技园2号")));
        tap(v, R.id.address_set_default_button);
        assertEquals("设置成功", toast());
        assertEquals(1, me().addresses.get(1).get("defaultFlag").getAsInt());
        v = open(AddressDetailFragment.class, b);
        tap(v, R.id.address_detail_delete);
        assertEquals("删除成功", toast());
        assertEquals(1, me().addresses.size());
        assertEquals("张三", me().addresses.get(0).get("userName").getAsString());
    }

    /** The share page tells that WeChat (a stand-in here) is missing; the video page plays the given address and closes on a tap. */
    @Test
    public void followWeiXinAndVideoPagesRun() {
        home();
        View v = open(FollowWeiXinFragment.class, null);
        click(v, "微信好友");
        AppHost.advance(200);
        assertEquals("未安装微信或版本过低", toast());
        Bundle b = new Bundle();
        b.putString("videoUrl", AppHost.server().baseUrl() + "files/video.mp4");
        FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(VideoFragment.class, b, true), 300L);
        AppHost.advance(1500);
        v = AppHost.top().getView();
        assertEquals(AppHost.server().baseUrl() + "files/video.mp4", shadowOf((VideoView) v.findViewById(R.id.videoView)).getVideoURIString());
        ((View) v.findViewById(R.id.videoView).getParent()).performClick();
        AppHost.advance(1000);
        assertTrue(AppHost.top() instanceof FollowWeiXinFragment);
    }

    /** Rules: the buyer form's own checks and the server's price check; the server's answers to a wrong code and a wrong password. */
    @Test
    public void wrongInputGetsTheCodesOwnMessages() throws Exception {
        start();
        View v = open(BuyerUploadFragment.class, new Bundle());
        v.findViewById(R.id.buyer_upload_commit_button).performClick();
        AppHost.advance(200);
        assertEquals("请添加商品图片", toast());
        pick(v, R.id.buyer_upload_grid_0);
        v.findViewById(R.id.buyer_upload_commit_button).performClick();
        AppHost.advance(200);
        assertEquals("请添加商品详情图片", toast());
        v = buyerForm("0");
        tap(v, R.id.buyer_upload_commit_button);
        AppHost.advance(3500);
        assertEquals("拿货价必须大于0", toast());
        assertTrue(v.findViewById(R.id.buyer_upload_commit_button).isEnabled() && AppHost.server().shop().older.goodsOf(me()).isEmpty());
        v = codeScreen("13800138003");
        v.findViewById(R.id.validate_code_view_button_next).performClick();
        AppHost.advance(200);
        assertEquals("请输入验证码", toast());
        type(v, R.id.validate_code_view_et_code, "000000".equals(AppHost.server().shop().sentCode("getbackPwd", "13800138003")) ? "111111" : "000000");
        v.findViewById(R.id.validate_code_view_button_next).performClick();
        AppHost.advance(1500);
        assertEquals("验证码错误或已失效", toast());
        assertTrue(v.findViewById(R.id.validate_code_view_button_next).isEnabled());
        oldLogin("13800138004", "wrong-pass");
        assertEquals("账号或密码错误", toast());
    }
}
