/*
 * Confirms the courier dialog: stores the returned list and reloads the order confirmation with
 * the chosen Express's company id as the second argument.
 */
package com.allerel.gui.fragment;

import com.allerel.gui.widget.dialog.DialogSingleSelect;
import com.allerel.obj.BaseSelect;
import com.allerel.obj.Express;

import java.util.ArrayList;
import java.util.List;

class OderListFragment$5 implements DialogSingleSelect.OnSure {
    final OrderConfirmFragment this$0;

    OderListFragment$5(OrderConfirmFragment  this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void sure(List<BaseSelect> list, BaseSelect select) {
        this.this$0.orderConfirm.setExpress((ArrayList) list);
        this.this$0.loadOrderConfirm(null, ((Express) select).getCompanyId(), null, null);
    }
}
