/*
 * Cancel-button listener for DialogManager's list dialog: it reports the click to VdsAgent, then
 * dismisses the dialog stored in fourthDialog when clicked.
 */
package com.allerel.gui.widget;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class FourthDialogClickListener implements View.OnClickListener {

    final DialogManager dialogManager;

    FourthDialogClickListener(DialogManager dialogManager){
        this.dialogManager = dialogManager;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        dialogManager.fourthDialog.dismiss();
    }
}
