/*
 * Small pill-shaped label that shows "current/total" page text and fades in and out. setTotalPage
 * decides whether the label takes part in layout at all, and setPageSize writes the clamped text.
 * setLoadMoreEnabled controls visibility: true fades the label to full alpha at once, and false
 * posts message 1 to hideHandler, which fades it to zero 100 ms later. Every setLoadMoreEnabled
 * call first removes any pending message 1, so a quick show cancels a hide that is still queued.
 */
package com.base.common.gui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.base.common.tools.DensityUtils;
import com.base.framework.gui.widget.PageSizeHolder;

public class PageInfoView extends TextView implements PageSizeHolder {

    private int totalPage;
    private Handler hideHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only message 1 starts the fade-out. Any other what value leaves through the labeled
            // break and is ignored.
            handled:{
                if (msg.what != 1) {
                    break handled;
                }
                AlphaAnimation animation = new AlphaAnimation(getAlpha(), 0);
                animation.setDuration(100);
                // fillAfter keeps the faded look until onAnimationEnd sets the real alpha to 0, so
                // later getAlpha checks in setLoadMoreEnabled see the final state.
                animation.setFillAfter(true);
                startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setAlpha(0);
                    }
                });
            }
        }
    };

    public PageInfoView(Context context) {
        super(context);

        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);

        setTextColor(Color.WHITE);
        setPadding(DensityUtils.dp2px(10), 0, DensityUtils.dp2px(10), DensityUtils.dp2px(1));
        GradientDrawable shape = new GradientDrawable();//创建drawable
        shape.setCornerRadius(DensityUtils.dp2px(11));
        int color = Color.parseColor("#7d000000");
        shape.setColor(color);
        setBackgroundDrawable(shape);
        setMinWidth(DensityUtils.dp2px(45));
        setGravity(Gravity.CENTER);
        // Starts hidden and fully transparent. setTotalPage makes it visible and
        // setLoadMoreEnabled(true) fades it in.
        setVisibility(GONE);
        setAlpha(0);
    }

    @Override
    public void setPageSize(int pageSize) {

        // Clamps the value into 1..totalPage: with totalPage 5, a value of 0 shows "1/5" and 8
        // shows "5/5". The upper clamp runs only for positive values, so with totalPage 0 a value
        // of 3 shows "0/0".
        if (pageSize  <= 0) {
            pageSize = 1;
        } else if (pageSize > totalPage) {
            pageSize = totalPage;
        }

        setText(pageSize + "/" + totalPage);
    }

    @Override
    public void setLoadMoreEnabled(boolean enabled) {

        if (hideHandler.hasMessages(1)) {
            hideHandler.removeMessages(1);
        }

        if (enabled && getAlpha() != 1) {
            AlphaAnimation animation = new AlphaAnimation(getAlpha(), 1);
            animation.setDuration(100);
            animation.setFillAfter(true);
            startAnimation(animation);

            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setAlpha(1);
                }
            });


        } else if (!enabled && getAlpha() != 0) {
            // Fade out after a short delay
            hideHandler.sendEmptyMessageDelayed(1, 100);
        }
    }

    @Override
    public int getPageSize() {
        // Always 20. setPageSize only changes the displayed text, not this value.
        return 20;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {

        this.totalPage = totalPage;
        // A total of zero or less takes the label out of layout with GONE.
        if(totalPage > 0)
            setVisibility(VISIBLE);
        else
            setVisibility(GONE);
    }
}
