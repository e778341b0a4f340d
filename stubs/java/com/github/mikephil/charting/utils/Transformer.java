/** Stand-in for the MPAndroidChart library: maps chart values of an axis to pixels of the content area. */
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class Transformer {

    private final ViewPortHandler viewPortHandler;
    private float xMin, xRange = 1, yMin, yRange = 1;

    public Transformer(ViewPortHandler viewPortHandler) {
        this.viewPortHandler = viewPortHandler;
    }

    public void prepareMatrixValuePx(float xMin, float deltaX, float deltaY, float yMin) {
        this.xMin = xMin;
        this.xRange = deltaX == 0 ? 1 : deltaX;
        this.yMin = yMin;
        this.yRange = deltaY == 0 ? 1 : deltaY;
    }

    /**
     * A plain linear map: unlike the library's matrices, zoom, pan and inverted axes are not
     * applied here.
     */
    public float xToPixel(float x) {
        RectF c = viewPortHandler.content;
        return c.left + (x - xMin) / xRange * c.width();
    }

    public float yToPixel(float y) {
        RectF c = viewPortHandler.content;
        return c.bottom - (y - yMin) / yRange * c.height();
    }

    /** Converts x, y pairs in place. */
    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = xToPixel(pts[i]);
            pts[i + 1] = yToPixel(pts[i + 1]);
        }
    }

    public void rectValueToPixel(RectF r) {
        r.set(xToPixel(r.left), yToPixel(r.top), xToPixel(r.right), yToPixel(r.bottom));
    }
}
