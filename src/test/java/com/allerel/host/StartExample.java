package com.allerel.host;

import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Boots the app on the stand-in server and prints what it shows. Run: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        AppHost.launch();
        for (int s = 0; s < 6; s++) {
            AppHost.advance(1000);
            Fragment top = AppHost.top();
            System.out.println("t=" + (s + 1) + "s top: " + (top == null ? null : top.getClass().getName()));
        }
        Fragment top = AppHost.top();
        System.out.println("texts: " + AppHost.texts(top.getView()));
    }
}
