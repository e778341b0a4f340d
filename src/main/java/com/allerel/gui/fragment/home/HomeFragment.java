/*
 * Builds the home tab screen: a ViewPager inside a refresh/load layout with the shared bottom tab
 * bar, whose pages come from the home entry request made in postLazyLoad. Attaching the fragment
 * starts three independent requests: a user refresh that clears the session on a session-failure
 * code, an advertisement fetch that may show an AdDialog, and a welcome request whose bootstrap
 * images are prefetched. Resume and pause are forwarded to the page adapter once it exists, and a
 * successful tab load also updates the shared static search hint.
 */
package com.allerel.gui.fragment.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.common.AbsNetRequestCallback;
import com.base.common.UserSession;
import com.base.common.gui.widget.BarViewBuilder;
import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.tools.NetUtils;
import com.base.common.tools.PrefsUtils;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.TabBarFragment;
import com.allerel.gui.fragment.shop.ShopWelcome;
import com.allerel.gui.widget.dialog.AdDialog;
import com.allerel.listenerImpl.TabBarClickListener;
import com.allerel.manager.ApiUrls;
import com.allerel.manager.UserManager;
import com.allerel.obj.AdBean;
import com.allerel.obj.UserEntity;

/**
 * 首页面
 */
public class HomeFragment extends TabBarFragment {
	
	/**
	 * Found in createContentView and given its adapter only after the home entry request succeeds
	 * with tabs.
	 */
	private ViewPager viewPager;
	private HomeTabBean tabBean;
	/**
	 * Stays null until tab data loads, which is why the resume and pause hooks check it before
	 * forwarding.
	 */
	private HomePageAdapter pageAdapter;
	@Override
	protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentLayout = inflater.inflate(R.layout.fm_home, null);
		this.viewPager = (ViewPager) contentLayout.findViewById(R.id.viewPager);
		
		// The tab bar marks the home item as selected, and its click listener gets the host
		// activity and user manager.
		BarViewBuilder builder = new BarViewBuilder(hostContext, R.layout.layout_tab_bar_view);
		builder.selectItem(R.id.tab_bar_home);
		builder.setClickListener(new TabBarClickListener(getHostActivity(), userManager, builder.getBarView()));
		
		return new RefreshLoadLayout(hostContext, null, contentLayout, builder.getBarView(), null, null);
	}

	@Override
	public void onFragmentResumed() {
		super.onFragmentResumed();
		if(pageAdapter != null) {
			pageAdapter.resume();
		}
	}

	@Override
	public void onFragmentPaused() {
		super.onFragmentPaused();
		if(pageAdapter != null) {
			pageAdapter.pause();
		}
	}

	
	
	@Override
	protected boolean shouldDeferLoad() {
		return true;
	}

	@Override
	protected boolean dispatchBackground() {
		return true;
	}

	@Override
	public int getEnterAnim() {
		return R.anim.start_main_in;
	}

	@Override
	public int getExitAnim() {
		return R.anim.anim_no;
	}

	@Override
	public int getPopEnterAnim() {
		return R.anim.start_main_in;
	}

	@Override
	public int getPopExitAnim() {
		return R.anim.anim_no;
	}

	@Override
	public boolean isFullScreen() {
		return true;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The success result is ignored; only a session-failure code matters here, and it clears
		// the stored session.
		UserManager.getInstance().refreshUser(activity, new UserManager.UpdateUserListener() {
			
			@Override
			public void success(UserEntity user) {
				
			}
			
			@Override
			public void fail(String resCode, String resMsg) {
				if(AbsNetRequestCallback.VALUE_RES_CODE_SESSION_FAIL.equals(resCode)){
					UserSession.getInstance().clear();
				}
			}
		});
		
		// The welcome request's failure callback does nothing, so missing bootstrap images never
		// affect the home screen.
		fetchAd();
		NetUtils.newGetter(getContext()).send(ApiUrls.ministoreWelcomeUrl, new BaseFragment.FragmentNetRequestCallback() {

			@Override
			protected Class<?> getClassT() {
				return ShopWelcome.WelcomeBean.class;
			}

			@Override
			protected void onFailed(HttpException httpException, String errtype, String errmsg) {
				
			}

			@Override
			protected void onSucceeded(ObjectContainer response) {
				ShopWelcome.WelcomeBean bean = (ShopWelcome.WelcomeBean) response.getResult();
				// Both the bean and its image list may be null, and each listed image is
				// prefetched in list order.
				if(bean != null && bean.bootstrapImages != null) {
					for(int i=0;i<bean.bootstrapImages.size();++i) {
						UrlImageView.prefetchImage(bean.bootstrapImages.get(i).image, HomeFragment.this.getContext(), null);
					}
				}
			}

			@Override
			public boolean getShowResError() {
				return false;
			}
		});
	}

	private void fetchAd() {

		// While the "appUpdate" preference is true, no advertisement is requested at all.
		if (!PrefsUtils.getBoolean("appUpdate", false)) {
			NetUtils.newGetter(getContext()).send(ApiUrls.advertisementUrl, new AbsNetRequestCallback() {

				@Override
				protected void onSuccess(ObjectContainer response) {
					if(response.getResult() != null){

					}else{
						return;
					}
					try {
						AdBean adBean = (AdBean) response.getResult();

						if (adBean != null && adBean.getAddId() != 0) {
							// 该广告已展示的次数
							int num = Integer.valueOf(PrefsUtils.getString("" + adBean.getKey(), "0"));
							// The stored count is kept per ad key. For example, with a prompt time
							// of 3 and a stored count of 2, the count becomes 3 and the dialog
							// shows; on the next fetch 3 < 3 fails, so it does not show again. A
							// non-numeric stored value makes Integer.valueOf throw, and the catch
							// below swallows it.
							if (num < adBean.getPromptTime()) {
								PrefsUtils.putString(adBean.getKey(), "" + (num + 1));
								new AdDialog(HomeFragment.this.getContext(), adBean);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				protected Class<?> getClassT() {
					return AdBean.class;
				}

				@Override
				public boolean getUseJsonParse() {
					return true;
				}

				@Override
				public boolean getShowResError() {
					return false;
				}
			});
		}

	}

	@Override
	protected boolean postLazyLoad() {
		// Always returns true after sending the request, before any response arrives.
		NetUtils.newGetter(hostContext).send(ApiUrls.homeEntryUrl, new BaseFragment.FragmentNetRequestCallback() {

			@Override
			protected Class<?> getClassT() {
				return HomeTabBean.class;
			}

			@Override
			public boolean getUseJsonParse() {
				return true;
			}

			@Override
			protected void onFailed(HttpException httpException, String errtype, String errmsg) {
				showEmpty(true, R.mipmap.icon_duanwang, "数据获取失败,点击重试");
			}

			@Override
			protected void onSucceeded(ObjectContainer response) {
				// An empty value set is handled the same way as a network failure, showing the
				// retry state.
				if(response.getValues().isEmpty()) {
					showEmpty(true, R.mipmap.icon_duanwang, "数据获取失败,点击重试");
					return;
				}
				
				tabBean = (HomeTabBean) response.getResult();
				// With no tab list, the pager keeps no adapter and nothing is shown, without any
				// error state.
				if(tabBean.getTabs() == null) {
					return;
				}
				
				pageAdapter = new HomePageAdapter(HomeFragment.this, tabBean);
				viewPager.setAdapter(pageAdapter);
				viewPager.setCurrentItem(0);
				// Overwrites the static hint shared by all users of
				// HomeFragment.defaultSearchHint, possibly with null if the response omits it.
				HomeFragment.defaultSearchHint = tabBean.getSearchHolder();
			}
		});
		return true;
	}
	
	/**
	 * Fallback search hint used until a home entry response replaces it.
	 */
	public static String defaultSearchHint = "连衣裙";
	
}
