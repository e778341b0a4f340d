/*
 * Lists coupons in a panel that slides up from the bottom of a full-screen transparent dialog, and
 * lets the user claim one. The constructor builds the view tree through init and getContentView,
 * where the adapter is filled, and then sizes the window. Every dismissal plays the hide animation
 * before the real dismiss. Claiming is gated by a login check, and a successful claim shows a
 * toast, closes the dialog and calls the refresh hook, which subclasses may override.
 */
package com.allerel.gui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.base.common.tools.ToastUtils;
import com.base.framework.DeviceUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsPullToRefreshListView;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.allerel.gui.helper.AnimationHelper;
import com.allerel.R;
import com.allerel.gui.adapter.CouponAdapter;
import com.allerel.manager.CouponManager;
import com.allerel.manager.UserManager;
import com.allerel.callback.SessionCallback;
import com.allerel.obj.UserCoupon;

import java.util.List;

/**
 * 优惠券框
 * 
 */
public class CouponDialog extends Dialog implements CouponAdapter.OnCouponButtonClickListener {

	private List<UserCoupon> coupons;
	private CouponAdapter couponAdapter;
	private AbsPullToRefreshListView couponListView;
	private View viewContent;

	public CouponDialog(Context context, List<UserCoupon> coupons) {
		super(context, R.style.dialogSingleSelect);
		this.coupons = coupons;
		init();
		// 使dialog占满屏幕
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	private void init() {
		// The transparent full-screen root catches taps outside the panel and dismisses, and
		// BOTTOM gravity pins the panel to the lower edge.
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				dismiss();
			}
		});
		layout.setBackgroundColor(Color.TRANSPARENT);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.BOTTOM);
		viewContent = getContentView();
		layout.addView(viewContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The show animation starts here, during construction, and not in show().
		viewContent.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.add_cart_show));
		setContentView(layout);
	}

	@Override
	public void dismiss() {
		// Every dismiss path, including the outside tap and a successful claim, waits for the hide
		// animation before Dialog.dismiss runs, and there is no isShowing check.
		AnimationHelper.animateThenRun(viewContent, R.anim.add_cart_hide, new Runnable() {
			@Override
			public void run() {
				CouponDialog.super.dismiss();
			}
		});
	}

	public View getContentView() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_get_coupon, null);
		couponListView = (AbsPullToRefreshListView) view.findViewById(R.id.goods_detail_coupon_list);
		// The list is fixed at 40% of screen height, cast down to int, e.g. 0.4 × 1920 = 768
		// pixels.
		couponListView.getLayoutParams().height = (int) (DeviceUtils.getScreenHeight(getContext()) * 0.4f);
		couponAdapter = new CouponAdapter();
		couponAdapter.setShowUsedState(false);
		couponAdapter.setOnCouponButtonClickListener(this);
		couponListView.setAdapter(couponAdapter);
		// This runs inside init from the constructor, so the coupons field must already be
		// assigned, and the list is handed to the adapter as it is.
		couponAdapter.addCoupons(coupons);
		return view;
	}

	// 领取成功后调用，子类可重写
	public void refresh() {
	}

	@Override
	public void onCouponButtonClick(UserCoupon coupon) {
		// When the login check fails, the dialog just closes. Otherwise the claim request runs,
		// and this callback overrides only onSuccess, so a failed claim leaves the dialog open
		// here.
		if (UserManager.getInstance().checkLogin(FragmentManager.getInstance())) {
			CouponManager.getInstance().receiveCoupon(getContext(), coupon, new SessionCallback() {
				@Override
				protected void onSuccess(ObjectContainer container) {
					ToastUtils.showToast("领取成功!");
					CouponDialog.this.dismiss();
					CouponDialog.this.refresh();
				}
			});
		} else {
			dismiss();
		}
	}
}
