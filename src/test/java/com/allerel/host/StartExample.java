package com.allerel.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, as the README shows it: the stand-in server, the setting, MainActivity from the
 * manifest, the clock moved through the routing, then the page on top and its texts. Not a test
 * (surefire's default names skip it); run it with
 * mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    static void dump(android.view.View v, String ind) { System.out.println(ind + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight() + " vis=" + v.getVisibility() + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "")); if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  "); }
    @Test
    public void start() {
        AppHost.launch();
        System.out.println("server: " + AppHost.server().baseUrl());
        for (int s = 1; s <= 4; s++) {
            AppHost.advance(1000);
            System.out.println(s + " s: " + AppHost.top().getClass().getSimpleName() + " " + AppHost.texts());
        }
        AppHost.passWelcome();
        dump(AppHost.top().getView(), "");
        System.out.println("after the welcome: " + AppHost.top().getClass().getSimpleName() + " " + AppHost.texts());
    }
}
