package com.allerel.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.allerel.R;
import com.allerel.gui.fragment.shop.GoodsAddCategory;
import com.allerel.gui.fragment.shop.GoodsAddSelect;
import com.allerel.gui.fragment.shop.GoodsSelect;
import com.allerel.gui.fragment.shop.ImagesCollectionView;
import com.allerel.gui.fragment.shop.OffGoodsFragment;
import com.allerel.gui.fragment.shop.ShelveGoodsFragment;
import com.allerel.gui.fragment.shop.ShopBean;
import com.allerel.gui.fragment.shop.ShopGoodsEdit;
import com.allerel.gui.fragment.shop.ShopGoodsManage;
import com.allerel.gui.fragment.shop.ShopManage;
import com.allerel.gui.fragment.shop.VoteDetail;
import com.allerel.gui.fragment.shop.VoteDiscount;
import com.allerel.gui.fragment.shop.VoteList;
import com.allerel.gui.fragment.shop.VoteShare;
import com.allerel.gui.fragment.shop.VoteStart;
import com.allerel.gui.fragment.shop.VoteWelcome;
import com.allerel.gui.fragment.shop.WaitShelveFragment;
import com.allerel.gui.widget.dialog.DialogShare;
import com.allerel.host.AppHost;
import com.allerel.stubserver.ShopGoods;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.intent.IntentHelper;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mini-store goods and votes: shelved by channel, off-shelf, waiting, own goods with pictures, the add wizard, the vote activity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class StoreGoodsJobsTest {
    static final String STORE = "小美的衣橱";

    /** One server serves the whole class: each test starts from the seeded goods and votes. */
    @Before
    public void seededGoods() {
        goods().reset();
    }

    /** The shelved goods of each channel, sorted by price on request; the selection taken off the shelf after the confirm dialog. */
    @Test
    public void shelvedGoodsByChannelGoOffShelf() {
        View v = fromStore(R.id.line1, ShelveGoodsFragment.class);
        assertTrue(AppHost.texts(v).containsAll(Arrays.asList("新品上架", "热卖推荐", "连衣裙", "配饰", "收腰针织连衣裙", "访问 58", "碎花雪纺连衣裙")));
        openTitleButton(v, ShelveGoodsFragment.class);
        shadowOf((AlertDialog) dialog()).clickOnItem(1);
        AppHost.advance(1500);
        assertTrue(AppHost.texts(v).indexOf("碎花雪纺连衣裙") < AppHost.texts(v).indexOf("收腰针织连衣裙"));
        SupportJobsTest.click(v, "连衣裙");
        assertTrue(AppHost.texts(v).contains("手工编织草帽"));
        v.findViewById(R.id.manageAll).performClick();
        v.findViewById(R.id.checkAll).performClick();
        AppHost.typing();
        v.findViewById(R.id.tvShelve).performClick();
        dialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("off", status("3"));
        assertEquals("on", status("1"));
        assertFalse(AppHost.texts(v).contains("手工编织草帽"));
    }

    /** From store management, the goods counts and the off-shelf goods; one shelved again in a chosen channel. */
    @Test
    public void offShelfGoodsShelvedInChosenChannel() {
        fromStore(R.id.line, ShopManage.class);
        View manage = SupportJobsTest.open(R.id.goodsManage, ShopGoodsManage.class);
        assertEquals("3", ((TextView) manage.findViewById(R.id.message1)).getText().toString());
        assertEquals("1", ((TextView) manage.findViewById(R.id.message2)).getText().toString());
        View v = SupportJobsTest.open(R.id.par2, OffGoodsFragment.class);
        View row = OrderJobsTest.row(v, "复古珍珠耳环");
        AppHost.typing();
        SupportJobsTest.click(row, "上架");
        SupportJobsTest.click(dialog().getWindow().getDecorView(), "连衣裙");
        dialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("on", status("4"));
        assertEquals("5013", item("4").get("channelId").getAsString());
        assertNull(OrderJobsTest.row(v, "复古珍珠耳环"));
    }

    /** The waiting goods (nothing opens the screen); one deleted from its row. */
    @Test
    public void waitingGoodsDeleted() {
        View v = waiting();
        assertTrue(AppHost.texts(v).contains("真丝发带"));
        AppHost.typing();
        SupportJobsTest.click(OrderJobsTest.row(v, "真丝发带"), "删除");
        assertNull(item("5"));
        assertNull(OrderJobsTest.row(v, "真丝发带"));
    }

    /** Own goods added with three pictures from the waiting goods' "添加商品"; the server holds the uploads; shelved from there. */
    @Test
    public void ownGoodsAddedWithPicturesThenShelved() throws Exception {
        View v = waiting();
        View form = openTitleButton(v, ShopGoodsEdit.class);
        ((EditText) form.findViewById(R.id.name)).setText("手绘帆布包");
        ((EditText) form.findViewById(R.id.price)).setText("39");
        AppHost.typing();
        pickPictures(form, 3);
        openTitleButton(form, WaitShelveFragment.class);
        JsonObject added = goods().items.get(goods().items.size() - 1);
        assertEquals("手绘帆布包", added.get("itemName").getAsString());
        assertEquals(39.0, added.get("price").getAsDouble(), 0);
        for (int i = 0; i < 3; i++) assertTrue(SupportJobsTest.http(added.getAsJsonArray("pics").get(i).getAsString().replace("{base}", AppHost.server().baseUrl())) > 0);
        SupportJobsTest.click(OrderJobsTest.row(AppHost.top().getView(), "手绘帆布包"), "上架");
        dialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("on", added.get("status").getAsString());
        assertEquals("5011", added.get("channelId").getAsString());
    }

    /** A shelved goods' "编辑" opens its form filled in; the new name is kept with its pictures and shown on return. */
    @Test
    public void shelvedOwnGoodsEdited() {
        View v = fromStore(R.id.line1, ShelveGoodsFragment.class);
        SupportJobsTest.click(v, "连衣裙");
        SupportJobsTest.click(OrderJobsTest.row(v, "手工编织草帽"), "编辑");
        View form = AppHost.top().getView();
        assertEquals(ShopGoodsEdit.class, AppHost.top().getClass());
        assertEquals("45.00", ((EditText) form.findViewById(R.id.price)).getText().toString());
        ((EditText) form.findViewById(R.id.name)).setText("手工编织遮阳草帽");
        AppHost.typing();
        openTitleButton(form, ShelveGoodsFragment.class);
        assertEquals("手工编织遮阳草帽", item("3").get("itemName").getAsString());
        assertEquals(3, item("3").getAsJsonArray("pics").size());
        assertTrue(AppHost.texts(v).contains("手工编织遮阳草帽"));
    }

    /** The add wizard from the store card: a channel, three collected goods picked, then added to that channel; the store's code shown. */
    @Test
    public void addWizardShelvesPickedGoodsInChannel() {
        View v = fromStore(R.id.par6, GoodsAddCategory.class);
        collect("1003", "2001", "2002");
        assertEquals(Arrays.asList("新品上架", "热卖推荐", "连衣裙"), new ArrayList<>(cells(v).keySet()));
        cells(v).get("热卖推荐").performClick();
        View select = open(v.findViewById(R.id.bottom2), GoodsAddSelect.class);
        View pick = open(select.findViewById(R.id.tv1), GoodsSelect.class);
        assertTrue(AppHost.texts(pick).containsAll(Arrays.asList("我的收藏", "我买过的", "已上架的商品不能重复添加", "纯棉圆领T恤", "商务免烫衬衫", "休闲九分裤")));
        for (String name : new String[]{"纯棉圆领T恤", "商务免烫衬衫", "休闲九分裤"}) add(pick, name);
        AppHost.typing();
        SupportJobsTest.back();
        assertEquals("已添加3款", bottomText(select));
        assertTrue(AppHost.texts(select).containsAll(Arrays.asList("纯棉圆领T恤", "商务免烫衬衫", "休闲九分裤")));
        View share = open(select.findViewById(R.id.bottom2), VoteShare.class);
        assertTrue(AppHost.texts(share).contains("商品添加成功！微信扫一扫识别小程序码预览店铺"));
        for (JsonObject it : goods().items.subList(5, 8)) assertEquals("5012on", it.get("channelId").getAsString() + it.get("status").getAsString());
    }

    /** A vote started from the store card: welcome, three goods, a discount, then the vote's code shared. */
    @Test
    public void voteStartedWithGoodsAndDiscount() {
        View welcome = fromStore(R.id.par4, VoteWelcome.class);
        collect("1003", "2001", "2002");
        View start = open(welcome.findViewById(R.id.start), VoteStart.class);
        View pick = open(start.findViewById(R.id.tv1), GoodsSelect.class);
        for (String name : new String[]{"纯棉圆领T恤", "商务免烫衬衫", "休闲九分裤"}) add(pick, name);
        AppHost.typing();
        SupportJobsTest.back();
        assertEquals("已添加3款", bottomText(start));
        View discount = open(start.findViewById(R.id.bottom2), VoteDiscount.class);
        assertEquals(Arrays.asList("9.5折", "9折", "8.8折", "8折"), new ArrayList<>(cells(discount).keySet()));
        cells(discount).get("9折").performClick();
        View share = open(discount.findViewById(R.id.bottom2), VoteShare.class);
        assertTrue(AppHost.texts(share).contains("投票创建成功！请将投票小程序码发送至朋友圈或者群聊"));
        share.findViewById(R.id.bottom2).performClick();
        assertTrue(dialog() instanceof DialogShare);
        JsonObject vote = goods().votes.get(goods().votes.size() - 1);
        assertTrue(vote.get("finished").getAsBoolean());
        assertEquals("9", vote.get("discount").getAsString());
        assertEquals(3, vote.getAsJsonArray("items").size());
    }

    /** The store's votes, one's detail with its voters' avatars by goods, and the voters of one goods notified once. */
    @Test
    public void voteListDetailWithVotersNotified() {
        View list = fromStore(R.id.par5, VoteList.class);
        assertTrue(AppHost.texts(list).containsAll(Arrays.asList("投票上新 2026-12-01", "3人已投票", "投票顾客享9折")));
        SupportJobsTest.click(list, "投票上新 2026-12-01");
        assertEquals(VoteDetail.class, AppHost.top().getClass());
        View detail = AppHost.top().getView();
        assertTrue(AppHost.texts(detail).containsAll(Arrays.asList("纯棉圆领T恤", "2人投票", "商务免烫衬衫", "1人投票", "休闲九分裤", "0人投票")));
        List<Integer> avatars = new ArrayList<>();
        for (View c : views(detail, ImagesCollectionView.class)) avatars.add(((ViewGroup) c).getChildCount());
        assertEquals(Arrays.asList(2, 1, 0), avatars);
        SupportJobsTest.click(OrderJobsTest.row(detail, "纯棉圆领T恤"), "到店通知");
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("提醒成功", OrderJobsTest.toast());
        assertTrue(goods().votes.get(0).getAsJsonArray("items").get(0).getAsJsonObject().get("notified").getAsBoolean());
    }

    /** Own goods' form: the form's checks (name, at least 3 pictures) and the server's (a price it can read); nothing is added. */
    @Test
    public void ownGoodsFormChecks() throws Exception {
        View form = openTitleButton(waiting(), ShopGoodsEdit.class);
        int before = goods().items.size();
        openTitleButton(form, ShopGoodsEdit.class);
        assertEquals("请填写商品名称", OrderJobsTest.toast());
        ((EditText) form.findViewById(R.id.name)).setText("手绘帆布包");
        openTitleButton(form, ShopGoodsEdit.class);
        assertEquals("至少3张商品图片", OrderJobsTest.toast());
        ((EditText) form.findViewById(R.id.price)).setText("面议");
        pickPictures(form, 3);
        openTitleButton(form, ShopGoodsEdit.class);
        assertEquals("请填写正确的售价", OrderJobsTest.toast());
        assertEquals(before, goods().items.size());
    }

    /** Shelving off-shelf goods: nothing selected (the screen's check), a closed channel (the server's); the goods stay off. */
    @Test
    public void shelvingNeedsSelectionAndOpenChannel() {
        fromStore(R.id.line, ShopManage.class);
        SupportJobsTest.open(R.id.goodsManage, ShopGoodsManage.class);
        View v = SupportJobsTest.open(R.id.par2, OffGoodsFragment.class);
        v.findViewById(R.id.manageAll).performClick();
        v.findViewById(R.id.tvOff).performClick();
        AppHost.advance(500);
        assertEquals("没有选中任何商品", OrderJobsTest.toast());
        v.findViewById(R.id.checkAll).performClick();
        v.findViewById(R.id.tvOff).performClick();
        AppHost.advance(500);
        SupportJobsTest.click(dialog().getWindow().getDecorView(), "配饰");
        dialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("该分类已关闭，请先在分类管理中开启", OrderJobsTest.toast());
        assertEquals("off", status("4"));
    }

    /** Add wizard: goods already on the shelf can't be picked again; fewer than three picked keep the add button off. */
    @Test
    public void wizardNeedsThreeNewGoods() {
        View v = fromStore(R.id.par6, GoodsAddCategory.class);
        collect("1001", "1003", "2001");
        cells(v).get("连衣裙").performClick();
        View select = open(v.findViewById(R.id.bottom2), GoodsAddSelect.class);
        View pick = open(select.findViewById(R.id.tv1), GoodsSelect.class);
        View onShelf = OrderJobsTest.row(pick, "碎花雪纺连衣裙");
        assertEquals("已上架", ((TextView) onShelf.findViewById(R.id.tv3)).getText().toString());
        onShelf.findViewById(R.id.tv3).performClick();
        AppHost.advance(1500);
        for (String name : new String[]{"纯棉圆领T恤", "商务免烫衬衫"}) add(pick, name);
        AppHost.typing();
        SupportJobsTest.back();
        assertEquals("至少添加3款商品", bottomText(select));
        assertFalse(select.findViewById(R.id.bottom2).isEnabled());
        assertEquals(2, goods().wizards.get("501").getAsJsonArray("selected").size());
    }

    /** A vote left with one goods shows in the vote list as not started; "发起投票" takes it up again at the goods step, which needs three. */
    @Test
    public void unfinishedVoteTakenUpAgain() {
        View welcome = fromStore(R.id.par4, VoteWelcome.class);
        collect("1003");
        View start = open(welcome.findViewById(R.id.start), VoteStart.class);
        add(open(start.findViewById(R.id.tv1), GoodsSelect.class), "纯棉圆领T恤");
        AppHost.typing();
        SupportJobsTest.back();
        SupportJobsTest.back();
        View list = AppHost.top().getView();
        OrderJobsTest.row(list, STORE).findViewById(R.id.par5).performClick();
        AppHost.advance(1500);
        View votes = AppHost.top().getView();
        assertTrue(AppHost.texts(votes).containsAll(Arrays.asList("未发起，已选1款商品", "继续发起", "投票上新 2026-12-01")));
        View again = openTitleButton(votes, VoteStart.class);
        assertTrue(AppHost.texts(again).contains("纯棉圆领T恤"));
        assertEquals("至少添加3款商品", bottomText(again));
        assertFalse(again.findViewById(R.id.bottom2).isEnabled());
    }

    // ------------------------------------------------------------------ helpers

    static List<View> views(View v, Class<?> type) {
        List<View> out = new ArrayList<>(type.isInstance(v) ? Arrays.asList(v) : new ArrayList<View>());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i), type));
        return out;
    }

    /** The user collects goods (the pick lists' first tab), as the goods detail's collect button does. */
    static void collect(String... itemIds) {
        for (String id : itemIds) OrderJobsTest.post("user/collect/add", "itemId=" + id);
    }

    /** Taps a pick list row's "添加商品"; the row then offers "取消添加". */
    static void add(View pick, String name) {
        View row = OrderJobsTest.row(pick, name);
        row.findViewById(R.id.tv3).performClick();
        AppHost.advance(1500);
        assertEquals("取消添加", ((TextView) row.findViewById(R.id.tv3)).getText().toString());
    }

    /** The text of the bottom bar (bottom_goods_select) of the screen. */
    static String bottomText(View screen) {
        return ((TextView) ((View) screen.findViewById(R.id.bottom2).getParent()).findViewById(R.id.tvMain)).getText().toString();
    }

    static View open(View button, Class<?> expected) {
        button.performClick();
        AppHost.advance(2000);
        assertEquals(expected, AppHost.top().getClass());
        return AppHost.top().getView();
    }

    /** The cells of the grid shown in the screen's list (channels, discounts) by their text. */
    static Map<String, View> cells(View screen) {
        Map<String, View> out = new LinkedHashMap<>();
        for (View r : OrderJobsTest.rows(screen, new ArrayList<View>())) {
            AdapterView<?> grid = r.findViewById(R.id.grid);
            for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++) {
                TextView c = grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv1);
                out.put(c.getText().toString(), c);
            }
        }
        return out;
    }

    static ShopGoods goods() {
        return ShopGoods.of(AppHost.server().shop());
    }

    /** From the profile page's store list, taps the part (id) of the store's card; returns the screen it opens. */
    static View fromStore(int id, Class<?> expected) {
        View list = StoreJobsTest.myShop();
        OrderJobsTest.row(list, STORE).findViewById(id).performClick();
        AppHost.advance(1500);
        assertEquals(expected, AppHost.top().getClass());
        return AppHost.top().getView();
    }

    /** Signed in, the waiting goods of the store, opened directly as nothing in the program opens it. */
    static View waiting() {
        SupportJobsTest.profileTab();
        ShopBean store = new ShopBean();
        store.storeId = "501";
        Bundle b = new Bundle();
        b.putSerializable("data", store);
        FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(WaitShelveFragment.class, b, true), 0);
        AppHost.advance(1500);
        assertEquals(WaitShelveFragment.class, AppHost.top().getClass());
        return AppHost.top().getView();
    }

    /** Taps the title bar's right button of the screen and returns the screen on top then. */
    static View openTitleButton(View screen, Class<?> expected) {
        OrderJobsTest.tap(((com.base.framework.gui.widget.TitleView) SupportJobsTest.find(screen, com.base.framework.gui.widget.TitleView.class)).getRightTextView());
        AppHost.advance(3000);
        assertEquals(expected, AppHost.top().getClass());
        return AppHost.top().getView();
    }

    /** Picks n pictures in the form's picture grid through the album, as the picker returns them. */
    static void pickPictures(View form, int n) throws Exception {
        form.findViewById(R.id.img).performClick();
        dialog().findViewById(R.id.image_selector_button_album).performClick();
        Activity a = AppHost.top().getActivity();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        ArrayList<String> files = new ArrayList<>();
        for (int i = 0; i < n; i++) files.add(SupportJobsTest.picture());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selector_results", files));
        AppHost.advance(500);
    }


    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void dialogButton(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        AppHost.advance(1500);
    }

    static JsonObject item(String storeItemId) {
        for (JsonObject it : goods().items) if (it.get("storeItemId").getAsString().equals(storeItemId)) return it;
        return null;
    }

    static String status(String storeItemId) {
        return item(storeItemId).get("status").getAsString();
    }
}
