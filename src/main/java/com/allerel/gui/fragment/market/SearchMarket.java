/*
 * Runs a goods search screen with two modes: an input mode that shows saved search history and
 * server-provided hot keywords, and a results mode that shows paged results, server
 * recommendations or a no-goods placeholder. Every way of starting a search (the IME search or
 * done key, the confirm button, a history card, a hot card) goes through doSearch, which records
 * the keyword, switches to results mode and requests page 1 through loadSearchPage. searchState
 * tells postLazyLoad whether a filter change should reload, and extraParams carries the filter
 * query into every request. A scroll listener slides the keyword title bar out and back in and
 * asks for the next page when the user nears the end of the loaded pages. History lives in default
 * SharedPreferences as a JSON string list, read in onAttach and written on every change.
 */
package com.allerel.gui.fragment.market;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.common.AbsNetRequestCallback;
import com.base.common.gui.widget.PageInfoView;
import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.KeyboardUtils;
import com.base.common.tools.NetUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsPullToRefreshGridView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.AbstractBaseObj;
import com.base.framework.net.ObjectContainer;
import com.google.gson.JsonObject;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.statis.StatisParams;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.goods.CartInfo;
import com.allerel.gui.fragment.goods.GoodsDetailFragment;
import com.allerel.gui.fragment.home.HomeFragment;
import com.allerel.gui.widget.FilterView;
import com.allerel.gui.widget.SelectCardView;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.BaseSelect;
import com.allerel.obj.FilterBean;
import com.allerel.obj.HolderDefault;
import com.allerel.obj.MarketFilterVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 搜索界面
 */
public class SearchMarket extends BaseFragment implements RefreshLoadLayout.OnRefreshLoadListener {
    /**
     * Input bar (search1) with the editable query; visible only in input mode.
     */
    private View searchInputBar;
    /**
     * Title bar (search2) that shows the current keyword in results mode; MyScrollerListener moves
     * it by changing its top margin.
     */
    private View searchTitleBar;
    private EditText searchEdit;

    /**
     * Container for the history and hot panels, shown only in input mode.
     */
    private View startPanel;
    private View historyPanel;
    private View hotPanel;
    private SelectCardView historyCards;
    private SelectCardView hotCards;

    /**
     * Paged grid for real search results; the filter bar is shown together with it.
     */
    private AbsPullToRefreshGridView resultGrid;
    /**
     * Grid used when the server returns recommendations instead of results and no filter is
     * active.
     */
    private AbsPullToRefreshGridView recommendGrid;
    private Adapter resultAdapter;
    private Adapter recommendAdapter;
    private FilterView filterView;

    private TextView keywordText;
    /**
     * Set to 0 by dismissLoadingDialog and to 1 by showSearchResult; postLazyLoad reloads only
     * when it is 1.
     */
    private int searchState; // 1 结果
    private View headerSpacer;
    private View headerView;
    /**
     * Either empty or starting with "&", so it can be appended as-is after the base query string;
     * doSearch clears it for every new keyword.
     */
    private String extraParams = "";
    private MyScrollerListener scrollListener;
    private PageInfoView pageInfoView;
    /**
     * Ordered oldest first, newest last, holding at most 8 entries after addHistory;
     * refreshHistory reverses it for display.
     */
    private List<String> historyKeywords = new ArrayList<String>();
    private boolean searchStarted;
    /**
     * Visibilities of the filter bar, result grid and recommend grid, in that order, captured just
     * before switching to input mode so showSearchResult can restore them without reloading.
     */
    private int[] savedVisibilities;
    /**
     * Starts empty; each successful response overwrites it, and the next request sends it back.
     */
    private String searchTime = "";

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater,
                                                     ViewGroup container, Bundle savedInstanceState) {
        // The body layout and the header are inflated separately because RefreshLoadLayout
        // receives them as distinct views.
        View v = inflater.inflate(R.layout.fm_market_search, null);

        headerView = inflater.inflate(R.layout.fm_search_header, null);
        searchInputBar = headerView.findViewById(R.id.search1);
        searchEdit = (EditText) searchInputBar.findViewById(R.id.editSearch);
        searchTitleBar = headerView.findViewById(R.id.search2);
        // Uses the same id as searchEdit, but the lookup is scoped to search2, so this is the
        // title bar's keyword view, not the input field.
        keywordText = (TextView) searchTitleBar.findViewById(R.id.editSearch);
        startPanel = v.findViewById(R.id.parStart);
        historyPanel = v.findViewById(R.id.parHistory);
        hotPanel = v.findViewById(R.id.parHot);
        historyCards = (SelectCardView) v.findViewById(R.id.girdHistory);
        hotCards = (SelectCardView) v.findViewById(R.id.gridHot);
        resultGrid = (AbsPullToRefreshGridView) v.findViewById(R.id.gridView);
        recommendGrid = (AbsPullToRefreshGridView) v.findViewById(R.id.gridNoGoods);
        filterView = (FilterView) headerView.findViewById(R.id.parFilter);
        filterView.setChangeListener(new FilterView.OnParamsChangeListener() {

            @Override
            public void onData(FilterBean response) {
                // The 50 ms delay lets the header lay out with the new filter content before its
                // height is read.
                headerSpacer.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) headerSpacer
                                .getLayoutParams();
                        // Pushes the grid's first header row down by the full header height so the
                        // first result rows are not covered by the overlaid header.
                        ll.topMargin = headerView.getHeight();
                        headerSpacer.requestLayout();
                        headerSpacer.getParent().requestLayout();
                        resultAdapter.notifyDataSetChanged();
                        // Puts the title bar back to fully shown after the header changes size.
                        View v = headerView.findViewById(R.id.search2);
                        ll = (LinearLayout.LayoutParams) v.getLayoutParams();
                        ll.topMargin = 0;
                        v.requestLayout();
                    }
                }, 50);
            }

            @Override
            public void onChange(String params) {
                // Example: a filter change to "brand=3" is stored as "&brand=3"; clearing every
                // filter stores the empty string, so nothing is appended.
                if (!TextUtils.isEmpty(params)) {
                    params = "&" + params;
                }
                extraParams = params;
                // Reloads page 1 with the new filter only when results mode is active; in input
                // mode the value is just kept for the next request.
                postLazyLoad();
            }
        });

        final View recommendHead = inflater.inflate(R.layout.header_search_no_goods, null);
        // Added as a non-selectable header so it scrolls with the recommendations.
        recommendGrid.addHeaderView(recommendHead, null, false);
        // This fragment is the refresh/load listener, so pull-to-refresh and load-more arrive at
        // onRefreshing and onLoading.
        RefreshLoadLayout contentView = new RefreshLoadLayout(
                hostContext,
                headerView,
                v, null, resultGrid, this);

        // The page indicator follows page changes from resultGrid and gets its total from each
        // response; loadMoreIfNeeded reads that total back to stop paging.
        pageInfoView = new PageInfoView(getHostActivity());
        contentView.setPageInfoView(pageInfoView);
        resultGrid.setPageChangeListener(pageInfoView);
        return contentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A missing key, an empty string or a list that fails to parse leaves the history empty.
        String json = PreferenceManager.getDefaultSharedPreferences(activity).getString(
                HISTORY_PREFER, "");
        if (!TextUtils.isEmpty(json)) {
            List<String> parsed = JsonUtils.parseList(json, String.class);
            if (parsed != null) {
                historyKeywords.addAll(parsed);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KeyboardUtils.hideKeyboard(getHostActivity(), searchEdit);
    }

    @Override
    public void onLoading(int firstRow, int rows) {
        // firstRow is used as the page number here; waiting=true appends that page without the
        // loading overlay and rolls the page counter back on failure.
        loadSearchPage(keywordText.getText().toString(), firstRow, true);
    }

    @Override
    public void onRefreshing(int firstRow, int rows) {
        // Pull-to-refresh always requests page 1 and replaces the current results.
        loadSearchPage(keywordText.getText().toString(), 1, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout.setCanMoveDown(true);
        View parStart = refreshLayout.findViewById(R.id.layout_pl);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) parStart.getLayoutParams();
        layoutParams.addRule(RelativeLayout.BELOW, android.R.id.text1);
        // Shared by both back buttons; pops this fragment from the custom fragment stack.
        View.OnClickListener back = new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                // GrowingIO click tracking hook, called first in every instrumented click handler.
                VdsAgent.onClick(this, v);
                FragmentManager.getInstance().popTopFragment();
            }
        };
        // Confirm button: searches with whatever is typed, falling back to the default hint when
        // the field is empty.
        searchInputBar.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                openNetSettings();
            }
        });
        searchInputBar.findViewById(R.id.back1).setOnClickListener(back);
        searchTitleBar.findViewById(R.id.back).setOnClickListener(back);
        // Tapping the keyword in results mode returns to input mode with the previous text still
        // in the field.
        searchTitleBar.findViewById(R.id.editSearch).setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismissLoadingDialog();
            }
        });
        // Clear button: empties the input and returns to input mode.
        searchTitleBar.findViewById(R.id.imgCalear).setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                searchEdit.setText(null);
                dismissLoadingDialog();
            }
        });
        // The arguments must not be null. The key is used only as a hint, and an empty query falls
        // back to HomeFragment.defaultSearchHint, not to this hint.
        String key = getArguments().getString("key", "");
        if (!TextUtils.isEmpty(key)) {
            searchEdit.setHint(key);
        }
        // Both the search and done IME actions start a search; returning true consumes the key so
        // the IME does not run its own action.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    openNetSettings();
                    return true;
                }
                return false;
            }
        });
        // A tapped history card searches with its text; toString is also the text shown on the
        // card, so the label and the query always match.
        historyCards.setChangedListener(new SelectCardView.OnSeletChanged() {
            @Override
            public void onChanged(ArrayList<BaseSelect> newSelected) {
                if (!newSelected.isEmpty()) {
                    doSearch(newSelected.get(0).toString());
                }
            }
        });
        historyCards.setItemViewBuilder(new SelectCardView.ItemViewBuilder() {
            @Override
            public View getItemView(BaseSelect item) {
                TextView tv = (TextView) layoutInflater.inflate(R.layout.item_search_history, null);
                tv.setText(item.toString());
                return tv;
            }
        });
        historyCards.setItemMargins(7, 7, 7, 7);
        historyCards.setSelectSingle(true);
        // Empties the in-memory list, hides the panel through refreshHistory, then persists the
        // empty list.
        historyPanel.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                historyKeywords.clear();
                refreshHistory();
                saveHistory();
            }
        });
        hotCards.setChangedListener(new SelectCardView.OnSeletChanged() {
            @Override
            public void onChanged(ArrayList<BaseSelect> newSelected) {
                if (!newSelected.isEmpty()) {
                    doSearch(newSelected.get(0).toString());
                }
            }
        });
        hotCards.setItemViewBuilder(new SelectCardView.ItemViewBuilder() {
            @Override
            public View getItemView(BaseSelect item) {
                TextView tv = (TextView) layoutInflater.inflate(R.layout.item_search_history, null);
                tv.setText(item.toString());
                return tv;
            }
        });
        hotCards.setSelectSingle(true);
        hotCards.setItemMargins(7, 7, 7, 7);
        // The same adapter class serves both grids; the recommend flag only changes the statistics
        // tag sent when a goods cell is tapped.
        resultAdapter = new Adapter();
        resultGrid.setAdapter(resultAdapter);
        recommendAdapter = new Adapter();
        recommendAdapter.recommend = true;
        recommendGrid.setAdapter(recommendAdapter);
        // The screen opens in input mode with the keyboard up; this must run after the grids and
        // panels exist, because it snapshots and toggles them.
        dismissLoadingDialog();
        loadHotKeywords();
        // Created here, not as a field initializer, because its constructor looks up search2
        // inside headerView.
        scrollListener = new MyScrollerListener();
        resultGrid.setOnScrollListener(scrollListener);
        // Zero-height spacer row added as the grid's first header; onData later sets its top
        // margin to the header height.
        LinearLayout gridHead = new LinearLayout(getHostActivity());
        headerSpacer = new View(getHostActivity());
        gridHead.addView(headerSpacer, ViewGroup.LayoutParams.MATCH_PARENT, 0);
        resultGrid.addHeaderView(gridHead, null, false);
    }

    @Override
    protected boolean postLazyLoad() {
        // Triggered by filter changes: only in results mode does it reload page 1 of the current
        // keyword.
        if (searchState == 1) {
            loadSearchPage(keywordText.getText().toString(), 1, false);
            return true;
        }
        return false;
    }

    /**
     * Binds CartItem rows either as goods cells or as a single no-goods placeholder when an item's
     * isNoGoods is true.
     */
    private class Adapter extends ArrayAdapter<CartInfo.CartItem> {

        public Adapter() {
            // ArrayAdapter inflates item_cart_type1 for new goods cells; the text it binds to
            // tvMain is replaced below.
            super(getHostActivity(), R.layout.item_cart_type1, R.id.tvMain);
        }

        boolean recommend;
        /**
         * Image height is 70% of the screen width minus 15dp; for example, 1080 px wide with 15dp
         * = 45 px gives (1080 - 45) * 0.7 = 724 px.
         */
        int imgHeight = (int) ((DensityUtils.getScreenWidth(getHostActivity())
                - DensityUtils.dpToPx(15.0F)) * 0.7);
        int padX = DensityUtils.dpToPx(5.0F);

        /**
         * Two view types keep ListView recycling from handing a goods cell to the placeholder or
         * the other way round.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            CartInfo.CartItem cartItem = getItem(position);
            return cartItem.isNoGoods() ? 1 : 0;
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // The placeholder's text and icon are set only when it is first inflated, since they
            // never change.
            if (getItemViewType(position) == 1) {
                if (v == null) {
                    v = LayoutInflater.from(getHostActivity()).inflate(R.layout.layout_empty, null);
                    TextView textView = (TextView) v.findViewById(R.id.text1);
                    textView.setText("亲,没有找到商品呢~\n去掉点筛选条件试试看吧!");
                    ImageView icon = (ImageView) v.findViewById(R.id.img);
                    icon.setImageResource(R.mipmap.icon_sousuowujieguo);
                }
            } else {
                HolderDefault h;
                if (v == null) {
                    // The holder is attached once per inflated view, and the image height is fixed
                    // at the same time; recycled views keep both.
                    v = super.getView(position, v, parent);
                    h = new HolderDefault(v);
                    v.setTag(h);
                    h.img1.getLayoutParams().height = imgHeight;
                    v.requestLayout();
                }
                h = (HolderDefault) v.getTag();
                // Matches the two-column layout: even positions fall in the left column and get
                // left padding, odd positions get right padding, which gives the outer edges a
                // gutter.
                if (position % 2 == 0) {
                    v.setPadding(padX, 0, 0, 0);
                } else {
                    v.setPadding(0, 0, padX, 0);
                }
                final CartInfo.CartItem item = getItem(position);
                h.tvMain.setText(item.getItemName());
                // Recycled cells may carry a previous item's state, so both optional views are
                // hidden before one is chosen.
                h.tvSecond.setVisibility(View.GONE);
                h.card1.setVisibility(View.GONE);
                // Labels win over sale progress; at most one of the two is made visible.
                if (item.getLabels() != null) {
                    // 标签
                    h.card1.setItems(item.getLabels());
                    h.card1.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(item.getSaleProgress())) {
                    // 销售百分比
                    h.tvSecond.setText(item.getSaleProgress());
                    h.tvSecond.setVisibility(View.VISIBLE);
                }
                h.tvSecond.setText(item.getSaleProgress());
                h.tv1.setText(item.getSalePriceView());
                h.tv2.setText(item.getSaleAmountView());
                ((UrlImageView) h.img1).setUrl(item.getItemCover());
                // The video badge follows the item flag on every bind, so recycling cannot leave
                // it showing by mistake.
                h.img2.setVisibility(item.isShowItemVideo() ? View.VISIBLE : View.GONE);
                // Opens goods detail with the item id; the statistics tag is "recommend_search"
                // for the recommend grid, otherwise "search" with the current keyword plus "_".
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        Bundle b = new Bundle();
                        b.putString("goodsID", item.getItemId() + "");
                        if (recommend) {
                            StatisParams.buildStatisMap("recommend_search", null, b);
                        } else {
                            StatisParams.buildStatisMap("search",
                                    keywordText.getText().toString() + "_", b);
                        }
                        FragmentManager.getInstance().startFragment(
                                IntentHelper.getInstance().createSingleIntent(
                                        GoodsDetailFragment.class, b, true), 300);
                    }
                });
            }
            return v;
        }
    }

    /**
     * Hides the title bar while the user scrolls down and shows it again when they scroll up, by
     * moving its top margin between 0 and minus its height; it also drives automatic paging.
     */
    public class MyScrollerListener implements AbsListView.OnScrollListener {
        View hide = headerView.findViewById(R.id.search2);
        /**
         * Last margin applied: 0 means fully shown, -height means fully hidden, anything in
         * between means it is tracking the first row near the top.
         */
        int topMargin;
        /**
         * First visible position when the bar last changed direction; 0 means no direction is
         * being tracked.
         */
        int lastItem = 0;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            int lastVisible = firstVisibleItem + visibleItemCount;
            // In a grid, each header takes a full row of numColumns positions, so header count ×
            // columns is subtracted to get an adapter index; e.g. first 4 + visible 6 - 1 × 2 = 8.
            loadMoreIfNeeded(lastVisible - resultGrid.getHeaderViewCount() * resultGrid.getNumColumns());
            if (resultGrid.getChildCount() == 0) {
                return;
            }
            // Near the top, the bar slides with the first row: its margin follows that row's top,
            // clamped to -max; e.g. max 120 and top -50 gives -50, while top -200 gives -120.
            if (firstVisibleItem == 0) {
                int max = hide.getHeight();
                View child = resultGrid.getChildAt(0);
                int top = child.getTop();
                // Bar fully shown after a scroll-up: leave it alone, and stop tracking once the
                // list is back at its very top.
                if (topMargin == 0 && lastItem > 0) {
                    {
                        if (top == 0) {
                            lastItem = 0;
                        }
                        return;
                    }
                } else if (topMargin == -max && lastItem > 0) {
                    lastItem = 0;
                    {
                        return;
                    }
                }
                setTopMargin(top < -max ? -max : top);
            }
            // Scrolling compares with the last turning point; e.g. lastItem 4 and first visible 6
            // hides the bar and stores 6, then first visible 5 shows it again.
            int len = firstVisibleItem - lastItem;
            if (len > 0) {
                setTopMargin(-hide.getHeight());
                lastItem = firstVisibleItem;
            } else if (len < 0) {
                setTopMargin(0);
                lastItem = firstVisibleItem;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        public void setTopMargin(int topMargin) {
            // Skips the layout pass when the margin is unchanged, which matters because onScroll
            // fires on every frame.
            if (this.topMargin == topMargin) {
                return;
            }
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) hide.getLayoutParams();
            this.topMargin = topMargin;
            ll.topMargin = topMargin;
            hide.requestLayout();
        }
    }

    /**
     * Switches to input mode: shows the input bar, start panel, history and hot panels; hides the
     * title bar, filter bar and both grids; then raises the keyboard.
     */
    private void dismissLoadingDialog() {
        searchState = 0;
        // The snapshot is taken before anything is hidden, so it records the results-mode state.
        savedVisibilities = new int[]{
                filterView.getVisibility(), resultGrid.getVisibility(),
                recommendGrid.getVisibility()
        };
        searchInputBar.setVisibility(View.VISIBLE);
        searchTitleBar.setVisibility(View.GONE);
        filterView.setVisibility(View.GONE);
        startPanel.setVisibility(View.VISIBLE);
        resultGrid.setVisibility(View.GONE);
        recommendGrid.setVisibility(View.GONE);
        historyPanel.setVisibility(View.VISIBLE);
        hotPanel.setVisibility(View.VISIBLE);
        // Runs after historyPanel is forced visible and hides it again when there is no history.
        refreshHistory();
        KeyboardUtils.showKeyboard(getHostActivity(), searchEdit);
        Editable text = searchEdit.getEditableText();
        // Puts the caret after the existing text so typing continues the previous query.
        searchEdit.setSelection(text.length());
    }

    /**
     * Shows history newest first; e.g. stored [a, b, c] appears as c, b, a. With no history the
     * panel is hidden and the old cards are left untouched.
     */
    private void refreshHistory() {
        ArrayList<MarketFilterVo.FilterItem> filters = new ArrayList<MarketFilterVo.FilterItem>();
        for (String string : historyKeywords) {
            MarketFilterVo.FilterItem a = new MarketFilterVo.FilterItem();
            a.setName(string);
            filters.add(a);
        }
        // Reverses the built card list only; historyKeywords keeps its oldest-first order for
        // saving and trimming.
        Collections.reverse(filters);
        if (!filters.isEmpty()) {
            historyPanel.setVisibility(View.VISIBLE);
            historyCards.setItems(filters);
        } else {
            historyPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the hot keyword list once per view creation; a null or empty response leaves the hot
     * panel as it is.
     */
    private void loadHotKeywords() {
        showLoading();
        NetUtils.newGetter(getHostActivity()).send(ApiUrls.searchKeyWordUrl, new AbsNetRequestCallback() {
            @Override
            protected Class getClassT() {
                return KeyWord.class;
            }

            @Override
            public boolean getUseJsonParse() {
                return true;
            }

            @Override
            protected void onSuccess(ObjectContainer response) {
                if (response != null && !response.getValues().isEmpty()) {
                    setHotKeywords((ArrayList<KeyWord>) response.getValues());
                }
            }
        });
    }

    /**
     * Preference key whose value is the JSON string list of history keywords, oldest first.
     */
    public static final String HISTORY_PREFER = "search_history_array";

    private void saveHistory() {
        String json = JsonUtils.toJsonList(historyKeywords, String.class);
        // commit writes synchronously, so the saved list is current as soon as this returns.
        PreferenceManager.getDefaultSharedPreferences(getHostActivity()).edit()
                .putString(HISTORY_PREFER, json).commit();
    }

    /**
     * waiting=false is a fresh load (loading UI, results replaced); waiting=true appends a later
     * page quietly. The query carries source, param, currentPage, a fixed page size of 20 and
     * searchTime, with extraParams appended after it.
     */
    private void loadSearchPage(String text, final int page, final boolean waiting) {
        if (!waiting) {
            showLoading();
        }
        JsonObject json = new JsonObject();
        json.addProperty("source", "search");
        json.addProperty("param", text);
        json.addProperty("currentPage", page + "");
        json.addProperty("itemPerPage", "20");
        json.addProperty("searchTime", searchTime);
        NetUtils.newGetter(getHostActivity()).send(
                ApiUrls.searchItemsUrl + "?" + JsonUtils.toUrlParams(json) + extraParams,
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
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                        // A failed fresh load shows the empty state; a failed append moves the
                        // page counter back by one, e.g. 3 to 2, because loadMoreIfNeeded advanced
                        // it before the request.
                        if (!waiting) {
                            showEmptyState(true);
                        } else {
                            ((RefreshLoadLayout) getContentView()).setCurrentPage(page - 1);
                        }
                    }

                    @Override
                    protected void onSucceeded(ObjectContainer response) {
                        ((RefreshLoadLayout) getContentView()).setHasMore(false);
                        CartInfo.GoodsList list = (CartInfo.GoodsList) response.getResult();
                        if (list != null) {
                            // Stored so the next page request sends back the value the server
                            // returned.
                            searchTime = list.searchTime;
                            pageInfoView.setTotalPage(list.totalPage);
                        }
                        // A fresh result set starts with the title bar shown and no scroll
                        // direction tracked.
                        if (!waiting) {
                            scrollListener.setTopMargin(0);
                            scrollListener.lastItem = 0;
                        }
                        // All three views are hidden first, so at most one of the branches below
                        // shows its grid.
                        if (list != null
                                && (list.recommendItems != null || list.result != null)) {
                            filterView.setVisibility(View.GONE);
                            resultGrid.setVisibility(View.GONE);
                            recommendGrid.setVisibility(View.GONE);
                            // Recommendations are shown only when no filter is active; with
                            // filters, the result list or the placeholder is shown instead.
                            if (list.recommendItems != null && TextUtils.isEmpty(extraParams)) {
                                recommendGrid.setVisibility(View.VISIBLE);
                                recommendAdapter.clear();
                                recommendAdapter.addAll(list.recommendItems);
                                getContentView().setCanMoveUp(true);
                            } else if (list.result != null) {
                                resultGrid.setVisibility(View.VISIBLE);
                                resultGrid.setNumColumns(2);
                                filterView.setVisibility(View.VISIBLE);
                                // A fresh load starts from an empty adapter at page 1; an append
                                // keeps existing rows and adds the new page after them.
                                if (!waiting) {
                                    resultAdapter.clear();
                                    ((RefreshLoadLayout) getContentView()).setCurrentPage(1);
                                }
                                resultAdapter.addAll(list.result);
                                if (!waiting) {
                                    // A fresh load invalidates the whole grid instead of just
                                    // notifying a change, so every visible cell is rebuilt.
                                    resultAdapter.notifyDataSetInvalidated();
                                }
                            } else if (list.result == null && !TextUtils.isEmpty(extraParams)) {
                                // Filters matched nothing: a single-column grid shows one
                                // placeholder row, and the filter bar stays visible so the filters
                                // can be changed.
                                resultGrid.setVisibility(View.VISIBLE);
                                resultGrid.setNumColumns(1);
                                filterView.setVisibility(View.VISIBLE);
                                resultAdapter.clear();
                                CartInfo.CartItem empty = new CartInfo.CartItem();
                                empty.setNoGoods(true);
                                resultAdapter.add(empty);
                                ((RefreshLoadLayout) getContentView()).setCurrentPage(1);
                                refreshLayout.setCanMoveUp(true);
                            }
                            // Example: a page with 13 results and no recommendations sets the flag
                            // to true; a full page of 20 leaves it false.
                            if ((list == null && waiting)
                                    || (list != null && list.recommendItems == null && (list.result == null || list.result
                                    .size() < 20))) {
                                ((RefreshLoadLayout) getContentView()).setHasMore(true);
                            }
                        } else {
                            // An empty response wipes nothing on append; only a fresh load
                            // switches to the empty state.
                            if (!waiting) {
                                showEmptyState(true);
                            }
                        }
                    }
                });
    }

    /**
     * Switches to results mode with every content view hidden; isSearch=true clears both adapters
     * and loads page 1 so the grids stay hidden until the response arrives, otherwise the
     * visibilities saved by dismissLoadingDialog are restored.
     */
    private void showSearchResult(String text, boolean isSearch) {
        KeyboardUtils.hideKeyboard(getHostActivity(), searchEdit);
        searchState = 1;
        searchInputBar.setVisibility(View.GONE);
        searchTitleBar.setVisibility(View.VISIBLE);
        filterView.setVisibility(View.GONE);
        startPanel.setVisibility(View.GONE);
        resultGrid.setVisibility(View.GONE);
        recommendGrid.setVisibility(View.GONE);
        keywordText.setText(text);
        if (isSearch) {
            searchStarted = true;
            resultAdapter.clear();
            recommendAdapter.clear();
            loadSearchPage(text, 1, false);
        } else if (savedVisibilities != null && savedVisibilities.length == 3) {
            filterView.setVisibility(savedVisibilities[0]);
            resultGrid.setVisibility(savedVisibilities[1]);
            recommendGrid.setVisibility(savedVisibilities[2]);
        }
    }

    /**
     * A null list hides the hot panel; a non-null list, even an empty one, shows it with one card
     * per keyword.
     */
    private void setHotKeywords(ArrayList<KeyWord> keywords) {
        if (keywords != null) {
            hotPanel.setVisibility(View.VISIBLE);
            ArrayList<MarketFilterVo.FilterItem> filters = new ArrayList<MarketFilterVo.FilterItem>();
            for (KeyWord keyword : keywords) {
                MarketFilterVo.FilterItem a = new MarketFilterVo.FilterItem();
                a.setName(keyword.keyWord);
                filters.add(a);
            }
            hotCards.setItems(filters);
        } else {
            hotPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Filled from the hot keyword response by the JSON parsing requested in loadHotKeywords; only
     * keyWord is read.
     */
    private class KeyWord extends AbstractBaseObj {
        String keyWord;
    }

    /**
     * Loads the next page when the last visible index equals currentPage × 20 − 10, i.e. 10 items
     * before the end of what is loaded: 10 on page 1, 30 on page 2. Only an exact match triggers,
     * and the next page must not exceed the total page count.
     */
    private void loadMoreIfNeeded(int lastItem) {
        RefreshLoadLayout contentView = (RefreshLoadLayout) getContentView();
        int limitItem = contentView.getCurrentPage() * 20 - 10;
        if (lastItem == limitItem) {
            int nextPage = contentView.getCurrentPage() + 1;
            if (nextPage <= pageInfoView.getTotalPage()) {
                // The page counter is advanced before the request; onFailed in loadSearchPage
                // moves it back if the request fails.
                contentView.setCurrentPage(nextPage);
                onLoading(nextPage, 20);
            }
        }
    }

    /**
     * A repeated keyword moves to the end instead of being duplicated; past 8 entries only the
     * newest 8 are kept, e.g. 9 entries keep indices 1 to 8. The result is then saved and redrawn.
     */
    private void addHistory(String search) {
        if (historyKeywords.contains(search)) {
            historyKeywords.remove(search);
        }
        historyKeywords.add(search);
        final int MAX_COUNT = 8;// 最大记录数
        int size = historyKeywords.size();
        if (size > MAX_COUNT) {
            // subList returns a view backed by the previous list; the next add goes through this
            // view.
            historyKeywords = historyKeywords.subList(size - MAX_COUNT, size);
        }
        saveHistory();
        refreshHistory();
    }

    /**
     * Clears extraParams first so a new keyword always starts unfiltered; then fills both text
     * fields, records history, loads page 1 and hands the filter bar the same base params so its
     * options match the keyword.
     */
    private void doSearch(String search) {
        extraParams = "";
        if (search == null) {
            search = "";
        } else {
            // Example: "  tea " becomes "tea"; a whitespace-only query becomes empty and then
            // falls back to the default hint below.
            search = search.trim();
        }
        if (TextUtils.isEmpty(search)) {
            search = HomeFragment.defaultSearchHint;
        }
        searchEdit.setText(search);
        keywordText.setText(search);
        addHistory(search);
        showSearchResult(search, true);
        JsonObject params = new JsonObject();
        params.addProperty("source", "search");
        params.addProperty("param", search);
        filterView.setParams(JsonUtils.toUrlParams(params));
    }

    /**
     * Reads the typed text and starts a search with it; an empty field uses the default hint, and
     * whitespace-only text is caught by doSearch after trimming.
     */
    private void openNetSettings() {
        Editable str = searchEdit.getEditableText();
        String query = str.toString();
        if (TextUtils.isEmpty(query)) {
            query = HomeFragment.defaultSearchHint;
        }
        doSearch(query);
    }
}
