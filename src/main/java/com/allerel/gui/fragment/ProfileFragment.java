/*
 * Builds the profile tab: a single-row ListView holding the fm_profile layout, with a fading title
 * and the tab bar below it. User details come from userManager, and order and menu badges come
 * from an order-count request whose result goes through updateCounts into setCountText. Two
 * observers registered in onAttach, keyed "order_count_update" and "user_info_update", redo those
 * same updates when notified. createContentView must run before any update, because it assigns
 * every view field that the update methods write. Clicks are mapped to a target fragment class;
 * most targets open only after a login check, while the help center and the points-rules page open
 * directly.
 */
package com.allerel.gui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.common.SmsReceiver;
import com.base.common.gui.widget.BarViewBuilder;
import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.HtmlUtil;
import com.base.framework.DeviceUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.update.DataObserver;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.ObjectContainer;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.AppConstants;
import com.allerel.R;
import com.allerel.gui.fragment.bill.BillMainFragment;
import com.allerel.gui.fragment.feedback.FeedbackEdit;
import com.allerel.gui.fragment.feedback.FeedbackList;
import com.allerel.gui.fragment.order.OrderTableFragment;
import com.allerel.gui.fragment.order.RefundHistoryFragment;
import com.allerel.gui.fragment.retreat.RetreatGoodsList;
import com.allerel.gui.fragment.retreat.RetreatOrders;
import com.allerel.gui.fragment.retreat.RetreatSize;
import com.allerel.gui.fragment.shop.MyShopFragment;
import com.allerel.gui.fragment.user.CollectionFragment;
import com.allerel.gui.fragment.vip.APDetail;
import com.allerel.gui.fragment.vip.APExchange;
import com.allerel.gui.fragment.vip.VipServiceList;
import com.allerel.gui.widget.TitleAlphaChangeView;
import com.allerel.listenerImpl.TabBarClickListener;
import com.allerel.manager.ApiUrls;
import com.allerel.manager.OrderCountManager;
import com.allerel.obj.BaseNetResult;
import com.allerel.obj.UserEntity;
import com.allerel.statis.StatisParams;

import java.util.List;

public class ProfileFragment extends TabBarFragment implements View.OnClickListener,AppConstants{

	private TextView tvName;
	private TextView orderNoPayView, orderProcessingView, orderFinishedView, orderCancelledView;
	private TextView returnsGoodsView;
	private ImageView imgIcon;

    private View walletView,myReturn;
    private SimpleDraweeView vip;
    private View parShop;

	/**
	 * Filled in createContentView from the ids "msg1" to "msg12", so index i holds msgi+1. Index
	 * 10 (msg11) also carries the feedback count in its tag.
	 */
	private TextView[] menuItemViews = new TextView[12];

	/**
	 * Request failures are ignored, and getShowResError returns false so errors are not shown. On
	 * success the result is cast to BaseNetResult and pushed into the badges.
	 */
	private class OrderCountCallback extends FragmentNetRequestCallback {
		@Override
		protected void onFailed(HttpException httpException, String errtype, String errmsg) {
		}

		@Override
		protected void onSucceeded(ObjectContainer os) {
			BaseNetResult ba = (BaseNetResult) os.getResult();
			updateCounts(ba);
		}

		@Override
		public boolean getShowResError() {
			return false;
		}
	}

	/**
	 * Counts above 99 are capped, so 150 shows "99". A positive count makes the view visible and
	 * shows the number, or shows text instead when text is non-null. A count of -1 with non-empty
	 * text renders the text as HTML and leaves the view's visibility as it was. Any other
	 * combination hides the view with INVISIBLE, so it keeps its layout space.
	 */
	private void setCountText(TextView tv, int count, String text) {
		if (count > 99) count = 99;

		if (count >0) {
			tv.setVisibility(View.VISIBLE);
			String txt=count+"";
			if(text!=null)
				txt=text;
			tv.setText(txt);
		} else if (count == -1 && !TextUtils.isEmpty(text)) {
			tv.setText(HtmlUtil.parseHtml(text));
		} else {
			tv.setVisibility(View.INVISIBLE);
		}
	}

	private void updateCounts(BaseNetResult ba) {
		setCountText(orderNoPayView, ba.orderNoPayCount, null);
		setCountText(orderProcessingView, ba.orderProcessingCount, null);
		setCountText(orderFinishedView, ba.orderFinishedCount, null);
		setCountText(orderCancelledView, ba.orderCancelledCount, null);
		setCountText(returnsGoodsView, ba.returnsGoodsCount, null);
		// Menu badges always use the -1 path. A menuTip list that is null or shorter than 12 gives
		// "" for the missing positions; with count -1 that falls into the hide branch, so those
		// badges become invisible.
		for(int i = 0  ; i < menuItemViews.length ; i++){
			String des = "";
			if(ba.menuTip != null && ba.menuTip.size() > i ) {
				des = ba.menuTip.get(i);
			}
			setCountText(menuItemViews[i],-1,des);
		}
        // The tag stores whether feedback exists. onClick reads it to choose between the feedback
        // list and the feedback edit screen.
        if(ba.feedbackCount > 0){
            menuItemViews[10].setTag(ba.feedbackCount);
        }else{
            menuItemViews[10].setTag(null);
        }
	}

    private void updateUserInfo(UserEntity entity){
        // The optional sections are hidden first. A null entity therefore leaves them hidden and
        // leaves the name and avatar untouched, while a non-null entity turns each section back on
        // only if its own flag allows it.
        walletView.setVisibility(View.GONE);
        myReturn.setVisibility(View.GONE);
        vip.setVisibility(View.GONE);
        if(entity != null){
            // The avatar is drawn as a circle with a 1 dp white border and an icon_profile
            // placeholder, centre-cropped, until the image at the entity's avatar URI loads. The
            // casts require imgIcon to be a SimpleDraweeView in the layout.
            RoundingParams roundingParams = RoundingParams.asCircle();
            roundingParams.setRoundAsCircle(true);
            roundingParams.setBorder(Color.WHITE, DensityUtils.dp2px(1));
            ((SimpleDraweeView)imgIcon).getHierarchy().setRoundingParams(roundingParams);
            ((SimpleDraweeView)imgIcon).getHierarchy().setPlaceholderImage(R.mipmap.icon_profile,
                    ScalingUtils.ScaleType.CENTER_CROP);
            ((SimpleDraweeView)imgIcon).setImageURI(entity.getUserAvatar());
            tvName.setText(entity.getNickName());
            // The wallet and return-goods sections appear only when their flag equals exactly 1;
            // any other value hides them.
            if(entity.getNeedShowWallet() == 1)walletView.setVisibility(View.VISIBLE);
            else walletView.setVisibility(View.GONE);

            if(entity.getNeedShowReturnGoods() == 1)myReturn.setVisibility(View.VISIBLE);
            else myReturn.setVisibility(View.GONE);

            if(!TextUtils.isEmpty(entity.getSpecialChannelPic())){
                vip.setVisibility(View.VISIBLE);
                vip.setImageURI(entity.getSpecialChannelPic());
            }else{
                vip.setVisibility(View.GONE);
            }

            if(entity.isNeedShowStore()){
                parShop.setVisibility(View.VISIBLE);
            }else{
                parShop.setVisibility(View.GONE);
            }
            //设置等级
            TextView tv = ((TextView) getContentView().findViewById(R.id.tvLevel));
            tv.setText(entity.getLevelName());

            TextView nextLevel = (TextView) getContentView().findViewById(R.id.nextLevel);
            nextLevel.setText(entity.getNextLevel());

            TextView nextAp = (TextView) getContentView().findViewById(R.id.nextAp);
            nextAp.setText(entity.getPointGap());

            TextView totalAp = (TextView) getContentView().findViewById(R.id.totalAp);
            totalAp.setText(entity.getTotalPoint());

            TextView availableAp = (TextView) getContentView().findViewById(R.id.availableAp);
            availableAp.setText(entity.getAvailablePoint());

            // Level ids 2 to 5 each pick their own background. Every other id, including 1, keeps
            // the image_putong default.
            int imgId = R.mipmap.image_putong;
            if (entity.getLevelId() == 2 ){
                imgId = R.mipmap.image_baiyin;
            }else if(entity.getLevelId() == 3){
                imgId = R.mipmap.image_jinpai;
            }else if(entity.getLevelId() == 4){
                imgId = R.mipmap.image_baojin;
            }else if(entity.getLevelId() == 5){
                imgId = R.mipmap.image_zuanshi;
            }
            ImageView imgBg = ((ImageView) getContentView().findViewById(R.id.imgBg));
            imgBg.setImageResource(imgId);

        }
    }

	@Override
	protected boolean postLazyLoad() {
		// Loading happens here instead of in a separate request, and the method returns false.
		refreshUserData();
		return false;
	}

	public void refreshUserData() {
		// Nothing is refreshed while logged out; onFragmentResumed puts the views into the
		// logged-out state instead.
		if (userManager.isLogin()) {
			updateUserInfo(userManager.getUser());
			OrderCountManager.sendOrderCount(new OrderCountCallback());
		}
	}

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container,
                                                       Bundle savedInstanceState) {
        ListView contentListView = new ListView(getContext());
        contentListView.setBackgroundColor(Color.parseColor("#efefef"));
        // A transparent selector and a cache hint of 0 keep the list from painting row highlights
        // or a default scroll colour over the profile background.
        contentListView.setSelector(new ColorDrawable(0));
        contentListView.setCacheColorHint(0);
        contentListView.setBackgroundColor(Color.parseColor("#efefef"));
        // The title text reads "Mine". The three dp values (20, 295, 200) are converted to pixels
        // for the density of the current screen before being passed to the view.
        TitleAlphaChangeView titleAlphaChangeView = new TitleAlphaChangeView(getHostActivity(),"我的",
                contentListView);
        titleAlphaChangeView.setChangeOffset(DensityUtils.dp2px(20));
        titleAlphaChangeView.setChangeHeight(DensityUtils.dp2px(295));
        titleAlphaChangeView.setChangeBottomOffset(DensityUtils.dp2px(200));

        titleAlphaChangeView.findViewById(R.id.back).setVisibility(View.INVISIBLE);

        final View view = inflater.inflate(R.layout.fm_profile, null);
        // The adapter has exactly one row and always returns the same inflated view. The whole
        // profile layout therefore scrolls as one list item, which lets the title view follow the
        // list's scrolling.
        contentListView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return view;
            }
        });

		imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
		imgIcon.setOnClickListener(this);
		tvName = (TextView) view.findViewById(R.id.tvName);
		tvName.setOnClickListener(this);
        //积分详情
        view.findViewById(R.id.toAPDetail).setOnClickListener(this);
        //积分兑换
        view.findViewById(R.id.toAPExchange).setOnClickListener(this);

        view.findViewById(R.id.myOrder).setOnClickListener(this);
		view.findViewById(R.id.parNoPay).setOnClickListener(this);
		view.findViewById(R.id.parDeal).setOnClickListener(this);
		view.findViewById(R.id.parFinish).setOnClickListener(this);
		view.findViewById(R.id.parCancel).setOnClickListener(this);
        vip = ((SimpleDraweeView) view.findViewById(R.id.vipImg));
        // The VIP banner is sized to one fifth of the screen width; for example, a 1080 px wide
        // screen gives it a height of 216 px.
        vip.getLayoutParams().height = (int) (DeviceUtils.getScreenWidth(getHostActivity()) * 0.2);
        vip.requestLayout();
        vip.setOnClickListener(this);
		myReturn = view.findViewById(R.id.myRetreat);
		view.findViewById(R.id.retreatGoods).setOnClickListener(this);
		view.findViewById(R.id.retreatOrders).setOnClickListener(this);
		view.findViewById(R.id.retreatSize).setOnClickListener(this);
		view.findViewById(R.id.parPackage).setOnClickListener(this);
		view.findViewById(R.id.parRep).setOnClickListener(this);
		view.findViewById(R.id.parHis).setOnClickListener(this);
        view.findViewById(R.id.parAp).setOnClickListener(this);
        view.findViewById(R.id.parCoupon).setOnClickListener(this);
		view.findViewById(R.id.parRefund).setOnClickListener(this);
        view.findViewById(R.id.parWalt).setOnClickListener(this);
        parShop = view.findViewById(R.id.parShop);
        parShop.setOnClickListener(this);
		view.findViewById(R.id.parAddress).setOnClickListener(this);
		view.findViewById(R.id.parFeedback).setOnClickListener(this);
		view.findViewById(R.id.parHelper).setOnClickListener(this);
		view.findViewById(R.id.parSetting).setOnClickListener(this);
		orderNoPayView = (TextView) view.findViewById(R.id.message1);
		orderProcessingView = (TextView) view.findViewById(R.id.message2);
		orderFinishedView = (TextView) view.findViewById(R.id.message3);
		orderCancelledView = (TextView) view.findViewById(R.id.message4);
		returnsGoodsView = (TextView) view.findViewById(R.id.message10);
		for(int i = 0 ; i< menuItemViews.length ; i ++){
			// The ids are looked up by name in the package that owns R.mipmap.icon_add_image. A
			// name that does not exist makes getIdentifier return 0.
			int id = getResources().getIdentifier("msg"+(i+1), "id", getResources().
                    getResourcePackageName(R.mipmap.icon_add_image));
			menuItemViews[i] =  (TextView)view.findViewById(id);
		}

        walletView = view.findViewById(R.id.wallet);
        // The tab bar is built with the profile item selected, and its click listener receives the
        // same bar view it sits on.
        BarViewBuilder barViewBuilder = new BarViewBuilder(hostContext, R.layout.layout_tab_bar_view);
        barViewBuilder.selectItem(R.id.tab_bar_profile);
        barViewBuilder.setClickListener(new TabBarClickListener(getHostActivity(),userManager,barViewBuilder
                .getBarView()));

        // This listener opens the points-rules web page titled "积分规则" (points rules) without a
        // login check.
        View.OnClickListener iconClickListener = new View.OnClickListener(){
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                WebViewFragment.open("积分规则",ApiUrls.pointRulesUrl);
            }
        };
        view.findViewById(R.id.wenhao).setOnClickListener(iconClickListener);


        return new RefreshLoadLayout(hostContext, null, titleAlphaChangeView, barViewBuilder.getBarView(),null,null);
    }

    @Override
    public void onDataLoaded(ObjectContainer os) {

        // The counts are applied only while visible is false.
        if(!visible)  updateCounts((BaseNetResult) os.getResult());
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        // The logged-out state puts "登录/注册" (login/register) as the name, restores the default
        // avatar, and hides the wallet, return-goods and VIP sections. This reset runs on every
        // resume while logged out.
        if(!userManager.isLogin()){
            tvName.setText("登录/注册");
            ((SimpleDraweeView)imgIcon).setActualImageResource(R.mipmap.icon_profile);
            walletView.setVisibility(View.GONE);
            myReturn.setVisibility(View.GONE);
            vip.setVisibility(View.GONE);
        }
    }

    @Override
	protected boolean shouldDeferLoad() {
		return true;
	}

	protected int getTitleBarHeight() {
		return 0;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both observers report the base class's active field as their state. The order-count one
		// sends a fresh count request and ignores the contents it is given.
		addContentUpdate(new DataObserver() {
			@Override
			public String getKey() {
				return "order_count_update";
			}

			@Override
			public boolean isActive() {
				return active;
			}

			@Override
			public void onContentUpdated(List<Object[]> contents) {
				OrderCountManager.sendOrderCount(new OrderCountCallback());
			}

		});

		addContentUpdate(new DataObserver() {
			@Override
			public String getKey() {
				return "user_info_update";
			}

			@Override
			public boolean isActive() {
				return active;
			}

			@Override
			public void onContentUpdated(List<Object[]> contents) {
                // contents must hold at least one array whose first element is a UserEntity;
                // otherwise get(0) or the cast throws.
                UserEntity entity = (UserEntity) contents.get(0)[0];
                updateUserInfo(entity);
			}
		});
	}

	@Override
	@Instrumented
	public void onClick(View view) {
		Class targetClass = null;
		VdsAgent.onClick(this, view);
		int id = view.getId();
		// extras is filled only by some branches: the order entries add "oder_manager_index"
		// values 0 to 4, and the repurchase entry adds statistics parameters.
		Bundle extras = new Bundle();

		switch (id) {
		// The name, the avatar and the settings row all lead to the same settings screen.
		case R.id.tvName:
		case R.id.imgIcon:
		case R.id.parSetting:
			targetClass = SettingFragment.class;
			break;
            case R.id.parCoupon:
                targetClass = CouponListFragment.class;
                break;
        //积分详情
        case R.id.toAPDetail:
            targetClass = APDetail.class;
            break;
            //积分兑换
        case R.id.parAp:
        case R.id.toAPExchange:
            targetClass = APExchange.class;
            break;
		case R.id.myOrder:
			extras.putInt("oder_manager_index", 4);
			targetClass = OrderTableFragment.class;
			break;
		case R.id.parNoPay:
			extras.putInt("oder_manager_index", 0);
			targetClass = OrderTableFragment.class;
			break;
		case R.id.parDeal:
			extras.putInt("oder_manager_index", 1);
			targetClass = OrderTableFragment.class;
			break;
		case R.id.parFinish:
			extras.putInt("oder_manager_index", 2);
			targetClass = OrderTableFragment.class;
			break;
		case R.id.parCancel:
			extras.putInt("oder_manager_index", 3);
			targetClass = OrderTableFragment.class;
			break;
		case R.id.retreatGoods:
			targetClass = RetreatGoodsList.class;
			break;
		case R.id.retreatOrders:
			targetClass = RetreatOrders.class;
			break;
		case R.id.retreatSize:
			targetClass = RetreatSize.class;
			break;
                case R.id.vipImg:
                    targetClass = VipServiceList.class;
                    break;
        case R.id.parPackage:
			targetClass = BillMainFragment.class;
			break;
		case R.id.parRep:
			StatisParams.buildStatisMap("repurchase", null, extras);
			targetClass = RepFragment.class;
			break;
		case R.id.parHis:
			targetClass = CollectionFragment.class;
			break;
            case R.id.parRefund:
			targetClass = RefundHistoryFragment.class;
			break;
            case R.id.parWalt:
                targetClass = WalletFragment.class;
                break;
            case R.id.parShop:
                targetClass = MyShopFragment.class;
                break;
		case R.id.parAddress:
			targetClass = AddressListFragment.class;
			break;
		case R.id.parFeedback:
            // The tag set in updateCounts decides the target: with no recorded feedback the edit
            // screen opens, otherwise the feedback list.
            if(menuItemViews[10].getTag() == null){
                targetClass = FeedbackEdit.class;
            }else{
                targetClass = FeedbackList.class;
            }
			break;
		case R.id.parHelper:
            // The help center opens without a login check
            Intent intent = IntentHelper.getInstance().createSingleIntent(HelpCenterFragment.class,extras,true);
            FragmentManager.getInstance().startFragment(intent,300L);
			break;
		default:

			break;
		}

		if (targetClass != null) {
			// If checkLogin returns false, no fragment is started here.
			if(userManager.checkLogin(FragmentManager.getInstance())) {

				Intent intent = IntentHelper.getInstance().createSingleIntent(targetClass, extras,
						true);
                FragmentManager.getInstance().startFragment(intent,300L);
            }
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		SmsReceiver.register(null);
	}

}
