/*
 * Confirms the coupon dialog. A null selection means no coupon, so every entry is unselected and
 * the order reloads without a coupon id. Otherwise the list is stored and the chosen coupon's uid
 * is passed as a string in the fourth argument.
 */
package com.allerel.gui.fragment;

import com.allerel.gui.widget.dialog.DialogSingleSelect;
import com.allerel.obj.BaseSelect;
import com.allerel.obj.SimpleBaseSelect;
import com.allerel.obj.UserCoupon;

import java.util.ArrayList;
import java.util.List;

class OderListFragment$6 implements DialogSingleSelect.OnSure {
    final OrderConfirmFragment this$0;

    OderListFragment$6(OrderConfirmFragment this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void sure(List<BaseSelect> list, BaseSelect select) {
        String userCouponStringIds = "";
        if (select == null) {
            SimpleBaseSelect.setAll((ArrayList) list, false);
            this.this$0.orderConfirm.setCouponList((ArrayList) list);
            this.this$0.loadOrderConfirm(null, null, null, null);
            return;
        }
        this.this$0.orderConfirm.setCouponList((ArrayList) list);
        // getCouponUid() + "" gives the string form, for example 12 becomes "12".
        userCouponStringIds = ((UserCoupon) select).getCouponUid() + "";

        this.this$0.loadOrderConfirm(null, null, null, userCouponStringIds);
    }
}
