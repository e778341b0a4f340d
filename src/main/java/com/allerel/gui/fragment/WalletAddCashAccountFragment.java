/*
 * Collects a cash-out account for the wallet, either WeChat or Alipay depending on the type passed
 * in. onAttach reads the type and the Wallet from the arguments, and createContentView sets the
 * title, icon and hint for that type and opens the keyboard. onClick checks the input, writes it
 * into the Wallet object and sends updateWallet with AddCashAccountCallBack. That callback stores
 * the returned wallet in the database; on success it shows a toast, broadcasts
 * "add_cash_account_success" and pops the fragment, and on any failure or empty reply it hides the
 * loading view and re-enables the button.
 */
package com.allerel.gui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.tools.KeyboardUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.ApiUrls;
import com.allerel.R;
import com.allerel.TextUtil;
import com.allerel.callback.SessionCallback;
import com.allerel.manager.WalletManager;
import com.allerel.obj.Wallet;

import java.util.List;

public class WalletAddCashAccountFragment extends BaseFragment implements View.OnClickListener, ApiUrls
{
	private View	submitButton;
	private EditText	accountInput;
	private EditText	nameInput;
	private int		accountType; //1表示微信，其他为支付宝
	private WalletManager	walletManager;
	private Wallet	wallet;

	@Override
	protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		TitleViewBuilder builder = new TitleViewBuilder(hostContext);
		builder.showRightButton();

		View layout = inflater.inflate(R.layout.fragment_add_cash_account, null);
		ImageView imageView = (ImageView)layout.findViewById(R.id.add_cash_account_iv);
		accountInput = (EditText)layout.findViewById(R.id.add_cash_account_et);
		nameInput = (EditText)layout.findViewById(R.id.edit_cash_name_input_et);
		submitButton = layout.findViewById(R.id.add_cash_account_button);
		submitButton.setOnClickListener(this);
		// Only type 1 keeps the layout's default image and hint; every other value switches the
		// screen to Alipay.
		if (accountType == 1)
		{
			builder.titleResource(R.string.add_wx_account);
		}
		else
		{
			builder.titleResource(R.string.add_zfb_account);
			imageView.setImageResource(R.mipmap.icon_cash_zfb);
			accountInput.setHint(R.string.input_zfb_account);
		}
		KeyboardUtils.showKeyboard(hostContext,accountInput);
		return new RefreshLoadLayout(hostContext, builder.getTitleView(), layout, null, null, null);
	}

	@Override
	protected boolean postLazyLoad()
	{
		return false;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// getInt returns 0 when the key is absent, and 0 is handled as Alipay.
		this.accountType = getArguments().getInt("add_cash_account");
		// Must not be null, because onClick writes the account fields into this object.
		this.wallet = (Wallet)getArguments().getSerializable("wallet");
		walletManager = WalletManager.getInstance();
		walletManager.loadWalletInfo(getHostActivity(), this.databaseManager);
	}

	private class AddCashAccountCallBack extends SessionCallback
	{
		@Override
		protected Class getClassT()
		{
			return Wallet.class;
		}

		/**
		 * Transport failure: the loading view is cleared and the button enabled so the user can
		 * submit again.
		 */
		@Override
		public void onFailure(HttpException error, String msg)
		{
			super.onFailure(error, msg);
			hideLoading();
			submitButton.setEnabled(true);
		}

		/**
		 * Server-reported error: handled like a transport failure so the form can be retried.
		 */
		@Override
		protected void onResError(String errorNo, String errorMsg)
		{
			super.onResError(errorNo, errorMsg);
			hideLoading();
			submitButton.setEnabled(true);
		}

		@Override
		protected void onSuccess(ObjectContainer oc)
		{
			// A success reply with no values is treated like a failure and leaves the screen open.
			List values = oc.getValues();
			if (values != null && !values.isEmpty())
			{
				Wallet wallet = (Wallet) values.get(0);
				ToastUtils.showToastRes(R.string.set_success);
				// Listeners receive the wallet returned by the server, not the locally edited
				// object.
				contentUpdateManager.notifyContentUpdate("add_cash_account_success", wallet);
				fragmentStack.popTopFragment();
			}
			else
			{
				hideLoading();
				submitButton.setEnabled(true);
			}
		}

		@Override
		protected void updateDateBase(ObjectContainer oc)
		{
			List values = oc.getValues();
			if (values != null && !values.isEmpty())
			{
				Wallet wallet = (Wallet) values.get(0);
				// Persists the server's copy of the wallet.
				databaseManager.saveOrUpdate(wallet);
			}
		}
	}

	@Instrumented
	@Override
	public void onClick(View v)
	{
		VdsAgent.onClick(this, v);
		switch (v.getId())
		{
			case R.id.add_cash_account_button:
				// The account is stored exactly as typed, while the Alipay name is trimmed before
				// it is stored.
				String account = accountInput.getText().toString();
				// The checks run in order: account not empty, name not empty, name all Chinese.
				// The first one that fails shows its toast and returns before any request is sent.
				if (TextUtils.isEmpty(account))
				{
					if (accountType == 1)
					{
						ToastUtils.showToastRes(R.string.input_wx_account);
					}
					else
					{
						ToastUtils.showToastRes(R.string.input_zfb_account);
					}
					return;
				}
				if(TextUtils.isEmpty(nameInput.getText().toString()))
				{
					ToastUtils.showToastRes(R.string.input_cash_name);
					return;
				}
				if(!TextUtil.isAllChinese(nameInput.getText().toString()))
				{
					ToastUtils.showToastRes(R.string.input_chinese_name);
					return;
				}
				// Stores the type as text, for example "1" for WeChat.
				wallet.setLastAccountType(String.valueOf(accountType));
				if (accountType == 1)
				{
					// The WeChat branch saves only the account; the entered name is checked but
					// not stored.
					wallet.setWxAccount(account);
				}
				else
				{
					wallet.setAlipayAccount(account);
					wallet.setAlipayName(nameInput.getText().toString().trim());
				}
				showLoading();
				// The button stays disabled until the callback re-enables it on failure or the
				// fragment is popped on success, which blocks double submission.
				submitButton.setEnabled(false);
				walletManager.updateWallet(hostContext, wallet, new AddCashAccountCallBack());
				break;
			default:
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Hides the keyboard that createContentView opened.
		KeyboardUtils.hideKeyboard(hostContext, accountInput);
	}
}
