/*
 * A ListView that answers the same edge and scroll queries as the grid variant and keeps one
 * no-more footer, which is shown or hidden rather than added and removed. The constructor adds the
 * hidden footer, enables overscroll and registers the view as its own scroll listener through
 * super. The public setOnScrollListener only stores a caller's listener, which the scroll
 * callbacks forward to. onScroll sets atEnd and isScrolling for cantMoveUp and onMove, and both
 * scroll callbacks feed a PageSizeHolder when one is set.
 */
package com.base.framework.gui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.base.framework.R;
import com.base.framework.gui.widget.AbsRefreshLoadLayout.CanMore;
import com.base.framework.gui.widget.AbsRefreshLoadLayout.CanMoveListener;

public class AbsPullToRefreshListView extends ListView implements
		OnScrollListener, CanMore, CanMoveListener {

	private float lastX, lastY, totalDeltaX, totalDeltaY;

	private boolean atEnd = false;

	private int scrollState, visibleEnd;
	private boolean isScrolling = false;
	private android.widget.AbsListView.OnScrollListener scrollListener;
	private Adapter adapter;
	private PageSizeHolder pageListener;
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
	private View footerView;

	public AbsPullToRefreshListView(Context context) {
		this(context, null);
	}

	public AbsPullToRefreshListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AbsPullToRefreshListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// Inflated without a parent and added once, unselectable, before any adapter is set. The
		// inner content view is hidden as well, so both layers start GONE.
		footerView = LayoutInflater.from(context).inflate(R.layout.footer_list_no_more, null);
		footerView.setVisibility(View.GONE);
		if(footerView.findViewById(R.id.content) != null)
			footerView.findViewById(R.id.content).setVisibility(View.GONE);
		addFooterView(footerView, null, false);
		// Registered through super because the override only stores a caller's listener; passing
		// this to the override would make onScroll forward to itself.
		super.setOnScrollListener(this);
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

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
		// Requires an existing first child and a VISIBLE view. Then it is true when the list is
		// empty or row 0 is showing with its top at or below the top edge.
		return getChildAt(0) != null
				&& getVisibility() == View.VISIBLE
				&& (getCount() == 0 || getFirstVisiblePosition() == 0
						&& getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean cantMoveUp() {
		boolean result = false;
		// Only lists with at least 20 rows besides headers and footers qualify. For example, 1
		// header, 1 footer and 19 items give 21 - 2 = 19, so the answer is false.
		if (getCount() != 0 && getCount() - getHeaderViewsCount()-getFooterViewsCount() >= 20) {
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
				// Needs the view VISIBLE, the last on-screen child (index last minus first
				// visible) fully within the measured height, and atEnd from the latest onScroll.
				if (getVisibility() == View.VISIBLE
						&& getChildAt(getLastVisiblePosition()
						- getFirstVisiblePosition()) != null
						&& getChildAt(
								getLastVisiblePosition()
										- getFirstVisiblePosition()).getBottom() <= getMeasuredHeight() && atEnd) {
					result = true;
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
		visibleEnd = firstVisibleItem + visibleItemCount;
		isScrolling = scrollState != SCROLL_STATE_IDLE;
		// getCount() includes header and footer rows, so the last row counted here is the footer
		// added in the constructor.
		atEnd = visibleEnd == getCount();
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
		if (pageListener != null) {

			// Rounded up from a float division: last visible 45, 1 header and page size 20 give
			// ceil(2.2) = 3.
			int ps = (int) Math.ceil((float) (getLastVisiblePosition()
					- getHeaderViewsCount())
					/ pageListener.getPageSize());
			pageListener.setPageSize(ps);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
		if (pageListener != null) {
			// Idle turns loading more off; any other state refreshes the page figure first and
			// then turns it on.
			if (scrollState == SCROLL_STATE_IDLE) {
				pageListener.setLoadMoreEnabled(false);
			} else {
				int ps = (int) Math.ceil((float) (getLastVisiblePosition()
						- getHeaderViewsCount())
						/ pageListener.getPageSize());
				pageListener.setPageSize(ps);
				pageListener.setLoadMoreEnabled(true);

			}
		}
	}

	@Override
	public void removeAutoLoadingView(View loadingView) {
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Keeps the adapter exactly as passed in, not the header/footer wrapper ListView uses
		// internally, so getSetAdapter can return it.
		this.adapter = adapter;
	}

	@Override
	public void setOnScrollListener(
			android.widget.AbsListView.OnScrollListener l) {
		this.scrollListener = l;
	}

	public void setPageChangeListener(PageSizeHolder pl) {
		this.pageListener = pl;
	}

	@Override
	public void showMore(boolean isShow) {
		if (isShow) {
			// Only visibility changes here: the footer stays in the list, so its row is still
			// counted by getCount().
			footerView.setVisibility(View.VISIBLE);
			if(footerView.findViewById(R.id.content) != null)
				footerView.findViewById(R.id.content).setVisibility(View.VISIBLE);
		} else {
			footerView.setVisibility(View.GONE);
			if(footerView.findViewById(R.id.content) != null)
				footerView.findViewById(R.id.content).setVisibility(View.GONE);
		}
	}
	
	public View getFooterNoMore(){
		return footerView;
	}

	public ListAdapter getSetAdapter(){
		// Cast back from the stored Adapter; it holds whatever setAdapter last received, which may
		// be null.
		return (ListAdapter) adapter;
	}

}
