package com.allerel.gui.widget;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

/**
 * Chains animations: when the watched animation ends, view starts downAnimationSet.
 */
class GoodsDetailBottomView$2
    implements Animation.AnimationListener
{

    final GoodsDetailBottomView bottomView;
    final ImageView view;
    final AnimationSet downAnimationSet;

    GoodsDetailBottomView$2(GoodsDetailBottomView bottomView, ImageView view, AnimationSet downAnimationSet)
    {
        this.bottomView = bottomView;
        this.view = view;
        this.downAnimationSet = downAnimationSet;
    }

    public void onAnimationStart(Animation animation)
    {
    }

    // Chains the downward animation once the current one finishes
    public void onAnimationEnd(Animation animation)
    {
        view.startAnimation(downAnimationSet);
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

}
