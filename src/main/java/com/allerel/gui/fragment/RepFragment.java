/*
 * Shows a one-tab, pull-to-refresh list of goods that can be restocked, loaded from the
 * replenishment items URL, with a cart-count badge in the title bar. createContentView builds the
 * title and pager, then openNetSettings creates the only tab through createTab. That tab wires an
 * Adapter, a RefreshLoadLayout and an OrderTableHelper whose getListResult unwraps the Result
 * payload and hands its desc to the adapter for the list header. Each row's button either opens
 * the add-to-cart dialog or confirms a replenishment request sent by SubmitClickListener, which
 * then marks every helper for refresh. The badge is re-read after an add-to-cart and on every
 * resume.
 */
package com.allerel.gui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.base.common.tools.HtmlUtil;
import com.base.framework.gui.widget.AbsPullToRefreshListView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.gui.widget.TitleView;
import com.base.framework.net.ObjectContainer;
import com.google.gson.JsonObject;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.allerel.R;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.callback.SessionCallback;
import com.allerel.gui.fragment.goods.CartFragment;
import com.allerel.gui.fragment.goods.CartInfo;
import com.allerel.gui.fragment.order.OrderClickAction;
import com.allerel.gui.fragment.order.OrderTableHelper;
import com.allerel.gui.widget.TabViewPager;
import com.allerel.gui.widget.dialog.DialogCartAdd;
import com.allerel.manager.ApiUrls;
import com.allerel.manager.OrderCountManager;
import com.allerel.obj.BaseNetResult;
import com.allerel.obj.HolderDefault;
import com.allerel.obj.SimpleBaseSelect;

import java.util.ArrayList;

public class RepFragment extends BaseFragment implements ViewPager.OnPageChangeListener, OrderClickAction.ExecuteComplete {

	/**
	 * The length of tabTitles fixes the size of helpers, and helpers[i] is filled by createTab for
	 * tab i.
	 */
	private String[] tabTitles = new String[]{ "快速补货"};
	OrderTableHelper[] helpers = new OrderTableHelper[tabTitles.length];
	/**
	 * Index of the selected tab: it picks the helper to resume and the helper bound to a
	 * replenishment confirmation.
	 */
	private int curIndex = 0;
	private TabViewPager tabViewPager;
	//购物车的数量
	private TextView cartNum1;

	@Override
	protected AbsRefreshLoadLayout createContentView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
		View v = layoutInflater.inflate(R.layout.fm_order_table, null);
		tabViewPager = (TabViewPager)v.findViewById(R.id.order_manager_view_pager);
		tabViewPager.getViewPager().addOnPageChangeListener(this);
		// The tab strip is hidden because tabTitles holds a single title.
		tabViewPager.findViewById(R.id.view_pager_title_scroll).setVisibility(View.GONE);
		// This must run after tabViewPager is assigned, since createTab adds its tab to the pager
		// and the selected page is then set on it.
		openNetSettings();
		View headerView = layoutInflater.inflate(R.layout.title_rep_cart,null);
		TitleView titleView = createTitleView("我要补货");
		// The cart header sits right-aligned and vertically centred in a 47dp-high slot of the
		// title view.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(47));
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		titleView.addView(headerView,lp);
		// cartNum1 must be set before the cart-count callback in dismissLoadingDialog first writes
		// to it.
		cartNum1 = ((TextView) headerView.findViewById(R.id.cartNum1));
		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				Bundle b = new Bundle();
				b.putBoolean("isShowBarView", false);
				startFragment(CartFragment.class, b);
			}
		});

		return new RefreshLoadLayout(hostActivity, titleView, v, null, null, null);
	}

	private void openNetSettings() {
		// onPageSelected is called directly so the first helper's onSelected runs for the initial
		// page and curIndex matches it.
		helpers[0] = createTab(0, tabTitles[0], new Adapter(), ApiUrls.replenishmentItemsUrl, "暂时没有购买记录哦");
		tabViewPager.setCurrentItem(curIndex);
		onPageSelected(curIndex);
	}
	/**
	 * The empty view is added to the list's parent as a hidden sibling, so the list must already
	 * have a parent. createTab calls this only after wrapping the list in a RefreshLoadLayout.
	 * ListView.setEmptyView then shows it whenever the adapter is empty.
	 */
	private void showEmptyView( AbsListView listView, String s) {
		View emptyView = layoutInflater.inflate(R.layout.layout_empty,null);
		emptyView.setVisibility(View.GONE);
		ImageView image = (ImageView) emptyView.findViewById(R.id.img);
		image.setImageResource(R.mipmap.icon_wudingdan);
		TextView text = (TextView) emptyView.findViewById(R.id.text1);
		text.setText(s);
		((ViewGroup) listView.getParent()).addView(emptyView);
		listView.setEmptyView(emptyView);
	}

	private OrderTableHelper createTab(int tabIndex, String s, Adapter adapter, String url, String emptyMessage) {
		AbsPullToRefreshListView gridView = new AbsPullToRefreshListView(getHostActivity());
		// A transparent selector and cache hint, with 1px dividers in the same light grey as the
		// background.
		gridView.setSelector(new ColorDrawable(0));
		gridView.setCacheColorHint(0);
		gridView.setDivider(new ColorDrawable(Color.parseColor("#efefef")));
		gridView.setDividerHeight(1);
		gridView.setBackgroundColor(Color.parseColor("#efefef"));
		// The header starts hidden and stays out of the list until addAll adds it. Its text is
		// first getToastString(), which is "" while no response has arrived.
		final View header = layoutInflater.inflate(R.layout.header_cart_type_2, null);
		header.setVisibility(View.GONE);
		header.findViewById(R.id.img1).setVisibility(View.GONE);
		header.findViewById(R.id.tvMain).setPadding(DensityUtils.dp2px(10), 0, 0, 0);
		((TextView) header.findViewById(R.id.tvMain)).setText(adapter.getToastString());
		// Tapping tvSecond shows the full desc text in a dialog with a single dismiss button.
		header.findViewById(R.id.tvSecond).setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity()).setTitle("提示").setMessage(adapter.getToastString())
						.setNegativeButton(HtmlUtil.parseHtml("<font color='#FF6A3C'>朕知道了</font>"), null);
				if (!(builder instanceof AlertDialog.Builder)) {
					builder.show();
				} else {
					VdsAgent.showAlertDialogBuilder(builder);
				}
			}
		});
		// Both fields must be set before any addAll call, because addAll removes and adds the
		// header on gridView.
		adapter.header = header;
		adapter.gridView = gridView;
		TextView tabView = (TextView) layoutInflater.inflate(R.layout.layout_view_pager_tab_view, null);
		tabView.setText(s);
		RefreshLoadLayout layout = new RefreshLoadLayout(hostContext, null, gridView, null, gridView, null);
		showEmptyView(gridView, emptyMessage);
		gridView.setAdapter(adapter);
		// Responses are parsed into Result, and this fragment is passed both as host and as the
		// ExecuteComplete callback, whose complete and failed methods are empty.
		OrderTableHelper helper = new OrderTableHelper(this, adapter, layout, url, Result.class,this){
			@Override
			public ArrayList getListResult(ObjectContainer objectContainer) {
				// An empty container gives an empty list without touching the adapter. Otherwise
				// the first value is read as a Result, its desc goes to the adapter, and a null
				// list becomes an empty one, so this never returns null.
				ArrayList list = objectContainer.getValues().isEmpty() ? new ArrayList() : null;
				if (list == null) {
					adapter.setObjectContainer(objectContainer);
					list = ((Result) objectContainer.getValues().get(0)).list;
					if (list == null) list = new ArrayList();
				}
				return list;
			}
		};
		layout.setRefreshLoadListener(helper);
		tabViewPager.addTabView(tabIndex, layout, tabView);
		return helper;
	}

	/**
	 * Row data for one tab, plus the list and header it controls. The header shows the desc text
	 * of the latest response.
	 */
	private class Adapter extends BaseAdapter implements OrderTableHelper.DataChange {
		private ArrayList<CartInfo.CartItem> data = new ArrayList<>();
		private AbsPullToRefreshListView gridView;
		private View header;

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public CartInfo.CartItem getItem(int i) {
			return data.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@NonNull
		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			// Rows are recycled. A new view gets a HolderDefault tag once, and later calls reuse
			// it.
			if (view == null) {
				view = layoutInflater.inflate(R.layout.item_goods_list, null);
				view.setTag(new HolderDefault(view));
			}
			HolderDefault holder = (HolderDefault) view.getTag();
			final CartInfo.CartItem item = getItem(position);
			((UrlImageView) holder.img1).setUrl(item.getItemCover());
			CartInfo.Labs.setLabelView(holder.tv5, item.getPicTip(), 0);
			holder.tv1.setText(item.getItemName());
			holder.tv2.setText(item.getSalePriceView());
			CartInfo.Labs.setLabelView(holder.tv3, item.getButtonView(), 3);
			// Listeners are reattached on every bind, so a recycled row always acts on its current
			// item.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					OrderClickAction.openGoodsDetail(item.getItemId());
				}
			});
			holder.tv3.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					// A button of type 2 opens the add-to-cart dialog and type 1 asks to confirm a
					// replenishment request; other types and a null button do nothing.
					if (item.getButtonView() != null && item.getButtonView().getType() == 2){
						showAddCartDialog(getItem(position));
					} else if (item.getButtonView() != null && item.getButtonView().getType() == 1) {
						// Confirming binds the helper at helpers[curIndex] when the button is
						// tapped, so that tab's list is the one resumed after a successful submit.
						VdsAgent.showAlertDialogBuilder(new AlertDialog.Builder(getHostActivity()).setTitle("提示").setMessage("确定申请补货「" + item.getItemName() + "」？")
								.setNegativeButton("取消", null).setPositiveButton("确定", new SubmitClickListener(item, helpers[curIndex])));
					}
				}
			});
			return view;
		}
		/**
		 * Keeps the first Result of the response. The header is shown and retitled only when desc
		 * is non-empty; otherwise its visibility is left as it was.
		 */
		public void setObjectContainer(ObjectContainer result) {
			objectContainer = (Result) result.getValues().get(0);
			if (!TextUtils.isEmpty(objectContainer.desc)) {
				header.setVisibility(View.VISIBLE);
				((TextView) header.findViewById(R.id.tvMain)).setText(objectContainer.desc);
			}
		}
		private Result objectContainer;
		@Override
		public void addAll(ArrayList list) {
			data.addAll(list);
			notifyDataSetChanged();
			gridView.removeHeaderView(header);
			if (getCount() == 0 || TextUtils.isEmpty(getToastString()))
				return;
			if (gridView.getHeaderViewsCount() == 0)
				gridView.addHeaderView(header, null, false);
		}

		@Override
		public void clear() {
			data.clear();
			notifyDataSetChanged();
		}

		/**
		 * Returns "" until setObjectContainer has stored a response.
		 */
		public String getToastString() {
			return objectContainer == null ? "" : objectContainer.desc;
		}
	}

	/**
	 * Shape of the replenishment response: the rows plus an optional desc shown in the header.
	 */
	class Result extends SimpleBaseSelect{
		ArrayList<CartInfo.CartItem> list;
		String desc;
	}
	@Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Skips pages outside helpers or without a helper, leaving curIndex unchanged.
        if (position >= helpers.length || helpers[position] == null) return;
        curIndex = position;
        helpers[position].onSelected();
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

	@Override
	protected boolean postLazyLoad() {
		return false;
	}

	//添加商品进购物车
	private void showAddCartDialog(final CartInfo.CartItem item) {
		// When the dialog reports completion, the title badge is refreshed from the server.
		DialogCartAdd.showCartAddDialog(this, item.getItemId(), item.getSalePrice(), new DialogCartAdd.AddCartComplete() {
			@Override
			public void addComplete() {
				dismissLoadingDialog();
			}
		}, item.getItemCover(), item.getItemName(), item.getSalePriceView());
	}

	/**
	 * Requests the cart count and updates the title badge. A count of 0 or less hides it, 1 to 99
	 * is shown as is, and anything above 99 is shown as "99". For example, 150 shows "99", while 0
	 * hides the badge with text "0".
	 */
	private void dismissLoadingDialog() {
		OrderCountManager.sendOrderCount(new SessionCallback() {
			@Override
			protected void onSuccess(ObjectContainer objectContainer) {
				String num = ((BaseNetResult) objectContainer.getResult()).cartCount + "";
				if (((BaseNetResult) objectContainer.getResult()).cartCount <= 0) {
					cartNum1.setVisibility(View.GONE);
				} else {
					cartNum1.setVisibility(View.VISIBLE);
					if (((BaseNetResult) objectContainer.getResult()).cartCount > 99)
						num = "99";
				}
				cartNum1.setText(num);

			}
		},1);        // 请求购物车的数量
	}

	@Override
	public void onFragmentResumed() {
		super.onFragmentResumed();
		// The current tab's helper is resumed only when the inherited visible flag is false, but
		// the badge refresh runs on every resume.
		if (!this.visible)helpers[curIndex].onResume();
		dismissLoadingDialog();
	}

	@Override
	public void complete(ObjectContainer result) {

	}

	@Override
	public void failed() {

	}
	/**
	 * Sends a replenishment request for one item after the user confirms, then refreshes the
	 * lists.
	 */
	class SubmitClickListener implements DialogInterface.OnClickListener {
		final OrderTableHelper current;
		final CartInfo.CartItem item;

		SubmitClickListener(CartInfo.CartItem item, OrderTableHelper current) {
			this.item = item;
			this.current = current;
		}

		@Override
		@Instrumented
		public void onClick(DialogInterface dialog, int which) {
			VdsAgent.onClick(this, dialog, which);
			// The loading indicator is shown before the POST.
			showLoading();
			JsonObject jsonObject = new JsonObject();
			// The body is a JSON object holding only the item's id under "itemId".
			jsonObject.addProperty("itemId", this.item.getItemId());
			NetUtils.newPoster(getHostActivity()).setStringEntity(JsonUtils.toJson(jsonObject)).send(ApiUrls.replenishmentSubmitUrl, new FragmentNetRequestCallback() {
				@Override
				protected void onSucceeded(ObjectContainer param) {
					ToastUtils.showToast("申请成功!");
					// Every helper is flagged to refresh, and the tab that issued the request
					// reloads at once through onResume.
					for (OrderTableHelper helper : helpers) {
						helper.setNeedRefresh(true);
					}
					current.onResume();
				}

				@Override
				protected void onFailed(HttpException httpException, String errtype, String errmsg) {
				}
			});
		}
	}
}
