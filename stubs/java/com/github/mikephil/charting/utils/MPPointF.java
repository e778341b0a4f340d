/** Stand-in for the MPAndroidChart library: a point; as a label anchor, the share of the label's width and height left and above it. */
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
