package com.allerel.jobs;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.allerel.R;
import com.allerel.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuyJobsTest {
    static Fragment startLoggedIn() {
        AppHost.launch();
        AppHost.advance(4000);
        Fragment top = AppHost.top();
        if (top.getView().findViewById(R.id.tvStart) != null) {
            top.getView().findViewById(R.id.tvStart).performClick();
            AppHost.advance(1000);
        }
        top = AppHost.top();
        System.out.println("home? " + top.getClass().getName());
        top.getActivity().findViewById(R.id.tab_bar_cart).performClick();
        AppHost.advance(1000);
        Fragment login = AppHost.top();
        System.out.println("login? " + login.getClass().getName());
        ((com.allerel.gui.widget.TabViewPager) login.getView().findViewById(R.id.tabView)).setCurrentItem(1);
        AppHost.settle();
        View page = login.getView().findViewById(R.id.edPwd);
        while (!(page.getParent() instanceof android.support.v4.view.ViewPager)) page = (View) page.getParent();
        ((EditText) page.findViewById(R.id.edPhone)).setText("13800138000");
        ((EditText) page.findViewById(R.id.edPwd)).setText("123456");
        page.findViewById(R.id.tvLogin).performClick();
        AppHost.advance(2000);
        System.out.println("after login: " + AppHost.top().getClass().getName());
        return AppHost.top();
    }

    @Test
    public void explore() {
        com.allerel.stubserver.Shop.User u = AppHost.server().shop().users.get("13800138000");
        u.cart.clear();
        u.cart.put("100101", 2);
        u.cart.put("100102", 1);
        u.cart.put("100301", 1);
        u.cart.put("200301", 1);
        startLoggedIn();
        Fragment top = AppHost.top();
        System.out.println("texts: " + AppHost.texts(top.getView()));
        top.getView().findViewById(R.id.commit).performClick();
        AppHost.advance(2000);
        top = AppHost.top();
        System.out.println("commit: " + top.getClass().getName() + " texts: " + AppHost.texts(top.getView()));
    }
}
