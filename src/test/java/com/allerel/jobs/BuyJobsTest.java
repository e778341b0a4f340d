/*
 * Buying tests that seed the stub server's shop directly, drive the app through the cart, commit,
 * pay, address and coupon screens, then read the shop again to see what the app's requests
 * changed. user() and payDialog() change the seeded user's lists before the app opens, so the
 * app's first load sees that state. openCart() and openProfileMenu() bring the app from launch to
 * a signed-in screen. rows(), row(), texts() and lists() read list rows built straight from
 * adapters, and click() and find() tap the view that shows a text. The bill and VIP tests also use
 * several of these helpers.
 */
package com.allerel.jobs;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allerel.R;
import com.allerel.gui.fragment.login.LoginFm;
import com.allerel.host.AppHost;
import com.allerel.stubserver.Shop;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The buy jobs from the cart tab on: cart, order commit, pay, addresses, coupons. */
@RunWith(RobolectricTestRunner.class)
public class BuyJobsTest {

    /** The seeded user with an empty cart and the given skus in it ("skuId:amount"). */
    static Shop.User user(String... skus) {
        // Edits the shop's record for the seeded user in place, so each test starts from a cart
        // holding exactly these skus. For example, "100101:2" puts 2 under the key "100101".
        Shop.User u = AppHost.server().shop().users.get("13800138000");
        u.cart.clear();
        for (String s : skus) u.cart.put(s.split(":")[0], Integer.valueOf(s.split(":")[1]));
        return u;
    }

    static JsonObject json(String s) {
        // Gson's JsonParser reads leniently, which is why the seeds below can use unquoted keys
        // and single quotes.
        return new JsonParser().parse(s).getAsJsonObject();
    }

    /** From the start to the cart tab, through the login screen it asks for. */
    static Fragment openCart() {
        AppHost.launch();
        AppHost.advance(4000);
        // The welcome's start button may be absent, in which case the tab bar is already there.
        View start = AppHost.top().getView().findViewById(R.id.tvStart);
        if (start != null) {
            start.performClick();
            AppHost.advance(1000);
        }
        AppHost.top().getActivity().findViewById(R.id.tab_bar_cart).performClick();
        AppHost.advance(2500);
        // The cart tab asks for a login when signed out, and signIn() fills the form only if the
        // login screen came up.
        if (AppHost.top() instanceof LoginFm) {
            BrowseJobsTest.signIn();
            AppHost.advance(500);
        }
        return AppHost.top();
    }

    /** The rows a list shows, built by its adapter. */
    static List<View> rows(ListView list) {
        List<View> out = new ArrayList<>();
        // Each row is built anew with getView(i, null, list), so there is a row for every item,
        // off-screen ones included. These are not the views the list shows, but clicks on them
        // fire the listeners the adapter set.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(list.getAdapter().getView(i, null, list));
        return out;
    }

    static View row(ListView list, String text) {
        // A row matches on an exact text or on a substring of its joined texts, so a fragment such
        // as "黑色  M" finds its row. With no match, the error lists every text in the list.
        for (View r : rows(list)) if (AppHost.texts(r).contains(text) || AppHost.texts(r).toString().contains(text)) return r;
        throw new AssertionError("no row with " + text + " in " + texts(list));
    }

    static List<String> texts(ListView list) {
        List<String> out = new ArrayList<>();
        for (View r : rows(list)) out.addAll(AppHost.texts(r));
        return out;
    }

    /** Clicks the view showing this text, or the nearest parent that takes clicks. */
    static void click(View root, String text) {
        // find() does not skip hidden views, unlike BrowseJobsTest.withText, and a missing text
        // fails with the texts under root.
        View v = find(root, text);
        if (v == null) throw new AssertionError("no " + text + " in " + AppHost.texts(root));
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        AppHost.advance(1000);
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static String shown(Fragment f) {
        return AppHost.texts(f.getView()).toString();
    }

    @Test
    public void cartChangesReachTheServer() {
        Shop.User u = user("100101:2", "100301:1", "200301:1");
        Fragment cart = openCart();
        ListView list = (ListView) cart.getView().findViewById(R.id.listView);
        assertTrue(shown(cart), shown(cart).contains("合计: ￥147.00"));

        // Each change is checked on the server right after its click: the deleted T-shirt and the
        // cleared invalid line both leave the cart map.
        click(row(list, "纯棉圆领T恤"), "删除");
        assertFalse(u.cart.containsKey("100301"));
        click(row(list, "清空失效商品"), "清空失效商品");
        assertFalse(u.cart.containsKey("200301"));

        click(cart.getView(), "批量编辑");
        // In batch edit each row takes an amount in ed1. The 完成 button's label starts with two
        // full-width spaces, and saving sends 3 for sku 100101.
        ListView edit = (ListView) cart.getView().findViewById(R.id.listView);
        ((EditText) row(edit, "黑色  M").findViewById(R.id.ed1)).setText("3");
        click(cart.getView(), "　　完成");
        assertEquals(Integer.valueOf(3), u.cart.get("100101"));

        row(list, "碎花雪纺连衣裙").findViewById(R.id.tv2).performClick();
        AppHost.advance(1000);
        Dialog spec = ShadowDialog.getLatestDialog();
        ListView sizes = (ListView) spec.findViewById(R.id.selectSize);
        // One tap on the first size's img2 in the spec dialog, then commit, raises the amount from
        // 3 to 4.
        sizes.getAdapter().getView(0, null, sizes).findViewById(R.id.img2).performClick();
        spec.findViewById(R.id.commit).performClick();
        AppHost.advance(1000);
        assertEquals(Integer.valueOf(4), u.cart.get("100101"));

        cart.getView().findViewById(R.id.commit).performClick();
        AppHost.advance(2000);
        assertTrue(shown(AppHost.top()), shown(AppHost.top()).contains("碎花雪纺连衣裙"));
    }

    @Test
    public void orderCommitWithNewAddressAndCoupon() {
        Shop.User u = user("100101:2");
        // Clears addresses, coupons and orders so that index 0 of each list holds what this test
        // adds. The seeded coupon has state 11, the state couponsByState shows as unused.
        u.addresses.clear();
        u.coupons.clear();
        u.orders.clear();
        u.coupons.add(json("{couponUid:900,couponSid:'1',couponTitle:'新人券',couponPrice:'10',couponLimit:'99',couponDesc:'满99减10',"
                + "couponStart:'2026.01.01',couponEnd:'2027.12.31',couponState:11,goodsId:''}"));
        Fragment cart = openCart();
        cart.getView().findViewById(R.id.commit).performClick();
        AppHost.advance(2000);
        Fragment commit = AppHost.top();

        click(commit.getView(), "添加收货地址");
        Fragment edit = AppHost.top();
        Dialog regions = fillAddressForm(edit.getView(), "510000", "体育西路1号");
        ListView regionList = (ListView) regions.findViewById(R.id.listView);
        // The same list is reused for each level, and row() rebuilds its rows from the adapter
        // after every pick.
        for (String r : new String[]{"广东省", "广州市", "天河区"}) {
            row(regionList, r).performClick();
            AppHost.advance(1000);
        }
        click(edit.getView(), "保存并使用");
        assertEquals(1, u.addresses.size());
        assertEquals("天河区", u.addresses.get(0).get("districtName").getAsString());
        // "保存并使用" stores the address on the server and shows it on the commit screen as one joined
        // line.
        assertTrue(shown(commit), shown(commit).contains("广东省广州市天河区体育西路1号"));

        // A second address is added straight to the server, and the selector opened from the
        // current address line then offers it.
        u.addresses.add(json("{addressId:802,defaultFlag:0,userName:'韩梅梅',phone:'13700137000',provinceName:'浙江省',cityName:'杭州市',"
                + "districtName:'西湖区',provinceId:'330000',cityId:'330100',distId:'330106',address:'文三路2号'}"));
        click(commit.getView(), "李雷  13900139000");
        ListView mine = (ListView) AppHost.top().getView().findViewById(R.id.address_selector_list);
        // Item-clicks the adapter-built row with position and id both 1.
        mine.performItemClick(row(mine, "韩梅梅  13700137000"), 1, 1);
        AppHost.advance(1500);
        assertTrue(shown(commit), shown(commit).contains("浙江省杭州市西湖区文三路2号"));

        click(commit.getView(), "优惠券");
        ListView coupons = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        row(coupons, "新人券").performClick();
        AppHost.advance(1000);
        // 2 × ¥59.00 = ¥118.00, less the ¥10 of 新人券 whose limit of 99 is met, gives ¥108.00.
        assertTrue(shown(commit), shown(commit).contains("¥108.00"));

        commit.getView().findViewById(R.id.toPay).performClick();
        AppHost.advance(1000);
        assertEquals(1, u.orders.size());
        assertEquals("韩梅梅", u.orders.get(0).getAsJsonObject("address").get("userName").getAsString());
        assertEquals(108.0, u.orders.get(0).get("total").getAsDouble(), 0.001);
        // The order keeps the chosen address and total, and the coupon's state goes from 11 to 22.
        assertEquals(22, u.coupons.get(0).get("couponState").getAsInt());
    }

    @Test
    public void payFromWallet() {
        Shop.User u = user("100301:1");
        View pay = payDialog(u);
        click(pay, "微信支付");
        AppHost.advance(1000);
        Fragment done = AppHost.top();
        // The wallet's 100 drops to 59, so 41 was charged, and the order reaches status 140.
        assertEquals(59.0, u.balance, 0.001);
        assertEquals(140, u.orders.get(0).get("status").getAsInt());
        assertTrue(shown(done), shown(done).contains("预计3天内发货"));
    }

    /** Fills the address form for 李雷 with the given post code and street, then opens its region picker. */
    static Dialog fillAddressForm(View form, String zipCode, String street) {
        ((EditText) form.findViewById(R.id.address_edit_user_name)).setText("李雷");
        ((EditText) form.findViewById(R.id.address_edit_phone_num)).setText("13900139000");
        ((EditText) form.findViewById(R.id.address_edit_mail_num)).setText(zipCode);
        ((EditText) form.findViewById(R.id.address_edit_address_info)).setText(street);
        // Opens the region picker, which getLatestDialog then returns as the last dialog shown.
        form.findViewById(R.id.address_edit_province_city).performClick();
        AppHost.advance(1000);
        return ShadowDialog.getLatestDialog();
    }

    /** With 100 in the wallet and one address, orders the cart and opens the pay dialog. */
    static View payDialog(Shop.User u) {
        // Orders and addresses are cleared, so the new order is index 0 and the single default
        // address is used without a choice.
        u.balance = 100;
        u.orders.clear();
        u.addresses.clear();
        u.addresses.add(json("{addressId:800,defaultFlag:1,userName:'李雷',phone:'13900139000',provinceName:'广东省',"
                + "cityName:'广州市',districtName:'天河区',provinceId:'440000',cityId:'440100',distId:'440106',address:'体育西路1号'}"));
        openCart().getView().findViewById(R.id.commit).performClick();
        AppHost.advance(2000);
        AppHost.top().getView().findViewById(R.id.toPay).performClick();
        AppHost.advance(1000);
        // Returns the pay dialog's decor view so that click() can search its whole window.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** OrderPayFragment: nothing opens it now, so it is opened directly on an unpaid order. */
    @Test
    public void orderPayScreenPaysFromWallet() {
        Shop.User u = user();
        u.balance = 100;
        u.orders.clear();
        u.orders.add(json("{orderId:'T1',status:110,lines:[{skuId:'100301',itemId:'1003',count:1,price:29}],goodsTotal:29,freight:12,"
                + "discount:0,total:41,remark:'',createTime:'2026-12-17 08:00:00'}"));
        // openCart is called only to launch and sign in before the pay screen is pushed.
        openCart();
        android.os.Bundle b = new android.os.Bundle();
        b.putString("orderId", "T1");
        com.base.framework.gui.fragment.FragmentManager.getInstance().startFragment(com.base.framework.intent.IntentHelper.getInstance()
                .createSingleIntent(com.allerel.gui.fragment.order.OrderPayFragment.class, b, true), 0);
        AppHost.advance(1500);
        Fragment pay = AppHost.top();
        assertTrue(shown(pay), shown(pay).contains("￥41.00"));
        // 微信支付 picks the channel and commit pays, which moves the status from 110 to 140.
        click(pay.getView(), "微信支付");
        pay.getView().findViewById(R.id.commit).performClick();
        AppHost.advance(2000);
        assertEquals(140, u.orders.get(0).get("status").getAsInt());
        assertEquals(59.0, u.balance, 0.001);
        assertTrue(shown(AppHost.top()), shown(AppHost.top()).contains("预计3天内发货"));
    }

    /** From the start to a menu row of the profile tab. */
    static Fragment openProfileMenu(String menu) {
        // openCart signs in on the way, so the profile tab shows its signed-in menu.
        openCart();
        AppHost.top().getActivity().findViewById(R.id.tab_bar_profile).performClick();
        AppHost.advance(2000);
        List<ListView> lists = new ArrayList<>();
        lists(AppHost.top().getView(), lists);
        click(row(lists.get(0), menu), menu);
        AppHost.advance(1000);
        return AppHost.top();
    }

    static List<?> localAddresses() {
        // Addresses the app keeps in its local database, compared with the server's list after a
        // delete.
        return com.base.framework.db.DbManager.getInstance().findAll(com.allerel.obj.addressVo.class);
    }

    @Test
    public void regionTabsNotYetReachedAreIgnored() {
        Shop.User u = user();
        u.addresses.clear();
        Fragment list = openProfileMenu("收货地址");
        click(list.getView(), "新建地址");
        Fragment edit = AppHost.top();
        Dialog regions = fillAddressForm(edit.getView(), "518000", "科技园3号");
        ListView regionList = (ListView) regions.findViewById(R.id.listView);
        regions.findViewById(R.id.par3).performClick();   // the district tab before any province is picked
        row(regionList, "广东省").performClick();
        AppHost.advance(1000);
        regions.findViewById(R.id.par3).performClick();   // and before any city is picked
        AppHost.advance(1000);
        // Taps on tabs not yet reached leave the picker open and its list usable, and the city and
        // district picks then complete the address.
        assertTrue(regions.isShowing());
        for (String r : new String[]{"深圳市", "南山区"}) {
            row(regionList, r).performClick();
            AppHost.advance(1000);
        }
        click(edit.getView(), "保存");
        assertEquals(1, u.addresses.size());
        assertEquals("南山区", u.addresses.get(0).get("districtName").getAsString());
    }

    @Test
    public void addressesListAddEditDefaultDelete() {
        Shop.User u = user();
        u.addresses.clear();
        u.addresses.add(json("{addressId:801,defaultFlag:1,userName:'韩梅梅',phone:'13700137000',provinceName:'浙江省',cityName:'杭州市',"
                + "districtName:'西湖区',zipCode:'310000',provinceId:'330000',cityId:'330100',distId:'330106',address:'文三路2号',fullAddress:'浙江省杭州市西湖区文三路2号'}"));
        Fragment list = openProfileMenu("收货地址");
        assertTrue(shown(list), shown(list).contains("韩梅梅  13700137000"));

        click(list.getView(), "新建地址");
        Fragment edit = AppHost.top();
        ListView regionList = (ListView) fillAddressForm(edit.getView(), "518000", "科技园3号").findViewById(R.id.listView);
        for (String r : new String[]{"广东省", "深圳市", "南山区"}) {
            row(regionList, r).performClick();
            AppHost.advance(1000);
        }
        click(edit.getView(), "保存");
        // The new address is second on the server, and the list screen shows it as one joined
        // line.
        assertEquals(2, u.addresses.size());
        ListView rows = (ListView) list.getView().findViewById(R.id.address_manager_list);
        assertTrue(texts(rows).toString(), texts(rows).contains("广东省深圳市南山区科技园3号"));

        // Making the new address's row the default flips both flags: index 1 gets 1 and index 0
        // gets 0.
        click(row(rows, "李雷  13900139000"), "默认地址");
        assertEquals(1, u.addresses.get(1).get("defaultFlag").getAsInt());
        assertEquals(0, u.addresses.get(0).get("defaultFlag").getAsInt());

        click(row(rows, "韩梅梅  13700137000"), "编辑");
        edit = AppHost.top();
        ((EditText) edit.getView().findViewById(R.id.address_edit_address_info)).setText("文三路8号");
        // Only the street of the old address changes, and saving writes it to the server.
        click(edit.getView(), "保存");
        assertEquals("文三路8号", u.addresses.get(0).get("address").getAsString());

        AppHost.typing(); // GET answers are cached for a second (NetUtils); a person takes longer than that
        // The delete is confirmed through the dialog's neutral button.
        click(row(rows, "韩梅梅  13700137000"), "删除");
        android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
        AppHost.advance(2500);
        assertEquals(1, u.addresses.size());
        assertFalse(texts(rows).toString(), texts(rows).toString().contains("韩梅梅"));
        // After the delete, the server, the list screen and the local database each hold one
        // address.
        assertEquals(1, localAddresses().size());
    }

    @Test
    public void couponsByState() {
        Shop.User u = user();
        u.coupons.clear();
        String c = "couponSid:'1',couponTitle:'新人券',couponPrice:'10',couponLimit:'99',couponStart:'2026.01.01',couponEnd:'2027.12.31',goodsId:''";
        // Both coupons share the same fields except title and state: 11 for one, 22 for the other.
        u.coupons.add(json("{couponUid:901,couponState:11," + c + "}"));
        u.coupons.add(json("{couponUid:902,couponState:22," + c.replace("新人券", "满减券") + "}"));
        Fragment coupons = openProfileMenu("优惠券");
        List<ListView> lists = new ArrayList<>();
        lists(coupons.getView(), lists);
        List<String> unused = null, used = null;
        // Each list on the coupon screen is matched by the title it holds, not by its position.
        for (ListView l : lists) {
            if (texts(l).contains("新人券")) unused = texts(l);
            if (texts(l).contains("满减券")) used = texts(l);
        }
        // The state-11 coupon shows under 未使用 and the state-22 one under 已使用, each list holding
        // only its own.
        assertTrue(unused.contains("未使用") && !unused.contains("满减券"));
        assertTrue(used.contains("已使用") && !used.contains("新人券"));
    }

    static void lists(View v, List<ListView> out) {
        // Walks depth first in child order and also searches inside a ListView's children, so a
        // nested list lands in out after its parent.
        if (v instanceof ListView) out.add((ListView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i), out);
    }
}
