/*
 * Shows a product search result grid for one category or a passed-in query, with a title bar and a
 * filter panel stacked above it that the user can narrow results with. onAttach builds the fixed
 * query part from the fragment arguments, createContentView wires the filter, adapter and
 * pull-to-refresh container, and onViewCreated adds the scroll listener and a spacer header row.
 * loadGoods fetches pages of 20 items, replacing the list for page 1 and appending for later
 * pages. The scroll listener both triggers the next page and slides the title bar out of view as
 * the grid scrolls down.
 */
package com.allerel.gui.fragment.category;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.common.gui.widget.PageInfoView;
import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.NetUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsPullToRefreshGridView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.gui.widget.TitleView;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.statis.StatisParams;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.GeneralClickAction;
import com.allerel.gui.fragment.goods.CartInfo;
import com.allerel.gui.fragment.goods.GoodsDetailFragment;
import com.allerel.gui.widget.FilterView;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.FilterBean;
import com.allerel.obj.HolderDefault;

public class CategoryGoods extends BaseFragment implements
        RefreshLoadLayout.OnRefreshLoadListener {

    private AbsPullToRefreshGridView gridView;

    private FilterView filterView;

    private View scrollSpacer;
    private MyScrollerListener scrollListener;
    private PageInfoView pageInfoView;
    private TitleView titleView;

    /**
     * Holds the loaded items plus, when nothing was found, a single placeholder item flagged as
     * no-goods.
     */
    private ArrayAdapter<CartInfo.CartItem> goodsAdapter;

    /**
     * Filter query suffix, kept with a leading "&" so it can be appended directly after
     * baseParams.
     */
    private String filterParams = "";
    private String baseParams = "";
    /**
     * Token echoed back from the previous response and sent with each request; starts empty for
     * the first search.
     */
    private String searchTime = "";
    private CategoryFragment.HeaderBean headerBean;

    /**
     * Requests page showPage with 20 items per page; more is false for a fresh load that replaces
     * the list and true for appending the next page.
     */
    private void loadGoods(final int showPage, final boolean more) {
        NetUtils.newGetter(getHostActivity())
                .addQueryStringParameter("searchTime", searchTime)
                .send(ApiUrls.searchItemsUrl + "?currentPage=" + showPage + "&itemPerPage=20&"
                                + baseParams + filterParams,
                        new FragmentNetRequestCallback() {

                            @Override
                            protected Class getClassT() {
                                return CartInfo.GoodsList.class;
                            }

                            @Override
                            public boolean getUseJsonParse() {
                                return true;
                            }

                            @Override
                            protected void onFailed(HttpException httpException,
                                                    String errtype,
                                                    String errmsg) {
                                // A failed first page shows the empty state, while a failed later
                                // page rolls the current page back so the same page can be
                                // requested again.
                                if (!more) {
                                    showEmptyState(true);
                                } else {
                                    ((RefreshLoadLayout) getContentView()).setCurrentPage(showPage - 1);
                                }
                            }

                            @Override
                            protected void onSucceeded(ObjectContainer response) {
                                ((RefreshLoadLayout) getContentView())
                                        .setHasMore(false);
                                // A fresh load resets the title slide state so the bar is fully
                                // shown and the next scroll starts from item 0.
                                if (!more) {
                                    scrollListener.setTopMargin(0);
                                    scrollListener.lastItem = 0;
                                }
                                if (!more) {
                                    ((RefreshLoadLayout) getContentView())
                                            .setHasMore(false);
                                    // Clearing and resetting to page 1 happens only after the
                                    // response arrives, so the old items stay visible while the
                                    // request is running.
                                    goodsAdapter.clear();
                                    ((RefreshLoadLayout) getContentView())
                                            .setCurrentPage(1);
                                }
                                CartInfo.GoodsList result = (CartInfo.GoodsList) response
                                        .getResult();
                                if (result != null) {
                                    searchTime = result.searchTime;
                                    pageInfoView.setTotalPage(result.totalPage);
                                }
                                if (result != null && result.result != null) {
                                    goodsAdapter.addAll(result.result);
                                }
                                // An empty result swaps to a single column holding one placeholder
                                // item, so the adapter is never empty and the grid's own empty
                                // view does not show.
                                if (goodsAdapter.isEmpty()) {
                                    gridView.setNumColumns(1);
                                    CartInfo.CartItem cartItem = new CartInfo.CartItem();
                                    cartItem.setNoGoods(true);
                                    goodsAdapter.add(cartItem);
                                    getContentView().setCanMoveUp(true);
                                } else {
                                    gridView.setNumColumns(2);
                                    // setHasMore(true) is called only when the page held fewer
                                    // than 20 items or none; a full page leaves the false value
                                    // set at the top of this method.
                                    if (result == null
                                            || result.result == null
                                            || result.result.size() < 20) {
                                        ((RefreshLoadLayout) getContentView())
                                                .setHasMore(true);
                                    }
                                }
                                goodsAdapter.notifyDataSetChanged();
                                if (!more) {
                                    // Invalidating after a fresh load makes the grid drop recycled
                                    // views from the previous list.
                                    goodsAdapter.notifyDataSetInvalidated();
                                }
                            }
                        });
    }


    /**
     * Asks for the next page once the last visible item index equals currentPage * 20 - 10, that
     * is halfway through the newest page: item 10 on page 1, item 30 on page 2. The test is exact
     * equality, so it fires only when scrolling lands on that index.
     */
    private void loadMoreIfNeeded(int lastVisibleItem) {
        RefreshLoadLayout frameLayout = (RefreshLoadLayout) getContentView();
        if (lastVisibleItem == frameLayout.getCurrentPage() * 20 - 10) {
            int currentPage = frameLayout.getCurrentPage() + 1;
            // Stops at the total page count reported by the last response; the page number is
            // advanced before loading so a repeated hit on the same index asks for the following
            // page instead.
            if (currentPage <= pageInfoView.getTotalPage()) {
                frameLayout.setCurrentPage(currentPage);
                onLoading(currentPage, 20);
            }
        }
    }

    private View headerLayout;


    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater,
                                              ViewGroup container,
                                              Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_category_goods, null);
        gridView = (AbsPullToRefreshGridView) view.findViewById(R.id.gridView);

        // baseParams is already set here because onAttach runs before the view is created.
        filterView = new FilterView(getHostActivity());
        filterView.setParams(baseParams);
        filterView.setChangeListener(new FilterView.OnParamsChangeListener() {

            // Called when the filter has its data; updates the shown title and keeps
            // headerBean.name in step with it.
            @Override
            public void onData(FilterBean bean) {
                if (bean != null && !TextUtils.isEmpty(bean.getShowTitle())) {
                    titleView.setTitle(bean.getShowTitle());
                    headerBean.name = bean.getShowTitle();
                }
                // The 50 ms delay lets the header finish its layout so its measured height is
                // non-zero before it is copied.
                scrollSpacer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((LinearLayout.LayoutParams) scrollSpacer.getLayoutParams()).topMargin = headerLayout.getHeight();
                        scrollSpacer.requestLayout();
                        scrollSpacer.getParent().requestLayout();
                        goodsAdapter.notifyDataSetChanged();
                        View childAt = titleView;
                        ((LinearLayout.LayoutParams) childAt.getLayoutParams()).topMargin = 0;
                        childAt.requestLayout();
                    }
                }, 50L);
            }


            @Override
            public void onChange(String filterParams) {
                // An empty filter string leaves the previous filterParams unchanged; any change
                // reloads from page 1 as a fresh load.
                if (!TextUtils.isEmpty(filterParams)) {
                    CategoryGoods.this.filterParams = "&" + filterParams;
                }
                CategoryGoods.this.loadGoods(1, false);
            }
        });

        goodsAdapter = new ArrayAdapter<CartInfo.CartItem>(getHostActivity(), R.layout.item_cart_type1, R.id.tvMain) {
            // Cover height is 70% of the screen width less 15dp; on a 1080px wide screen at
            // density 3 this is (1080 - 45) * 0.7 = 724px.
            private int imgHeight = (int) ((DensityUtils.getScreenWidth(getHostActivity()) - DensityUtils.dpToPx(15.0F)) * 0.7);
            private int padX = DensityUtils.dpToPx(5.0F);

            // Type 1 is the no-goods placeholder and type 0 a normal product, so the grid never
            // recycles one kind of row as the other.
            @Override
            public int getItemViewType(int position) {
                return getItem(position).isNoGoods() ? 1 : 0;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @NonNull
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The placeholder row is inflated fresh each time and ignores convertView.
                if (getItemViewType(position) == 1) {
                    convertView = LayoutInflater.from(getHostActivity()).inflate(R.layout.layout_empty, null);
                    ((TextView) convertView.findViewById(R.id.text1)).setText("亲,没有找到商品呢~\n去掉点筛选条件试试看吧!");
                    ((ImageView) convertView.findViewById(R.id.img)).setImageResource(R.mipmap.icon_sousuowujieguo);
                    return convertView;
                }
                if (convertView == null) {
                    // ArrayAdapter inflates item_cart_type1 and fills R.id.tvMain; the holder is
                    // built once per new view and reused through the tag.
                    convertView = super.getView(position, convertView, parent);
                    HolderDefault viewHolder = new HolderDefault(convertView);
                    convertView.setTag(viewHolder);
                    viewHolder.img1.getLayoutParams().height = imgHeight;
                    convertView.requestLayout();
                }
                HolderDefault value = (HolderDefault) convertView.getTag();
                // Even positions form the left column and get left padding, odd positions the
                // right column and get right padding, giving both columns an outer margin of 5dp.
                if (position % 2 == 0) {
                    convertView.setPadding(padX, 0, 0, 0);
                } else {
                    convertView.setPadding(0, 0, padX, 0);
                }
                final CartInfo.CartItem item = getItem(position);
                value.tvMain.setText(item.getItemName());
                value.tvSecond.setVisibility(View.GONE);
                value.card1.setVisibility(View.GONE);
                // Labels take precedence over the sale progress text; when there are none and no
                // progress text, both stay hidden.
                if (item.getLabels() != null) {
                    value.card1.setItems(item.getLabels());
                    value.card1.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(item.getSaleProgress())) {
                    value.tvSecond.setText(item.getSaleProgress());
                    value.tvSecond.setVisibility(View.VISIBLE);
                }
                value.tv1.setText(item.getSalePriceView());
                value.tv2.setText(item.getSaleAmountView());
                ((UrlImageView) value.img1).setUrl(item.getItemCover());
                value.img2.setVisibility(item.isShowItemVideo() ? View.VISIBLE : View.GONE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle goodsBundle = new Bundle();
                        goodsBundle.putString("goodsID", item.getItemId() + "");
                        // Adds statistics fields built from the category id and this fragment's
                        // arguments to the bundle before opening the detail page.
                        StatisParams.buildStatisMap("category", headerBean.getCategoryId() + "_", goodsBundle, getArguments());
                        FragmentManager.getInstance().startFragment(
                                IntentHelper.getInstance()
                                        .createSingleIntent(GoodsDetailFragment.class,
                                                goodsBundle, true), 300L);
                    }
                });
                return convertView;
            }
        };
        gridView.setAdapter(goodsAdapter);
        // This empty view only appears while the adapter has no items, such as before the first
        // response arrives.
        View emptyView = inflater.inflate(R.layout.layout_empty, null);
        gridView.setEmptyView(emptyView);
        LinearLayout scrollView = new LinearLayout(getHostActivity());
        titleView = createTitleView(headerBean.name);
        scrollView.setOrientation(LinearLayout.VERTICAL);
        // The title sits above the filter in one vertical header, which the scroll listener later
        // slides by changing the title's top margin.
        scrollView.addView(titleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollView.addView(filterView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerLayout = scrollView;
        // RefreshLoadLayout receives this fragment as its listener, so pull-to-refresh calls
        // onRefreshing and paging calls onLoading.
        RefreshLoadLayout refreshLoadLayout = new RefreshLoadLayout(getHostActivity(),
                headerLayout, view, null, gridView, this);

        pageInfoView = new PageInfoView(getHostActivity());
        refreshLoadLayout.setPageInfoView(pageInfoView);
        // The grid reports page changes to pageInfoView, which also keeps the total page count
        // that loadMoreIfNeeded checks.
        gridView.setPageChangeListener(pageInfoView);
        return refreshLoadLayout;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getArguments must be non-null here. When "data" carries a category, results come from
        // that category id; otherwise the "param" argument is used as the query and the title
        // defaults to a generic product list name.
        headerBean = (CategoryFragment.HeaderBean) getArguments().getSerializable("data");
        // Extra context built from the "extra" and "context" arguments is appended to either form
        // of baseParams.
        String extra = "&" + GeneralClickAction.buildExtraJson(getArguments().getString("extra"),getArguments().getString("context"));
        if (headerBean == null) {
            headerBean = new CategoryFragment.HeaderBean();
            headerBean.name = "商品列表";
            baseParams = getArguments().getString("param") + extra;
        } else {
            baseParams = "source=category&param=" + headerBean.categoryId + extra;
        }
    }

    @Override
    public void onLoading(int currentPage, int loadSize) {
        // loadSize is ignored because loadGoods always asks for 20 items per page.
        loadGoods(currentPage, true);
    }

    @Override
    public void onRefreshing(int currentPage, int loadSize) {
        // A refresh reloads page 1 and replaces the list.
        postLazyLoad();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showEmptyState(true);
        refreshLayout.setCanMoveDown(true);
        ((RelativeLayout.LayoutParams) refreshLayout.findViewById(R.id.layout_pl).getLayoutParams()).addRule(RelativeLayout.BELOW, android.R.id.text1);
        // The scroll listener must exist before any fresh load succeeds, since onSucceeded resets
        // its state; it also reads titleView, which createContentView has already set.
        scrollListener = new MyScrollerListener();
        gridView.setOnScrollListener(scrollListener);
        LinearLayout layout = new LinearLayout(getHostActivity());
        scrollSpacer = new View(getHostActivity());
        // The spacer starts with zero height and is sized to the header in the filter's onData
        // callback.
        layout.addView(scrollSpacer, ViewGroup.LayoutParams.MATCH_PARENT, 0);
        // Added as a non-selectable header, so it shifts item positions and is subtracted when
        // working out the last visible product.
        gridView.addHeaderView(layout, null, false);
    }

    @Override
    protected boolean postLazyLoad() {
        loadGoods(1, false);
        return true;
    }

    /**
     * Slides the title bar out of view while the grid scrolls down and back in when it scrolls up.
     */
    private class MyScrollerListener implements AbsListView.OnScrollListener {
        /**
         * Captured when the listener is built, so it refers to the title view created in
         * createContentView.
         */
        View hide = titleView;
        /**
         * Current top margin of the title, from 0 (fully shown) down to minus its height (fully
         * hidden).
         */
        int topMargin;
        /**
         * First visible position seen at the last slide, used to tell scroll direction between
         * calls.
         */
        int lastItem = 0;

        private void setTopMargin(int topMargin) {
            // Skipping equal values avoids a layout pass on every scroll callback.
            if (this.topMargin != topMargin) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) hide.getLayoutParams();
                this.topMargin = topMargin;
                lp.topMargin = topMargin;
                hide.requestLayout();
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Converts to a product index by removing header cells: with one header and two
            // columns, first item 3 with 9 visible gives 3 + 9 - 2 = 10.
            loadMoreIfNeeded(firstVisibleItem + visibleItemCount - gridView.getHeaderViewCount() * gridView.getNumColumns());

            if (gridView.getChildCount() == 0) {
                return;
            }

            // Near the top the title follows the first child's offset instead of snapping, clamped
            // to its own height: with a 120px title, top -50 gives margin -50 and top -200 gives
            // -120.
            if (firstVisibleItem == 0) {
                int topMargin = hide.getHeight();
                int top = gridView.getChildAt(0).getTop();
                // When the bar was just snapped back into view by an upward scroll, it stays shown
                // until the list returns fully to the top, where lastItem resets.
                if (this.topMargin == 0 && this.lastItem > 0) {
                    if (top == 0) {
                        this.lastItem = 0;
                    }
                    return;
                }
                // When the bar was snapped fully hidden, this clears lastItem so the next call can
                // resume tracking the offset.
                if (this.topMargin == -topMargin && this.lastItem > 0) {
                    this.lastItem = 0;
                    return;
                }
                setTopMargin(top < -topMargin ? -topMargin : top);
            }
            // Away from the top, any move to a later first item hides the bar completely and a
            // move to an earlier item shows it again.
            int move = (firstVisibleItem - this.lastItem);
            if (move > 0) {
                setTopMargin(-hide.getHeight());
                this.lastItem = firstVisibleItem;
            } else if (move < 0) {
                setTopMargin(0);
                this.lastItem = firstVisibleItem;
            }
        }
    }
}
