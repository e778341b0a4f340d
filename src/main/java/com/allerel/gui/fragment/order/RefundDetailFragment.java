/*
 * Shows the refund details of one order as two swipeable tabs, 处理中 and 已到账. Each tab is a list fed
 * from the refund detail URL with the order id and a status suffix of 1 or 2. onAttach reads the
 * order id and starting tab from the arguments, createContentView builds the title bar and pager,
 * and initTabs creates one OrderTableHelper per tab. Each helper is paired with a SkuAdapter that
 * turns the first returned order into a summary row followed by one row per SKU. Only the first
 * tab's list carries a header text view, filled once from the order description.
 */
package com.allerel.gui.fragment.order;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.common.ImageLoader;
import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.ScrollerListView;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.tools.DensityUtils;
import com.base.framework.gui.widget.AbsPullToRefreshListView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.widget.TabViewPager;
import com.allerel.manager.UrlManager;
import com.allerel.obj.BaseNetResult;
import com.allerel.obj.OrderItem;
import com.allerel.obj.SkuItem;

import java.util.ArrayList;

public class RefundDetailFragment extends BaseFragment implements ViewPager.OnPageChangeListener{

    protected boolean usesPullRefresh() {
        return false;
    }

    @Override
    protected boolean postLazyLoad() {
        return false;
    }

    private TabViewPager orderTabPager;
    /**
     * One helper per tab, indexed by tab position; a slot stays null until createTabHelper has
     * returned for it.
     */
    private OrderTableHelper tabHelpers[] = new OrderTableHelper[2];

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        clickAction = new OrderClickAction(this);
        // The fragment must be created with an arguments bundle; missing keys fall back to an
        // empty order id and tab 0.
        orderId = getArguments().getString("orderId", "");
        index = getArguments().getInt("index", 0);
    }

    private String orderId;
    /**
     * Position of the tab last passed to onPageSelected; starts as the tab requested in the
     * arguments.
     */
    private int index = 0;

    /**
     * 创建内容布局
     */

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater mInflater, ViewGroup container,
                                                       Bundle savedInstanceState) {
        TitleViewBuilder titleBarBuilder = new TitleViewBuilder(hostContext);
        titleBarBuilder.title("退款详情").leftImage(R.mipmap.icon_arrow_left);
        View contentView = mInflater.inflate(R.layout.fm_order_table, null);
        // 获取ViewPager
        orderTabPager = (TabViewPager) contentView.findViewById(R.id.order_manager_view_pager);
        // The fragment itself listens for page changes so the helper of each newly shown tab is
        // told it was selected.
        orderTabPager.getViewPager().addOnPageChangeListener(this);
        initTabs(mInflater);
        return new RefreshLoadLayout(hostContext, titleBarBuilder.getTitleView(), contentView, null, null, null);

    }

    private TextView headerView;

    /**
     * 设置列表头部提示文本，已有内容时不覆盖
     *
     * @param text
     */
    private void setHeaderText(String text) {
        // The header view is built on the first call; later calls only fill it while its text is
        // still empty, so the first non-empty description sticks, e.g. loading desc A and then
        // desc B leaves A shown.
        if (headerView != null) {
            if(TextUtils.isEmpty(headerView.getText().toString())){
                headerView.setText(text);
            }
        } else {
            TextView header = new TextView(getContext());
            headerView = header;
            header.setText(text);
            header.setGravity(Gravity.CENTER);
            header.setBackgroundColor(Color.parseColor("#FFEDC4"));
            // 10 dp of padding on every side, converted to pixels.
            int padding = DensityUtils.dpToPx(10.0F);
            header.setPadding(padding, padding, padding, padding);
            header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            header.setTextColor(Color.parseColor("#000000"));
        }
    }

    private OrderClickAction clickAction;

    private void initTabs(LayoutInflater mInflater) {
        // Called with an empty string so the header view exists before createTabHelper adds it to
        // the first tab's list, while leaving it open for the description that arrives later.
        setHeaderText("");
        // Tab 0 requests status 1 and tab 1 status 2, e.g. order 42 gives REFUND_DETAIL_URL/42/1
        // and REFUND_DETAIL_URL/42/2.
        tabHelpers[0] = createTabHelper(0, "处理中", new SkuAdapter(0), UrlManager.REFUND_DETAIL_URL + "/" + orderId + "/1");
        tabHelpers[1] = createTabHelper(1, "已到账", new SkuAdapter(1), UrlManager.REFUND_DETAIL_URL + "/" + orderId + "/2");
        orderTabPager.setCurrentItem(index);
        // Called directly so the starting tab's helper is told it was selected without relying on
        // the pager to report the initial page.
        onPageSelected(index);
    }

    private OrderTableHelper createTabHelper(int idx, String tabTitle, SkuAdapter adapter, String url) {
        AbsPullToRefreshListView listView = (AbsPullToRefreshListView) layoutInflater.inflate(R.layout.list_order_table, null);
        final TextView tabView = (TextView) layoutInflater.inflate(R.layout.layout_view_pager_tab_view, null);
        tabView.setText(tabTitle);
        RefreshLoadLayout layout = new RefreshLoadLayout(hostContext, null, listView, null, null, null);
        // attachEmptyView adds the empty view to the list's parent, so the list must already sit
        // inside a ViewGroup here; this step comes after the RefreshLoadLayout is built around it.
        attachEmptyView(listView);
        if(idx==0){
            // Only the first tab shows the header, added as non-selectable and before setAdapter,
            // which older ListView versions require.
            listView.addHeaderView(headerView,null,false);
        }
        listView.setAdapter(adapter);
        // The adapter doubles as the helper's DataChange target, receiving clear and addAll calls
        // for loaded data.
        OrderTableHelper helper = new OrderTableHelper(this, adapter, layout, url, OrderItem.class, null);
        // The tab is added before the helper is returned and stored, so a page callback fired here
        // finds a null slot and onPageSelected skips it.
        orderTabPager.addTab(idx, layout, tabView);
        return helper;
    }

    private void attachEmptyView(ListView listView) {
        View emptyView = layoutInflater.inflate(R.layout.layout_empty_data, null);
        emptyView.setVisibility(View.GONE);
        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Ignores positions beyond the two tabs and tabs whose helper is not stored yet.
        if (position < tabHelpers.length && tabHelpers[position] != null){
            index = position;
            tabHelpers[position].onSelected();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Rows come in two types: 0 is a single order summary with order id and total amount, and 1 is
     * one refunded SKU with image, refund time, amount and a nested key/value list. index tells
     * which tab this adapter feeds.
     */
    class SkuAdapter extends BaseAdapter implements OrderTableHelper.DataChange {

        ArrayList<AdapterItem> listItem = new ArrayList<AdapterItem>();
        OrderItem orderItem;
        int index = 0;

        public SkuAdapter(int index) {
            this.index = index;
        }

        public int getCount() {
            return listItem.size();
        }

        public AdapterItem getItem(int position) {
            return listItem.get(position);
        }

        public long getItemId(int position) {
            return position;
        }


        public int getRes(int type) {
            switch (type) {
                case 0:
                    return R.layout.item_refund_detail_0;
                case 1:
                    return R.layout.item_refund_detail_1;
                default:
                    return 0;

            }
        }


        public View getView(int position, View convertView, ViewGroup parent) {
            AdapterItem item = getItem(position);
            // Because getViewTypeCount and getItemViewType report the row type, a recycled view
            // always comes from the same layout, so its Holder matches.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(getRes(item.type), null);
                convertView.setTag(new Holder(convertView));
            }
            Holder holder = (Holder) convertView.getTag();
            OrderItem orderItem = (OrderItem) item.data;


            if (item.type == 1) {
                final SkuItem skuItem = (SkuItem) item.data1;
                holder.tv1.setText(skuItem.getItemName());
                holder.tv2.setText(skuItem.getSkuName() + "   x" + skuItem.getBoughtQuantity());
                holder.tv3.setText(skuItem.getRefundTime());
                holder.tv4.setText(skuItem.getRefundAmount());
                imageLoader.display(getContext(), holder.img, skuItem.getPicUrl(), null, false, imageLoader.getDisplayConfig());
                // A new ArrayAdapter is built on every bind; the base getView fills R.id.key with
                // the item's text, then the override replaces it with the key and puts the value
                // in R.id.name.
                ArrayAdapter<BaseNetResult> adapter = new ArrayAdapter<BaseNetResult>(getContext(),R.layout.item_refund_detail_2,R.id.key){
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view=super.getView(position,convertView,parent);
                        ((TextView)view.findViewById(R.id.key)).setText(getItem(position).key);
                        ((TextView)view.findViewById(R.id.name)).setText(getItem(position).value);
                        return view;
                    }
                };
                adapter.addAll(skuItem.getDetails());
                holder.scrollList.setAdapter(adapter);
            } else if (item.type == 0) {
                holder.tv1.setText("订单编号: " + orderItem.getOrderId());
                holder.tv2.setText(orderItem.getTotalAmount());
            }
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // Two types, matching the 0 and 1 values stored in AdapterItem.type.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).type;
        }

        @Override
        public void clear() {
            // The header text is left as it is; only setHeaderText changes it, and only while it
            // is empty.
            orderItem = null;
            listItem.clear();
            notifyDataSetChanged();
        }

        @Override
        public void addAll(ArrayList list) {
            if (list == null || list.isEmpty())
                return;
            // Only the first element is read, as the order whose SKUs become rows; any further
            // elements are ignored.
            orderItem = (OrderItem) list.get(0);
            if (index == 0)
                RefundDetailFragment.this.setHeaderText(orderItem.getDesc());
            // An order without SKUs empties the list entirely, including the summary row.
            if (orderItem.getSkuList() == null || orderItem.getSkuList().isEmpty()) {
                listItem.clear();
                notifyDataSetChanged();
                return;
            }

            // Rows are appended to any already present, e.g. an order with 3 SKUs adds one summary
            // row and 3 SKU rows, 4 in all; earlier rows stay unless clear ran before.
            listItem.add(new AdapterItem(0, orderItem, null));
            for (SkuItem so : orderItem.getSkuList()) {
                listItem.add(new AdapterItem(1, orderItem, so));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * One list row: data holds the order, and data1 holds the SKU for type 1 rows or null for the
     * type 0 summary.
     */
    private class AdapterItem {
        int type = 0;
        Object data = null;
        Object data1 = null;

        public AdapterItem(int type, Object data, Object data1) {
            this.type = type;
            this.data = data;
            this.data1 = data1;

        }
    }

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Caches the views of a row by fixed ids; ids a layout lacks are left null, and type 0 rows
     * use only tv1 and tv2.
     */
    private class Holder {
        TextView tv1;
        TextView tv2;
        TextView tv3;
        TextView tv4;
        ScrollerListView scrollList;
        ImageView img;

        public Holder(View v) {
            tv1 = (TextView) v.findViewById(R.id.tv1);
            tv2 = (TextView) v.findViewById(R.id.tv2);
            tv3 = (TextView) v.findViewById(R.id.tv3);
            tv4 = (TextView) v.findViewById(R.id.tv4);
            scrollList = (ScrollerListView) v.findViewById(R.id.scrollList);
            img = (ImageView) v.findViewById(R.id.img);
        }
    }
}
