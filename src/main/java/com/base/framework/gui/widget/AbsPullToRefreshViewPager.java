/*
 * A ViewPager that passes every CanMoveListener query and auto-loading hook to the listener
 * registered for the current page, and that can stop all swiping through setNoScroll. Listeners
 * are looked up by page position, so they must be added in page order, one per page, and cleared
 * before rebuilding. With no listeners, the edge and movement queries answer false and the
 * auto-loading hooks do nothing.
 */
package com.base.framework.gui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.base.framework.gui.widget.AbsRefreshLoadLayout.CanMoveListener;

import java.util.ArrayList;
import java.util.List;

public class AbsPullToRefreshViewPager extends ViewPager implements
		CanMoveListener {

	/**
	 * Entry i answers for page i, because getCurrentItem() is used directly as the index.
	 */
	private List<CanMoveListener> listeners = new ArrayList<CanMoveListener>();
	/**
	 * Holds the listener from the most recent lookup; each query reassigns it.
	 */
	private CanMoveListener currentListener;

	public AbsPullToRefreshViewPager(Context context) {
		this(context, null);
	}

	public AbsPullToRefreshViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private CanMoveListener getCurrentListView() {
		return listeners != null && listeners.size() > 0 ? 
				listeners.get(getCurrentItem())
				: null;
	}

	public void clearListeners() {
		this.listeners.clear();
	}

	public void addListener(CanMoveListener listener) {
		this.listeners.add(listener);
	}

	@Override
	public void addAutoLoadingView(View loadingView) {
		if (!listeners.isEmpty()) {
		currentListener = listeners.get(getCurrentItem());
		if (currentListener != null) {
			currentListener.addAutoLoadingView(loadingView);
		}
		}
	}

	private boolean scrollLocked = false;

	public boolean isScrollLocked() {
		return scrollLocked;
	}

	@Override
	public boolean cantMoveDown() {
		currentListener = getCurrentListView();
		return currentListener != null && currentListener.cantMoveDown();

	}

	@Override
	public boolean cantMoveUp() {
		currentListener = getCurrentListView();
		return currentListener != null && currentListener.cantMoveUp();
	}

	@Override
	public boolean isAutoLoadMore() {
		currentListener = getCurrentListView();
		return currentListener != null && currentListener.isAutoLoadMore();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When locked, returning false here leaves touches to the page's children, and
		// onTouchEvent below also declines them, so the pager never swipes.
		if (scrollLocked) {
			return false;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}

	@Override
	public boolean onMove() {
		currentListener = getCurrentListView();
		return currentListener != null && currentListener.onMove();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (scrollLocked) {
			return false;
		} else {
			return super.onTouchEvent(ev);
		}
	}

	@Override
	public void removeAutoLoadingView(View loadingView) {
		if (!listeners.isEmpty()) {
		currentListener = listeners.get(getCurrentItem());
		if (currentListener != null) {
			currentListener.removeAutoLoadingView(loadingView);
		}
		}
	}

	public void setNoScroll(boolean noScroll) {
		this.scrollLocked = noScroll;
	}
}
