/*
 * Click listener for the title bar's right button: it hands each tap to VdsAgent and then opens
 * the return-rule page through RetreatGoodsList.openRetreatRule.
 */
package com.allerel.gui.fragment.retreat;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class OpenRetreatRuleListener implements View.OnClickListener {

    final RetreatGoodsList outer;

    OpenRetreatRuleListener(RetreatGoodsList retreatGoodsList) {
        this.outer = retreatGoodsList;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        outer.openRetreatRule();
    }
}
