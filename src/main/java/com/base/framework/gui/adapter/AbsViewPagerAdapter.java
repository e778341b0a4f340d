/*
 * PagerAdapter backed by a list of already built views, where each page's key object is the view
 * itself, so isViewFromObject compares by identity. instantiateItem and destroyItem add and remove
 * the list's view at a position in the container. getItemPosition reports the view's current list
 * index.
 */
package com.base.framework.gui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class AbsViewPagerAdapter extends PagerAdapter
{
	protected List<View> views = new ArrayList<View>();

	public View getView(int index)
	{
		// An index at or beyond the size returns null instead of throwing.
		return views.size() == 0 || index >= views.size() ? null : views.get(index);
	}

	public void insertView(int position, View object)
	{
		// The list change is not announced; callers must call notifyDataSetChanged for the pager
		// to pick it up.
		this.views.add(position, object);
	}

	public void addView(View object)
	{
		this.views.add(object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object bindObject)
	{
		View view = this.views.get(position);
		container.removeView(view);
	}

	@Override
	public int getCount()
	{
		return this.views.size();
	}

	@Override
	public int getItemPosition(Object object)
	{
		int idx = views.indexOf(object);
		// A view no longer in the list returns POSITION_NONE, so the pager drops it on the next
		// notifyDataSetChanged.
		return idx == -1 ? PagerAdapter.POSITION_NONE : idx;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View view = views.get(position);
		container.addView(view, 0);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object bindObject)
	{
		return view == bindObject;
	}

}
