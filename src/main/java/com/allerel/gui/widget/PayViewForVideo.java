/*
 * Shows a pay panel for one priced item, lets the user pick the wallet, wx or zfb options, and
 * sends the pay request through PaymentHelper. bindPayData must run before the pay button is used,
 * because it sets the price, balance, paymentStrings and the helper singletons that onClick reads.
 * Check box changes go through onCheckedChanged, which keeps the boxes consistent and calls
 * updatePayWay to turn the selection into a payWay code. The pay button builds a Payment from
 * paymentStrings and picks a request by that code. The inner callbacks end each request by telling
 * the PayCallback and enabling the button again.
 */
package com.allerel.gui.widget;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.common.tools.ToastUtils;
import com.base.framework.log.LoggerImpl;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.AddressDataSource;
import com.allerel.R;
import com.allerel.callback.NetCallBack;
import com.allerel.manager.PayManager;
import com.allerel.manager.PaymentHelper;
import com.allerel.obj.Payment;
import com.allerel.obj.PaymentData;

import java.util.ArrayList;
import java.util.List;

public class PayViewForVideo extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AddressDataSource {
	private View walletLayout;
	private CheckBox walletCheckBox;
	private CheckBox wxCheckBox;
	private CheckBox zfbCheckBox;
	private TextView priceText;
	View payButton;
	private TextView walletBalanceText;
	private TextView walletTipText;

	/**
	 * Code set by updatePayWay: 0 means no payable choice, 1 is wallet alone, 2 and 3 are wallet
	 * plus wx or zfb, and 4 and 5 are wx or zfb alone.
	 */
	private int payWay = 0;
	private double price;
	private double balance;

	private PayManager payManager;
	private PaymentHelper paymentHelper;

	Context context;
	private FragmentActivity fragmentManager;
	private List<String> paymentStrings;
	private PayCallback payCallback;

	public PayViewForVideo(Context context) {
		this(context, null);
	}

	private final LayoutInflater inflater;

	public void setPayCallback(PayCallback payCallback) {
		this.payCallback = payCallback;
	}

	/**
	 * A balance of exactly 0 hides the wallet row, so updatePayWay then takes its non-wallet
	 * branch. Any other balance, negative included, keeps the row visible.
	 */
	public void bindPayData(FragmentActivity fragmentManager, double price, List<String> paymentStrings, double balance) {
		this.fragmentManager = fragmentManager;
		this.balance = balance;
		this.price = price;
		walletBalanceText.setText(String.format(getResources().getString(R.string.available_balance), this.balance));
		priceText.setText(String.format("%s元", price));
		this.paymentStrings = paymentStrings;
		// The helper singletons are fetched here and not in the constructor, so the request
		// callbacks rely on this having run.
		paymentHelper = PaymentHelper.getInstance();
		payManager = PayManager.getInstance();
		if (balance == 0) {
			walletLayout.setVisibility(GONE);
		} else {
			walletLayout.setVisibility(VISIBLE);
		}
		updatePayWay();
	}

	public PayViewForVideo(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = LayoutInflater.from(context);
		// Inflated with no parent and added below with MATCH_PARENT for both sizes.
		View view = inflater.inflate(R.layout.layout_pay, null);
		view.setOnClickListener(this);
		walletLayout = view.findViewById(R.id.pay_view_wallet_layout);
		walletLayout.setOnClickListener(this);
		view.findViewById(R.id.pay_view_cb_wx_layout).setOnClickListener(this);
		view.findViewById(R.id.pay_view_cb_zfb_layout).setOnClickListener(this);
		walletCheckBox = (CheckBox) view.findViewById(R.id.pay_view_rb_wallet);
		walletCheckBox.setOnCheckedChangeListener(this);
		wxCheckBox = (CheckBox) view.findViewById(R.id.pay_view_rb_wx);
		wxCheckBox.setOnCheckedChangeListener(this);
		zfbCheckBox = (CheckBox) view.findViewById(R.id.pay_view_rb_zfb);
		zfbCheckBox.setOnCheckedChangeListener(this);
		priceText = (TextView) view.findViewById(R.id.pay_view_price_text);
		payButton = view.findViewById(R.id.pay_view_button);
		payButton.setOnClickListener(this);

		walletBalanceText = (TextView) view.findViewById(R.id.pay_view_wallet_balance);
		walletTipText = (TextView) view.findViewById(R.id.pay_view_wallet_tip_text);

		addView(view, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_pay:
			setVisibility(GONE);
			break;
		case R.id.pay_view_wallet_layout:
			// With too little balance, the wallet box toggles so it can be combined with wx or
			// zfb. With enough, a click only checks it, and it is unchecked by picking another
			// option.
			if (isBalanceInsufficient()) {
				walletCheckBox.setChecked(!walletCheckBox.isChecked());
			} else {
				walletCheckBox.setChecked(true);
			}
			break;
		case R.id.pay_view_cb_wx_layout:
			wxCheckBox.setChecked(true);
			break;
		case R.id.pay_view_cb_zfb_layout:
			zfbCheckBox.setChecked(true);
			break;
		case R.id.pay_view_button:
			LoggerImpl.getInstance().debugFormat("PayView", "payWay=%s", payWay);
			// Stays disabled until a callback, finishPaySuccess, finishPayFailure, reset or the
			// payWay 0 branch enables it again, which blocks repeated requests.
			payButton.setEnabled(false);
			if (payCallback != null) {
				payCallback.onPayStart();
			}
			// One PaymentData per payment string, so paymentStrings must already be set by
			// bindPayData.
			List<PaymentData> paymentDatas = new ArrayList<PaymentData>();
			for (String paymentString : paymentStrings) {
				paymentDatas.add(new PaymentData(paymentString));
			}
			Payment payment = new Payment();
			payment.setPaymentData(paymentDatas);
			switch (payWay) {
			// No request is made here. The shortfall toast shows only when the balance is below
			// the price, but the listener is always told and the button is enabled again.
			case 0:
				if (isBalanceInsufficient()) {
					ToastUtils.showToast(String.format(getResources().getString(R.string.insufficient_balance), this.price - this.balance));
				}
				if (payCallback != null) {
					payCallback.onPayInsufficientBalance();
				}
				payButton.setEnabled(true);
				break;
			case 1:
				paymentHelper.requestWalletPay(context, payment, new WalletPayCallback());
				break;
			case 2:
				// Codes 2 and 3 set blend payment to 1 before the wx or zfb request, while codes 4
				// and 5 send the same request without it.
				payment.setBlendPayment(1);
				paymentHelper.requestWxPay(context, payment, new WxPaymentCallBack());
				break;
			case 3:
				payment.setBlendPayment(1);
				paymentHelper.requestAliPay(context, payment, new AliPaymentCallBack());
				break;
			case 4:
				paymentHelper.requestWxPay(context, payment, new WxPaymentCallBack());
				break;
			case 5:
				paymentHelper.requestAliPay(context, payment, new AliPaymentCallBack());
				break;
			default:
				break;
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.pay_view_rb_wallet:
			// With enough balance, checking wallet clears the other two and disables the wallet
			// box so it can't be unchecked directly. With too little, the others stay checked so
			// the wallet can join them.
			if (isChecked && !isBalanceInsufficient()) {
				zfbCheckBox.setChecked(false);
				wxCheckBox.setChecked(false);
				walletCheckBox.setEnabled(false);
				wxCheckBox.setEnabled(true);
				zfbCheckBox.setEnabled(true);
			}
			updatePayWay();
			break;
		case R.id.pay_view_rb_wx:
			// Unchecking a box here fires this method again with isChecked false, which only
			// recomputes payWay. The wallet is cleared only when the balance covers the price.
			if (isChecked) {
				zfbCheckBox.setChecked(false);
				wxCheckBox.setEnabled(false);
				zfbCheckBox.setEnabled(true);
				walletCheckBox.setEnabled(true);
				if (!isBalanceInsufficient()) {
					walletCheckBox.setChecked(false);
				}
			}
			updatePayWay();
			break;
		case R.id.pay_view_rb_zfb:
			if (isChecked) {
				wxCheckBox.setChecked(false);
				zfbCheckBox.setEnabled(false);
				wxCheckBox.setEnabled(true);
				walletCheckBox.setEnabled(true);
				if (!isBalanceInsufficient()) {
					walletCheckBox.setChecked(false);
				}
			}
			updatePayWay();
			break;
		}
	}

	/**
	 * The success path reports the same paymentStrings that were bound, then enables the button
	 * and hides the panel.
	 */
	final void finishPaySuccess() {
		ToastUtils.showToastRes(R.string.pay_success);
		if (payCallback != null) {
			payCallback.onPayFinished(paymentStrings);
		}
		payButton.setEnabled(true);
		setVisibility(GONE);
	}

	/**
	 * Unlike success, failure leaves the panel visible so the user can retry.
	 */
	final void finishPayFailure(String msg) {
		ToastUtils.showToast(msg);
		if (payCallback != null) {
			payCallback.onPayFailure(msg);
		}
		payButton.setEnabled(true);
	}

	public void reset() {
		payButton.setEnabled(true);
		setVisibility(GONE);
	}

	/**
	 * A server error answer to a pay request ends the pay: the listener is told and the pay
	 * button is enabled again.
	 */
	private abstract class PayRequestCallBack extends NetCallBack {

		@Override
		protected void onResError(String error, String msg) {
			super.onResError(error, msg);
			if (payCallback != null) {
				payCallback.onPayFailure(null);
			}
			payButton.setEnabled(true);
		}

	}

	class WxPaymentCallBack extends PayRequestCallBack {

		@Override
		protected void onSuccess(ObjectContainer objectContainer) {
			// The server's data string starts the wx pay, and its outcome arrives through this UI
			// callback.
			payManager.startWxPay(objectContainer.getDataString(), new PayManager.WxPayUICallBack() {

				@Override
				public void onPaySuccess() {
					finishPaySuccess();
				}

				@Override
				public void onUpdateDataBase() {

				}

				@Override
				public void onPayFailed(String msg) {
					finishPayFailure(msg);
				}

				@Override
				public void onPayCanceled() {
					// A cancel only toasts and enables the button; the PayCallback hears nothing.
					ToastUtils.showToastRes(R.string.pay_canceled);
					payButton.setEnabled(true);
				}

				@Override
				public void onUnSupport() {
					String msg = context.getResources().getString(R.string.unsupport_weixin);
					finishPayFailure(msg);
					payButton.setEnabled(true);
				}
			});

		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// Request-level failures report a null message to the listener.
			super.onFailure(error, msg);
			if (payCallback != null) {
				payCallback.onPayFailure(null);
			}
			payButton.setEnabled(true);
		}

	}

	class AliPaymentCallBack extends PayRequestCallBack {

		@Override
		protected void onSuccess(ObjectContainer objectContainer) {
			// zfb pay needs the activity passed to bindPayData.
			payManager.startAliPay(fragmentManager, objectContainer.getDataString(), new PayManager.AliPayCallBack() {

				@Override
				public void onPaySuccess() {
					finishPaySuccess();
				}

				@Override
				public void onUpdateDataBase() {

				}

				@Override
				public void onPayFailed(String msg) {
					finishPayFailure(msg);
				}
			});
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			super.onFailure(error, msg);
			if (payCallback != null) {
				payCallback.onPayFailure(null);
			}
			payButton.setEnabled(true);
		}

	}

	private class WalletPayCallback extends PayRequestCallBack {

		@Override
		protected void onSuccess(ObjectContainer objectContainer) {
			finishPaySuccess();
		}

		@Override
		protected void updateDateBase(ObjectContainer objectContainer) {

		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// Unlike the wx and zfb request failures, the message is passed on and shown as a
			// toast.
			finishPayFailure(msg);
		}

	}

	/**
	 * Example: price 30 and balance 10 with the wallet and wx checked gives payWay 2, and the tip
	 * shows a shortfall of 20.
	 */
	private void updatePayWay() {
		if (walletLayout.getVisibility() == VISIBLE && walletCheckBox.isChecked()) {
			if (isBalanceInsufficient()) {
				walletTipText.setVisibility(VISIBLE);
				walletTipText.setText(String.format(getResources().getString(R.string.insufficient_balance), this.price - this.balance));
				// 余额不足，除了余额支付其他两个按钮可选择
				if (wxCheckBox.isChecked()) {
					payWay = 2;
				} else if (zfbCheckBox.isChecked()) {
					payWay = 3;
				} else {
					payWay = 0;
				}
			} else {
				walletTipText.setVisibility(GONE);
				// With the balance covering the price, the wallet alone pays, so the other boxes
				// are cleared and payWay becomes 1.
				wxCheckBox.setChecked(false);
				zfbCheckBox.setChecked(false);
				payWay = 1;
			}
		} else {
			// Outside the wallet branch, the tip still follows whether the balance is below the
			// price.
			if (isBalanceInsufficient()) {
				walletTipText.setVisibility(VISIBLE);
			} else {
				walletTipText.setVisibility(GONE);
			}
			if (wxCheckBox.isChecked()) {
				payWay = 4;
			} else if (zfbCheckBox.isChecked()) {
				payWay = 5;
			} else {
				payWay = 0;
			}
		}
	}

	private boolean isBalanceInsufficient() {
		// The comparison is strict, so a balance equal to the price counts as enough: price 30 and
		// balance 30 allow payWay 1.
		return balance < price;
	}

	/**
	 * onPayStart fires on each pay click. One of the other three reports the outcome, except a wx
	 * cancel, which reports none.
	 */
	public interface PayCallback {
		public void onPayStart();

		public void onPayFinished(List<String> paymentStrings);

		public void onPayFailure(String msg);

		public void onPayInsufficientBalance();
	}
}
