/*
 * Drives the bottom bar of a goods detail page: add-to-cart and buy-now buttons, a cart badge, a
 * slide-in specification selector, a share panel and a coupon list. onFinishInflate finds the
 * children and sizes the coupon list. bindGoodsDetail must run next, because it attaches the
 * button listeners, enables or disables them by deadline and availability, stores the GoodsDetail
 * the selector needs, and requests the cart count. Clicks on the selector panel, submit and buy
 * now open or close the selector only when the LoginListener reports a login. hideAllPanels closes
 * any open panels and tells the caller whether none was open.
 */
package com.allerel.gui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.framework.DeviceUtils;
import com.base.framework.gui.widget.AbsPullToRefreshListView;
import com.base.framework.net.ObjectContainer;
import com.allerel.R;
import com.allerel.callback.NetCallBack;
import com.allerel.gui.adapter.CouponAdapter;
import com.allerel.gui.helper.AnimationHelper;
import com.allerel.manager.CartCountManager;
import com.allerel.manager.UserManager;
import com.allerel.obj.BaseNetReult;
import com.allerel.obj.GoodsDetail;

public class GoodsDetailBottomView extends RelativeLayout implements View.OnClickListener {
	
	public interface OnCartViewClickListener {
		void onCartViewClick();
	}
	
	public interface LoginListener {
		boolean isLogin();
	}
	
	public interface AddToCartAnimationListener {
		void onAnimationEnd();
	}
	
	private View bottomLayout;
	private View selectorLayout;
	private GoodsSpecialSelectorView specialSelector;
	private TextView submitButton;
	private TextView buyNowButton;
	private View cartCountLayout;
    private TextView cartCountText;
    private TextView cartIconView;
    private View textLayout;

    private UserManager userManager;
	private GoodsDetail goodsDetail;
    public ShareView shareView;

    private RelativeLayout couponListLayout;
    private AbsPullToRefreshListView couponList;
	private LoginListener loginListener;
	private OnCartViewClickListener cartViewClickListener;
	private Animation zoomEnterAnimation;
	private int cartIconLeft;
	private View cartLayout;
	private int screenWidth, screenHeight;
	private RefreshLoadLayout parentLayout;
    
	public void setAdapter(CouponAdapter adapter) {
        this.couponList.setAdapter(adapter);
    }

    public void showCouponList() {
        couponListLayout.setVisibility(View.VISIBLE);
       
    }

    /**
     * Returns true only when the coupon list was visible and has now been hidden.
     */
    public boolean hideCouponList() {
        boolean allIsHide = false;
        if (couponListLayout.getVisibility() == View.VISIBLE) {
            couponListLayout.setVisibility(View.INVISIBLE);
            allIsHide = true;
        }
        return allIsHide;
    }

    /**
     * Returns true only when no panel was visible. hideCouponList is called first in the
     * expression, so it runs even when another panel was open. Example: if only the share view was
     * open, it is hidden, shareIsHide is false, and the result is false.
     */
    public boolean hideAllPanels() {
        boolean allIsHide = true;
        boolean shareIsHide = true;
        if (shareView.getVisibility() == View.VISIBLE) {
            shareView.setVisibility(View.INVISIBLE);
            shareIsHide = false;
        }
        
        boolean specialSelectorIsHide = true;
        if (selectorLayout.getVisibility() == View.VISIBLE) {
            selectorLayout.setVisibility(View.INVISIBLE);
            specialSelectorIsHide = false;
        }
        return hideCouponList() || !shareIsHide || !specialSelectorIsHide ? false : allIsHide;
    }
    
    public void setParentLayout(RefreshLoadLayout parentLayout) {
        this.parentLayout = parentLayout;
    }

	public void setLoginListener(LoginListener listener) {
		this.loginListener = listener;
	}
	
	public void setOnCartViewClickListener(OnCartViewClickListener listener) {
		this.cartViewClickListener = listener;
	}
	
	/**
	 * A count of zero hides the badge and resets the text to "0". Any other count that differs
	 * from the shown text plays the zoom animation, unless the old text was empty. Example: "0"
	 * changing to 3 animates and shows "3".
	 */
	final void updateCartCount(int cartCount) {
        if (cartCount == 0) {
            cartCountLayout.setVisibility(View.INVISIBLE);
            cartCountText.setText("0");
        } else {
            String countStr = cartCountText.getText().toString();
            String newCountStr = cartCount + "";
            if (!countStr.equals(newCountStr)) {
                if (!TextUtils.isEmpty(countStr)) {
                    this.cartCountLayout.startAnimation(zoomEnterAnimation);
                }
            }
            cartCountLayout.setVisibility(View.VISIBLE);
            cartCountText.setText(newCountStr);
        }
    }
	
	public GoodsDetailBottomView(Context context) {
		super(context);
	}

	public GoodsDetailBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		shareView = (ShareView) findViewById(R.id.goods_detail_share_view);
		cartCountLayout = findViewById(R.id.goods_detail_bottom_cart_count_layout);
        cartCountText = (TextView) findViewById(R.id.goods_detail_bottom_cart_count_text);
        cartIconView = (TextView) findViewById(R.id.goods_detail_bottom_cart_icon);
        submitButton = (TextView) findViewById(R.id.goods_detail_bottom_submit_button);
        buyNowButton = (TextView) findViewById(R.id.goods_detail_bottom_button_buy_now);
        selectorLayout = findViewById(R.id.goods_detail_selector_layout);
        selectorLayout.setOnClickListener(this);
        specialSelector = (GoodsSpecialSelectorView) findViewById(R.id.goods_detail_selector);
        bottomLayout = findViewById(R.id.goods_detail_bottom);
        // The bottom bar is measured with unspecified bounds so its measured size exists before
        // the first layout pass.
        bottomLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        cartLayout = findViewById(R.id.goods_detail_bottom_cart_layout);
        cartLayout.setOnClickListener(this);
        textLayout = findViewById(R.id.goods_detail_bottom_text_layout);
        zoomEnterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_enter);
        screenWidth = DeviceUtils.getScreenWidth(getContext());
        screenHeight = DeviceUtils.getScreenHeight(getContext());
        
        couponListLayout = (RelativeLayout) findViewById(R.id.goods_detail_coupon_list_layout);
        couponListLayout.setOnClickListener(this);
        couponList = (AbsPullToRefreshListView) findViewById(R.id.goods_detail_coupon_list);
        LayoutParams couponLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The coupon list takes 40 percent of the screen height and is pinned to the bottom; for
        // example, a screen 1920 px tall gives a list 768 px tall.
        couponLayoutParams.height = (int) (screenHeight * 0.4);
        couponLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        couponList.setLayoutParams(couponLayoutParams);
	}
	
	public void bindGoodsDetail(UserManager userManager, GoodsDetail goodsDetail) {
		this.userManager = userManager;
		shareView.setGoodsDetail(goodsDetail);
		// The listeners are attached only here, so these buttons do nothing before a goods detail
		// is bound.
		submitButton.setOnClickListener(this);
		buyNowButton.setOnClickListener(this);
		// getRemainderTime is compared with the current epoch time in milliseconds, so once that
		// moment has passed, or the goods are not enabled, both buttons are disabled.
		if (System.currentTimeMillis() > goodsDetail.getRemainderTime() || (!goodsDetail.goodsIsEnable())) {
		    submitButton.setEnabled(false);
		    submitButton.setBackgroundColor(getResources().getColor(R.color.default_button_disable));
		    buyNowButton.setEnabled(false);
		} else {
		    submitButton.setEnabled(true);
            submitButton.setBackgroundColor(Color.parseColor("#FF6A3C"));
            buyNowButton.setEnabled(true);
		}
		
		specialSelector.setGoodsDetail(goodsDetail, false);
		
		loadCartCount();
		
        // This is stored last, and setSpecialSelectorLayoutVisibility reads it each time the
        // selector opens.
        this.goodsDetail = goodsDetail;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.goods_detail_selector_layout:
		// The selector background and the submit button share this branch and toggle the selector
		// in add-to-cart mode.
		case R.id.goods_detail_bottom_submit_button:
		    if (loginListener != null && loginListener.isLogin()) {
			    setSpecialSelectorLayoutVisibility(false);
		    }
			break;
		case R.id.goods_detail_bottom_button_buy_now:
		    if (loginListener != null && loginListener.isLogin()) {
		        setSpecialSelectorLayoutVisibility(true);
		    }
			break;
		case R.id.goods_detail_bottom_cart_layout:
			if (cartViewClickListener != null) {
				cartViewClickListener.onCartViewClick();
			}
			break;
        case R.id.goods_detail_coupon_list_layout:
            // This case falls through into default, which only breaks.
            couponListLayout.setVisibility(View.INVISIBLE);
		default:
			break;
		}

	}
	
	/**
	 * Toggles the selector. It reloads the goods detail only when opening, then plays the hide
	 * animation if the selector was visible or the show animation if it was not.
	 */
	public void setSpecialSelectorLayoutVisibility(boolean isBuyNow) {
	    specialSelector.setBuyNow(isBuyNow);
	    boolean isVisible = selectorLayout.getVisibility() == View.VISIBLE;
        if (!isVisible) {
            specialSelector.setGoodsDetail(goodsDetail, false);
        }
        AnimationHelper.animateVisibility(selectorLayout, isVisible? R.anim.add_cart_hide : R.anim.add_cart_show, 
                isVisible? View.INVISIBLE : View.VISIBLE);
	}
	
	public void setButtonsEnabled(boolean enabled) {
		submitButton.setEnabled(enabled);
		buyNowButton.setEnabled(enabled);
	}
	
	public void setOnSelectorSubButtonClickListener(GoodsSpecialSelectorView.OnSelectorSubButtonClickListener onSubButtonClickListener) {
        this.specialSelector.setOnSelectorSubButtonClickListener(onSubButtonClickListener);
    }
	
	public void loadCartCount() {
        CartCountManager.requestCartCount(new NetCallBack() {
            @Override
            protected void onSuccess(ObjectContainer container) {
                // The badge is updated only when the response holds values, and the count is read
                // from the BaseNetReult result.
                if (!container.getValues().isEmpty()) {
                    updateCartCount(((BaseNetReult) container.getResult()).cartCount);
                }
            }
        });
    }
	
	/**
	 * 获取购物车图标距离左边界的间距。
	 */
	private int getCartIconLeft() {
		// A cached value of 0 counts as not yet read, so a real left padding of 0 is read again on
		// every call.
		if (cartIconLeft == 0) {
			cartIconLeft = ((FrameLayout) cartCountLayout.getParent()).getPaddingLeft();
		}
		return cartIconLeft;
	}
	
	public void setOnServiceClick(OnClickListener listener) {
	    this.textLayout.setOnClickListener(listener);
	}

	/**
	 * When the animation it listens to ends, this starts downAnimationSet on view; the start and
	 * repeat callbacks do nothing.
	 */
	class DownAnimationListener
	    implements Animation.AnimationListener
	{

	    final ImageView view;
	    final AnimationSet downAnimationSet;

	    DownAnimationListener(ImageView view, AnimationSet downAnimationSet)
	    {
	        this.view = view;
	        this.downAnimationSet = downAnimationSet;
	    }

	    public void onAnimationStart(Animation animation)
	    {
	    }

	    // Chains the downward animation once the current one finishes
	    public void onAnimationEnd(Animation animation)
	    {
	        view.startAnimation(downAnimationSet);
	    }

	    public void onAnimationRepeat(Animation animation)
	    {
	    }

	}
}
