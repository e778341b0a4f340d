/*
 * Moves one floating view between two containers as an AbsListView scrolls, according to how far
 * the anchor item has moved past the top of the list. Each onScroll reads the first visible
 * child's top and floatingView's current parent, and re-parents only when the target container
 * differs, at MATCH_PARENT width and layoutHeight. setTopOffset enables an earlier switch.
 */
package com.base.common.gui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

public class ScrollSwitchListener implements AbsListView.OnScrollListener{
    private ViewGroup topContainer;
    private ViewGroup bottomContainer;
    private View floatingView;

    //相对于顶部某个Item或View，位置偏移量
    private int anchorPosition;
    private int anchorOffset;
    private int layoutHeight;

    //相对于顶部，位置偏移量
    private int topOffset;

    public ScrollSwitchListener(ViewGroup topContainer, ViewGroup bottomContainer, View floatingView, int anchorPosition, int anchorOffset, int layoutHeight) {
        this.topContainer = topContainer;
        this.bottomContainer = bottomContainer;
        this.floatingView = floatingView;
        this.anchorPosition = anchorPosition;
        this.anchorOffset = anchorOffset;
        this.layoutHeight = layoutHeight;
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Does nothing until the list has a child, since every test below reads child 0's
        // position.
        if (view.getChildAt(0) != null) {
            ViewGroup parent = (ViewGroup) floatingView.getParent();
            // autoChange switches early when topOffset is set and the item just before the anchor
            // is first visible: with child height 200, topOffset 50 and anchorOffset 10, it fires
            // once that child's top is at or above -160.
            boolean autoChange = topOffset != 0 && (firstVisibleItem + 1) == anchorPosition &&
                    view.getChildAt(0).getTop() <= -(view.getChildAt(0).getHeight() - topOffset + anchorOffset);
            boolean success = (view.getChildAt(0).getTop() <= -anchorOffset && firstVisibleItem == anchorPosition) || autoChange;

            // When neither branch matches, nothing moves; the view returns to topContainer only at
            // or before the anchor position.
            if (!success && firstVisibleItem <= anchorPosition && parent != topContainer) {
                parent.removeView(floatingView);
                topContainer.addView(floatingView, ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight);
            } else if (parent != bottomContainer && (firstVisibleItem > anchorPosition || success)) {
                parent.removeView(floatingView);
                bottomContainer.addView(floatingView, ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight);
            }
        }

    }
}
