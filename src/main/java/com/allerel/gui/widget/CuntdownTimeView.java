/*
 * Shows an hours:minutes:seconds countdown to an absolute end time, using three digit boxes and
 * two colon labels built in code. setLastTime stores the end time and registers with
 * CuntDownHelper. Each upDate tick recomputes the remaining time from the system clock, so a late
 * tick still shows the correct value. When the end time passes, or setLastTime(0) is called, the
 * digits read 00, ticks stop and the OnOverTime listener fires.
 */
package com.allerel.gui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.common.help.CuntDownHelper;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.TimeUtils;
import com.base.framework.gui.fragment.AbsFragment;

public class CuntdownTimeView extends LinearLayout implements CuntDownHelper.CuntDownCallBack {
    private TextView hourView;
    private TextView minuteView;
    private TextView secondView;
    private TextView colonView1;
    private TextView colonView2;
    private OnOverTime overTimeListener;
    /**
     * An absolute time in milliseconds, compared against System.currentTimeMillis(); 0 means no
     * countdown is running.
     */
    private long endTime;
    private AbsFragment fragment;

    public CuntdownTimeView(Context context) {
        this(context, null);
    }

    public CuntdownTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CuntdownTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Children are added in display order: hour, colon, minute, colon, second.
        hourView = getSingleTimeView();
        addView(hourView);

        colonView1 = createSeparator(0);
        addView(colonView1);

        minuteView = getSingleTimeView();
        addView(minuteView);

        colonView2 = createSeparator(1);
        addView(colonView2);

        secondView = getSingleTimeView();
        addView(secondView);

        hourView.setText("00");
        minuteView.setText("00");
        secondView.setText("00");
    }

    /**
     * Called with 0 for the first colon and 1 for the second; it is protected so a subclass can
     * style each separator.
     */
    protected TextView createSeparator(int location) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(Color.parseColor("#454545"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setGravity(Gravity.CENTER);
        textView.setMinHeight(DensityUtils.dp2px(getContext(), 20));
        textView.setMinWidth(DensityUtils.dp2px(getContext(), 5));
        textView.setText(":");
        return textView;
    }

    /**
     * Each digit box shows white text on black with a minimum width of 15dp and 3dp horizontal
     * padding; it is protected so subclasses can restyle it.
     */
    protected TextView getSingleTimeView() {
        TextView textView = new TextView(getContext());
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setGravity(Gravity.CENTER);
        textView.setMinHeight(DensityUtils.dp2px(getContext(), 20));
        textView.setMinWidth(DensityUtils.dp2px(getContext(), 15));
        int padding = DensityUtils.dp2px(getContext(), 3);
        textView.setPadding(padding, 0, padding, 0);
        return textView;
    }

    @Override
    public boolean isVisible() {
        // When a fragment is set, tick visibility follows its resumed state; without one the view
        // always counts as visible.
        if (fragment != null) {
            return fragment.isResumed();
        }

        return true;
    }

    public void setFragment(AbsFragment fragment) {
        this.fragment = fragment;
    }

    public void setLastTime(long last) {
        // Zero ends the countdown at once, stopping ticks and firing the listener without waiting
        // for a tick. Any other value registers the view, including a time already past, in which
        // case the next upDate reports expiry.
        if (last == 0) {
            endTime = 0;
            CuntDownHelper.unregister(this);
            if (overTimeListener != null) {
                overTimeListener.overTime();
            }
        } else {
            endTime = last;
            CuntDownHelper.register(this);
        }
    }

    /**
     * The listener must be set before expiry or setLastTime(0) to be notified; null means no
     * notification.
     */
    public void setOverTime(OnOverTime overTimeListener) {
        this.overTimeListener = overTimeListener;
    }

    @Override
    public void upDate() {
        // For example, a remainder of 3,725,000 ms is 1 h 2 min 5 s. TimeUtils.splitDuration
        // supplies the three display strings.
        final long remainMillis = endTime - System.currentTimeMillis();
        if (remainMillis > 0) {
            String[] times = TimeUtils.splitDuration(remainMillis);
            hourView.setText(times[0]);
            minuteView.setText(times[1]);
            secondView.setText(times[2]);
        } else {
            hourView.setText("00");
            minuteView.setText("00");
            secondView.setText("00");
            // Unregistering stops further ticks, so expiry is handled here rather than on later
            // ticks.
            CuntDownHelper.unregister(this);
            if (overTimeListener != null) {
                overTimeListener.overTime();
            }
        }
    }

    public interface OnOverTime {
        void overTime();
    }
}
