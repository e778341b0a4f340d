/*
 * Shows messages as a custom top-aligned toast, debounced through a static handler. showToast and
 * showToastRes go through postToast, which replaces any pending message and schedules it 100 ms
 * later. The handler then calls showToastNow, which cancels the toast held in the static field and
 * builds a new one. setContext must be called first, because string lookup, inflation and toast
 * creation all use the stored context.
 */
package com.base.common.tools;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.R;
import com.base.framework.gui.activity.AbsActivity;
import com.growingio.android.sdk.agent.VdsAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ToastUtils {

    private static Context context;
    private static Toast toast;

    public static void showToastRes(int resId) {
        postToast(context.getResources().getString(resId), false);
    }

    public static void setContext(Context context) {
        ToastUtils.context = context;
    }

    /**
     * new Handler() binds to the looper of the thread that loads this class, so that thread needs
     * a looper; messages with what 1 carry the text to show.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1)
                showToastNow((String) msg.obj);
        }
    };

    /**
     * On API 19 and below, the toast's internal show runnable is swapped for one that calls
     * handleShow by reflection and falls back to the original runnable if that call fails;
     * reflection errors are printed and the toast is still shown.
     */
    private static void hookToastShow(Toast toast) {
        try {
            if (Build.VERSION.SDK_INT <= 19) {
                Field tnField = Toast.class.getDeclaredField("mTN");
                tnField.setAccessible(true);
                final Object tn = tnField.get(toast);
                Field showField = tn.getClass().getDeclaredField("mShow");
                showField.setAccessible(true);
                final Runnable old = (Runnable) showField.get(tn);
                Runnable show = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Method showToast = tn.getClass().getDeclaredMethod("handleShow");
                            showToast.setAccessible(true);
                            showToast.invoke(tn);
                        } catch (Exception e) {
                            try {
                                old.run();
                            } catch (Exception e1) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                showField.set(tn, show);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For any non-null toast this test is false, so the toast is shown through
        // VdsAgent.showToast.
        if (!(toast instanceof Toast)) {
            toast.show();
        } else {
            VdsAgent.showToast(toast);
        }
    }

    /**
     * Toast显示
     *
     * @param message message
     */
    public static void showToast(String message) {
        postToast(message, false);
    }

    public static void postToast(String message, boolean block) {
        // Removing the pending message before sending makes rapid calls collapse: showing a and
        // then b within 100 ms shows only b.
        if (handler.hasMessages(1))
            handler.removeMessages(1);
        handler.sendMessageDelayed(handler.obtainMessage(1, message), 100);
    }

    /**
     * 立即采用Toast显示
     *
     * @param message
     */
    private static void showToastNow(final String message) {
        AbsActivity activity = AbsActivity.getTopActivity();
        // The message is dropped when a top activity exists but is not resumed; when no activity
        // is tracked, it is still shown.
        if (activity != null && !activity.isPageResumed()) {
            return;
        }
        if (TextUtils.isEmpty(message)) {
            return;
        }
        LayoutInflater inflate = LayoutInflater.from(context);
        // The root of the toast layout must be a TextView for this cast to work.
        TextView layout = (TextView) inflate.inflate(R.layout.toast, null);
        try {
            if (toast != null) {
                toast.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // If building the custom toast throws, a plain makeText toast with the same text is
            // shown instead.
            toast = new Toast(context);
            toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
            toast.setView(layout);
            layout.setText(message);
            toast.setDuration(Toast.LENGTH_LONG);
            hookToastShow(toast);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                hookToastShow(toast);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

}
