/*
 * Pull-to-refresh and load-more handler for the canceled tab. A refresh drops the tab's adapter
 * and requests page 1; a load-more requests the given page. Both use a page size of 20 and a new
 * CanceledCallback.
 */
package com.allerel.gui.fragment;

import com.base.common.gui.widget.RefreshLoadLayout;

 class CanceledRefreshListener implements RefreshLoadLayout.OnRefreshLoadListener {
	final OderManagerFragment fragment;

	CanceledRefreshListener(OderManagerFragment oderManagerFragment) {
		fragment = oderManagerFragment;
	}

	@Override
	public void onRefreshing(int page, int pageSize) {
		// With the adapter set to null, the next CanceledCallback result builds a fresh adapter
		// instead of reusing the old one.
		fragment.canceledAdapter = null;

		fragment.orderManager.loadCanceledOrders(fragment.getContext(), 1, 20,
				fragment.new CanceledCallback());
	}

	@Override
	public void onLoading(int page, int pageSize) {
		fragment.orderManager.loadCanceledOrders(fragment.getContext(), page, 20,
				fragment.new CanceledCallback());
	}
}
