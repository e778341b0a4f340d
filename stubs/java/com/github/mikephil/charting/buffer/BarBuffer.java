/** Stand-in for the MPAndroidChart library: the rectangles of a bar data set, 4 floats a bar (left, top, right, bottom), in values until transformed to pixels. */
package com.github.mikephil.charting.buffer;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarBuffer {

    public final float[] buffer;
    protected float phaseX = 1f;
    protected float phaseY = 1f;
    protected boolean mInverted;
    protected float mBarWidth = 1f;

    public BarBuffer(int size) {
        buffer = new float[size];
    }

    public void setPhases(float phaseX, float phaseY) {
        this.phaseX = phaseX;
        this.phaseY = phaseY;
    }

    /** One bar per entry: which data set it is changes nothing here. */
    public void setDataSet(int index) {
    }

    public void setInverted(boolean inverted) {
        mInverted = inverted;
    }

    public void setBarWidth(float barWidth) {
        mBarWidth = barWidth;
    }

    /** Bars run from 0 to the value (times phaseY); only the first entries (count times phaseX) are fed. */
    public void feed(IBarDataSet data) {
        int index = 0;
        float half = mBarWidth / 2f;
        for (int i = 0; i < Math.ceil(data.getEntryCount() * phaseX) && index + 4 <= buffer.length; i++) {
            BarEntry e = data.getEntryForIndex(i);
            float y = e.getY() * phaseY;
            buffer[index++] = e.getX() - half;
            buffer[index++] = mInverted ? Math.min(y, 0) : Math.max(y, 0);
            buffer[index++] = e.getX() + half;
            buffer[index++] = mInverted ? Math.max(y, 0) : Math.min(y, 0);
        }
    }

    public int size() {
        return buffer.length;
    }
}
