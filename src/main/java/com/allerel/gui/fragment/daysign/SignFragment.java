/*
 * Shows a daily sign-in page built entirely from a ListView header. postLazyLoad fetches the sign
 * cycle into signInfo, and openNetSettings rebuilds the header from it: the counter, seven day
 * cells, the sign button and up to three coupon cards. The sign button posts a sign request, and
 * its success calls lazyLoad again. createContentView must run first, because it inflates the
 * headerView that the refresh code fills. The inner Info type serves both as the response and as
 * each coupon entry.
 */
package com.allerel.gui.fragment.daysign;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.ListUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ViewUtils;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.widget.TitleAlphaChangeView;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.SimpleBaseSelect;

import java.util.ArrayList;

public class SignFragment extends BaseFragment {
    /**
     * Both arrays hold seven entries and are read with the same index by the day loop in
     * openNetSettings: rewardTitles gives each cell's top text and dayLabels its weekday label.
     */
    private static String[] rewardTitles = new String[]{"轻", "松", "获", "取", "优", "惠", "券"};
    private static String[] dayLabels = new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    /**
     * Inflated once in createContentView and reused by every header refresh.
     */
    private View headerView;

    /**
     * 签到
     */
    private void dismissLoadingDialog() {
        // Shows the loading state, then posts to the sign endpoint with no body. On success it
        // calls lazyLoad so the cycle info can be fetched and the header redrawn. On failure
        // nothing is done here.
        showLoading();
        NetUtils.newPoster(getHostActivity()).send(ApiUrls.userSignUrl, new FragmentNetRequestCallback() {
            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {
            }

            @Override
            protected void onSucceeded(ObjectContainer result) {
                lazyLoad();
            }
        });
    }

    /**
     * 添加一个日期签到样式
     */
    private void addDayItem(int index, String title, String day, boolean hasSign, LinearLayout parpar) {
        // Each cell gets zero width and weight 1, so the seven cells share the row equally.
        View view = layoutInflater.inflate(R.layout.item_sign_day, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1f;
        TextView tv1 = (TextView) view.findViewById(R.id.tv1);
        TextView tv2 = (TextView) view.findViewById(R.id.tv2);
        tv1.setText(title);
        tv2.setText(day);

        // The first cell hides its left connector and the last (index 6) hides its right one, so
        // the line only runs between cells.
        if (index == 0)
            view.findViewById(R.id.line1).setVisibility(View.INVISIBLE);

        if (index == 6)
            view.findViewById(R.id.line2).setVisibility(View.INVISIBLE);

        parpar.addView(view, lp);
        // The checked state marks the day as signed and is applied after the view is attached.
        ViewUtils.setViewChecked(view, hasSign);
    }

    private void bindCoupon(View view, int index) {
        // Hides the card when the list is null or empty or has no entry at index. For example,
        // with two coupons and index 2, 2 - 1 < 2, so the card becomes INVISIBLE and still keeps
        // its space.
        if (ListUtils.isEmpty(signInfo.couponList) || signInfo.couponList.size() - 1 < index) {
            view.setVisibility(View.INVISIBLE);
            return;
        }

        Info info = signInfo.couponList.get(index);
        // The card is selected only when alreadyGot is exactly "1".
        view.setSelected("1".equals(info.alreadyGot));

        TextView tv1 = (TextView) view.findViewById(R.id.tv1);
        TextView tv2 = (TextView) view.findViewById(R.id.tv2);
        TextView tv3 = (TextView) view.findViewById(R.id.tv3);

        tv1.setText(info.couponPrice);
        tv2.setText(info.couponTitle);
        tv3.setText(info.couponDesc);
    }

    /**
     * Set by postLazyLoad's success callback; openNetSettings and bindCoupon read it and need it
     * non-null.
     */
    private Info signInfo;
    private ListView listView;

    @Override
    protected boolean postLazyLoad() {
        NetUtils.newGetter(getContext()).send(ApiUrls.signCycleInfoUrl, new FragmentNetRequestCallback() {
            @Override
            protected Class getClassT() {
                return Info.class;
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                showEmptyState(true);
            }

            @Override
            protected void onSucceeded(ObjectContainer result) {
                signInfo = (Info) result.getResult();

                // A null result is treated like a failure; otherwise the header is rebuilt from
                // signInfo.
                if (signInfo == null)
                    showEmptyState(true);
                else
                    openNetSettings();
            }
        });
        return true;
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        listView = new ListView(getHostActivity());
        // A transparent cache hint, selector and divider leave only the grey background visible
        // behind rows.
        listView.setCacheColorHint(0);
        listView.setSelector(new ColorDrawable(0));
        listView.setDivider(new ColorDrawable(0));
        listView.setBackgroundColor(Color.parseColor("#f3f3f3"));

        headerView = layoutInflater.inflate(R.layout.fm_sign, null);
        // The header is not selectable and carries the whole sign page layout.
        listView.addHeaderView(headerView, null, false);

        // getView always returns a fresh transparent TextView capped at 1 pixel high and ignores
        // convertView and the inflated layout. With the single empty entry added below, the list
        // has exactly one near-invisible row after the header.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getHostActivity(), R.layout.item_add_img, R.id.tv1) {
            @Override
            @NonNull
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = new TextView(getHostActivity());
                textView.setMaxHeight(1);
                textView.setBackgroundColor(Color.TRANSPARENT);
                textView.setTextColor(Color.TRANSPARENT);
                return textView;
            }
        };
        adapter.add("");
        listView.setAdapter(adapter);

        // The title bar tracks listView scrolling, with alpha offsets of 125dp and 90dp converted
        // to pixels.
        final TitleAlphaChangeView title = new TitleAlphaChangeView(getHostActivity(), "签到", listView);
        title.setChangeOffset(DensityUtils.dp2px(125f));
        title.setChangeBottomOffset(DensityUtils.dp2px(90f));

        title.setAlphaChangeListener(new TitleAlphaChangeView.AlphaChangeListener() {
            @Override
            public void change(float alpha) {
                // At alpha 0 the title view is taken out of layout (GONE) rather than only drawn
                // transparent.
                if (alpha == 0)
                    title.getTitleView().setVisibility(View.GONE);
                else
                    title.getTitleView().setVisibility(View.VISIBLE);
            }
        });

        return new RefreshLoadLayout(getHostActivity(), null, title, null, null, null);
    }

    /**
     * 刷新头部的签到信息
     */
    private void openNetSettings() {
        TextView dayCount = (TextView) headerView.findViewById(R.id.dayCount);
        dayCount.setText(signInfo.signCount);

        LinearLayout parDay = (LinearLayout) headerView.findViewById(R.id.parDay);
        // Clearing first keeps repeated refreshes from stacking more than seven cells.
        parDay.removeAllViews();

        for (int a = 0; a < rewardTitles.length; a++) {
            // Day a counts as signed only when the list exists, has an entry at a, and that entry
            // is "1". A shorter list leaves the later days unsigned.
            boolean hasSign = signInfo.alreadySignDateList != null
                    && a < signInfo.alreadySignDateList.size()
                    && "1".equals(signInfo.alreadySignDateList.get(a));

            addDayItem(a, rewardTitles[a], dayLabels[a], hasSign, parDay);
        }

        // 签到按钮状态的改变
        TextView sign = (TextView) headerView.findViewById(R.id.sign);
        // The old listener is dropped first, so a disabled button keeps no click handler from an
        // earlier refresh.
        sign.setOnClickListener(null);
        // Any value other than "1", null included, shows the already-signed text and disables the
        // button.
        if (!"1".equals(signInfo.signButtonEnable)) {
            sign.setText("今日已签到");
            sign.setEnabled(false);
        } else {
            sign.setEnabled(true);
            sign.setText("签到");
            sign.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    dismissLoadingDialog();
                }
            });
        }

        // 绑定优惠券信息
        bindCoupon(headerView.findViewById(R.id.par1), 0);
        // The three fixed card slots map to coupon indexes 0 to 2, so coupons past the third are
        // not shown.
        bindCoupon(headerView.findViewById(R.id.par2), 1);
        bindCoupon(headerView.findViewById(R.id.par3), 2);
    }

    /**
     * The first four fields describe the cycle response; the coupon fields and alreadyGot describe
     * each couponList entry. Flags use the string "1" for true.
     */
    private class Info extends SimpleBaseSelect {
        String signButtonEnable;
        String signCount;
        ArrayList<String> alreadySignDateList;
        ArrayList<Info> couponList;

        String couponId, couponPrice, couponTitle, couponDesc;
        String alreadyGot;
    }
}
