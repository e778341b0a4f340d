/*
 * Shows a coupon prompt and forwards clicks on its cancel and receive buttons to a listener of its
 * own OnClickListener type.
 */
package com.allerel.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.allerel.R;

public class ReceiveCouponView extends RelativeLayout implements View.OnClickListener {

    private ReceiveCouponView.OnClickListener listener;

    /**
     * This overload takes the nested listener type, so it sets only the coupon listener and leaves
     * the View click listener untouched.
     */
    public void setOnClickListener(ReceiveCouponView.OnClickListener listener) {
        this.listener = listener;
    }

    public ReceiveCouponView(Context context) {
        this(context, null);
    }

    public ReceiveCouponView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The buttons exist only once the layout has been inflated, so their listeners are
        // attached here and not in the constructors.
        findViewById(R.id.receive_coupon_cancel).setOnClickListener(this);
        findViewById(R.id.receive_coupon_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.receive_coupon_cancel:
                // With no listener set, button clicks are ignored.
                if (listener != null) {
                    listener.onCancelButtonClick();
                }
                break;
            case R.id.receive_coupon_button:
                if (listener != null) {
                    listener.onReceiveCouponButtonClick();
                }
                break;
        }
    }

    public interface OnClickListener {

        void onCancelButtonClick();

        void onReceiveCouponButtonClick();
    }
}
