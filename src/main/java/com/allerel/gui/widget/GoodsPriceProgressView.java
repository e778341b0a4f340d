/*
 * Draws a tiered-price progress bar. A gray rounded track is filled with a nine-patch up to the
 * middle of the selected tier, and white gaps separate the tiers. A badge showing the sold count
 * sits above the fill's end, and each tier has its price and quantity range below it. Everything
 * is drawn in onDraw from the GoodsDetail given to setGoodsDetail, and nothing is drawn until one
 * is set. A single Paint is shared: each set*Paint helper changes its size or color before a group
 * of draws, so the order of those calls decides how each group looks.
 */
package com.allerel.gui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.allerel.R;
import com.allerel.obj.GoodsDetail;
import com.allerel.obj.GoodsDetailGradientPrice;

import java.util.List;

public class GoodsPriceProgressView extends LinearLayout {

    private GoodsDetail goodsDetail;
    private NinePatchDrawable leftDrawable;
    private RectF rect;
    private Paint paint;

    private int progressHeight;

    private Rect textBounds;
    private float radius;    //圆角半径
    private int marginMiddle;
    private int margin;
    private int drawWidth;

    /**
     * These defaults are overwritten from goodsDetail at the start of every draw.
     */
    private int sectionCount = 4;
    private int selectedIndex = 3;
    private int saleNum;

    private List<GoodsDetailGradientPrice> gradientPrices;
    private Bitmap badgeIcon;

    public GoodsPriceProgressView(Context context) {
        this(context, null);
    }

    public GoodsPriceProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoodsPriceProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setBackgroundResource(R.color.white);
        // A LinearLayout skips onDraw by default. Without this call the bar would never be drawn.
        setWillNotDraw(false);
        progressHeight = (int) getResources().getDimension(R.dimen.goods_progress_height);
        marginMiddle = (int) context.getResources().getDimension(R.dimen.default_margin_middle);
        margin = (int) context.getResources().getDimension(R.dimen.default_margin);

        radius = getResources().getDimension(R.dimen.progressRadius);

        rect = new RectF();
        textBounds = new Rect();
        paint = new Paint();

        paint.setAntiAlias(true);

        leftDrawable = (NinePatchDrawable)getResources().getDrawable(R.drawable.bg_progress_left_s);
        badgeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_goods_progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (goodsDetail != null) {
            int right = canvas.getWidth();
            int bottom = canvas.getHeight();

            // The track runs from marginMiddle to drawWidth, and drawWidth is also the span that
            // gets divided into tiers below.
            this.drawWidth = right - marginMiddle;

            int left = marginMiddle;
            int top = (bottom - progressHeight) / 2;
            right = drawWidth;
            bottom = top + progressHeight;

            setFillPaint();
            rect.set(left, top, right, bottom);
            canvas.drawRoundRect(rect, radius, radius, paint);
            
            // The gradient list must be non-empty, because sectionCount is used as a divisor in
            // the position math below.
            sectionCount = goodsDetail.getGradientDataList().size();
            // The id is treated as a 1-based tier number: the fill math multiplies by it and the
            // label loop compares it with index, which starts at 1.
            selectedIndex = goodsDetail.getGradientData().getId();
            saleNum = goodsDetail.getGoodsSaleNum();
            gradientPrices = goodsDetail.getGradientDataList();

            // Integer math. With drawWidth=400, sectionCount=4, selectedIndex=3 and margin=10,
            // this gives 400/4*3 - 100/2 + 10 = 260, the center of tier 3 shifted right by margin.
            int leftPosition = drawWidth / sectionCount * (selectedIndex) - drawWidth / sectionCount / 2 + margin;
            leftDrawable.setBounds(left, top, leftPosition, bottom);
            leftDrawable.draw(canvas);

            setWhitePaint();
            // Draws sectionCount-1 separators. With the numbers above they span 105–115, 205–215
            // and 305–315.
            for (int index = 1; index < sectionCount; index++) {
                left = drawWidth / sectionCount * (index) + margin / 2;
                right = left + margin;

                rect.set(left, top, right, bottom);
                canvas.drawRect(rect, paint);
            }

            setTextPaint();

            // Centers the badge horizontally on the fill's end and rests its bottom edge on the
            // track's top.
            left = leftPosition -  badgeIcon.getWidth() / 2;
            canvas.drawBitmap(badgeIcon, left, top - badgeIcon.getHeight(), paint);

            String text = String.format("已售%s件", saleNum);
            int textHeight = getTextHeight(text);
            int textWidth = getTextWidth(text);
            // Centers the sold-count text over the badge, with its baseline half a text height
            // above the badge's top.
            canvas.drawText(text, left + badgeIcon.getWidth() / 2 - textWidth / 2, top - badgeIcon.getHeight() - textHeight / 2, paint);

            // index runs from 1 to sectionCount and reads the list at index-1. Only the tier whose
            // number equals selectedIndex gets the highlighted price color.
            for (int index = 1; index <= sectionCount; index++) {
                setCostPricePaint(index == selectedIndex);
                text = String.format("￥%s", gradientPrices.get(index - 1).getSectionPrice());
                textHeight = getTextHeight(text);
                textWidth = getTextWidth(text);

                left = drawWidth / sectionCount * index - drawWidth / sectionCount / 2 + margin - textWidth / 2;

                // The price baseline sits 1.5 price-text heights below the track. The range line
                // below it is placed from the price height plus its own height.
                canvas.drawText(text, left, bottom + textHeight + textHeight / 2, paint);

                setDisablePaint();

                // The last tier has no upper bound, so it shows only its start count; the other
                // tiers show start~end.
                if (index == sectionCount) {
                    text = String.format("≥%s件", gradientPrices.get(index - 1).getStartCount());
                } else {
                    text = String.format("%s~%s件", gradientPrices.get(index - 1).getStartCount(), gradientPrices.get(index - 1).getEndCount());
                }

                int countHeight = getTextHeight(text);
                textWidth = getTextWidth(text);

                left = drawWidth / sectionCount * index - drawWidth / sectionCount / 2 + margin - textWidth / 2;

                canvas.drawText(text, left, textHeight * 2 + bottom + countHeight, paint);
            }
        }
    }

    private void setTextPaint() {
        //设置为默认字体
        paint.setTypeface(Typeface.DEFAULT);
        //设置字体大小
        paint.setTextSize(getContext().getResources().getDimension(R.dimen.text_size_small));
        paint.setColor(getContext().getResources().getColor(R.color.black_text));
    }

    private void setFillPaint() {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.line));
    }

    private void setWhitePaint() {
        paint.setColor(getResources().getColor(R.color.white));
    }

    private void setCostPricePaint(boolean selected) {
        paint.setTextSize(getContext().getResources().getDimension(R.dimen.text_size_middle_small));
        if (selected) {
            paint.setColor(getContext().getResources().getColor(R.color.default_button));
        } else {
            paint.setColor(getContext().getResources().getColor(R.color.black_text));
        }
    }

    private void setDisablePaint() {
        paint.setTextSize(getContext().getResources().getDimension(R.dimen.text_size_small));
        paint.setColor(getContext().getResources().getColor(R.color.default_button_disable));
    }

    private int getTextHeight(String text) {
        // Both helpers measure with the paint's current text size, so they must be called after
        // the matching set*Paint call. They also overwrite the shared textBounds.
        paint.getTextBounds(text, 0, text.length(), textBounds);
        return textBounds.height();
    }

    private int getTextWidth(String text) {
        paint.getTextBounds(text, 0, text.length(), textBounds);
        return textBounds.width();
    }

    public void setGoodsDetail(final GoodsDetail goodsDetail) {
        this.goodsDetail = goodsDetail;
        // postInvalidate schedules a redraw and can be called from a thread other than the UI
        // thread.
        postInvalidate();
    }
}
