/** Stand-in for the MPAndroidChart library: draws a combined chart by its sub-renderers, the bars' first, then the line's. */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

public class CombinedChartRenderer extends DataRenderer {

    protected List<DataRenderer> mRenderers = new ArrayList<DataRenderer>();
    protected CombinedChart mChart;

    public CombinedChartRenderer(CombinedChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        // Unlike MPAndroidChart, no sub-renderers are created here; createRenderers must run
        // first.
        this.mChart = chart;
    }

    /** One sub-renderer for each kind of data the chart holds. */
    public void createRenderers() {
        mRenderers.clear();
        // Always bars then line, not the chart's draw order as in the library.
        if (mChart.getBarData() != null) {
            mRenderers.add(new BarChartRenderer(mChart, mAnimator, mViewPortHandler));
        }
        if (mChart.getLineData() != null) {
            mRenderers.add(new LineChartRenderer(mChart, mAnimator, mViewPortHandler));
        }
    }

    public List<DataRenderer> getSubRenderers() {
        return mRenderers;
    }

    @Override
    public void initBuffers() {
        for (DataRenderer renderer : mRenderers) {
            renderer.initBuffers();
        }
    }

    @Override
    public void drawData(Canvas c) {
        for (DataRenderer renderer : mRenderers) {
            renderer.drawData(c);
        }
    }
}
