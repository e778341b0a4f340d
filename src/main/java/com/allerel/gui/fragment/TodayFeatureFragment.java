/*
 * Shows the goods of one event as a swipeable carousel of overlapping cards, with a seek bar and
 * an "n/total" label that follow the current page. onAttach reads the Event from the arguments,
 * postLazyLoad calls openNetSettings, and a successful fetch passes the goods to setGoodsList,
 * which installs a fresh FetureAdapter. The seek bar and the pager update each other through their
 * listeners, so dragging one moves the other. Tapping a card opens GoodsDetailFragment for that
 * goods ID.
 */
package com.allerel.gui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.common.ImageLoader;
import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.tools.DensityUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.adapter.CachePageAdapter;
import com.allerel.gui.fragment.goods.GoodsDetailFragment;
import com.allerel.listenerImpl.WelcomePageTransformer;
import com.allerel.manager.GoodsManager;
import com.allerel.obj.Event;
import com.allerel.obj.Goods;
import com.allerel.obj.GoodsEventDetailList;

import java.util.ArrayList;
import java.util.List;

public class TodayFeatureFragment extends BaseFragment
{
	private SeekBar seekBar;
	private TextView progressText;
	private ViewPager pager;
	
	private Event event;
	private FetureAdapter adapter;
	private GoodsEventDetailList eventDetail;
	
	@Override
	protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		TitleViewBuilder builder=new TitleViewBuilder(hostContext);
		builder.showRightButton().title("今日精选").leftImage(R.mipmap.icon_arrow_left);
		
		View layout=inflater.inflate(R.layout.fm_today_feature, null);
		pager=(ViewPager)layout.findViewById(R.id.pager);
		// A negative margin of 53dp, converted to pixels, makes neighbouring pages overlap so the
		// side cards stay partly visible around the current one.
		pager.setPageMargin(-DensityUtils.dip2px(53));
		// Keeps up to five pages on each side attached, so the overlapped neighbours are already
		// laid out when they scroll into view.
		pager.setOffscreenPageLimit(5);
		// The first argument asks the pager to reverse its drawing order while this transformer
		// runs.
		pager.setPageTransformer(true, new WelcomePageTransformer(0.7f,0.95f));
		
		seekBar=(SeekBar)layout.findViewById(R.id.seekBar);
		// Stays disabled until setGoodsList finds at least one item.
		seekBar.setEnabled(false);
		progressText=(TextView)layout.findViewById(R.id.progress);
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			@Instrumented
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				VdsAgent.onStopTrackingTouch(this, seekBar);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Progress is used directly as the page index, which works because setGoodsList
				// sets the max to count minus one.
				pager.setCurrentItem(progress, true);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				seekBar.setProgress(position);
				// The label is one-based, so position 0 of 5 items reads "1/5".
				progressText.setText((position+1)+"/"+pager.getAdapter().getCount());
			}
		});
		
		return new RefreshLoadLayout(hostContext, builder.getTitleView(), layout, null, null, null);
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The arguments must hold an Event under "goodsEventObj", because openNetSettings reads
		// its activity ID without a null check.
		event=(Event)getArguments().getSerializable("goodsEventObj");
	}
	
	@Override
	protected boolean postLazyLoad()
	{
		openNetSettings();
		return true;
	}
	
	@Override
	protected boolean dispatchBackground()
	{
		return true;
	}
	
	private void openGoodsDetail(Goods goods)
	{
		Bundle bundle = new Bundle();
		bundle.putString("goodsID", goods.getGoodsId());
		FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(GoodsDetailFragment.class, bundle, true),300);
	}
	
	private void setGoodsList(List<Goods> list)
	{
		// A new adapter on each call means a repeated load replaces the cards instead of appending
		// to them.
		adapter=new FetureAdapter();
		adapter.list.addAll(list);
		pager.setAdapter(adapter);
		if (pager.getAdapter().getCount() > 0)
		{
			seekBar.setEnabled(true);
			// With 4 items the max is 3, so progress 0 to 3 maps one-to-one onto pages 0 to 3.
			seekBar.setMax(pager.getAdapter().getCount() - 1);
			progressText.setText((pager.getCurrentItem()+1)+"/"+pager.getAdapter().getCount());
		}
		else
		{
			seekBar.setEnabled(false);
		}
	}
	
	private void openNetSettings()
	{
		// A failed request and an empty result both show the empty state, but a result whose goods
		// list is null or empty only disables the seek bar and does not show it.
		GoodsManager.getInstance().fetchGoodsActivityList(event.getActivityId(), 1, 2000, hostContext, new FragmentNetRequestCallback()
		{
			@Override
			protected Class getClassT()
			{
				return GoodsEventDetailList.class;
			}
			
			@Override
			protected void onFailed(HttpException httpException, String errtype, String errmsg)
			{
				showEmptyState(true);
			}
			
			@Override
			protected void onSucceeded(ObjectContainer oc)
			{
				if (oc.getValues().isEmpty())
				{
					showEmptyState(true);
				}
				else
				{
					// Only the first returned value is used.
					eventDetail = (GoodsEventDetailList) oc.getValues().get(0);
					if (eventDetail == null)
					{
						showEmptyState(true);
					}
					else
					{
						List<Goods> list = new ArrayList<Goods>();
						if (eventDetail != null && eventDetail.getGoodsList() != null)
						{
							list.addAll(eventDetail.getGoodsList());
						}
						setGoodsList(list);
					}
				}
			}
		});
	}
	
	private class FetureAdapter extends CachePageAdapter
	{
		ArrayList<Goods> list=new ArrayList<>();
		
		@Override
		public int getCount()
		{
			return list.size();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View convertView1=convertView;
			
			// Inflates a new card only when no view is passed in for reuse.
			if (convertView==null)
			{
				convertView1 = LayoutInflater.from(hostContext).inflate(R.layout.item_today_feature, null);
			}
			// Captured as final so the click listener below opens the goods bound in this call.
			final Goods good=list.get(position);
			((TextView)convertView1.findViewById(R.id.text3)).setText(good.getSalePrice());
			((TextView)convertView1.findViewById(R.id.text1)).setText(good.getGoodsName());
			((TextView)convertView1.findViewById(R.id.text2)).setText(good.getSaleInfo());
			
			ImageLoader.getInstance().display(TodayFeatureFragment.this.getHostActivity(),
					(ImageView)convertView1.findViewById(R.id.img),
					good.getItemCover(),
					null,
					false,
					ImageLoader.getInstance().getDisplayConfig(),
					true);
			
			// The listener is set again on every bind, so a reused view opens the goods it
			// currently shows.
			convertView1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				@Instrumented
				public void onClick(View v)
				{
					VdsAgent.onClick(this, v);
					openGoodsDetail(good);
				}
			});
			
			return convertView1;
		}

	}
}
