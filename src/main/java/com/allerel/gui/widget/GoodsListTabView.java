/*
 * Tab view holding a title and a time layout; setText shows the title and hides the time layout
 * while keeping its space.
 */
package com.allerel.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allerel.R;

public class GoodsListTabView extends FrameLayout {

    private LinearLayout timeLayout;
    private TextView timeText;
    private TextView statText;
    private TextView titleText;

    public GoodsListTabView(Context context) {
        this(context, null);
    }

    public GoodsListTabView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // In the constructor the children may not be inflated yet, so findViewById can return
        // null. The second initViews call in onFinishInflate fills the fields, and setText needs
        // that call to have run.
        initViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        timeLayout = (LinearLayout) findViewById(R.id.goods_list_tab_text_time_layout);
        timeText = (TextView) findViewById(R.id.goods_list_tab_text_time);
        statText = (TextView) findViewById(R.id.goods_list_tab_text_stat);
        titleText = (TextView) findViewById(R.id.goods_list_tab_text);
    }

    public void setText(String titleText) {
        this.titleText.setVisibility(VISIBLE);
        this.titleText.setText(titleText);
        // INVISIBLE rather than GONE keeps the time layout's space, so the tab keeps its size.
        timeLayout.setVisibility(INVISIBLE);
    }
}
