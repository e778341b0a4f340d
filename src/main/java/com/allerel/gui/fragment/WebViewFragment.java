/*
 * Hosts a web page in a WebView with a title bar and an optional share button, and turns some
 * links into native screens or actions. open packs the title and URL into arguments. onAttach
 * reads them, appends app=1 and the extra JSON parameters, and derives shareUrl when the URL asks
 * for sharing; createContentView then builds the views and loads the URL. Each URL the page tries
 * to load goes through handleUrl, which maps "type::id[::statis]" strings, goods-page addresses
 * and app-scheme deep links. A "login" link sets loginPending, and the next onFragmentResumed
 * reloads the page with the session id if the user is now logged in.
 */
package com.allerel.gui.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.common.UserSession;
import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.gui.widget.WebView;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.gui.widget.TitleView;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.util.URLEncodedUtils;
import com.allerel.MainActivity;
import com.allerel.ApiUrls;
import com.allerel.R;
import com.allerel.statis.StatisParams;
import com.allerel.gui.fragment.goods.GoodsDetailFragment;
import com.allerel.gui.fragment.login.LoginFm;
import com.allerel.gui.widget.dialog.DialogShare;
import com.allerel.manager.CouponManager;
import com.allerel.manager.UserManager;
import com.allerel.obj.UserCoupon;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * H5页面
 *
 */
public class WebViewFragment extends BaseFragment implements RefreshLoadLayout.OnRefreshLoadListener, ApiUrls {

	private WebView webView;
	private String title;
	private String url;
	private String shareUrl;
	private TitleView titleView;

	/**
	 * Set by handleUrl on a "login" link and cleared on the next resume.
	 */
	private boolean loginPending;

	/**
	 * A null or empty URL is ignored, so no fragment is opened.
	 */
	public static void open(String title, String url) {

		if (!TextUtils.isEmpty(url)) {
			Bundle args = new Bundle();
			args.putString("web_view_title", title);
			args.putString("web_view_url", url);
			FragmentManager.getInstance().startFragment(
					IntentHelper.getInstance().createSingleIntent(WebViewFragment.class, args, true),
					300L);
		}
	}

	/**
	 * Returns true when the URL was turned into a native action; any other URL, including one that
	 * throws while being parsed, returns false.
	 */
	public static boolean handleUrl(String url, BaseFragment fragment) {

		// 处理url请求
		boolean handled = false;
		if (!TextUtils.isEmpty(url)) {
			if (url.contains("::")) {
				// For example "goods::123::banner" splits into goods, 123 and banner; a third
				// part, when present, becomes statistics parameters under source "h5".
				String[] arr = url.split("::");
				try {
					Bundle args = new Bundle();
					if (arr.length >= 3) {
						StatisParams.buildStatisMap("h5", arr[2], args);
					}
					// Every known type reads arr[1], so "goods::" (which splits into just
					// ["goods"]) throws ArrayIndexOutOfBoundsException; the catch absorbs it and
					// handled stays false.
					switch (arr[0]) {
					case "goods":
						args.putString("goodsID", arr[1]);
						fragment.startFragment(GoodsDetailFragment.class, args);
						handled = true;
						break;
					case "activity":
						args.putString("goodsEventObj", arr[1]);
						fragment.startFragment(GoodsEventFragment.class, args);
						handled = true;
						break;
					case "brand":
						args.putString("goodsEventObj", arr[1]);
						args.putBoolean("is_brand", true);
						fragment.startFragment(GoodsEventFragment.class, args);
						handled = true;
						break;
					case "coupon":
						// Coupon and login act on the WebViewFragment instance; from any other
						// fragment, coupon does nothing but still counts as handled.
						if (fragment instanceof WebViewFragment) {
							((WebViewFragment) fragment).claimCoupon(arr[1]);
						}
						handled = true;
						break;
					case "login":
						if (fragment instanceof WebViewFragment) {
							((WebViewFragment) fragment).loginPending = true;
						}
						args.putBoolean("fromWeb", true);
						fragment.startFragment(LoginFm.class, args);
						handled = true;
						break;
					default:
						handled = false;
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (url.startsWith("http://m.shop.example/web/page/#/goods/")) {
				// Strips the goods-page prefix, then cuts the id at the first "?" or, when there
				// is none, at the first "/"; for example a remainder of 88?x=1 gives 88.
				String goodsId = url.replace("http://m.shop.example/web/page/#/goods/", "");
				if (goodsId.contains("?")) {
					goodsId = goodsId.substring(0, goodsId.indexOf("?"));
				} else if (goodsId.contains("/")) {
					goodsId = goodsId.substring(0, goodsId.indexOf("/"));
				}
				if (!TextUtils.isEmpty(goodsId)) {
					Bundle args = new Bundle();
					StatisParams.buildStatisMap("h5", "newUser", args);
					args.putString("goodsID", goodsId);
					fragment.startFragment(GoodsDetailFragment.class, args);
					handled = true;
				}
			} else if (url.startsWith("shopapp://") && fragment.getHostActivity() instanceof MainActivity) {
				// 交给Deeplink处理
				((MainActivity) fragment.getHostActivity()).handleDeepLink(Uri.parse(url));
				// Reached only for the app scheme with MainActivity as host; with any other host
				// the URL stays unhandled.
				handled = true;
			}
		}
		return handled;
	}

	/**
	 * 领取优惠券
	 */
	private void claimCoupon(String couponSid) {

		// checkLogin gates the claim; when it returns false, no loading indicator is shown and no
		// request is sent.
		if (UserManager.getInstance().checkLogin(FragmentManager.getInstance())) {
			showLoading();
			UserCoupon coupon = new UserCoupon();
			coupon.setCouponSid(couponSid);
			CouponManager.getInstance().receiveCoupon(getContext(), coupon, new FragmentNetRequestCallback() {

				@Override
				protected void onSucceeded(ObjectContainer resultObject) {

					ToastUtils.showToast("领取成功!");
				}

				@Override
				protected void onFailed(HttpException httpException, String errtype, String errmsg) {

				}
			});
		}
	}

	@Override
	protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		TitleViewBuilder builder = new TitleViewBuilder(hostContext);
		builder.title(title).showRightButton().leftImage(R.mipmap.icon_arrow_left);
		
		// The root of the inflated layout is cast to the app's WebView, so that layout must have
		// this view as its root.
		webView = (WebView)inflater.inflate(R.layout.goods_event_more, null);
		webView.setOnLoadUrlListener(new WebView.OnLoadUrlListener() {
			
			@Override
			public void onLoadComplete(android.webkit.WebView webView, String url) {

				String title = WebViewFragment.this.webView.getTitle();
				// Titles containing a slash are skipped, which keeps URL-like page titles out of
				// the title bar.
				if (!TextUtils.isEmpty(title) && !title.contains("//") && !title.contains("/")) {
					titleView.setTitle(title);
				}
			}
			
			// Every navigation is offered to handleUrl, which decides whether the URL is taken
			// over natively.
			@Override
			public boolean onLoadUrl(String url) {

				// 处理url请求
				return WebViewFragment.handleUrl(url, WebViewFragment.this);
			}
		});
		
		webView.loadUrl(this.url);
		
		titleView = builder.getTitleView();
		// The share button appears only when onAttach derived shareUrl, meaning the URL contained
		// showShareUrl=1.
		if (!TextUtils.isEmpty(shareUrl)) {
			titleView.setRightImageRes(R.mipmap.ic_detail_share_white);
			titleView.setRightButtonClickListener(new View.OnClickListener() {
				
				@Override
				@Instrumented
				public void onClick(View v) {
					 VdsAgent.onClick(this, v);
					DialogShare dialog = new DialogShare(getHostActivity());
					// The current title-bar text is used as the share title.
					dialog.getShareView().setShareUrl(shareUrl, titleView.getCenterView().getText().toString(), "");
					dialog.show();
				}
			});
		}

		return new RefreshLoadLayout(hostContext, titleView, webView, null, webView, this);
	}

	@Override
	public void onRefreshing(int type, int count) {

	}

	@Override
	public void onLoading(int type, int count) {

	}

	@Override
	protected boolean postLazyLoad() {

		return false;
	}

	@Override
	public void onFragmentResumed() {

		super.onFragmentResumed();
		// loginPending is cleared before the login check, so a cancelled login causes no reload on
		// later resumes.
		if (loginPending) {
			loginPending = false;
			if (UserManager.getInstance().isLoggedIn()) {
				String sessionId = UserSession.getInstance().getSessionId();
				try {
					if (sessionId != null) {
						String url = this.url;
						String session = "sessionId=" + UserSession.getInstance().getSessionId();
						// When sessionId is already present, the query is rebuilt as the new
						// sessionId plus every other non-empty parameter re-encoded;
						// p?a=1&sessionId=old&b= becomes p?sessionId=new&a=1. A URL with sessionId
						// but no "?" throws inside substring, and the catch leaves the page
						// unchanged.
						if (url.contains("sessionId")) {
							String param = url.substring(url.indexOf("?") + 1);
							List<NameValuePair> nvs = URLEncodedUtils.parse(param);
							url = url.substring(0, url.indexOf("?"));
							url += "?" + session;
							for (NameValuePair nv : nvs) {
								if (!"sessionId".equals(nv.getName()) && !TextUtils.isEmpty(nv.getValue())) {
									url += "&" + Uri.encode(nv.getName()) + "=" + Uri.encode(nv.getValue());
								}
							}
						} else {
							// Without an existing sessionId, the parameter is appended with "&" if
							// a query already exists and with "?" if not.
							if (url.contains("?")) {
								url += ("&" + session);
							} else {
								url += ("?" + session);
							}
						}
						// The updated URL is stored, so later reloads keep the session.
						this.url = url;
						webView.loadUrl(this.url);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected boolean shouldDeferLoad() {

		return false;
	}

	@Override
	public boolean isTransitionEnabled() {

		boolean transitionEnabled = false;

		// Back first steps through the WebView's history and returns false; only when there is no
		// history does the base class decide.
		if (this.webView.canGoBack()) {
			this.webView.goBack();
		} else {
			 transitionEnabled = super.isTransitionEnabled();
		}

		return transitionEnabled;
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		// A missing title becomes an empty string.
		this.title = getArguments().getString("web_view_title");
		if (TextUtils.isEmpty(this.title)) {
			title = "";
		}
		this.url = getArguments().getString("web_view_url");
		if (this.url != null) {
			// A null extraJson becomes empty, so page?x=1 becomes page?x=1&app=1& with a trailing
			// separator.
			String extraJson = GeneralClickAction.buildExtraJson(getArguments().getString("extra"), getArguments().getString("context"));
			if (extraJson == null) {
				extraJson = "";
			}
			if (this.url.contains("?")) {
				this.url += "&app=1&" + extraJson;
			} else {
				this.url += "?app=1&" + extraJson;
			}
			
			if (this.url.contains("showShareUrl=1")) {
				// The share link removes every "app=1&", so shared links do not carry the app
				// flag.
				this.shareUrl = this.url.replace("app=1&", "");
			}
		}
	}
}
