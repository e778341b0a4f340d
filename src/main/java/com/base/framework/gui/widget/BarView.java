/*
 * Implements a tab bar whose tabs are the children of the descendant with id android.R.id.primary,
 * each tab's view id being its page index. setOnClickListener installs this view as the click
 * handler on every tab, and onClick forwards only clicks on tabs other than the current page.
 * selectPage sets or clears the selected flag on a tab and all its descendants, recording the
 * current index only when selecting.
 */
package com.base.framework.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * @Description: 标签tab
 */
public class BarView extends LinearLayout implements View.OnClickListener {
    public interface OnClickListener {
        @Instrumented
        void onClick(View view);
    }

    private int currentPageIdx = 0;
    private OnClickListener clickListener;

    public BarView(Context context) {
        this(context, null);
    }

    public BarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Depth-first: children are updated before the view itself.
     */
    private void setSelectedRecursive(View v, boolean selected) {
        if (v != null) {
            if (v instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) v;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View child = group.getChildAt(i);
                    setSelectedRecursive(child, selected);
                }
            }
            v.setSelected(selected);
        }
    }

    private ViewGroup getMainView() {
        ViewGroup mainView = (ViewGroup) findViewById(android.R.id.primary);
        return mainView;
    }

    /**
     * The page index is used as a view id. The tab is selected when isCurrent is true and cleared
     * otherwise.
     */
    public void selectPage(int pageIdx, boolean isCurrent) {
        // Clearing a tab leaves currentPageIdx unchanged.
        if (isCurrent) {
            currentPageIdx = pageIdx;
        }
        // No view with that id means no change.
        View v = findViewById(pageIdx);
        if (v != null) {
            setSelectedRecursive(v, isCurrent);
        }
    }

    public OnClickListener getClickListener() {
        return clickListener;
    }

    public int getCurrentPageIdx() {
        return currentPageIdx;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Clicks on the current tab are dropped: with page 2 current, tapping the view with id 2
        // is ignored.
        if (v.getId() != currentPageIdx && clickListener != null) {
            clickListener.onClick(v);
        }
    }

    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
        // Requires the android.R.id.primary descendant to exist, since its child count is read
        // directly.
        ViewGroup mainView = getMainView();
        int count = mainView.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getMainView().getChildAt(i);
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
    }

    /**
     * Only selects; the previously selected tab stays selected until cleared with selectPage(idx,
     * false).
     */
    public void setSelectedIdx(int index) {
        selectPage(index, true);
    }
}
