/*
 * Receives the response to the replenishment request. On success it shows a confirmation dialog
 * through the GrowingIO agent, and the dialog's button reloads the detail page via
 * ReplenishDialogListener; a failure shows nothing.
 */
package com.allerel.gui.fragment.goods;

import android.app.AlertDialog;

import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.gui.fragment.BaseFragment;

class ReplenishCallback extends BaseFragment.FragmentNetRequestCallback {
    final ReplenishClickListener listener;

    ReplenishCallback(ReplenishClickListener listener) {
        // FragmentNetRequestCallback is an inner class of BaseFragment, so this qualified super
        // call binds it to the detail fragment held by listener.
        listener.fragment.super();
        this.listener = listener;
    }

    @Override
    protected void onSucceeded(ObjectContainer resp) {
        // The dialog's only button is wired to ReplenishDialogListener, which reaches the fragment
        // through this callback's listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(listener.fragment.getHostActivity()).setTitle("申请成功").setMessage("您可在『个人中心-我要补货』中查看补货申请进度").setNegativeButton("朕知道了", new ReplenishDialogListener(this));
        if(!(builder instanceof AlertDialog.Builder)){
            builder.show();
        }else{
            VdsAgent.showAlertDialogBuilder(builder);
        }
    }

    /**
     * A failed request leaves the page as it is, with no dialog.
     */
    @Override
    protected void onFailed(HttpException httpException, String errtype, String errmsg) {

    }
}
