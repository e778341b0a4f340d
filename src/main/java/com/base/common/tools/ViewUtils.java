/*
 * Small view helpers: a background flash and a timed disable, both driven by one static handler,
 * plus setting checked or selected state through a view tree. Message code 4 drives the flash, and
 * code 11 re-enables a view.
 */
package com.base.common.tools;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;

public class ViewUtils {

    /**
     * Bound to the looper of the thread that loads this class.
     */
    private static Handler flashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 11 && msg.obj instanceof View) {
                ((View) msg.obj).setEnabled(true);
            } else if (msg.what == 4) {
                View v = (View) msg.obj;
                // arg1 counts ticks from 0: ticks 1 and 3 set the tint and tick 2 sets white; at
                // tick 4 the view is set white and the flash stops, with one tick every 250 ms.
                msg.arg1++;
                if (msg.arg1 % 2 == 1) {
                    v.setBackgroundColor(Color.parseColor("#FFF0EB"));
                } else {
                    v.setBackgroundColor(Color.WHITE);
                }
                if (msg.arg1 < 4) {
                    Message msg2 = Message.obtain();
                    // The handled message is recycled after handleMessage returns, so its fields,
                    // including the incremented arg1, are copied into a new message.
                    msg2.copyFrom(msg);
                    sendMessageDelayed(msg2, 250);
                } else {
                    v.setBackgroundColor(Color.WHITE);
                }
            }
        }
    };

    public static void flashView(View view) {
        if (view != null) {
            flashHandler.sendMessageDelayed(flashHandler.obtainMessage(4, 0, 0, view), 10);
        }
    }

    /**
     * 设置视图时间短暂不可用
     *
     * @param view view
     * @param time 时间长度
     */
    public static void disableViewTemporarily(View view, long time) {
        if (view != null) {
            view.setEnabled(false);
            // If the same view is disabled again before this message fires, the earlier message
            // still re-enables it at its own time.
            flashHandler.sendMessageDelayed(flashHandler.obtainMessage(11, view), time);
        }
    }

    public static void setViewChecked(View view, boolean checked) {
        setViewCheckedDeep(view, checked, false);
    }

    /**
     * 设置视图选中
     */
    public static void setViewCheckedDeep(View view, boolean checked, boolean forceSelected) {
        if (view == null) {
            return;
        }
        // A group recurses into each child and sets its own selected state only when forceSelected
        // is true; a leaf is checked if it is a RadioButton or CheckBox and is otherwise selected.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setViewCheckedDeep(((ViewGroup) view).getChildAt(i), checked, forceSelected);
            }
            if (forceSelected) {
                view.setSelected(checked);
            }
        } else {
            if (view instanceof RadioButton) {
                ((RadioButton) view).setChecked(checked);
            } else if (view instanceof CheckBox) {
                ((CheckBox) view).setChecked(checked);
            } else {
                view.setSelected(checked);
            }
        }
    }

    /**
     * 设置视图时间短暂不可用(1秒钟)
     *
     * @param view view
     */
    public static void disableViewOneSecond(View view) {
        disableViewTemporarily(view, 1000);
    }

}
