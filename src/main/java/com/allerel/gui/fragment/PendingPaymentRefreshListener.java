/*
 * Pull-to-refresh and load-more handler for the pending-payment tab. A refresh clears the adapter
 * and requests page 1; a load-more requests the given page. Both use a page size of 20 and a new
 * PendingPaymentCallback.
 */
package com.allerel.gui.fragment;

import com.base.common.gui.widget.RefreshLoadLayout;

 class PendingPaymentRefreshListener implements RefreshLoadLayout.OnRefreshLoadListener {
	final OderManagerFragment fragment;

	PendingPaymentRefreshListener(OderManagerFragment oderManagerFragment) {
		fragment = oderManagerFragment;
	}

	@Override
	public void onRefreshing(int page, int pageSize) {
		// Clearing the adapter makes PendingPaymentCallback build a new one, which also registers
		// the fragment for check changes again.
		fragment.pendingPaymentAdapter = null;

		fragment.orderManager.loadPendingPaymentOrders(fragment.getContext(), 1, 20,
				fragment.new PendingPaymentCallback());
	}

	@Override
	public void onLoading(int page, int pageSize) {
		fragment.orderManager.loadPendingPaymentOrders(fragment.getContext(), page, 20,
				fragment.new PendingPaymentCallback());
	}
}
