/*
 * Inflates a TitleView from the title_view layout and paints it white when the builder is
 * constructed, then configures it through chained calls that each forward one setting to the view
 * and return the builder. Settings reach the view at once, in call order, and getTitleView returns
 * that same instance.
 */
package com.base.common.gui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import com.base.common.R;
import com.base.framework.gui.widget.TitleView;

public class TitleViewBuilder {

    /**
     * Holds the one view this builder configures for its whole life; every chained method writes
     * to it directly.
     */
    private TitleView titleView;

    public TitleViewBuilder(Context context) {
        titleView = createTitleView(context);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private TitleView createTitleView(Context context) {
        // Inflating with a null root leaves the view without a parent, so the caller must attach
        // it to a layout.
        titleView = (TitleView) View.inflate(context, R.layout.title_view, null);
        titleView.setBackgroundColor(Color.WHITE);
        return titleView;
    }

    public TitleViewBuilder showLeftButton() {
        titleView.disableLeft();
        return this;
    }

    public TitleViewBuilder leftImage(int resid) {
        titleView.setLeftLeftImage(resid);
        return this;
    }

    public TitleViewBuilder rightClickListener(View.OnClickListener listener) {
        titleView.setRightButtonClickListener(listener);
        return this;
    }

    public TitleViewBuilder rightText(String rightText) {
        titleView.setRightText(rightText);
        return this;
    }

    public TitleViewBuilder showRightButton() {
        titleView.disableRight();
        return this;
    }

    public TitleViewBuilder rightTextResource(int id) {
        titleView.setRightText(id);
        return this;
    }

    public TitleViewBuilder title(String title) {
        titleView.setTitle(title);
        return this;
    }

    public TitleViewBuilder hideDivider() {
        titleView.disableButtons();
        return this;
    }

    public TitleViewBuilder rightImage(int id) {
        titleView.setRightImageRes(id);
        return this;
    }

    public TitleViewBuilder titleResource(int id) {
        titleView.setTitle(id);
        return this;
    }

    /**
     * Returns the live view rather than a snapshot, so builder calls made after this still change
     * what the caller holds.
     */
    public TitleView getTitleView() {
        return titleView;
    }

}
