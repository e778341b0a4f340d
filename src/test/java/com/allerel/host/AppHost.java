package com.allerel.host;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allerel.MainActivity;
import com.allerel.R;
import com.allerel.gui.helper.CuntDownHelper;
import com.allerel.gui.widget.DialogManager;
import com.allerel.manager.AddressManager;
import com.allerel.manager.ApiUrls;
import com.allerel.manager.BuyerUploadManager;
import com.allerel.manager.CartManager;
import com.allerel.manager.CouponManager;
import com.allerel.manager.GoodsManager;
import com.allerel.manager.OderManager;
import com.allerel.manager.PayManager;
import com.allerel.manager.PaymentHelper;
import com.allerel.manager.UserManager;
import com.allerel.manager.WalletManager;
import com.allerel.manager.WeixinManager;
import com.allerel.stubserver.StubServer;
import com.base.common.UserSession;
import com.base.framework.db.DbManager;
import com.base.framework.gui.update.ContentUpdateManager;
import com.base.framework.gui.fragment.FragmentManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of a start: one stand-in server for the run, the setting that points the app at
 * it, MainActivity launched as the launcher does, and a clock moved on while the server answers.
 */
public final class AppHost {
    private static StubServer server;
    /** AsyncTask's work (every answer is parsed in one) on one background thread, counted so settle can wait for it. */
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();
    private static final AtomicInteger backgroundPending = new AtomicInteger();
    private static final Executor COUNTED = new Executor() {
        @Override
        public void execute(final Runnable task) {
            backgroundPending.incrementAndGet();
            BACKGROUND.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } finally {
                        backgroundPending.decrementAndGet();
                    }
                }
            });
        }
    };

    private AppHost() {
    }

    /** The server of this run: ApiUrls reads the setting once per process, so one server serves every start. */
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
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    public static ActivityController<MainActivity> launch(Intent intent) {
        newProcess();
        ShadowPausedAsyncTask.overrideExecutor(COUNTED);
        pointAtServer();
        if (!ApiUrls.homeUrl.startsWith(server().baseUrl())) {
            throw new IllegalStateException("ApiUrls was read before the setting was written: " + ApiUrls.homeUrl);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * Robolectric keeps one class loader for all tests, so the app's singletons would carry an
     * earlier test's session, listening screens, timer and cached answers into this one; a launch
     * starts them afresh as a new process would.
     */
    private static void newProcess() {
        try {
            for (Class<?> c : new Class<?>[]{UserSession.class, UserManager.class, DbManager.class, ContentUpdateManager.class,
                    OderManager.class, CartManager.class, GoodsManager.class, AddressManager.class, WalletManager.class,
                    CouponManager.class, PayManager.class, PaymentHelper.class, BuyerUploadManager.class, WeixinManager.class,
                    DialogManager.class}) {
                Field instance = c.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        FragmentManager.clearInstance();
        CuntDownHelper.reset();   // their static timers ticked on the last test's looper
        com.base.common.help.CuntDownHelper.stop();
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(HttpHandler.class, "CACHE")).clear();
    }

    /** Leaves the app as back does on the last page, so the next launch starts afresh. */
    public static void quit(ActivityController<MainActivity> app) {
        app.get().finish();
        app.pause().stop().destroy();
    }

    /** On the welcome pages: swipes to the last one and taps its start button. */
    public static void passWelcome() {
        ViewPager pages = (ViewPager) top().getView().findViewById(R.id.flipper_contents_container);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        settle();
        top().getView().findViewById(R.id.tvStart).performClick();
        advance(1000);
    }

    /** Moves the clock on by ms in steps of 100 ms, letting the requests in flight answer after each step. */
    public static void advance(long ms) {
        for (long t = 0; t < ms; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            settle();
        }
    }

    /**
     * Runs what is due on the main thread until the requests in flight have answered: the HTTP
     * pool, the AsyncTask and loader work are done and the main looper idle twice in a row (10 s at
     * most).
     */
    public static void settle() {
        ThreadPoolExecutor http = ReflectionHelpers.getStaticField(HttpUtils.class, "EXECUTOR");
        ThreadPoolExecutor loaders = ReflectionHelpers.getStaticField(   // the support library's cursor loaders
                ReflectionHelpers.loadClass(AppHost.class.getClassLoader(), "android.support.v4.content.ModernAsyncTask"), "THREAD_POOL_EXECUTOR");
        int quiet = 0;
        for (int i = 0; i < 1000 && quiet < 2; i++) {
            ShadowLooper.idleMainLooper();
            pause(10);
            boolean idle = http.getActiveCount() == 0 && http.getQueue().isEmpty() && backgroundPending.get() == 0
                    && loaders.getActiveCount() == 0 && loaders.getQueue().isEmpty()
                    && ShadowLooper.shadowMainLooper().isIdle();
            quiet = idle ? quiet + 1 : 0;
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * A person's typing before a tap: longer than the 1 s for which the HTTP layer answers a GET
     * from its cache (the user info fetched at start would otherwise answer the refresh after login).
     */
    public static void typing() {
        advance(1100);
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static Fragment top() {
        return (Fragment) FragmentManager.getInstance().getTopFragment();
    }

    /** The texts the page on top shows, in layout order. */
    public static List<String> texts() {
        return texts(top().getView());
    }

    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    public static View find(int id) {
        return top().getView().findViewById(id);
    }

    private static void collect(View v, List<String> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
