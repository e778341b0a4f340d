/*
 * Shows the shopping cart as a checkable list with running price and item totals, an option picker
 * panel for editing an entry, bulk delete and checkout. onAttach sets up the cart and order
 * manager singletons, and postLazyLoad then loads the cart cursor. CartListCallback builds the
 * adapter on the first load and swaps the cursor on later loads. Adapter callbacks keep the totals
 * and the select-all box in sync. The edit flow records editingCart, loads that goods' options and
 * opens the picker panel. Checkout asks for order details, then starts OrderCommitFragment with
 * the result and the checked goods ids.
 */
package com.allerel.gui.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Filterable;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.base.common.AbsNetRequestCallback;
import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.RefreshLoadLayout.OnRefreshLoadListener;
import com.base.common.gui.widget.BarViewBuilder;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsPullToRefreshListView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.adapter.CartAdapter;
import com.allerel.gui.fragment.goods.OrderCommitFragment;
import com.allerel.gui.adapter.CartAdapter.OnCartAdapterCheckedChangeListener;
import com.allerel.gui.adapter.CartAdapter.OnCartAdapterEditButtonClickListener;
import com.allerel.gui.helper.ViewAnimationHelper;
import com.allerel.gui.widget.GoodsSpecialSelectorView;
import com.allerel.gui.widget.GoodsSpecialSelectorView.OnSelectorSubButtonClickListener;
import com.allerel.listenerImpl.TabBarClickListener;
import com.allerel.manager.ApiConstants;
import com.allerel.manager.CartManager;
import com.allerel.manager.OderManager;
import com.allerel.obj.AddToCart;
import com.allerel.obj.AddToCartSpecialList;
import com.allerel.obj.BaseNetReult;
import com.allerel.obj.CartDeleted;
import com.allerel.obj.CartObj;
import com.allerel.obj.GoodsDetail;
import com.allerel.obj.GoodsDetailGradientPrice;
import com.allerel.obj.GoodsDetailSpecialList;
import com.allerel.obj.OrderConfirm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public class CartFragment extends BaseFragment implements OnClickListener, OnRefreshLoadListener,
		OnCartAdapterCheckedChangeListener, OnCartAdapterEditButtonClickListener, OnSelectorSubButtonClickListener {
	/**
	 * Stays null until the first cart load finishes, so every handler that can run earlier checks
	 * it before use.
	 */
	CartAdapter cartAdapter;
	CartManager cartManager;
	private AbsPullToRefreshListView cartListView;
	private CheckBox selectAllCheckBox;
	private TextView priceText;
	private TextView shipmentText;
	private Button checkoutButton;
	private View selectorLayout;
	private GoodsSpecialSelectorView specialSelector;
	private View bottomLayout;
	/**
	 * Set when a row's edit button is clicked and read later by the picker's callbacks, which run
	 * after async loads and do not get the row themselves.
	 */
	private CartObj editingCart;
	/**
	 * Created on demand by setHeaderText and added as a list header; whether its text is empty
	 * decides if fetchHeaderInfo asks the server again.
	 */
	private TextView headerText;
	private OderManager orderManager;
	/**
	 * Only built when showBarView is set; otherwise it stays null and the refresh layout gets no
	 * bottom bar.
	 */
	private BarViewBuilder tabBar;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both managers get the activity and database before postLazyLoad or any click can use
		// them.
		cartManager = CartManager.getInstance();
		cartManager.init(getActivity(), databaseManager);
		orderManager = OderManager.getInstance();
		orderManager.init(getActivity(), databaseManager);
	}

	@Override
	protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		TitleViewBuilder titlebar = new TitleViewBuilder(hostContext);
		titlebar.titleResource(R.string.cart).leftImage(R.mipmap.icon_arrow_left).rightImage(R.mipmap.icon_clear_cart)
				.rightClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (cartAdapter != null) {
							// Clearing only acts on checked rows; with none checked, a toast asks
							// the user to pick goods.
							if (cartAdapter.getCheckedCartDeleted().getCartIds().size() > 0) {
								barViewManager.createConfirmDialog(new OnClickListener() {
									@Override
									public void onClick(View v) {
										barViewManager.getDialog().dismiss();
										cartManager.deleteCarts(hostContext,
												cartAdapter.getCheckedCartDeleted(), new CartDeleteCallback());
										// Checked states are cleared right after the request is
										// sent, without waiting for the delete callback.
										cartAdapter.clearCheckedStates();
									}
								}).show();
							} else {
								ToastUtils.showToastRes(R.string.select_goods_tip);
							}
						}
					}
				});
		View layout = inflater.inflate(R.layout.fragment_cart, null);
		cartListView = (AbsPullToRefreshListView) layout.findViewById(R.id.cart_list_view);
		selectAllCheckBox = (CheckBox) layout.findViewById(R.id.layout_cart_bottom_checkbox);
		selectAllCheckBox.setOnClickListener(this);
		priceText = (TextView) layout.findViewById(R.id.cart_bottom_text_price);
		shipmentText = (TextView) layout.findViewById(R.id.layout_cart_bottom_text_shipment);
		checkoutButton = (Button) layout.findViewById(R.id.layout_cart_bottom_btn);
		checkoutButton.setOnClickListener(this);
		selectorLayout = layout.findViewById(R.id.goods_detail_selector_layout);
		selectorLayout.setOnClickListener(this);
		specialSelector = (GoodsSpecialSelectorView) layout.findViewById(R.id.goods_detail_selector);
		specialSelector.setOnSelectorSubButtonClickListener(this);

		bottomLayout = layout.findViewById(R.id.layout_cart_bottom);
		if(showBarView){
			tabBar = new BarViewBuilder(hostContext, R.layout.layout_tab_bar_view);
			tabBar.selectItem(R.id.tab_bar_cart);
			tabBar.setClickListener(new TabBarClickListener(getHostActivity(), userManager, tabBar.getBarView()));
			titlebar.showLeftButton();
		}
		
		// This fragment is the refresh and load listener, but those two callbacks are empty, so
		// the list only changes through postLazyLoad.
		return new RefreshLoadLayout(hostContext, titlebar.getTitleView(), layout, tabBar == null ? null : tabBar.getBarView(), null, this);
	}

	/**
	 * Builds a deletion from the rows that match the goods id of the entry being edited. It does
	 * nothing if the adapter or editingCart is not yet set, and shows a toast if nothing matches.
	 */
	final void deleteSelectedCarts() {
		if (cartAdapter != null && editingCart != null) {
			final CartDeleted deleted = cartAdapter.getDeletedForCartId(editingCart.getGoodsId());
			if (deleted.getCartIds().size() > 0) {
				barViewManager.createConfirmDialog(new OnClickListener() {
					@Override
					public void onClick(View v) {
						barViewManager.getDialog().dismiss();
						cartManager.deleteCarts(hostContext, deleted, new CartDeleteCallback());
						cartAdapter.clearCheckedStates();
					}
				}).show();
			} else {
				ToastUtils.showToastRes(R.string.select_goods_tip);
			}
		}
	}

	protected boolean isListEmpty() {
		// Reports false before the first load, because there is no adapter to count yet.
		return cartAdapter != null && cartAdapter.getCount() == 0;
	}

	@Override
	protected boolean postLazyLoad() {
		cartManager.loadCartList(hostContext, new CartListCallback());
		return true;
	}

	/**
	 * The first finished load creates the adapter and spacer views; each later load swaps in the
	 * new cursor and, if there are rows, checks them all.
	 */
	private class CartListCallback extends LoaderManagerCallbackImpl {

		@Override
		protected Filterable onLoadFinished(Loader<Cursor> loader, Cursor data) {
			// Runs on every load, but a request only goes out while the header tip is still blank.
			fetchHeaderInfo();
			if (cartAdapter != null) {
				cartAdapter.changeCursor(data);
				// An empty reload leaves the select-all box as it was.
				if (data != null && data.getCount() > 0) {
					cartAdapter.selectAll(true);
					selectAllCheckBox.setChecked(true);
				}
			} else {
				cartAdapter = new CartAdapter(hostContext, data, true);
				cartAdapter.setOnCheckedChangeListener(CartFragment.this);
				cartAdapter.setOnEditButtonClickListener(CartFragment.this);
				
				View view0 = new View(hostContext);
				// A spacer 10dp wide and match-parent high, added as a non-selectable header; a
				// matching footer follows below.
				view0.setLayoutParams(new AbsListView.LayoutParams(DensityUtils.dip2px(10f),-1));
				cartListView.addHeaderView(view0, null, false);
				// Creates the tip header with empty text here, so it sits right after the spacer;
				// the tip from fetchHeaderInfo fills it in later.
				CartFragment.this.setHeaderText("");
				
				
				View view1 = new View(hostContext);
				view1.setLayoutParams(new AbsListView.LayoutParams(DensityUtils.dip2px(10f),-1));
				cartListView.addFooterView(view1, null, false);
				cartListView.setAdapter(cartAdapter);
			}
			return cartAdapter;
		}

		@Override
		protected void onLoadFailure(HttpException httpException, String errtype, String errmsg) {
		}
	}

	/**
	 * Once the delete succeeds, refreshes the select-all box and the totals from the adapter's new
	 * checked state.
	 */
	class CartDeleteCallback extends LoaderManagerCallbackImpl {
		@Override
		protected Filterable onLoadFinished(Loader<Cursor> loader, Cursor data) {
			return cartAdapter;
		}

		@Override
		protected void onLoadFailure(HttpException httpException, String errtype, String errmsg) {
		}

		@Override
		public void onSuccess(ObjectContainer result) {
			super.onSuccess(result);
			selectAllCheckBox.setChecked(cartAdapter.isAllChecked());
			double[] checkedTotals = cartAdapter.getCheckedTotals();
			// Totals come back as [price, item count]; for example 12.5 and 3.0 show as "￥12.50元"
			// and "(共3件)".
			priceText.setText(String.format("￥%.2f元", checkedTotals[0]));
			shipmentText.setText(String.format("(共%.0f件)", checkedTotals[1]));
		}
	}
	
	public void fetchHeaderInfo(){
		// Once a non-empty tip is showing, later calls skip the network entirely.
		if(headerText == null || TextUtils.isEmpty(headerText.getText().toString())){
			NetUtils.newGetter(getContext()).send(ApiConstants.CART_TIP, new AbsNetRequestCallback() {
				
				@Override
				protected void onSuccess(ObjectContainer result) {
					// Results of any other type are ignored, and the header stays blank.
					if (result.getResult() instanceof BaseNetReult) {
						CartFragment.this.setHeaderText(((BaseNetReult)result.getResult()).info);
					}
				}
				
				@Override
				public boolean getShowResError() {
					// A failed tip request is not shown to the user.
					return false;
				}
				
				@Override
				protected Class getClassT() {
					return BaseNetReult.class;
				}
			});
		}
	}
	
	/**
	 * Fills the header only while it is empty, so the first non-empty text stays. The first call
	 * builds the view as 12dip grey centred text and adds it as a list header.
	 */
	private void setHeaderText(String text){
		if(headerText != null){
			if(TextUtils.isEmpty(headerText.getText().toString())){
				headerText.setText(text);
			}
		}else{
			headerText = new TextView(getContext());
			headerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
			headerText.setTextColor(Color.parseColor("#9b9b9b"));
			headerText.setGravity(Gravity.CENTER);
			final int padding = DensityUtils.dip2px(getContext(), 5);
			// Horizontal padding is dip2px(5) × 3, which is 15dp on each side.
			headerText.setPadding(padding * 3, 0, padding * 3, 0);
			headerText.setText(text);
			cartListView.addHeaderView(headerText,null,false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_cart_bottom_checkbox:
			if (cartAdapter != null) {
				// The checkbox has already toggled when the click arrives, so its new state is
				// applied to every row.
				cartAdapter.selectAll(selectAllCheckBox.isChecked());
			}
			break;
		case R.id.layout_cart_bottom_btn:
			if (cartAdapter == null) break;
			List<CartObj> checkedItems = cartAdapter.getCheckedItems();
			if (checkedItems.size() == 0) {
				ToastUtils.showToastRes(R.string.select_goods_tip);
			} else {
				showLoading();
				// The button stays disabled until OderDetailCallback runs; both its success and
				// failure paths turn it back on, so repeated taps send no duplicate requests.
				checkoutButton.setEnabled(false);
				orderManager.getOrderDetail(hostContext, checkedItems, null, null, null, null, new OderDetailCallback());
			}
			break;
		case R.id.goods_detail_selector_layout:
			// Tapping the picker's own layout closes the panel.
			setSelectorVisible(View.INVISIBLE);
			break;
		}
	}
	
	/**
	 * Handles the order-detail reply, which is parsed as JSON into an OrderConfirm, and moves on
	 * to the order commit screen.
	 */
	private class OderDetailCallback extends FragmentNetRequestCallback{

		@Override
		protected void onSucceeded(ObjectContainer result) {
			hideLoading();
			checkoutButton.setEnabled(true);
			Bundle args = new Bundle();
			OrderConfirm orderConfirm = (OrderConfirm) result.getResult();
			args.putSerializable("oderDetail", orderConfirm);
			String ids = ""; // the commit screen loads the checked goods by their ids
			// For example, checked goods ids 12 and 7 give "12,7".
			for (CartObj cart : cartAdapter.getCheckedItems()) ids += (ids.isEmpty() ? "" : ",") + cart.getGoodsId();
			args.putString("params", ids);
			FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(OrderCommitFragment.class, args, true), 300);
		}

		@Override
		protected void onFailed(HttpException httpException, String errtype, String errmsg) {
			hideLoading();
			checkoutButton.setEnabled(true);
		}

		@Override
		public boolean getUseJsonParse() {
			return true;
		}

		@Override
		protected Class getClassT() {
			return OrderConfirm.class;
		}
		
	}

	/**
	 * Does nothing if the layout is already in the requested state. The animation depends on the
	 * current state: a visible panel plays the hide animation, and any other state plays the show
	 * animation.
	 */
	private void setSelectorVisible(int visibility) {
		if (selectorLayout.getVisibility() != visibility) {
			boolean after = selectorLayout.getVisibility() == View.VISIBLE;
			ViewAnimationHelper.startAnimation(selectorLayout, after ? R.anim.add_cart_hide : R.anim.add_cart_show);
			selectorLayout.setVisibility(visibility);
		}

	}

	@Override
	public void OnCheckedChange(boolean isChecked) {
		// Only the adapter calls this, which means it exists, so there is no null check here.
		double[] checkedTotals = cartAdapter.getCheckedTotals();
		priceText.setText(String.format("￥%.2f元", checkedTotals[0]));
		shipmentText.setText(String.format("(共%.0f件)", checkedTotals[1]));
	}

	@Override
	public void onClick(boolean isChecked) {
		// Unchecking any row clears select-all. A check that leaves every row checked sets it; for
		// example, checking the last of three unchecked rows turns select-all on.
		if (!isChecked && selectAllCheckBox.isChecked()) {
			selectAllCheckBox.setChecked(false);
		} else if (cartAdapter.isAllChecked()) {
			selectAllCheckBox.setChecked(true);
		}
	}

	@Override
	public void onEditButtonClick(CartObj cartObj) {
		// Stored before the async option load so that the picker's button handlers know which
		// entry is being edited.
		editingCart = cartObj;
		showLoading();
		cartManager.loadSpecialList(hostContext, cartObj, new CartSpecialListCallback(cartObj));
	}

	/**
	 * Builds a GoodsDetail from the cart row plus the options just fetched, loads it into the
	 * picker and shows the panel.
	 */
	class CartSpecialListCallback extends LoaderManagerCallbackImpl {
		private CartObj cartObj;

		public CartSpecialListCallback(CartObj cartObj) {
			this.cartObj = cartObj;
		}

		@Override
		protected Filterable onLoadFinished(Loader<Cursor> loader, Cursor data) {
			return null;
		}

		@Override
		protected void onLoadFailure(HttpException httpException, String errtype, String errmsg) {
			hideLoading();
		}

		@Override
		public void onSuccess(ObjectContainer result) {
			super.onSuccess(result);
			hideLoading();
			List<GoodsDetailSpecialList> specialList = result.getValues();
			GoodsDetail detail = new GoodsDetail();
			{
				detail.setGoodsId(cartObj.getGoodsId());
				detail.setGoodsName(cartObj.getGoodsName());
				detail.setItemCover(cartObj.getItemCover());
				detail.setGoodsPrice(cartObj.getGoodsPrice());
				detail.setGoodsSaleNum(cartObj.getGoodsSaleNum());
				detail.setGoodsState(cartObj.getGoodsState());
				detail.setSpecialList(specialList);
				logger.debugFormat("CartFragment", "GoodsDetailCallback %s", detail.toString());
				detail.setGradientData(cartObj.getGradientData());
				// The row stores its tiered prices as a JSON string, and this parses it back into
				// a list.
				List<GoodsDetailGradientPrice> gradeTList = JSON.parseArray(cartObj.getGradientDataList(),
						GoodsDetailGradientPrice.class);
				detail.setGradientDataList(gradeTList);
			}
			specialSelector.setGoodsDetail(detail, true);
			specialSelector.setButtonTet(R.string.edit);
			// The picker's main button, labelled edit, runs deleteSelectedCarts for the editing
			// entry and then hides the panel.
			specialSelector.setOnButtonClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteSelectedCarts();
					setSelectorVisible(View.INVISIBLE);
				}
			});
			setSelectorVisible(View.VISIBLE);
		}
	}

	@Override
	public void onRefreshing(int pageIndex, int pageSize) {
	}

	@Override
	public void onLoading(int pageIndex, int pageSize) {
	}

	/**
	 * Turns the picker's choices into an AddToCart update for the entry being edited. If any
	 * chosen count is above that option's storage, it shows a toast and returns before anything is
	 * sent.
	 */
	@Override
	public void onSelectorSubButtonClick(GoodsDetail goods, int goodsCount,
			HashMap<GoodsDetailSpecialList, Integer> specialSelected, boolean isAdd) {
		logger.debugFormat("CartFragment", "onSelectorSubButtonClick： goodsCount=%s, GoodsDetailSpecialList=%s", goodsCount,
				specialSelected.toString());
		AddToCart addToCart = new AddToCart();
		long goodsId = Long.valueOf(goods.getGoodsId());
		addToCart.setGoodsId(goodsId);
		addToCart.setCartId(editingCart.getGoodsId());
		
		List<AddToCartSpecialList> listAddSpecial = new ArrayList<AddToCartSpecialList>();
		Iterator<Entry<GoodsDetailSpecialList, Integer>> iterator = specialSelected.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<GoodsDetailSpecialList, Integer> specialEntry = iterator.next();
			GoodsDetailSpecialList special = specialEntry.getKey();
			int specoalCount = specialEntry.getValue();
			// For example, storage 5 with 6 chosen stops the whole update; choosing 5 is accepted.
			if (special.getSpecialStorage() >= specoalCount) {
				AddToCartSpecialList addSpecial = new AddToCartSpecialList();
				addSpecial.setGoodsId(goodsId);
				addSpecial.setSpecialId(special.getSpecialId());
				addSpecial.setDetialCount(specoalCount);
				listAddSpecial.add(addSpecial);
			}else{
				// The context can be null once the fragment is detached, and then the toast is
				// skipped.
				if (getContext() != null) {
					ToastUtils.showToast(getContext().getString(R.string.no_enough_storage));
				}
				return;
			}
		}
		addToCart.setListCartDetial(listAddSpecial);
		// The spinner is hidden by CartSpecialListSetCallback, on either success or failure.
		showLoading();
		cartManager.updateCart(hostContext, addToCart,new CartSpecialListSetCallback());
		
	}

	/**
	 * Closes the picker when the refreshed cursor arrives, and on success recomputes the price and
	 * count totals.
	 */
	private class CartSpecialListSetCallback extends LoaderManagerCallbackImpl {

		@Override
		protected Filterable onLoadFinished(Loader<Cursor> loader, Cursor data) {
			setSelectorVisible(View.INVISIBLE);
			
			return cartAdapter;
		}

		@Override
		protected void onLoadFailure(HttpException httpException, String errtype, String errmsg) {
			hideLoading();
			
		}

		@Override
		public void onSuccess(ObjectContainer result) {
			super.onSuccess(result);
			hideLoading();
			double[] checkedTotals = cartAdapter.getCheckedTotals();
			priceText.setText(String.format("￥%.2f元", checkedTotals[0]));
			shipmentText.setText(String.format("(共%.0f件)", checkedTotals[1]));
		}
	}

	@Override
	protected void onEmptyViewChanged(View view) {
		super.onEmptyViewChanged(view);
		// The bottom bar is hidden while the empty view shows, so select-all and checkout are not
		// offered with no items.
		bottomLayout.setVisibility(view != null && view.getVisibility() == View.VISIBLE ? View.INVISIBLE
				: View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads only when this fragment is visible and on top, so resuming under another screen
		// causes no request.
		if (!isHidden() && FragmentManager.getInstance().getTopFragment() == this) {
			lazyLoad();
		}
	}

	@Override
	public boolean isTransitionEnabled() {
		// An open picker takes the transition request: it is closed and false is returned, so only
		// a later request goes through.
		if (selectorLayout.getVisibility() == View.VISIBLE) {
			setSelectorVisible(View.INVISIBLE);
			return false;
		}
		return true;
	}
	
	protected boolean isCacheEnabled() {
		// Returns false to turn off the base fragment's cache for this screen.
		return false;
	}
}
