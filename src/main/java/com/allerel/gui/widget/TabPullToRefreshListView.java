/*
 * Lets a tabbed pull-to-refresh list override the base class's move-up check for each tab.
 * `canMoveUpMap` maps a tab index to a flag. When the entry for `currentIndex` is false,
 * `cantMoveUp` returns false; otherwise the base result is used. Callers keep `currentIndex` in
 * step with the visible tab and fill or replace the map.
 */
package com.allerel.gui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.base.framework.gui.widget.AbsPullToRefreshListView;

import java.util.HashMap;

public class TabPullToRefreshListView extends AbsPullToRefreshListView {

    /**
     * Starts at -1, so no tab entry applies until a caller sets an index, unless the map has a -1
     * key.
     */
    private int currentIndex = -1;
    private HashMap<Integer, Boolean> canMoveUpMap = new HashMap<>();

    public TabPullToRefreshListView(Context context) {
        super(context);
    }
    public TabPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }
    /**
     * Only a false entry overrides the base check; a true or missing entry falls through to the
     * base class.
     */
    @Override
    public boolean cantMoveUp() {
        if (canMoveUpMap.containsKey(currentIndex)) {
            if (!canMoveUpMap.get(currentIndex)) {
                return false;
            }
        }
        return super.cantMoveUp();
    }

    /**
     * Returns the live map, so callers can add or change per-tab flags in place.
     */
    public HashMap<Integer, Boolean> getCanMoveUpMap() {
        return canMoveUpMap;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCanMoveUpMap(HashMap<Integer, Boolean> canMoveUpMap) {
        this.canMoveUpMap = canMoveUpMap;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }
}
