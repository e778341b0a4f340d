/*
 * Ties the page lifecycle to the analytics and push SDKs: each time the framework reports the page
 * active or inactive, both SDKs get the matching resume or pause call after the base handling.
 */
package com.base.common.gui.activity;

import cn.jpush.android.api.JPushInterface;

import com.base.framework.gui.activity.AbsActivity;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AbsActivity {
    public BaseActivity() {
    }

    @Override
    protected void onPageInactive() {
        super.onPageInactive();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    @Override
    protected void onPageActive() {
        super.onPageActive();
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }
}
