/**
 * Stand-in for the MPAndroidChart library: a chart View drawing line and bar data over an x axis
 * with its labels; a tap selects the nearest value. It does not scale, drag, draw grids, a legend
 * or y axes.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.CombinedChartRenderer;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Extends View directly, while MPAndroidChart's CombinedChart sits on BarLineChartBase and Chart,
 * so none of those base classes' members can be reached through this stub.
 */
public class CombinedChart extends View {

    protected ChartAnimator mAnimator;
    protected ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected Transformer mLeftAxisTransformer;
    protected Transformer mRightAxisTransformer;
    protected XAxisRenderer mXAxisRenderer;
    protected DataRenderer mRenderer;
    private CombinedData mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private Description mDescription = new Description();
    private boolean mDrawBarShadow;
    private boolean mTouchEnabled = true;
    private OnChartValueSelectedListener mSelectionListener;

    public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mAnimator = new ChartAnimator(this);
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRightAxisTransformer = new Transformer(mViewPortHandler);
        mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
        mRenderer = new CombinedChartRenderer(this, mAnimator, mViewPortHandler);
    }

    /** Rebuilds the sub-renderers for the data. */
    public void setData(CombinedData data) {
        mData = data;
        ((CombinedChartRenderer) mRenderer).createRenderers();
        mRenderer.initBuffers();
        invalidate();
    }

    public DataRenderer getRenderer() {
        return mRenderer;
    }

    public BarData getBarData() {
        return mData == null ? null : mData.getBarData();
    }

    public LineData getLineData() {
        return mData == null ? null : mData.getLineData();
    }

    public Transformer getTransformer(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.RIGHT ? mRightAxisTransformer : mLeftAxisTransformer;
    }

    /** The stand-in's axes always grow upwards. */
    public boolean isInverted(YAxis.AxisDependency axis) {
        // The axis argument is ignored, unlike MPAndroidChart, where this returns that axis' own
        // inverted setting.
        return false;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public boolean isDrawBarShadowEnabled() {
        return mDrawBarShadow;
    }

    public void setDescription(Description description) {
        mDescription = description;
    }

    /** The stand-in draws no grid background. */
    public void setDrawGridBackground(boolean enabled) {
    }

    /** The stand-in has no stacked bars. */
    public void setHighlightFullBarEnabled(boolean enabled) {
    }

    /** The stand-in never scales. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** The stand-in never drags. */
    public void setDragEnabled(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        mXAxisRenderer = renderer;
    }

    public void animateY(int durationMillis) {
        mAnimator.animateY(durationMillis);
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData == null) {
            return;
        }
        float side = Utils.convertDpToPixel(10f);
        float labels = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled() ? mXAxis.getTextSize() * 1.2f + mXAxis.getYOffset() : 0;
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        // Room on top for the values drawn above the highest points.
        mViewPortHandler.restrainViewPort(side, 2 * side + (bottom ? 0 : labels), getWidth() - side,
                getHeight() - side - (bottom ? labels : 0));
        mXAxis.calculate(mData.getXMin(), mData.getXMax(), 0f);
        prepare(mAxisLeft, mLeftAxisTransformer, YAxis.AxisDependency.LEFT);
        prepare(mAxisRight, mRightAxisTransformer, YAxis.AxisDependency.RIGHT);
        mXAxisRenderer.renderAxisLine(canvas);
        mRenderer.drawData(canvas);
        mXAxisRenderer.renderAxisLabels(canvas);
        if (mDescription.isEnabled() && mDescription.getText() != null && !mDescription.getText().isEmpty()) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(mDescription.getTextSize());
            paint.setColor(mDescription.getTextColor());
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), getWidth() - side, getHeight() - side, paint);
        }
    }

    /** The y axis' range with 10 percent of it spare on top, as the transformer's scale. */
    private void prepare(YAxis axis, Transformer transformer, YAxis.AxisDependency dependency) {
        axis.calculate(mData.getYMin(dependency), mData.getYMax(dependency), 0.1f);
        transformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisMaximum - mXAxis.mAxisMinimum,
                axis.mAxisMaximum - axis.mAxisMinimum, axis.mAxisMinimum);
    }

    /** A tap selects the entry nearest to it along x, of the data sets that can be selected. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mSelectionListener != null) {
            Entry nearest = null;
            int nearestSet = -1;
            float distance = Float.MAX_VALUE;
            for (int i = 0; i < mData.getDataSets().size(); i++) {
                IDataSet<? extends Entry> set = mData.getDataSets().get(i);
                for (int j = 0; set.isHighlightEnabled() && j < set.getEntryCount(); j++) {
                    Entry e = set.getEntryForIndex(j);
                    float d = Math.abs(getTransformer(set.getAxisDependency()).xToPixel(e.getX()) - event.getX());
                    if (d < distance) {
                        distance = d;
                        nearest = e;
                        nearestSet = i;
                    }
                }
            }
            if (nearest == null) {
                mSelectionListener.onNothingSelected();
            } else {
                mSelectionListener.onValueSelected(nearest, new Highlight(nearest.getX(), nearest.getY(), nearestSet));
            }
        }
        return true;
    }
}
