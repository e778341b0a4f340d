/*
 * Shows the points-exchange screen as two swipeable tabs, a points mall and an exchange history,
 * each a pull-to-refresh list driven by an OrderTableHelper kept in tables. setupTabs builds both
 * tabs through createTable, which wires a list, its Adapter, an empty view and a refresh layout,
 * and parses each response into the adapter's data plus the row list. Mall rows can open a
 * confirmation dialog whose exchange request, on success, reloads the mall and flags the history
 * for refresh. The history header holds filter buttons that rewrite the history URL and reload it,
 * and page changes call onSelected on the matching table and record currentTab.
 */
package com.allerel.gui.fragment.vip;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.tools.HtmlUtil;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.base.common.tools.ViewUtils;
import com.base.framework.gui.widget.AbsPullToRefreshListView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.gui.widget.TitleView;
import com.base.framework.net.ObjectContainer;
import com.google.gson.JsonObject;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.GeneralClickAction;
import com.allerel.gui.fragment.WebViewFragment;
import com.allerel.gui.fragment.goods.CartInfo;
import com.allerel.gui.fragment.order.OrderTableHelper;
import com.allerel.gui.widget.TabViewPager;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.HolderDefault;
import com.allerel.obj.SimpleBaseSelect;

import java.util.ArrayList;

public class APExchange extends BaseFragment implements ViewPager.OnPageChangeListener {
    private TabViewPager tabViewPager;
    private ViewGroup filterContainer;

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The right-hand title button opens the points rules page in a web view.
        TitleView titleView = createTitleView("积分兑换");
        titleView.setRightText("积分规则");
        titleView.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                WebViewFragment.open("积分规则", ApiUrls.pointRulesUrl);
            }
        });
        // The pager has to exist before setupTabs runs, because createTable adds each tab page to
        // it, and this fragment listens for its page changes.
        tabViewPager = new TabViewPager(getContext());
        tabViewPager.getViewPager().addOnPageChangeListener(this);

        setupTabs();
        // The whole pager is the body under the title; each tab carries its own refresh layout
        // inside it.
        RefreshLoadLayout refreshLayout = new RefreshLoadLayout(hostActivity, titleView, tabViewPager, null, null, null);
        return refreshLayout;
    }

    /**
     * Index 0 is the points mall and index 1 the exchange history, in the same order as tabTitles
     * and the pager pages.
     */
    private OrderTableHelper[] tables = new OrderTableHelper[2];
    private int currentTab = 0;
    private String[] tabTitles = new String[]{
            "积分商城", "兑换记录"
    };

    /**
     * Serves both tabs: with index 0 it puts a summary row in front of the loaded items, with
     * index 1 it shows only the items.
     */
    private class Adapter extends ArrayAdapter<APItem> implements OrderTableHelper.DataChange {
        public Adapter(int index) {
            super(getHostActivity(), R.layout.item_ap_1);
            this.index = index;
        }

        private int index;
        private View header;
        private AbsPullToRefreshListView listView;

        @Override
        public void addAll(ArrayList list) {
            super.addAll(list);
        }

        @Override
        public int getCount() {
            int count = super.getCount();
            // An empty list reports zero rows even on the mall tab, so no summary row appears and
            // the list's empty view can show.
            if (count == 0) {
                return 0;
            }
            // Otherwise the mall tab counts one extra row for the summary, e.g. 5 items give 6
            // rows.
            return index == 0 ? count + 1 : count;
        }

        @Nullable
        @Override
        public APItem getItem(int position) {
            // Shifts past the summary row on the mall tab, so row 1 maps to item 0; getView never
            // reads row 0 there through this method because that row is type 0.
            return super.getItem(index == 0 ? position - 1 : position);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Whole parsed response of the last load, set in createTable's getListResult; the summary
         * row reads its totalPoint.
         */
        private APItem data;

        @Override
        public int getItemViewType(int position) {
            // Only the first row of the mall tab is the summary type 0; every other row is type 1.
            return index == 0 && position == 0 ? 0 : 1;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder lives in the view's tag; the list recycles views per view type, so a
            // reused view already has the layout this row needs.
            if (convertView == null) {
                convertView = layoutInflater.inflate(getItemViewType(position) == 0 ? R.layout.item_ap_1 : R.layout.item_ap_2, null);

                HolderDefault holderNew = new HolderDefault(convertView);
                convertView.setTag(holderNew);
            }
            HolderDefault holder = (HolderDefault) convertView.getTag();

            if (getItemViewType(position) == 0) {
                holder.tv1.setText(data.totalPoint);
            } else {
                // The separator line shows only above the first history row.
                if (position == 0 && index == 1) {
                    holder.line.setVisibility(View.VISIBLE);
                } else {
                    holder.line.setVisibility(View.GONE);
                }
                final APItem item = getItem(position);
                holder.tv1.setText(item.couponPrice);
                holder.tv2.setText(item.displayLabel);
                holder.tv3.setText(item.couponTitle);
                holder.tv4.setText(item.avaliableDesc);
                //优惠券的状态
                holder.par2.setSelected(item.getCouponState());
                LinearLayout parDes = (LinearLayout) holder.par1;
                // par1 is emptied on each bind because a recycled row still holds the previous
                // item's text views.
                parDes.removeAllViews();
                if (item.desc != null) {
                    parDes.setVisibility(View.VISIBLE);
                    for (String string : item.desc) {
                        TextView textView = new TextView(getHostActivity());
                        textView.setText(string);
                        textView.setTextColor(Color.parseColor("#979797"));
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                        textView.setGravity(Gravity.CENTER);
                        textView.setSingleLine(true);
                        // With two int arguments this adds the view at width 0 and height
                        // MATCH_PARENT; the weight of 1 set next splits the row equally, e.g.
                        // three strings each take a third.
                        parDes.addView(textView, 0, -1);
                        ((LinearLayout.LayoutParams) textView.getLayoutParams()).weight = 1f;
                    }
                } else {
                    parDes.setVisibility(View.GONE);
                }

                // The action button's look comes from buttonView; with a null buttonView the click
                // below does nothing.
                CartInfo.Labs.setLabelView(holder.tvMain, item.buttonView, 3);
                holder.tvMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // Type 500 goes through the exchange confirmation dialog; every other type
                        // is handed to GeneralClickAction with the button's parameters.
                        if (item.buttonView != null && item.buttonView.getType() == 500) {
                            showExchangeDialog(item);
                        } else if (item.buttonView != null) {
                            GeneralClickAction.handleClickAction(item.buttonView.getType(), item.buttonView.getParam(), null, null, null,
                                    null, null, item.buttonView.getActionParam());
                        }
                    }
                });

            }

            return convertView;
        }
    }

    /**
     * Asks for confirmation with the item's tip texts; only the positive button sends the request,
     * posting a JSON body that holds mallItemId.
     */
    private void showExchangeDialog(final APItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity()).setTitle(item.tipTitle).setMessage(item.subTipTitle).
                setNegativeButton("再想想", null).setPositiveButton(HtmlUtil.parseHtml("<font color='#FF6A3C'>我要兑换</font>")
                , new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        JsonObject para = new JsonObject();
                        para.addProperty("mallItemId", item.mallItemId);
                        showLoading();
                        NetUtils.newPoster(getContext()).setStringEntity(JsonUtils.toJson(para)).send(
                                ApiUrls.pointExchangeItemUrl,
                                new FragmentNetRequestCallback() {
                                    @Override
                                    protected void onSucceeded(ObjectContainer container) {
                                        ToastUtils.showToast("兑换成功");
                                        // The history tab is only flagged for refresh, while the
                                        // visible mall reloads page 1 at 20 items.
                                        tables[1].setNeedRefresh(true);
                                        tables[0].onRefreshing(1, 20);
                                    }

                                    @Override
                                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {

                                    }
                                });
                    }
                });
        if (builder instanceof AlertDialog.Builder) {
            VdsAgent.showAlertDialogBuilder(builder);
        } else {
            builder.show();
        }
    }

    /**
     * Creates the mall table first, then the history header with its filter buttons, then the
     * history table that uses that header, and finally selects the starting tab.
     */
    private void setupTabs() {
        tables[0] = createTable(0, tabTitles[0], new Adapter(0), ApiUrls.pointMallUrl, "暂时没有可兑商品", null);
        View header = layoutInflater.inflate(R.layout.header_ap_history, null);
        filterContainer = (ViewGroup) header.findViewById(R.id.filterPar);
        // The first filter starts out selected before any filter is clicked.
        filterContainer.getChildAt(0).setSelected(true);
        for (int i = 0; i < filterContainer.getChildCount(); i++) {
            final View filterView = filterContainer.getChildAt(i);
            filterView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    ViewUtils.setViewCheckedDeep(filterContainer, false, true);
                    v.setSelected(true);
                    String state = (String) filterView.getTag();
                    // An untagged filter requests the plain list, still with an empty query after
                    // the question mark; a tag such as "2" gives pointExchangedItemsUrl +
                    // "?couponState=2".
                    state = state == null ? "" : "couponState=" + state;
                    // tables[1] is read at click time, so it is set by then even though these
                    // listeners are attached before it is created.
                    tables[1].setUrl(ApiUrls.pointExchangedItemsUrl + "?" + state);
                    tables[1].onRefreshing(1, 20);
                }
            });
        }
        tables[1] = createTable(1, tabTitles[1], new Adapter(1), ApiUrls.pointExchangedItemsUrl, "暂时没有兑换记录", header);
        tabViewPager.setCurrentItem(currentTab);
        // Called directly so the starting tab gets onSelected even if the pager reports no page
        // change for it.
        onPageSelected(currentTab);
    }

    @Override
    protected boolean postLazyLoad() {
        return false;
    }

    /**
     * Builds one tab: a styled list with its adapter and empty view, a tab title, and a refresh
     * layout with the optional header, then an OrderTableHelper that loads from url and is added
     * to the pager at index.
     */
    private OrderTableHelper createTable(int index, String tabTitle, Adapter adapter, String url, String emptyText, View header) {
        AbsPullToRefreshListView listView = new AbsPullToRefreshListView(getHostActivity());
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setDividerHeight(0);
        listView.setBackgroundColor(Color.parseColor("#efefef"));

        // The adapter keeps the header and the list it is shown in.
        adapter.header = header;
        adapter.listView = listView;
        TextView tvTabTitle = (TextView) layoutInflater.inflate(R.layout.layout_view_pager_tab_view, null);
        tvTabTitle.setText(tabTitle);
        RefreshLoadLayout refreshLayout = new RefreshLoadLayout(hostContext, header, listView, null, listView, null);

        // Runs after the refresh layout is built, because addEmptyView puts the empty view into
        // the list's parent.
        addEmptyView(listView, emptyText);
        listView.setAdapter(adapter);
        OrderTableHelper table = new OrderTableHelper(this, adapter, refreshLayout, url, APItem.class, null) {
            @Override
            public ArrayList getListResult(ObjectContainer container) {
                // An empty response yields no rows and leaves the previous data in place.
                if (container.getValues().isEmpty()) {
                    return new ArrayList();
                }
                // The response wrapper is kept for the summary row and its items become the rows;
                // missing items count as an empty list.
                adapter.data = (APItem) container.getResult();
                ArrayList arrayList = adapter.data.items;
                if (arrayList == null) {
                    arrayList = new ArrayList();
                }
                return arrayList;
            }
        };
        refreshLayout.setRefreshLoadListener(table);
        tabViewPager.addTabView(index, refreshLayout, tvTabTitle);
        return table;
    }

    /**
     * The empty view starts hidden and the list shows it when the adapter count is zero; it joins
     * the same parent as the list, so the list needs a parent first.
     */
    private void addEmptyView(AbsListView listView, String emptyText) {
        View empty = layoutInflater.inflate(R.layout.layout_empty, null);
        empty.setVisibility(View.GONE);
        ((ImageView) empty.findViewById(R.id.img)).setImageResource(R.mipmap.icon_wuduihuanjilu);
        ((TextView) empty.findViewById(R.id.text1)).setText(emptyText);
        ((ViewGroup) listView.getParent()).addView(empty);
        listView.setEmptyView(empty);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Guards against positions past the two tables and against a callback that arrives after
        // createTable has added a page but before its table is stored.
        if (position < tables.length) {
            if (tables[position] != null) {
                currentTab = position;
                tables[position].onSelected();
            }

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * One class serves as both the response and each row: the response fills totalPoint and items,
     * each row the coupon fields, desc and buttonView.
     */
    private static class APItem extends SimpleBaseSelect {
        String mallItemId;
        String displayLabel;
        String couponTitle;
        String couponState;
        String tipTitle;
        String subTipTitle;
        String couponPrice;
        String avaliableDesc;
        String totalPoint;
        ArrayList<String> desc;
        CartInfo.Labs buttonView;
        ArrayList<APItem> items;

        boolean getCouponState() {
            // Only the string "1" counts as true; null or any other value gives false.
            return "1".equals(couponState);
        }
    }
}
