/*
 * Shows the user's wallet balance and links to the transaction history and to cash withdrawal.
 * onAttach asks WalletManager to load wallet info and registers an observer on the
 * "take_balance_success" key. postLazyLoad requests wallet details through WalletDetailCallback,
 * whose onLoadFinished reads the first cursor row into the shared wallet field, then updates the
 * balance text and whether the cash button is enabled. The withdrawal observer rewrites the
 * balance and calls postLazyLoad again. The wallet field stays null until a detail load finishes,
 * so the cash click checks it before passing it on.
 */
package com.allerel.gui.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.update.DataObserver;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.intent.IntentHelper;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.ApiUrls;
import com.allerel.R;
import com.allerel.manager.WalletManager;
import com.allerel.obj.Wallet;

import java.util.List;

/**
 * 我的钱包
 */
public class WalletFragment extends BaseFragment implements View.OnClickListener, ApiUrls {

	private TextView balanceText;
	private View cashButton;

	/**
	 * Set by onLoadFinished from the first cursor row; null until then, or when the row maps to no
	 * entity. The cash click and the withdrawal observer both read it.
	 */
	private Wallet wallet;
	private WalletManager walletManager;

	@Override
	protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		TitleViewBuilder builder = new TitleViewBuilder(hostContext);
		builder.showRightButton().leftImage(R.mipmap.icon_arrow_left).titleResource(R.string.my_wallet);
		
		View contentView = inflater.inflate(R.layout.fragment_wallet, null);
		// The balance label, the balance value and the detail row all go to the same onClick case,
		// which opens the transaction history.
		contentView.findViewById(R.id.wallet_balance_text).setOnClickListener(this);
		balanceText = (TextView)contentView.findViewById(R.id.wallet_balance);
		balanceText.setOnClickListener(this);
		contentView.findViewById(R.id.wallet_detail).setOnClickListener(this);
		cashButton = contentView.findViewById(R.id.wallet_cash_button);
		cashButton.setOnClickListener(this);
		
		RefreshLoadLayout loadLayout = new RefreshLoadLayout(hostContext, builder.getTitleView(), contentView, null, null,
				null);
		
		return loadLayout;
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		this.walletManager = WalletManager.getInstance();
		this.walletManager.loadWalletInfo(getHostActivity(), databaseManager);
		// 监听提现成功
		this.addContentUpdate(new DataObserver() {

			@Override
			public String getKey() {

				// Key this observer listens on; the first element of updatedRowInfo's first row
				// carries the new balance.
				return "take_balance_success";
			}

			@Override
			public boolean isActive() {

				return active;
			}

			@Override
			public void onContentUpdated(List<Object[]> updatedRowInfo) {

				// Only the first row and its first value are used, so the update must carry at
				// least one row.
				Object[] objs = updatedRowInfo.get(0);
				
				String amount = String.valueOf(objs[0]);
				balanceText.setText(String.format("￥%s", amount));
				// The amount is turned into a string and parsed back, so 12.5 shows as "￥12.5" and
				// is stored as 12.5; a non-numeric value makes Double.valueOf throw
				// NumberFormatException.
				wallet.setBalance(Double.valueOf(amount));
				// 重新载入交易记录
				postLazyLoad();
			}
		});
	};

	@Override
	@Instrumented
	public void onClick(View v) {
		 VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.wallet_balance_text:
		case R.id.wallet_balance:
		case R.id.wallet_detail: // 交易记录
			FragmentManager.getInstance().startFragment(
					IntentHelper.getInstance().createSingleIntent(WalletDetailFragment.class, null, true), 300L);
			break;
		case R.id.wallet_cash_button: // 提现
			
			// wallet is only set once the detail load finishes, so until then a loading toast is
			// shown instead of opening the withdrawal screen.
			if (this.wallet == null) {
				ToastUtils.showToastRes(R.string.loading_wallet);
			} else {
				Bundle data = new Bundle();
				// The Wallet is passed as a Serializable under "wallet" for WalletCashFragment to
				// read.
				data.putSerializable("wallet", this.wallet);
				FragmentManager.getInstance().startFragment(
						IntentHelper.getInstance().createSingleIntent(WalletCashFragment.class, data, true), 300L);
			}
			break;
		}
	}

	@Override
	protected boolean postLazyLoad() {

		// 载入钱包交易记录
		walletManager.loadWalletDetail(hostContext, new WalletDetailCallback());
		return true;
	}

	private class WalletDetailCallback extends LoaderManagerCallbackImpl {

		@Override
		protected void onLoadFailure(HttpException httpException, String errtype, String errmsg) {

			showEmptyState(true);
		}

		@Override
		protected Filterable onLoadFinished(Loader<Cursor> loader, Cursor c) {

			// A null cursor is handled like a failed load and shows the empty state.
			if (c == null) {
				showEmptyState(true);
			} else {
				// Only the first row is read; the result of moveToFirst is not checked, so an
				// empty cursor is left to databaseManager.getEntity.
				c.moveToFirst();
				wallet = databaseManager.getEntity(c, Wallet.class);
				if (wallet != null) {
					balanceText.setText(String.format("￥%s", wallet.getAccountBalance()));
				}
				// Withdrawal is enabled only for a strictly positive balance; a balance of 0 or a
				// null wallet disables the button.
				cashButton.setEnabled(wallet != null && wallet.getAccountBalance() > 0);
			}
			return null;
		}
	}
}
