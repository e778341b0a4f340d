/*
 * Styles the pieces of the parent countdown view for goods events. Each separator gets a small,
 * faded label chosen by its index (0 hours, 1 minutes, 2 seconds), and each digit view gets a
 * larger text size and a minimum height.
 */
package com.allerel.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.base.common.tools.DensityUtils;

public class GoodsEventTimeView extends CuntdownTimeView {
    
    public GoodsEventTimeView(Context context) {
        this(context, null);
    }

    public GoodsEventTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoodsEventTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setGravity(Gravity.CENTER_VERTICAL);
        // Runs after the parent constructor, so this seconds separator is appended after whatever
        // the parent has already added.
        addView(createSeparator(2));
    }

    @Override
    protected TextView createSeparator(int index) {
        TextView c = super.createSeparator(index);
        // Indexes outside 0 to 2 keep the parent's text but still get the size, padding and alpha
        // below.
        if (index == 0) {
            c.setText("时");
        } else if (index == 1) {
            c.setText("分");
        } else if (index == 2) {
            c.setText("秒");
        }

        c.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        int padding = DensityUtils.dpToPx(3);
        c.setPadding(padding, 0, padding, 0);
        c.setAlpha(.54f);
        return c;
    }

    @Override
    protected TextView getSingleTimeView() {
        TextView v = super.getSingleTimeView();
        v.setMinHeight(DensityUtils.dpToPx(30));
        v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        return v;
    }
}
