/*
 * Shows one product with three parts: a WebView page, a title bar with a countdown, and a bottom
 * panel for cart, coupons, spec selection, sharing and customer service. onAttach reads the goods
 * id and sets up the four managers. createContentView builds the views and loads the page, and
 * postLazyLoad fetches the GoodsDetail that fills the title and the bottom panel. Replies arrive
 * in the inner callback classes, which update bottomView and the shared goodsDetail field, while
 * the page triggers native actions through the URLs it loads.
 */
package com.allerel.gui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.WebView;
import com.base.common.tools.ToastUtils;
import com.base.framework.DeviceUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;
import com.allerel.AddressDataSource;
import com.allerel.R;
import com.allerel.gui.adapter.CouponAdapter;
import com.allerel.gui.widget.CuntdownTimeView;
import com.allerel.gui.widget.GoodsDetailBottomView;
import com.allerel.gui.widget.GoodsSpecialSelectorView;
import com.allerel.manager.CartManager;
import com.allerel.manager.CouponManager;
import com.allerel.manager.GoodsManager;
import com.allerel.manager.OderManager;
import com.allerel.obj.AddToCart;
import com.allerel.obj.AddToCartSpecialList;
import com.allerel.obj.GoodsDetail;
import com.allerel.obj.GoodsDetailSpecialList;
import com.allerel.obj.UserCoupon;
import com.allerel.obj.UserEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GoodsDetailFragment
  extends BaseFragment
  implements RefreshLoadLayout.OnRefreshLoadListener, AddressDataSource, CouponAdapter.OnCouponButtonClickListener, CuntdownTimeView.OnOverTime, GoodsDetailBottomView.LoginListener, GoodsDetailBottomView.OnCartViewClickListener, GoodsSpecialSelectorView.OnSelectorSubButtonClickListener
{
  private CartManager cartManager;
  private CouponAdapter couponAdapter;
  private CouponManager couponManager;
  /**
   * Replenishment flag from the arguments, 1 when absent, copied into every add-to-cart request.
   */
  private int fromReplenishment;
  /**
   * Built in onAttach and loaded by createContentView; it stays null when the fragment has no
   * arguments.
   */
  private String goodsUrl;
  /**
   * Null until GoodsDetailCallback receives a non-empty list; the showimage and customer-service
   * handlers check it before use.
   */
  GoodsDetail goodsDetail;
  private GoodsManager goodsManager;
  /**
   * Kept as the argument string and parsed to a long only when adding to cart.
   */
  String goodsId;
  private OderManager orderManager;
  private WebView webView;
  GoodsDetailBottomView bottomView;
  private FrameLayout contentLayout;
  private CuntdownTimeView countdownView;
  private TextView goodsNameView;
  
  /**
   * Called by the page's coupon command; CouponListCallback handles the reply and opens the list.
   */
  public void loadCoupons()
  {
    this.couponManager.fetchCouponsByGoods(this.hostContext, 1, 20, this.goodsId, new CouponListCallback());
  }
  
  /**
   * Arguments are read before anything else, so goodsId and goodsUrl exist before
   * createContentView and postLazyLoad use them. Each manager is the shared instance from
   * getInstance, initialised again with this activity and databaseManager on every attach.
   */
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    Bundle args = getArguments();
    if (args != null)
    {
      this.goodsId = args.getString("goodsID");
      // For goodsId 42 and session abc the result is GOODS_DETAIL_URL followed by
      // 42?sessionId=abc.
      this.goodsUrl = (GOODS_DETAIL_URL + this.goodsId + "?sessionId=" + com.base.common.UserSession.getInstance().getSessionId());
      this.fromReplenishment = args.getInt("fromReplenishment", 1);
    }
    this.goodsManager = GoodsManager.getInstance();
    this.goodsManager.init(getActivity(), this.databaseManager);
    this.cartManager = CartManager.getInstance();
    this.cartManager.init(getActivity(), this.databaseManager);
    this.orderManager = OderManager.getInstance();
    this.orderManager.init(getActivity(), this.databaseManager);
    this.couponManager = CouponManager.getInstance();
    this.couponManager.init(getActivity(), this.databaseManager);
  }
  
  protected boolean postLazyLoad()
  {
    // GoodsDetailCallback fills the views on success, or calls overTime on failure.
    this.goodsManager.loadGoodsDetail(this.hostContext, this.goodsId, new GoodsDetailCallback());
    return true;
  }
  
  public void onCartViewClick()
  {
    // When this page was opened from the cart, popping it goes back to that cart instead of
    // starting another CartFragment.
    if ((getArguments() != null) && (getArguments().getBoolean("fromCart", false)))
    {
      FragmentManager.getInstance().popTopFragment();
      return;
    }
    // The cart opens only when checkLogin returns true, and it is opened with its bar view hidden.
    if (this.userManager.checkLogin(FragmentManager.getInstance()))
    {
      Bundle args = new Bundle();
      args.putSerializable("isShowBarView", Boolean.valueOf(false));
      FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(CartFragment.class, args, true), 300L);
    }
  }
  
  public void onCouponButtonClick(UserCoupon coupon)
  {
    if (this.userManager.checkLogin(this.fragmentStack))
    {
      this.couponManager.receiveCoupon(this.hostContext, coupon, new GetCouponCallback());
      return;
    }
    // When the user is not logged in, no request is sent and the coupon list is closed.
    this.bottomView.hideCouponList();
  }
  
  public void onDestroy()
  {
    super.onDestroy();
    ((ViewGroup)this.webView.getParent()).removeView(this.webView);
    this.webView.destroy();
  }
  
  /**
   * Loading more does nothing; createContentView also turns off pull-down.
   */
  public void onLoading(int pageIdx, int pageSize) {}
  
  public void onPause()
  {
    super.onPause();
    // The WebView pauses and resumes along with the fragment.
    this.webView.onPause();
  }
  
  public void onRefreshing(int pageIdx, int pageSize) {}
  
  public void onResume()
  {
    super.onResume();
    this.webView.onResume();
    // The cart count is reloaded only when this fragment is on top of the stack.
    if (FragmentManager.getInstance().getTopFragment() == this) {
      this.bottomView.loadCartCount();
    }
  }
  
  /**
   * Builds one AddToCart with one entry per selected spec and its count, then sends it. Every spec
   * is checked against its stock first. For example, stock 3 with a count of 5 shows the
   * not-enough-storage toast and returns before any request is sent, even if other specs passed.
   */
  public void onSelectorSubButtonClick(GoodsDetail goodsDetail, int count, HashMap<GoodsDetailSpecialList, Integer> selectedCountMap, boolean buyNow)
  {
    this.logger.debugFormat("GoodsDetailFragmentBK", "onSelectorSubButtonClick： goodsCount=%s, GoodsDetailSpecialList=%s", new Object[] { Integer.valueOf(count), selectedCountMap.toString() });
    AddToCart addToCart = new AddToCart();
    // goodsId must be a decimal string, or Long.valueOf throws NumberFormatException.
    long numericGoodsId = Long.valueOf(this.goodsId).longValue();
    addToCart.setGoodsId(numericGoodsId);
    addToCart.setReplenishment(this.fromReplenishment);
    ArrayList<AddToCartSpecialList> cartSpecialList = new ArrayList<AddToCartSpecialList>();
    Iterator<Map.Entry<GoodsDetailSpecialList, Integer>> entryIterator = selectedCountMap.entrySet().iterator();
    while (entryIterator.hasNext())
    {
      Map.Entry<GoodsDetailSpecialList, Integer> entry = entryIterator.next();
      GoodsDetailSpecialList goodsSpecial = entry.getKey();
      int specialCount = entry.getValue().intValue();
      if (goodsSpecial.getSpecialStorage() < specialCount)
      {
        if (getContext() != null) {
          ToastUtils.showToast(getContext().getString(R.string.no_enough_storage));
        }
        return;
      }
      AddToCartSpecialList cartSpecial = new AddToCartSpecialList();
      cartSpecial.setGoodsId(numericGoodsId);
      cartSpecial.setSpecialId(goodsSpecial.getSpecialId());
      cartSpecial.setDetialCount(specialCount);
      cartSpecialList.add(cartSpecial);
    }
    addToCart.setListCartDetial(cartSpecialList);
    this.bottomView.setSpecialSelectorLayoutVisibility(buyNow);
    // The buttons stay disabled until AddToCartCallback answers and enables them again, so they
    // cannot be used while the request is pending.
    this.bottomView.setButtonsEnabled(false);
    showLoading();
    this.cartManager.addToCart(this.hostContext, addToCart, new AddToCartCallback());
  }
  
  /**
   * Runs when the countdown ends and also when the detail load fails. It swaps the countdown for
   * the goods name and disables the bottom buttons.
   */
  public void overTime()
  {
    this.countdownView.setVisibility(View.GONE);
    this.goodsNameView.setVisibility(View.VISIBLE);
    this.bottomView.setButtonsEnabled(false);
  }
  
  /**
   * Stacks the WebView and bottomView in one FrameLayout, both filling it and bottomView added
   * last so it draws on top. That layout is then wrapped with the title bar in a
   * RefreshLoadLayout.
   */
  protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
  {
    View titleView = inflater.inflate(R.layout.titile_goods_detail, null);
    titleView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        if (FragmentManager.getInstance() != null) {
          FragmentManager.getInstance().popTopFragment();
        }
      }
    });
    titleView.findViewById(R.id.share).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        GoodsDetailFragment.this.bottomView.shareView.setVisibility(View.VISIBLE);
      }
    });
    this.countdownView = ((CuntdownTimeView)titleView.findViewById(R.id.time));
    this.goodsNameView = ((TextView)titleView.findViewById(R.id.tv1));
    // This fragment receives the countdown's overTime call.
    this.countdownView.setOverTime(this);
    this.webView = ((WebView)inflater.inflate(R.layout.goods_event_more, null));
    this.webView.setOnLoadUrlListener(new WebView.OnLoadUrlListener()
    {
      // For example, x::playvideo::v1 splits into three parts and opens VideoFragment with
      // videoUrl v1, while x::share has only two parts and is ignored. Only the third part is used
      // as the argument, so text after a further :: is dropped. Returns false in every case.
      public boolean onLoadUrl(String url)
      {
        // The page sends commands as "prefix::action::argument"
        String[] commandParts = url.split("::");
        if (commandParts.length >= 3)
        {
          Bundle localBundle;
          switch (commandParts[1])
          {
          case "showimage": 
            // showimage is ignored until the detail has loaded.
            if (GoodsDetailFragment.this.goodsDetail != null)
            {
              localBundle = new Bundle();
              localBundle.putSerializable("distribution_obj_key", GoodsDetailFragment.this.goodsDetail);
              FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(ImgFragment.class, localBundle, true), 300L);
            }
            break;
          case "share": 
            GoodsDetailFragment.this.bottomView.shareView.setVisibility(View.VISIBLE);
            break;
          case "playvideo": 
            localBundle = new Bundle();
            localBundle.putString("videoUrl", commandParts[2]);
            FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(VideoFragment.class, localBundle, true), 300L);
            break;
          case "coupon": 
            // This only starts the request; the list opens when CouponListCallback succeeds.
            GoodsDetailFragment.this.loadCoupons();
            break;
          default: 
            break;
          }
        }
        return false;
      }

      public void onLoadComplete(android.webkit.WebView paramAnonymousWebView, String paramAnonymousString) {}
    });
    this.webView.loadUrl(this.goodsUrl);
    this.bottomView = ((GoodsDetailBottomView)inflater.inflate(R.layout.bottom_goods_detail, null));
    this.bottomView.setLoginListener(this);
    this.bottomView.setOnSelectorSubButtonClickListener(this);
    this.bottomView.setOnCartViewClickListener(this);
    this.bottomView.setOnServiceClick(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        // Customer service needs the goods name from the loaded detail, so before it arrives only
        // a try-later toast is shown.
        if (GoodsDetailFragment.this.goodsDetail == null)
        {
          if (GoodsDetailFragment.this.getContext() != null) {
            ToastUtils.showToast(GoodsDetailFragment.this.getResources().getString(R.string.loading_trylater));
          }
          return;
        }
        GoodsDetailFragment.this.showLoading();
        Map<String, String> clientInfo = new HashMap<String, String>();
        clientInfo.put("商品ID", GoodsDetailFragment.this.goodsId);
        clientInfo.put("商品名", GoodsDetailFragment.this.goodsDetail.getGoodsName());
        // Name, avatar, channel and phone are added only for a logged-in user; otherwise only the
        // goods id and name are sent.
        if (GoodsDetailFragment.this.userManager.isLogin())
        {
          UserEntity localUserEntity = GoodsDetailFragment.this.userManager.getUser();
          clientInfo.put("name", localUserEntity.getUserName());
          clientInfo.put("avatar", localUserEntity.getUserAvatar());
          clientInfo.put("source", DeviceUtils.getChannelInfo(GoodsDetailFragment.this.hostContext));
          clientInfo.put("tel", localUserEntity.getPhone());
        }
        // Both callbacks call hideLoading, ending the loading shown above; success opens
        // MQConversationActivity and failure toasts the returned message.
        com.meiqia.core.a_2.a(GoodsDetailFragment.this.hostContext).a(clientInfo, new com.meiqia.core.d.c()
        {
          public void onFailure(int paramAnonymous2Int, String paramAnonymous2String)
          {
            ToastUtils.showToast(paramAnonymous2String);
            GoodsDetailFragment.this.hideLoading();
          }
          
          public void onSuccess()
          {
            Intent localIntent = new Intent(GoodsDetailFragment.this.getActivity(), MQConversationActivity.class);
            GoodsDetailFragment.this.startActivity(localIntent);
            GoodsDetailFragment.this.hideLoading();
          }
        });
      }
    });
    this.contentLayout = new FrameLayout(this.hostContext);
    this.contentLayout.addView(this.webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    this.contentLayout.addView(this.bottomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    RefreshLoadLayout refreshLoadLayout = new RefreshLoadLayout(this.hostContext, titleView, this.contentLayout, null, null, this);
    this.bottomView.setParentLayout(refreshLoadLayout);
    // Pull-down is turned off, which matches the empty onRefreshing.
    refreshLoadLayout.setCanMoveDown(false);
    return refreshLoadLayout;
  }
  
  public boolean isLogin()
  {
    // bottomView asks this through LoginListener; the answer comes from userManager.checkLogin
    // with the fragment manager.
    return this.userManager.checkLogin(FragmentManager.getInstance());
  }
  
  public boolean onBackPressed()
  {
    // Returns what bottomView.hideAllPanels reports.
    return this.bottomView.hideAllPanels();
  }
  
  /**
   * Each success creates a new adapter in place of the old one. Failures are ignored, so the list
   * stays as it was.
   */
  private class CouponListCallback
    extends BaseFragment.FragmentNetRequestCallback
  {
    private CouponListCallback()
    {
      super();
    }
    
    protected void onFailed(HttpException paramHttpException, String paramString1, String paramString2) {}
    
    protected void onSucceeded(ObjectContainer paramObjectContainer)
    {
      GoodsDetailFragment.this.couponAdapter = new CouponAdapter();
      GoodsDetailFragment.this.couponAdapter.setMyCoupon(false);
      GoodsDetailFragment.this.couponAdapter.setOnCouponButtonClickListener(GoodsDetailFragment.this);
      GoodsDetailFragment.this.bottomView.setAdapter(GoodsDetailFragment.this.couponAdapter);
      // The data is set after the adapter is attached, and the list is shown last.
      GoodsDetailFragment.this.couponAdapter.setData(paramObjectContainer.getValues());
      GoodsDetailFragment.this.bottomView.showCouponList();
    }
    
    protected Class getClassT()
    {
      return UserCoupon.class;
    }
  }
  
  /**
   * Success shows a fixed toast; a failure shows nothing here.
   */
  private class GetCouponCallback
    extends BaseFragment.FragmentNetRequestCallback
  {
    private GetCouponCallback()
    {
      super();
    }
    
    protected void onFailed(HttpException paramHttpException, String paramString1, String paramString2) {}
    
    protected void onSucceeded(ObjectContainer paramObjectContainer)
    {
      ToastUtils.showToast("领取成功");
    }
  }
  
  private class GoodsDetailCallback
    extends BaseFragment.LoaderManagerCallbackImpl
  {
    private GoodsDetailCallback()
    {
      super();
    }
    
    protected Filterable onLoadFinished(android.support.v4.content.Loader<Cursor> paramLoader, Cursor paramCursor)
    {
      return null;
    }
    
    protected void onLoadFailure(HttpException paramHttpException, String paramString1, String paramString2)
    {
      // A failed load puts the page in the same ended state as an expired countdown.
      GoodsDetailFragment.this.overTime();
    }
    
    public void onSuccess(ObjectContainer paramObjectContainer)
    {
      super.onSuccess(paramObjectContainer);
      List localList = paramObjectContainer.getValues();
      // Only the first value is used. An empty list leaves goodsDetail null and the views
      // unchanged.
      if (localList.size() >= 1)
      {
        GoodsDetailFragment.this.goodsDetail = ((GoodsDetail)localList.get(0));
        GoodsDetailFragment.this.logger.debugFormat("GoodsDetailFragmentBK", "GoodsDetailCallback %s", new Object[] { GoodsDetailFragment.this.goodsDetail.toString() });
        // The remaining time feeds the countdown, whose end calls overTime.
        GoodsDetailFragment.this.countdownView.setLastTime(GoodsDetailFragment.this.goodsDetail.getRemainderTime());
        GoodsDetailFragment.this.goodsNameView.setText(GoodsDetailFragment.this.goodsDetail.getGoodsName());
        GoodsDetailFragment.this.bottomView.bindGoodsDetail(GoodsDetailFragment.this.userManager, GoodsDetailFragment.this.goodsDetail);
      }
    }
  }
  
  /**
   * Enables the buttons that onSelectorSubButtonClick disabled, in both outcomes; success also
   * reloads the cart count.
   */
  private class AddToCartCallback
    extends BaseFragment.FragmentNetRequestCallback
  {
    private AddToCartCallback()
    {
      super();
    }
    
    protected void onFailed(HttpException paramHttpException, String paramString1, String paramString2)
    {
      GoodsDetailFragment.this.bottomView.setButtonsEnabled(true);
    }
    
    protected void onSucceeded(ObjectContainer paramObjectContainer)
    {
      GoodsDetailFragment.this.bottomView.loadCartCount();
      GoodsDetailFragment.this.bottomView.setButtonsEnabled(true);
    }
  }
}
