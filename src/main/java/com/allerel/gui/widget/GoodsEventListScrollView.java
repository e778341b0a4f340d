/*
 * Provides a ScrollView that reports its scroll offsets to a listener and tells
 * AbsRefreshLoadLayout whether it sits at its top or, when setCanMoveUp enables it, at its bottom.
 */
package com.allerel.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.base.framework.gui.widget.AbsRefreshLoadLayout;

/**
 * 可判定滚动事件的scrollview
 */
public class GoodsEventListScrollView extends ScrollView implements AbsRefreshLoadLayout.CanMoveListener {
    //滚动事件监听器
    public interface OnScrollChangedListener {
        void onScrollChanged(int x, int y);
    }

    //变量
    private OnScrollChangedListener scrollListener;
    private TabViewPager viewPager;
    private boolean canMoveUp = false;
    private ViewTreeObserver.OnScrollChangedListener treeScrollListener;

    public GoodsEventListScrollView(Context context) {
        this(context, null);
    }

    public GoodsEventListScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The tree listener fires whenever anything in the window's view tree scrolls and then
        // reports this view's current offsets; it is registered only while attached.
        treeScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (scrollListener != null) {
                    int x = getScrollX();
                    int y = getScrollY();

                    scrollListener.onScrollChanged(x, y);
                }
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(treeScrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(treeScrollListener);
        super.onDetachedFromWindow();
    }

    //变量
    public void setCanMoveUp(boolean can) {
        this.canMoveUp = can;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.scrollListener = listener;
    }

    public void setViewPager(TabViewPager pager) {
        this.viewPager = pager;
    }

    //canMove
    @Override
    public void addAutoLoadingView(View autoLoadingView) {

    }

    @Override
    public boolean cantMoveDown() {
        // True only when scrolled to the very top.
        return getScrollY() == 0;
    }

    @Override
    public boolean cantMoveUp() {
        //未设置
        if (!canMoveUp)
            return false;

        //已滚动到底部
        return getScrollY() >= getChildAt(0).getHeight() - getMeasuredHeight();
    }

    @Override
    public boolean isAutoLoadMore() {
        return false;
    }

    @Override
    public boolean onMove() {
        return false;
    }

    @Override
    public void removeAutoLoadingView(View autoLoadingView) {

    }
}
