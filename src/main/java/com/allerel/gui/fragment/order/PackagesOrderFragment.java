/*
 * Shows one SKU, passed in the arguments under "data", in a list header, with the orders that
 * contain it listed below. createContentView must run first: it builds the list, the header and
 * the OrderClickAction. onViewCreated then reads the argument and calls showSku, which fills the
 * header and installs the list adapter. Tapping the image opens the goods detail for the item id.
 * Tapping an order row opens that order's detail. postLazyLoad returns false, so no network load
 * is started from it.
 */
package com.allerel.gui.fragment.order;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.gui.widget.UrlImageView;
import com.base.framework.gui.widget.AbsPullToRefreshListView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.goods.CartInfo;
import com.allerel.obj.BaseNetResult;
import com.allerel.obj.SkuItem;

public class PackagesOrderFragment extends BaseFragment {
    private AbsPullToRefreshListView orderListView;
    private View headerView;
    private OrderClickAction clickAction;

    /**
     * Fills the header through an OrderTableListAdapter1.Holder wrapped around headerView, then
     * replaces the list adapter with a new one over sku.getOrderInfo(). It depends on headerView,
     * orderListView and clickAction already being set by createContentView.
     */
    private void showSku(final SkuItem sku) {
        OrderTableListAdapter1.Holder holder = new OrderTableListAdapter1.Holder(headerView, 1);
        holder.tv2.setVisibility(View.VISIBLE);
        CartInfo.Labs.setLabelView(holder.tv3, sku.getPicTip(), 0);

        ((UrlImageView) holder.img).setUrl(sku.getPicUrl());
        // the price row is hidden in this header
        holder.tvPrice.getLayoutParams().height=0;
        holder.tvName.setText(sku.getItemName());
        holder.tvSize.setText(sku.getDetailStr());
        holder.tvStatus.setText(sku.getStatus());
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAction.openGoodsDetail(sku.getItemId());
            }
        });
        holder.tv2.setText("商品编码　" + sku.getSkuId());
        // Each row inflates item_package_oreder, with tvOrder as the text view that ArrayAdapter
        // itself fills.
        final ArrayAdapter<BaseNetResult> adapter = new ArrayAdapter<BaseNetResult>(getHostActivity(), R.layout.item_package_oreder, R.id.tvOrder) {
            @Override
            @NonNull
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView reuses convertView when one is passed and writes the item's
                // toString() into tvOrder, which the next line overwrites with orderId.
                convertView = super.getView(position, convertView, parent);
                final BaseNetResult item = getItem(position);
                ((TextView) convertView.findViewById(R.id.tvOrder)).setText(item.orderId);
                ((TextView) convertView.findViewById(R.id.tvCancel)).setText("x" + item.quantity);
                // The listener is reattached on every bind so that a recycled row opens the order
                // now at its position, not the one it showed before.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickAction.openOrderDetail(item.orderId);
                    }
                });
                return convertView;
            }
        };
        // The SKU's order entries are added to the adapter's own list before it is attached to the
        // list view.
        adapter.addAll(sku.getOrderInfo());
        orderListView.setAdapter(adapter);

    }


    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TitleViewBuilder builder = new TitleViewBuilder(hostContext);
        builder.title("包含商品的订单").showRightButton().leftImage(R.mipmap.icon_arrow_left);
        orderListView = (AbsPullToRefreshListView) inflater.inflate(R.layout.list_order_table, null);
        headerView = inflater.inflate(R.layout.header_package_oreder, null);
        // The header is added with isSelectable false, so it does not react as a list item, and it
        // is added here before showSku sets the adapter.
        orderListView.addHeaderView(headerView, null, false);
        // Created here so that the click listeners built later in showSku have a non-null action
        // to call.
        clickAction = new OrderClickAction(this);

        return new RefreshLoadLayout(hostContext, builder.getTitleView(), orderListView, null, null, null);
    }

    @Override
    protected boolean postLazyLoad() {
        //在onViewCreate中show，这里不执行
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The SKU arrives as a Serializable under "data"; this line needs the arguments bundle to
        // be non-null.
        final SkuItem sku = (SkuItem) getArguments().getSerializable("data");
        showSku(sku);
    }
}
