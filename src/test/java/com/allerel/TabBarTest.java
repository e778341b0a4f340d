/*
 * Robolectric test driving the app through AppHost. After launch and the welcome page, the
 * category tab must show CategoryFragment with server categories, and the cart tab must open
 * LoginFm.
 */
package com.allerel;

import com.allerel.gui.fragment.category.CategoryFragment;
import com.allerel.gui.fragment.home.HomeFragment;
import com.allerel.gui.fragment.login.LoginFm;
import com.allerel.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The bottom tab bar switches screens; cart and profile ask for a login first. */
@RunWith(RobolectricTestRunner.class)
public class TabBarTest {

    @Test
    public void categoryTabOpensCategoriesAndCartAsksForLogin() {
        AppHost.launch();
        // Waits past the splash, as StartTest does, so that passWelcome finds the welcome page.
        AppHost.advance(4000);
        AppHost.passWelcome();
        assertTrue(AppHost.top() instanceof HomeFragment);

        AppHost.find(R.id.tab_bar_market).performClick();
        AppHost.advance(1000);
        assertTrue(AppHost.top() instanceof CategoryFragment);
        // the first-level categories the server holds
        assertTrue(AppHost.texts().toString(), AppHost.texts().contains("女装"));

        AppHost.find(R.id.tab_bar_cart).performClick();
        AppHost.advance(1000);
        // On failure, the message prints whatever fragment is on top in place of the login page.
        assertTrue(String.valueOf(AppHost.top()), AppHost.top() instanceof LoginFm);
    }
}
