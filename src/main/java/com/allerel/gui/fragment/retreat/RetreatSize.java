/*
 * Loads the account's returns figures with one GET request on lazy load, stores the parsed object
 * in headerData and then binds it into quotaView. createContentView has to run first because the
 * binder looks up every widget through quotaView. The binder also wires the taps that open the
 * rules page, the returned-goods list, the returns orders and the returns list. A failed request
 * shows the empty state and leaves headerData null.
 */
package com.allerel.gui.fragment.retreat;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.NetUtils;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.gui.widget.TitleView;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.BaseNetResult;
import com.allerel.obj.SimpleBaseSelect;

/**
 * Shows the account's returns figures, fetched once and bound into quotaView. The page holds no
 * list content.
 */
public class RetreatSize extends BaseFragment {

    /**
     * Inflated once in createContentView and kept so that dismissLoadingDialog can find its child
     * views later; it is null before that.
     */
    private View quotaView;
    /**
     * Stays null until a request succeeds, and postLazyLoad treats null as "not loaded yet", so a
     * loaded page is not fetched again.
     */
    private HeaderData headerData;

    /**
     * Response model named to the request callback through getClassT and cast from
     * container.getResult() in onSucceeded.
     */
    private class HeaderData extends SimpleBaseSelect {
        private int status;
        /**
         * Each amount pair puts value in the large text and key in its label, and the binder reads
         * all three pairs without null checks.
         */
        BaseNetResult avaiableAmount;
        BaseNetResult returnsAmount;
        BaseNetResult totalAmount;
        private int showRules;
        private String returnsItemTip;
        private String returnsOrderTip;
        /**
         * Holds colour digits without the '#', which the binder prepends before parsing.
         */
        private String tipsBackground;
        private String tips;
    }

    /**
     * Binds headerData into quotaView. It does nothing while headerData is null, and
     * quotaView must already be inflated by createView. Every call sets the listeners again,
     * replacing the earlier ones.
     */
    private void dismissLoadingDialog() {
        if (headerData != null) {
            ((TextView) quotaView.findViewById(R.id.tvMain)).setText(headerData.avaiableAmount.value);
            ((TextView) quotaView.findViewById(R.id.tvSecond)).setText(headerData.avaiableAmount.key);

            ((TextView) quotaView.findViewById(R.id.tv1)).setText(headerData.returnsAmount.value);
            ((TextView) quotaView.findViewById(R.id.tv2)).setText(headerData.returnsAmount.key);

            ((TextView) quotaView.findViewById(R.id.tv3)).setText(headerData.totalAmount.value);
            ((TextView) quotaView.findViewById(R.id.tv4)).setText(headerData.totalAmount.key);

            // This icon opens the same rules page as the title bar's right button.
            View view = quotaView.findViewById(R.id.imgSecond);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFragment(RetreatRule.class, null);
                }
            });


            // Any non-zero showRules shows the icon, and 0 removes it from the layout.
            if (headerData.showRules != 0) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }

            final View headerToast = quotaView.findViewById(R.id.headerToast);

            // A null or empty tips string hides the banner, and its close and detail listeners are
            // then not set.
            if (TextUtils.isEmpty(headerData.tips)) {
                headerToast.setVisibility(View.GONE);
            } else {
                headerToast.setVisibility(View.VISIBLE);
                headerToast.findViewById(R.id.img1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing hides the banner only for this view; a later bind with non-empty
                        // tips makes it visible again.
                        headerToast.setVisibility(View.GONE);
                    }
                });
                ((TextView) headerToast.findViewById(R.id.tvMain)).setText(headerData.tips);

                // When tipsBackground is null the string becomes "#null", which parseColor
                // rejects. The exception is caught and printed, so the banner keeps its layout
                // background but still shows the text.
                try {
                    headerToast.setBackgroundColor(Color.parseColor("#" + headerData.tipsBackground));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                headerToast.findViewById(R.id.tvSecond).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog reads headerData.tips when tapped, so it shows the most
                        // recently loaded text.
                        new AlertDialog.Builder(getHostActivity()).setTitle("提示").setMessage(headerData.tips).setNegativeButton("确定", null).show();
                    }
                });
            }

            // Only a status of exactly 1 picks the first background, and every other value picks
            // the second.
            if (headerData.status == 1) {
                ((ImageView) quotaView.findViewById(R.id.imgMain)).setImageResource(R.mipmap.bg_tuihuoedu);
            } else {
                ((ImageView) quotaView.findViewById(R.id.imgMain)).setImageResource(R.mipmap.bg_tuihuoedu_dongjie);
            }


            ((TextView) quotaView.findViewById(R.id.toDetail1)).setText(headerData.returnsItemTip);
            // Each row's label comes from the response, while its destination is fixed in code.
            quotaView.findViewById(R.id.toDetail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFragment(RetreatGoodsList.class, null);
                }
            });
            ((TextView) quotaView.findViewById(R.id.toRetreatOrder1)).setText(headerData.returnsOrderTip);
            quotaView.findViewById(R.id.toRetreatOrder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFragment(RetreatOrders.class, null);
                }
            });


            // This view is kept in a local because it gets both a listener and a new background
            // below.
            View toRetreatList = quotaView.findViewById(R.id.toRetreatList);
            toRetreatList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFragment(RetreatList.class, null);
                }
            });

            // white rounded outline
            GradientDrawable bg = new GradientDrawable();
            // The stroke is 1 pixel wide, and a radius of 100dp rounds the ends fully unless the
            // view is taller than 200dp.
            bg.setStroke(1, Color.WHITE);
            bg.setCornerRadius(DensityUtils.dpToPx(100.0F));
            toRetreatList.setBackgroundDrawable(bg);
        }
    }


    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The right title button opens the same rules page as imgSecond, even before any data has
        // loaded.
        TitleView titleView = createTitleView("退货额度");
        titleView.setRightText("退货规则");
        titleView.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragment(RetreatRule.class, null);
            }
        });
        // Inflated without a parent and passed as the content of the refresh layout built below.
        quotaView = inflater.inflate(R.layout.heater_retreat_size, null);
        return new RefreshLoadLayout(getHostActivity(), titleView, quotaView, null, null, null);
    }

    @Override
    protected boolean postLazyLoad() {
        // After a successful load this skips the request. After a failure headerData is still
        // null, so the next lazy load tries again.
        if (headerData == null) {
            openNetSettings();
        }
        return false;
    }

    private void openNetSettings() {
        // The loading indicator is shown here; onSucceeded only binds data and does not call
        // hideLoading itself.
        showLoading();
        NetUtils.newGetter(getHostActivity()).send(ApiUrls.returnsAccountHeaderUrl, new FragmentNetRequestCallback() {
            @Override
            protected Class getClassT() {
                return HeaderData.class;
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                // headerData stays null, so the binder is not reached and the page shows the empty
                // state instead.
                showEmptyState(true);
            }

            @Override
            protected void onSucceeded(ObjectContainer container) {
                // If the result is null, dismissLoadingDialog does nothing and the next
                // postLazyLoad fetches again.
                headerData = (HeaderData) container.getResult();
                dismissLoadingDialog();
            }
        });
    }
}
