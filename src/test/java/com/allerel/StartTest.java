package com.allerel;

import android.content.Intent;
import android.net.Uri;

import com.allerel.gui.fragment.MainFragment;
import com.allerel.gui.fragment.WelcomeFragment;
import com.allerel.gui.fragment.goods.GoodsDetailFragment;
import com.allerel.gui.fragment.home.HomeFragment;
import com.allerel.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start: splash, welcome on the first run, home after it, a deep link, and back twice to leave. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchShowsTheWelcomeAndTheNextOneGoesHome() {
        ActivityController<MainActivity> app = AppHost.launch();
        AppHost.advance(3000);
        assertTrue(AppHost.top() instanceof MainFragment);
        AppHost.advance(1000);
        assertTrue(AppHost.top() instanceof WelcomeFragment);
        AppHost.passWelcome();
        assertTrue(AppHost.top() instanceof HomeFragment);
        AppHost.quit(app);

        AppHost.launch();
        AppHost.advance(4000);
        assertTrue(AppHost.top() instanceof HomeFragment);
        // the notice and the search hint of the home tabs the server holds
        assertTrue(AppHost.texts().toString(), AppHost.texts().contains("全场满99包邮"));
        assertTrue(AppHost.texts().contains("连衣裙"));
    }

    @Test
    public void goodsLinkOpensTheGoodsDetail() {
        AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://links.example/share?type=2&id=1003")));
        AppHost.advance(5000);
        assertTrue(AppHost.top() instanceof GoodsDetailFragment);
        assertEquals("1003", AppHost.top().getArguments().getString("goodsID"));
        // the name the server gives goods 1003
        assertTrue(AppHost.texts().toString(), AppHost.texts().contains("纯棉圆领T恤"));
    }

    @Test
    public void backTwiceLeaves() {
        ActivityController<MainActivity> app = AppHost.launch();
        AppHost.advance(1000);
        app.get().onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(app.get().isFinishing());
        // the app times the presses by the wall clock, so the second one follows at once
        app.get().onBackPressed();
        assertTrue(app.get().isFinishing());
    }
}
