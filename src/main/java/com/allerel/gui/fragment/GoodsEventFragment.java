/*
 * Shows a two-column grid of goods for an event page or a brand page, loaded page by page from a
 * search endpoint. createContentView builds the header stack (title bar, zoomable banner image,
 * filter header) and wraps the list in a RefreshLoadLayout, and onAttach must run first because it
 * reads the arguments and screen size that layout uses. The filter view reports query changes
 * through onChange and header data through onData. postLazyLoad sends the request, and its
 * callback appends results to goodsItems, which GoodsAdapter pairs into rows. The scroll listener
 * slides the title bar out of view and asks for more pages, while filterGeneration lets responses
 * to an outdated filter be dropped.
 */
package com.allerel.gui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.common.gui.widget.PageInfoView;
import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.DeviceUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsPullToRefreshListView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.gui.widget.TitleView;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.statis.StatisParams;
import com.allerel.gui.fragment.goods.CartInfo;
import com.allerel.gui.fragment.goods.GoodsDetailFragment;
import com.allerel.gui.widget.FilterView;
import com.allerel.gui.widget.PullToZoomImage;
import com.allerel.gui.widget.PullToZoomView;
import com.allerel.gui.widget.SelectCardView;
import com.allerel.gui.widget.dialog.DialogShare;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.BaseSelect;
import com.allerel.obj.FilterBean;
import com.allerel.util.GrowingIOUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动专场与品牌的商品列表页
 */
public class GoodsEventFragment extends BaseFragment implements RefreshLoadLayout.OnRefreshLoadListener {
    /**
     * Static, so it is shared by every instance; onAttach sets it and createContentView uses it as
     * the width of the banner header.
     */
    private static int screenWidth;
    /**
     * Height of each cell image: 1.4 times half the screen width, e.g. a 1080px screen gives 540 *
     * 1.4 = 756px; set in onAttach before any holder is created.
     */
    private static int imageHeight;
    /**
     * Read from the "goodsEventObj" argument; sent as the param query value and embedded in the
     * share URL.
     */
    private String eventParam;
    private GoodsAdapter adapter;
    /**
     * Flat list of goods, shown two per row. When a result is empty it holds a single placeholder
     * flagged isNoGoods.
     */
    private List<CartInfo.CartItem> goodsItems = new ArrayList<>();
    private View filterHeaderView;
    private LinearLayout brandInfoLayout;
    private LinearLayout headerContainer;
    private PullToZoomView pullToZoomView;
    private PageInfoView pageInfoView;
    private View titleLayout;
    private TitleView titleView;
    private FilterView filterView;
    private AbsListView.OnScrollListener scrollListener;
    private String source;
    private FrameLayout eventLayout;
    private PullToZoomImage headerImage;
    /**
     * Copied from each response and sent back with the next request; starts empty.
     */
    private String searchTime = "";
    /**
     * 1-based page sent to the server; reset to 1 on each filter change and advanced by
     * loadNextPage.
     */
    private int currentPage = 1;
    /**
     * Header data from onData; while null, sharing is refused and postLazyLoad also hands the
     * filter view its params.
     */
    private FilterBean filterBean;
    /**
     * Either empty or starting with "&", so it can be appended straight onto the query string.
     */
    private String filterParams = "";
    private boolean isBrand = false;
    /**
     * Bumped on each filter change; every request captures the value it started with so later
     * responses can be matched against it.
     */
    private int filterGeneration = 0;
    

    /**
     * Has no bounds check of its own; loadMoreIfNeeded is the caller that checks the page against
     * the total.
     */
    private void loadNextPage() {
        currentPage++;
        postLazyLoad();
    }

    private void showShareDialog() {
        if (filterBean == null) {
            ToastUtils.showToast("分享数据有误");
            return;
        }
        final DialogShare shareView = new DialogShare(getHostActivity());
        // The share link carries source ("brand" in brand mode) and eventParam, so it points back
        // to this same listing; the title and description come from the header data.
        shareView.getShareView().setShareUrl(ApiUrls.activityUrl2 + "?source=" + (isBrand ? "brand" : source) + "&param=" + eventParam,
                filterBean.getShowTitle(), filterBean.getDesc());
        shareView.show();
    }

    private void setupListScroll() {
        // In brand mode the title height is only known after layout, so after a 50ms delay the
        // list header is placed below text1 and the list and header container are pushed down by
        // the title height.
        if (isBrand) {
            titleView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View head = refreshLayout.findViewById(R.id.layout_pl);
                    ((RelativeLayout.LayoutParams)head.getLayoutParams()).addRule(RelativeLayout.BELOW, android.R.id.text1);
                    head.requestLayout();
                    ((FrameLayout.LayoutParams) pullToZoomView.getLayoutParams()).topMargin = titleView.getHeight();
                    ((LinearLayout.LayoutParams) headerContainer.getLayoutParams()).topMargin = titleView.getHeight();
                }
            }, 50);
        }
        // Hides the title bar by giving it a negative top margin as the list scrolls down, and
        // restores it to 0 on scrolling up.
        scrollListener = new AbsListView.OnScrollListener() {
            // The view that moves: the bare title view in brand mode or when there is no wrapper,
            // otherwise the wrapper holding the title.
            View hide = isBrand || titleLayout == null ? titleView : titleLayout;

            // Acts only when the margin actually changes, which avoids a relayout on every scroll
            // callback. In brand mode the header container follows, so it stays just under the
            // bar.
            private void setTopMargin(int margin) {
                if (topMargin != margin) {
                    if (hide.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) hide.getLayoutParams();
                        topMargin = margin;
                        lp.topMargin = margin;
                    } else if (hide.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) hide.getLayoutParams();
                        topMargin = margin;
                        lp.topMargin = margin;
                    }
                    hide.requestLayout();
                    if (isBrand) {
                        ((LinearLayout.LayoutParams) headerContainer.getLayoutParams()).topMargin = margin + hide.getHeight();
                        headerContainer.requestLayout();
                    }
                }
            }

            // Baseline position 2 is the first position past the top items; lastItem remembers the
            // last first-visible position so the scroll direction can be found.
            private int lastItem = 2;
            // Cached margin of the hidden view, compared before any change is made.
            private int topMargin;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Passes the adapter row just past the last visible one, with header views
                // subtracted, so paging counts only goods rows.
                loadMoreIfNeeded(firstVisibleItem + visibleItemCount - pullToZoomView.getPullRootView().getHeaderViewsCount());
                // Near the top of the list the bar is always fully shown.
                if (firstVisibleItem < 2) {
                    setTopMargin(0);
                    lastItem = 2;
                    return;
                }
                if (pullToZoomView.getPullRootView().getChildCount() == 0) {
                    lastItem = 2;
                    return;
                }
                // At position 2 the bar tracks the first child's top offset pixel by pixel,
                // clamped to the bar height, e.g. height 120 with offset -50 gives margin -50, and
                // offset -200 gives -120.
                if (firstVisibleItem == 2) {
                    int height = hide.getHeight();
                    int offset = pullToZoomView.getPullRootView().getChildAt(0).getTop();
                    // When coming back from further down (lastItem > 2) with the bar already fully
                    // shown or hidden, the state is kept. lastItem resets to 2 once the child is
                    // flush at offset 0.
                    if (topMargin == 0 && lastItem > 2) { //向上滑动为负
                        if (offset == 0) {
                            lastItem = 2;
                        }
                        return;
                    } else if (topMargin == -height && lastItem > 2) {
                        lastItem = 2;
                        return;
                    }
                    if (offset < -height) offset = -height;
                    setTopMargin(offset);
                }
                // Past that point the bar snaps instead of sliding, e.g. lastItem 5 and first item
                // 7 gives diff 2, so the bar hides and lastItem becomes 7. A negative diff shows
                // the bar again.
                int diff = firstVisibleItem - lastItem;
                if (diff > 0) {
                    setTopMargin(-hide.getHeight());
                    lastItem = firstVisibleItem;
                } else if (diff < 0) {
                    setTopMargin(0);
                    lastItem = firstVisibleItem;
                }
            }

        };
        // Handed to pullToZoomView, which must already exist; createContentView builds it before
        // onViewCreated runs this.
        pullToZoomView.setScrollListener(scrollListener);
    }

    private void openGoodsDetail(CartInfo.CartItem item) {
        Bundle arg = new Bundle();
        // Only the item id travels under "goodsID", together with the statistics arguments copied
        // from this fragment.
        arg.putString("goodsID", item.getItemId());
        StatisParams.copyStatis(getArguments(), arg);
        FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(GoodsDetailFragment.class, arg, true), 300L);
    }

    /**
     * Views for one row of two cells. The left cell uses text1-3, history1, img1 and labs1; the
     * right cell uses text4-6, history2, img2 and labs2.
     */
    private class GoodsHolder {
        TextView text1, text2, text3, text4, text5, text6, history1, history2;
        ImageView img1, img2;
        View item1, item2;
        SelectCardView labs1, labs2;

        /**
         * Runs once per inflated row: it looks up the views, fixes both image heights to
         * imageHeight, and sets the label cards to a single line with label views built by
         * CartInfo.Labs.
         */
        public GoodsHolder init(View convertView) {
            text1 = (TextView) convertView.findViewById(R.id.text1);
            text2 = (TextView) convertView.findViewById(R.id.text2);
            text3 = (TextView) convertView.findViewById(R.id.text3);
            text4 = (TextView) convertView.findViewById(R.id.text4);
            text5 = (TextView) convertView.findViewById(R.id.text5);
            text6 = (TextView) convertView.findViewById(R.id.text6);
            history1 = (TextView) convertView.findViewById(R.id.history1);
            history2 = (TextView) convertView.findViewById(R.id.history2);
            img1 = (ImageView) convertView.findViewById(R.id.img1);
            img2 = (ImageView) convertView.findViewById(R.id.img2);
            item1 = convertView.findViewById(R.id.item1);
            item2 = convertView.findViewById(R.id.item2);
            img1.getLayoutParams().height = imageHeight;
            img2.getLayoutParams().height = imageHeight;
            labs1 = (SelectCardView) convertView.findViewById(R.id.card1);
            labs2 = (SelectCardView) convertView.findViewById(R.id.card2);
            labs1.setSingleLine(true);
            labs2.setSingleLine(true);
            labs2.setItemMargins(0, 2, 4, 2);
            labs1.setItemMargins(0, 2, 4, 2);

            labs1.setItemViewBuilder(new SelectCardView.ItemViewBuilder() {
                @Override
                public View getItemView(BaseSelect item) {
                    return CartInfo.Labs.getLabelView(getHostActivity(), (CartInfo.Labs) item);
                }
            });
            labs2.setItemViewBuilder(new SelectCardView.ItemViewBuilder() {
                @Override
                public View getItemView(BaseSelect item) {
                    return CartInfo.Labs.getLabelView(getHostActivity(), (CartInfo.Labs) item);
                }
            });
            return this;
        }

        /**
         * second is null only for the last row of an odd-sized list. INVISIBLE keeps the right
         * cell's space in the layout while hiding it.
         */
        public void init(CartInfo.CartItem first, CartInfo.CartItem second) {
            if (second == null) {
                item2.setVisibility(View.INVISIBLE);
            } else {
                // The click reads the item from the view tag, so a recycled row opens the item it
                // is currently bound to.
                item2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openGoodsDetail((CartInfo.CartItem) view.getTag());
                    }
                });
                item2.setTag(second);
                item2.setVisibility(View.VISIBLE);
                text4.setText(second.getItemName());
                // Labels take precedence over sale progress: both start hidden, labels show when
                // non-null, and otherwise the progress text shows if it is non-empty.
                labs2.setVisibility(View.GONE);
                text5.setVisibility(View.GONE);
                if (second.getLabels() != null) {
                    labs2.setItems(second.getLabels());
                    labs2.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(second.getSaleProgress())) {
                    text5.setText(second.getSaleProgress());
                    text5.setVisibility(View.VISIBLE);
                }
                // The text is set again here whatever the outcome above, but visibility is still
                // decided by the branch.
                text5.setText(second.getSaleProgress());
                text6.setText(second.getSalePriceView());
                history2.setText(second.getSaleAmountView());
                ((UrlImageView) img2).setUrl(second.getItemCover());
                // The img4 marker shows only for items flagged to show a video.
                item2.findViewById(R.id.img4).setVisibility(second.isShowItemVideo() ? View.VISIBLE : View.GONE);
            }
            item1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openGoodsDetail((CartInfo.CartItem) view.getTag());
                }
            });
            item1.setTag(first);
            text1.setText(first.getItemName());
            // Same precedence as the right cell: labels first, else the non-empty sale progress.
            labs1.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);
            if (first.getLabels() != null) {
                labs1.setItems(first.getLabels());
                labs1.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(first.getSaleProgress())) {
                text2.setText(first.getSaleProgress());
                text2.setVisibility(View.VISIBLE);
            }
            text3.setText(first.getSalePriceView());
            history1.setText(first.getSaleAmountView());
            ((UrlImageView) img1).setUrl(first.getItemCover());
            // img3 marks the left cell's video items the same way img4 does for the right cell.
            item1.findViewById(R.id.img3).setVisibility(first.isShowItemVideo() ? View.VISIBLE : View.GONE);
        }

    }

	@Override
	protected boolean dispatchBackground() {
		return true;
	}

    /**
     * Each row holds two goods, so the count is ceil(size / 2), e.g. 5 items give 3 rows, the last
     * with no second item.
     */
    private class GoodsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return (int) Math.ceil(goodsItems.size() / 2f);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Two view types keep the empty-result view and goods rows from being recycled into each
         * other.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is the isNoGoods placeholder, which is the only element whenever it is
            // present.
            return goodsItems.get(position).isNoGoods() ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 1) {
                // The empty view is inflated fresh each time rather than reusing convertView.
                convertView = layoutInflater.inflate(R.layout.layout_empty, null);
                ((TextView) convertView.findViewById(R.id.text1)).setText("亲,没有找到商品呢~\n去掉点筛选条件试试看吧!");
                ((ImageView) convertView.findViewById(R.id.img)).setImageResource(R.mipmap.icon_sousuowujieguo);
            } else {
                // Row p covers items 2p and 2p+1, e.g. row 2 shows items 4 and 5.
                CartInfo.CartItem first = goodsItems.get(position * 2);
                CartInfo.CartItem second = null;
                if (goodsItems.size() > position * 2 + 1) {
                    second = goodsItems.get(position * 2 + 1);
                }
                GoodsHolder holder = null;
                // A recycled row brings its holder in its tag. Without one, a new row is inflated
                // and its holder is built once and stored.
                if (convertView != null) {
                    holder = (GoodsHolder) convertView.getTag();
                }
                if (holder == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods_event, null);
                    holder = new GoodsHolder().init(convertView);
                    convertView.setTag(holder);
                }
                holder.init(first, second);
            }
            return convertView;
        }

    }

    /**
     * Brand mode only: sets the brand name and rebuilds one cell per value, removing old cells
     * first so repeated calls do not stack them.
     */
    private void bindFilter(FilterBean filterBean) {
        if (filterBean == null) return;
        brandInfoLayout.removeAllViews();
        ((TextView)eventLayout.findViewById(R.id.brandName)).setText(filterBean.getTitle());
        for (FilterBean item : filterBean.getValues()) {
            View tv = layoutInflater.inflate(R.layout.item_detail_brandinfo, null);
            // Each cell is inserted at index 0, so cells appear in reverse order of getValues;
            // weight 1 gives them equal widths.
            brandInfoLayout.addView(tv, 0, LinearLayout.LayoutParams.WRAP_CONTENT);
            ((LinearLayout.LayoutParams)tv.getLayoutParams()).weight = 1;
            ((TextView) tv.findViewById(R.id.tvMain)).setText(item.getValue());
            ((TextView) tv.findViewById(R.id.tvSecond)).setText(item.getKey());
        }
    }

    /**
     * Fires only when index equals exactly page * 20 - 10. A request of 40 items fills 20 two-item
     * rows, so page 1 triggers at row 10, halfway through, and page 2 at row 30.
     */
    private void loadMoreIfNeeded(int index) {
        RefreshLoadLayout froot = (RefreshLoadLayout) getContentView();
        if (index == froot.getCurrentPage() * 20 - 10) {
            int page = froot.getCurrentPage() + 1;
            // Stops once the next page would pass the total reported by the last response.
            if (page <= pageInfoView.getTotalPage()) {
                froot.setCurrentPage(page);
                onLoading(page, 20);
            }
        }
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        eventLayout = (FrameLayout) layoutInflater.inflate(R.layout.fm_goods_event, null);
        // The title text depends on isBrand, which onAttach has already set at this point.
        titleView = new TitleViewBuilder(hostContext)
                .showRightButton()
                .title(isBrand ? "优选制造商" : "专场详情")
                .leftImage(R.mipmap.icon_arrow_left)
                .getTitleView();
        titleView.setFitsSystemWindows(true);
        headerContainer = new LinearLayout(getHostActivity());
        // Brand mode uses a 1px white spacer as the header and shows the brand block. Event mode
        // wraps the title in its own frame, with back and share buttons.
        if (isBrand) {
            View paddingHeader = new View(getHostActivity());
            paddingHeader.setBackgroundColor(Color.WHITE);
            headerContainer.addView(paddingHeader, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            eventLayout.findViewById(R.id.brandContent).setVisibility(View.VISIBLE);
        } else {
            FrameLayout goodsEventTitle = (FrameLayout) layoutInflater.inflate(R.layout.title_goods_event, null);
            goodsEventTitle.findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back closes this page by popping the top fragment.
                    FragmentManager.getInstance().popTopFragment();
                }
            });
            goodsEventTitle.findViewById(R.id.imgShare).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showShareDialog();
                }
            });
            titleView.setId(R.id.par5);
            goodsEventTitle.addView(titleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleLayout = goodsEventTitle;
            headerContainer.addView(goodsEventTitle, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        brandInfoLayout = (LinearLayout) eventLayout.findViewById(R.id.brandInfo);
        pullToZoomView = (PullToZoomView) eventLayout.findViewById(R.id.listView);
        pullToZoomView.setTitleView(headerContainer);
        pullToZoomView.getPullRootView().setDivider(null);
        pullToZoomView.getPullRootView().setCacheColorHint(0);
        pullToZoomView.getPullRootView().setSelector(new ColorDrawable(0));

        // The filter header is added as a non-selectable list header and also registered so the
        // list can scroll to it.
        filterHeaderView = layoutInflater.inflate(R.layout.header_event_time, null);
        pullToZoomView.setFilterHeader(filterHeaderView);
        pullToZoomView.getPullRootView().addHeaderView(filterHeaderView, null, false);
        headerImage = (PullToZoomImage) eventLayout.findViewById(R.id.eventHeaderImg);
        headerImage.setOnBitmapListener(new PullToZoomImage.OnBitmap() {

            @Override
            public void onBitmap(int width, int height) {
                // The banner header is never shorter than 100dp, whatever the loaded bitmap's
                // height.
                if (height <= DensityUtils.dip2px(100)) height = DensityUtils.dip2px(100);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(screenWidth, height);
                pullToZoomView.setHeaderLayoutParams(layoutParams);
            }
        });
        // Until the banner loads, the header uses a 16:10 ratio, e.g. 1080px wide gives 675px.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(screenWidth, (int)(screenWidth / 16f * 10));
        pullToZoomView.setHeaderLayoutParams(layoutParams);

        filterView = (FilterView) filterHeaderView.findViewById(R.id.filterView);
        filterView.setChangeListener(new FilterView.OnParamsChangeListener() {

            @Override
            public void onChange(String param) {
                // A non-empty param gets a leading "&" so postLazyLoad can append it directly.
                if (!TextUtils.isEmpty(param)) param = "&" + param;
                currentPage = 1;
                // Going back to page 1 and bumping the generation makes pending responses for the
                // old filter get ignored.
                filterGeneration++;
                filterParams = param;
                lazyLoad();
            }

            @Override
            public void onData(FilterBean info) {
                // Null data leaves the header and share state unchanged.
                if (info != null) {
                    filterBean = info;
                    headerImage.setSizedUrl(DeviceUtils.getScreenWidth(getHostActivity()), 0, info.getBanner());
                    // An empty title collapses its row to 1px instead of removing it.
                    if (TextUtils.isEmpty(info.getTitle())) {
                        filterHeaderView.findViewById(R.id.parSecTitle).getLayoutParams().height = 1;
                    } else {
                        filterHeaderView.findViewById(R.id.parSecTitle).getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    }
                    ((TextView) filterHeaderView.findViewById(R.id.text1)).setText(info.getTitle());
                    ((TextView) filterHeaderView.findViewById(R.id.text2)).setText(info.getDesc());
                    GrowingIOUtil.trackPage(GoodsEventFragment.this, isBrand ? "brand" : source, info.getTitle(), eventParam);
                    if (isBrand) {
                        bindFilter(info.getExtendInfo());
                    } else if(titleLayout != null && titleView.getHeight() != 0) {
                        View topView = titleLayout.findViewById(R.id.parTop);
                        topView.getLayoutParams().height = titleView.getHeight();
                        topView.requestLayout();
                    }
                    if(!TextUtils.isEmpty(info.getShowTitle())) {
                        titleView.setTitle(info.getShowTitle());
                    }
                    // The filter container is 1px plus 45dp, plus another 45dp when a market row
                    // exists, e.g. at density 3: 1 + 135 + 135 = 271px.
                    int height = 1;
                    height += DensityUtils.dip2px(45);
                    if(filterView.hasMarket()) height += DensityUtils.dip2px(45);
                    ((ViewGroup)filterView.getParent()).getLayoutParams().height = height;
                    // The share button appears only when source is "activity" or "brand".
                    if("activity".equals(source) || "brand".equals(source)) {
                        titleView.setRightImageRes(R.mipmap.ic_detail_share_white);
                        titleView.setRightButtonClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showShareDialog();
                            }
                        });
                        if(titleLayout != null) titleLayout.findViewById(R.id.imgShare).setVisibility(View.VISIBLE);
                    }
                }
            }

        });
        pullToZoomView.setFilter(filterView);
        adapter = new GoodsAdapter();
        pullToZoomView.setAdapter(adapter);
        // The RefreshLoadLayout receives the title view only in brand mode, and this fragment as
        // its load listener.
        RefreshLoadLayout refreshLoadLayout = new RefreshLoadLayout(hostContext, isBrand ? titleView : null, eventLayout, null, pullToZoomView, this);
        pageInfoView = new PageInfoView(getHostActivity());
        refreshLoadLayout.setPageInfoView(pageInfoView);
        ((AbsPullToRefreshListView) pullToZoomView.getPullRootView()).setPageChangeListener(pageInfoView);
        return refreshLoadLayout;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        eventParam = getArguments().getString("goodsEventObj");
        // source defaults to "activity" and isBrand to false when the arguments omit them.
        source = getArguments().getString("source", "activity");
        isBrand = getArguments().getBoolean("is_brand", false);
        screenWidth = DeviceUtils.getScreenWidth(activity);
        //图片高度
        imageHeight = (int)(((DensityUtils.getScreenWidth(getHostActivity()) / 2) - DensityUtils.dip2px(0)) * 1.4);
    }

    /**
     * The page and pageSize given here are ignored; loading always advances this fragment's own
     * currentPage.
     */
    @Override
    public void onLoading(int page, int pageSize) {
        loadNextPage();
    }

    @Override
    public void onRefreshing(int page, int pageSize) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNeedsVisibilityCheck(true);
        // Must come after the content view exists, since the listener reads pullToZoomView and the
        // title views.
        setupListScroll();
    }

    @Override
    protected boolean shouldNotifyViewCreate() {
        return false;
    }

    @Override
    protected boolean postLazyLoad() {

        // Captured now so the callback can tell whether a filter change happened while the request
        // was in flight.
        final int generation = filterGeneration;
        // The page size is fixed at 40 items, which matches the 20 rows per page assumed in
        // loadMoreIfNeeded.
        String param = "?currentPage=" + currentPage + "&itemPerPage=" + 40
                + "&source=" + (isBrand ? "brand" : source) + "&param=" + eventParam
                + filterParams;
        NetUtils.newGetter(getHostActivity())
                .addQueryStringParameter("extra", getArguments().getString("extra"))
                .addQueryStringParameter("context", getArguments().getString("context"))
                .addQueryStringParameter("searchTime", searchTime)
                .send(ApiUrls.searchItemsUrl + param, new FragmentNetRequestCallback() {

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                        // Only a failure on the first page re-arms the visibility check; failures
                        // on later pages change nothing here.
                        if (currentPage == 1) setNeedsVisibilityCheck(true);
                    }

                    @Override
                    protected Class getClassT() {
                        return CartInfo.GoodsList.class;
                    }

                    @Override
                    public boolean getUseJsonParse() {
                        return true;
                    }

                    @Override
                    protected void onSucceeded(ObjectContainer oc) {
                        // Drops a response when the filter changed after the request was sent, so
                        // old results are not mixed into the new list.
                        if (generation != filterGeneration) return;
                        ((RefreshLoadLayout)getContentView()).setHasMore(false);
                        if (currentPage == 1 && isBrand) {
                            // A zero first position takes the below-2 branch in onScroll and
                            // resets the brand title bar to margin 0. The negative index it passes
                            // never matches the paging trigger.
                            scrollListener.onScroll(null, 0, 0, 0);
                        }
                        // The first page replaces the list and resets the layout's page counter,
                        // so loadMoreIfNeeded thresholds start over from page 1.
                        if (currentPage == 1) {
                            goodsItems.clear();
                            ((RefreshLoadLayout)getContentView()).setCurrentPage(1);
                        }
                        CartInfo.GoodsList cl = (CartInfo.GoodsList) oc.getResult();
                        if(cl != null) {
                            searchTime = cl.searchTime;
                            pageInfoView.setTotalPage(cl.totalPage);
                        }
                        if (cl != null && cl.result != null) {
                            goodsItems.addAll(cl.result);
                        }
                        // The placeholder makes the adapter return one row of type 1, which shows
                        // the empty view.
                        if (goodsItems.isEmpty()) {
                            CartInfo.CartItem item = new CartInfo.CartItem();
                            item.setNoGoods(true);
                            goodsItems.add(item);
                        }
                        if(cl == null || cl.result == null || cl.result.size() < 40)
                            ((RefreshLoadLayout)getContentView()).setHasMore(true);
                        adapter.notifyDataSetChanged();
                        if (currentPage == 1) {
                            // After a first page loads, the list jumps to the filter header rather
                            // than staying at its old position.
                            pullToZoomView.scrollToFilter();
                        }
                    }

                });
        // Until header data arrives, each load also passes the filter view its params, built from
        // source, eventParam, and the extra and context arguments.
        if (filterBean == null) {
            String myParam = "&" + GeneralClickAction.buildExtraJson(getArguments().getString("extra"), getArguments().getString("context"));
            filterView.setParams("source=" + (isBrand ? "brand" : source) + "&param=" + eventParam + myParam);
        }
        return true;
    }


}
