/*
 * Builds the about screen: a title bar, a version line and an icon that reacts to a quick five-tap
 * gesture. The version text joins the version name and the version code with an underscore. For
 * example, name 2.1 and code 21 give "2.1_21". The icon's tap handler keeps the uptimes of the
 * last five taps and shows the channel info when those taps fall within 600 ms.
 */
package com.allerel.gui.fragment;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.tools.ToastUtils;
import com.base.framework.DeviceUtils;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.allerel.R;

/**
 * 关于
 */
public class AboutFragment extends BaseFragment {
    @Override
    protected boolean postLazyLoad() {

        // Returns false and starts no request, because this screen has nothing to fetch.
        return false;
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TitleViewBuilder titleViewBuilder = new TitleViewBuilder(hostContext);

        titleViewBuilder.showRightButton().titleResource(R.string.about_us).leftImage(R.mipmap.icon_arrow_left);

        View contentView = inflater.inflate(R.layout.about_fragment, null);
        ((TextView) contentView.findViewById(R.id.about_version)).setText(DeviceUtils.getVersionName(hostContext) + "_" + DeviceUtils
                .getVersionCode(hostContext));

        View aboutIcon = contentView.findViewById(R.id.about_icon);
        // Sliding window of the last five tap times in uptime milliseconds. It starts all zero, so
        // the toast needs five real taps.
        final long[] mHits = new long[5];
        aboutIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                try {
                    v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    // Shifting the array left drops the oldest time and frees the last slot for
                    // this tap.
                    System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                    //实现左移，然后最后一个位置更新距离开机的时间，如果最后一个时间和最开始时间小于600ms，即连续5次点击
                    mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                    // Fires when the oldest of the five taps is within 600 ms of now. For example,
                    // taps at 1000, 1100, 1200, 1300 and 1400 give 1000 >= 1400 - 600 = 800, so
                    // the toast shows.
                    if (mHits[0] >= (SystemClock.uptimeMillis() - 600)) {
                        ToastUtils.showToast(DeviceUtils.getChannelInfo(getContext()));
                    }
                } catch (Exception e) {
                    // Any exception from the haptic feedback or the toast is caught here and
                    // answered with a short toast, so it does not reach the click dispatcher.
                    Toast.makeText(getContext(), "干嘛？", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return new RefreshLoadLayout(hostContext, titleViewBuilder.getTitleView(), contentView, null, null, null);
    }
}
