package com.allerel.gui.fragment;

import com.base.common.tools.ToastUtils;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.gui.fragment.order.OrderTableHelper;

/**
 * Result handler for the replenishment submit request.
 */
class RepFragment$5$1 extends BaseFragment.FragmentNetRequestCallback {
    final  RepFragment$5 outerListener;

    RepFragment$5$1(RepFragment$5 outerListener) {
        outerListener.fragment.super();
        this.outerListener = outerListener;
    }

    @Override
    protected void onSucceeded(ObjectContainer param) {
        ToastUtils.showToast("申请成功!");
        // On success every tab is flagged for refresh, then the current one is resumed so it
        // reloads at once.
        for (OrderTableHelper helper : this.outerListener.fragment.helpers) {
            helper.setNeedRefresh(true);
        }
        this.outerListener.current.onResume();
    }

    @Override
    protected void onFailed(HttpException e, String msg, String streamMessage) {
    }
}
