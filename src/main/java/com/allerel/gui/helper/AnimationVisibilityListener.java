/*
 * Animation listener that sets a view to a chosen visibility value once the animation ends, so the
 * view can be hidden or shown after it finishes animating.
 */
package com.allerel.gui.helper;

import android.view.View;
import android.view.animation.Animation;

final class AnimationVisibilityListener implements Animation.AnimationListener {

    final View view;
    final int visibleEnd;

    AnimationVisibilityListener(View view, int visibleEnd) {
        this.view = view;
        this.visibleEnd = visibleEnd;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(visibleEnd);
    }


    @Override
    public void onAnimationStart(Animation animation) {

    }

}
