/*
 * Handles the confirm button of the replenish prompt: it reports the click to GrowingIO, shows the
 * fragment's loading state and posts the item id to the replenishment URL. The response goes to
 * ReplenishCallback.
 */
package com.allerel.gui.fragment.goods;

import android.content.DialogInterface;

import com.base.common.tools.JsonUtils;
import com.base.common.tools.NetUtils;
import com.google.gson.JsonObject;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.allerel.manager.ApiUrls;

class ReplenishClickListener implements DialogInterface.OnClickListener {
    /**
     * Exposed so that ReplenishCallback and ReplenishDialogListener can reach the fragment through
     * this object.
     */
    final GoodsDetailFragment fragment;

    ReplenishClickListener(GoodsDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    @Instrumented
    public void onClick(DialogInterface dialog, int which) {
        VdsAgent.onClick(this,dialog,which);
        fragment.showLoading();
        JsonObject json = new JsonObject();
        // The fragment's item is set by the time this runs, since the prompt is opened from the
        // bottom bar, which initBottomBar sets up after the detail loads.
        json.addProperty("itemId", fragment.item.getItemId());
        NetUtils.newPoster(fragment.getHostActivity()).setStringEntity(JsonUtils.toUrlParams(json)).send(ApiUrls.replenishmentSubmitUrl, new ReplenishCallback(this));
    }
}
