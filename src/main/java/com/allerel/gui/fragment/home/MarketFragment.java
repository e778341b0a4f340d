/*
 * Shows goods from a search endpoint as a two-column, pull-to-refresh list inside a tab-bar page,
 * with sort and filter popups and a search box. On the first lazy load it fetches the filter
 * options, gives them to both popups, builds the query and refreshes. Every sort, filter or
 * keyword change goes through buildSearchParams(true), which caches the query in searchParams.
 * Refresh and load-more add page parameters to that cached string and call requestGoods, which
 * replaces or extends the adapter's list. The adapter pairs consecutive goods into rows, and
 * tapping a good opens its detail fragment.
 */
package com.allerel.gui.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.base.common.ImageLoader;
import com.base.common.gui.widget.BarViewBuilder;
import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.NetUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsPullToRefreshListView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.statis.StatisParams;
import com.allerel.gui.fragment.TabBarFragment;
import com.allerel.gui.fragment.goods.GoodsDetailFragment;
import com.allerel.gui.fragment.market.SearchMarket;
import com.allerel.gui.widget.PopMarketFilter;
import com.allerel.gui.widget.PopMarketSort;
import com.allerel.listenerImpl.TabBarClickListener;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.Event;
import com.allerel.obj.MarketFilterVo;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class MarketFragment extends TabBarFragment implements RefreshLoadLayout.OnRefreshLoadListener {

    private AbsPullToRefreshListView listView;
    private GoodsAdapter goodsAdapter;
    private RefreshLoadLayout marketRefreshLayout;
    private PopMarketFilter filterPop;
    private PopMarketSort sortPop;
    private View marketLine, sortView, filterView;

    private MarketFilterVo filterVo;
    /**
     * Cached query without a trailing '&', rebuilt only by buildSearchParams(true) and reused
     * as-is by onLoading and onRefreshing. It starts empty, so paging works before the first
     * build.
     */
    private String searchParams = "";
    /**
     * Raw, unencoded text last read from the search box. It goes into the statistics bundle when a
     * good is opened.
     */
    private String searchKeyword;

    /**
     * Static, so it is shared by all instances. It is computed in onAttach and read by every
     * GoodsHolder when it sizes its images.
     */
    private static int imageHeight;

    /**
     * A showing popup is dismissed, a hidden one drops down below marketLine, and null is ignored.
     * marketLine is only set in onViewCreated, so this must run after that.
     */
    private void togglePopup(PopupWindow popup) {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        } else if (popup != null) {
            VdsAgent.showAsDropDown(popup, marketLine);
        }
    }

    private void openGoodsDetail(Event.EventGood good) {
        Bundle bundle = new Bundle();
        bundle.putString("goodsID", good.getGoodsId());
        // A non-empty keyword gets a "_" suffix; an empty or null keyword is passed through
        // unchanged.
        StatisParams.buildStatisMap("market", !TextUtils.isEmpty(searchKeyword) ? searchKeyword + "_" : searchKeyword, bundle);
        Intent intent = IntentHelper.getInstance().createSingleIntent(GoodsDetailFragment.class, bundle, true);
        FragmentManager.getInstance().startFragment(intent, 300L);
    }


    /**
     * Appends params (which must start with "?") to the search URL. isMore true adds results to
     * the current list; false replaces it.
     */
    private void requestGoods(String params, final boolean isMore) {
        NetUtils.newGetter(getHostActivity()).send(ApiUrls.itemSearchUrl + params, new FragmentNetRequestCallback() {
            @Override
            protected Class getClassT() {
                return Event.EventGood.class;
            }

            @Override
            protected void onSucceeded(ObjectContainer objectContainer) {
                // A refresh drops the old goods before adding the new page; load-more keeps them.
                if (!isMore)
                    goodsAdapter.list.clear();
                goodsAdapter.list.addAll(objectContainer.getValues());
                // Load-more reports a change to the existing data; a refresh reports the whole
                // data set as invalid.
                if (isMore)
                    goodsAdapter.notifyDataSetChanged();
                else
                    goodsAdapter.notifyDataSetInvalidated();
                // getCount counts rows, so zero means no goods at all, not just an empty row.
                if (goodsAdapter.getCount() == 0)
                    showEmptyState(true);
            }

            @Override
            public boolean getUseJsonParse() {
                return true;
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                // On failure the current list is kept, and the empty state appears only if nothing
                // is loaded.
                if (goodsAdapter.getCount() == 0)
                    showEmptyState(true);
            }
        });
    }

    /**
     * With build false this only returns the cache. With build true it reads sort, filter and
     * keyword from the popups and the search box. Example: sort "a=1", filter "b=2", key "shoe"
     * give "a=1&cat..." no: "a=1&b=2&search=shoe&", trimmed to "a=1&b=2&search=shoe".
     */
    private String buildSearchParams(boolean build) {
        if (build) {
            String sort = sortPop.getSortParam();
            String filter = filterPop.buildQueryString();
            String key = ((EditText) marketRefreshLayout.findViewById(R.id.editSearch)).getEditableText().toString();
            this.searchKeyword = key;
            // getSortParam may yield null; resetting to "" stops the text "null" from being
            // concatenated below.
            if (!TextUtils.isEmpty(sort))
                sort += "&";
            else
                sort = "";
            if (!TextUtils.isEmpty(filter))
                sort += filter + "&";
            if (!TextUtils.isEmpty(key)) {
                try {
                    // If encoding throws, the raw keyword is still appended.
                    key = URLEncoder.encode(key, Charset.defaultCharset().name());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sort += "search=" + key + "&";
            }
            searchParams = sort;
            // Each non-empty piece ends with '&', so dropping the last character removes only the
            // final separator. An empty result stays empty.
            if (!TextUtils.isEmpty(searchParams))
                searchParams = searchParams.substring(0, searchParams.length() - 1);
        }
        return searchParams;
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title layout becomes the header of the RefreshLoadLayout, with the tab bar marked on
        // its market item.
        View view = inflater.inflate(R.layout.title_market, null);
        listView = new AbsPullToRefreshListView(getHostActivity());
        listView.setBackgroundColor(Color.parseColor("#efefef"));
        BarViewBuilder builder = new BarViewBuilder(hostContext, R.layout.layout_tab_bar_view);
        builder.selectItem(R.id.tab_bar_market);
        builder.setClickListener(new TabBarClickListener(getHostActivity(), userManager, builder.getBarView()));
        marketRefreshLayout = new RefreshLoadLayout(hostContext, view, listView, builder.getBarView(), listView, this);
        return marketRefreshLayout;
    }

    /**
     * Opens SearchMarket by simulating a tap on the search icon, but only when the key is
     * non-empty and SearchMarket is not already on top. contentView must already exist.
     */
    public void openSearchIfNeeded(String key) {
        if (!(fragmentStack.getTopFragment() instanceof SearchMarket)) {
            if (!TextUtils.isEmpty(key)) {
                contentView.findViewById(R.id.icSearch).performClick();
            }
        }
    }

    @Override
    protected boolean shouldDeferLoad() {
        return true;
    }

    /**
     * Any non-null result is taken as a search result; requestCode and resultCode are not checked.
     * The title bar is swapped for the search bar showing the returned key, then the query is
     * rebuilt and the list refreshed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            marketRefreshLayout.findViewById(R.id.parTitle).setVisibility(View.GONE);
            marketRefreshLayout.findViewById(R.id.parSearch).setVisibility(View.VISIBLE);
            ((EditText) marketRefreshLayout.findViewById(R.id.editSearch)).setText(data.getStringExtra("key"));
            buildSearchParams(true);
            onRefreshing(0, 20);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Half the screen width minus a zero-dp margin, times 1.4. Example: a 1080 px wide screen,
        // with dpToPx(0) giving 0, yields 540 × 1.4 = 756 px.
        imageHeight = (int) ((DensityUtils.getScreenWidth(getHostActivity()) / 2 - DensityUtils.dpToPx(0.0F)) * 1.4);
        // The popups are created here, before onViewCreated gives them their container and anchor.
        filterPop = new PopMarketFilter(getHostActivity());
        filterPop.setSureListener(new PopMarketFilter.OnSureListener() {
            @Override
            public void onParamsChange(String params) {
                // Rebuilds with the current sort and keyword, so a confirmed filter keeps them.
                buildSearchParams(true);
                // The params argument is ignored; the filter's state is read again through
                // buildQueryString.
                onRefreshing(1, 20);
            }
        });
        sortPop = new PopMarketSort(getHostActivity());
        sortPop.setSortListener(new PopMarketSort.OnSortListener() {
            @Override
            public void onSortChange(String sort) {
                // The sort argument is ignored too; getSortParam supplies the current sort during
                // the rebuild.
                buildSearchParams(true);
                onRefreshing(1, 20);
            }
        });
    }

    @Override
    public void onLoading(int page, int rowsPerPager) {
        // Each row holds two goods, so twice rowsPerPager goods are requested. Example: page 3
        // with 20 rows gives "?page=3&num=40&" plus the cached query. If the cache is empty, the
        // trailing '&' stays.
        String params = String.format("?page=%d&num=%d&", page, rowsPerPager * 2);
        params += buildSearchParams(false);
        requestGoods(params, true);
    }

    @Override
    public void onRefreshing(int page, int rowsPerPager) {
        // Both arguments are ignored, so the calls (0,20), (1,20) and (1,0) all fetch page 1 with
        // 40 goods.
        String params = "?page=1&num=40&";
        params += buildSearchParams(false);
        requestGoods(params, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        marketLine = view.findViewById(R.id.marketLine);
        // requestGoods writes into this adapter, so no request may finish before onViewCreated has
        // run.
        goodsAdapter = new GoodsAdapter(new ArrayList<Event.EventGood>());
        listView.setAdapter(goodsAdapter);

        filterView = view.findViewById(R.id.filter);
        filterPop.setContainer((ViewGroup) filterView);
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                togglePopup(filterPop);
            }
        });
        sortView = view.findViewById(R.id.sort);
        sortPop.setAnchor((ViewGroup) sortView);
        sortView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                togglePopup(sortPop);
            }
        });

        // A tap on the icon or the box opens SearchMarket. Its initial key is the "toMarket"
        // argument, not what is typed, and getArguments() must be non-null here.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Bundle bundle = new Bundle();
                String key = getArguments().getString("toMarket", "");
                bundle.putString("key", key);
                Intent intent = IntentHelper.getInstance().createSingleIntent(SearchMarket.class, bundle, true);
                FragmentManager.getInstance().startFragment(intent, 300L);
            }
        };
        view.findViewById(R.id.icSearch).setOnClickListener(listener);
        view.findViewById(R.id.editSearch).setOnClickListener(listener);
        // Clearing shows the title again and empties the box. The rebuild then drops only the
        // keyword, so sort and filter stay.
        view.findViewById(R.id.imgCalear).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                marketRefreshLayout.findViewById(R.id.parTitle).setVisibility(View.VISIBLE);
                marketRefreshLayout.findViewById(R.id.parSearch).setVisibility(View.GONE);
                ((EditText) marketRefreshLayout.findViewById(R.id.editSearch)).setText("");
                buildSearchParams(true);
                onRefreshing(1, 20);
            }
        });
        // If the fragment is opened with a "toMarket" key, the search page opens at once.
        String toMarket = getArguments().getString("toMarket", "");
        if (!TextUtils.isEmpty(toMarket)) {
            openSearchIfNeeded(toMarket);
        }
    }

    @Override
    protected boolean postLazyLoad() {
        // The filter options are fetched only while filterVo is null; later lazy loads just
        // refresh.
        if (filterVo != null) {
            onRefreshing(1, 0);
        } else {
            NetUtils.newGetter(getHostActivity()).send(ApiUrls.queryParamUrl, new FragmentNetRequestCallback() {
                @Override
                protected Class getClassT() {
                    return MarketFilterVo.class;
                }

                @Override
                protected void onSucceeded(ObjectContainer objectContainer) {
                    filterVo = (MarketFilterVo) objectContainer.getResult();
                    if (filterVo == null)
                        showEmptyState(true);
                    else {
                        // The response must hold at least two selectCategory entries; the first
                        // two go to the filter popup with the other property values.
                        filterPop.setFilters(filterVo.getSelectedParam().getSelectCategory().get(0), filterVo.getSelectedParam().getSelectCategory().get(1), filterVo.getSelectedParam().getOtherPropValue());
                        sortPop.bindFilter(filterVo.getRankType());
                        // The first build happens here, after both popups hold their options, so
                        // the first request carries the default sort and filter.
                        buildSearchParams(true);
                        onRefreshing(0, 20);
                    }
                }

                @Override
                public boolean getUseJsonParse() {
                    return true;
                }

                @Override
                protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                    // filterVo stays null after a failure, so the next lazy load asks for the
                    // options again.
                    showEmptyState(true);
                }
            });
        }
        return true;
    }


    @Override
    protected boolean dispatchBackground() {
        return true;
    }

    /**
     * Rows are addressed by index, and getView reads goods straight from list. getItem and
     * getItemId carry no data.
     */
    private class GoodsAdapter extends BaseAdapter {
        List<Event.EventGood> list;

        public GoodsAdapter(List<Event.EventGood> list) {
            this.list = list;
        }

        // Two goods are shown per row
        @Override
        public int getCount() {
            // Example: 5 goods give ceil(2.5) = 3 rows, and the last row holds one good.
            return (int) Math.ceil(list.size() / 2f);
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Row i shows goods 2i and 2i+1; the second is null when the list has an odd size and
            // this is the last row.
            Event.EventGood good1 = list.get(i * 2);
            Event.EventGood good2 = list.size() > i * 2 + 1 ? list.get(i * 2 + 1) : null;
            GoodsHolder holder;
            // A recycled row already carries its holder as a tag, so its views are not looked up
            // again.
            if (convertView != null) {
                holder = (GoodsHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_goods_event, null);
                holder = new GoodsHolder().init(convertView);
                convertView.setTag(holder);
            }
            // The padding is set in both branches because a recycled view may have been the padded
            // first row.
            if (i == 0)
                convertView.setPadding(0, DensityUtils.dpToPx(5.0F), 0, 0);
            else
                convertView.setPadding(0, 0, 0, 0);
            holder.init(good1, good2);
            return convertView;
        }
    }

    /**
     * Holds the views of one row: item1, text1–3, history1 and img1 for the left good, item2,
     * text4–6, history2 and img2 for the right.
     */
    private class GoodsHolder {
        TextView text1, text2, text3, text4, text5, text6, history1, history2;
        ImageView img1, img2;
        View item1, item2;

        public GoodsHolder init(View view) {
            text1 = (TextView) view.findViewById(R.id.text1);
            text2 = (TextView) view.findViewById(R.id.text2);
            text3 = (TextView) view.findViewById(R.id.text3);
            text4 = (TextView) view.findViewById(R.id.text4);
            text5 = (TextView) view.findViewById(R.id.text5);
            text6 = (TextView) view.findViewById(R.id.text6);
            history1 = (TextView) view.findViewById(R.id.history1);
            history2 = (TextView) view.findViewById(R.id.history2);
            img1 = (ImageView) view.findViewById(R.id.img1);
            img2 = (ImageView) view.findViewById(R.id.img2);
            item1 = view.findViewById(R.id.item1);
            item2 = view.findViewById(R.id.item2);
            // Both images get the shared imageHeight once, when the row is inflated.
            img1.getLayoutParams().height = imageHeight;
            img2.getLayoutParams().height = imageHeight;
            return this;
        }

        public void init(Event.EventGood goods1, Event.EventGood goods2) {
            // INVISIBLE rather than GONE keeps the right cell's space, so a lone left good keeps
            // its half width.
            if (goods2 == null) {
                item2.setVisibility(View.INVISIBLE);
            } else {
                // The listener reads the good from the view's tag, not a captured variable, so a
                // recycled row opens the good bound to it last.
                item2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        openGoodsDetail((Event.EventGood) view.getTag());
                    }
                });
                item2.setTag(goods2);
                item2.setVisibility(View.VISIBLE);
                text4.setText(goods2.getGoodsName());
                text5.setText(goods2.getSaleInfo());
                text6.setText(goods2.getGoodsPriceView());
                // The sales label wraps getSaleAmount() in fixed text; the same format is used for
                // the left good.
                history2.setText("累计销量" + goods2.getSaleAmount() + "件");
                ImageLoader.getInstance().display(hostContext, img2, goods2.getItemCover(), null, false, ImageLoader.getInstance().getDisplayConfig());
            }
            // The left good is always present, because getCount never makes a row without
            // goods[2i].
            item1.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    openGoodsDetail((Event.EventGood) view.getTag());
                }
            });
            item1.setTag(goods1);
            text1.setText(goods1.getGoodsName());
            text2.setText(goods1.getSaleInfo());
            text3.setText(goods1.getGoodsPriceView());
            history1.setText("累计销量" + goods1.getSaleAmount() + "件");
            ImageLoader.getInstance().display(hostContext, img1, goods1.getItemCover(), null, false, ImageLoader.getInstance().getDisplayConfig());
        }
    }


}
