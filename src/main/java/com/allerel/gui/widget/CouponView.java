/*
 * Displays one user coupon by inflating a fixed item layout and binding its price, limit text,
 * title, range and validity dates. It then picks a panel background, button drawable and status
 * label from the coupon's receive state. If setShowUsedState(true) was called first, the coupon
 * state code can override that choice with the unused, used or expired label. applyState is the
 * single place that writes these three visual properties.
 */
package com.allerel.gui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allerel.R;
import com.allerel.obj.UserCoupon;

public class CouponView extends LinearLayout {
    private TextView priceText;
    private TextView limitText;
    private TextView titleText;
    private TextView rangeText;
    private TextView dateText;
    private TextView statusText;
    private boolean showUsed;
    private View leftPanel;

    public CouponView(Context context) {
        this(context, null);
    }

    public CouponView(Context context, AttributeSet attrs) {
        super(context, attrs);
        showUsed = false;
        LayoutInflater.from(context).inflate(R.layout.item_dialog_coupon_sleect, this);
        // The layout is inflated in the constructor, so the child lookups in onFinishInflate run
        // here to fill the fields before any setter is used.
        onFinishInflate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        priceText = (TextView) findViewById(R.id.tvSingle);
        limitText = (TextView) findViewById(R.id.tvDesc);
        titleText = (TextView) findViewById(R.id.tvName);
        rangeText = (TextView) findViewById(R.id.tvSecond);
        dateText = (TextView) findViewById(R.id.tvDate);
        statusText = (TextView) findViewById(R.id.tvStatus);
        leftPanel = findViewById(R.id.parLeft);
    }

    /**
     * Clicks go to the status label, the view that receives the button background in applyState.
     */
    public void setOnButtonClickListener(OnClickListener onClickListener) {
        statusText.setOnClickListener(onClickListener);
    }

    /**
     * Takes effect only on the next setUserCoupon call, so set it before binding.
     */
    public void setShowUsedState(boolean showUsed) {
        this.showUsed = showUsed;
    }

    public void setUserCoupon(UserCoupon userCoupon) {
        try {
            // The price is cut to a whole number, so "12.80" shows "12". Text that fails to parse
            // is shown unchanged by the catch branch.
            priceText.setText("" + (int) Double.parseDouble(userCoupon.getCouponPrice()));
        } catch (Exception e) {
            e.printStackTrace();
            priceText.setText(userCoupon.getCouponPrice());
        }

        // A limit flag of 2 formats the coupon limit amount into the text; any other value shows
        // the fixed text in the else branch.
        if (userCoupon.getCouponIslimit() == 2) {
            limitText.setText(String.format("满%s可用", userCoupon.getCouponLimit()));
        } else {
            limitText.setText("不限制使用");
        }

        titleText.setText(userCoupon.getCouponTitle());
        rangeText.setText(R.string.coupon_range);
        dateText.setText(String.format("有效期：%s-%s", userCoupon.getCouponStart(), userCoupon.getCouponEnd()));
        // Grey is the default status colour. Only the receivable, unset-receive-state and unused
        // branches switch to the orange colour.
        statusText.setTextColor(Color.parseColor("#979797"));

        // couponId holds the receive state. A value of 1 shows coupon_received, a value above 1
        // depends on remaining stock, and 0 or less shows the receive button.
        int couponId = userCoupon.getReceiveState();
        int n = userCoupon.getCouponState();
        if (couponId == 1) {
            applyState(R.mipmap.bg_compon_left_disable
                    , 0
                    , R.string.coupon_received);
        } else if (couponId > 1) {
            // A surplus of zero shows coupon_over with no button; any other count shows the
            // receive button.
            if (userCoupon.getSurplusNum() == 0) {
                //已抢光
                applyState(R.mipmap.bg_compon_left_disable
                        , 0
                        , R.string.coupon_over);
            } else {
                //可领取
                statusText.setTextColor(Color.parseColor("#FF6A3C"));
                applyState(R.mipmap.bg_compon_left
                        , R.drawable.bg_coupon_button_default
                        , R.string.receive);
            }
        } else {
            statusText.setTextColor(Color.parseColor("#FF6A3C"));
            applyState(R.mipmap.bg_compon_left
                    , R.drawable.bg_coupon_button_default
                    , R.string.receive);
        }

        // Runs after the receive-state branch, so codes 11, 22, 33 and 44 replace its background
        // and label. Any other code keeps the receive-state result.
        if (showUsed) {
            switch (n) {
                case 11:
                    statusText.setTextColor(Color.parseColor("#FF6A3C"));
                    applyState(R.mipmap.bg_compon_left
                            , 0
                            , R.string.coupon_unused);
                    break;
                case 22:
                    applyState(R.mipmap.bg_compon_left_disable
                            , 0
                            , R.string.coupon_used);
                    break;
                case 33:
                case 44:
                    applyState(R.mipmap.bg_compon_left_disable
                            , 0
                            , R.string.coupon_expired);
                    break;
            }
        }
    }

    /**
     * Passing 0 as the button drawable clears the status label's background.
     */
    private void applyState(int bgResId, int couponStatusViewBgDrawableResId, int couponStatusTextResId) {
        leftPanel.setBackgroundResource(bgResId);
        statusText.setBackgroundResource(couponStatusViewBgDrawableResId);
        statusText.setText(couponStatusTextResId);
    }
}
