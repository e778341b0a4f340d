/*
 * Shows one or two pull-to-refresh goods lists as tabs and lets the user add or remove each item,
 * either for a store or for a vote activity depending on the "vote" argument. onAttach fills the
 * parallel tab name, URL and empty-text arrays, and onViewCreated then builds one tab per entry
 * through addTab. Each SelectAdapter loads pages of 30 items from its own URL and rebuilds its
 * rows with an optional dismissible tip row. Tapping a row's label calls voteForItem or
 * setGoodsSelected, and the local selected flag flips only after that request succeeds.
 */
package com.allerel.gui.fragment.shop;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.widget.AbsPullToRefreshListView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.gui.widget.TitleView;
import com.base.framework.net.ObjectContainer;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.adapter.GeneralAdapter;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.goods.CartInfo;
import com.allerel.gui.widget.TabViewPager;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.HolderDefault;

import java.util.ArrayList;

/**
 * 添加上新
 */
public class GoodsSelect extends BaseFragment {

    private TitleView titleView;
    private TabViewPager tabViewPager;
    private String[] tabNames;
    private String[] tabUrls;
    private SelectAdapter[] tabAdapters;
    private String[] emptyTexts;//没数据时的文字

    /**
     * Callback for voteForItem and setGoodsSelected; both call it only from onSucceeded and always
     * pass true.
     */
    public interface HandlerResult {
        public void result(boolean result);
    }

    /**
     * @param result hanlder对象
     */
    static public void voteForItem(final BaseFragment fragment, final boolean cancel, String itemId, final HandlerResult result) {
        // Sends a GET with the "voteId" argument and the item id to the vote activity's delete URL
        // when cancel is true, or to its add URL otherwise. onFailed is empty, so result is not
        // called when the request fails.
        fragment.showLoading();
        String url = cancel ? ApiUrls.voteActivityDeleteItemUrl : ApiUrls.voteActivityAddItemUrl;
        NetUtils.newGetter(fragment.getContext())
                .addQueryStringParameter("voteActivityId", fragment.getArguments().getString("voteId"))
                .addQueryStringParameter("itemId", itemId)
                .send(url, fragment.new FragmentNetRequestCallback() {
                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                    }

                    @Override
                    protected void onSucceeded(ObjectContainer obj) {
                        ToastUtils.showToast("操作成功");
                        // result may be null, in which case only the toast is shown.
                        if (result != null)
                            result.result(true);
                    }
                });
    }

    /**
     * Posts a JSON body to the add URL when selected is true, or to the cancel URL otherwise;
     * storeId "s1" and item "i9" give {"storeId":"s1","itemId":"i9"}.
     */
    private void setGoodsSelected(final ShopGoods data, final boolean selected, final HandlerResult result) {
        showLoading();
        String url = selected ? ApiUrls.ministoreItemAddAllerelUrl : ApiUrls.ministoreItemCancelAllerelUrl;
        JsonObject gson = new JsonObject();
        gson.addProperty("storeId", getArguments().getString("storeId"));
        gson.addProperty("itemId", data.getItemId());
        NetUtils.newPoster(getContext()).setStringEntity(JsonUtils.toJson(gson))
                .send(url, new FragmentNetRequestCallback() {
                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                    }

                    @Override
                    protected void onSucceeded(ObjectContainer obj) {
                        ToastUtils.showToast("操作成功");
                        if (result != null)
                            result.result(true);
                    }
                });
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tab pager starts empty; openNetSettings fills it later, from onViewCreated.
        titleView = createTitleView("添加上新商品");
        tabViewPager = new TabViewPager(getContext());
        return new RefreshLoadLayout(getHostActivity(), titleView, tabViewPager, null, null, null);
    }

    //下拉分页listView
    class SelectAdapter extends GeneralAdapter implements RefreshLoadLayout.OnRefreshLoadListener {

        /**
         * addTab assigns tableList, refreshLoadLayout and url after construction and before the
         * first getData call, which needs url and refreshLoadLayout.
         */
        AbsPullToRefreshListView tableList;
        RefreshLoadLayout refreshLoadLayout;
        String url;
        /**
         * Last page response; init reads its tips text for the header row.
         */
        ShopGoods data;
        /**
         * Goods accumulated across pages; it is cleared only when page 1 loads successfully.
         */
        ArrayList<ShopGoods> list = new ArrayList<>();
        /**
         * Set to false once the user closes the tip row, so later calls to init do not add it
         * back.
         */
        boolean tip = true;
        /**
         * Three label styles for a row's button: select is filled orange ("cancel add"), unSelect
         * is outlined orange ("add goods"), and inSale is grey ("already listed").
         */
        CartInfo.Labs select = new CartInfo.Labs();
        CartInfo.Labs unSelect;
        CartInfo.Labs inSale;

        public SelectAdapter() {
            select.setForegound("ffffff");
            select.setBorderColor("ff6a3c");
            select.setBackground("ff6a3c");
            select.setName("取消添加");
            unSelect = new CartInfo.Labs();
            unSelect.setForegound("ff6a3c");
            unSelect.setBorderColor("ff6a3c");
            unSelect.setName("添加商品");
            inSale = new CartInfo.Labs();
            inSale.setForegound("ffffff");
            inSale.setBackground("979797");
            inSale.setName("已上架");
        }

        /**
         * Page 1 shows the loading indicator and replaces the list, while higher pages append to
         * it; every request asks for 30 items.
         */
        private void getData(final int page) {
            if (page == 1) showLoading();
            NetUtils.newGetter(getContext()).addQueryStringParameter("currentPage", "" + page).addQueryStringParameter("itemPerPage", "30")
                    .send(url, new FragmentNetRequestCallback() {

                        @Override
                        protected void onSucceeded(ObjectContainer obj) {
                            // Clearing happens only on success, so a failed refresh keeps the rows
                            // already shown.
                            if (page == 1) list.clear();
                            refreshLoadLayout.resetHeader();
                            refreshLoadLayout.setOnLoadComplete(false);
                            // The cast relies on getClassT below returning ShopGoods.class.
                            data = (ShopGoods) obj.getValues().get(0);
                            ArrayList<ShopGoods> list2 = data.getItems();
                            // A missing items list is treated as an empty page.
                            if (list2 == null) list2 = new ArrayList<>();
                            if (list2.size() < 30) refreshLoadLayout.setHasMore(true);
                            list.addAll(list2);
                            init();
                        }

                        @Override
                        protected Class getClassT() {
                            return ShopGoods.class;
                        }

                        @Override
                        protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                            // On failure the header and load state are still reset so the layout
                            // leaves its refreshing state; the list is left untouched.
                            refreshLoadLayout.resetHeader();
                            refreshLoadLayout.setOnLoadComplete(false);
                        }

                    });
        }

        /**
         * Rebuilds listItem from scratch: a type-1 tip row first if tip text exists and has not
         * been dismissed, then one type-0 row per goods item. For example, tips "x" with 3 goods
         * gives 4 rows, with the tip at index 0.
         */
        private void init() {
            clear();
            if (data != null && tip && !TextUtils.isEmpty(data.getTips()))
                listItem.add(new AdapterItem(1, data.getTips(), null));
            for (ShopGoods data : list) listItem.add(new AdapterItem(0, data, null));
            notifyDataSetChanged();
        }

        @Override
        public void onLoading(int page, int pageSize) {
            getData(page);
        }

        @Override
        public void onRefreshing(int page, int pageSize) {
            // Resets the layout's page counter to 1 before reloading the first page.
            refreshLoadLayout.setCurrentPage(1);
            getData(1);
        }

        @Override
        public void buildView(final int position, AdapterItem item, View _view, final HolderDefault tag) {
            // Tip row: the close icon removes this row in place and clears tip, so a later init
            // leaves it out too.
            if (item.type == 1) {
                tag.img1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        tip = false;
                        listItem.remove(item);
                        notifyDataSetChanged();
                    }
                });
                tag.tvMain.setText(item.data1.toString());
                return;
            }
            final ShopGoods data = (ShopGoods) item.data1;
            ((UrlImageView) tag.img1).setUrl(data.getItemCover());
            tag.tv1.setText(data.getItemName());
            tag.tv2.setText(data.getSalePriceView());
            // The label follows the selected flag, but status 1 overrides it with the "already
            // listed" style.
            if (data.isSelected())
                CartInfo.Labs.setLabelView(tag.tv3, select, 2);
            else CartInfo.Labs.setLabelView(tag.tv3, unSelect, 2);
            if (data.getStatus() == 1) CartInfo.Labs.setLabelView(tag.tv3, inSale, 2);
            tag.tv3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Listed items (status 1) ignore taps.
                    if (data.getStatus() == 1) return;
                    // Vote mode passes the current selected state as cancel, while store mode
                    // passes the target state !selected; both mean "remove if selected, add if
                    // not".
                    if (getArguments().getBoolean("vote")) {
                        voteForItem(GoodsSelect.this, data.isSelected(), data.getItemId(), new HandlerResult() {

                            @Override
                            public void result(boolean result) {
                                // Flips the flag and restyles this holder's label only after the
                                // server confirms the change.
                                data.setSelected(!data.isSelected());
                                CartInfo.Labs.setLabelView(tag.tv3, data.isSelected() ? select : unSelect, 2);
                            }
                        });
                    } else {
                        setGoodsSelected(data, !data.isSelected(), new HandlerResult() {

                            @Override
                            public void result(boolean result) {
                                data.setSelected(!data.isSelected());
                                CartInfo.Labs.setLabelView(tag.tv3, data.isSelected() ? select : unSelect, 2);
                            }
                        });
                    }
                }
            });
        }

        @Override
        public View createView(int position, LayoutInflater layoutInflater, ViewGroup container) {
            View view = null;
            // Picks one of two row layouts by comparing the argument with 0 and 1, the two values
            // getViewTypeCount allows for.
            if (position == 0) view = layoutInflater.inflate(R.layout.item_goods_list, null);
            else if (position == 1) view = layoutInflater.inflate(R.layout.item_goods_select, null);
            view.setTag(new HolderDefault(view));
            return view;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
    }

    /**
     * Builds one tab: a list inside its own RefreshLoadLayout, a SelectAdapter wired as the
     * refresh and load listener, and an empty view. It finishes by loading page 1.
     */
    private void addTab(int index, String name, String tips) {
        AbsPullToRefreshListView listview = ((AbsPullToRefreshListView) layoutInflater.inflate(R.layout.list_order_table, null));
        TextView textView = (TextView) layoutInflater.inflate(R.layout.layout_view_pager_tab_view, null);
        textView.setText(name);
        RefreshLoadLayout refreshLoadLayout = new RefreshLoadLayout(hostContext, null, listview, null, listview, null);
        tabAdapters[index] = new SelectAdapter();
        refreshLoadLayout.setRefreshLoadListener(tabAdapters[index]);
        // setupEmptyView adds the empty view to the list's parent, so it runs after the
        // RefreshLoadLayout has been built around the list.
        setupEmptyView(listview, tabAdapters[index], emptyTexts[index]);
        listview.setAdapter(tabAdapters[index]);
        tabViewPager.addTabView(index, refreshLoadLayout, textView);
        // These fields must be set before getData(1) below, because getData reads url and its
        // callbacks use refreshLoadLayout.
        tabAdapters[index].refreshLoadLayout = refreshLoadLayout;
        tabAdapters[index].tableList = listview;
        tabAdapters[index].url = tabUrls[index];
        tabAdapters[index].getData(1);
    }

    //空列表提示，点击后重新加载
    private void setupEmptyView(ListView listview, final SelectAdapter adapter, String text) {
        // The empty view starts hidden; ListView.setEmptyView shows it only while the adapter has
        // no rows.
        View emptyView = layoutInflater.inflate(R.layout.layout_empty, null);
        emptyView.setVisibility(View.GONE);
        ((TextView) emptyView.findViewById(R.id.text1)).setText(text);
        ((ImageView) emptyView.findViewById(R.id.img)).setImageResource(R.mipmap.icon_wudingdan);
        ((ViewGroup) listview.getParent()).addView(emptyView);
        listview.setEmptyView(emptyView);
        emptyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the empty view reloads page 1 with the same page size of 30 used by
                // getData.
                adapter.onRefreshing(1, 30);
            }
        });
    }

    //添加提示，打开列表
    private void openNetSettings() {
        // Tabs are built only when both arrays exist, are non-empty and have equal length. With
        // one tab, the tab strip is hidden.
        if (tabNames != null && tabUrls != null && tabNames.length > 0 && tabNames.length == tabUrls.length) {
            for (int i = 0; i < tabNames.length; i++)
                addTab(i, tabNames[i], "");
            if (tabNames.length < 2) tabViewPager.getScrollView().setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Vote mode shows a single tab for the vote activity. Store mode shows collected and
        // bought tabs, with storeId and type carried in each URL's query string.
        if (getArguments().getBoolean("vote")) {
            tabNames = new String[]{"我的收藏"};
            tabUrls = new String[]{ApiUrls.voteActivityListItemsUrl + "?voteActivityId=" + getArguments().getString("voteId")};
            tabAdapters = new SelectAdapter[tabNames.length];
            emptyTexts = new String[]{"没有数据，点击重试"};
        } else {
            tabNames = new String[]{"我的收藏", "我买过的"};
            tabUrls = new String[]{ApiUrls.ministoreItemAllerelItemsUrl + "?storeId=" + getArguments().getString("storeId") + "&type=collected", ApiUrls.ministoreItemAllerelItemsUrl + "?storeId=" + getArguments().getString("storeId") + "&type=bought"};
            tabAdapters = new SelectAdapter[tabNames.length];
            emptyTexts = new String[]{"您还未收藏任何商品", "您还未购买任何商品"};
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after createContentView has made tabViewPager and after onAttach has filled the tab
        // arrays, both of which addTab needs.
        openNetSettings();
    }

    @Override
    protected boolean postLazyLoad() {
        return false;
    }

}
