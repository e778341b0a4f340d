/*
 * Specializes DialogSingleSelect for choosing a coupon under the title 优惠券. The confirm button is
 * hidden, tapping a row confirms at once, and the empty-text row lets the user choose no coupon,
 * which reaches the listener as a null selection. Each row shows the rounded discount, a
 * threshold-and-discount line, the title and the validity range.
 */
package com.allerel.gui.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.allerel.R;
import com.allerel.obj.BaseSelect;
import com.allerel.obj.UserCoupon;

import java.util.ArrayList;

/**
 * @Title: CouponSelectDialog.java
 */
public class CouponSelectDialog extends DialogSingleSelect {

    public CouponSelectDialog(Context context, ArrayList<BaseSelect> selectList, OnSure listener) {
        super(context, selectList, "优惠券", listener);
    }

    @Override
    protected View createContentView() {
        View view = super.createContentView();
        // This runs inside the base constructor before calcHeight, so hiding button1 here also
        // drops its 50dp from the height estimate.
        view.findViewById(android.R.id.button1).setVisibility(View.GONE);
        ((TextView)view.findViewById(android.R.id.text1)).setGravity(Gravity.LEFT);
        return view;

    }

    @Override
    protected void onItemSelected(BaseSelect select) {
        super.onItemSelected(select);
        // 选中即确定
        confirm();
    }

    @Override
    protected void bindItemView(BaseSelect select, View view) {
        // super.bindItemView is empty. ArrayAdapter has already written the item's toString into
        // tvSingle, and the next lines overwrite that text.
        super.bindItemView(select, view);
        UserCoupon coupon = (UserCoupon) select;
        coupon.setSelected(true);
        ((TextView)view.findViewById(R.id.tvSingle)).setText(coupon.getIntCouponPrice()+""); // 抵用需要取整
        ((TextView)view.findViewById(R.id.tvDesc)).setText("满" + coupon.getCouponLimit() + "减" + coupon.getIntCouponPrice());
        ((TextView)view.findViewById(R.id.tvName)).setText(coupon.getCouponTitle());
        ((TextView)view.findViewById(R.id.tvDate)).setText("有效期：" + coupon.getCouponStart() + "-" + coupon.getCouponEnd());
    }

    @Override
    protected String getEmptyText() {
        return "不使用优惠券";
    }

    @Override
    protected int getItemLayoutId() {
		return R.layout.item_dialog_coupon_sleect;
    }

}
