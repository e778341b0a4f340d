/*
 * Handles a network reply for one image slot: the first element of the returned JSON array becomes
 * the URL stored at the slot index given at construction.
 */
package com.allerel.gui.fragment.profile;

import com.alibaba.fastjson.JSON;
import com.base.framework.net.ObjectContainer;
import com.allerel.net.NetCallBack;

class AuthEntitiesFragment$1 extends NetCallBack {
    final AuthEntitiesFragment this$0;
    final int val$index;

    AuthEntitiesFragment$1(AuthEntitiesFragment authEntitiesFragment, int index) {
        this$0 = authEntitiesFragment;
        val$index = index;
    }

    @Override
    protected void onSuccess(ObjectContainer container) {
        String url = (String) JSON.parseArray(container.getDataString()).get(0);
        if (url == null) return;
        // Values not starting with http are dropped, leaving the slot unchanged.
        if (url.startsWith("http")) {
            this$0.imageUrls[val$index] = url;
        }
    }
}
