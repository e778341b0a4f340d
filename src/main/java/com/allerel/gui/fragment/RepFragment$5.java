package com.allerel.gui.fragment;

import android.content.DialogInterface;

import com.base.common.tools.JsonUtils;
import com.base.common.tools.NetUtils;
import com.google.gson.JsonObject;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.allerel.gui.fragment.goods.CartInfo;
import com.allerel.gui.fragment.order.OrderTableHelper;
import com.allerel.manager.ApiUrls;

/**
 * Dialog confirm handler that submits a replenishment request for one item.
 */
class RepFragment$5 implements DialogInterface.OnClickListener {
    final  RepFragment fragment;
    final  OrderTableHelper current;
    final  CartInfo.CartItem item;

    RepFragment$5(RepFragment fragment, CartInfo.CartItem item, OrderTableHelper current) {
        this.fragment = fragment;
        this.item = item;
        this.current = current;
    }

    @Override
    @Instrumented
    public void onClick(DialogInterface dialog, int which) {
        VdsAgent.onClick(this, dialog, which);
        // The loading indicator is shown before the request is sent.
        this.fragment.showLoading();
        JsonObject jsonObject = new JsonObject();
        // Request body is a JSON object with a single itemId property.
        jsonObject.addProperty("itemId", this.item.getItemId());
        NetUtils.newPoster(this.fragment.getHostActivity()).setStringEntity(JsonUtils.toJson3(jsonObject)).send(ApiUrls.replenishmentSubmitUrl, new RepFragment$5$1(this));
    }
}
