package com.baoyz.swipemenulistview;

/**
 * Implemented by callers to fill in the SwipeMenu passed to create().
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);

}
