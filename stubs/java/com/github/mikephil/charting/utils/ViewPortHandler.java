/** Stand-in for the MPAndroidChart library: the area of the chart view the data is drawn in. */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    final RectF content = new RectF();

    public void restrainViewPort(float left, float top, float right, float bottom) {
        content.set(left, top, right, bottom);
    }

    public boolean isInBoundsLeft(float x) {
        return content.left <= x + 1;
    }

    public boolean isInBoundsRight(float x) {
        return content.right >= x - 1;
    }

    public float contentTop() {
        return content.top;
    }

    public float contentBottom() {
        return content.bottom;
    }
}
