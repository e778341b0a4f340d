/*
 * Handles order submission. Both outcomes re-enable the submit button and hide loading, so the
 * user can try again. A null result shows a toast. Otherwise the BaseNetReult's orderId is passed
 * in a Bundle to OrderPayFragment. getClassT names BaseNetReult as the type the base callback
 * should produce.
 */
package com.allerel.gui.fragment;

import android.os.Bundle;

import com.base.common.tools.ToastTools;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.gui.fragment.order.OrderPayFragment;
import com.allerel.obj.BaseNetReult;

class OderListFragment$3 extends BaseFragment.FragmentNetRequestCallback {
    final OrderConfirmFragment this$0;

    OderListFragment$3(OrderConfirmFragment this$0) {
        this$0.super();
        this.this$0 = this$0;
    }

    @Override
    protected void onSucceeded(ObjectContainer oc) {
        this.this$0.submitButton.setEnabled(true);
        this.this$0.hideLoading();
        if (oc.getResult() == null) {
            ToastTools.show("服务返回数据错误!");
        }
        else {
            BaseNetReult result = (BaseNetReult) oc.getResult();
            Bundle bundle = new Bundle();
            bundle.putString("orderId", result.orderId);
            FragmentManager.getInstance().startFragment( IntentHelper.getInstance().createIntent(OrderPayFragment.class,bundle,true),300L);
        }
    }

    @Override
    protected void onFailed(HttpException error, String strMsg, String code) {
        this.this$0.submitButton.setEnabled(true);
        this.this$0.hideLoading();
    }

    @Override
    protected Class getClassT() {
        return BaseNetReult.class;
    }
}
