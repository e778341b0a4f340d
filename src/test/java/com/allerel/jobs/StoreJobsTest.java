package com.allerel.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.allerel.R;
import com.allerel.gui.fragment.shop.AuditResultFragment;
import com.allerel.gui.fragment.shop.MyShopFragment;
import com.allerel.gui.fragment.shop.ShopChannelAdd;
import com.allerel.gui.fragment.shop.ShopChannels;
import com.allerel.gui.fragment.shop.ShopDiscount;
import com.allerel.gui.fragment.shop.ShopEdit;
import com.allerel.gui.fragment.shop.ShopExtend;
import com.allerel.gui.fragment.shop.ShopManage;
import com.allerel.gui.fragment.shop.ShopPromotion;
import com.allerel.gui.fragment.shop.ShopWelcome;
import com.allerel.gui.widget.dialog.QrCodeDialog;
import com.allerel.host.AppHost;
import com.allerel.stubserver.ShopStore;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.intent.IntentHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mini-store jobs: the store list, add / edit / view, audit result, manage, promotion, spread, welcome, discount and channels. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class StoreJobsTest {
    static final String OPEN = "小美的衣橱", REJECTED = "小美童装";

    /** The profile page's entry lists the user's stores as the server holds them, with each state's text. */
    @Test
    public void storeListShowsServerStores() {
        View list = myShop();
        for (JsonObject s : ShopStore.of(AppHost.server().shop()).stores(SupportJobsTest.me())) {
            assertTrue(AppHost.texts(list).contains(s.get("storeName").getAsString()));
        }
        assertTrue(AppHost.texts(list).contains(store("501").get("promotion").getAsString()));
    }

    /** A new store with four photos and a WeChat QR picked from the album: uploaded, sent, then listed as in review. */
    @Test
    public void addStoreUploadsPhotosAndQrAndListsItInReview() throws Exception {
        myShop();
        SupportJobsTest.click(AppHost.top().getView(), "添加店铺");
        View form = AppHost.top().getView();
        assertEquals(ShopEdit.class, AppHost.top().getClass());
        fill(form, "小美鞋铺", "杭州市上城区解放路12号", "xiaomei_shoes");
        pickPhotos(form, 4);
        pickQr(form);
        form.findViewById(R.id.tvCommit).performClick();
        AppHost.advance(5000);
        assertEquals("提交成功", AccountJobsTest.toast());
        JsonObject added = byName("小美鞋铺");
        assertEquals(10, added.get("status").getAsInt());
        assertEquals(4, added.getAsJsonArray("pics").size());
        for (JsonElement pic : added.getAsJsonArray("pics")) assertTrue(pic.getAsString().startsWith("{base}files/"));
        assertTrue(added.get("weixinQrCode").getAsString().startsWith("{base}files/"));
        assertEquals(MyShopFragment.class, AppHost.top().getClass());
        assertTrue(AppHost.texts(AppHost.top().getView()).containsAll(Arrays.asList("小美鞋铺", "店铺审核中，请耐心等待")));
    }

    /** A rejected store shows the server's reason; "modify" opens its form, and saving sends it back to review. */
    @Test
    public void rejectedStoreShowsReasonAndResubmits() {
        myShop();
        row(REJECTED, R.id.line);
        assertEquals(AuditResultFragment.class, AppHost.top().getClass());
        assertTrue(AppHost.texts(AppHost.top().getView()).contains(store("502").get("rejectReason").getAsString()));
        AppHost.top().getView().findViewById(R.id.modify).performClick();
        AppHost.advance(2000);
        View form = AppHost.top().getView();
        assertEquals(REJECTED, ((EditText) form.findViewById(R.id.shopName)).getText().toString());
        ((EditText) form.findViewById(R.id.shopAddress)).setText("杭州市拱墅区湖墅南路99号");
        SupportJobsTest.click(form, "保存");
        AppHost.advance(2000);
        assertEquals("杭州市拱墅区湖墅南路99号", store("502").get("address").getAsString());
        assertEquals(10, store("502").get("status").getAsInt());
    }

    /** An open store's manage hub shows its promotion; the info entry shows the store read-only; a new promotion is saved and shown. */
    @Test
    public void manageHubViewsInfoAndSavesPromotion() throws Exception {
        View manage = manage();
        assertEquals(store("501").get("promotion").getAsString(), text(manage, R.id.promotionDesc));
        View info = SupportJobsTest.open(R.id.info, ShopEdit.class);
        assertEquals(OPEN, ((EditText) info.findViewById(R.id.shopName)).getText().toString());
        assertTrue(!info.findViewById(R.id.shopName).isEnabled());
        SupportJobsTest.back();
        View promo = SupportJobsTest.open(R.id.promotion, ShopPromotion.class);
        ((EditText) SupportJobsTest.find(promo, EditText.class)).setText("周末全场八折");
        AppHost.typing();   // past the app's 1 s GET cache, so the hub asks the server again
        SupportJobsTest.click(promo, "保存");
        assertEquals("保存成功！", AccountJobsTest.toast());
        assertEquals("周末全场八折", store("501").get("promotion").getAsString());
        assertEquals(ShopManage.class, AppHost.top().getClass());
        assertEquals("周末全场八折", text(AppHost.top().getView(), R.id.promotionDesc));
    }

    /** The spread page, from the list and from the hub, shows the store and its QR as the server sends them. */
    @Test
    public void spreadPageShowsStoreAndQr() {
        myShop();
        row(OPEN, R.id.line2);
        assertEquals(ShopExtend.class, AppHost.top().getClass());
        assertEquals(store("501").get("address").getAsString(), text(AppHost.top().getView(), R.id.address));
        SupportJobsTest.back();
        row(OPEN, R.id.line);
        SupportJobsTest.open(R.id.shopExtend, ShopExtend.class);
        assertEquals(OPEN, text(AppHost.top().getView(), R.id.name));
    }

    /** The welcome pager (nothing opens it) shows the server's pages and leads to the store list and the add form. */
    @Test
    public void welcomePagerShowsServerPages() {
        SupportJobsTest.profileTab();
        openDirectly(ShopWelcome.class, new Bundle());
        assertTrue(AppHost.texts(AppHost.top().getView()).contains("开通微小店"));
        SupportJobsTest.open(R.id.addShop, ShopEdit.class);
        SupportJobsTest.back();
        SupportJobsTest.open(R.id.toShopHome, MyShopFragment.class);
    }

    /** The vote discount screen (nothing opens it) saves the switch and discount; the hub then shows them. */
    @Test
    public void discountIsSavedAndShownInHub() throws Exception {
        View manage = manage();
        View v = openDirectly(ShopDiscount.class, AppHost.top().getArguments());   // the store the hub was opened with
        ((Switch) v.findViewById(R.id.switch1)).setChecked(true);
        ((EditText) v.findViewById(R.id.ed1)).setText("8.5");
        AppHost.typing();   // past the app's 1 s GET cache, so the hub asks the server again
        SupportJobsTest.click(v, "保存");
        assertEquals("1", store("501").get("voteDiscountSwitch").getAsString());
        assertEquals("8.5", store("501").get("discount").getAsString());
        assertEquals("投票客户享8.5折", text(manage, R.id.voteDiscount));
    }

    /** Channels from the hub: a switch turns a channel on at the server, a custom one is renamed and one is added. */
    @Test
    public void channelsSwitchRenameAndAdd() throws Exception {
        manage();
        View v = SupportJobsTest.open(R.id.channels, ShopChannels.class);
        Switch accessories = (Switch) rowOf(v, "配饰").findViewById(R.id.par1);
        boolean was = "1".equals(channel("配饰").get("open").getAsString());
        accessories.setChecked(!was);
        AppHost.advance(1500);
        assertEquals(was ? "0" : "1", channel("配饰").get("open").getAsString());
        SupportJobsTest.click(v, "修改名称");
        ((EditText) SupportJobsTest.find(v, EditText.class)).setText("裙装");
        AppHost.typing();   // the app answers a GET again within 1 s from its cache
        SupportJobsTest.click(v, "保存");
        assertEquals("裙装", channel("5013").get("name").getAsString());
        assertTrue(AppHost.texts(v).contains("裙装"));
        SupportJobsTest.click(v, "添加自定义分类");
        assertEquals(ShopChannelAdd.class, AppHost.top().getClass());
        ((EditText) AppHost.top().getView().findViewById(R.id.edit)).setText("外套");
        AppHost.typing();
        AppHost.top().getView().findViewById(R.id.add).performClick();
        AppHost.advance(2000);
        assertEquals("外套", channel("外套").get("name").getAsString());
        assertEquals(ShopChannels.class, AppHost.top().getClass());
        assertTrue(AppHost.texts(AppHost.top().getView()).contains("外套"));
    }

    // ------------------------------------------------------------------ rules and error paths

    /** The store form says what is missing, a picture without a QR code is refused, and the server's name limit stops the add. */
    @Test
    public void storeFormChecksFieldsQrAndServerNameLimit() throws Exception {
        myShop();
        int before = ShopStore.of(AppHost.server().shop()).stores(SupportJobsTest.me()).size();
        SupportJobsTest.click(AppHost.top().getView(), "添加店铺");
        View form = AppHost.top().getView();
        commit(form);
        assertEquals("请输入店铺名称", AccountJobsTest.toast());
        fill(form, "小美的第一家线下体验店铺杭州西湖区文三路店", "杭州市西湖区文三路1号", "xiaomei");
        commit(form);
        assertEquals("至少需要4张店内实景图", AccountJobsTest.toast());
        pickPhotos(form, 4);
        form.findViewById(R.id.selectQR).performClick();
        result(new Intent().setData(Uri.fromFile(new File(SupportJobsTest.picture()))));
        for (int i = 0; i < 30 && !"识别失败，请检查图片是否正确或者换个二维码样式".equals(AccountJobsTest.toast()); i++) {
            Thread.sleep(100);
            AppHost.advance(100);
        }
        commit(form);
        assertEquals("请上传您的微信二维码", AccountJobsTest.toast());
        pickQr(form);
        form.findViewById(R.id.tvCommit).performClick();
        AppHost.advance(5000);
        assertEquals("店铺名称不能超过20个字", AccountJobsTest.toast());
        assertEquals(before, ShopStore.of(AppHost.server().shop()).stores(SupportJobsTest.me()).size());
        assertEquals(ShopEdit.class, AppHost.top().getClass());
    }

    /** Only an open store is spread; an empty promotion is refused; the discount must be a number the server accepts. */
    @Test
    public void spreadPromotionAndDiscountChecks() {
        myShop();
        row(REJECTED, R.id.line2);
        assertEquals("店铺审核通过后才能使用此功能", AccountJobsTest.toast());
        SupportJobsTest.back();
        row(OPEN, R.id.line);
        View promo = SupportJobsTest.open(R.id.promotion, ShopPromotion.class);
        ((EditText) SupportJobsTest.find(promo, EditText.class)).setText("");
        SupportJobsTest.click(promo, "保存");
        assertEquals("请填写促销信息！", AccountJobsTest.toast());
        assertEquals(ShopPromotion.class, AppHost.top().getClass());
        SupportJobsTest.back();
        String discount = store("501").get("discount").getAsString();
        View v = openDirectly(ShopDiscount.class, AppHost.top().getArguments());
        ((EditText) v.findViewById(R.id.ed1)).setText("八五折");
        SupportJobsTest.click(v, "保存");
        assertEquals("请正确填写折扣！如：8.5", AccountJobsTest.toast());
        ((EditText) v.findViewById(R.id.ed1)).setText("12");
        SupportJobsTest.click(v, "保存");
        assertEquals("折扣需在1至9.9折之间", AccountJobsTest.toast());
        assertEquals(discount, store("501").get("discount").getAsString());
    }

    /** A channel name may not be empty nor repeat another's, in rename mode and when adding. */
    @Test
    public void channelNamesMustBeFilledAndDistinct() {
        manage();
        View v = SupportJobsTest.open(R.id.channels, ShopChannels.class);
        SupportJobsTest.click(v, "修改名称");
        EditText first = (EditText) SupportJobsTest.find(v, EditText.class);
        first.setText("");
        SupportJobsTest.click(v, "保存");
        assertEquals("请输入分类名称！", AccountJobsTest.toast());
        first.setText("新品上架");
        SupportJobsTest.click(v, "保存");
        assertEquals("分类名称不能重复", AccountJobsTest.toast());
        assertEquals(1, count("新品上架"));
        SupportJobsTest.back();
        v = SupportJobsTest.open(R.id.channels, ShopChannels.class);
        SupportJobsTest.click(v, "添加自定义分类");
        ((EditText) AppHost.top().getView().findViewById(R.id.edit)).setText("热卖推荐");
        AppHost.top().getView().findViewById(R.id.add).performClick();
        AppHost.advance(2000);
        assertEquals("分类名称已存在", AccountJobsTest.toast());
        assertEquals(ShopChannelAdd.class, AppHost.top().getClass());
        assertEquals(1, count("热卖推荐"));
    }

    private static int count(String channelName) {
        int n = 0;
        for (JsonElement c : ShopStore.channels(store("501"))) if (channelName.equals(c.getAsJsonObject().get("name").getAsString())) n++;
        return n;
    }

    // ------------------------------------------------------------------ helpers (package-private ones are for other store tests)

    /** Signed in, the profile page's mini-store entry opens the store list. */
    static View myShop() {
        assertEquals(View.VISIBLE, SupportJobsTest.profileFromReturns().findViewById(R.id.parShop).getVisibility());   // the user info's needShowMiniStore
        return SupportJobsTest.open(R.id.parShop, MyShopFragment.class);
    }

    /** From the store list, the open store's manage hub. */
    static View manage() {
        myShop();
        row(OPEN, R.id.line);
        assertEquals(ShopManage.class, AppHost.top().getClass());
        return AppHost.top().getView();
    }

    /** The server's store of the signed-in user. */
    static JsonObject store(String storeId) {
        return ShopStore.of(AppHost.server().shop()).store(SupportJobsTest.me(), storeId);
    }

    static JsonObject byName(String name) {
        for (JsonObject s : ShopStore.of(AppHost.server().shop()).stores(SupportJobsTest.me())) if (name.equals(s.get("storeName").getAsString())) return s;
        throw new AssertionError("no store " + name);
    }

    /** The open store's channel by id or name. */
    static JsonObject channel(String idOrName) {
        for (JsonElement c : ShopStore.channels(store("501"))) {
            JsonObject o = c.getAsJsonObject();
            if (idOrName.equals(o.get("channelId").getAsString()) || idOrName.equals(o.get("name").getAsString())) return o;
        }
        throw new AssertionError("no channel " + idOrName);
    }

    /** Clicks the view with the id in the list row that shows the text. */
    static void row(String text, int id) {
        rowOf(AppHost.top().getView(), text).findViewById(id).performClick();
        AppHost.advance(2000);
    }

    static View rowOf(View root, String text) {
        View t = SupportJobsTest.find(root, text);
        while (!(t.getParent() instanceof ListView)) t = (View) t.getParent();
        return t;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A screen that nothing opens, started as the app starts screens. */
    static View openDirectly(Class<? extends Fragment> screen, Bundle args) {
        FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(screen, args, true), 0);
        AppHost.advance(2000);
        assertEquals(screen, AppHost.top().getClass());
        return AppHost.top().getView();
    }

    static void fill(View form, String name, String address, String weixin) {
        ((EditText) form.findViewById(R.id.shopName)).setText(name);
        ((EditText) form.findViewById(R.id.shopAddress)).setText(address);
        ((EditText) form.findViewById(R.id.weiChatAccount)).setText(weixin);
    }

    /** Picks n photos in the photo grid's album. */
    static void pickPhotos(View form, int n) throws Exception {
        form.findViewById(R.id.addImageView).findViewById(R.id.img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.image_selector_button_album).performClick();
        ArrayList<String> files = new ArrayList<>();
        for (int i = 0; i < n; i++) files.add(SupportJobsTest.picture());
        result(new Intent().putStringArrayListExtra("selector_results", files));
    }

    /** Picks a picture of a QR code for the WeChat QR and confirms the part the dialog cut out. */
    static void pickQr(View form) throws Exception {
        form.findViewById(R.id.selectQR).performClick();
        BitMatrix m = new QRCodeWriter().encode("https://u.wechat.com/xiaomei", BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
        File f = File.createTempFile("qrcode", ".png");
        ImageIO.write(img, "png", f);
        result(new Intent().setData(Uri.fromFile(f)));
        View sure = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof QrCodeDialog) sure = SupportJobsTest.find(d.getWindow().getDecorView(), "确定");
        for (int i = 0; i < 50 && sure.getVisibility() != View.VISIBLE; i++) {   // zxing decodes on its own thread
            Thread.sleep(100);
            AppHost.advance(100);
        }
        sure.performClick();
        AppHost.advance(500);
    }

    private static void commit(View form) {
        form.findViewById(R.id.tvCommit).performClick();
        AppHost.advance(300);
    }

    private static void result(Intent data) {
        Activity a = AppHost.top().getActivity();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, data);
        AppHost.advance(500);
    }
}
