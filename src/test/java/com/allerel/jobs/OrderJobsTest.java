package com.allerel.jobs;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.allerel.R;
import com.allerel.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.base.common.UserSession;

@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
    @Test
    public void explore() {
        UserSession.getInstance().init(RuntimeEnvironment.getApplication());
        UserSession.getInstance().setWelcomeViewShowed(true);
        Activity a = AppHost.launch().get();
        AppHost.advance(6000);
        System.out.println("top " + AppHost.top());
        a.findViewById(R.id.tab_bar_profile).performClick();
        AppHost.advance(1000);
        Fragment top = AppHost.top();
        System.out.println("top " + top + " " + AppHost.texts(top.getView()));
        View v = top.getView();
        ((com.allerel.gui.widget.TabViewPager) v.findViewById(R.id.tabView)).getViewPager().setCurrentItem(1);
        ((EditText) field(top, "accountPhoneInput")).setText("13800138000");
        ((EditText) field(top, "accountPwdInput")).setText("123456");
        System.out.println("texts " + AppHost.texts(v));
        ((View) field(top, "accountLoginButton")).performClick();
        AppHost.advance(2000);
        top = AppHost.top();
        System.out.println("top " + top + " " + AppHost.texts(top.getView()));
    }

    private static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
