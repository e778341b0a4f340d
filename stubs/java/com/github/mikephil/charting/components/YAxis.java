/** Stand-in for the MPAndroidChart library: a y axis; the stand-in draws no y axis, only uses its range. */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }
}
