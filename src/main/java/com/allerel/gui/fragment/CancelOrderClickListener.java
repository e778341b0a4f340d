/*
 * Handles the confirm button of the cancel dialog: it dismisses the dialog, then asks the order
 * manager to cancel the fragment's pendingCancelOrder, passing its serial number as text.
 */
package com.allerel.gui.fragment;

import android.view.View;

 class CancelOrderClickListener implements View.OnClickListener {
	final OderManagerFragment fragment;

	CancelOrderClickListener(OderManagerFragment oderManagerFragment) {
		fragment = oderManagerFragment;
	}

	@Override
	public void onClick(View view) {
		fragment.barViewManager.getDialog().dismiss();
		fragment.orderManager.cancelOrder(fragment.getContext(), String
				.valueOf(fragment.pendingCancelOrder.getOrderSn()),
				fragment.new CancelOrderCallback(
						fragment.pendingCancelOrder));
	}
}
