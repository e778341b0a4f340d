package com.allerel.jobs;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.allerel.R;
import com.allerel.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SupportJobsTest {
    @Test
    public void probe() {
        AppHost.launch();
        AppHost.advance(5000);
        View skip = AppHost.top().getView().findViewById(R.id.tvSkip);
        if (skip != null) skip.performClick();
        AppHost.advance(2000);
        AppHost.top().getActivity().findViewById(R.id.tab_bar_profile).performClick();
        AppHost.advance(2000);
        login();
        Fragment top = AppHost.top();
        System.out.println("PROBE top " + top + " texts " + AppHost.texts(top.getView()));
        top.getView().findViewById(R.id.parSetting).performClick();
        AppHost.advance(1000);
        top = AppHost.top();
        System.out.println("PROBE top " + top + " texts " + AppHost.texts(top.getView()));
        top.getView().findViewById(R.id.fragment_setting_about_us).performClick();
        AppHost.advance(1000);
        top = AppHost.top();
        System.out.println("PROBE top " + top + " texts " + AppHost.texts(top.getView()));
        for (int i = 0; i < 5; i++) top.getView().findViewById(R.id.about_icon).performClick();
        System.out.println("PROBE toast " + ShadowToast.getTextOfLatestToast());
    }

    private static void login() {
        View pwd = AppHost.top().getView().findViewById(R.id.edPwd);
        View form = pwd;
        while (form.findViewById(R.id.edPhone) == null) form = (View) form.getParent();
        ((EditText) form.findViewById(R.id.edPhone)).setText("13800138000");
        ((EditText) pwd).setText("123456");
        form.findViewById(R.id.tvLogin).performClick();
        AppHost.advance(3000);
    }
}
