/** Stand-in for the MPAndroidChart library: the data sets of a chart and the range of their values. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {

    protected final List<T> mDataSets = new ArrayList<T>();

    public List<T> getDataSets() {
        return mDataSets;
    }

    public void addDataSet(T set) {
        mDataSets.add(set);
    }

    public void setValueFormatter(IValueFormatter formatter) {
        for (T set : mDataSets) {
            set.setValueFormatter(formatter);
        }
    }

    /** Whether a tap can select the values. */
    public void setHighlightEnabled(boolean enabled) {
        for (T set : mDataSets) {
            set.setHighlightEnabled(enabled);
        }
    }

    public float getXMin() {
        return bound(true, false, null);
    }

    public float getXMax() {
        return bound(true, true, null);
    }

    public float getYMin(YAxis.AxisDependency axis) {
        return bound(false, false, axis);
    }

    public float getYMax(YAxis.AxisDependency axis) {
        return bound(false, true, axis);
    }

    /** The least or greatest x or y of the entries (of the data sets on this axis, for a y); 0 without any. */
    private float bound(boolean x, boolean max, YAxis.AxisDependency axis) {
        Float result = null;
        for (T set : mDataSets) {
            for (int i = 0; (axis == null || set.getAxisDependency() == axis) && i < set.getEntryCount(); i++) {
                float v = x ? set.getEntryForIndex(i).getX() : set.getEntryForIndex(i).getY();
                result = result == null ? v : max ? Math.max(result, v) : Math.min(result, v);
            }
        }
        return result == null ? 0f : result;
    }
}
