/*
 * Shows an event's ad image and a live countdown to its end time, split across seven digit views.
 * The child views are looked up in onFinishInflate, so setGoodsEvent has to be called after
 * inflation. setGoodsEvent stores the event and starts the countdown. Attaching to a window
 * restarts the countdown and detaching cancels it, so a detached view leaves no timer running.
 * Once the end time has passed, every digit shows 0 on a gray background and the title switches to
 * the ended text.
 */
package com.allerel.gui.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.common.ImageLoader;
import com.base.common.tools.TimeUtils;
import com.base.framework.log.Logger;
import com.base.framework.log.LoggerImpl;
import com.allerel.R;
import com.allerel.obj.GoodsEvent;

public class GoodsEventDetailHeader extends LinearLayout{

    private GoodsEvent goodsEvent;
    private CountDownTimer countDownTimer;

    private ImageView adImage;
    private TextView nameText;
    private TextView hourTenText;
    private TextView hourBitsText;
    private TextView minuteTenText;
    private TextView minuteBitsText;
    private TextView secondTenText;
    private TextView secondBitsText;

    private TextView millisecondText;

    /**
     * onTick writes times[i] into timeTexts[i], so this array, timeTextIds and the array returned
     * by TimeUtils.splitTime must share one order, and splitTime must return at least seven
     * values.
     */
    TextView[] timeTexts = new TextView[7] ;

    private int [] timeTextIds = new int []{
            R.id.left_time_text_hour_ten,
            R.id.left_time_text_hour_bits,
            R.id.left_time_text_minute_ten,
            R.id.left_time_text_minute_bits,
            R.id.left_time_text_second_ten,
            R.id.left_time_text_second_bits,
            R.id.left_time_text_millisecond
    };

    private TextView titleText;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    Logger logger = LoggerImpl.getInstance();

    public GoodsEventDetailHeader(Context context) {
        this(context, null);
    }

    public GoodsEventDetailHeader(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        adImage = (ImageView) findViewById(R.id.adapter_goods_event_list_image);
        nameText = (TextView) findViewById(R.id.adapter_goods_event_list_text);
        // The name text stays hidden even though setGoodsEvent still fills it.
        nameText.setVisibility(GONE);

        for (int i = 0; i < timeTexts.length; i++) {
            timeTexts[i] = (TextView)findViewById(timeTextIds[i]);
        }

        titleText = (TextView) findViewById(R.id.left_time_title_text);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilds the timer from the current clock, so a reattached view shows the real time left
        // rather than a paused value.
        if (goodsEvent != null) {
            startCountDown();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelCountDown();
    }

    /**
     * Clearing the field makes repeated calls harmless and lets startCountDown always begin from a
     * state with no timer.
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public void setGoodsEvent(GoodsEvent goodsEvent){
        // A null event is ignored, and the previous event and its running timer are kept.
        if (goodsEvent != null) {
            this.goodsEvent = goodsEvent;
            imageLoader.display(getContext(), adImage, goodsEvent.getActivityAdImage(), null, false, imageLoader.getDisplayConfig());
            nameText.setText(goodsEvent.getActivityName());

            startCountDown();
        }
    }

    private void startCountDown() {
        // Without this cancel, a second setGoodsEvent or attach would leave two timers writing to
        // the same digit views.
        cancelCountDown();
        if (goodsEvent != null) {
            long endTime = goodsEvent.getEndTime();
            final long currentTimeMillis = System.currentTimeMillis();
            // With an end time 1000 ms before now, the digits turn gray and show 0 and no timer
            // starts. When now equals the end time exactly, the else branch runs with a zero
            // duration.
            if (currentTimeMillis > endTime) {
                for (int i = 0; i < timeTexts.length; i++) {
                    timeTexts[i].setBackgroundResource(R.drawable.radius_gray);
                    timeTexts[i].setText(String.valueOf(0));
                }

                titleText.setText(R.string.activity_ended);
            } else {
                titleText.setText(R.string.left_time);
                // The timer's duration is the time left until the end time, so millisUntilFinished
                // is the time left and is shown as is. The 1 ms interval lets the millisecond
                // digit change on each tick.
                countDownTimer = new CountDownTimer(endTime - currentTimeMillis, 1L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        int[] times = TimeUtils.splitTime(millisUntilFinished);
                        for (int i = 0; i < timeTexts.length; i++) {
                            timeTexts[i].setText(String.valueOf(times[i]));
                        }
                    }

                    @Override
                    public void onFinish() {
                        // onFinish only logs, so the digits keep whatever the last tick wrote.
                        logger.debugFormat("GoodsEventDetailHeader", "startCountDownTimer onFinish");
                    }
                };
                countDownTimer.start();
            }
        }
    }
}
