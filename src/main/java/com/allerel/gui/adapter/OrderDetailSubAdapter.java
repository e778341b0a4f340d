/*
 * Lists orders, each row showing its order number, state, goods count, amount and coupon, with the
 * order's goods in a nested list driven by a per-row SubAdapter. When orderMode is 1, a row click
 * opens the order detail screen and the left button opens logistics. In that mode the right button
 * reports the order to the received listener; other modes hide the buttons and attach no handlers.
 * setOrders and updateOrder change the backing data, and a goods image click in the nested list
 * opens that goods' detail screen.
 */
package com.allerel.gui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.common.ImageLoader;
import com.base.common.gui.widget.ScrollerListView;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.intent.IntentHelper;
import com.allerel.AddressDataSource;
import com.allerel.CartDetailFormatter;
import com.allerel.R;
import com.allerel.gui.fragment.GoodsDetailFragment;
import com.allerel.gui.fragment.OrderDetailFragment;
import com.allerel.gui.fragment.WuliuInfoFragment;
import com.allerel.obj.OrderDetail;
import com.allerel.obj.OrderDetailOrderDetailVos;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailSubAdapter extends BaseAdapter implements AddressDataSource {
    /**
     * Starts empty so getCount works before setOrders; setOrders then holds the caller's list
     * object itself.
     */
    private ArrayList<OrderDetail> orders=new ArrayList<OrderDetail>();

    private Context context;
    private final ImageLoader imageLoader;
    /**
     * Only the value 1 changes behaviour; the default 0 gives rows with no buttons and no click
     * handlers.
     */
    private int orderMode;
    public OrderDetailSubAdapter(Context context) {
        this.context = context;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return orders.size();
    }
    
    /**
     * Called from the right button in mode 1; while null, that click does nothing.
     */
    OnReceivedButtonClickListener receivedListener;
    
    public void setReceivedListener(OnReceivedButtonClickListener l) {
        receivedListener = l;
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_oder_sub_detail_list, null);
            holder = new ViewHolder();
            holder.headerView = convertView.findViewById(R.id.adapter_order_sub_detail_header_layout);
            holder.headerTextLeft = (TextView) convertView.findViewById(R.id.adapter_order_sub_detail_header_text_left);
            holder.headerTextRight = (TextView) convertView.findViewById(R.id.adapter_order_sub_detail_header_text_right);
            holder.totalPriceLayout =  convertView.findViewById(R.id.goods_total_price_layout);
            holder.totalPriceView = convertView.findViewById(R.id.goods_total_price);
            holder.deliveryCosts = (TextView) convertView.findViewById(R.id.description_cost_text);
            holder.totalCount = (TextView) convertView.findViewById(R.id.count_text);
            holder.totalPrice = (TextView) convertView.findViewById(R.id.total_price_text);
            holder.buttonLayout = convertView.findViewById(R.id.order_manager_button_layout);
            holder.leftButton = (TextView) convertView.findViewById(R.id.order_manager_left_button);
            holder.rightButton = (TextView) convertView.findViewById(R.id.order_manager_right_button);
			holder.couponLayout = convertView.findViewById(R.id.oder_detail_coupon_layout);
			holder.couponText = (TextView) convertView.findViewById(R.id.oder_detail_coupon_price);
            holder.scrollerListView = (ScrollerListView) convertView.findViewById(R.id.scrollList);
            // Each row gets its own SubAdapter when its view is first inflated, kept in the holder
            // so a recycled row reuses it.
            holder.subAdapter = new SubAdapter(context);
            holder.scrollerListView.setAdapter(holder.subAdapter);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row still holds the previous order's goods, so they are cleared before
            // this order's goods are added.
            holder.subAdapter.clear();
        }
        
        final OrderDetail item = (OrderDetail) getItem(position);
        
        // Goods come from getOrderDetailListVo, and getOrderDetailVos is used only when that is
        // empty or missing.
        List<OrderDetailOrderDetailVos> items = new ArrayList<OrderDetailOrderDetailVos>();
        if (item.getOrderDetailListVo() != null) items.addAll(item.getOrderDetailListVo());
        if (items.isEmpty()) {
			items.addAll(item.getOrderDetailVos());
		}
        // ArrayAdapter.addAll fills the nested list with the goods chosen above.
        holder.subAdapter.addAll(items);
        
        
        // In mode 1 the handlers are set again on every bind so they capture the order now shown;
        // in other modes none are set and the button layout is hidden below.
        if (orderMode==1) {
	        convertView.setOnClickListener(new View.OnClickListener() {
	
	            @Override
	            public void onClick(View arg0) {
	                openOrderDetail(item);
	            }
	        });
	        
	        holder.leftButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                openLogistics(item);
	            }
	        });
	        
	        holder.rightButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                if (receivedListener!=null) {
	                    receivedListener.onReceivedButtonClick(item);
	                }
	            }
	        });
		}
        // Shipping state 1 enables the right button with set_received; any other state disables it
        // and shows receive_confirmed, so its click reaches the listener only while the state is
        // 1.
        if (item.getShippingState() == 1) {
            holder.rightButton.setEnabled(true);
            holder.rightButton.setText(R.string.set_received);
        }else {
            holder.rightButton.setEnabled(false);
            holder.rightButton.setText(R.string.receive_confirmed);
        }
        holder.headerView.setVisibility(View.VISIBLE);
        
        // The left header joins the order_sn string and the order number with no separator.
        holder.headerTextLeft.setText(String.format("%s%s",
                convertView.getContext().getResources().getString(R.string.order_sn),item.getOrderSn()));
        holder.headerTextRight.setText(item.getOrderStateDesc());
        
        holder.totalPriceLayout.setVisibility(View.VISIBLE);
        if (orderMode == 1) {
			holder.buttonLayout.setVisibility(View.VISIBLE);
		}
        else {
        	holder.buttonLayout.setVisibility(View.GONE);
		}
        // The delivery cost text is always hidden in this list.
        holder.deliveryCosts.setVisibility(View.GONE);
        holder.totalPriceLayout.setVisibility(View.VISIBLE);
        // The count is summed from the same goods shown in the nested list, so goods of 1 and 4
        // pieces give "共5件商品".
        holder.totalCount.setText(String.format("共%d件商品", countGoods(items)));
        holder.totalPrice.setText(String.format("￥%.2f", item.getOrderAmount()));
        double couponAmount = item.getOrderCouponAmount();
        if (couponAmount >0) {
            holder.couponLayout.setVisibility(View.VISIBLE);
            holder.couponText.setText(String.format("-￥%.2f", couponAmount));
        }else {
            holder.couponLayout.setVisibility(View.GONE);
        }
        return convertView;
    }
    
    /**
     * Sums getGoodsNum over the list; an empty list gives 0.
     */
    private int countGoods(List<OrderDetailOrderDetailVos> items){
    	int result = 0;
    	for (OrderDetailOrderDetailVos i : items) {
			result += i.getGoodsNum();
		}
    	return result;
    }

    /**
     * The ArrayAdapter inflates layout_goods_item and writes each item's toString into the name
     * view, which getView then overwrites with the goods name.
     */
    class SubAdapter extends ArrayAdapter<OrderDetailOrderDetailVos> {

        public SubAdapter(Context context) {
            super(context, R.layout.layout_goods_item, R.id.goods_item_name_text);
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            // super.getView inflates or reuses the view; the rest fills the fields ArrayAdapter
            // does not know about.
            View view = super.getView(position, convertView, parent);
            final OrderDetailOrderDetailVos item = this.getItem(position);
            ImageView imageView = (ImageView) view.findViewById(R.id.goods_item_icon);
            imageLoader.display(context, imageView, item.getGoodsImage(), null, false, imageLoader.getDisplayConfig());
            // An image click opens GoodsDetailFragment with the goods id under the key "goodsID",
            // passing the same 300L argument as the other screen openings here.
            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Bundle args = new Bundle();
                    args.putString("goodsID", item.getGoodsId());
                    FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(GoodsDetailFragment.class, args, true), 300L);
                }
            };
            imageView.setOnClickListener(listener);

            TextView unitPrice = (TextView) view.findViewById(R.id.goods_item_price_text);
            unitPrice.setText(String.format("￥%s", item.getGoodsPayPrice()));

            TextView name = (TextView) view.findViewById(R.id.goods_item_name_text);
            name.setText(item.getGoodsName());

            TextView count = (TextView) view.findViewById(R.id.goods_item_count_text);
            count.setText(String.format("共%s件", item.getGoodsNum()));

            TextView special = (TextView) view.findViewById(R.id.goods_item_format);
            CartDetailFormatter.bindSpecials(special, item.getOrderSpecialList());
            return view;
        }
    }
    
    /**
     * Passes the whole order as a Serializable under "order_detail", the same key openLogistics
     * uses.
     */
    final void openOrderDetail(OrderDetail order) {
        Bundle args = new Bundle();
        args.putSerializable("order_detail", order);
        FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(OrderDetailFragment.class, args, true), 300L);
    }
    
    final void openLogistics(OrderDetail order) {
        Bundle args = new Bundle();
        args.putSerializable("order_detail", order);
        FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(WuliuInfoFragment.class, args, true), 300L);
    }
    
    private class ViewHolder {
        View headerView;
        TextView headerTextLeft;
        TextView headerTextRight;
        View totalPriceLayout;
        View totalPriceView;
        TextView deliveryCosts;
        TextView totalCount;
        TextView totalPrice;
        View buttonLayout;
        TextView leftButton;
        TextView rightButton;
        View couponLayout;
        TextView couponText;
        ScrollerListView scrollerListView;
        SubAdapter subAdapter;
    }
    
    public interface OnReceivedButtonClickListener{
        void onReceivedButtonClick(OrderDetail order);
    }

    /**
     * A null argument is ignored and the current list kept; no refresh happens here, so the caller
     * has to notify the adapter to redraw.
     */
    public void setOrders(ArrayList<OrderDetail> o){
    	if (o!=null) {
    		this.orders = o;
		}
    }
    /**
     * Replaces each position whose getOrderSn() is == to the new order's, so all matches are
     * replaced and no match leaves the list as it was; the list is refreshed in either case.
     */
    public void updateOrder(OrderDetail order) {
        for (int i = 0; i < orders.size(); i++) {
            if (orders.get(i).getOrderSn() == order.getOrderSn()) orders.set(i, order);
        }
        notifyDataSetChanged();
    }
    
    /**
     * Takes effect as each row is next bound; no refresh is made here.
     */
    public void setOrderMode(int mode){    	
        orderMode = mode;
    }
}
