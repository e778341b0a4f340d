/*
 * Inflates a BarView from a layout resource and configures it through chained calls: selectItem
 * and setClickListener each return the builder, and getBarView hands back the one inflated
 * instance they both act on.
 */
package com.base.common.gui.widget;

import android.content.Context;
import android.view.View;

import com.base.framework.gui.widget.BarView;

/**
 * BarView 构建工具
 */
public class BarViewBuilder {

    private BarView barView;

    public BarViewBuilder(Context context, int barViewId) {
        barView = inflateBarView(context, barViewId);
    }

    /**
     * Assigns the field as well as returning it, so the constructor's assignment stores the same
     * view.
     */
    private BarView inflateBarView(Context context, int barViewId) {
        barView = (BarView) View.inflate(context, barViewId, null);
        return barView;
    }

    public BarViewBuilder selectItem(int selected) {
        barView.setSelectedIdx(selected);
        return this;
    }

    public BarViewBuilder setClickListener(BarView.OnClickListener onClickListener) {
        barView.setOnClickListener(onClickListener);
        return this;
    }


    public BarView getBarView() {
        return barView;
    }
}
