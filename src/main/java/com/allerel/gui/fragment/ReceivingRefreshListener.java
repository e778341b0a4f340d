/*
 * Pull-to-refresh and load-more handler for the receiving tab. A refresh clears receivingAdapter
 * and requests page 1; a load-more requests the given page. Both ask for 20 rows with a new
 * ReceivingCallback.
 */
package com.allerel.gui.fragment;

import com.base.common.gui.widget.RefreshLoadLayout;

 class ReceivingRefreshListener implements RefreshLoadLayout.OnRefreshLoadListener {
	final OderManagerFragment fragment;

	ReceivingRefreshListener(OderManagerFragment oderManagerFragment) {
		fragment = oderManagerFragment;
	}

	@Override
	public void onRefreshing(int page, int pageSize) {
		// With the adapter null, ReceivingCallback builds and sets a fresh adapter for the first
		// page.
		fragment.receivingAdapter = null;

		fragment.orderManager.loadReceivingOrders(fragment.getContext(), 1, 20,
				fragment.new ReceivingCallback());
	}

	@Override
	public void onLoading(int page, int pageSize) {
		fragment.orderManager.loadReceivingOrders(fragment.getContext(), page, 20,
				fragment.new ReceivingCallback());
	}
}
