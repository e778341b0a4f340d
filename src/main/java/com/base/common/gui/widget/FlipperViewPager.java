/*
 * A ViewPager whose swiping can be switched off with setDisableScrolling while its child pages
 * still get touches.
 */
package com.base.common.gui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FlipperViewPager extends ViewPager {

    // 是否禁用滑动
    private boolean disableScrolling = false;


    public FlipperViewPager(Context context) {
        super(context);
    }

    public FlipperViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !disableScrolling && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, touches that reach the pager itself are consumed without paging, and
        // interception is skipped so children receive events.
        return disableScrolling || super.onTouchEvent(event);
    }

    public void setDisableScrolling(boolean disableScrolling) {
        this.disableScrolling = disableScrolling;
    }

}
