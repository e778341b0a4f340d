/*
 * Two-page container switched by vertical drags: the first two children are each laid out at full
 * height, stacked, and status decides which one is in view. onInterceptTouchEvent takes a drag
 * from the children only when the visible page can scroll no further that way. onTouchEvent
 * switches status when the finger lifts, and setStatus relayouts and notifies the listener.
 */
package com.base.common.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 上下两页：第一个子View在前，上拉到底后滑出第二个子View(详情)，在详情顶部下拉回到第一页
 */
public class SlideDetailsLayout extends ViewGroup {

	public enum Status {
		CLOSE, OPEN
	}

	public interface OnSlideDetailsListener {
		void onStatucChanged(Status status);
	}

	/**
	 * Minimum drag in pixels before a move counts as a swipe.
	 */
	private final int touchSlop;
	private Status status = Status.CLOSE;
	private OnSlideDetailsListener listener;
	/**
	 * Y of the last ACTION_DOWN; both drag checks measure from it.
	 */
	private float downY;

	public SlideDetailsLayout(Context context) {
		this(context, null);
	}

	public SlideDetailsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSlideDetailsListener(OnSlideDetailsListener listener) {
		this.listener = listener;
	}

	private void setStatus(Status status) {
		// A repeated status does nothing, so the listener fires only on a real change.
		if (this.status != status) {
			this.status = status;
			requestLayout();
			if (listener != null) {
				listener.onStatucChanged(status);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		// With height 800, CLOSE puts the first child at 0..800 and the second at 800..1600; OPEN
		// shifts both up by 800 so the second fills the view. Children past the second are not
		// laid out.
		int top = status == Status.OPEN ? -height : 0;
		for (int i = 0; i < getChildCount() && i < 2; i++) {
			getChildAt(i).layout(0, top, r - l, top + height);
			top += height;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getChildCount() < 2) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = ev.getY() - downY;
			View front = getChildAt(0);
			View behind = getChildAt(1);
			// Intercepts when closed and dragged up past the slop with the first page at its
			// bottom, or open and dragged down with the second page at its top; otherwise the
			// child keeps the gesture.
			return status == Status.CLOSE && dy < -touchSlop && !front.canScrollVertically(1)
					|| status == Status.OPEN && dy > touchSlop && !behind.canScrollVertically(-1);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float dy = event.getY() - downY;
			// Switches only on ACTION_UP, at once and without animation, using the total drag
			// since the down event.
			if (status == Status.CLOSE && dy < -touchSlop) {
				setStatus(Status.OPEN);
			} else if (status == Status.OPEN && dy > touchSlop) {
				setStatus(Status.CLOSE);
			}
		}
		// Consumes the gesture only with two children, so that the up event reaches this method.
		return getChildCount() >= 2;
	}
}
