/*
 * Drives the bottom tab bar. A tab click opens the matching fragment through the shared
 * FragmentManager, and the cart and profile tabs open only after a login check passes. It also
 * keeps two count badges inside the bar. Their counts live in static fields, so a new listener
 * redraws the last known counts from its constructor. A badge is hidden when its count is zero or
 * its own tab is the current page, and the number shown is capped at 99.
 */
package com.allerel.listenerImpl;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.BarView;
import com.base.framework.intent.IntentHelper;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.allerel.R;
import com.allerel.gui.fragment.ProfileFragment1;
import com.allerel.gui.fragment.category.CategoryFragment;
import com.allerel.gui.fragment.goods.CartFragment;
import com.allerel.gui.fragment.home.HomeFragment;
import com.allerel.manager.UserManager;

/**
 * tab栏点击切换页面
 */
public class TabBarClickListener implements BarView.OnClickListener {

	/**
	 * Static, so the counts are shared by every instance and outlive any single listener.
	 */
	private static int cartBadgeCount=0;
	private static int profileBadgeCount=0;

	private BarView tabBar;
	private Activity activity;
	private FragmentManager fragmentManager;
	private IntentHelper intentHelper;
	private UserManager userManager;

	private TextView cartBadgeView;
	private TextView profileBadgeView;

	public TabBarClickListener(Activity activity, UserManager userManager, BarView tabBar) {
		this.activity = activity;
		this.userManager = userManager;
		fragmentManager = FragmentManager.getInstance();
		intentHelper = IntentHelper.getInstance();
		// Both badge views are looked up inside the bar itself. If the bar's layout lacks text1 or
		// text2, the field is null and the first badge update throws.
		cartBadgeView = (TextView)tabBar.findViewById(R.id.text1);
		profileBadgeView = (TextView)tabBar.findViewById(R.id.text2);
		this.tabBar = tabBar;
		// Runs last because refreshBadges reads tabBar, which is assigned only on the line above.
		refreshBadges();
	}

	/**
	 * The raw count is stored before it is capped, so the stored value can exceed what is shown.
	 * For example, 150 is kept as 150 and displayed as "99". Visibility is set to visible first
	 * and then hidden again when the count is zero or the cart tab is the current page.
	 */
	private void updateCartBadge(int count, int currentPageIdx) {
		cartBadgeCount = count;
		cartBadgeView.setVisibility(View.VISIBLE);
		if (count == 0 || currentPageIdx == R.id.tab_bar_cart) {
			cartBadgeView.setVisibility(View.GONE);
		}
		if(count > 99){
			count = 99;
		}

		cartBadgeView.setText(String.valueOf(count));
	}

	private void updateProfileBadge(int count, int currentPageIdx) {
		profileBadgeCount = count;
		profileBadgeView.setVisibility(View.VISIBLE);
		if (count == 0 || currentPageIdx == R.id.tab_bar_profile) {
			profileBadgeView.setVisibility(View.GONE);
		}
		if(count > 99){
			count = 99;
		}
		profileBadgeView.setText(String.valueOf(count));
	}

	/**
	 * Re-applies the stored counts against the page now selected, which hides the badge of
	 * whichever tab is showing.
	 */
	public void refreshBadges() {
		updateCartBadge(cartBadgeCount, tabBar.getCurrentPageIdx());
		updateProfileBadge(profileBadgeCount, tabBar.getCurrentPageIdx());
	}

	public void setBadgeCounts(int cartCount, int profileCount) {
		updateCartBadge(cartCount, tabBar.getCurrentPageIdx());
		updateProfileBadge(profileCount, tabBar.getCurrentPageIdx());
	}

	@Override
	@Instrumented
	public void onClick(View view) {
		VdsAgent.onClick(this, view);
		switch (view.getId()) {
		case R.id.tab_bar_home:
			fragmentManager.openFragments(intentHelper.createMultipleBuilder().addTarget(HomeFragment.class, null).getIntents());
			break;
		case R.id.tab_bar_market:
			fragmentManager.openFragments(intentHelper.createMultipleBuilder().addTarget(CategoryFragment.class, null).getIntents());
			break;
		case R.id.tab_bar_cart:
			// If checkLogin returns false, nothing is opened here.
			if (userManager.checkLogin(FragmentManager.getInstance(), view)) {
				fragmentManager.openFragments(intentHelper.createMultipleBuilder().addTarget(CartFragment.class, null).getIntents());
				// Only the view is hidden and cartBadgeCount is left as it is. A later
				// refreshBadges on another page can therefore show the badge again.
				cartBadgeView.setVisibility(View.GONE);
			}
			break;
		case R.id.tab_bar_profile:
			if (userManager.checkLogin(FragmentManager.getInstance(), view)) {
				fragmentManager.openFragments(intentHelper.createMultipleBuilder().addTarget(ProfileFragment1.class, null).getIntents());
			}
			break;
		default:
			break;
		}
	}
}
