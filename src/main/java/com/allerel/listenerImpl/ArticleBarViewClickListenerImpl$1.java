package com.allerel.listenerImpl;

import android.view.View;

import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.callback.NetCallBack;

/**
 * On success clears the view's selected state. Both success and failure re-enable clicks, so a
 * finished request always leaves the bar clickable again.
 */
class ArticleBarViewClickListenerImpl$1 extends NetCallBack {
    final BottomTabListener bottomTabListener;
    final View view;

    ArticleBarViewClickListenerImpl$1(BottomTabListener listener, View view) {
        super();
        this.bottomTabListener = listener;
        this.view = view;
    }

    @Override
    protected void onSuccess(ObjectContainer container) {
        this.view.setSelected(false);
        this.bottomTabListener.setClickEnabled(true);
    }

    @Override
    public void onFailure(HttpException httpException, String s) {
        super.onFailure(httpException, s);
        this.bottomTabListener.setClickEnabled(true);
    }
}
