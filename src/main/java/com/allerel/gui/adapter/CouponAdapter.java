/*
 * Holds coupons in one list, which setData replaces and addCoupons appends to. Each coupon is
 * rendered as a CouponView whose used-state display follows one shared flag. A tap on a coupon's
 * button passes that row's coupon to whichever listener is set when the tap happens.
 */
package com.allerel.gui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.allerel.gui.widget.CouponView;
import com.allerel.obj.UserCoupon;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of coupons, one CouponView each; its button reports the coupon to the listener.
 */
public class CouponAdapter extends BaseAdapter {
    private List<UserCoupon> coupons = new ArrayList<UserCoupon>();
    private boolean showUsedState = true;
    private OnCouponButtonClickListener onCouponButtonClickListener;

    public interface OnCouponButtonClickListener {
        void onCouponButtonClick(UserCoupon coupon);
    }

    public void setShowUsedState(boolean showUsedState) {
        this.showUsedState = showUsedState;
    }

    /**
     * Another name for setShowUsedState.
     */
    public void setMyCoupon(boolean myCoupon) {
        setShowUsedState(myCoupon);
    }

    public void setOnCouponButtonClickListener(OnCouponButtonClickListener listener) {
        this.onCouponButtonClickListener = listener;
    }

    /**
     * Elements must be UserCoupon, since getItem hands them out as that type. A null list makes
     * addAll throw NullPointerException.
     */
    public void addCoupons(List coupons) {
        this.coupons.addAll(coupons);
        notifyDataSetChanged();
    }

    /**
     * Clearing first leaves exactly the new coupons, and addCoupons then notifies the list once.
     */
    public void setData(List coupons) {
        this.coupons.clear();
        addCoupons(coupons);
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public UserCoupon getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a CouponView; anything else is replaced by a new
        // one.
        CouponView couponView = convertView instanceof CouponView ? (CouponView) convertView : new CouponView(parent.getContext());
        final UserCoupon coupon = getItem(position);
        // The shared flag is applied on every bind, so a change made through setShowUsedState
        // reaches recycled views once the list redraws.
        couponView.setShowUsedState(showUsedState);
        couponView.setUserCoupon(coupon);
        // A new listener is attached on every bind, so a recycled view reports its current coupon
        // rather than the one it showed before.
        couponView.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCouponButtonClickListener != null) {
                    onCouponButtonClickListener.onCouponButtonClick(coupon);
                }
            }
        });
        return couponView;
    }
}
