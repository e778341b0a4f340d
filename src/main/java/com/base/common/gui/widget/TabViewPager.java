/*
 * Builds a tabbed pager: a row of title views in a horizontal scroll view sits above a
 * pull-to-refresh view pager, all inflated from one layout and attached to this view. Callers add
 * pages by index through addTabViewWithFooter. Each content view is wrapped in a frame with an
 * optional footer and an empty view, inserted into the adapter, and its title is appended. A page
 * whose index lies past the current page count is parked in three sparse arrays, and
 * checkCacheNext adds it once the preceding index arrives. Each title's integer tag holds its page
 * position, which keeps title clicks, page scrolls and selections in step.
 */
package com.base.common.gui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.base.common.R;
import com.base.framework.log.LoggerImpl;
import com.base.framework.gui.adapter.AbsViewPagerAdapter;
import com.base.framework.gui.widget.AbsPullToRefreshViewPager;
import com.base.framework.gui.widget.AbsRefreshLoadLayout.CanMoveListener;

public class TabViewPager extends RelativeLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private View contentView;
	private LinearLayout titleContainer;
	private AbsPullToRefreshViewPager viewPager;
	private HorizontalScrollView titleScrollView;
	private AbsViewPagerAdapter adapter;

	/**
	 * Pages waiting to be added, keyed by requested index; footerCache holds the matching footers
	 * under the same keys.
	 */
	private SparseArray contentCache = new SparseArray();
	private SparseArray titleCache = new SparseArray();
	private SparseArray footerCache = new SparseArray();

	public TabViewPager(Context context) {
		this(context, null);
	}

	public TabViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		contentView = LayoutInflater.from(context).inflate(R.layout.view_pager, null);

		titleScrollView = (HorizontalScrollView) contentView.findViewById(R.id.view_pager_title_scroll);

		titleContainer = (LinearLayout) contentView.findViewById(R.id.view_pager_title_view);

		viewPager = (AbsPullToRefreshViewPager) contentView.findViewById(R.id.view_pager);

		// Must run after the views are found, since resetTabs uses viewPager and titleContainer
		// and creates the first adapter.
		resetTabs();

		viewPager.addOnPageChangeListener(this);

		addView(contentView);
	}

	/**
	 * 检查下是否有下一个
	 */
	private void checkCacheNext(int index) {
		// Looks one index ahead. After index 2 is added, a cached index 3 is added next, which
		// then checks index 4, so a chain of parked pages is drained in order.
		index++;
		View contentView = (View) contentCache.get(index);
		View titleView = (View) titleCache.get(index);
		if (contentView != null) {
			LoggerImpl.getInstance().debugFormat("TabViewPager", "checkCacheNext: has next, next index=%s", index);
			addTabViewWithFooter(index, contentView, titleView, (View) footerCache.get(index));
		} else {
			LoggerImpl.getInstance().debugFormat("TabViewPager", "checkCacheNext: hasn't next");
		}
	}

	/**
	 * 判断是否超出范围
	 */
	private boolean cacheIfOutOfRange(int index, View contentView, View title) {
		// Only an index greater than the count is parked, and an index equal to the count appends.
		// With 2 pages, index 2 is added at once while index 3 is cached.
		if (index > adapter.getCount()) {
			contentCache.put(index, contentView);
			titleCache.put(index, title);
			LoggerImpl.getInstance().debugFormat("TabViewPager", "%s id outOfSize, put it to cache", index);
			return false;
		}
		return true;
	}

	public View getTabView(int index) {
		// The adapter holds the wrapping frame, and its tag is the caller's content view.
		return adapter.getView(index) == null ? null : (View) adapter.getView(index).getTag();
	}

	public void resetTabs() {
		viewPager.removeAllViews();

		// Starts over with a new adapter and cleared caches, titles and scroll listeners, so
		// positions count from zero again.
		adapter = new AbsViewPagerAdapter();

		if (viewPager.getAdapter() != null) {
			viewPager.setAdapter(null);
		}

		viewPager.setAdapter(adapter);

		contentCache.clear();
		titleCache.clear();
		footerCache.clear();
		titleContainer.removeAllViews();
		viewPager.clearListeners();
	}

	public void addTabView(int index, View contentView, View title) {
		addTabViewWithFooter(index, contentView, title, null);
	}

	public void addTabViewWithFooter(int index, View contentView, View title, View footerView) {
		if (contentView == null) {
			return;
		}
		LoggerImpl.getInstance().debugFormat("TabViewPager", "addTabView %s start", index);
		if (index < 0) {
			return;
		}

		if (!cacheIfOutOfRange(index, contentView, title)) {
			// The footer is cached here rather than in cacheIfOutOfRange, so all three arrays
			// share one key.
			footerCache.put(index, footerView);
			return;
		}

		// A second add for an occupied index is ignored with a warning.
		if (adapter.getView(index) != null) {
			LoggerImpl.getInstance().warnFormat("TabViewPager", "addTabView: index %s view is added", index);
			return;
		}

		FrameLayout tabViewLayout = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_tab_view, null);
		FrameLayout centerLayout = (FrameLayout) tabViewLayout.findViewById(R.id.tab_view_center);
		FrameLayout bottomLayout = (FrameLayout) tabViewLayout.findViewById(R.id.tab_view_bottom);
		View emptyView = tabViewLayout.findViewById(R.id.layout_empty_data);
		centerLayout.addView(contentView);
		if (footerView != null) {
			bottomLayout.addView(footerView);
		} else {
			bottomLayout.setVisibility(View.GONE);
		}

		// Tagging the wrapper with the content view lets getTabView return the caller's view
		// instead of the frame.
		tabViewLayout.setTag(contentView);

		adapter.insertView(index, tabViewLayout);

		if (contentView instanceof ListView) {
			((ListView)contentView).setEmptyView(emptyView);
		}

		// 设置子页面支持滚动监听
		if (contentView instanceof CanMoveListener) {
			getViewPager().addListener((CanMoveListener) contentView);
		}

		// After notifying, the offscreen limit is raised to the page count, so every added page
		// stays in memory while swiping.
		adapter.notifyDataSetChanged();

		// 设置缓存页
		viewPager.setOffscreenPageLimit(adapter.getCount());

		if (title != null) {
			// Only the first page's title starts selected; later selection is driven by
			// onPageSelected.
			if (adapter.getCount() == 1) {
				title.setSelected(true);
			}
			// The tag is the adapter position (count minus one), not the requested index, and
			// onClick and the page listeners read it back.
			title.setTag(adapter.getCount() - 1);
			// A zero width with weight 1 shares the row equally among the titles.
			LinearLayout.LayoutParams pl = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			pl.weight = 1.0f;
			titleContainer.addView(title, pl);
			title.setOnClickListener(this);
		}

		LoggerImpl.getInstance().debugFormat("TabViewPager", "addTabView %s end", index);

		// Runs even when no title was given, so parked pages still follow.
		checkCacheNext(index);
	}

	public AbsPullToRefreshViewPager getViewPager() {
		return viewPager;
	}

	@Override
	public void onClick(View v) {
		int pos = (Integer) v.getTag();
		viewPager.setCurrentItem(pos);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		View selectedTitleView = titleContainer.findViewWithTag(position);
		if (selectedTitleView != null) {
			int width = titleScrollView.getWidth();
			// Centers the title in the strip. With width 400, title left 300 and title width 100,
			// the strip scrolls to 300 - (400 - 100) / 2 = 150. Without a title for this position,
			// the strip just moves by the pixel offset.
			int left = selectedTitleView.getLeft() - (width-selectedTitleView.getWidth())/2;
			titleScrollView.scrollTo(left, 0);
		} else {
			titleScrollView.scrollBy(positionOffsetPixels, 0);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Walks all positions and marks only the title whose tag equals the selected position.
		for (int i = 0; i < adapter.getCount(); i++) {
			View view = titleContainer.findViewWithTag(i);
			// 没有标题的页面不占标题位
			if (view != null) {
				view.setSelected(i == position);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public void setCurrentItem(int index) {
		viewPager.setCurrentItem(index);
	}
}
