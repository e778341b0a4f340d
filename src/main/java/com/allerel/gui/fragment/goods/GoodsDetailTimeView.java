/*
 * A countdown view whose separators are unit labels: hour, minute and second characters in 9dp
 * white text. Each digit view is restyled to 14dp text on a transparent background with no minimum
 * size. The constructor appends a second label after whatever the superclass constructor lays out.
 */
package com.allerel.gui.fragment.goods;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.base.common.tools.DensityUtils;
import com.allerel.gui.widget.CuntdownTimeView;

public class GoodsDetailTimeView extends CuntdownTimeView {

    public GoodsDetailTimeView(Context context) {
        this(context, null);
    }

    public GoodsDetailTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoodsDetailTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setGravity(Gravity.CENTER_VERTICAL);
        // Type 2 produces the seconds label, which closes the time display.
        TextView tvM1 = createSeparator(2);
        addView(tvM1);
    }

    @Override
    protected TextView createSeparator(int type) {
        // Type 0 gives the hour label, 1 the minute label and 2 the second label. Any other type
        // returns an empty TextView with the same styling.
        TextView spaceView = new TextView(getContext());
        if (type == 0) {
            spaceView.setText("时");
        } else if (type == 1) {
            spaceView.setText("分");
        } else if (type == 2) {
            spaceView.setText("秒");
        }
        spaceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        spaceView.setTextColor(0xffffffff);
        spaceView.setPadding(0, DensityUtils.dp2px(1), 0, 0);
        return spaceView;
    }

    @Override
    protected TextView getSingleTimeView() {
        TextView textView = super.getSingleTimeView();
        // Clearing the minimum size lets each digit view shrink to fit its text, since the
        // background is transparent.
        textView.setMinHeight(0);
        textView.setMinWidth(0);
        textView.setBackgroundColor(Color.TRANSPARENT);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        return textView;
    }
}
