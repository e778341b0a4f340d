/*
 * Pages the home ViewPager by building HomeSingFragment instances by hand and driving their
 * lifecycle calls itself rather than through a fragment manager. Each page's fragment is cached in
 * pageFragments, so a page that is destroyed and instantiated again reuses the same content view.
 * getCount caps the pager at one page, so only index 0 is ever created, and pause and resume are
 * forwarded only to that first fragment.
 */
package com.allerel.gui.fragment.home;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class HomePageAdapter extends PagerAdapter {
	private View[] pageViews;
    private HomeTabBean tabBean;
    private HomeFragment fragment;
    private HomeSingFragment[] pageFragments;
    public HomePageAdapter(HomeFragment fm,HomeTabBean listBean) {
        this.tabBean = listBean;
        this.fragment = fm;
        
        if(listBean != null) {
        	// Arrays are sized from getCount, so they hold at most one slot; with a null bean they
        	// stay null.
        	pageViews = new View[getCount()];
        	pageFragments = new HomeSingFragment[getCount()];
        }
    }
    
    private View createPage(int pageIndex) {
    	HomeSingFragment singFragment = null;
    	if(pageFragments[pageIndex] != null) {
    		// A cached fragment returns its existing view without rerunning the lifecycle sequence
    		// below.
    		return pageFragments[pageIndex].getContentView();
    	}else {
    		singFragment = new HomeSingFragment();
    	}
    	
    	singFragment.setParentFragment(fragment);
    	singFragment.setHomeTab(tabBean);
    	// Only the first page shows the notice.
    	if(pageIndex == 0) {
    		singFragment.setNoticeEnabled(true);
    	}
    	singFragment.setTabInfo(tabBean.getTabs().get(pageIndex));
    	// Replays the fragment lifecycle in framework order: attach, create, view creation, view
    	// created, activity created, then resumed. The page's view exists only after onCreateView,
    	// and the fragment is cached last.
    	singFragment.onAttach(fragment.getHostActivity());
    	singFragment.onCreate(null);
    	View contentView = singFragment.onCreateView(LayoutInflater.from(fragment.getHostActivity()), null, null);
    	singFragment.onCreateAnimation(0, true, 0);
    	singFragment.onViewCreated(contentView, null);
    	singFragment.onActivityCreated(null);
    	singFragment.onFragmentResumed();
    	pageFragments[pageIndex] = singFragment;
    	return contentView;
    }
    
    public void pause() {
    	if(pageFragments != null && 0 < pageFragments.length && pageFragments[0] != null) {
    		pageFragments[0].onPause();
    	}
    }

    public void resume() {
    	if(pageFragments != null && 0 < pageFragments.length && pageFragments[0] != null) {
    		pageFragments[0].onResume();
    	}
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object); 
	    // The fragment stays cached after detaching, so the next instantiateItem for this position
	    // gets its old view back.
	    if(pageFragments[position] != null) {
	    	pageFragments[position].detachAdapter();
	    }
    }

    @Override
    public int getCount() {
        // Returns 0 with no bean or no tabs, and otherwise 1; for example, a response with three
        // tabs still gives one page for the first tab.
        return tabBean == null || tabBean.getTabs() == null || tabBean.getTabs().isEmpty() ? 0 : 1;
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        return tabBean.getTabs().get(position).getSubject();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
    	View pageView = null;
        if(pageViews[position] != null) {
            pageView = pageViews[position];
        }else {
        	pageView = createPage(position);
        }
        // Any loading dialog the page opened during creation is closed before the view is added.
        pageFragments[position].dismissLoadingDialog();
        container.addView(pageView);
        return pageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the view itself, so identity comparison
        // suffices.
        return view == object;
    }

}
