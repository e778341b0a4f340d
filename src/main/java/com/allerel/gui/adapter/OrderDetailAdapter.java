/*
 * Shows the goods of one order as a flat list, each row with the item's image, unit price, name,
 * count and specifications. Callers fill it with addItem, which also keeps a running total of
 * goods numbers. They give the order through setOrderDetail, which every row reads for state text,
 * shipping fee, order amount and coupon amount. Sections are switched per row: the shipping header
 * only for order state 40 with more than one item, and the totals section only on the last row.
 */
package com.allerel.gui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.common.ImageLoader;
import com.allerel.AddressDataSource;
import com.allerel.CartDetailFormatter;
import com.allerel.R;
import com.allerel.obj.OrderDetail;
import com.allerel.obj.OrderDetailOrderDetailVos;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailAdapter extends BaseAdapter implements AddressDataSource {
    private List<OrderDetailOrderDetailVos> items = new ArrayList<OrderDetailOrderDetailVos>();
    /**
     * Sum of getGoodsNum over every added item; nothing here lowers it, so adding the same item
     * twice counts it twice.
     */
    private int totalGoodsCount = 0;

    private Context context;
    private OrderDetail orderDetail;
    private final ImageLoader imageLoader;

    public OrderDetailAdapter(Context context) {
        this.context = context;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_oder_detail_list, null);
            holder = new ViewHolder();
            holder.headerView = convertView.findViewById(R.id.adapter_order_sub_detail_header_layout);
            holder.headerTextLeft = (TextView) convertView.findViewById(R.id.adapter_order_sub_detail_header_text_left);
            holder.headerTextRight = (TextView) convertView.findViewById(R.id.adapter_order_sub_detail_header_text_right);
            holder.icon =  (ImageView) convertView.findViewById(R.id.goods_item_icon);
            holder.unitPrice = (TextView) convertView.findViewById(R.id.goods_item_price_text);
            holder.name = (TextView) convertView.findViewById(R.id.goods_item_name_text);
            holder.count = (TextView) convertView.findViewById(R.id.goods_item_count_text);
            holder.totalPriceLayout =  convertView.findViewById(R.id.goods_total_price_layout);
            holder.special = (TextView) convertView.findViewById(R.id.goods_item_format);
            holder.totalPriceView = convertView.findViewById(R.id.goods_total_price);
            holder.deliveryCosts = (TextView) convertView.findViewById(R.id.description_cost_text);
            holder.totalCount = (TextView) convertView.findViewById(R.id.count_text);
            holder.totalPrice = (TextView) convertView.findViewById(R.id.total_price_text);
            holder.couponLayout = convertView.findViewById(R.id.oder_detail_coupon_layout);
            holder.couponText = (TextView) convertView.findViewById(R.id.oder_detail_coupon_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final OrderDetailOrderDetailVos item = items.get(position);
        // The icon is reloaded on every bind so a recycled row does not keep the previous item's
        // image.
        imageLoader.display(context, holder.icon, item.getGoodsImage(), null, false, imageLoader.getDisplayConfig());
        // The header shows the shipping name and code joined by a full-width colon only when
        // orderDetail is set, its state is 40 and there are at least two items; any other case
        // hides it.
        if (orderDetail!=null&&orderDetail.getOrderState()== 40 && items.size()>1) {
        	holder.headerView.setVisibility(View.VISIBLE);
        	holder.headerTextLeft.setText(String.format("%s：%s", orderDetail.getShippingName(), orderDetail.getShippingCode()));
		}
        else {
        	holder.headerView.setVisibility(View.GONE);
		}
        
        // From here on orderDetail is read without a null check, so setOrderDetail must be called
        // before the list draws; the right header text is set even when the header is hidden.
        holder.headerTextRight.setText(orderDetail.getOrderStateString(convertView.getContext()));
        holder.unitPrice.setText(String.format("￥%s", item.getGoodsPayPrice()));

        holder.name.setText(item.getGoodsName());
        holder.count.setText(String.format("共%s件", item.getGoodsNum()));
        CartDetailFormatter.bindSpecials(holder.special, item.getOrderSpecialList());
        // A positive fee is shown as included freight, so 12.5 gives "(含运费￥12.5)"; zero or a
        // negative fee shows the no_shipment string in parentheses.
        double costs = orderDetail.getShippingFee();
        if (costs>0) {
            holder.deliveryCosts.setText(String.format("(含运费￥%s)", costs));
        }else {
            holder.deliveryCosts.setText(String.format("(%s)", 
                    convertView.getContext().getResources().getString(R.string.no_shipment)));
        }
        
        // Totals are written on every row, though only the last row shows them; with items of 2
        // and 3 pieces the text reads "共5件商品".
        holder.totalCount.setText(String.format("共%d件商品", totalGoodsCount));
        holder.totalPrice.setText(String.format("￥%.2f", orderDetail.getOrderAmount()));
        
        // With three items, positions 0 and 1 hide the totals layout and position 2 shows it.
        if (position==items.size()-1) {
        	holder.totalPriceLayout.setVisibility(View.VISIBLE);
		}
        else {
        	holder.totalPriceLayout.setVisibility(View.GONE);
		}
        // The coupon line shows only for a positive amount, with two decimals and a leading minus,
        // so 5 gives "-￥5.00".
        double couponAmount = orderDetail.getOrderCouponAmount();
        if (couponAmount >0) {
            holder.couponLayout.setVisibility(View.VISIBLE);
            holder.couponText.setText(String.format("-￥%.2f", couponAmount));
        }else {
            holder.couponLayout.setVisibility(View.GONE);
        }
        return convertView;
    }
    
    /**
     * Appends and adds to the goods total without refreshing the list itself.
     */
    public void addItem(OrderDetailOrderDetailVos item){
        items.add(item);
        totalGoodsCount += item.getGoodsNum();
    }
    
    /**
     * Replaces the order that every row reads; no refresh is made here.
     */
    public void setOrderDetail(OrderDetail orderDetails) {
        this.orderDetail = orderDetails;
    }
    
    private class ViewHolder {
    	View headerView;
    	TextView headerTextLeft;
    	TextView headerTextRight;
    	ImageView icon;
    	TextView unitPrice;
    	TextView name;
    	TextView count;
    	View totalPriceLayout;
    	TextView special;
    	View totalPriceView;
    	TextView deliveryCosts;
    	TextView totalCount;
    	TextView totalPrice;
    	View couponLayout;
    	TextView couponText;
    }
    
}
