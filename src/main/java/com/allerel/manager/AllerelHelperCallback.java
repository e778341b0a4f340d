/*
 * Handles the outcome of a request started for a fragment. A failure shows the returned message as
 * a toast, and a success opens the conversation activity. In both cases the fragment's loading
 * indicator is hidden afterwards.
 */
package com.allerel.manager;

import android.content.Intent;

import com.base.common.tools.ToastUtils;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;
import com.allerel.gui.fragment.BaseFragment;

final class AllerelHelperCallback implements com.meiqia.core.d.c {
    final BaseFragment fragment;

    AllerelHelperCallback(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(int code, String message) {
        ToastUtils.showToast(message);
        fragment.hideLoading();
    }

    @Override
    public void onSuccess() {
        Intent intent = new Intent(fragment.getContext(), MQConversationActivity.class);
        fragment.startActivity(intent);
        fragment.hideLoading();
    }
}
