/*
 * Shrinks and fades ViewPager pages as they move away from the centre, and makes pages more than
 * one position away fully transparent.
 */
package com.allerel.listenerImpl;

import android.support.v4.view.ViewPager;
import android.view.View;

public class WelcomePageTransformer implements ViewPager.PageTransformer {

    private float minScale = 0.8f;
    private float minAlpha = 1.0f;

    public WelcomePageTransformer() {}

    public WelcomePageTransformer(float minAlpha, float minScale) {
        this.minAlpha = minAlpha;
        this.minScale = minScale;
    }

    @Override
    public void transformPage(View page, float position) {
        int width = page.getWidth();
        int height = page.getHeight();
        if (position < -1) { // [-Infinity,-1)
            page.setAlpha(0);
        } else if (position <= 1) { // [-1,1]
            // Since 1/(1/(1-minScale)) equals 1-minScale, this reduces to 1 -
            // |position|·(1-minScale). With minScale 0.8 and position 0.5 it gives 1 - 0.5·0.2 =
            // 0.9, and at |position| 1 it gives 0.8.
            float scaleFactor = Math.max(minScale, minScale + (1 - minScale - Math.abs(position / (1 / (1 - minScale)))));
            float vMargin = height * (1 - scaleFactor) / 2;
            float hMargin = width * (1 - scaleFactor) / 2;
            if (position < 0) {// [-1,0)
                page.setTranslationX(hMargin - vMargin / 2);
            } else {// [0,1]
                page.setTranslationX(-hMargin + vMargin / 2);
            }
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
            // Alpha runs linearly from minAlpha at minScale up to 1 at full size. With the default
            // minAlpha of 1, pages never fade.
            page.setAlpha(minAlpha + (scaleFactor - minScale) / (1 - minScale) * (1 - minAlpha));
        } else { // (1,+Infinity]
            page.setAlpha(0);
        }
    }
}
