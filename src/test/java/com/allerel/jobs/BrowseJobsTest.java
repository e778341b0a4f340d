package com.allerel.jobs;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;

import com.allerel.R;
import com.allerel.gui.fragment.goods.GoodsDetailFragment;
import com.allerel.gui.widget.dialog.AdDialog;
import com.allerel.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1500dp")
public class BrowseJobsTest {
    /** Launches and passes the welcome (tvStart) to the home screen. */
    static Fragment home() {
        AppHost.launch();
        AppHost.advance(4000);
        View start = AppHost.top().getView().findViewById(R.id.tvStart);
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
            list.setSelection(i);
            AppHost.settle();
            View row = list.getChildAt(i - list.getFirstVisiblePosition());
            if (row != null) out.addAll(AppHost.texts(row));
        }
        return out;
    }

    /** Finds the visible view showing text under root. */
    static View withText(View root, String text) {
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
        View v = withText(root, text);
        while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        v.performClick();
    }

    /** Signs in through the profile tab's login screen and comes back to the home tab. */
    static Fragment loggedInHome() {
        Fragment home = home();
        home.getView().findViewById(R.id.tab_bar_profile).performClick();
        AppHost.advance(1000);
        Fragment login = AppHost.top();
        ((com.allerel.gui.widget.TabViewPager) login.getView().findViewById(R.id.tabView)).setCurrentItem(1);
        AppHost.settle();
        View page = login.getView().findViewById(R.id.edPwd);
        while (!(page.getParent() instanceof android.support.v4.view.ViewPager)) page = (View) page.getParent();
        ((android.widget.EditText) page.findViewById(R.id.edPhone)).setText("13800138000");
        ((android.widget.EditText) page.findViewById(R.id.edPwd)).setText("123456");
        page.findViewById(R.id.tvLogin).performClick();
        AppHost.advance(2000);
        AppHost.top().getView().findViewById(R.id.tab_bar_home).performClick();
        AppHost.advance(1500);
        return AppHost.top();
    }

    static Dialog shown(Class<? extends Dialog> type) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d)) found = d;
        return found;
    }

    static void dump(View v, String ind) {
        String t = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
        System.out.println(ind + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + " vis=" + v.getVisibility() + t);
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + " ");
    }

    @Test
    public void homeShowsFloorsGoodsAndAd() {
        Fragment home = home();
        Dialog ad = shown(AdDialog.class);
        assertTrue(ad.isShowing());
        ad.findViewById(R.id.close).performClick();
        AbsListView list = (AbsListView) home.getView().findViewById(R.id.list);
        List<String> shown = listTexts(list);
        System.out.println("HOME " + shown);
        assertTrue(shown.contains("品牌活动"));
        assertTrue(shown.contains("碎花雪纺连衣裙") && shown.contains("¥59.00") && shown.contains("休闲九分裤"));
        tap(list, "休闲九分裤");
        Fragment detail = AppHost.top();
        System.out.println("DETAIL " + detail.getClass() + AppHost.texts(detail.getView()));
        assertTrue(detail instanceof GoodsDetailFragment);
    }

    @Test
    public void goodsDetailCollectCouponCart() {
        Fragment home = loggedInHome();
        System.out.println("HOME2 " + home);
        AbsListView list = (AbsListView) home.getView().findViewById(R.id.list);
        listTexts(list);
        tap(list, "碎花雪纺连衣裙");
        Fragment detail = AppHost.top();
        AbsListView rows = (AbsListView) detail.getView().findViewById(R.id.listView);
        System.out.println("DETAIL " + listTexts(rows) + AppHost.texts(detail.getView()));
    }
}
