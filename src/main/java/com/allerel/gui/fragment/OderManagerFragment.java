/*
 * Shows the user's orders in five swipeable tabs (pending payment, shipping, receiving, done and
 * canceled), each a pull-to-refresh expandable list fed by OderManager. The current tab loads at
 * once and the others follow on a staggered timer through TabLoadHandler. Each tab's refresh
 * listener and inner callback class build or reuse that tab's adapter. Only the pending-payment
 * tab has a bottom bar with select-all, the checked total and a pay button. Paying first loads the
 * wallet, then WalletBalanceCallback fills and shows the PayView. Cancelling stores the order,
 * shows a confirm dialog and, on success, refreshes the bar and broadcasts an order count update.
 */
package com.allerel.gui.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsExpandableListView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.adapter.OderManagerAdapter;
import com.allerel.gui.widget.PayView;
import com.allerel.gui.widget.TabViewPager;
import com.allerel.manager.OderManager;
import com.allerel.manager.WalletManager;
import com.allerel.obj.OderSubmitted;
import com.allerel.obj.OderSubmittedOrderDetailListVo;

import java.util.ArrayList;
import java.util.List;

public class OderManagerFragment extends BaseFragment implements View.OnClickListener,
		OderManagerAdapter.OderManagerAdapterSelectedChangeListener, OderManagerAdapter.OnButtonClickListener,
		PayView.PayCallback {

	private static String TAG = OderManagerFragment.class.getSimpleName();

	/**
	 * Index of the tab selected and loaded first, expected to be 0 to 4.
	 */
	private int tabIndex;
	private TabViewPager viewPager;

	private AbsExpandableListView pendingPaymentList;
	private AbsExpandableListView shippingList;
	private AbsExpandableListView receivingList;
	private AbsExpandableListView doneList;
	private AbsExpandableListView canceledList;

	private RefreshLoadLayout pendingPaymentLayout;
	private RefreshLoadLayout shippingLayout;
	private RefreshLoadLayout receivingLayout;
	private RefreshLoadLayout doneLayout;
	private RefreshLoadLayout canceledLayout;

	/**
	 * Package-private so the refresh listeners can null them. A null adapter makes the next load
	 * result build a new one and set it on the list; a non-null one only has its cursor swapped.
	 */
	OderManagerAdapter pendingPaymentAdapter;
	OderManagerAdapter shippingAdapter;
	OderManagerAdapter receivingAdapter;
	OderManagerAdapter doneAdapter;
	OderManagerAdapter canceledAdapter;

	private RelativeLayout bottomBar;
	private CheckBox selectAllCheckBox;
	private TextView totalPriceText;
	private Button payButton;

	/**
	 * Set in onAttach and used by the refresh listeners, TabLoadHandler and
	 * CancelOrderClickListener, so it must exist before any of them run.
	 */
	OderManager orderManager;
	/**
	 * Read by WalletBalanceCallback, which fills it with the payment data and makes it visible
	 * once the wallet loads.
	 */
	PayView payView;

	private WalletManager walletManager;

	// message "what" is the tab index + 1
	private Handler handler = new TabLoadHandler(this);

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Without arguments tabIndex keeps its default of 0; a bundle lacking the key also yields
		// 0 from getInt.
		Bundle bundle = getArguments();
		if (bundle != null) {
			tabIndex = bundle.getInt("oder_manager_index");
		}

		// Both managers are initialised here with the inherited databaseManager, ahead of the view
		// creation and lazy load that use them.
		orderManager = OderManager.getInstance();
		orderManager.init(getActivity(), databaseManager);
		
		walletManager = WalletManager.getInstance();
		walletManager.init(getActivity(), databaseManager);
	}

	@Override
	protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TitleViewBuilder titleBar = new TitleViewBuilder(hostContext);
		titleBar.titleResource(R.string.my_oder).showRightButton().leftImage(R.mipmap.icon_arrow_left);

		View contentView = inflater.inflate(R.layout.fragment_oder_manager, null);

		payView = (PayView) contentView.findViewById(R.id.order_manager_pay_view);
		payView.setPayCallback(this);

		viewPager = (TabViewPager) contentView.findViewById(R.id.order_manager_view_pager);

		pendingPaymentList = (AbsExpandableListView) inflater.inflate(R.layout.list_view_oder_manager, null);
		TextView pendingPaymentTab = (TextView) inflater.inflate(R.layout.layout_view_pager_tab_view, null);
		pendingPaymentTab.setText(R.string.pending_payment);

		// The bar starts hidden. PendingPaymentCallback shows it once a page with rows arrives,
		// and refreshBottomBar hides it again when no groups remain.
		bottomBar = (RelativeLayout) inflater.inflate(R.layout.layout_order_manager_bottom, null);
		bottomBar.setVisibility(View.GONE);

		selectAllCheckBox = (CheckBox) bottomBar.findViewById(R.id.layout_order_bottom_checkbox);
		selectAllCheckBox.setOnClickListener(this);

		totalPriceText = (TextView) bottomBar.findViewById(R.id.order_bottom_text_price);

		payButton = (Button) bottomBar.findViewById(R.id.layout_order_bottom_btn);
		payButton.setOnClickListener(this);

		// The bar fills the width at the fixed bar height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) hostContext.getResources().getDimension(R.dimen.bar_view_height));
		bottomBar.setLayoutParams(params);

		// Only this tab's layout is given the bottom bar; the other four tabs pass null in that
		// position.
		pendingPaymentLayout = new RefreshLoadLayout(hostContext, null, pendingPaymentList, bottomBar, pendingPaymentList, new PendingPaymentRefreshListener(
				this));

		// addEmptyView adds to the list's parent, and the list was inflated without one, so this
		// call comes after the layout that takes the list is built.
		addEmptyView(pendingPaymentList);

		// Tabs take positions 0 to 4 in the order pending payment, shipping, receiving, done,
		// canceled; TabLoadHandler's message numbers match these positions.
		viewPager.addTab(0, pendingPaymentLayout, pendingPaymentTab);

		shippingList = (AbsExpandableListView) inflater.inflate(R.layout.list_view_oder_manager, null);
		TextView shippingTab = (TextView) inflater.inflate(R.layout.layout_view_pager_tab_view, null);
		shippingTab.setText(R.string.shipping);

		shippingLayout = new RefreshLoadLayout(hostContext, null, shippingList, null, shippingList, new ShippingRefreshListener(this));

		addEmptyView(shippingList);

		viewPager.addTab(1, shippingLayout, shippingTab);

		receivingList = (AbsExpandableListView) inflater.inflate(R.layout.list_view_oder_manager, null);
		TextView receivingTab = (TextView) inflater.inflate(R.layout.layout_view_pager_tab_view, null);
		receivingTab.setText(R.string.receiving);

		receivingLayout = new RefreshLoadLayout(hostContext, null, receivingList, null, receivingList, new ReceivingRefreshListener(this));

		addEmptyView(receivingList);

		viewPager.addTab(2, receivingLayout, receivingTab);

		doneList = (AbsExpandableListView) inflater.inflate(R.layout.list_view_oder_manager, null);
		TextView doneTab = (TextView) inflater.inflate(R.layout.layout_view_pager_tab_view, null);
		doneTab.setText(R.string.done);

		doneLayout = new RefreshLoadLayout(hostContext, null, doneList, null, doneList, new DoneRefreshListener(this));

		addEmptyView(doneList);

		viewPager.addTab(3, doneLayout, doneTab);

		canceledList = (AbsExpandableListView) inflater.inflate(R.layout.list_view_oder_manager, null);
		TextView canceledTab = (TextView) inflater.inflate(R.layout.layout_view_pager_tab_view, null);
		canceledTab.setText(R.string.canceled);

		canceledLayout = new RefreshLoadLayout(hostContext, null, canceledList, null, canceledList, new CanceledRefreshListener(this));

		addEmptyView(canceledList);

		viewPager.addTab(4, canceledLayout, canceledTab);

		// Called after all five tabs exist, so any tabIndex from 0 to 4 selects a real page.
		viewPager.setCurrentItem(tabIndex);

		// The outer layout holds the title bar and the tab pager and has no refresh listener;
		// refreshing happens in each tab's own inner layout.
		return new RefreshLoadLayout(hostContext, titleBar.getTitleView(), contentView, null, null, null);
	}

	/**
	 * The empty view starts hidden. Once registered, the list shows it whenever it has no adapter
	 * or an empty one, and hides it otherwise.
	 */
	private void addEmptyView(ListView listView) {
		View emptyView = layoutInflater.inflate(R.layout.layout_empty_data, null);
		emptyView.setVisibility(View.GONE);
		((ViewGroup) listView.getParent()).addView(emptyView);
		listView.setEmptyView(emptyView);
	}

	/**
	 * Ends the refresh with the same two calls each callback's onSuccess makes, so a failed load
	 * leaves the layout in the same state as a successful one.
	 */
	private void showLoadFailure(RefreshLoadLayout layout) {
		layout.finishRefresh();
		layout.setOnLoadComplete(false);
	}

	@Override
	protected boolean postLazyLoad() {
		handler.sendEmptyMessage(tabIndex + 1);

		// load the other tabs later, the farther from the current tab the later
		int index = tabIndex + 1;
		for (int i = 1; i < 6; i++) {
			if (index != i) {
				int j = Math.abs(index - i);
				// Example for tabIndex 2 (what 3). That tab loads at once, then what 2 after 100
				// ms, 4 after 200 ms, 1 after 300 ms and 5 after 400 ms. Tabs to the left get odd
				// multiples of 100 ms and tabs to the right even ones, so no two messages share a
				// delay.
				int delayCount = i < index ? 2 * j - 1 : 2 * j;
				handler.sendEmptyMessageDelayed(i, delayCount * 100);
			}
		}

		return true;
	}

	@Override
	public void OnCheckedChange(boolean isChecked) {
		totalPriceText.setText(String.format("￥%.2f", pendingPaymentAdapter.getCheckedAmount()));
	}

	@Override
	public void onClick(boolean isAllChecked) {
		if (isAllChecked == false && selectAllCheckBox.isChecked()) {
			selectAllCheckBox.setChecked(false);
		} else if (pendingPaymentAdapter.isAllChecked()) {
			selectAllCheckBox.setChecked(true);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_order_bottom_checkbox:
			// Clicks do nothing until the first pending-payment page has built the adapter.
			if (pendingPaymentAdapter != null) {
				pendingPaymentAdapter.setAllChecked(selectAllCheckBox.isChecked());
			}
			break;
		case R.id.layout_order_bottom_btn:
			if (pendingPaymentAdapter != null) {
				List<OderSubmitted> oderSubmittedList = pendingPaymentAdapter.getCheckedOrders();
				// If nothing is checked, a hint is shown instead of starting payment.
				if (oderSubmittedList.size() == 0) {
					ToastUtils.showToastRes(R.string.select_goods_tip);
					return;
				}

				// One serial number string per checked order is passed on together with the
				// adapter's checked total.
				List<String> selectedSnList = new ArrayList<>();
				for (OderSubmitted oderSubmitted : oderSubmittedList) {
					selectedSnList.add(String.valueOf(oderSubmitted.getOrderSn()));
				}

				showPayView(pendingPaymentAdapter.getCheckedAmount(), selectedSnList);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Payment needs the wallet balance, so this only starts the wallet load. WalletBalanceCallback
	 * shows the PayView with this price and list when the wallet arrives.
	 */
	private void showPayView(double price, List<String> selectedSnList) {
		walletManager.loadWallet(hostContext, new WalletBalanceCallback(this, price, selectedSnList));
	}

	/**
	 * Among the pay callbacks, every outcome dismisses the loading indicator shown at start, and
	 * only a finished payment also refreshes the bottom bar.
	 */
	@Override
	public void onPayStart() {
		showLoading();
	}

	@Override
	public void onPayInsufficientBalance() {
		scheduleDismissLoading(false);
	}

	@Override
	public void onPayFinished(List<String> paidOderSnList) {
		scheduleDismissLoading(false);
		refreshBottomBar();
	}

	@Override
	public void onPayFailure(String statusMessage) {
		scheduleDismissLoading(false);
	}

	/**
	 * The order waiting in the cancel dialog. It is set just before the dialog is shown and read
	 * by CancelOrderClickListener on confirm, and each new cancel click overwrites it.
	 */
	OderSubmittedOrderDetailListVo pendingCancelOrder;

	@Override
	public void onCancelButtonClick(OderSubmittedOrderDetailListVo order) {
		pendingCancelOrder = order;

		barViewManager.createConfirmDialog(new CancelOrderClickListener(this)).show();
	}

	@Override
	public void onPayButtonClick(final OderSubmittedOrderDetailListVo order) {
		List<String> selectedSnList = new ArrayList<>();
		selectedSnList.add(String.valueOf(order.getOrderSn()));

		// The amount due is the goods total less the coupon amount, e.g. 120.00 − 20.00 = 100.00.
		showPayView(order.getGoodsTotalPrice() - order.getOrderCouponAmount(), selectedSnList);
	}

	@Override
	public void onDetailButtonClick(OderSubmittedOrderDetailListVo order) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("order_submitted_detail", order);

		// State 30 opens the receiving detail and 40 the done detail; any other state opens the
		// general detail. All three carry the order under "order_submitted_detail" and use request
		// code 300.
		if (order.getOrderState() == 30) {
			FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(OrderReceivingDetailFragment.class, bundle, true), 300);
		} else if (order.getOrderState() == 40) {
			FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(OrderDoneDetailFragment.class, bundle, true), 300);
		} else {
			FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(OrderDetailFragment.class, bundle, true), 300);
		}

	}

	/**
	 * The adapter is built only from the first result, or again after a refresh has cleared it;
	 * later pages reuse it. Every group is expanded after each load. Load failures end the refresh
	 * (the error itself is already shown by the request callback).
	 */
	class OderDoneCallback extends LoaderManagerCallbackImpl {

		@Override
		protected void onLoadFailure(HttpException httpException, String errtype, String errmsg) {
			showLoadFailure(doneLayout);
		}

		@Override
		protected Filterable onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			logger.debugFormat(TAG, "OderDoneCallback: %s", cursor.getCount());

			if (doneAdapter == null) {
				doneAdapter = new OderManagerAdapter(cursor, hostContext, true);
				// The fragment receives this adapter's button clicks, which route to the cancel,
				// pay and detail handlers.
				doneAdapter.setButtonClickListener(OderManagerFragment.this);
				doneList.setAdapter(doneAdapter);
			}

			doneAdapter.changeCursor(cursor); // the new rows first, so their groups are expanded
			for (int i = 0; i < doneAdapter.getGroupCount(); i++) {
				doneList.expandGroup(i);
			}

			return doneAdapter;
		}

		@Override
		public void onSuccess(ObjectContainer container) {
			super.onSuccess(container);
			// Runs after super.onSuccess has handled the container, then ends the refresh the same
			// way showLoadFailure does.
			doneLayout.finishRefresh();
			doneLayout.setOnLoadComplete(false);
		}
	}

	/**
	 * Follows the same flow as OderDoneCallback for the canceled tab, except that no button click
	 * listener is registered on this adapter.
	 */
	class CanceledCallback extends LoaderManagerCallbackImpl {

		@Override
		protected void onLoadFailure(HttpException httpException, String errtype, String errmsg) {
			showLoadFailure(canceledLayout);
		}

		@Override
		protected Filterable onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			logger.debugFormat(TAG, "CanceledCallback: %s", cursor.getCount());

			if (canceledAdapter == null) {
				canceledAdapter = new OderManagerAdapter(cursor, hostContext, true);
				canceledList.setAdapter(canceledAdapter);
			}

			canceledAdapter.changeCursor(cursor); // the new rows first, so their groups are expanded
			for (int i = 0; i < canceledAdapter.getGroupCount(); i++) {
				canceledList.expandGroup(i);
			}

			return canceledAdapter;
		}

		@Override
		public void onSuccess(ObjectContainer container) {
			super.onSuccess(container);
			canceledLayout.finishRefresh();
			canceledLayout.setOnLoadComplete(false);
		}
	}

	/**
	 * Follows the same flow as OderDoneCallback. This adapter also reports check changes, which
	 * update the total and select-all box from the pending-payment adapter.
	 */
	class ReceivingCallback extends LoaderManagerCallbackImpl {

		@Override
		protected void onLoadFailure(HttpException httpException, String errtype, String errmsg) {
			showLoadFailure(receivingLayout);
		}

		@Override
		protected Filterable onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			logger.debugFormat(TAG, "ReceivingCallback: %s", cursor.getCount());

			if (receivingAdapter == null) {
				receivingAdapter = new OderManagerAdapter(cursor, hostContext, true);
				receivingAdapter.setButtonClickListener(OderManagerFragment.this);
				receivingAdapter.setSelectedChangeListener(OderManagerFragment.this);
				receivingList.setAdapter(receivingAdapter);
			}

			receivingAdapter.changeCursor(cursor); // the new rows first, so their groups are expanded
			for (int i = 0; i < receivingAdapter.getGroupCount(); i++) {
				receivingList.expandGroup(i);
			}

			return receivingAdapter;
		}

		@Override
		public void onSuccess(ObjectContainer container) {
			super.onSuccess(container);
			receivingLayout.finishRefresh();
			receivingLayout.setOnLoadComplete(false);
		}
	}

	/**
	 * Follows the same flow as OderDoneCallback for the shipping tab, with the fragment as the
	 * button listener.
	 */
	class ShippingCallback extends LoaderManagerCallbackImpl {

		@Override
		protected void onLoadFailure(HttpException httpException, String errtype, String errmsg) {
			showLoadFailure(shippingLayout);
		}

		@Override
		protected Filterable onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			logger.debugFormat(TAG, "ShippingCallback: %s", cursor.getCount());
			if (shippingAdapter == null) {
				shippingAdapter = new OderManagerAdapter(cursor, hostContext, true);
				shippingAdapter.setButtonClickListener(OderManagerFragment.this);
				shippingList.setAdapter(shippingAdapter);
			}

			shippingAdapter.changeCursor(cursor); // the new rows first, so their groups are expanded
			for (int i = 0; i < shippingAdapter.getGroupCount(); i++) {
				shippingList.expandGroup(i);
			}

			return shippingAdapter;
		}

		@Override
		public void onSuccess(ObjectContainer container) {
			super.onSuccess(container);
			shippingLayout.finishRefresh();
			shippingLayout.setOnLoadComplete(false);
		}
	}

	/**
	 * Follows the same flow as OderDoneCallback and also drives the bottom bar: a page with rows
	 * shows it, and check changes keep the total and select-all box current.
	 */
	class PendingPaymentCallback extends LoaderManagerCallbackImpl {

		@Override
		protected void onLoadFailure(HttpException httpException, String errtype, String errmsg) {
			showLoadFailure(pendingPaymentLayout);
		}

		@Override
		protected Filterable onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			logger.debugFormat(TAG, "PendingPaymentCallback: %s", cursor.getCount());

			// An empty page does not hide the bar here; only refreshBottomBar hides it.
			if (cursor.getCount() > 0) {
				bottomBar.setVisibility(View.VISIBLE);
			}

			if (pendingPaymentAdapter == null) {
				pendingPaymentAdapter = new OderManagerAdapter(cursor, hostContext, true);
				pendingPaymentAdapter.setButtonClickListener(OderManagerFragment.this);
				pendingPaymentAdapter.setSelectedChangeListener(OderManagerFragment.this);
				pendingPaymentList.setAdapter(pendingPaymentAdapter);
			}

			pendingPaymentAdapter.changeCursor(cursor); // the new rows first, so their groups are expanded
			for (int i = 0; i < pendingPaymentAdapter.getGroupCount(); i++) {
				pendingPaymentList.expandGroup(i);
			}

			return pendingPaymentAdapter;
		}

		@Override
		public void onSuccess(ObjectContainer container) {
			super.onSuccess(container);
			pendingPaymentLayout.finishRefresh();
			pendingPaymentLayout.setOnLoadComplete(false);
		}

	}

	/**
	 * Handles the result of a cancel request. It builds no rows and does nothing on failure; on
	 * success it updates the bottom bar and posts "order_count_update" with a single null
	 * argument.
	 */
	class CancelOrderCallback extends LoaderManagerCallbackImpl {

		public CancelOrderCallback(OderSubmittedOrderDetailListVo pendingCancelOrder) {
		}

		@Override
		protected void onLoadFailure(HttpException httpException, String errtype, String errmsg) {
		}

		@Override
		protected Filterable onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			return null;
		}
		
		@Override
		public void onSuccess(ObjectContainer container) {
			super.onSuccess(container);

			// refreshBottomBar reads pendingPaymentAdapter without checking it, so this expects
			// the pending-payment tab to have loaded.
			refreshBottomBar();

			// 发送订单数变化消息
			contentUpdateManager.notifyContentUpdate("order_count_update", new Object[]{null});
		}

	}

	@Override
	public void onPause() {
		super.onPause();

		// The pay view is closed every time the fragment pauses.
		payView.hidePayView();
	}

	@Override
	public void onResume() {
		super.onResume();

		// This check is needed because refreshBottomBar reads the pending-payment adapter
		// directly, and that adapter is null until its first page loads.
		if (pendingPaymentAdapter != null) {
			refreshBottomBar();
		}

		// Redraws the canceled list from its current cursor without a new request.
		if (canceledAdapter != null) {
			canceledAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Syncs the select-all box and the total with the pending-payment adapter, which must not be
	 * null, and hides the bar when no groups remain; this method never shows it. It also redraws
	 * the canceled list if that list has loaded.
	 */
	private void refreshBottomBar() {
		selectAllCheckBox.setChecked(pendingPaymentAdapter.isAllChecked());
		totalPriceText.setText(String.format("￥%.2f", pendingPaymentAdapter.getCheckedAmount()));
		if (pendingPaymentAdapter.getGroupCount() == 0) {
			bottomBar.setVisibility(View.GONE);
		}
		if (canceledAdapter != null) {
			canceledAdapter.notifyDataSetChanged();
		}
	}
}
