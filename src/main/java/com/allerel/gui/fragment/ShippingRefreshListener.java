/*
 * Pull-to-refresh and load-more handler for the shipping tab. A refresh clears shippingAdapter and
 * requests page 1; a load-more requests the given page. Both ask for 20 rows with a new
 * ShippingCallback.
 */
package com.allerel.gui.fragment;

import com.base.common.gui.widget.RefreshLoadLayout;

 class ShippingRefreshListener implements RefreshLoadLayout.OnRefreshLoadListener {
	final OderManagerFragment fragment;

	ShippingRefreshListener(OderManagerFragment oderManagerFragment) {
		fragment = oderManagerFragment;
	}

	@Override
	public void onRefreshing(int page, int pageSize) {
		// With the adapter null, ShippingCallback builds and sets a fresh adapter for the first
		// page.
		fragment.shippingAdapter = null;

		fragment.orderManager.loadShippingOrders(fragment.getContext(), 1, 20,
				fragment.new ShippingCallback());
	}

	@Override
	public void onLoading(int page, int pageSize) {
		fragment.orderManager.loadShippingOrders(fragment.getContext(), page, 20,
				fragment.new ShippingCallback());
	}
}
