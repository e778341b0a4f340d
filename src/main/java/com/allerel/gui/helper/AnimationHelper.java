package com.allerel.gui.helper;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Plays an animation on a view and sets the view's visibility when it ends.
 */
public class AnimationHelper {

    public static void animateVisibility(View view, int anim, int visibleEnd) {
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), anim);
        animation.setAnimationListener(new AnimationVisibilityListener(view, visibleEnd));
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }
}
