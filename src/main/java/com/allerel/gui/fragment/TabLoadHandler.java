/*
 * Runs one tab's first-page load per message sent by postLazyLoad. Values 1 to 5 of what map to
 * pending payment, shipping, receiving, done and canceled, and each requests page 1 of 20 rows
 * with that tab's callback. Any other value is ignored.
 */
package com.allerel.gui.fragment;

import android.os.Handler;
import android.os.Message;

 class TabLoadHandler extends Handler {
	final OderManagerFragment fragment;

	TabLoadHandler(OderManagerFragment oderManagerFragment) {
		fragment = oderManagerFragment;
	}

	@Override
	public void handleMessage(Message message) {
		// Each message creates a new callback, which reuses the tab's adapter if a refresh or
		// earlier load already built one.
		if (message.what == 1) {
			fragment.orderManager.loadPendingPaymentOrders(fragment.getContext(), 1, 20,
					fragment.new PendingPaymentCallback());
		} else if (message.what == 2) {
			fragment.orderManager.loadShippingOrders(fragment.getContext(), 1, 20,
					fragment.new ShippingCallback());
		} else if (message.what == 3) {
			fragment.orderManager.loadReceivingOrders(fragment.getContext(), 1, 20,
					fragment.new ReceivingCallback());
		} else if (message.what == 4) {
			fragment.orderManager.loadDoneOrders(fragment.getContext(), 1, 20,
					fragment.new OderDoneCallback());
		} else if (message.what == 5) {
			fragment.orderManager.loadCanceledOrders(fragment.getContext(), 1, 20,
					fragment.new CanceledCallback());
		}
	}
}
