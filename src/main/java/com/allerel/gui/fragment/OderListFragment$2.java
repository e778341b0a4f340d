/*
 * Handles the order-confirmation load. Loading is hidden in both outcomes. An empty result shows a
 * toast and keeps the previous orderConfirm. Otherwise the first value replaces orderConfirm and
 * is bound to the view. getUseJsonParse and getClassT tell the base callback to read the response
 * as OrderConfirm.
 */
package com.allerel.gui.fragment;

import com.base.common.tools.ToastTools;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.obj.OrderConfirm;

class OderListFragment$2 extends BaseFragment.FragmentNetRequestCallback {
    final OrderConfirmFragment this$0;

    OderListFragment$2(OrderConfirmFragment this$0) {
        // A qualified super call is needed because FragmentNetRequestCallback is an inner class
        // and must be bound to the enclosing fragment.
        this$0.super();
        this.this$0 = this$0;
    }

    @Override
    protected void onSucceeded(ObjectContainer oc) {
        this.this$0.hideLoading();
        if (oc.getValues().isEmpty()) {
            ToastTools.show("获取数据失败");
            return;
        }
        this.this$0.orderConfirm = (OrderConfirm) oc.getValues().get(0);
        this.this$0.bindData(this.this$0.orderConfirm);
    }

    @Override
    protected void onFailed(HttpException error, String strMsg, String code) {
        this.this$0.hideLoading();
    }

    @Override
    public boolean getUseJsonParse() {
        return true;
    }

    @Override
    protected Class getClassT() {
        return OrderConfirm.class;
    }
}
