/*
 * Shows an expandable list whose groups cannot be collapsed by tapping, and answers the
 * CanMoveListener queries about whether its content sits at its top or bottom edge. The list's own
 * scroll callbacks fill scrollState, atEnd and isScrolling. cantMoveUp and onMove then read those
 * fields, so their answers reflect the last scroll event. Touch interception adds up drag distance
 * since ACTION_DOWN and declines mostly sideways drags. Both auto-loading view hooks do nothing,
 * and isAutoLoadMore is fixed at false.
 */
package com.base.framework.gui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ExpandableListView;

import com.base.framework.gui.widget.AbsRefreshLoadLayout.CanMoveListener;

public class AbsExpandableListView extends ExpandableListView implements
		OnScrollListener, CanMoveListener {

	/**
	 * Touch totals since the last ACTION_DOWN: lastX/lastY hold the previous point, and the totals
	 * add absolute per-move distances, so back-and-forth motion still counts.
	 */
	private float lastX, lastY, totalDeltaX, totalDeltaY;

	private boolean atEnd = false;

	private int scrollState, visibleEnd;
	private boolean isScrolling = false;

	public AbsExpandableListView(Context context) {
		this(context, null);
	}

	public AbsExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
		// Groups are always shown expanded; consume clicks so they never collapse
		setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
	}

	/**
	 * An IndexOutOfBoundsException thrown while children draw is dropped, so that frame's children
	 * may go undrawn instead of the app crashing.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		try {
			super.dispatchDraw(canvas);
		} catch (IndexOutOfBoundsException ex) {
		}
	}

	@Override
	public void addAutoLoadingView(View loadingView) {
	}

	@Override
	public boolean cantMoveDown() {
		// True only if a first child exists, the view is VISIBLE, and either the list is empty or
		// position 0 is showing with its top at or below the top edge. A top of -5 means the row
		// is partly scrolled off, which gives false.
		return getChildAt(0) != null
				&& getVisibility() == View.VISIBLE
				&& (getCount() == 0 || getFirstVisiblePosition() == 0
						&& getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean cantMoveUp() {
		boolean result = false;
		// The child index last minus first visible picks the last on-screen child (first 5 and
		// last 12 give child 7). A bottom at or above the measured height means it is fully shown.
		// Both branches also need atEnd from the latest onScroll.
		if (getCount() != 0) {
			if (isAutoLoadMore()) {
				if (getCount() != 0
						&& getLastVisiblePosition() == getCount() - 1
						&& getChildAt(getLastVisiblePosition()
								- getFirstVisiblePosition()) != null
						&& getChildAt(
								getLastVisiblePosition()
										- getFirstVisiblePosition()).getBottom() <= getMeasuredHeight()
						&& atEnd) {
					result = true;
				}
			} else {
				if (getChildAt(getLastVisiblePosition()
						- getFirstVisiblePosition()) != null
						&& getChildAt(
								getLastVisiblePosition()
										- getFirstVisiblePosition()).getBottom() <= getMeasuredHeight()) {

					if (atEnd) {
						result = true;
					}
				}
			}
		}
		return result;

	}

	@Override
	public boolean isAutoLoadMore() {
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			totalDeltaY = 0;
			totalDeltaX = 0;
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE: {
			float curX = event.getX();
			float curY = event.getY();

			// Example: moves of (+3,+1) then (-4,+1) give totals 7 and 2, so this move returns
			// false without super seeing it.
			totalDeltaX += Math.abs(curX - lastX);
			totalDeltaY += Math.abs(curY - lastY);

			lastX = curX;
			lastY = curY;

			// Mostly horizontal gesture: let children handle it
			if (totalDeltaX > totalDeltaY) {
				return false;
			}
		}
		}

		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onMove() {
		return isScrolling;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first 10 plus 8 visible gives visibleEnd 18, and atEnd is true when getCount()
		// is 18. isScrolling uses the state last saved by onScrollStateChanged.
		visibleEnd = firstVisibleItem + visibleItemCount;
		isScrolling = scrollState != SCROLL_STATE_IDLE;
		atEnd = visibleEnd == getCount();

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public void removeAutoLoadingView(View loadingView) {
	}
}
