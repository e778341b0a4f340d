/** Stand-in for the MPAndroidChart library: draws the chart's line data: the line, circles at the points, their icons and values. */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChartRenderer extends DataRenderer {

    protected CombinedChart mChart;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChartRenderer(CombinedChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        this.mChart = chart;
        valuePaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Lines are drawn straight from the entries: there are no buffers. */
    @Override
    public void initBuffers() {
    }

    @Override
    public void drawData(Canvas c) {
        LineData data = mChart.getLineData();
        for (int i = 0; data != null && i < data.getDataSets().size(); i++) {
            LineDataSet set = data.getDataSets().get(i);
            if (set.getEntryCount() == 0) {
                continue;
            }
            float[] pts = new float[set.getEntryCount() * 2];
            for (int j = 0; j < set.getEntryCount(); j++) {
                pts[2 * j] = set.getEntryForIndex(j).getX();
                // Only phaseY animates here; MPAndroidChart also reveals the points by phaseX.
                pts[2 * j + 1] = set.getEntryForIndex(j).getY() * mAnimator.getPhaseY();
            }
            mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(pts);
            Path path = new Path();
            path.moveTo(pts[0], pts[1]);
            for (int j = 2; j < pts.length; j += 2) {
                // Only CUBIC_BEZIER curves, via midpoint controls; the library also draws stepped
                // lines and uses the set's cubic intensity.
                if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    float midX = (pts[j - 2] + pts[j]) / 2;
                    path.cubicTo(midX, pts[j - 1], midX, pts[j + 1], pts[j], pts[j + 1]);
                } else {
                    path.lineTo(pts[j], pts[j + 1]);
                }
            }
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setColor(set.getColor());
            mRenderPaint.setStrokeWidth(set.getLineWidth());
            c.drawPath(path, mRenderPaint);
            circlePaint.setColor(set.getCircleColor());
            valuePaint.setColor(set.getValueTextColor());
            valuePaint.setTextSize(set.getValueTextSize());
            float valueOffset = set.getCircleRadius() * (set.isDrawCirclesEnabled() ? 1.75f : 0.875f);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float x = pts[2 * j], y = pts[2 * j + 1];
                if (set.isDrawCirclesEnabled()) {
                    c.drawCircle(x, y, set.getCircleRadius(), circlePaint);
                }
                Drawable icon = e.getIcon();
                // Icons draw whenever set; the library also checks the set's draw-icons flag.
                if (icon != null) {
                    icon.setBounds((int) x - icon.getIntrinsicWidth() / 2, (int) y - icon.getIntrinsicHeight() / 2,
                            (int) x + icon.getIntrinsicWidth() / 2, (int) y + icon.getIntrinsicHeight() / 2);
                    icon.draw(c);
                }
                // Values draw for every entry; the library skips them when more are visible than
                // the chart's limit.
                if (set.isDrawValuesEnabled()) {
                    String text = set.getValueFormatter() != null
                            ? set.getValueFormatter().getFormattedValue(e.getY(), e, i, mViewPortHandler) : String.valueOf(e.getY());
                    c.drawText(text, x, y - valueOffset, valuePaint);
                }
            }
        }
    }
}
