package com.allerel.host;

import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allerel.MainActivity;
import com.allerel.stubserver.StubServer;
import com.base.framework.gui.fragment.FragmentManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of a start: one stand-in server for the run, the setting that points the app at it,
 * MainActivity launched from the manifest, and a clock moved on while the server answers.
 */
public final class AppHost {
    private static StubServer server;

    private AppHost() {
    }

    /** The server of this run. ApiUrls reads the setting once, so one server serves every start. */
    public static synchronized StubServer server() {
        if (server == null) {
            server = StubServer.start(0);
        }
        return server;
    }

    /** Writes the setting ServerUrlManager reads (the login screen's hidden switch writes the same keys). */
    public static void pointAtServer() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("url_address", server().baseUrl()).putString("url_web", server().baseUrl()).commit();
    }

    public static ActivityController<MainActivity> launch() {
        pointAtServer();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Moves the clock on by ms in small steps, letting the server's answers arrive in between. */
    public static void advance(long ms) {
        for (long t = 0; t < ms; t += 100) {
            settle();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        settle();
    }

    /** Runs what is due on the main thread until the requests in flight have answered. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    public static Fragment top() {
        return (Fragment) FragmentManager.getInstance().getTopFragment();
    }

    /** The texts the view shows, in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
