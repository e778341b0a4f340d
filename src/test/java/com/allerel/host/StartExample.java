package com.allerel.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, as the README shows it: the stand-in server, the setting, MainActivity from the
 * manifest, the clock moved through the routing, then the page on top and its texts, on lines
 * starting with "[start]". Not a test (surefire's default names skip it); run it with
 * mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        AppHost.launch();
        System.out.println("[start] server " + AppHost.server().baseUrl());
        for (int s = 1; s <= 4; s++) {
            AppHost.advance(1000);
            System.out.println("[start] " + s + " s: " + AppHost.top().getClass().getSimpleName() + " " + AppHost.texts());
        }
        AppHost.passWelcome();
        System.out.println("[start] after the welcome: " + AppHost.top().getClass().getSimpleName() + " " + AppHost.texts());
    }
}
