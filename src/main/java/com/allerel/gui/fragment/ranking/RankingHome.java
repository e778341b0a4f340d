/*
 * Hosts two ranking pages in a ViewPager with a TabLayout above it: page 0 is BuyerRankingFragment
 * and page 1 is RankingFragment. The inner Adapter creates each fragment when its page is first
 * needed, calling the fragment's lifecycle methods directly to get its view, then pauses and
 * resumes it as the pager removes and re-adds the page. Tab backgrounds are set through reflection
 * after setupWithViewPager has created the tabs.
 */
package com.allerel.gui.fragment.ranking;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.tools.ReflectUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;

public class RankingHome extends BaseFragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Adapter pagerAdapter;

    /** Sets the background of a tab's view, which TabLayout keeps in a private field. */
    private void setTabBackground(TabLayout.Tab tab, int background) {
        // Reads TabLayout.Tab's private view field by name; when that yields null, the tab keeps
        // its default background.
        View view = (View) ReflectUtils.getFieldValue(TabLayout.Tab.class, tab, "mView");
        if (view != null) view.setBackgroundResource(background);
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fm_ranking_home, null);
        contentView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                FragmentManager.getInstance().popTopFragment();
            }
        });
        viewPager = (ViewPager) contentView.findViewById(R.id.viewPager);
        tabLayout = (TabLayout) contentView.findViewById(R.id.tabLayout);
        pagerAdapter = new Adapter();
        viewPager.setAdapter(pagerAdapter);
        // Tabs are created here from getPageTitle, so the tab backgrounds can only be set after
        // this call.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        viewPager.setCurrentItem(0);
        // The left and right drawables match the adapter's two pages.
        setTabBackground(tabLayout.getTabAt(0), R.drawable.tab_raking_home_left);
        setTabBackground(tabLayout.getTabAt(1), R.drawable.tab_raking_home_right);
        return new RefreshLoadLayout(getHostActivity(), null, contentView, null, null, null);
    }

    @Override
    protected boolean postLazyLoad() {
        return false;
    }

    private class Adapter extends PagerAdapter {
        /**
         * Title order fixes the page indices that createView maps to fragments.
         */
        private String[] rankings = {"卖家榜", "地区榜"};
        private View[] listView = new View[rankings.length];
        private BaseFragment[] fragments = new BaseFragment[rankings.length];

        /** Creates the page fragment on first use and drives it through its lifecycle by hand. */
        private View createView(int position) {
            View view;
            // A fragment created earlier is reused with its existing content view, so its loaded
            // data survives the page being destroyed and re-instantiated.
            if (fragments[position] != null) view = fragments[position].getContentView();
            else {
                BaseFragment fragment;
                // Position 1 gets RankingFragment; any other position gets BuyerRankingFragment.
                if (position == 1) {
                    fragment = new RankingFragment();
                } else {
                    fragment = new BuyerRankingFragment();
                }
                // The calls follow the attach, create, view, activity-created order a fragment
                // normally sees, and the view is created with no container.
                fragment.onAttach(getHostActivity());
                fragment.onCreate(null);
                view = fragment.onCreateView(LayoutInflater.from(getHostActivity()), null, null);
                fragment.onCreateAnimation(0, true, 0);
                fragment.onViewCreated(view, null);
                fragment.onActivityCreated(null);
                fragment.onFragmentResumed();
                // Stored so later calls reuse this fragment instead of building a new one.
                fragments[position] = fragment;
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // The fragment is only paused and stays in the array, so the page can come back
            // without being rebuilt.
            if (fragments[position] != null) fragments[position].onPause();
        }

        @Override
        public int getCount() {
            return rankings.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return rankings[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            if (listView[position] != null) {
                view = listView[position];
            } else {
                view = createView(position);
            }
            // createView has filled fragments[position] by this point, so the page's fragment is
            // resumed each time the pager adds it.
            fragments[position].onResume();
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the views themselves, as returned by instantiateItem.
            return view == object;
        }

        /**
         * Forwards only to the first page's fragment.
         */
        public void onPause() {
            if (fragments != null && 0 < fragments.length) fragments[0].onPause();
        }

        public void onResume() {
            if (fragments != null && 0 < fragments.length) fragments[0].onResume();
        }
    }
}
