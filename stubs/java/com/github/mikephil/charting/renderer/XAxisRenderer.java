/** Stand-in for the MPAndroidChart library: draws the x axis: its line and its labels, one a granularity step. */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisRenderer {

    protected ViewPortHandler mViewPortHandler;
    protected XAxis mXAxis;
    protected Transformer mTrans;
    protected Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        this.mViewPortHandler = viewPortHandler;
        this.mXAxis = xAxis;
        this.mTrans = trans;
    }

    private boolean bottom() {
        return mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
    }

    public void renderAxisLine(Canvas c) {
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            float y = bottom() ? mViewPortHandler.contentBottom() : mViewPortHandler.contentTop();
            mAxisLabelPaint.setColor(mXAxis.getTextColor());
            // The library draws this with the axis-line colour and width across the content width;
            // here it uses the text colour, label paint and min-to-max span.
            c.drawLine(mTrans.xToPixel(mXAxis.mAxisMinimum), y, mTrans.xToPixel(mXAxis.mAxisMaximum), y, mAxisLabelPaint);
        }
    }

    public void renderAxisLabels(Canvas c) {
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            float pos = bottom() ? mViewPortHandler.contentBottom() + mXAxis.getYOffset()
                    : mViewPortHandler.contentTop() - mXAxis.getYOffset();
            drawLabels(c, pos, new MPPointF(0.5f, bottom() ? 0f : 1f));
        }
    }

    /** Draws the labels at y pos, each placed by the anchor; centred labels sit between their value and the next. */
    protected void drawLabels(Canvas c, float pos, MPPointF anchor) {
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        Paint.FontMetrics metrics = mAxisLabelPaint.getFontMetrics();
        float range = mXAxis.mAxisMaximum - mXAxis.mAxisMinimum;
        // The step is not rounded to a neat number as in the library: range 10 over 3 labels gives
        // 3.33.
        float step = Math.max(mXAxis.getGranularity(), range / Math.max(1, mXAxis.getLabelCount()));
        if (step <= 0) {
            return;
        }
        for (float v = (float) Math.ceil(mXAxis.mAxisMinimum / step) * step; v <= mXAxis.mAxisMaximum; v += step) {
            float x = mTrans.xToPixel(mXAxis.isCenterAxisLabelsEnabled() ? v + step / 2 : v);
            if (!mViewPortHandler.isInBoundsLeft(x) || !mViewPortHandler.isInBoundsRight(x)) {
                continue;
            }
            String label = mXAxis.getFormattedLabel(v);
            c.drawText(label, x - mAxisLabelPaint.measureText(label) * anchor.x,
                    pos - (metrics.descent - metrics.ascent) * anchor.y - metrics.ascent, mAxisLabelPaint);
        }
    }
}
