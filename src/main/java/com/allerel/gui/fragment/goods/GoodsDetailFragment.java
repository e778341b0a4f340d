/*
 * Shows one goods item's detail page. postLazyLoad starts three independent requests: the item
 * detail, the related recommendations and the coupons for this goods. Their results land in the
 * shared fields item, relatedDetail and coupons. The inner Adapter is created only when the detail
 * arrives; after that, each later response calls Adapter.init to rebuild the row list from all
 * three fields, so the requests may finish in any order. The scroll listener uses the adapter's
 * detailIndex and recommendIndex to show the tab bar and highlight a tab. The bottom bar drives
 * add-to-cart, replenishment, collecting and the supplier page.
 */
package com.allerel.gui.fragment.goods;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.common.gui.widget.FlipperImageView;
import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.ScrollerGridView;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.tools.HtmlUtil;
import com.base.common.tools.NetUtils;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.ListUtils;
import com.base.common.tools.PrefsUtils;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.ViewUtils;
import com.base.framework.DeviceUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsPullToRefreshListView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.ObjectContainer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.statis.StatisParams;
import com.allerel.gui.adapter.GeneralAdapter;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.GoodsEventFragment;
import com.allerel.gui.fragment.ImgFragment;
import com.allerel.gui.widget.BannerView;
import com.allerel.gui.widget.dialog.DialogCartAdd;
import com.allerel.gui.widget.dialog.DialogShare;
import com.allerel.gui.widget.dialog.CouponDialog;
import com.allerel.manager.ApiUrls;
import com.allerel.manager.CouponManager;
import com.allerel.manager.CustomerServiceManager;
import com.allerel.manager.OrderCountManager;
import com.allerel.callback.SessionCallback;
import com.allerel.obj.BaseNetResult;
import com.allerel.obj.HolderDefault;
import com.allerel.obj.UserCoupon;
import com.allerel.util.GrowingIOUtil;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The unchecked casts of network results and Bundle extras rely on this annotation. Lifecycle
 * order matters: onAttach reads goodsId and topOffset, createContentView binds the views that
 * later callbacks use, and postLazyLoad then fetches data.
 */
@SuppressWarnings("unchecked")
public class GoodsDetailFragment extends BaseFragment {
    /**
     * Read in onAttach from the "goodsID" argument; it is appended to both request URLs and sent
     * with the coupon query.
     */
    private String goodsId;

    private AbsPullToRefreshListView listView;
    private Adapter adapter;
    /**
     * Null until the detail request succeeds. It is package-visible because ReplenishClickListener
     * reads its id. The bottom bar, the adapter and the replenish flow dereference it directly, so
     * they must only run after setItemDetail.
     */
    ItemDetail item;
    /**
     * Holds the recommendation response; row type 10 needs both its hot-selling list and its
     * related list.
     */
    private ItemDetail relatedDetail;
    private TextView cartNumView;
    private TextView addCartButton;
    private BannerView bannerView;
    private ViewGroup tabBar;
    private View topBar;
    /**
     * Equals 1.25 times the screen width, the same height that fillHeader gives the banner; for
     * example, a 1080 px screen gives 1350.
     */
    private int topOffset;
    /**
     * Stays null until the coupon request succeeds; Adapter.init adds the coupon row only when
     * this list is non-empty.
     */
    private ArrayList<UserCoupon> coupons;
    /**
     * Adapter.init sets this to true and fillHeader clears it once the banner is configured. With
     * thumbnails present, the header is therefore filled once per init and skipped when row 0 is
     * rebound while scrolling. Without thumbnails it stays true, so the header refills on every
     * bind.
     */
    boolean needBanner = true;

    @Override
    protected boolean postLazyLoad() {
        // Passes the "extra" and "context" fragment arguments through unchanged. A failure shows
        // the empty state; a success hands the parsed ItemDetail to setItemDetail.
        NetUtils.newGetter(getHostActivity()).addQueryStringParameter("extra", getArguments().getString("extra"))
                .addQueryStringParameter("context", getArguments().getString("context"))
                .send(ApiUrls.itemDetailUrl + "/" + goodsId, new FragmentNetRequestCallback() {

                    @Override
                    protected Class getClassT() {
                        return ItemDetail.class;
                    }

                    @Override
                    public boolean getUseJsonParse() {
                        return true;
                    }

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                        showEmptyState(true);
                    }

                    @Override
                    protected void onSucceeded(ObjectContainer resp) {
                        // The cast holds because getClassT names ItemDetail and JSON parsing is
                        // enabled.
                        setItemDetail((ItemDetail) resp.getResult());
                    }
                });
        // Runs alongside the detail request with no ordering. setRelatedDetail therefore rebuilds
        // only if the adapter already exists; otherwise Adapter.init picks up relatedDetail when
        // the detail arrives.
        NetUtils.newGetter(getHostActivity()).addQueryStringParameter("extra", getArguments().getString("extra"))
                .addQueryStringParameter("context", getArguments().getString("context"))
                .send(ApiUrls.itemRecommendUrl + "/" + goodsId, new FragmentNetRequestCallback() {

                    @Override
                    protected Class getClassT() {
                        return ItemDetail.class;
                    }

                    @Override
                    public boolean getUseJsonParse() {
                        return true;
                    }

                    // Failure is ignored; recommendIndex then stays -1 and init hides the
                    // recommendations tab.
                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                    }

                    @Override
                    protected void onSucceeded(ObjectContainer resp) {
                        setRelatedDetail((ItemDetail) resp.getResult());
                    }
                });
        openNetSettings();
        return true;
    }

    public void openNetSettings() {
        // Requests page 1 with up to 20 coupons for this goods. The same method is called again
        // from the coupon dialog's refresh hook to reload the list.
        CouponManager.getInstance().fetchCouponsByGoods(hostContext, 1, 20, goodsId, new FragmentNetRequestCallback() {

            @Override
            protected Class getClassT() {
                return UserCoupon.class;
            }

            @Override
            public boolean getUseJsonParse() {
                return true;
            }

            @Override
            public boolean getShowResError() {
                return false;
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {

            }

            @Override
            protected void onSucceeded(ObjectContainer resp) {
                // Replaces the whole list; init then adds or drops the coupon row according to the
                // new contents.
                coupons = ((ArrayList<UserCoupon>) resp.getValues());
                if (adapter != null)
                    adapter.init();
            }
        });

    }

    // Tab bar buttons scroll the list to the header, the details and the recommendations
    private void dismissLoadingDialog() {
        // The tab bar's children are used by position: 0 is the header, 1 the picture details and
        // 2 the recommendations. Tabs 1 and 2 check for a null adapter because it does not exist
        // until the detail has loaded.
        tabBar.getChildAt(0).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scrollListTo(0);
            }
        });
        tabBar.getChildAt(1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (adapter != null)
                    scrollListTo(adapter.detailIndex);
            }
        });
        tabBar.getChildAt(2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (adapter != null)
                    scrollListTo(adapter.recommendIndex);
            }
        });
    }

    /**
     * Needs item to be set. Goods state 1 enables the button, state 2 (sold out) enables it to ask
     * for replenishment; any other state disables it. A non-empty button text from the server
     * overrides the default label in all cases.
     */
    private void initBottomBar() {
        addCartButton.setText("");
        String oos;
        if (item.getGoodsState() == 1) {
            oos = "加入进货车";
            addCartButton.setEnabled(true);
        } else {
            oos = "已下架";
            addCartButton.setEnabled(item.getGoodsState() == 2);
        }
        addCartButton.setText(TextUtils.isEmpty(item.getButtonText()) ? (oos) : item.getButtonText());
        addCartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is checked at click time, so state 2 always leads to the replenish
                // prompt and every other enabled state adds to the cart.
                if (item.getGoodsState() == 2) askReplenish();
                else addToCart();
            }
        });
        final TextView tvShou = (TextView) contentView.findViewById(R.id.tvShou);
        tvShou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the opposite of the current selection; the view only changes once
                // toggleCollect's request succeeds.
                toggleCollect(!v.isSelected(), tvShou);
            }
        });
        // Reflects the server's collected flag on the button and sets its label to match.
        ViewUtils.setViewCheckedDeep(tvShou, item.isCollected(), true);
        if (item.isCollected()) {
            tvShou.setText("已收藏");
        } else {
            tvShou.setText("收藏");
        }
        final TextView supplierView = (TextView) contentView.findViewById(R.id.tvDangKou);
        supplierView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSupplier();
            }
        });
        // The supplier button is shown only when the item carries a supplier value.
        if (TextUtils.isEmpty(item.getSupplier())) {
            supplierView.setVisibility(View.GONE);
        } else {
            supplierView.setVisibility(View.VISIBLE);
        }
    }

    private void addToCart() {
        // Passes the sale price to the cart dialog; the three trailing nulls leave its optional
        // arguments unset.
        DialogCartAdd.showCartAddDialog(this, goodsId, item.getSalePrice(), new DialogCartAdd.AddCartComplete() {

            @Override
            public void addComplete() {
                // After a successful add, the page data is reloaded and the cart badge is
                // refreshed with forced animation.
                lazyLoad();
                refreshCartCount(true);
            }
        }, null, null, null);
    }

    private void askReplenish() {
        // The positive button hands off to ReplenishClickListener, which posts the replenishment
        // request for item.
        new AlertDialog.Builder(getHostActivity()).setTitle("提示").setMessage("该商品已售罄，确定申请补货？")
                .setNegativeButton("取消", null).setPositiveButton("确定", new ReplenishClickListener(this)).show();
    }

    private void openSupplier() {
        Bundle bun = new Bundle();
        // The supplier value is passed as "goodsEventObj" with source "supplier", so
        // GoodsEventFragment opens in supplier mode.
        bun.putString("goodsEventObj", item.getSupplier());
        bun.putString("source", "supplier");
        startFragment(GoodsEventFragment.class, bun);
    }

    private void openBrand() {
        Bundle bun = new Bundle();
        // Opens GoodsEventFragment in brand mode with the brand id; StatisParams adds "brand"
        // statistics to the same bundle.
        bun.putString("goodsEventObj", item.getExtendInfo().getBrandId());
        bun.putBoolean("is_brand", true);
        StatisParams.buildStatisMap("brand", item.getExtendInfo().getBrandId() + "", bun);
        FragmentManager.getInstance()
                .startFragment(IntentHelper.getInstance().createSingleIntent(GoodsEventFragment.class, bun, true), 300);
    }

    /**
     * A count of 0 hides the badge but still writes "0". A later non-zero count then differs from
     * that text and animates. For example, old "0" and new 3 gives "0" != "3", a non-empty old
     * value, and so a zoom. A first value over empty text animates only when animate is true.
     */
    private void updateCartBadge(int CartCount, boolean animate) {
        if (CartCount == 0) {
            cartNumView.setVisibility(View.INVISIBLE);
            cartNumView.setText("" + 0);
        } else {
            String oldNum = cartNumView.getText().toString();
            String newNum = "" + CartCount;
            if ((!oldNum.equals(newNum) && !TextUtils.isEmpty(oldNum)) || animate)
                cartNumView.startAnimation(AnimationUtils.loadAnimation(getHostActivity(), R.anim.zoom_enter));
            cartNumView.setVisibility(View.VISIBLE);
            cartNumView.setText(newNum);
        }
    }

    private void fillHeader(View par, LayoutInflater inflater) {
        if (needBanner) {
            // The banner is given a height of 1.25 times the screen width, for example 1350 px on
            // a 1080 px screen, which matches topOffset used by the scroll listener.
            if (item.getThumbnail() != null && needBanner) {
                BannerView bannerView = (BannerView) par.findViewById(R.id.banner);
                bannerView.setFragment(this);
                bannerView.setBannerUrls((List) item.getThumbnail());
                bannerView.getFlipperView().getLayoutParams().height = (int) (DeviceUtils.getScreenWidth(getHostActivity()) * 1.25f);
                bannerView.requestLayout();
                bannerView.setOnBannerItemClickListener(new BannerView.setOnBannerItemClickListener() {

                    @Override
                    public void onBannerItemClick(FlipperImageView image) {
                        // Tapping a banner image opens the full picture list in ImgFragment, but
                        // only when that list is non-empty.
                        if (!ListUtils.isEmpty(item.getPicList())) {
                            Bundle bun = new Bundle();
                            bun.putSerializable("data", item.getPicList());
                            FragmentManager.getInstance().startFragment(
                                    IntentHelper.getInstance().createSingleIntent(ImgFragment.class, bun, true), 300);
                        }
                    }
                });
                // Keeps the banner's reference for pausing and resuming, and stops rebinding from
                // reconfiguring it.
                needBanner = false;
                this.bannerView = bannerView;
            }
            ((TextView) par.findViewById(R.id.name)).setText(item.getItemName());
            HtmlUtil.setHtml((TextView) par.findViewById(R.id.other), item.getPromotionInfo());

            ((TextView) par.findViewById(R.id.price)).setText(item.getSalePriceView());
            TextView secondPriceView = (TextView) par.findViewById(R.id.secondPrice);
            // The original price is struck through and hidden entirely when the server sends none.
            secondPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            if (TextUtils.isEmpty(item.getOriginalPrice())) {
                secondPriceView.setVisibility(View.GONE);
            } else {
                secondPriceView.setVisibility(View.VISIBLE);
                secondPriceView.setText(item.getOriginalPrice());
            }
            LinearLayout tagContainer = (LinearLayout) par.findViewById(R.id.tag1);
            // Cleared before re-adding so that rebinding the header does not duplicate tags; the
            // same pattern recurs in the other tag rows.
            tagContainer.removeAllViews();
            for (String tag : item.getItemTagList()) {
                TextView tagView = (TextView) inflater.inflate(R.layout.tag_goods_detail1, tagContainer, false);
                tagView.setText(tag);
                tagContainer.addView(tagView);
            }
            final UrlImageView brandView = (UrlImageView) par.findViewById(R.id.brandLogo);
            brandView.setVisibility(View.GONE);
            // The brand logo appears only when extendInfo exists, its isShow equals "1" and its
            // tip picture URL is non-empty.
            if (item.getExtendInfo() != null && "1".equals(item.getExtendInfo().getIsShow()) && !TextUtils.isEmpty(item.getExtendInfo().getTipPic())) {
                brandView.setVisibility(View.VISIBLE);
                brandView.setUrl(item.getExtendInfo().getTipPic());
            }
            // parPrice1 shows the single price by default. When discount tiers exist it is hidden,
            // and parPrice2 gets one column per tier, showing that tier's sale price and quantity.
            par.findViewById(R.id.parPrice1).setVisibility(View.VISIBLE);
            par.findViewById(R.id.parPrice2).setVisibility(View.GONE);
            if (item.getDiscountPrices() != null && !item.getDiscountPrices().isEmpty()) {
                par.findViewById(R.id.parPrice1).setVisibility(View.GONE);
                ViewGroup parChild = (ViewGroup) par.findViewById(R.id.parPrice2);
                parChild.setVisibility(View.VISIBLE);
                parChild.removeAllViews();
                for (ItemDetail.PriceBean bean : item.getDiscountPrices()) {
                    View priceItem = inflater.inflate(R.layout.item_detail_price, null);
                    // Width 0 with weight 1 splits the row equally among the tiers, for example
                    // three tiers at one third each.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.weight = 1;

                    parChild.addView(priceItem, params);
                    ((TextView) priceItem.findViewById(R.id.text1)).setText(bean.getSalePrice());
                    ((TextView) priceItem.findViewById(R.id.text2)).setText(bean.getQuantity());
                }
            }
        }
    }

    /**
     * Binds a type-2 row: a title, an instruction text and a horizontal run of progress steps,
     * each with a title and an image.
     */
    private void fillInstructionItem(View par, ItemDetail.Info info, HolderDefault holder1) {
        holder1.tv1.setText(info.getTitle());
        holder1.tvMain.setText(info.getInstruction());
        LinearLayout tagContainer = (LinearLayout) holder1.par1;
        tagContainer.removeAllViews();
        for (BaseNetResult obj : info.getProgress()) {
            View tagView = layoutInflater.inflate(R.layout.tag_goods_detail4, tagContainer, false);
            ((TextView) tagView.findViewById(R.id.tv1)).setText(obj.title);
            ((UrlImageView) tagView.findViewById(R.id.img1)).setUrl(obj.picUrl);
            tagContainer.addView(tagView);
        }

    }

    /**
     * Fills the coupon row with as many coupon labels as fit on one line; the row's button opens
     * the full list.
     */
    private void fillCouponTags(View par, HolderDefault holder1) {
        LinearLayout tagContainer = (LinearLayout) holder1.par1;
        tagContainer.removeAllViews();
        // Before the first layout pass the container's width is 0. The whole row is measured at
        // exactly the screen width with unbounded height so that getMeasuredWidth below has a real
        // value.
        if (tagContainer.getWidth() == 0) {
            par.measure(View.MeasureSpec.makeMeasureSpec(DeviceUtils.getScreenWidth(getHostActivity()), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(DeviceUtils.getScreenHeight(getHostActivity()), View.MeasureSpec.UNSPECIFIED));
        }
        int maxWidth = tagContainer.getMeasuredWidth();
        int total = 0;
        // Widths are summed and the loop stops at the first tag that overflows, so only a prefix
        // is shown. With a limit of 600 and tags of 250, 250 and 200, the totals are 250, 500 and
        // 700, so the third tag is dropped. A shorter tag later in the list is not tried.
        for (UserCoupon obj : coupons) {
            ViewGroup tagView = (ViewGroup) layoutInflater.inflate(R.layout.tag_goods_detail3, tagContainer, false);
            ((TextView) tagView.findViewById(R.id.tvMain)).setText(obj.getDisplayLabel());
            tagView.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            total += tagView.getMeasuredWidth();
            if (total > maxWidth)
                break;
            tagContainer.addView(tagView);
        }
        // The dialog gets the full coupon list; its refresh hook refetches coupons, which rebuilds
        // the adapter.
        holder1.tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CouponDialog(v.getContext(), coupons) {
                    @Override
                    public void refresh() {
                        openNetSettings();
                    }
                }.show();
            }
        });
    }

    /**
     * Opens another detail page for the recommended product. The statistics are keyed by the
     * current page's item id, reached through this.item because the parameter shadows the field.
     */
    private void openRecommendItem(CartInfo.CartItem item) {
        Bundle bun = new Bundle();
        bun.putString("goodsID", item.getItemId());
        StatisParams.buildStatisMap("item_recommend", this.item.getItemId() + "", bun);
        FragmentManager.getInstance().startFragment(
                IntentHelper.getInstance().createSingleIntent(GoodsDetailFragment.class, bun, true), 300);
    }

    /**
     * A null result is ignored and keeps any previous recommendations.
     */
    private void setRelatedDetail(ItemDetail item) {
        if (item != null) {
            this.relatedDetail = item;
            if (adapter != null) {
                adapter.init();
            }
        }
    }

    /**
     * Each AdapterItem's first argument is its row type, from 0 to 11. createView branches on its
     * argument as that type, and buildView binds on item.type.
     */
    class Adapter extends GeneralAdapter {
        /**
         * These are indexes into listItem for the picture-details title row and the
         * recommendations row, or -1 when that section is absent; the tab clicks and the scroll
         * listener read them.
         */
        int detailIndex, recommendIndex;
        /**
         * Computed once in createView for row type 10 and also read by IndicatorAd's grid cells,
         * so the covers match the pager height.
         */
        int recommendItemHeight;
        LayoutInflater inflater = LayoutInflater.from(getHostActivity());

        public void init() {
            clear();
            recommendIndex = -1;
            detailIndex = -1;
            // Re-arms the header fill so that rebuilt data reaches row 0 again.
            needBanner = true;
            // Row order: 0 header, 8 self tags, 9 brand picture (brand items with extendInfo
            // only), 1 coupons (if any), then top instructions, 5 details title, the pictures, 7
            // details footer, 10 recommendations and bottom instructions.
            listItem.add(new AdapterItem(0, item, null));
            listItem.add(new AdapterItem(8, item, null));
            if (item.isBrand() && item.getExtendInfo() != null) {
                listItem.add(new AdapterItem(9, item, null));
            }
            if (!ListUtils.isEmpty(coupons)) {
                listItem.add(new AdapterItem(1, item, null));
            }
            if (item.getInstructionList() != null) {
                for (ItemDetail.Info obj : item.getInstructionList()) {
                    // Instruction types map to rows as follows: 3 goes to row 4 (parameter grid),
                    // 2 to row 3 (plain text) and 1 to row 2 (progress steps). Any other type is
                    // skipped.
                    if (obj.getType() == 3) {
                        listItem.add(new AdapterItem(4, item, obj));
                    } else if (obj.getType() == 2) {
                        listItem.add(new AdapterItem(3, item, obj));
                    } else if (obj.getType() == 1) {
                        listItem.add(new AdapterItem(2, item, obj));
                    }
                }
            }
            if (item.getPicDetails() != null) {
                listItem.add(new AdapterItem(5, item, null));
                // Points at the title row. For example, header, tags, coupons and one instruction
                // occupy indexes 0–3, so detailIndex is 4.
                detailIndex = listItem.size() - 1;
                for (int i = 0; i < item.getPicDetails().size(); i++) {
                    String url = item.getPicDetails().get(i);
                    // The first picture uses type 11, which shares the layout of type 6 but has
                    // its top margin zeroed in createView.
                    listItem.add(new AdapterItem(i == 0 ? 11 : 6, item, url));
                }
                listItem.add(new AdapterItem(7, item, null));
            }
            // Both the hot-selling list and the related list must be present, because the row's
            // two buttons use one each.
            if (relatedDetail != null && relatedDetail.getHotSelling() != null && relatedDetail.getRelatedRecommends() != null) {
                listItem.add(new AdapterItem(10, relatedDetail, null));
                // The recommend tab scrolls to this row.
                recommendIndex = listItem.size() - 1;
            }
            if (item.getBottomInstructionList() != null) {
                for (ItemDetail.Info obj : item.getBottomInstructionList()) {
                    if (obj.getType() == 3) {
                        listItem.add(new AdapterItem(4, item, obj));
                    } else if (obj.getType() == 2) {
                        listItem.add(new AdapterItem(3, item, obj));
                    } else if (obj.getType() == 1) {
                        listItem.add(new AdapterItem(2, item, obj));
                    }
                }
            }
            // A tab whose target row is missing is hidden, so its click handler never scrolls to
            // -1.
            if (recommendIndex == -1) {
                tabBar.getChildAt(2).setVisibility(View.GONE);
            } else {
                tabBar.getChildAt(2).setVisibility(View.VISIBLE);
            }
            if (detailIndex == -1) {
                tabBar.getChildAt(1).setVisibility(View.GONE);
            } else {
                tabBar.getChildAt(1).setVisibility(View.VISIBLE);
            }
            notifyDataSetChanged();
        }

        @Override
        public void buildView(int position, AdapterItem item, View parentView, HolderDefault holder) {
            if (item.type == 0) {
                GoodsDetailFragment.this.fillHeader(parentView, inflater);
            } else if (item.type == 1) {
                GoodsDetailFragment.this.fillCouponTags(parentView, holder);
            } else if (item.type == 2) {
                GoodsDetailFragment.this.fillInstructionItem(parentView, (ItemDetail.Info) item.data2, holder);
            } else if (item.type == 3) {//文字说明
                ItemDetail.Info info = (ItemDetail.Info) item.data2;
                holder.tv1.setText(info.getTitle());
                holder.tvMain.setText(info.getInstruction());
            } else if (item.type == 4) {//产品参数
                ItemDetail.Info info = (ItemDetail.Info) item.data2;
                holder.tv1.setText(info.getTitle());
                ScrollerGridView grid = (ScrollerGridView) holder.par1;
                // The grid's adapter is created once in createView for type 4; rebinding clears it
                // and refills it with this Info's parameters.
                ArrayAdapter<BaseNetResult> adapter = (ArrayAdapter<BaseNetResult>) grid.getAdapter();
                adapter.clear();
                adapter.addAll(info.getItemInfo());
            } else if (item.type == 6 || item.type == 11) {//详情
                ((UrlImageView) holder.img1).setSizedUrl(DeviceUtils.getScreenWidth(getHostActivity()), 0,
                        (String) item.data2);
            } else if (item.type == 8) {//标签
                // This local shadows the fragment's tabBar field and is the self-tag container of
                // row 8.
                LinearLayout tabBar = (LinearLayout) parentView.findViewById(R.id.tag2);
                tabBar.removeAllViews();
                for (String tag : GoodsDetailFragment.this.item.getSelfTagList()) {
                    LinearLayout tagView = (LinearLayout) inflater.inflate(R.layout.tag_goods_detail2, tabBar, false);
                    ((TextView) tagView.findViewById(R.id.tvMain)).setText(tag);
                    tabBar.addView(tagView);
                }
            } else if (item.type == 9) {
                // The brand picture is sized to the screen width, and tapping it opens the brand
                // page.
                UrlImageView image = (UrlImageView) holder.imgMain;
                image.setSizedUrl(DeviceUtils.getScreenWidth(getContext()), 0, GoodsDetailFragment.this.item.getExtendInfo().getBrandPic());
                holder.imgMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openBrand();
                    }
                });
            } else if (item.type == 10) {
                setupRecommendTabs(parentView);
            }
        }

        /**
         * Sets up the recommendations row only once per view. The two buttons switch the pager
         * between the related and the hot-selling lists, and the simulated click selects the
         * related list first.
         */
        private void setupRecommendTabs(final View parentView) {
            final ViewPager pager = (ViewPager) parentView.findViewById(R.id.viewPager);
            // Once a pager adapter exists, rebinding skips setup and keeps whichever list the user
            // chose.
            if (pager.getAdapter() == null) {
                final FixedIndicatorView indicator = (FixedIndicatorView) parentView.findViewById(R.id.guide_indicator);
                parentView.findViewById(R.id.tvMain).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setupRecommendPager(relatedDetail.getRelatedRecommends(), indicator, pager, parentView, v);
                    }
                });
                parentView.findViewById(R.id.tvSecond).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setupRecommendPager(relatedDetail.getHotSelling(), indicator, pager, parentView, v);
                    }
                });
                parentView.findViewById(R.id.tvMain).performClick();
            }
        }

        @Override
        public View createView(int position, LayoutInflater inflater, ViewGroup parent) {
            View view = null;
            if (position == 0) {
                view = inflater.inflate(R.layout.item_detail_type1, null);
            } else if (position == 1) {
                view = inflater.inflate(R.layout.item_detail_type2, null);
            } else if (position == 2) {
                view = inflater.inflate(R.layout.item_detail_type3, null);
            } else if (position == 3) {
                view = inflater.inflate(R.layout.item_detail_type4, null);
            } else if (position == 4) {
                view = inflater.inflate(R.layout.item_detail_type5, null);
            } else if (position == 5) {
                view = inflater.inflate(R.layout.item_detail_type6, null);
            } else if (position == 6 || position == 11) {
                view = inflater.inflate(R.layout.tag_goods_detail6, null);
            } else if (position == 7) {
                view = inflater.inflate(R.layout.tag_goods_detail7, null);
            } else if (position == 8) {
                view = inflater.inflate(R.layout.item_detail_type7, null);
            } else if (position == 9) {
                view = inflater.inflate(R.layout.item_detail_type8, null);
            } else if (position == 10) {
                view = inflater.inflate(R.layout.item_detail_type9, null);
            }

            HolderDefault holder = new HolderDefault(view);
            view.setTag(holder);
            // Each grid cell shows a parameter's title in tv1 and its value in tv2.
            if (position == 4) {
                ScrollerGridView grid = (ScrollerGridView) holder.par1;
                grid.setAdapter(new ArrayAdapter<BaseNetResult>(getHostActivity(), R.layout.tag_goods_detail5, R.id.tv1) {
                    @NonNull
                    @Override
                    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                        convertView = super.getView(position, convertView, parent);
                        ((TextView) convertView.findViewById(R.id.tv1)).setText(getItem(position).title);
                        ((TextView) convertView.findViewById(R.id.tv2)).setText(getItem(position).value);
                        return convertView;
                    }
                });
            } else if (position == 6 || position == 11) {
                ((LinearLayout.LayoutParams) holder.img1.getLayoutParams()).height = (int) (DeviceUtils
                        .getScreenWidth(getHostActivity()) * 1.25f);
                // A zero top margin on the first picture row keeps it flush with the title row
                // above it.
                if (position == 11) {
                    ((LinearLayout.LayoutParams) holder.img1.getLayoutParams()).topMargin = 0;
                }
            } else if (position == 10) {
                // The width covers three columns after 18 dp on each side, with a height 1.4 times
                // that. For example, a 1080 px screen at 3x density gives (1080 - 108) / 3 = 324,
                // and height 453. The pager then holds two rows plus 18 dp: 906 + 54 = 960 px.
                if (recommendItemHeight == 0) {
                    int itemWidth = (DeviceUtils.getScreenWidth(getHostActivity()) - DensityUtils.dp2px(18 * 2)) / 3;
                    recommendItemHeight = (int) (itemWidth * 1.4);
                }
                (view.findViewById(R.id.viewPager)).getLayoutParams().height = recommendItemHeight * 2
                        + DensityUtils.dp2px(18);
            }

            return view;
        }

        @Override
        public int getViewTypeCount() {
            // There is one view type for each row type, 0 through 11.
            return 12;
        }
    }

    /**
     * Pages a product list six at a time, each page a 3-column grid; each dot in the indicator
     * stands for one page.
     */
    private class IndicatorAd extends IndicatorViewPager.IndicatorViewPagerAdapter {
        public ArrayList<CartInfo.CartItem> data = new ArrayList<>();

        @Override
        public int getCount() {
            // Rounds up so that a partial page counts; 13 items give 3 pages and an empty list
            // gives 0.
            return (int) Math.ceil(data.size() / 6f);
        }

        @Override
        public View getViewForPage(int position, View convertView, ViewGroup container) {
            // The grid and its cell adapter are built only for a new page view; a recycled one
            // keeps them and is just refilled below.
            if (convertView == null) {
                ScrollerGridView grid = new ScrollerGridView(getHostActivity());
                convertView = grid;
                grid.setCacheColorHint(0);
                grid.setNumColumns(3);
                grid.setHorizontalSpacing(DensityUtils.dp2px(18));
                grid.setVerticalSpacing(DensityUtils.dp2px(18));

                // A transparent selector and a white background keep taps from tinting the cells.
                grid.setSelector(new ColorDrawable(0));
                grid.setBackgroundColor(0xffffffff);
                grid.setPadding(DensityUtils.dp2px(18), 0, DensityUtils.dp2px(18), 0);
                grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                grid.setAdapter(new ArrayAdapter<CartInfo.CartItem>(getHostActivity(),
                        R.layout.item_datail_recommend, R.id.tv1) {
                    @NonNull
                    @Override
                    public View getView(final int itemPosition, View convertView, @NonNull ViewGroup parent) {
                        if (convertView == null) {
                            convertView = layoutInflater.inflate(R.layout.item_datail_recommend, null);
                        }
                        UrlImageView cover = (UrlImageView) convertView.findViewById(R.id.imgMain);
                        // The cover height comes from adapter.recommendItemHeight, which
                        // createView computes before this row is shown.
                        cover.getLayoutParams().height = adapter.recommendItemHeight;
                        cover.setUrl(getItem(itemPosition).getItemCover());
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openRecommendItem(getItem(itemPosition));
                            }
                        });
                        return convertView;
                    }
                });
            }
            ScrollerGridView grid = (ScrollerGridView) convertView;
            ((ArrayAdapter<CartInfo.CartItem>) grid.getAdapter()).clear();
            // The slice runs from position*6 to the lesser of (position+1)*6 and the list size.
            // For example, with 13 items page 2 takes subList(12, 13), a single product.
            if (data.size() > (position + 1) * 6) {
                ((ArrayAdapter<CartInfo.CartItem>) grid.getAdapter()).addAll(data.subList(position * 6,
                        (position + 1) * 6));
            } else
                ((ArrayAdapter<CartInfo.CartItem>) grid.getAdapter()).addAll(data.subList(position * 6, data.size()));
            return convertView;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                // Each tab is a 5 dp dot with 2 dp margins on both sides.
                convertView = layoutInflater.inflate(R.layout.item_detail_indecator, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(5),
                        DensityUtils.dp2px(5));
                params.leftMargin = params.rightMargin = DensityUtils.dp2px(2);
                convertView.setLayoutParams(params);
            }
            return convertView;
        }
    }

    private void setupRecommendPager(ArrayList<CartInfo.CartItem> list, FixedIndicatorView indicator, ViewPager pager,
                                     View parentView, View v) {
        // A fresh pager adapter is built on every button press, and the new list is loaded into
        // it.
        IndicatorViewPager tab = new IndicatorViewPager(indicator, pager, false);
        IndicatorAd ad = new IndicatorAd();
        tab.setAdapter(ad);
        // Unchecks every button under this row's par1 before marking the pressed one selected.
        ViewUtils.setViewChecked(parentView.findViewById(R.id.par1), false);
        v.setSelected(true);
        ad.data.clear();
        ad.data.addAll(list);
        ad.notifyDataSetChanged();
        // Returns to the first page. The indicator is shown only with two or more pages and stays
        // INVISIBLE otherwise, so the row keeps its height.
        pager.setCurrentItem(0);
        indicator.setCurrentItem(0);
        if (ad.getCount() > 1) {
            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.INVISIBLE);
        }
    }

    private void toggleCollect(final boolean isCollect, final TextView v) {
        JsonObject postData = new JsonObject();
        // Any statistics map passed in the arguments is copied into the POST body.
        if (getArguments().getSerializable("statis") != null) {
            HashMap<String, String> map = (HashMap<String, String>) getArguments().getSerializable("statis");
            for (String key : map.keySet()) {
                postData.addProperty(key, map.get(key));
            }
        }
        // Adding sends "itemId" to the add URL; removing sends "itemIds" to the delete URL.
        postData.addProperty(isCollect ? "itemId" : "itemIds", item.getItemId());
        NetUtils.newPoster(getHostActivity()).setStringEntity(JsonUtils.toUrlParams(postData))
                .send(isCollect ? ApiUrls.collectAddUrl : ApiUrls.collectDeleteUrl,
                        new FragmentNetRequestCallback() {

                            @Override
                            protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                            }

                            @Override
                            protected void onSucceeded(ObjectContainer resp) {
                                // The button and item's collected flag change only on success, so
                                // a failed request leaves both as they were.
                                ViewUtils.setViewCheckedDeep(v, isCollect, true);
                                GoodsDetailFragment.this.item.setCollected(isCollect);
                                if (GoodsDetailFragment.this.item.isCollected()) {
                                    v.setText("已收藏");
                                } else {
                                    v.setText("收藏");
                                }
                            }
                        });
    }

    private void scrollListTo(int position) {
        // Offsetting by the top bar's height keeps the target row from sitting under the top bar.
        listView.smoothScrollToPositionFromTop(position, topBar.getHeight());
    }

    private void setItemDetail(ItemDetail item) {
        // A null detail shows the empty state, as a failed request does.
        if (item == null) {
            showEmptyState(true);
        } else {
            this.item = item;
            ImagePipeline pipeline = Fresco.getImagePipeline();
            // Every non-empty detail-picture URL is prefetched into both the bitmap and disk
            // caches before the rows that show them are bound.
            if (item.getPicDetails() != null) {
                for (String url : item.getPicDetails()) {
                    if (!TextUtils.isEmpty(url)) {
                        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH).build();
                        pipeline.prefetchToBitmapCache(request, null);
                        pipeline.prefetchToDiskCache(request, null);
                    }
                }
            }
            // A new adapter is built for each detail load. The bottom bar is set up after it,
            // because both need item, and the page is then tracked with the item's name and id.
            adapter = new Adapter();
            adapter.init();
            listView.setAdapter(adapter);
            initBottomBar();
            GrowingIOUtil.trackPage(this, "Item", item.getItemName(), item.getItemId()+"");
        }
    }

    private void updateTabState(int position) {
        // Unchecks every tab, then checks the chosen one; positions above 2 leave all tabs
        // unchecked.
        ViewUtils.setViewCheckedDeep(tabBar, false, true);
        if (position <= 2) {
            ViewUtils.setViewCheckedDeep(tabBar.getChildAt(position), true, true);
        }
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_goods_detail, null);

        // The guide overlay appears until its button is pressed, and that choice is stored as
        // "goodsDetailGuid2" in the "other_share" preferences file.
        if (!PrefsUtils.getBooleanFromFile("other_share", "goodsDetailGuid2", false)) {
            view.findViewById(R.id.parGuid).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tvGuid2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrefsUtils.putBooleanToFile("other_share", "goodsDetailGuid2", true);
                    contentView.findViewById(R.id.parGuid).setVisibility(View.GONE);
                }
            });
        }
        view.findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FragmentManager.getInstance() != null)
                    FragmentManager.getInstance().popTopFragment();
            }
        });
        view.findViewById(R.id.parCart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart opens only if checkLogin passes, and is shown without its bar view.
                if (userManager.checkLogin(FragmentManager.getInstance(), v)) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isShowBarView", false);
                    FragmentManager.getInstance().startFragment(
                            IntentHelper.getInstance().createSingleIntent(CartFragment.class, bundle, true), 300);
                }
            }
        });
        view.findViewById(R.id.imgSever).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat receives the goods id and, once the detail has loaded, the goods name.
                Map<String, String> map = new HashMap<String, String>();
                map.put("商品ID", goodsId);
                if (item != null) {
                    map.put("商品名", item.getItemName());
                }
                CustomerServiceManager.startChat(map, getHostActivity(), "商品详情");
            }
        });
        view.findViewById(R.id.imgShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DialogShare shareDialog = new DialogShare(getHostActivity());
                // The share view receives item as it is at tap time, which is still null before
                // the detail loads.
                shareDialog.getShareView().setGoodsDetail(item);
                shareDialog.getShareView().setFragment(GoodsDetailFragment.this);
                shareDialog.show();
            }
        });
        listView = (AbsPullToRefreshListView) view.findViewById(R.id.listView);
        addCartButton = (TextView) view.findViewById(R.id.addCart);
        cartNumView = (TextView) view.findViewById(R.id.cartNum1);
        topBar = view.findViewById(R.id.parTop);
        tabBar = (ViewGroup) view.findViewById(R.id.par1);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Once the header row leaves the top, the banner's playback is stopped.
                if (firstVisibleItem != 0) {
                    if (bannerView != null)
                        bannerView.stopPlayback();
                }
                // Once the header's top passes topBar height minus topOffset, the top bar is
                // checked and the tab bar shown. With a 150 px bar and a 1350 px offset that point
                // is -1200, when most of the banner has scrolled away.
                if (firstVisibleItem != 0
                        || (view.getChildCount() > 0 && view.getChildAt(0).getTop() < topBar.getHeight()
                        - topOffset)) {
                    ViewUtils.setViewCheckedDeep(topBar, true, true);
                    tabBar.setVisibility(View.VISIBLE);
                } else {
                    ViewUtils.setViewCheckedDeep(topBar, false, true);
                    tabBar.setVisibility(View.GONE);
                }
                // Starts at the header tab; the recommendations test runs after the details test,
                // so it wins when both match.
                int tabPosition = 0;
                if (adapter != null) {
                    int lastIndex = adapter.getCount() - 1;
                    // True when the row just before the details title has its bottom (top plus
                    // height) at or above the top bar's lower edge.
                    boolean atDetailPosition = firstVisibleItem == adapter.detailIndex - 1
                            && view.getChildAt(0).getTop() <= -(view.getChildAt(0).getHeight() - topBar.getHeight());
                    // The details tab covers first rows from detailIndex up to lastIndex - 2; with
                    // lastIndex 20, that means first rows 4 through 18 when detailIndex is 4.
                    if (adapter.detailIndex != -1
                            && ((firstVisibleItem >= adapter.detailIndex && firstVisibleItem < lastIndex - 1) || atDetailPosition)) {
                        tabPosition = 1;
                    }

                    // The recommendations tab applies once the first row reaches lastIndex - 2, or
                    // when the row two above recommendIndex has scrolled under the top bar.
                    boolean atRecommendPosition = firstVisibleItem == adapter.recommendIndex - 2
                            && view.getChildAt(0).getTop() < -(view.getChildAt(0).getHeight() - topBar.getHeight());
                    if (adapter.recommendIndex != -1
                            && ((firstVisibleItem >= lastIndex - 2) || atRecommendPosition)) {
                        tabPosition = 2;
                    }
                }
                updateTabState(tabPosition);
            }

        });
        // The header tab is selected at start; dismissLoadingDialog then attaches the tab click
        // handlers.
        updateTabState(0);
        dismissLoadingDialog();
        return new RefreshLoadLayout(getHostActivity(), null, view, null, null, null);
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        // On resume the badge is refreshed, animating only if the count text changed.
        refreshCartCount(false);
        if (bannerView != null)
            bannerView.resume();
    }

    private void refreshCartCount(final boolean anim) {
        OrderCountManager.sendOrderCount(new SessionCallback() {

            @Override
            protected void onSuccess(ObjectContainer container) {
                // An empty response leaves the badge unchanged.
                if (!container.getValues().isEmpty()) {
                    BaseNetResult result = (BaseNetResult) container.getResult();
                    int cartCount = result.cartCount;
                    updateCartBadge(cartCount, anim);
                }
            }
        }, 1);
    }

    @Override
    public void onFragmentPaused() {
        super.onFragmentPaused();
        if (bannerView != null)
            bannerView.pause();
    }

    @Override
    public boolean isTransitionEnabled() {
        // With a banner present, the banner's canScroll decides whether transitions are enabled.
        if (bannerView != null)
            return bannerView.canScroll();
        return super.isTransitionEnabled();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        goodsId = getArguments().getString("goodsID");
        // Computed here, before any scrolling, because the scroll listener compares against it.
        topOffset = (int) (DeviceUtils.getScreenWidth(getHostActivity()) * 1.25f);
    }
}
