/*
 * Binds shop goods to list rows and pages them in from the server. loadData sends a GET with
 * currentPage and itemPerPage 20 to url + params; on success it clears the list for page 1 before
 * appending results. The pull-to-refresh layout drives loading through onRefreshing (always page
 * 1) and onLoading. The shared mode field picks the row layout through getItemViewType and decides
 * what a row tap does. Row buttons forward to the owning fragment by button type, and selection
 * changes reach checkChange through notifyCheckChange.
 */
package com.allerel.gui.fragment.shop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.tools.NetUtils;
import com.base.framework.gui.widget.AbsPullToRefreshListView;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.adapter.GeneralAdapter;
import com.allerel.gui.fragment.GeneralClickAction;
import com.allerel.gui.fragment.goods.CartInfo;
import com.allerel.obj.HolderDefault;
import com.allerel.obj.SimpleBaseSelect;

import java.util.ArrayList;

public class ShopGoodsAdapter extends GeneralAdapter implements RefreshLoadLayout.OnRefreshLoadListener {
	RefreshLoadLayout loadLayout;
	AbsPullToRefreshListView listView;
	String url;
	String params = "";

	ShopBean shoeBean;
	ShopGoodsParFragment fragment;
	int mode;// 0为普通模式，1为选择模式
	boolean isLoad;

	public ShopGoodsAdapter(ShopGoodsParFragment fragment, RefreshLoadLayout loadLayout, AbsPullToRefreshListView listView, ShopBean shoeBean) {
		super();
		this.fragment = fragment;
		this.listView = listView;
		this.loadLayout = loadLayout;
		this.shoeBean = shoeBean;
	}

	@Override
	public void addAll(ArrayList list) {
		super.addAll(list);
	}

	public ArrayList<ShopGoods> getAllGoods() {
		return (ArrayList<ShopGoods>) listOrgin;
	}

	@Override
	public void buildView(int position, AdapterItem item, View v1, final HolderDefault hd) {
		final ShopGoods goods = (ShopGoods) item.data1;
		((UrlImageView) hd.imgMain).setUrl(goods.getItemCover());
		CartInfo.Labs.setLabelView(hd.tv1, goods.getPicTip(), 0);
		hd.tv2.setText(goods.getSalePriceView());
		hd.tvMain.setText(goods.getItemName());
		hd.tv3.setText(goods.getAccessCount());
		hd.tv4.setText(goods.getVoteCount());

		// Rows are recycled, so all three button views are hidden before the first min(buttons, 3)
		// are shown again; with 5 buttons only the first 3 appear.
		TextView[] tvs = { hd.tv5, hd.tv6, hd.tv7 };
		for (TextView textView : tvs)
			textView.setVisibility(View.GONE);
		if (goods.getButtons() != null)
			for (int i = 0; i < goods.getButtons().size() && i < tvs.length; i++) {
				tvs[i].setVisibility(View.VISIBLE);
				CartInfo.Labs.setLabelView(tvs[i], goods.getButtons().get(i), 3);
				// Copied into a final local so each listener keeps its own button's type rather
				// than the loop's last one.
				final int type = goods.getButtons().get(i).getType();
				tvs[i].setOnClickListener(new View.OnClickListener() {
					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						onBtnClick(goods, position, type);
					}
				});
			}
		
		// The goods object holds the selection state. A click flips the view, copies that state
		// back to the goods, then recounts the selection.
		hd.img1.setSelected(goods.isSelected());
		hd.img1.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				v.setSelected(!v.isSelected());
				goods.setSelected(v.isSelected());
				notifyCheckChange();
			}
		});
		// In selection mode only the first row shows the divider line.
		if(mode == 1)
		{
			if(position == 0)
				hd.line.setVisibility(View.VISIBLE);
			else
				hd.line.setVisibility(View.GONE);
		}
		// In mode 0 a row tap is passed to GeneralClickAction with action 2 and the item id. In
		// any other mode the listener is cleared so a recycled row keeps no stale handler.
		if (mode == 0)
			v1.setOnClickListener(new View.OnClickListener() {

				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					GeneralClickAction.handleClickAction(2, goods.getItemId(), null, null, null, null, v, null);
				}
			});
		else
			v1.setOnClickListener(null);
	}

	public void onBtnClick(ShopGoods goods, int position, int type) {
		// Types 1, 0 and 3 shelve, edit and take the goods off the shelf; any other type is
		// ignored.
		if (type == 2)// 删除
			fragment.deleteGoods(goods);
		else if (type == 1)
			fragment.shelveGoods(goods);
		else if (type == 0)
			fragment.editGoods(goods);
		else if (type == 3)
			fragment.offShelfGoods(goods);

	}

	/**
	 * Empty here; notifyCheckChange calls it with the selected count and the total row count, so
	 * an override receives every selection change.
	 */
	public void checkChange(int checked, int total) {

	}

	@Override
	public View createView(int type, LayoutInflater from, ViewGroup parent) {
		View view = from.inflate(R.layout.item_shop_goods, null);
		HolderDefault hd = new HolderDefault(view);
		// tv4 is hidden in both layouts.
		hd.tv4.setVisibility(View.GONE);
		// The view type equals mode, so selection-mode rows show the img1 toggle and hide par1.
		if (type == 1) {
			hd.img1.setVisibility(View.VISIBLE);
			hd.par1.setVisibility(View.GONE);
		}
		view.setTag(hd);
		return view;
	}

	@Override
	public int getItemViewType(int position) {
		// getViewTypeCount returns 2, so mode must stay 0 or 1 to be a valid view type.
		return mode;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public void onLoading(int currentPage, int itemPerPage) {
		loadData(currentPage);
	}

	@Override
	public void onRefreshing(int currentPage, int itemPerPage) {
		loadData(1);
	}

	public void loadData(final int page) {
		// Set on the first request and never reset to false here.
		isLoad = true;
		loadLayout.setCurrentPage(page);
		fragment.showLoading();
		NetUtils.newGetter(fragment.getHostActivity()).addQueryStringParameter("currentPage", "" + page).
				addQueryStringParameter("itemPerPage", "20").
				send(url + params, fragment.new FragmentNetRequestCallback() {

					@Override
					protected Class getClassT() {
						return ShopGoods.class;
					}

					@Override
					protected void onFailed(HttpException httpException, String errtype, String errmsg) {
						// Shows the empty state on any failure, whatever the page.
						fragment.showEmptyState(true);
					}

					@Override
					protected void onSucceeded(ObjectContainer container) {
						loadLayout.resetHeader();
						loadLayout.setHasMore(false);
						// Page 1 replaces the list; later pages append.
						if (page == 1)
							clear();
						addAll((ArrayList) container.getValues());
						if (container.getValues().size() < 20)
							loadLayout.setHasMore(true);
						if (getCount() == 0)
							fragment.showEmptyState(true);
					}
				});
	}

	public ArrayList<ShopGoods> getSelectGoods() {
		return (ArrayList<ShopGoods>) SimpleBaseSelect.getSelect(listOrgin);
	}

	@Override
	public void notifyDataSetChanged() {
		if (listOrgin != null) {
			// Rebuilds every row item from listOrgin, with each object as both data fields.
			// Changes made to listOrgin, such as setAll, appear only after this call. A null
			// listOrgin leaves the rows unchanged.
			listItem.clear();
			for (Object object : listOrgin)
				listItem.add(new AdapterItem(0, object, object));
		}
		super.notifyDataSetChanged();
	}

	public void setParams(String params) {
		this.params = params;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
		// Returning to mode 0 reloads page 1 from the server. Mode 1 only rebuilds the rows so
		// they take the selection layout.
		if (mode == 0)
			loadData(1);
		else {
			notifyDataSetChanged();
			notifyCheckChange();
		}
	}

	public void setSelectAll(boolean selected) {
		SimpleBaseSelect.setAll(listOrgin, selected);
		notifyDataSetChanged();
		notifyCheckChange();
	}

	public boolean isLoad() {
		return isLoad;
	}

	public void notifyCheckChange() {
		// The selected count comes from listOrgin and the total from getCount.
		checkChange(getSelectGoods().size(), getCount());
	}

}
