/** Stand-in for the MPAndroidChart library: the line data sets of a chart. */
package com.github.mikephil.charting.data;

public class LineData extends ChartData<LineDataSet> {
}
