/*
 * Shows a two-tab list of refunded SKUs, with one tab for refunds still in progress and one for
 * finished refunds. createContentView builds the title bar and the pager, then loadTabs calls
 * createTableTab once per tab. Each call pairs a SkuAdapter with an OrderTableHelper that gets the
 * tab's list URL and becomes that tab's refresh/load listener. The adapter is handed to the helper
 * and takes in rows through its DataChange methods addAll and clear. Page changes reach
 * onPageSelected, which tells the selected tab's helper it was selected.
 */
package com.allerel.gui.fragment.order;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.tools.DensityUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsPullToRefreshListView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.intent.IntentHelper;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.goods.CartInfo;
import com.allerel.gui.widget.TabViewPager;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.SkuItem;

import java.util.ArrayList;

/**
 * 退款历史
 *
 */

public class RefundHistoryFragment extends BaseFragment implements ViewPager.OnPageChangeListener
{
    /**
     * One helper per tab, indexed by pager position; onPageSelected checks both the bound and null
     * so it can run safely for positions with no helper yet.
     */
    private OrderTableHelper[] tableHelpers = new OrderTableHelper[2];
    private TabViewPager tabPager;
    private OrderClickAction clickAction;

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
    {

        TitleViewBuilder tvb = new TitleViewBuilder(hostContext);
        tvb.hideDivider().title("退款记录").leftImage(R.mipmap.icon_arrow_left);
        // Inflated without a parent because RefreshLoadLayout takes it as its content together
        // with the title view.
        View content = layoutInflater.inflate(R.layout.fm_order_table, null);
        tabPager = (TabViewPager) content.findViewById(R.id.order_manager_view_pager);
        tabPager.getViewPager().addOnPageChangeListener(this);
        loadTabs(layoutInflater);
        return new RefreshLoadLayout(hostContext, tvb.getTitleView(), content, null, null, null);
    }

    /**
     * Row wrapper pairing a view type with its data; SkuAdapter only creates type 0 rows with a
     * SkuItem in data and data1 left null.
     */
    private class AdapterItem
    {
        public AdapterItem(int type, Object data, Object data1)
        {
            this.type = type;
            this.data = data;
            this.data1 = data1;
        }

        int type;
        Object data;
        Object data1;
    }


    /**
     * List adapter for one tab: skus holds the list last passed to addAll, while listItem holds
     * the rows actually shown, so getCount, getItem and getView read only listItem.
     */
    private class SkuAdapter extends BaseAdapter implements OrderTableHelper.DataChange
    {
        ArrayList<SkuItem> skus = new ArrayList<>();
        ArrayList<AdapterItem> listItem = new ArrayList<>();
        int index = 0;

        public SkuAdapter(int index)
        {
            this.index = index;
        }


        @Override
        public void addAll(ArrayList objList)
        {
            // Null or empty input returns early, so an empty page neither changes the lists nor
            // redraws.
            if (objList == null || objList.isEmpty())
            {
                return;
            } else
            {
                // skus is replaced by the incoming list but listItem is appended to, so rows from
                // earlier calls remain until clear runs; the elements are cast to SkuItem, and any
                // other element type throws ClassCastException.
                this.skus = objList;
                for (SkuItem skuItem : skus)
                {
                    listItem.add(new AdapterItem(0, skuItem, null));
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public void clear()
        {
            skus.clear();
            listItem.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            return listItem.size();
        }

        @Override
        public AdapterItem getItem(int i)
        {
            return listItem.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public int getItemViewType(int position)
        {
            return getItem(position).type;
        }

        @Override
        public int getViewTypeCount()
        {
            // One view type fits because getItemViewType returns each row's type, which is 0 for
            // every row this adapter creates.
            return 1;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup)
        {
            // One-time setup for a freshly inflated row: the holder is built in mode 1, the price
            // is hidden and par1 is aligned to the bottom of the image; recycled rows keep these
            // settings.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(getHostActivity()).inflate(R.layout.item_order_type_1, null);
                OrderTableListAdapter1.Holder holder = new OrderTableListAdapter1.Holder(convertView, 1);
                convertView.setTag(holder);
                holder.tvPrice.setVisibility(View.GONE);
                ((RelativeLayout.LayoutParams) holder.par1.getLayoutParams()).addRule(RelativeLayout.ALIGN_BOTTOM, R.id.img);
            }


            OrderTableListAdapter1.Holder holder = (OrderTableListAdapter1.Holder) convertView.getTag();
            holder.init(convertView, 1);

            final SkuItem sku = (SkuItem) getItem(i).data;

            ((UrlImageView) holder.img).setUrl(sku.getPicUrl());
            holder.tvName.setText(sku.getItemName());
            holder.tvSize.setText(sku.getDetailStr());
            CartInfo.Labs.setLabelView(holder.tv3, sku.getPicTip(), 0);
            holder.img.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    OrderClickAction.openGoodsDetail(sku.getItemId());
                }
            });
            // The status badge is filled only when the SKU has an operator status; the color
            // derived from its action tints both the badge background and the status text.
            if (sku.getOperatorStatus() != null)
            {
                holder.par1.setVisibility(View.VISIBLE);
                int color = SkuItem.getColorFormAction(sku.getOperatorStatus().action);
                holder.par1.setBackgroundColor(color);
                holder.tvStatus.setTextColor(color);
                holder.tvStatus.setText(sku.getOperatorStatusText());
                holder.par3.setVisibility(View.VISIBLE);

            }
            // Tapping the row opens RefundDetail with the order-SKU id under the key "params",
            // while tapping the image opens the goods detail for the item id instead.
            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("params", sku.getOrderSkuId());
                    FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(
                            RefundDetail.class, bundle, true), 300L);
                }
            });
            return convertView;
        }
    }


    /**
     * Builds one tab: a pull-to-refresh list wrapped in a RefreshLoadLayout that uses the list for
     * both content and loading, an empty-state view, a non-selectable grey spacer header capped at
     * 10dp, and a helper bound to the adapter and url.
     */
    private OrderTableHelper createTableTab(int index, String title, SkuAdapter adapter, String url)
    {
        AbsPullToRefreshListView listView = (AbsPullToRefreshListView) layoutInflater.inflate(R.layout.list_order_table, null);
        TextView tab = (TextView) layoutInflater.inflate(R.layout.layout_view_pager_tab_view, null);
        tab.setText(title);
        RefreshLoadLayout refreshLoadLayout = new RefreshLoadLayout(hostContext, null, listView, null, listView, null);
        addEmptyView(listView);
        TextView view = new TextView(getHostActivity());
        view.setMaxHeight(DensityUtils.dip2px(10.0f));
        view.setBackgroundColor(Color.parseColor("#efefef"));
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(view, null, false);
        listView.setAdapter(adapter);
        OrderTableHelper tableHelper = new OrderTableHelper(this, adapter, refreshLoadLayout, url, SkuItem.class, null);
        refreshLoadLayout.setRefreshLoadListener(tableHelper);
        tabPager.addTabView(index, refreshLoadLayout, tab);
        return tableHelper;
    }

    private void loadTabs(LayoutInflater layoutInflater)
    {
        // The two tabs differ only in title, adapter index and the trailing path segment, 1 or 2,
        // appended to refundListUrl2.
        tableHelpers[0] = createTableTab(0, "退款中", new SkuAdapter(0), ApiUrls.refundListUrl2 + "/" + 1);
        tableHelpers[1] = createTableTab(1, "已退款", new SkuAdapter(1), ApiUrls.refundListUrl2 + "/" + 2);
        tabPager.setCurrentItem(0);
        // setCurrentItem on the page that is already current may not raise a page-change callback,
        // so onPageSelected(0) is called directly to start loading the first tab.
        onPageSelected(0);
    }

    /**
     * getParent must already be set here, which is why createTableTab wraps the list in its
     * RefreshLoadLayout before calling this.
     */
    private void addEmptyView(ListView lv)
    {
        View view = layoutInflater.inflate(R.layout.layout_empty, null);
        view.setVisibility(View.GONE);
        ((ImageView) view.findViewById(R.id.img)).setImageResource(R.mipmap.icon_wutuikuan);
        ((TextView) view.findViewById(R.id.text1)).setText("您还没有退款记录哦");
        ((ViewGroup) lv.getParent()).addView(view);
        // The view starts hidden; setEmptyView then shows or hides it according to whether the
        // adapter has rows.
        lv.setEmptyView(view);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        clickAction = new OrderClickAction(this);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1)
    {
    }

    @Override
    public void onPageSelected(int i)
    {
        // Positions outside the array, or whose helper is not yet assigned, are ignored.
        if (i < tableHelpers.length && tableHelpers[i] != null)
        {
            tableHelpers[i].onSelected();
        }
    }

    @Override
    public void onPageScrollStateChanged(int i)
    {

    }

    @Override
    protected boolean postLazyLoad()
    {
        return false;
    }
}
