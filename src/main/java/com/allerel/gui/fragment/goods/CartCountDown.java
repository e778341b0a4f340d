/*
 * A horizontal bar that shows a countdown to endTime as hh:mm:ss next to a secondary text, and can
 * slide partly out of view. setCountDown stores the end time and text and registers with
 * CuntDownHelper, whose callbacks call upDate until the time runs out. onLayout does the first
 * positioning once secondText has a width, and clicks on parView call toggle. show and hide slide
 * parView between baseX and baseX plus (parView width minus secondText's x). setVisibility keeps
 * the bar INVISIBLE until it can be positioned, and show later applies the requested visibility.
 */
package com.allerel.gui.fragment.goods;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.common.help.CuntDownHelper;
import com.base.common.tools.PrefsUtils;
import com.base.common.tools.TimeUtils;
import com.base.framework.gui.fragment.AbsFragment;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.allerel.R;

public class CartCountDown extends LinearLayout implements CuntDownHelper.CuntDownCallBack {


    private View parView;
    private TextView mainText, secondText;

    /**
     * -1 means no countdown has been set; onLayout and setVisibility both wait for a real value.
     */
    private long endTime = -1;

    private AbsFragment fragment;

    /**
     * True while parView sits at baseX. show sets it false and hide sets it true.
     */
    private boolean expanded = true;
    /**
     * Requests a new slide in onLayout. It starts true and setCountDown sets it again whenever the
     * secondary text changes.
     */
    private boolean needsPosition = true;
    /**
     * The visibility last asked for through setVisibility. It starts at 0, which is View.VISIBLE,
     * so show makes the bar visible even if setVisibility was never called.
     */
    private int savedVisibility;

    /**
     * parView's laid-out x, captured in onLayout. Both slide offsets are measured from it.
     */
    private float baseX;

    public CartCountDown(Context context) {
        this(context, null);
    }

    public CartCountDown(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    /**
     * The view is first reset to baseX so that from/to act as offsets from that origin.
     * TranslateAnimation moves only the drawing, so at the end the animation is cleared and the
     * real x is set to baseX + to. This makes the click area follow the visible position.
     */
    private void slideAnimation(float from, final float to, long duration) {
        parView.setX(baseX);
        TranslateAnimation showAnim = new TranslateAnimation(from, to, 0, 0);
        showAnim.setDuration(duration);
        showAnim.setFillAfter(true);
        showAnim.setFillBefore(true);
        showAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                parView.clearAnimation();
                parView.setX(baseX + to);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        parView.startAnimation(showAnim);
    }

    /**
     * Slides parView right by the distance from secondText's left edge to parView's right edge.
     * For example, width 300 and secondText x 180 give a shift of 120. With from equal to to, the
     * bar jumps there with no visible motion. A visible slide from 0 happens on a click, or once
     * ever while the "cartAnimShow" preference is still true, and that preference is then set to
     * false.
     */
    private void show(boolean trans) {
        final float to = parView.getWidth() - secondText.getX();
        float from = to;
        if (trans || PrefsUtils.getBoolean("cartAnimShow", true)) {
            from = 0;
            PrefsUtils.putBoolean("cartAnimShow", false);
        }
        slideAnimation(from, to, 200);
        super.setVisibility(savedVisibility);
        expanded = false;

    }

    /**
     * Slides parView back from the shifted offset to baseX over 200 ms and marks the bar expanded.
     */
    private void hide() {
        final float from = parView.getWidth() - secondText.getX();
        final float to = 0;
        slideAnimation(from, to, 200);
        expanded = true;
    }

    /**
     * The bar starts INVISIBLE because secondText has no width yet and no end time is set; show
     * makes it visible later.
     */
    private void initView() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_cart_countdown, this);
        super.setVisibility(INVISIBLE);
        parView = findViewById(R.id.par1);
        mainText = (TextView) findViewById(R.id.tvMain);
        secondText = (TextView) findViewById(R.id.tvSecond);
        parView.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                toggle();
            }
        });
    }

    public void toggle() {
        if (expanded) {
            show(true);
        } else {
            hide();
        }
    }

    /**
     * A new awayText forces repositioning, since the slide distance depends on where secondText
     * lies. The display is refreshed right away instead of waiting for the next helper tick.
     */
    public void setCountDown(long time, String awayText) {
        endTime = time;
        if (!secondText.getText().toString().equals(awayText))
            needsPosition = true;
        secondText.setText(awayText);
        CuntDownHelper.register(this);
        upDate();
    }

    /**
     * Reports visible when no fragment is attached, or when the attached fragment is resumed.
     */
    @Override
    public boolean isVisible() {
        return fragment == null || fragment.isResumed();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs only when positioning is pending, a countdown exists, secondText has been measured
        // and the bar is expanded. The first layout captures baseX and then slides without the
        // click animation unless the preference is still set.
        if (needsPosition && endTime != -1 && secondText.getWidth() != 0 && expanded) {
            baseX = parView.getX();
            show(false);
            needsPosition = false;
        }
    }

    public void setFragment(AbsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * A VISIBLE request is turned into INVISIBLE until secondText is measured and an end time
     * exists, but it is stored so that show can apply it later.
     */
    @Override
    public void setVisibility(int visibility) {
        savedVisibility = visibility;
        super.setVisibility(visibility == VISIBLE && (secondText.getWidth() == 0 || endTime == -1) ? INVISIBLE : visibility);
    }

    /**
     * The remaining time is endTime minus now. While it is positive, the first three parts from
     * TimeUtils.splitDuration are joined with colons. Once it is zero or less, the text becomes
     * 00:00:00 and the view unregisters from CuntDownHelper, so the ticks stop.
     */
    @Override
    public void upDate() {
        long d = endTime - System.currentTimeMillis();
        if (d > 0) {
            String[] t = TimeUtils.splitDuration(d);
            mainText.setText(t[0] + ":" + t[1] + ":" + t[2]);
        } else {
            mainText.setText("00:00:00");
            CuntDownHelper.unregister(this);
        }
    }
}
