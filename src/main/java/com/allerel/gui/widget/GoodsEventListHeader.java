/*
 * Shows one line of text that counts down to a goods activity's start, and then to its end, using
 * two TickTimers. setGoodsActivity builds both timers and starts only the one that matches the
 * current time. The start timer hands over to the end timer once its formatted countdown turns
 * negative. The end timer cancels itself at that point and reports the activity to the optional
 * callback. Attaching to a window rebuilds the timers for the stored activity, and detaching
 * cancels both.
 */
package com.allerel.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.common.tools.TickTimer;
import com.base.common.tools.TimeUtils;
import com.base.framework.log.LoggerImpl;
import com.allerel.R;
import com.allerel.obj.GoodsActivity;

public class GoodsEventListHeader extends RelativeLayout{

    public void setGoodsEventHeaderTimeCallback(GoodsEventHeaderTimeCallback goodsEventHeaderTimeCallback) {
        this.timeCallback = goodsEventHeaderTimeCallback;
    }

    public interface GoodsEventHeaderTimeCallback{
        void onGoodsEventFinished(GoodsActivity goodsActivity);
    }

    /**
     * May stay null; only the end timer reads it, after a null check.
     */
    GoodsEventHeaderTimeCallback timeCallback;

    public GoodsEventListHeader(Context context) {
        super(context);
    }

    public GoodsEventListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    TextView timeText;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        timeText = (TextView) findViewById(R.id.goods_event_list_header_time);
    }

    TickTimer startTimer;
    TickTimer endTimer;
    private GoodsActivity currentActivity;

    private void cancelTimers() {
        if (startTimer != null) {
            startTimer.cancel();
        }
        if (endTimer != null) {
            endTimer.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (currentActivity != null) {
            setGoodsActivity(currentActivity);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelTimers();
        super.onDetachedFromWindow();
    }

    public void setGoodsActivity(GoodsActivity goodsActivity) {
        // Cancels any timers from an earlier activity so they stop writing to timeText before the
        // fields are replaced.
        cancelTimers();
        currentActivity = goodsActivity;
        final GoodsActivity activity = goodsActivity;
        // goodsActivity must be non-null, because its dates are read here without a check.
        long startTime =  goodsActivity.getStartDate();
        long endTime =  goodsActivity.getEndDate();

        // Captured once. Each tick subtracts this same value from the number the timer passes in,
        // and the sign of the formatted difference decides whether to update the text or hand
        // over.
        final long currentTimeMillis = System.currentTimeMillis();
        startTimer = new TickTimer(startTime, 1L) {
            @Override
            public void onTick(long millisUntilFinished) {
                long milliseconds = millisUntilFinished - currentTimeMillis;
                String timeString = TimeUtils.formatCountdown(milliseconds);
                // A leading minus sign means the start moment has passed, so the start timer stops
                // and the end timer takes over the text.
                if (timeString.startsWith("-")) {
                    startTimer.cancel();
                    endTimer.start();
                    LoggerImpl.getInstance().debugFormat("GoodsEventListHeader", "time=%s, goods event started", timeString);
                } else {
                    timeText.setText(String.format("%s后开抢", timeString));
                }
            }

            @Override
            public void onFinish() {
            }
        };

        endTimer = new TickTimer(endTime, 1L) {
            @Override
            public void onTick(long l) {
                String date = TimeUtils.formatCountdown(l - currentTimeMillis);
                if (date.startsWith("-")) {
                    endTimer.cancel();
                    LoggerImpl.getInstance().debugFormat("GoodsEventListHeader", "time=%s, goods event finished", date);
                    // The callback gets the activity captured when the timers were built, not
                    // whatever currentActivity holds later.
                    if (timeCallback != null) {
                        timeCallback.onGoodsEventFinished(activity);
                    }
                } else {
                    timeText.setText(String.format("%s后结束", date));
                }
            }

            @Override
            public void onFinish() {
            }
        };

        // With now=100, start=200 and end=500, the start timer runs. With now=300, the end timer
        // runs. If now equals start exactly, or is at or past the end, neither timer starts and
        // the text is left unchanged.
        if (currentTimeMillis < startTime) {
            startTimer.start();
        } else if (currentTimeMillis > startTime && currentTimeMillis < endTime) {
            endTimer.start();
        } else {
            LoggerImpl.getInstance().debugFormat("GoodsEventListHeader", "goods event finished");
        }
    }
}
