/*
 * Two helpers, each loading an animation resource with the view's context and starting it on the
 * view. animateVisibility shows the view for the run and passes the final visibility to
 * AnimationVisibilityListener. animateThenRun calls a Runnable when the animation ends.
 */
package com.allerel.gui.helper;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Plays an animation on a view and, when it ends, sets the view's visibility or runs an action.
 */
public class AnimationHelper {

    public static void animateVisibility(View view, int anim, int visibleEnd) {
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), anim);
        animation.setAnimationListener(new AnimationVisibilityListener(view, visibleEnd));
        // The view is made visible before starting, so an exit animation on a hidden view can
        // still be seen.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    public static void animateThenRun(View view, int anim, final Runnable end) {
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // end must not be null, or this callback throws when the animation ends.
                end.run();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }
}
