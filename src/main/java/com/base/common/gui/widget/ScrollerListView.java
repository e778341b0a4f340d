/*
 * ListView that takes the full height of its content instead of scrolling.
 */
package com.base.common.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 展开全部条目、自身不滚动的ListView，用于嵌在可滚动的父布局中
 */
public class ScrollerListView extends ListView {

	public ScrollerListView(Context context) {
		super(context);
	}

	public ScrollerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits beside the mode bits of a
		// MeasureSpec; AT_MOST with it lets every item be measured.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
