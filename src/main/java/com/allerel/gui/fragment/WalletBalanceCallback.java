/*
 * Receives the wallet load started by showPayView. When a wallet row is read, it hands the price,
 * order serial numbers and account balance to the fragment's PayView and makes it visible. A
 * failed load leaves the pay view untouched.
 */
package com.allerel.gui.fragment;

import android.database.Cursor;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Filterable;

import com.base.framework.db.DbManager;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.obj.Wallet;

import java.util.List;

 class WalletBalanceCallback extends BaseFragment.LoaderManagerCallbackImpl {
	final OderManagerFragment fragment;
	final double price;
	final List selectedSnList;

	WalletBalanceCallback(OderManagerFragment oderManagerFragment,
			double price, List selectedSnList) {
		// LoaderManagerCallbackImpl is an inner class of BaseFragment, so the super call must be
		// qualified with the fragment instance it belongs to.
		oderManagerFragment.super();
		fragment = oderManagerFragment;
		this.price = price;
		this.selectedSnList = selectedSnList;
	}

	@Override
	protected Filterable onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Only the first row is read as the wallet; if no Wallet is built from it, the pay view
		// stays hidden.
		cursor.moveToFirst();
		Wallet wallet = DbManager.getInstance().getEntity(cursor,
				Wallet.class);
		if (wallet != null) {
			fragment.payView.setPaymentInfo(fragment.getActivity(),
					DbManager.getInstance(), price,
					selectedSnList, wallet.getAccountBalance());
			fragment.payView.setVisibility(View.VISIBLE);
		}
		return null;
	}

	@Override
	protected void onLoadFailure(HttpException httpException, String errtype, String errmsg) {
	}
}
