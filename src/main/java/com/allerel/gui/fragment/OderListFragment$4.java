/*
 * Confirms the delivery-type dialog: stores the returned list on the order confirmation and
 * reloads it with the chosen ExpressType's type as the third argument.
 */
package com.allerel.gui.fragment;

import com.allerel.gui.widget.dialog.DialogSingleSelect;
import com.allerel.obj.BaseSelect;
import com.allerel.obj.ExpressType;

import java.util.ArrayList;
import java.util.List;

class OderListFragment$4 implements DialogSingleSelect.OnSure {
    final OrderConfirmFragment this$0;

    OderListFragment$4(OrderConfirmFragment this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void sure(List<BaseSelect> list, BaseSelect select) {
        this.this$0.orderConfirm.setExpressType((ArrayList) list);
        this.this$0.loadOrderConfirm(null, null, ((ExpressType) select).getType(), null);
    }
}
