/*
 * Shows a pay panel where the user picks the wallet, WeChat, Alipay, or the wallet plus one of
 * those channels, to pay a list of sub-orders. setPaymentInfo must run before the pay button is
 * pressed, because it supplies the amount, balance, order numbers and managers that onClick uses.
 * Check-box changes go through onCheckedChanged into updatePayWay, which turns the checked boxes
 * and the balance check into a payWay code and refreshes the price label. On the pay button,
 * payWay picks the OderManager request; its callback either finishes directly or hands the
 * response to a PayManager channel, and success updates the stored orders and notifies
 * PayCallback. The pay button stays disabled from the click until one of the outcome paths enables
 * it again.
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
import com.base.framework.db.DbManager;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.AddressDataSource;
import com.allerel.R;
import com.allerel.callback.NetCallBack;
import com.allerel.manager.OderManager;
import com.allerel.manager.PayManager;
import com.allerel.obj.OderSubmitted;
import com.allerel.obj.OderSubmittedOrderDetailListVo;
import com.allerel.obj.OderSubmittedOrderDetailListVoOrderSpecialList;
import com.allerel.obj.Payment;
import com.allerel.obj.PaymentData;

import java.util.ArrayList;
import java.util.List;

public class PayView extends LinearLayout implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, AddressDataSource {

	/**
	 * Receives the pay outcome: onPayStart on each pay-button press, onPayFinished with the same
	 * order list given to setPaymentInfo, and onPayInsufficientBalance on every press made while
	 * no way is chosen (payWay 0), whatever the balance.
	 */
	public interface PayCallback {
		/**
		 * 交易失败回调
		 */
		public void onPayFailure(String msg);

		public void onPayFinished(List<String> paymentOrderSns);

		public void onPayInsufficientBalance();

		public void onPayStart();
	}

	/** 钱包支付 */
	private static final int WALLET_PAY = 1;
	/** 微信支付 */
	private static final int WX_PAY = 2;
	/** 支付宝支付 */
	private static final int ALI_PAY = 3;

	/** 无需补差价,微信支付 */
	private static final int WX_PAY_NO_ADDITION = 4;
	/** 无需补差价,支付宝支付 */
	private static final int ALI_PAY_NO_ADDITION = 5;

	/**
	 * Recomputed by updatePayWay after every check change; 0 means nothing usable is chosen.
	 */
	private int payWay = 0;
	Context context;
	private final LayoutInflater layoutInflater;

	private View walletLayout;
	private CheckBox zfbCheckBox, wxCheckBox, walletCheckBox;
	private TextView priceText, walletBalanceText, walletTipText;
	private FragmentActivity fragmentManager;
	private OderManager oderManager;
	private PayCallback payCallback;
	private PayManager payManager;
	private DbManager dbManager;
	/**
	 * Together with payAmount this drives isBalanceInsufficient and every price and shortfall
	 * text.
	 */
	private double walletBalance;
	private double payAmount;
	private List<String> paymentOrderSns;

	View payButton;

	public PayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		// Clicks on the inflated root also go to onClick; the row layouts only call setChecked,
		// and onCheckedChanged keeps the boxes consistent.
		View view = layoutInflater.inflate(R.layout.layout_pay, null);
		view.setOnClickListener(this);
		walletLayout = view.findViewById(R.id.pay_view_wallet_layout);
		walletLayout.setOnClickListener(this);
		view.findViewById(R.id.pay_view_cb_wx_layout).setOnClickListener(this);
		view.findViewById(R.id.pay_view_cb_zfb_layout)
				.setOnClickListener(this);
		walletCheckBox = (CheckBox) view.findViewById(R.id.pay_view_rb_wallet);
		walletCheckBox.setOnCheckedChangeListener(this);
		wxCheckBox = (CheckBox) view.findViewById(R.id.pay_view_rb_wx);
		wxCheckBox.setOnCheckedChangeListener(this);
		zfbCheckBox = (CheckBox) view.findViewById(R.id.pay_view_rb_zfb);
		zfbCheckBox.setOnCheckedChangeListener(this);
		priceText = (TextView) view.findViewById(R.id.pay_view_price_text);
		payButton = view.findViewById(R.id.pay_view_button);
		payButton.setOnClickListener(this);
		walletBalanceText = (TextView) view
				.findViewById(R.id.pay_view_wallet_balance);
		walletTipText = (TextView) view
				.findViewById(R.id.pay_view_wallet_tip_text);
		addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

	}

	public void setPayCallback(PayCallback payCallback) {
		this.payCallback = payCallback;
	}

	/**
	 * 
	 * @param payAmount
	 *            待支付金额
	 * @param paymentOrderSns
	 *            待支付的子订单列表
	 * @param walletBalance
	 *            钱包余额
	 */
	public void setPaymentInfo(FragmentActivity fragmentManager,
			DbManager dbManager, double payAmount,
			List<String> paymentOrderSns, double walletBalance) {

		this.fragmentManager = fragmentManager;

		this.dbManager = dbManager;

		this.walletBalance = walletBalance;

		this.payAmount = payAmount;

		walletBalanceText.setText(String.format(
				getResources().getString(R.string.available_balance),
				this.walletBalance));

		priceText
				.setText(String.format(
						"%s元",
						payAmount - walletBalance > 0 ? payAmount
								- walletBalance : 0.0));

		this.paymentOrderSns = paymentOrderSns;

		// OderManager is a shared instance set up here with the activity and database; the pay
		// button uses it and paymentOrderSns, so pressing it before this call has neither.
		oderManager = OderManager.getInstance();
		oderManager.init(fragmentManager, dbManager);
		payManager = PayManager.getInstance();

		// 如果不存在钱包余额,就不显示钱包
		if (walletBalance == 0) {
			walletLayout.setVisibility(GONE);
		} else {
			walletLayout.setVisibility(VISIBLE);
		}

		// Recomputes payWay and the price label from the boxes as they are, so a second call with
		// new numbers keeps the user's choice but re-evaluates it.
		updatePayWay();

	}

	public PayView(Context context) {
		this(context, null);

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.layout_pay:
			setVisibility(INVISIBLE);
			break;
		case R.id.pay_view_wallet_layout:
			// When the balance is short the wallet row toggles, so the wallet can be added to or
			// removed from a channel payment; when it is enough, the row only checks it, and
			// picking a channel is what unchecks it.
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

			// Blocks a second submission while a request is out; each outcome path enables it
			// again.
			payButton.setEnabled(false);

			if (payCallback != null) {
				payCallback.onPayStart();
			}

			final List<PaymentData> list = new ArrayList<PaymentData>();

			// Each sub-order number becomes one PaymentData entry of the single request.
			for (String orderSn : paymentOrderSns) {
				list.add(new PaymentData(orderSn));
			}

			final Payment payment = new Payment();

			payment.setPaymentData(list);

			// 0 means none chosen, WALLET_PAY is the wallet only, WX_PAY and ALI_PAY the wallet plus
			// a channel, the *_NO_ADDITION ways a channel alone. Case 0 only shows the shortfall toast and
			// re-enables the button.
			switch (payWay) {

			case 0:

				// The toast shows the shortfall, e.g. amount 100 and balance 30 give 70 in the
				// insufficient_balance text.
				if (isBalanceInsufficient()) {
					ToastUtils.showToast(String.format(
							getResources().getString(R.string.insufficient_balance),
							payAmount - walletBalance));
				}

				if (payCallback != null) {
					payCallback.onPayInsufficientBalance();
				}

				payButton.setEnabled(true);

				break;

			// The wallet alone needs no channel step, so WalletPayCallback finishes on the server
			// answer itself.
			case WALLET_PAY:

				// 调用支付接口
				oderManager.submitPayment(context, payment,
						new WalletPayCallback());
				break;

			case WX_PAY:

				// WX_PAY and ALI_PAY are only chosen when the wallet is checked but short, so only
				// these two cases set setBlendPayment(1). The *_NO_ADDITION cases leave it unset.
				payment.setBlendPayment(1);

				oderManager.pay(context, payment, new WxPaymentCallBack());

				break;

			case ALI_PAY:

				payment.setBlendPayment(1);

				// Alipay goes through payByOtherChannel, while both WeChat ways use pay.
				oderManager.payByOtherChannel(context, payment,
						new AliPaymentCallBack());

				break;

			case WX_PAY_NO_ADDITION:
				oderManager.pay(context, payment, new WxPaymentCallBack());
				break;

			case ALI_PAY_NO_ADDITION:
				oderManager.payByOtherChannel(context, payment,
						new AliPaymentCallBack());
				break;
			}

			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {

		switch (button.getId()) {

		case R.id.pay_view_rb_wallet:
			// A wallet that covers the amount replaces both channels and disables itself; a short
			// wallet stays combinable with one channel.
			if (checked && !isBalanceInsufficient()) {
				zfbCheckBox.setChecked(false);
				wxCheckBox.setChecked(false);

				walletCheckBox.setEnabled(false);
				wxCheckBox.setEnabled(true);
				zfbCheckBox.setEnabled(true);

			}

			updatePayWay();

			break;
		case R.id.pay_view_rb_wx:

			if (checked) {

				zfbCheckBox.setChecked(false);

				wxCheckBox.setEnabled(false);
				zfbCheckBox.setEnabled(true);
				walletCheckBox.setEnabled(true);

				// With enough balance a channel replaces the wallet; when short, the wallet stays
				// checked to cover part of the amount.
				if (!isBalanceInsufficient()) {
					walletCheckBox.setChecked(false);
				}

			}

			updatePayWay();

			break;

		case R.id.pay_view_rb_zfb:
			if (checked) {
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
	 * 支付成功后提示并通知回调
	 */
	final void handlePaySuccess() {

		ToastUtils.showToastRes(R.string.pay_success);

		if (payCallback != null) {
			payCallback.onPayFinished(paymentOrderSns);
		}

		payButton.setEnabled(true);

		setVisibility(View.INVISIBLE);

	}

	/**
	 * Loads every stored order and, for each whose number as a string equals one of
	 * paymentOrderSns, sets state 20 and copies its order-level fields into its details. It then
	 * saves all loaded orders, changed or not, and asks OderManager to refresh.
	 */
	final void updateLocalOrders() {

		// 更新本地数据库中已支付订单的状态
		List<OderSubmitted> oderSubmitteds = (List<OderSubmitted>) dbManager
				.findAll(OderSubmitted.class);

		for (OderSubmitted oderSubmitted : oderSubmitteds) {

			for (String paymentOderSn : paymentOrderSns) {

				if (String.valueOf(oderSubmitted.getOrderSn()).equals(
						paymentOderSn)) {

					// Must come before the detail loop, since each detail copies the order state
					// and so gets 20 too.
					oderSubmitted.setOrderState(20);

					// 更新子订单
					List<OderSubmittedOrderDetailListVo> orderDetailListVo = oderSubmitted
							.getOrderDetailListVo();

					for (OderSubmittedOrderDetailListVo oderSubmittedOrderDetailListVo : orderDetailListVo) {

						oderSubmittedOrderDetailListVo.setOrderSn(oderSubmitted
								.getOrderSn());

						oderSubmittedOrderDetailListVo
								.setShippingFee(oderSubmitted.getShippingFee());

						oderSubmittedOrderDetailListVo
								.setGoodsTotalCount(oderSubmitted.getGoodsNum());

						oderSubmittedOrderDetailListVo
								.setDistributionMode(oderSubmitted
										.getDistributionMode());

						oderSubmittedOrderDetailListVo
								.setGoodsTotalPrice(oderSubmitted
										.getOrderAmount());

						oderSubmittedOrderDetailListVo.setOrderState(oderSubmitted
								.getOrderState());

						List<OderSubmittedOrderDetailListVoOrderSpecialList> orderSpecialLists = oderSubmittedOrderDetailListVo
								.getOrderSpecialList();

						for (OderSubmittedOrderDetailListVoOrderSpecialList specialList : orderSpecialLists) {
							// Links each special entry to its detail's id before saving, so it is
							// stored under that detail.
							specialList.setDetailId(oderSubmittedOrderDetailListVo
									.getDetailId());

						}

						dbManager.saveOrUpdateAll(orderSpecialLists);

					}

					dbManager.saveOrUpdateAll(orderDetailListVo);
				}

			}

		}

		dbManager.saveOrUpdateAll(oderSubmitteds);

		oderManager.refreshOrders();

	}

	/**
	 * Shows and forwards the same message and enables the button, but leaves the panel visible so
	 * the user can retry.
	 */
	final void handlePayFailure(String msg) {

		ToastUtils.showToast(msg);

		if (payCallback != null) {
			payCallback.onPayFailure(msg);
		}

		payButton.setEnabled(true);

	}

	/**
	 * Enables the button as well, so a panel hidden mid-request is not still disabled when shown
	 * again.
	 */
	public void hidePayView() {
		payButton.setEnabled(true);
		setVisibility(View.INVISIBLE);

	}

	/**
	 * A server error answer to a pay request ends the pay: the listener is told and the pay
	 * button is enabled again.
	 */
	private abstract class PayRequestCallBack extends NetCallBack {

		@Override
		protected void onResError(String code, String errMsg) {

			super.onResError(code, errMsg);

			if (payCallback != null) {
				payCallback.onPayFailure(null);
			}

			payButton.setEnabled(true);

		}

	}

	/**
	 * The wallet answer is the whole payment: success finishes at once, the database hook updates
	 * the stored orders, and a network failure message goes to handlePayFailure.
	 */
	private class WalletPayCallback extends PayRequestCallBack {

		@Override
		protected void onSuccess(ObjectContainer objectContainer) {

			handlePaySuccess();

		}

		@Override
		protected void updateDateBase(ObjectContainer objectContainer) {

			updateLocalOrders();

		}

		@Override
		public void onFailure(HttpException e, String msg) {
			handlePayFailure(msg);
		}

	}

	/**
	 * The server answer's data string is handed to PayManager.wxPay, whose WxPayUICallBack then
	 * reports the real outcome.
	 */
	class WxPaymentCallBack extends PayRequestCallBack {

		@Override
		protected void onSuccess(ObjectContainer objectContainer) {

			payManager.wxPay(objectContainer.getDataString(),
					new PayManager.WxPayUICallBack() {

						@Override
						public void onPaySuccess() {

							handlePaySuccess();

						}

						@Override
						public void onUpdateDataBase() {

							updateLocalOrders();

						}

						@Override
						public void onPayFailed(String msg) {

							handlePayFailure(msg);

						}

						// A cancel notifies no PayCallback method and keeps the panel open; it
						// only enables the button again.
						@Override
						public void onPayCanceled() {

							ToastUtils.showToastRes(R.string.pay_canceled);
							payButton.setEnabled(true);

						}

						@Override
						public void onUnSupport() {

							String tip = context.getResources().getString(
									R.string.unsupport_weixin);

							handlePayFailure(tip);

							payButton.setEnabled(true);

						}

					});

		}

		@Override
		public void onFailure(HttpException e, String msg) {
			// After the base handling, the listener gets a null message and no toast is shown
			// here.
			super.onFailure(e, msg);

			if (payCallback != null) {
				payCallback.onPayFailure(null);
			}

			payButton.setEnabled(true);

		}

	}

	/**
	 * Same flow as WeChat, but aliPay also gets the activity, and its callback has no cancel or
	 * unsupported branch.
	 */
	class AliPaymentCallBack extends PayRequestCallBack {

		@Override
		protected void onSuccess(ObjectContainer objectContainer) {

			payManager.aliPay(fragmentManager,
					objectContainer.getDataString(),
					new PayManager.AliPayCallBack() {

						@Override
						public void onPaySuccess() {
							handlePaySuccess();

						}

						@Override
						public void onUpdateDataBase() {
							updateLocalOrders();

						}

						@Override
						public void onPayFailed(String msg) {
							handlePayFailure(msg);

						}

					});
		}

		@Override
		public void onFailure(HttpException e, String msg) {
			// As for WeChat, the listener is told with a null message and the button is enabled
			// again.
			super.onFailure(e, msg);

			if (payCallback != null) {
				payCallback.onPayFailure(null);
			}

			payButton.setEnabled(true);

		}

	}

	/**
	 * The wallet counts only if its row is visible and its box checked. For example, amount 100
	 * with balance 150 and the wallet checked gives WALLET_PAY with both channels cleared; balance
	 * 30 with the wallet and WeChat gives WX_PAY and shows a 70 shortfall; no wallet and Alipay
	 * gives ALI_PAY_NO_ADDITION.
	 */
	private void updatePayWay() {

		if (walletLayout.getVisibility() == VISIBLE
				&& walletCheckBox.isChecked()) {

			if (!isBalanceInsufficient()) {

				// 钱包选中,并且余额足够
				walletTipText.setVisibility(GONE);
				// Unchecking a box fires onCheckedChanged, which calls this method again; that
				// stops because each box is already in its final state by then.
				wxCheckBox.setChecked(false);
				zfbCheckBox.setChecked(false);
				payWay = WALLET_PAY;
				updatePriceText();
				return;

			}

			else {

				walletTipText.setVisibility(VISIBLE);
				walletTipText.setText(String.format(
						getResources().getString(R.string.insufficient_balance),
						payAmount - walletBalance));

				if (wxCheckBox.isChecked()) {
					payWay = WX_PAY;
				} else if (zfbCheckBox.isChecked()) {
					payWay = ALI_PAY;
				} else {
					payWay = 0;
				}
			}

		} else {
			// 余额不足支付
			if (isBalanceInsufficient()) {
				walletTipText.setVisibility(VISIBLE);
			} else {
				walletTipText.setVisibility(GONE);
			}
			if (wxCheckBox.isChecked()) {
				payWay = WX_PAY_NO_ADDITION;
			} else if (zfbCheckBox.isChecked()) {
				payWay = ALI_PAY_NO_ADDITION;
			} else {
				payWay = 0;
			}

		}

		updatePriceText();

	}

	/**
	 * With the wallet checked, the balance is taken off, never below zero. For example, amount 100
	 * and balance 30 gives "70.00元", and balance 150 gives "0.00元".
	 */
	private void updatePriceText() {

		double payPrice = payAmount;

		// Goes by the box alone, not the row's visibility; a hidden row means a zero balance, so
		// the result is the same.
		if (!walletCheckBox.isChecked()) {
			payPrice = payAmount;
		} else {
			payPrice = payAmount - walletBalance > 0 ? payAmount - walletBalance
					: 0;
		}

		priceText.setText(String.format("%.2f元", payPrice));

	}

	/**
	 * Strictly less: an amount equal to the balance, e.g. 50 and 50, counts as covered and allows
	 * the wallet alone.
	 */
	private boolean isBalanceInsufficient() {
		return walletBalance < payAmount;
	}

}
