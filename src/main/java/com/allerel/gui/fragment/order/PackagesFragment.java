/*
 * Shows the user's packages in two tabs, awaiting receipt and signed. Each tab is a
 * pull-to-refresh list whose OrderTableHelper loads packagesListUrl, with packageStatus 0 or 1,
 * into its own SkuAdapter. SkuAdapter flattens each OrderItem into a header row, one row per
 * SkuItem and a footer row, all bound through OrderTableListAdapter1.Holder. Taps go through the
 * OrderClickAction created in onAttach. complete() flags every tab except the current one for
 * refresh, so a change made in one tab reaches the other. createContentView builds the title bar,
 * finds the TabViewPager and only then runs initTabs, which needs that pager.
 */
package com.allerel.gui.fragment.order;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.tools.DensityUtils;
import com.base.framework.gui.widget.AbsPullToRefreshListView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.goods.CartInfo;
import com.allerel.gui.widget.TabViewPager;
import com.allerel.manager.ApiUrls;
import com.allerel.manager.CustomerServiceManager;
import com.allerel.obj.OrderItem;
import com.allerel.obj.SkuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PackagesFragment extends BaseFragment implements ViewPager.OnPageChangeListener, OrderClickAction.ExecuteComplete {
    /**
     * One helper per tab, indexed by tab position. The same index is used by SkuAdapter.index and
     * currentTab.
     */
    private OrderTableHelper helpers[] = new OrderTableHelper[2];
    private TabViewPager tabViewPager;
    private OrderClickAction clickAction;
    private TextView tabTitleView;
    /**
     * The tab whose helper complete() leaves unflagged; onPageSelected updates it.
     */
    private int currentTab = 0;

    /**
     * Wraps the list in a RefreshLoadLayout, adds the empty view and the optional header, and
     * makes the new helper the layout's refresh/load listener. The title view of tab 0 is kept so
     * its order count can be updated.
     */
    private OrderTableHelper createTab(int index, String title, SkuAdapter adapter, String url, View headView) {
        AbsPullToRefreshListView listView = (AbsPullToRefreshListView) layoutInflater.inflate(R.layout.list_order_table, null);
        TextView titleView = (TextView) layoutInflater.inflate(R.layout.layout_view_pager_tab_view, null);
        titleView.setText(title);
        RefreshLoadLayout layout = new RefreshLoadLayout(hostContext, null, listView, null, listView, null);
        // Adds the empty view to the list's current parent, so it runs after the list has been
        // handed to the RefreshLoadLayout.
        onEmptyViewChanged(listView);
        if (headView != null) {
            // The header is not selectable, so taps on the notice do nothing. It is added before
            // setAdapter.
            listView.addHeaderView(headView, null, false);
        }

        listView.setAdapter(adapter);
        // The helper pages OrderItem results from url into adapter. It receives this fragment as
        // its ExecuteComplete.
        OrderTableHelper helper = new OrderTableHelper(this, adapter, layout, url, OrderItem.class, this);
        layout.setRefreshLoadListener(helper);
        tabViewPager.addTabView(index, layout, titleView);

        if (index == 0) {
            tabTitleView = titleView;
        }
        return helper;
    }

    private void initTabs(LayoutInflater inflater) {
        // Notice banner used as the list header of tab 0 only.
        TextView order = new TextView(getHostActivity());
        order.setText("请您收到包裹后,仔细核对确认收货,如有缺货坏包等现象,可联系示例客服");
        order.setBackgroundColor(Color.parseColor("#e6FF6A3C"));
        // 10 dp converted to pixels for equal padding on all four sides.
        int padding = DensityUtils.dpToPx(10);
        order.setPadding(padding, padding, padding, padding);
        order.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        order.setTextColor(Color.parseColor("#ffffff"));
        helpers[0] = createTab(0, "待收货", new SkuAdapter(0), ApiUrls.packagesListUrl + "?packageStatus=0", order);
        helpers[1] = createTab(1, "已签收", new SkuAdapter(1), ApiUrls.packagesListUrl + "?packageStatus=1", null);

        // ViewPager does not report a page that is already current, so the starting tab is
        // selected explicitly to call its helper's onSelected.
        tabViewPager.setCurrentItem(currentTab);
        onPageSelected(currentTab);
    }

    private void onEmptyViewChanged(ListView listView) {
        // Starts hidden; ListView.setEmptyView then shows or hides it as the adapter becomes empty
        // or filled.
        View emptyView = layoutInflater.inflate(R.layout.layout_empty, null);
        emptyView.setVisibility(View.GONE);
        ((ImageView) emptyView.findViewById(R.id.img)).setImageResource(R.mipmap.icon_wubaoguo);
        ((TextView) emptyView.findViewById(R.id.text1)).setText("亲，暂时没有已发货包裹哦～");
        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Title bar with a back arrow and a help icon. The icon opens a customer-service chat
        // tagged with this screen as its entry point.
        TitleViewBuilder builder = new TitleViewBuilder(hostContext);
        builder.hideDivider().title("我的包裹").leftImage(R.mipmap.icon_arrow_left);
        builder.rightImage(R.mipmap.ic_helper).rightClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Map<String, String> m = new HashMap<String, String>();
                m.put("入口", "我的包裹");
                CustomerServiceManager.startChat(m, getHostActivity(), "我的包裹");
            }
        });
        View contentView = inflater.inflate(R.layout.fm_order_table, null);
        tabViewPager = (TabViewPager) contentView.findViewById(R.id.order_manager_view_pager);
        // Registered before initTabs, so later swipes reach onPageSelected and select that tab's
        // helper.
        tabViewPager.getViewPager().addOnPageChangeListener(this);
        initTabs(inflater);
        // Wraps the title bar and the tab content in one outer layout, which is returned as the
        // fragment's content.
        RefreshLoadLayout layout = new RefreshLoadLayout(hostContext, builder.getTitleView(), contentView, null, null, null);
        return layout;
    }

    @Override
    protected boolean postLazyLoad() {
        return false;
    }

    @Override
    public void complete(ObjectContainer container) {
        for (int i = 0; i < helpers.length; i++) {
            if (i != this.currentTab) {
                helpers[i].setNeedRefresh(true);
            }
        }
    }

    @Override
    public void failed() {

    }

    /**
     * One list row. Type 0 is an order header, 1 a SKU row, and 3 an order footer. order is always
     * the OrderItem, and sku is the SkuItem only for type 1.
     */
    private class AdapterItem {
        int type;
        Object order;
        Object sku;

        public AdapterItem(int type, Object v1, Object v2) {
            this.type = type;
            this.order = v1;
            this.sku = v2;
        }
    }

    /**
     * index is both this adapter's tab position and its slot in helpers, so footer taps reach the
     * matching helper.
     */
    private class SkuAdapter extends BaseAdapter implements OrderTableHelper.DataChange {
        /**
         * listOrder holds one entry per order for the tab count; listItem holds the flattened
         * rows. Both are filled in addAll and emptied in clear.
         */
        ArrayList<OrderItem> listOrder = new ArrayList<>();
        ArrayList<AdapterItem> listItem = new ArrayList<>();
        int index;

        public SkuAdapter(int index) {
            this.index = index;
        }

        /**
         * Only tab 0 shows a count, and it counts orders, not SKUs. Example: three loaded orders
         * give "待收货(3)"; none gives the plain title.
         */
        private void setTableText() {
            if (index == 0) {
                String s;
                if (!listOrder.isEmpty()) {
                    s = String.format("待收货(%d)", listOrder.size());
                } else {
                    s = "待收货";
                }
                tabTitleView.setText(s);

            }
        }

        @Override
        public void addAll(ArrayList list) {
            if (list != null) {
                listOrder.addAll(list);
                // Example: an order with two SKUs becomes header, SKU, SKU, footer, which is four
                // rows; two such orders give eight rows.
                for (Object o : list) {
                    OrderItem item = (OrderItem) o;
                    listItem.add(new AdapterItem(0, item, null));
                    for (SkuItem si : item.getSkuList()) {
                        listItem.add(new AdapterItem(1, item, si));
                    }
                    listItem.add(new AdapterItem(3, item, null));
                }
                setTableText();
                notifyDataSetChanged();
            }
        }

        @Override
        public void clear() {
            // The tab 0 title is reset together with the lists, so it drops its count.
            listOrder.clear();
            listItem.clear();
            setTableText();
        }

        @Override
        public int getCount() {
            return listItem.size();
        }

        @Override
        public AdapterItem getItem(int position) {
            return listItem.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            final AdapterItem item = getItem(position);
            return item.type;
        }

        /**
         * Maps row types 0, 1 and 3 to layouts; any other type gives 0.
         */
        public int getRes(int type) {
            int res = 0;
            if (type == 0) {
                res = R.layout.item_order_type_0;
            } else if (type == 1) {
                res = R.layout.item_order_type_1;
            } else if (type == 3) {
                res = R.layout.item_order_type_3;
            }
            return res;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final AdapterItem item = getItem(position);
            final OrderTableListAdapter1.Holder holder;
            if (convertView == null) {
                // Setup done only at inflation persists, because a recycled view always returns
                // with the same row type, as getItemViewType guarantees.
                convertView = LayoutInflater.from(getHostActivity()).inflate(getRes(item.type), null);
                holder = new OrderTableListAdapter1.Holder(convertView, item.type);
                convertView.setTag(holder);
                if (item.type == 1) {
                    holder.par1.setVisibility(View.VISIBLE);
                    // Collapses tvPrice to zero height in SKU rows.
                    holder.tvPrice.getLayoutParams().height = 0;

                    holder.tv2.setVisibility(View.VISIBLE);
                    holder.par2.setVisibility(View.VISIBLE);
                } else if (item.type == 0) {
                    holder.icEnter.setVisibility(View.GONE);
                    holder.tvOrder.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                } else if (item.type == 3) {
                    holder.tv2.setVisibility(View.VISIBLE);
                    holder.tv2.setText("查看物流");
                    // Only footers in tab 0 get the confirm-receipt button; index is fixed per
                    // adapter, so setting it once at inflation holds.
                    if (index == 0) {
                        holder.tv3.setVisibility(View.VISIBLE);
                        holder.tv3.setText("确认收货");
                    }
                }
            } else {
                holder = (OrderTableListAdapter1.Holder) convertView.getTag();
            }

            final OrderItem order = (OrderItem) item.order;

            if (item.type == 1) {
                // Hides par1, par3 and tv3 and drops old listeners before this SKU's data is
                // applied.
                holder.init(convertView, item.type);
                final SkuItem sku = (SkuItem) getItem(position).sku;
                ((UrlImageView) holder.img).setUrl(sku.getPicUrl());
                holder.tvPrice.setText(sku.getSkuPriceView());
                holder.tvName.setText(sku.getItemName());
                holder.tvSize.setText(sku.getDetailStr());
                holder.tv2.setText("商品编码　" + sku.getSkuId());
                CartInfo.Labs.setLabelView(holder.tv3, sku.getPicTip(), 0);
                holder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        clickAction.openGoodsDetail(sku.getItemId());
                    }
                });

                // par1 and tvStatus share the colour derived from the operator status action; par1
                // stays hidden when there is no status.
                if (sku.getOperatorStatus() != null) {
                    holder.par1.setVisibility(View.VISIBLE);
                    final int color = SkuItem.getColorFormAction(sku.getOperatorStatus().action);
                    holder.par1.setBackgroundColor(color);
                    holder.tvStatus.setTextColor(color);
                    holder.tvStatus.setText(sku.getOperatorStatusText());
                }

                holder.par2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // Only SKUs that carry order info open the SKU order page; other taps do
                        // nothing.
                        if (sku.getOrderInfo() != null) {
                            clickAction.openSkuOrderInfo(sku);
                        }
                    }
                });
            } else if (item.type == 0) {
                holder.tvPre.setText(order.getCompanyName() + ": " + order.getExpressNo());
                holder.tvOrder.setText("共" + order.getTotalCount() + "件");
                // Applies only in tab 0, below the notice header. The first order header sits
                // flush at position 0, and later headers get a 10 dp gap.
                if (this == helpers[0].getAdapter()) {
                    if (position == 0) {
                        ((LinearLayout.LayoutParams) holder.par1.getLayoutParams()).topMargin = 0;
                    } else {
                        ((LinearLayout.LayoutParams) holder.par1.getLayoutParams()).topMargin = DensityUtils.dpToPx(10);
                    }
                }
            } else if (item.type == 3) {
                holder.tv2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // After opening the tracking page, this tab's helper is given a container
                        // whose data string is "1".
                        clickAction.openExpressInfo(order.getCompanyId(), order.getExpressNo());
                        ObjectContainer container = new ObjectContainer();
                        container.setDataString("1");
                        helpers[index].complete(container);
                    }
                });
                holder.tv3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // The helper is passed to confirmReceipt, and its complete is also called
                        // straight away with the same "1" container.
                        clickAction.confirmReceipt(order.getExpressNo(), order.getCompanyId(), helpers[index]);
                        ObjectContainer container = new ObjectContainer();
                        container.setDataString("1");
                        helpers[index].complete(container);
                    }
                });
            }
            return convertView;
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created at attach time, which comes before createContentView, so it exists before any
        // row can be tapped.
        clickAction = new OrderClickAction(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions outside the two tabs, or tabs whose helper is not yet built, are ignored and
        // leave currentTab unchanged.
        if (position < helpers.length && helpers[position] != null) {
            this.currentTab = position;
            helpers[position].onSelected();
        }
    }

    @Override

    public void onPageScrollStateChanged(int state) {

    }


}
