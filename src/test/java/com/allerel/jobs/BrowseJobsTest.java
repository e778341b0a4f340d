package com.allerel.jobs;

import android.support.v4.app.Fragment;
import android.view.View;

import com.allerel.R;
import com.allerel.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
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

    static void dump(View v, String ind) {
        String t = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
        String a = v instanceof android.widget.AdapterView && ((android.widget.AdapterView) v).getAdapter() != null ? " adapterCount=" + ((android.widget.AdapterView) v).getAdapter().getCount() : "";
        System.out.println(ind + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + t + a);
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + " ");
    }

    @Test
    public void explore() {
        Fragment top = home();
        System.out.println("TOP " + top.getClass().getName());
        System.out.println("texts: " + AppHost.texts(top.getActivity().getWindow().getDecorView()));
        dump(top.getActivity().getWindow().getDecorView(), "");
    }
}
