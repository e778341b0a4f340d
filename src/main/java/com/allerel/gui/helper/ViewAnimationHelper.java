/*
 * Loads an animation resource with the application context and starts it on the view, doing
 * nothing when the view is null.
 */
package com.allerel.gui.helper;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.allerel.ApplicationEx;

public class ViewAnimationHelper {

    public static void startAnimation(View view, int anim) {
        if (view != null) {
            view.startAnimation(AnimationUtils.loadAnimation(ApplicationEx.getApplication(), anim));
        }
    }

}
