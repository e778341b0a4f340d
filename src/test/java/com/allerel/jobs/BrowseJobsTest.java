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
        View v = withText(root, text);
        while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        v.performClick();
        AppHost.advance(1500);
    }

    @Test
    public void homeShowsFloorsGoodsAndAd() {
        Fragment home = home();
        System.out.println("DIALOGS " + ShadowDialog.getShownDialogs() + " prefs " + android.preference.PreferenceManager.getDefaultSharedPreferences(home.getContext()).getAll());
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad instanceof AdDialog && ad.isShowing());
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
}
