/*
 * Extends a header-capable grid with the same edge and scroll reporting as the list variants, plus
 * a removable no-more footer and page tracking. The grid registers itself as its own scroll
 * listener through super, while the public setOnScrollListener only stores a caller's listener,
 * which each scroll callback then forwards to. Each scroll event updates atEnd and isScrolling,
 * which cantMoveUp and onMove read. When a PageSizeHolder is set, each scroll event also
 * recomputes a page figure from the last visible position. setAdapter moves a DataSetObserver
 * between non-cursor adapters so that visibleEnd resets when the data empties.
 */
package com.base.framework.gui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.os.Build;
import android.support.v4.widget.CursorAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.ListAdapter;

import com.base.framework.R;
import com.base.framework.gui.widget.AbsRefreshLoadLayout.CanMore;
import com.base.framework.gui.widget.AbsRefreshLoadLayout.CanMoveListener;

public class AbsPullToRefreshGridView extends HeaderGridView implements
		OnScrollListener, CanMore,CanMoveListener {

	private float lastX, lastY, totalDeltaX, totalDeltaY;
	/**
	 * Inflated once per view without a parent; showMore attaches and detaches this same instance.
	 */
	private View footerView;

	private boolean atEnd = false;

	private int scrollState, visibleEnd;

	private boolean isScrolling = false;
	
	/**
	 * The caller's listener; it receives every scroll callback after this view has updated its own
	 * state.
	 */
	private OnScrollListener scrollListener;
	private Adapter adapter;
	private PageSizeHolder pageListener;

	public AbsPullToRefreshGridView(Context context) {
		super(context);
		initFooter(context);
	}

	public AbsPullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFooter(context);

	}

	public AbsPullToRefreshGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initFooter(context);

	}

	private void initFooter(Context context) {
		footerView = LayoutInflater.from(context).inflate(
				R.layout.footer_list_no_more, null);
		// This must go through super: the override below only stores the listener, so calling it
		// with this would make onScroll forward to itself without end.
		super.setOnScrollListener(this);
	}

	@Override
	public void removeAutoLoadingView(View loadingView) {

	}

	@Override
	public void addAutoLoadingView(View loadingView) {

	}

	@Override
	public boolean onMove() {
		return isScrolling;
	}

	@Override
	public boolean cantMoveDown() {
		// True when the grid is visible and either empty or has row 0 laid out starting at or below
		// the top edge.
		return getVisibility() == View.VISIBLE
				&& (getCount() == 0 || getFirstVisiblePosition() == 0
						&& getChildAt(0) != null && getChildAt(0).getTop() >= 0);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public boolean cantMoveUp() {
		boolean result;
		if (getCount() == 0) {
			result = false;
		} else {
			int lastVisiblePosition = getLastVisiblePosition();
			int firstVisiblePosition = getFirstVisiblePosition();
			if (isAutoLoadMore()) {
				// getNumColumns needs API 11, hence the TargetApi mark. With 3 columns, 50 items
				// and last visible 38, 12 items remain, which is more than 9, so more than three
				// rows are left and the answer is false.
				if (getCount() - lastVisiblePosition > getNumColumns() * 3) {
					result = false;
				} else {
					if (getChildAt(lastVisiblePosition - firstVisiblePosition) != null
							&& getChildAt(
									lastVisiblePosition - firstVisiblePosition)
									.getBottom() >= getMeasuredHeight()
							&& atEnd) {
						result = true;
					} else {
						result = false;
					}
				}
			} else {
				// When not auto-loading, the answer is true only when the last on-screen child
				// exists, its bottom is within the measured height, and atEnd was set by the
				// latest scroll.
				if (getChildAt(getLastVisiblePosition()
						- getFirstVisiblePosition()) == null
						|| getChildAt(
								getLastVisiblePosition()
										- getFirstVisiblePosition()).getBottom() > getMeasuredHeight()
						|| !atEnd) {

					result = false;
				} else {
					result = true;
				}
			}
		}
		return result;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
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
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		visibleEnd = firstVisibleItem + visibleItemCount;
		isScrolling = scrollState != SCROLL_STATE_IDLE;
		atEnd = visibleEnd == getCount();
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
		if (pageListener != null) {
			
			// The float cast keeps the fraction so ceil can round up: last visible 45, 1 header
			// and page size 20 give 44/20 = 2.2, so 3 is passed to setPageSize.
			int ps = (int) Math.ceil((float) (getLastVisiblePosition()
					- getHeaderViewCount())
					/ pageListener.getPageSize());
			pageListener.setPageSize(ps);
		}
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
		if (pageListener != null) {
			// Idle disables loading more; any other state recomputes the same rounded figure as
			// onScroll and then enables it.
			if(scrollState==SCROLL_STATE_IDLE){
				pageListener.setLoadMoreEnabled(false);
			}
			else{
				int ps = (int) Math.ceil((float) (getLastVisiblePosition()
						- getHeaderViewCount())
						/ pageListener.getPageSize());
				pageListener.setPageSize(ps);
				pageListener.setLoadMoreEnabled(true);
				
			}
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		 // Cursor adapters skip the observer swap, so the stored adapter field and the observer
		 // registration stay as they were.
		 if(adapter instanceof CursorAdapter){
			 super.setAdapter(adapter);
		 }else{
		// Unregister from the old adapter before switching so that it no longer resets visibleEnd
		// for this view.
		if (this.adapter != null && dataObserver != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		super.setAdapter(adapter);
		this.adapter = adapter;

		if (this.adapter == null) {
			visibleEnd = 0;
		}

		if (this.adapter != null) {
			this.adapter.registerDataSetObserver(dataObserver);
		}
		 }
	}

	@Override
	public void setOnScrollListener(android.widget.AbsListView.OnScrollListener l) {
		this.scrollListener = l;
	}

	public void setPageChangeListener(PageSizeHolder pl) {
		this.pageListener = pl;
	}
	/**
	 * Zeroes visibleEnd whenever the stored adapter reports a change or invalidation while empty.
	 * Nonempty changes leave visibleEnd as it is until the next onScroll.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			if (adapter != null && adapter.getCount() == 0) {
				visibleEnd = 0;
			}
		}

		@Override
		public void onInvalidated() {
			if (adapter != null && adapter.getCount() == 0) {
				visibleEnd = 0;
			}
		}

	};

	@Override
	public void showMore(boolean isShow) {
		if (isShow) {
			// The parent check keeps the footer from being added twice when showMore(true) is
			// called repeatedly.
			if(footerView.getParent()==null){
				addFooterView(footerView, null, false);
			}
		} else {
			// After the footer leaves the grid's footer list, any remaining parent is detached
			// too, so the next showMore(true) finds getParent() null and can add it again.
			removeFooterView(footerView);
			if (footerView.getParent() != null) {
				((ViewGroup) footerView.getParent()).removeView(footerView);
			}
		}
	}
		

}
