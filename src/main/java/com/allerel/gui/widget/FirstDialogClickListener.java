/*
 * Cancel-button listener for DialogManager's default message dialog: it reports the click to
 * VdsAgent, then dismisses the dialog stored in firstDialog when clicked.
 */
package com.allerel.gui.widget;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class FirstDialogClickListener implements View.OnClickListener {

    final DialogManager dialogManager ;
    FirstDialogClickListener(DialogManager dialogManager){
        this.dialogManager = dialogManager;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        dialogManager.firstDialog.dismiss();
    }
}
