/**
 * Stand-in for the SwipeMenuListView library: a list row, the adapter's view with its menu laid
 * out beside it, off screen; swiping scrolls the row so the menu comes into view.
 */
package com.baoyz.swipemenulistview;

import android.animation.ObjectAnimator;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

class SwipeMenuLayout extends FrameLayout {

    final View content;
    final SwipeMenu menu;
    private final LinearLayout menuView;
    int position;
    int direction = SwipeMenuListView.DIRECTION_LEFT;

    SwipeMenuLayout(View content, SwipeMenu menu, final SwipeMenuListView list) {
        super(content.getContext());
        this.content = content;
        this.menu = menu;
        menuView = new LinearLayout(getContext());
        for (int i = 0; i < menu.items.size(); i++) {
            SwipeMenuItem item = menu.items.get(i);
            TextView button = new TextView(getContext());
            button.setText(item.title);
            button.setTextSize(item.titleSize);
            button.setTextColor(item.titleColor);
            button.setGravity(Gravity.CENTER);
            button.setBackgroundDrawable(item.background);
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    list.onMenuItemClick(SwipeMenuLayout.this, index);
                }
            });
            menuView.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
        }
        addView(content);
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The menu sits just past the edge it is swiped in from.
        int x = direction == SwipeMenuListView.DIRECTION_LEFT ? getWidth() : -menuWidth();
        menuView.layout(x, 0, x + menuWidth(), menuView.getMeasuredHeight());
    }

    int menuWidth() {
        return menuView.getMeasuredWidth();
    }

    boolean isOpen() {
        return getScrollX() != 0;
    }

    /** Shows this many pixels of the menu, 0 to its width. */
    void swipe(float open) {
        scrollTo(direction * (int) Math.max(0, Math.min(open, menuWidth())), 0);
    }

    void smoothOpen(boolean open) {
        ObjectAnimator.ofInt(this, "scrollX", open ? direction * menuWidth() : 0).setDuration(200).start();
    }
}
