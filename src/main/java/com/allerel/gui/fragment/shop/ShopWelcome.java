/*
 * Shows a welcome carousel of store intro pages fetched from the server, with buttons to go back,
 * open the user's shop or create a shop. createContentView inflates the layout, makes neighbouring
 * pages overlap, adds a scaling page transformer, and moves the page indicator into the content
 * column. It also creates an empty pager adapter. postLazyLoad fetches a WelcomeBean;
 * openNetSettings then adds one page per bootstrapImages entry through createItemView and attaches
 * the adapter. This relies on createContentView having set flipper and pagerAdapter before the
 * reply arrives.
 */
package com.allerel.gui.fragment.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.common.gui.widget.FlipperView;
import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.NetUtils;
import com.base.framework.gui.adapter.AbsViewPagerAdapter;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.AbstractBaseObj;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.listenerImpl.WelcomePageTransformer;
import com.allerel.manager.ApiUrls;

import java.util.ArrayList;

public class ShopWelcome extends BaseFragment {
    FlipperView flipper;
    AbsViewPagerAdapter pagerAdapter;
    WelcomeBean welcomeBean;

    private View createItemView(WelcomeBean welcomeItem) {
        // layoutInflater is inherited from BaseFragment; each page is a fresh inflation with no
        // reuse.
        LinearLayout view = (LinearLayout) layoutInflater.inflate(R.layout.item_shop_welcome, null);
        ((TextView) view.findViewById(R.id.text1)).setText(welcomeItem.title);
        ((TextView) view.findViewById(R.id.text2)).setText(welcomeItem.desc);
        UrlImageView imgHome = ((UrlImageView) view.findViewById(R.id.img1));
        // The second argument is 280 dp converted to pixels.
        imgHome.loadUrl(0, DensityUtils.toPx(280), welcomeItem.image, true);
        return view;
    }

    private void openNetSettings() {
        // A missing reply, missing list or empty list all end in the empty state, and no pages are
        // added.
        if (welcomeBean == null || welcomeBean.bootstrapImages == null || welcomeBean.bootstrapImages.isEmpty()) {
            showEmptyState(true);
            return;
        }

        // Pages are added in list order, so the server's order is the swipe order.
        for (int i = 0; i < welcomeBean.bootstrapImages.size(); i++) {
            pagerAdapter.addView(createItemView(welcomeBean.bootstrapImages.get(i)));
        }

        // The adapter is attached only after all pages are in it.
        flipper.setPagerAdapter(pagerAdapter);
    }

    /**
     * One class serves both levels: the top-level reply fills bootstrapImages, and each entry in
     * that list uses title, desc and image.
     */
    public class WelcomeBean extends AbstractBaseObj {
        public String title;
        public String desc;
        public String image;

        public ArrayList<WelcomeBean> bootstrapImages;
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fm_shop_welcome, null);
        layout.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                popCurrentFragment();
            }
        });

        layout.findViewById(R.id.toShopHome).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The shop home is opened with no arguments.
                startFragment(MyShopFragment.class, null);
            }
        });

        layout.findViewById(R.id.addShop).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Bundle bundle = new Bundle();
                // These two flags are the only arguments ShopEdit gets from here; their handling
                // is in ShopEdit.
                bundle.putBoolean("needUpdateUser", true);
                bundle.putBoolean("toMyShop", true);
                startFragment(ShopEdit.class, bundle);
            }
        });

        flipper = (FlipperView) layout.findViewById(R.id.welcome_flipper);
        // A negative margin of 75 dp pulls adjacent pages in, so parts of the neighbouring pages
        // show beside the current one.
        flipper.getFlipperContainer().setPageMargin(-DensityUtils.toPx(75));
        // Keeps up to five pages on each side alive, so pages built up front are not torn down
        // while swiping.
        flipper.getFlipperContainer().setOffscreenPageLimit(5);
        pagerAdapter = new AbsViewPagerAdapter();

        // Attached with reverse drawing order enabled, using two 0.80 factors.
        flipper.setPageTransformer(true, new WelcomePageTransformer(0.80f, 0.80f));

        // The indicator is detached from the flipper's own tree so that it can be placed
        // elsewhere.
        View indicator = flipper.findViewById(R.id.indicator);
        ((ViewGroup) indicator.getParent()).removeView(indicator);

        ViewGroup parContent = (ViewGroup) layout.findViewById(R.id.parContent);
        // The index childCount - 1 puts it just before the last child: with three children it goes
        // in at index 2, and the old last child moves to index 3.
        parContent.addView(indicator, parContent.getChildCount() - 1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // No title view; this screen has its own back button instead.
        return new RefreshLoadLayout(getContext(), null, layout, null, null, null);
    }

    @Override
    protected boolean postLazyLoad() {
        // A plain GET with no parameters; the reply is parsed as a WelcomeBean.
        NetUtils.newGetter(getContext()).send(ApiUrls.ministoreWelcomeUrl, new FragmentNetRequestCallback() {
            @Override
            protected Class getClassT() {
                return WelcomeBean.class;
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                showEmptyState(true);
            }

            @Override
            protected void onSucceeded(ObjectContainer result) {
                welcomeBean = (WelcomeBean) result.getResult();
                // Stores the reply first, because openNetSettings reads the field, not the result.
                openNetSettings();
            }
        });
        return true;
    }
}
