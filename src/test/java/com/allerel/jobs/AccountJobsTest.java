package com.allerel.jobs;

import android.support.v4.app.Fragment;

import com.allerel.R;
import com.allerel.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    @Test
    public void probe() {
        AppHost.launch();
        AppHost.advance(5000);
        System.out.println("top " + AppHost.top());
        AppHost.top().getView().findViewById(R.id.tvSkip).performClick();
        AppHost.advance(2000);
        System.out.println("top " + AppHost.top());
        AppHost.top().getActivity().findViewById(R.id.tab_bar_profile).performClick();
        AppHost.advance(2000);
        Fragment top = AppHost.top();
        System.out.println("top " + top + " texts " + AppHost.texts(top.getView()));
    }
}
