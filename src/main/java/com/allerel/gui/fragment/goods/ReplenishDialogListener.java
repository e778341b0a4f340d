/*
 * Handles the button of the replenishment success dialog: it reports the click to GrowingIO and
 * reloads the detail page through the fragment's lazyLoad.
 */
package com.allerel.gui.fragment.goods;

import android.content.DialogInterface;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class ReplenishDialogListener implements DialogInterface.OnClickListener {
    final ReplenishCallback callback;

    ReplenishDialogListener(ReplenishCallback callback) {
        this.callback = callback;
    }

    @Override
    @Instrumented
    public void onClick(DialogInterface dialog, int which) {
        VdsAgent.onClick(this,dialog,which);
        // The fragment is reached through the callback and then its click listener.
        callback.listener.fragment.lazyLoad();
    }
}
