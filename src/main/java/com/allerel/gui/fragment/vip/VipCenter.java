/*
 * Fills the member centre page from the current user: level name, next-level tip, total and
 * available points, a level-specific background and a member-rights image. Points are drawn as a
 * progress bar whose width grows piecewise over four point bands, each worth one fifth of the
 * screen width, inside a container fixed at four fifths. Binding happens in onViewCreated, after
 * createContentView has built the layout, and taps on the two entries open the points detail or
 * the points exchange screen.
 */
package com.allerel.gui.fragment.vip;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.HtmlUtil;
import com.base.framework.DeviceUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.facebook.drawee.generic.RoundingParams;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.obj.UserEntity;

/**
 * 会员中心
 */

public class VipCenter extends BaseFragment implements View.OnClickListener {

    /**
     * 将积分转换为进度条长度
     */
    private int getProgressWidth(long imoney) {
        // Each band maps to one fifth of the screen width: below 3000, 3000 to 10000, 10000 to
        // 50000 and 50000 to 150000, while 150000 and above fill all four fifths. On a 1080 px
        // screen a fifth is 216 px, so 6500 points give 216 + 216 × 3500/7000 = 324 px.
        int width = (int) (DeviceUtils.getScreenWidth(getHostActivity()) * 4 / 5f);
        // Negative totals draw no bar.
        if (imoney < 0L) {
            return 0;
        } else if (0L <= imoney && imoney < 3000L) {
            return scaledWidth(imoney, 3000);
        } else if (3000L <= imoney && imoney < 10000L) {
            return (int) (DeviceUtils.getScreenWidth(getHostActivity()) * 1 / 5f) + scaledWidth(imoney - 3000L, 7000);
        } else if (10000L <= imoney && imoney < 50000L) {
            return (int) (DeviceUtils.getScreenWidth(getHostActivity()) * 2 / 5f) + scaledWidth(imoney - 10000L, 40000);
        } else if (50000L <= imoney && imoney < 150000L) {
            return (int) (DeviceUtils.getScreenWidth(getHostActivity()) * 3 / 5f) + scaledWidth(imoney - 50000L, 100000);
        } else {
            return width;
        }
    }

    private int scaledWidth(long imoney, int money) {
        // Returns the share of one fifth of the screen that imoney covers out of money, e.g. 1500
        // of 3000 gives half a fifth.
        return (int) ((DeviceUtils.getScreenWidth(getHostActivity()) * 1 / 5f) * (imoney / (float) money));
    }

    private void bindUserInfo(final UserEntity userInfo) {
        // A null user leaves the layout unbound.
        if (userInfo != null) {
            ((TextView) refreshLayout.findViewById(R.id.level)).setText(userInfo.getLevelName());
            ((TextView) refreshLayout.findViewById(R.id.next)).setText(HtmlUtil.parseHtml(userInfo.getMemberTip()));
            View progress = refreshLayout.findViewById(R.id.progress);

            progress.getLayoutParams().width = getProgressWidth(userInfo.getTotalPointLong());
            // Takes 1 dp off the bar's current height each time this runs.
            progress.getLayoutParams().height -= DensityUtils.dp2px(1f);

            // Grows the bar horizontally from zero to full width over one second, pivoting at its
            // left edge by default.
            final ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 1, 1);
            scaleAnimation.setDuration(1000);
            progress.startAnimation(scaleAnimation);
            ImageView imageView = (ImageView) refreshLayout.findViewById(R.id.imgMain);
            int iconRes = R.mipmap.bg_pthyzx;
            // Level ids 2 to 5 each pick their own background; any other id keeps the default.
            if (userInfo.getLevelId() == 2) {
                iconRes = R.mipmap.bg_ykhyzx;
            } else if (userInfo.getLevelId() == 3) {
                iconRes = R.mipmap.bg_jkhyzx;
            } else if (userInfo.getLevelId() == 4) {
                iconRes = R.mipmap.bg_bjhyzx;
            } else if (userInfo.getLevelId() == 5) {
                iconRes = R.mipmap.bg_zshyzx;
            }
            imageView.setImageResource(iconRes);
            refreshLayout.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    FragmentManager.getInstance().popTopFragment();
                }
            });
            ((TextView) refreshLayout.findViewById(R.id.point)).setText(userInfo.getTotalPoint());
            ((TextView) refreshLayout.findViewById(R.id.point1)).setText(userInfo.getAvailablePoint());
            UrlImageView vipRight = (UrlImageView) refreshLayout.findViewById(R.id.vipRight);
            RoundingParams params = new RoundingParams();
            params.setCornersRadius(DensityUtils.dp2px(7f));
            vipRight.getHierarchy().setRoundingParams(params);
            // The width is the screen less 20 dp, and the 7 dp rounded corners are set on the
            // hierarchy before the URL is loaded.
            vipRight.setSizedUrl(DeviceUtils.getScreenWidth(getHostActivity()) - DensityUtils.dp2px(20f), 0, userInfo.getMemberRight());
            refreshLayout.findViewById(R.id.toDetail).setOnClickListener(this);
            refreshLayout.findViewById(R.id.toExchange).setOnClickListener(this);
        }
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container,
                                                     Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_vip_center, null);
        View progress = view.findViewById(R.id.parProgress);
        // Matches the largest width getProgressWidth returns, so a full bar fills this container.
        int width = (int) (DeviceUtils.getScreenWidth(getHostActivity()) * 4 / 5f);
        progress.getLayoutParams().width = width;
        return new RefreshLoadLayout(getContext(), null, view, null, null, null);

    }

    @Override
    protected boolean postLazyLoad() {
        return false;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.toDetail) {
            startFragment(APDetail.class, null);
        } else if (v.getId() == R.id.toExchange) {
            startFragment(APExchange.class, null);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the content view exists, since bindUserInfo looks up every view through
        // refreshLayout.
        bindUserInfo(userManager.getUser());
    }
}
