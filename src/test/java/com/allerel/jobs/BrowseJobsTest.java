/*
 * Browsing tests from launch: home floors, banner and ad dialog, goods detail with collect, coupon
 * and cart, category and market sorting and filtering, search, and collection and history. The
 * helpers form a chain. home() launches and passes the welcome, and listTexts() scrolls a list to
 * read every row. withText() with click()/tap() finds a visible text and clicks its nearest
 * clickable ancestor. shown() and popup() reach dialogs and popups, which live outside the
 * fragment's views. Several tests call listTexts() only to scroll rows into existence before
 * tapping one, then check the seeded user's shop record.
 */
package com.allerel.jobs;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.allerel.R;
import com.allerel.gui.fragment.goods.GoodsDetailFragment;
import com.allerel.gui.widget.dialog.AdDialog;
import com.allerel.gui.widget.dialog.CouponDialog;
import com.allerel.gui.widget.dialog.DialogCartAdd;
import com.allerel.host.AppHost;
import com.allerel.stubserver.Shop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The w400dp-h1500dp qualifiers give a tall screen, so lists lay out many rows at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1500dp")
public class BrowseJobsTest {
    /** Launches and passes the welcome (tvStart) to the home screen. */
    static Fragment home() {
        AppHost.launch();
        AppHost.advance(4000);
        View start = AppHost.top().getView().findViewById(R.id.tvStart);
        // The welcome's start button may be absent, in which case the home screen is already on
        // top.
        if (start != null) {
            start.performClick();
            AppHost.advance(2000);
        }
        return AppHost.top();
    }

    /** Scrolls the list row by row and gathers what each row shows. */
    static List<String> listTexts(AbsListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // setSelection brings row i into view. Only laid-out rows are children, so the child
            // index is i minus the first visible position, and rows still not laid out come back
            // null and are skipped.
            list.setSelection(i);
            AppHost.settle();
            View row = list.getChildAt(i - list.getFirstVisiblePosition());
            if (row != null) out.addAll(AppHost.texts(row));
        }
        return out;
    }

    /** Finds the visible view showing text under root. */
    static View withText(View root, String text) {
        // Subtrees that are not VISIBLE are skipped, so a text held only by a hidden view is never
        // found. The search is depth first and returns the first match.
        if (root == null || root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) return root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View v = withText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Clicks the nearest clickable parent of the view that shows text. */
    static void tap(View root, String text) {
        click(root, text);
        AppHost.advance(1500);
    }

    static void click(View root, String text) {
        // Climbs from the matching view to the first ancestor with a click listener. The climb
        // ends with null once a parent is not a View, so the text must sit under a clickable view.
        View v = withText(root, text);
        while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        v.performClick();
    }

    /** Signs in through the profile tab's login screen and comes back to the home tab. */
    static Fragment loggedInHome() {
        Fragment home = home();
        home.getView().findViewById(R.id.tab_bar_profile).performClick();
        AppHost.advance(1000);
        signIn();
        AppHost.top().getView().findViewById(R.id.tab_bar_home).performClick();
        AppHost.advance(1500);
        return AppHost.top();
    }

    /** Signs in with the password on the login screen on top. */
    static void signIn() {
        AccountJobsTest.signIn(AppHost.top(), "13800138000", "123456");
    }

    /** The popup a screen keeps in a field (a popup window is not in the activity's view tree). */
    static android.widget.PopupWindow popup(Fragment f, String field) {
        try {
            // getDeclaredField looks only at the fragment's own class, not its superclasses, so
            // the field must be declared there. Any reflection failure becomes an
            // IllegalStateException.
            java.lang.reflect.Field pop = f.getClass().getDeclaredField(field);
            pop.setAccessible(true);
            return (android.widget.PopupWindow) pop.get(f);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Dialog shown(Class<? extends Dialog> type) {
        Dialog found = null;
        // All shown dialogs are scanned and the last one of the type wins, so a newer dialog of
        // that type hides older ones. The result is null when none is shown.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d)) found = d;
        return found;
    }

    @Test
    public void homeShowsFloorsGoodsAndAd() {
        Fragment home = home();
        // The ad dialog is showing over the home screen at start and is closed through its close
        // view before the list is used.
        Dialog ad = shown(AdDialog.class);
        assertTrue(ad.isShowing());
        ad.findViewById(R.id.close).performClick();
        AbsListView list = (AbsListView) home.getView().findViewById(R.id.list);
        // listTexts scrolls the whole list, so the floor title and the goods with their prices are
        // found wherever they sit.
        List<String> shown = listTexts(list);
        assertTrue(shown.contains("品牌活动"));
        assertTrue(shown.contains("碎花雪纺连衣裙") && shown.contains("¥59.00") && shown.contains("休闲九分裤"));
        tap(list, "休闲九分裤");
        Fragment detail = AppHost.top();
        assertTrue(detail instanceof GoodsDetailFragment);
        AppHost.top().getActivity().onBackPressed();
        AppHost.advance(1000);
        View floor = null; // the 男装特惠 floor shows its picture; a tap opens that activity's goods
        // The loop ends at the first row whose imgMain controller, as a string, contains
        // img/floor-2.png.
        for (int i = 0; floor == null && i < list.getCount(); i++) {
            list.setSelection(i);
            AppHost.settle();
            View row = list.getChildAt(i - list.getFirstVisiblePosition()), img = row == null ? null : row.findViewById(R.id.imgMain);
            if (img != null && String.valueOf(((com.facebook.drawee.view.SimpleDraweeView) img).getController()).contains("img/floor-2.png")) floor = row;
        }
        floor.performClick();
        AppHost.advance(1500);
        assertTrue(listTexts(((com.allerel.gui.widget.PullToZoomView) AppHost.top().getView().findViewById(R.id.listView)).getPullRootView()).contains("商务免烫衬衫"));
    }

    @Test
    public void goodsDetailCollectCouponCart() {
        AbsListView list = (AbsListView) loggedInHome().getView().findViewById(R.id.list);
        // listTexts is called only to scroll every row into existence before the tap.
        listTexts(list);
        tap(list, "碎花雪纺连衣裙");
        Fragment detail = AppHost.top();
        AbsListView rows = (AbsListView) detail.getView().findViewById(R.id.listView);
        List<String> shown = listTexts(rows);
        // The detail rows show name, price, stock and a full-reduction label, all read in one
        // scroll.
        assertTrue(shown.containsAll(java.util.Arrays.asList("碎花雪纺连衣裙", "¥59.00", "现货", "满150减20")));
        Shop.User me = AppHost.server().shop().users.get("13800138000");

        tap(detail.getView(), "收藏");
        // The server's collects for the user gain goods 1001, and the button text turns to "已收藏".
        assertTrue(me.collects.contains("1001"));
        assertEquals("已收藏", ((TextView) detail.getView().findViewById(R.id.tvShou)).getText().toString());

        // Scrolls back to the top so the 领券 row is laid out before it is tapped.
        rows.setSelection(0);
        AppHost.settle();
        tap(rows, "领券");
        Dialog coupons = shown(CouponDialog.class);
        // Climbs from the coupon title to the row holding tvStatus. Clicking that status view
        // stores sid 2 as the user's first coupon.
        View row = withText(coupons.getWindow().getDecorView(), "连衣裙专享券");
        while (row.findViewById(R.id.tvStatus) == null) row = (View) row.getParent();
        assertTrue(AppHost.texts(row).contains("满150可用"));
        row.findViewById(R.id.tvStatus).performClick();
        AppHost.advance(1000);
        assertEquals("2", me.coupons.get(0).get("couponSid").getAsString());

        detail.getView().findViewById(R.id.addCart).performClick();
        AppHost.advance(1000);
        Dialog add = shown(DialogCartAdd.class);
        AbsListView sizes = (AbsListView) add.findViewById(R.id.selectSize);
        // Two taps on img2 of the first size row, then commit, leave sku 100101 at 2 in the server
        // cart.
        sizes.getChildAt(0).findViewById(R.id.img2).performClick();
        sizes.getChildAt(0).findViewById(R.id.img2).performClick();
        add.findViewById(R.id.commit).performClick();
        AppHost.advance(1000);
        assertEquals(Integer.valueOf(2), me.cart.get("100101"));
    }

    @Test
    public void categoryGoodsSortFilter() {
        home().getView().findViewById(R.id.tab_bar_market).performClick();
        AppHost.advance(1500);
        tap(AppHost.top().getView(), "连衣裙");
        Fragment goods = AppHost.top();
        AbsListView grid = (AbsListView) goods.getView().findViewById(R.id.gridView);
        // The first six texts are two goods of three texts each: name, price and sold count.
        assertEquals(java.util.Arrays.asList("碎花雪纺连衣裙", "¥59.00", "已售320件", "收腰针织连衣裙", "¥89.00", "已售150件"), listTexts(grid).subList(0, 6));
        tap(goods.getView(), "价格");
        // After two taps on 价格, 收腰针织连衣裙 at ¥89.00 comes before 碎花雪纺连衣裙 at ¥59.00, so the second
        // tap orders the highest price first.
        tap(goods.getView(), "价格");
        assertEquals("收腰针织连衣裙", listTexts(grid).get(0));
        tap(goods.getView(), "筛选");
        Dialog filter = shown(com.allerel.gui.widget.DialogFilter.class);
        tap(filter.getWindow().getDecorView(), "0-60元");
        // The 0-60元 range keeps the ¥59.00 dress and drops the ¥89.00 one.
        tap(filter.getWindow().getDecorView(), "确定");
        List<String> filtered = listTexts(grid);
        assertTrue(filtered.contains("碎花雪纺连衣裙") && !filtered.contains("收腰针织连衣裙"));
        tap(grid, "碎花雪纺连衣裙");
        assertTrue(AppHost.top() instanceof GoodsDetailFragment);
    }

    @Test
    public void collectionAndHistory() {
        AbsListView list = (AbsListView) loggedInHome().getView().findViewById(R.id.list);
        listTexts(list);
        tap(list, "碎花雪纺连衣裙");
        tap(AppHost.top().getView(), "收藏");
        AppHost.top().getActivity().onBackPressed();
        AppHost.advance(1000);
        // Scrolls the home list again after coming back, so the T-shirt's row is laid out before
        // the tap.
        listTexts(list);
        tap(list, "纯棉圆领T恤");
        AppHost.top().getActivity().onBackPressed();
        AppHost.advance(1000);
        AppHost.top().getView().findViewById(R.id.tab_bar_profile).performClick();
        AppHost.advance(1500);
        tap(AppHost.top().getView(), "我的收藏");
        Fragment col = AppHost.top();
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) col.getView().findViewById(R.id.viewPager);
        // Page 0 is the collection. Its row is reached as img1's grandparent and shows name, price
        // and 删除.
        assertEquals(java.util.Arrays.asList("碎花雪纺连衣裙", "¥59.00", "删除"), AppHost.texts((View) pages.getChildAt(0).findViewById(R.id.img1).getParent().getParent()));
        List<String> trace = AppHost.texts(pages.getChildAt(1));
        // Page 1 is the history, newest first, so the T-shirt, opened last, comes before the
        // dress.
        assertTrue(trace.indexOf("纯棉圆领T恤") < trace.indexOf("碎花雪纺连衣裙"));
        tap(pages.getChildAt(0), "删除");
        Shop.User me = AppHost.server().shop().users.get("13800138000");
        assertTrue(me.collects.isEmpty());
        // tap finds the first 删除 depth first, which is the T-shirt's, so only goods 1001 stays in
        // the traces.
        tap(pages.getChildAt(1), "删除");
        assertEquals(java.util.Arrays.asList("1001"), me.traces);
    }

    @Test
    public void searchFromHome() {
        home().getView().findViewById(R.id.parSearch).performClick();
        AppHost.advance(1500);
        Fragment search = AppHost.top();
        android.widget.EditText edit = (android.widget.EditText) search.getView().findViewById(R.id.search1).findViewById(R.id.editSearch);
        assertTrue(AppHost.texts(search.getView()).containsAll(java.util.Arrays.asList("连衣裙", "T恤", "衬衫"))); // hot keywords; the empty box searches the hint
        // Firing IME_ACTION_SEARCH on the box stands in for the keyboard's search key.
        edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        AppHost.advance(1500);
        AbsListView grid = (AbsListView) search.getView().findViewById(R.id.gridView);
        // The search returns the same first six texts as the category grid: name, price and sold
        // count for each of two dresses.
        assertEquals(java.util.Arrays.asList("碎花雪纺连衣裙", "¥59.00", "已售320件", "收腰针织连衣裙", "¥89.00", "已售150件"), listTexts(grid).subList(0, 6));
        tap(grid, "收腰针织连衣裙");
        assertTrue(AppHost.top() instanceof GoodsDetailFragment);
    }

    /** MarketFragment is opened by nothing in the app, so it is opened directly. */
    @Test
    public void marketSearchSort() {
        home();
        // Opens MarketFragment through the framework's FragmentManager with an empty bundle and no
        // delay.
        com.base.framework.gui.fragment.FragmentManager.getInstance().startFragment(com.base.framework.intent.IntentHelper.getInstance()
                .createSingleIntent(com.allerel.gui.fragment.home.MarketFragment.class, new android.os.Bundle(), true), 0L);
        AppHost.advance(2000);
        Fragment market = AppHost.top();
        List<String> shown = AppHost.texts(market.getView());
        // In the default order the T-shirt comes after the dress. After "价格从低到高" is chosen, the
        // ¥29.00 T-shirt must come first.
        assertTrue(shown.indexOf("纯棉圆领T恤") > shown.indexOf("碎花雪纺连衣裙"));
        market.getView().findViewById(R.id.sort).performClick();
        AppHost.settle();
        AbsListView sorts = (AbsListView) popup(market, "sortPop").getContentView().findViewById(R.id.listView);
        // Walks the sort popup's laid-out children and item-clicks the matching one, using its
        // index as both position and id.
        for (int i = 0; i < sorts.getChildCount(); i++) {
            if (AppHost.texts(sorts.getChildAt(i)).contains("价格从低到高")) sorts.performItemClick(sorts.getChildAt(i), i, i);
        }
        AppHost.advance(1500);
        shown = AppHost.texts(market.getView());
        assertTrue(shown.contains("价格从低到高"));
        assertTrue(shown.indexOf("纯棉圆领T恤") < shown.indexOf("碎花雪纺连衣裙"));

        market.getView().findViewById(R.id.filter).performClick();
        AppHost.settle();
        View filter = popup(market, "filterPop").getContentView();
        AbsListView cats = (AbsListView) filter.findViewById(R.id.goodsCategory);
        for (int i = 0; i < cats.getChildCount(); i++) {
            if (AppHost.texts(cats.getChildAt(i)).contains("连衣裙")) cats.performItemClick(cats.getChildAt(i), i, i);
        }
        // 确定 applies the 连衣裙 category, which leaves both dresses and drops the T-shirt.
        tap(filter, "确定");
        shown = AppHost.texts(market.getView());
        assertTrue(shown.contains("碎花雪纺连衣裙") && shown.contains("收腰针织连衣裙") && !shown.contains("纯棉圆领T恤"));
    }

    @Test
    public void activityGoodsAndShare() {
        Fragment home = home();
        shown(AdDialog.class).dismiss();
        AbsListView list = (AbsListView) home.getView().findViewById(R.id.list);
        View banner = list.getChildAt(0).findViewById(R.id.par1);
        android.view.ViewGroup pager = (android.view.ViewGroup) banner.findViewById(R.id.flipper_contents_container);
        // The banner pager scrolls by scrollX, so the child whose left edge equals it is the page
        // in view. Only that page is clicked.
        for (int i = 0; i < pager.getChildCount(); i++) if (pager.getChildAt(i).getLeft() == pager.getScrollX()) pager.getChildAt(i).performClick();
        AppHost.advance(1500);
        Fragment event = AppHost.top();
        AbsListView goods = ((com.allerel.gui.widget.PullToZoomView) event.getView().findViewById(R.id.listView)).getPullRootView();
        // The activity screen lists three goods, each as name, price and sold count.
        assertEquals(java.util.Arrays.asList("碎花雪纺连衣裙", "¥59.00", "已售320件", "收腰针织连衣裙", "¥89.00", "已售150件", "纯棉圆领T恤", "¥29.00", "已售800件"), listTexts(goods));
        event.getView().findViewById(R.id.imgShare).performClick();
        AppHost.settle();
        Dialog share = shown(com.allerel.gui.widget.dialog.DialogShare.class);
        share.findViewById(R.id.layout_share_button_weixin_friend).performClick();
        AppHost.advance(500);
        // The share dialog's WeChat friend button shows the unsupport_weixin toast, read from the
        // latest toast's TextView.
        assertEquals(event.getString(R.string.unsupport_weixin), ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()).getText().toString());
    }
}
