/*
 * Pull-to-refresh and load-more handler for the done tab. A refresh clears doneAdapter and
 * requests page 1; a load-more requests the given page. Each request asks for 20 rows and gets a
 * new OderDoneCallback.
 */
package com.allerel.gui.fragment;

import com.base.common.gui.widget.RefreshLoadLayout;

 class DoneRefreshListener implements RefreshLoadLayout.OnRefreshLoadListener {
	final OderManagerFragment fragment;

	DoneRefreshListener(OderManagerFragment oderManagerFragment) {
		fragment = oderManagerFragment;
	}

	@Override
	public void onRefreshing(int page, int pageSize) {
		// This null is what makes OderDoneCallback build and set a new adapter for the first page.
		fragment.doneAdapter = null;

		fragment.orderManager.loadDoneOrders(fragment.getContext(), 1, 20,
				fragment.new OderDoneCallback());
	}

	@Override
	public void onLoading(int page, int pageSize) {
		fragment.orderManager.loadDoneOrders(fragment.getContext(), page, 20,
				fragment.new OderDoneCallback());
	}
}
