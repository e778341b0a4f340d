/*
 * Shows a three-page intro pager and, on the last page, fades in either the skip/start pair or the
 * login/register pair. All four controls start gone, transparent and disabled. onChange picks
 * which pair becomes visible from the "need_login" preference and the login state; it runs at
 * creation when that preference is set, when LoginConfig reports a change, and when the last page
 * is reached with neither pair shown. onPageScrolled fades the controls by scroll offset and
 * enables them only when the last page is in play. Skip and start both mark the welcome view as
 * shown and open the home screen; onDestroy sets the same flag.
 */
package com.allerel.gui.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.common.UserSession;
import com.base.common.gui.widget.FlipperView;
import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.tools.PrefsUtils;
import com.base.framework.gui.adapter.AbsViewPagerAdapter;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.intent.IntentHelper;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.allerel.R;
import com.allerel.gui.fragment.home.HomeFragment;
import com.allerel.gui.fragment.login.LoginFm;
import com.allerel.gui.fragment.login.RegisterFm;
import com.allerel.listenerImpl.WelcomePageTransformer;
import com.allerel.obj.LoginConfig;

/**
 * 首次登陆进入的欢迎界面
 *
 */
public class WelcomeFragment extends BaseFragment implements LoginConfig.ConfigChage{
	 
	private FlipperView flipper;
	/**
	 * Only its length, 3, is used, as the page count, so it must match the three pages added to
	 * the adapter.
	 */
	private int[] pageImages = new int[] {R.mipmap.tupian1, R.mipmap.tupian2, R.mipmap.tupian3};
	private AbsViewPagerAdapter pagerAdapter;
	private View skipView, startView,loginView,registerView;
	private RefreshLoadLayout welcomeRefreshLayout;
	
	@Override
	protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View contentView = inflater.inflate(R.layout.welcome_fragment, null);
		// Registers for LoginConfig changes; the last-page branch of onPageSelected clears this
		// listener.
		LoginConfig.setChangeListener(this);
		flipper = (FlipperView) contentView.findViewById(R.id.welcome_flipper);
		pagerAdapter = new AbsViewPagerAdapter();
		
		pagerAdapter.addView(inflater.inflate(R.layout.welcome_view1, null));
		pagerAdapter.addView(inflater.inflate(R.layout.welcome_view2, null));
		pagerAdapter.addView(inflater.inflate(R.layout.welcome_view3, null));
	
		
		flipper.setPagerAdapter(pagerAdapter);
		flipper.setPageTransformer(true, new WelcomePageTransformer());
		// Hides the flipper's own page indicator.
		flipper.findViewById(R.id.indicator).setVisibility(View.GONE);
		
		loginView = contentView.findViewById(R.id.login);
		// Login, register and start begin transparent and disabled, and onPageScrolled enables
		// them only on the last page.
		loginView.setAlpha(0);
		loginView.setEnabled(false);
		
		
		registerView = contentView.findViewById(R.id.register);
		registerView.setAlpha(0);
		registerView.setEnabled(false);
		
		skipView = contentView.findViewById(R.id.tvSkip);
		startView = contentView.findViewById(R.id.tvStart);
		startView.setAlpha(0);
		startView.setEnabled(false);
		
		flipper.setPageListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {

				// Reaching the last page, index 2, with neither pair visible forces onChange and
				// stops listening for config changes.
				if (position == pageImages.length - 1 && skipView.getVisibility() == View.GONE && loginView.getVisibility() == View.GONE) {
					LoginConfig.setChangeListener(null);
					onChange();
				}
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				float percent, result;
				// Past the halfway point the next page counts as current. Scrolling from page 1
				// with offset 0.8 gives position 2 and percent 0.3; at offset 0.2 it stays 1 with
				// percent 0.3; at exactly 0.5 percent is 0.
				if (positionOffset > 0.5f) {
					percent = positionOffset - 0.5f;
					position++;
				} else {
					percent = 0.5f - positionOffset;
				}
		
				result = percent;
	
				// position++ can reach 3 when scrolling beyond the last page, so it is clamped to
				// 2.
				if (position >= pageImages.length) {
					position = pageImages.length - 1;
				}
	
				if (position == pageImages.length - 1) {
					// Settled on the last page (offset 0, percent 0.5), start, login and register
					// reach alpha 1 and skip reaches 0; in the 0.8 example they are 0.6 and 0.4.
					// Alpha only shows on the pair onChange made visible.
					skipView.setAlpha(1-result*2);
					startView.setAlpha(result*2);
					startView.setEnabled(true);
					loginView.setAlpha(result*2);
					loginView.setEnabled(true);
					registerView.setAlpha(result*2);
					registerView.setEnabled(true);
				} else {
					skipView.setAlpha(1);
					startView.setAlpha(0);
					startView.setEnabled(false);
					loginView.setAlpha(0);
					loginView.setEnabled(false);
					registerView.setAlpha(0);
					registerView.setEnabled(false);
				}
		
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {

				
			}
		});

		contentView.findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				 VdsAgent.onClick(this, v);
				Bundle data = new Bundle();
				// Tells LoginFm it was opened from the welcome screen.
				data.putBoolean("welcome", true);
				FragmentManager.getInstance().startFragment(
						IntentHelper.getInstance().createSingleIntent(LoginFm.class, data, true), 300L);

			}
		});

		contentView.findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				 VdsAgent.onClick(this, v);

				FragmentManager.getInstance().startFragment(
						IntentHelper.getInstance().createSingleIntent(RegisterFm.class, null, true), 300L);
				
			}
		});
		// All four controls start gone, and only onChange makes a pair visible.
		skipView.setVisibility(View.GONE);
		startView.setVisibility(View.GONE);
		loginView.setVisibility(View.GONE);
		registerView.setVisibility(View.GONE);
		View.OnClickListener skipClickListener = new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				 VdsAgent.onClick(this, v);

				// Marks the welcome view as shown before replacing the fragment stack with
				// HomeFragment.
				UserSession.getInstance().setWelcomeViewShowed(true);
				FragmentManager.getInstance().openFragments(
						intentHelper.createMultipleBuilder().addTarget(HomeFragment.class, null).getIntents());

			}
		}; 
		contentView.findViewById(R.id.tvSkip).setOnClickListener(skipClickListener);
		contentView.findViewById(R.id.tvStart).setOnClickListener(skipClickListener);

		// When login is required, the pair is chosen now rather than when the last page is
		// reached.
		if(PrefsUtils.getBoolean("need_login", false)){
			onChange();
		}
		welcomeRefreshLayout = new RefreshLoadLayout(hostContext, null, contentView, null, null,
				null);
		
		Log.d("page3",this.toString());
		return welcomeRefreshLayout;
	}

	@Override
	public void onChange() {
		
		    skipView.setVisibility(View.GONE);
			startView.setVisibility(View.GONE);
			loginView.setVisibility(View.GONE);
			registerView.setVisibility(View.GONE);
				// Login and register show only when need_login is set and the user is not logged
				// in; otherwise skip and start show.
				if( PrefsUtils.getBoolean("need_login",false) && !userManager.isLoggedIn()){
					loginView.setVisibility(View.VISIBLE);
					registerView.setVisibility(View.VISIBLE);
				
				}else{
					
				skipView.setVisibility(View.VISIBLE);
				startView.setVisibility(View.VISIBLE);
				}
				
		
	}
	
	@Override
	public void onDestroy() {

		super.onDestroy();
		// Leaving the screen in any way marks it as shown, not only through skip or start.
		UserSession.getInstance().setWelcomeViewShowed(true);
	}
	
	@Override
	protected boolean postLazyLoad() {

		return false;
	}

	
}
