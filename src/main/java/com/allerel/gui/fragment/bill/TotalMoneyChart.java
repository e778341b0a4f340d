/*
 * Draws a non-scrolling chart of ChartItem values, plotting each item twice at x = 0.5 + index:
 * once as a white cubic line with yen-formatted value labels and an icon on selected items, and
 * once as a zero-width bar drawn as a vertical dashed line down to the baseline. Nothing is
 * plotted until setData receives a non-empty list. setData then stores the items, sizes the view
 * to the item count and runs initChart. initChart builds the line and bar data, sets up the axes
 * and label formatter, and hands the combined data to the chart. Only after that does it swap in
 * the custom bar and line sub-renderers at positions 0 and 1. updateSelectIcons later re-reads
 * isSelect on the same items to refresh the line icons.
 */
package com.allerel.gui.fragment.bill;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.base.common.tools.DensityUtils;
import com.base.common.tools.ToastUtils;
import com.github.mikephil.charting.buffer.BarBuffer;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.renderer.CombinedChartRenderer;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.allerel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 总金额统计图表
 */

public class TotalMoneyChart extends CombinedChart {

    /**
     * 表数据展示的项目数量
     */
    private int itemCount = 3;

    /**
     * 通过设置此变量改变线的样式
     */
    private DashPathEffect dashEffect = new DashPathEffect(new float[] {10, 10}, 0);

    /**
     * Kept by createLineData so updateSelectIcons can reach the line entries later. It stays null
     * until the first successful setData.
     */
    private LineData lineData;

    /**
     * Starts as three default items because itemCount is declared and set to 3 before this
     * initializer runs. Until setData replaces it, the x-axis formatter, createLineData and
     * createBarData all index into this list.
     */
    public List<? extends ChartItem> items = getDefaultData();

    /**
     * Builds itemCount placeholder items from generateValue(1000, 100). With the base
     * generateValue, each item has value 0, empty titles and is not selected.
     */
    private ArrayList getDefaultData() {
        ArrayList result = new ArrayList();
        for (int i = 0; i < itemCount; i++) {
            SimpleItem simpleItem = new SimpleItem();
            simpleItem.value = generateValue(1000, 100);
            result.add(simpleItem);
        }
        return result;
    }

    /**
     * Placeholder item used only by getDefaultData; its titles are empty strings, so the x-axis
     * shows no labels for default data.
     */
    private class SimpleItem implements ChartItem {

        float value;

        @Override
        public double getChartValue() {
            return value;
        }

        @Override
        public String getTitle() {
            return "";
        }

        @Override
        public String getTitle2() {
            return "";
        }

        @Override
        public boolean isSelect() {
            return false;
        }
    }

    /**
     * 表项目接口
     */
    public interface ChartItem {

        /**
         * Supplies the y value used for both the line point and the dashed bar of an item.
         */
        double getChartValue();

        /**
         * Returned by the x-axis formatter as the label under the item's slot. getTitle2 is not
         * read in this class.
         */
        String getTitle();

        String getTitle2();

        /**
         * When true, the item's line point gets the icon_dangqianyue drawable, both in
         * createLineData and in updateSelectIcons.
         */
        boolean isSelect();
    }

    public TotalMoneyChart(Context context) {
        this(context, null);
    }

    public TotalMoneyChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * No chart set-up happens here; axes, data and renderers are configured only when setData is
     * called with a non-empty list.
     */
    public TotalMoneyChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 初始化渲染器
     */
    private void initRenderers() {
        // 获取组合图表的渲染器CombinedChartRenderer
        CombinedChartRenderer renderer = (CombinedChartRenderer) getRenderer();

        // 替换默认的条形图渲染器为自定义的条形图渲染器
        renderer.getSubRenderers().set(0, new BarChartRenderer(this, mAnimator, mViewPortHandler) {

            // Reused for every bar's shadow rectangle so the draw loop allocates nothing. Only
            // left and right come from the value transform; top and bottom are set to the content
            // area.
            private RectF mBarShadowRectBuffer = new RectF();

            // Empty override, so tapping a bar draws no highlight.
            @Override
            public void drawHighlighted(Canvas c, Highlight[] indices) {
                // 取消高亮
            }

            @Override
            protected void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {

                // ---------------------------------start 渲染虚线框
                // 保存渲染器默认的画笔样式
                Paint.Style currentPaintStyle = mRenderPaint.getStyle();
                boolean antiAlias = mRenderPaint.isAntiAlias();
                float strokeWidth = mRenderPaint.getStrokeWidth();
                // 设置画笔为画虚线框
                mRenderPaint.setStyle(Paint.Style.STROKE);
                // The shared render paint becomes a 1 px dashed stroke only for drawDashedBars;
                // the following lines restore style, anti-aliasing and width so other drawing with
                // it is unaffected.
                mRenderPaint.setStrokeWidth(1);
                mRenderPaint.setPathEffect(dashEffect);
                mRenderPaint.setAntiAlias(true);

                // 绘制虚线框
                drawDashedBars(c, dataSet, index);

                // 恢复渲染器默认的画笔样式
                mRenderPaint.setPathEffect(null);
                mRenderPaint.setStyle(currentPaintStyle);
                mRenderPaint.setAntiAlias(antiAlias);
                mRenderPaint.setStrokeWidth(strokeWidth);

                // ---------------------------------end
            }

            /**
             * 绘制虚线框
             * @param c
             * @param dataSet
             * @param index
             */
            protected void drawDashedBars(Canvas c, IBarDataSet dataSet, int index) {

                // Maps value coordinates to screen pixels for the axis this data set depends on,
                // which is LEFT for the bar set built in createBarData.
                Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

                mBarBorderPaint.setColor(dataSet.getBarBorderColor());
                mBarBorderPaint.setStrokeWidth(Utils.convertDpToPixel(dataSet.getBarBorderWidth()));

                // The border rectangle is drawn only for a positive border width; a width of 0
                // skips it entirely.
                final boolean drawBorder = dataSet.getBarBorderWidth() > 0.f;

                // Animation progress in the range 0 to 1. animateY(2000) raises phaseY over two
                // seconds, so the dashed lines grow from the baseline.
                float phaseX = mAnimator.getPhaseX();
                float phaseY = mAnimator.getPhaseY();

                // 如果设置了显示每个条形图的阴影
                if (mChart.isDrawBarShadowEnabled()) {
                    mShadowPaint.setColor(dataSet.getBarShadowColor());

                    BarData barData = mChart.getBarData();

                    final float barWidth = barData.getBarWidth();
                    final float barWidthHalf = barWidth / 2.0f;
                    float x;
                    // Only the first ceil(count × phaseX) entries get a shadow, capped at the
                    // entry count; for example, 3 entries at phaseX 0.5 give ceil(1.5) = 2.
                    for (int i = 0, count = Math.min((int)Math.ceil((float)dataSet.getEntryCount() * phaseX), dataSet.getEntryCount()); i < count; i++) {
                        BarEntry e = dataSet.getEntryForIndex(i);
                        x = e.getX();
                        mBarShadowRectBuffer.left = x - barWidthHalf;
                        mBarShadowRectBuffer.right = x + barWidthHalf;
                        trans.rectValueToPixel(mBarShadowRectBuffer);

                        // Entries are in increasing x order, so a shadow whose right edge is left
                        // of the content is skipped, while the first one starting past the right
                        // edge ends the loop.
                        if (!mViewPortHandler.isInBoundsLeft(mBarShadowRectBuffer.right))
                            continue;

                        if (!mViewPortHandler.isInBoundsRight(mBarShadowRectBuffer.left))
                            break;

                        // Shadows span the full content height, not just the bar's value range.
                        mBarShadowRectBuffer.top = mViewPortHandler.contentTop();
                        mBarShadowRectBuffer.bottom = mViewPortHandler.contentBottom();
                        c.drawRect(mBarShadowRectBuffer, mShadowPaint);
                    }
                }

                // 准备条形图buffer
                BarBuffer buffer = mBarBuffers[index];
                // These settings must come before feed, because feed uses them to turn each entry
                // into pixel-ready corner values.
                buffer.setPhases(phaseX, phaseY);
                buffer.setDataSet(index);
                buffer.setInverted(mChart.isInverted(dataSet.getAxisDependency()));
                buffer.setBarWidth(mChart.getBarData().getBarWidth());

                // 将预设值输入buffer
                buffer.feed(dataSet);
                // Converts the buffer in place. After this call, every group of four floats holds
                // left, top, right and bottom in pixels.
                trans.pointValuesToPixel(buffer.buffer);

                // With a single color, the paint is set once; otherwise it is reset per bar inside
                // the loop.
                final boolean isSingleColor = dataSet.getColors().size() == 1;

                if (isSingleColor) {
                    mRenderPaint.setColor(dataSet.getColor());
                }

                // Steps one bar at a time, four floats per bar; j / 4 is the bar's index, so j = 8
                // selects the third bar's color.
                for (int j = 0; j < buffer.size(); j += 4) {

                    // Index j + 2 is the right edge and j is the left edge, giving the same
                    // skip-then-stop bounds logic as the shadow loop.
                    if (!mViewPortHandler.isInBoundsLeft(buffer.buffer[j + 2]))
                        continue;

                    if (!mViewPortHandler.isInBoundsRight(buffer.buffer[j]))
                        break;

                    if (!isSingleColor) {
                        // 如果有多个条形图颜色，则需要设置颜色
                        mRenderPaint.setColor(dataSet.getColor(j / 4));
                    }
                    // ---------------------------------------- 画虚线框
                    Path mPath = new Path();
                    // Draws from top to bottom along the bar's left edge, so only one vertical
                    // line is stroked and no filled rectangle is drawn.
                    mPath.moveTo(buffer.buffer[j], buffer.buffer[j + 1]);
                    mPath.lineTo(buffer.buffer[j], buffer.buffer[j + 3]);
                    c.drawPath(mPath, mRenderPaint);
                    // Drawn with mBarBorderPaint, which was set up above from the data set's
                    // border color and width.
                    if (drawBorder) {
                        c.drawRect(buffer.buffer[j], buffer.buffer[j + 1], buffer.buffer[j + 2],
                                buffer.buffer[j + 3], mBarBorderPaint);
                    }
                }
            }
        });

        // 替换默认的折线图渲染器为自定义的折线图渲染器
        renderer.getSubRenderers().set(1, new LineChartRenderer(this, mAnimator, mViewPortHandler) {
            // Empty override, so selecting a line point draws no highlight lines.
            @Override
            public void drawHighlighted(Canvas c, Highlight[] indices) {
                // 取消高亮
            }
        });

        // 初始化条形图渲染器
        renderer.getSubRenderers().get(0).initBuffers();
        // 初始化折线图渲染器
        renderer.getSubRenderers().get(1).initBuffers();
    }

    /**
     * Returns 0 for any bounds, so default items created by getDefaultData all plot at 0 unless a
     * subclass overrides this method.
     */
    protected float generateValue(float maxVal, float minVal) {
        return 0;
    }

    /**
     * 更新折线图选项图标
     */
    public void updateSelectIcons() {
        // Before the first successful setData there is no line data, and the call does nothing.
        // Entry i is paired with items.get(i), so items must have at least as many elements as the
        // line has entries.
        if (lineData != null) {
            for (int i = 0; i < lineData.getDataSets().get(0).getEntryCount(); i++) {
                Entry entry = lineData.getDataSets().get(0).getEntryForIndex(i);
                if (items.get(i).isSelect()) {
                    entry.setIcon(getResources().getDrawable(R.mipmap.icon_dangqianyue));
                } else {
                    entry.setIcon(null);
                }
            }
            // Icons are changed on entries that are already plotted, so a redraw is requested
            // instead of rebuilding the data.
            invalidate();
        }
    }

    /**
     * 根据数据长度动态调整图表宽度
     */
    private void updateLayoutWidth() {
        // Gives 75 dp per item plus one extra slot; for example, 3 items give 300 dp. The view
        // must already have layout params.
        getLayoutParams().width = DensityUtils.dpToPx(75) * (itemCount + 1);
        requestLayout();
    }

    /**
     * 初始化图表
     */
    private void initChart() {
        Description description = new Description();
        description.setText("");
        setDescription(description);
        setDrawGridBackground(false);
        setDrawBarShadow(false);
        setHighlightFullBarEnabled(false);
        setScaleEnabled(false);
        setTouchEnabled(true);
        setDragEnabled(false);

        // 禁用图例
        getLegend().setEnabled(false);

        YAxis rightAxis = getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawLabels(false);
        rightAxis.setDrawAxisLine(false);
        // Both y axes start at -5, so points with value 0 sit just above the bottom edge instead
        // of on it.
        rightAxis.setAxisMinimum(-5);

        YAxis leftAxis = getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawLabels(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setAxisMinimum(-5);

        XAxis xAxis = getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisMinValue(0);
        xAxis.setGranularity(1f);
        xAxis.setDrawLabels(true);
        xAxis.setValueFormatter(new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                // Java's % keeps the sign of the value, so a negative axis value gives a negative
                // index and an empty label. setData rejects empty lists, so the divisor is never
                // zero. With centred labels, a label at 1.5 casts to 1 and shows item 1's title,
                // matching the entry at x 1.5.
                int index = ((int) value) % items.size();
                if (index < 0) {
                    return "";
                } else {
                    return items.get(index).getTitle();
                }
            }

        });
        xAxis.setLabelCount(12);
        // 设置标签居中
        xAxis.setCenterAxisLabels(true);

        xAxis.setTextColor(Color.WHITE);
        xAxis.setTextSize(12);
        xAxis.setYOffset(15);

        setXAxisRenderer(new XAxisRenderer(mViewPortHandler, xAxis, mLeftAxisTransformer) {

            @Override
            protected void drawLabels(Canvas c, float pos, MPPointF anchor) {
                // Shifts the label row up by 7 dp from where the base renderer would draw it.
                super.drawLabels(c, pos - DensityUtils.dpToPx(7), anchor);
            }
        });

        // 创建CombinedData
        CombinedData data = new CombinedData();

        data.setData(createLineData()); // 折线图
        data.setData(createBarData()); // 条形图

        // The last entry sits at itemCount − 0.5; for example, 3 items give 2.5 + 0.5 = 3.0, so
        // each point is centred in a one-unit slot of [0, 3].
        xAxis.setAxisMaximum(data.getXMax() + 0.5f); // 设置横坐标最大值

        setData(data);

        // This must run after setData(data), because it replaces the sub-renderers at positions 0
        // and 1, which for bar plus line data are the bar and line renderers. The replacements
        // then need initBuffers before they can draw.
        initRenderers();

        animateY(2000);
    }

    private LineData createLineData() {

        LineData d = new LineData();

        ArrayList<Entry> entries = new ArrayList<Entry>();

        for (int i = 0; i < itemCount; i++) {
            // Loops to itemCount, not to items.size(), so itemCount must not exceed the list size.
            entries.add(new Entry(0.5f + i, (float) items.get(i).getChartValue()));
            if (items.get(i).isSelect()) {
                entries.get(i).setIcon(getResources().getDrawable(R.mipmap.icon_dangqianyue));
            }
        }

        LineDataSet set = new LineDataSet(entries, "Line DataSet");
        set.setColor(Color.parseColor("#ffffff"));
        set.setLineWidth(3f);
        set.setDrawCircles(true);
        set.setCircleRadius(6f);
        set.setCircleColor(Color.WHITE);
        set.setDrawFilled(false);
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setDrawValues(true);
        set.setValueTextSize(10f);
        set.setValueTextColor(Color.parseColor("#ffffff"));

        set.setAxisDependency(YAxis.AxisDependency.LEFT);

        d.addDataSet(set);
        d.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                ViewPortHandler viewPortHandler) {
                // The value is rounded to a whole number; for example, 1234.6 is shown as "￥1235".
                return String.format("￥%.0f", value);
            }
        });

        lineData = d;

        return d;
    }

    private BarData createBarData() {

        ArrayList<BarEntry> entries = new ArrayList<BarEntry>();

        for (int i = 0; i < itemCount; i++) {
            // Uses the same x positions as the line, so each dashed line falls directly below its
            // line point.
            entries.add(new BarEntry(0.5f + i, (float) items.get(i).getChartValue()));
        }

        BarDataSet barDataSet = new BarDataSet(entries, "Bar 1");

        barDataSet.setColor(Color.parseColor("#ffffff"));
        barDataSet.setDrawValues(false);
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();

        dataSets.add(barDataSet);

        BarData barData = new BarData(barDataSet);
        // With a bar width of 0, each bar's left and right edges are equal. drawDashedBars then
        // draws it as a single vertical dashed line at the entry's x.
        barData.setBarWidth(0);
        barData.setHighlightEnabled(false); // 禁用条形图点击高亮

        return barData;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setData(List<? extends ChartItem> items) {
        // A null or empty list only shows a toast; the previous items, count and chart are left as
        // they were.
        if (items == null || items.isEmpty()) {
            ToastUtils.showToast("没有表数据");
        } else {
            this.items = items;
            this.itemCount = items.size();
            this.itemCount = this.items.size();

            // The width is updated before initChart so the new slot count and the rebuilt data
            // match.
            updateLayoutWidth();
            initChart();
        }
    }

    public void setItemCount(int itemCount) {
        // The new count sizes a fresh set of default items. A count of 0 or less yields an empty
        // list, so setData only shows the toast while itemCount keeps the new value.
        this.itemCount = itemCount;
        setData(getDefaultData());
    }
}
