/*
 * Lists the goods of an order being confirmed, one row per CartObj, and attaches an order summary
 * to the last row only. Each row shows the cover, price, name, count and cart details, and tapping
 * the cover opens GoodsDetailFragment. The summary shows the delivery-cost choice, the express
 * choice and coupon info taken from orderConfirm. Taps on those areas go to three optional
 * listener interfaces and do nothing while a listener is unset.
 */
package com.allerel.gui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.common.gui.widget.UrlImageView;
import com.base.common.tools.HtmlUtil;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.intent.IntentHelper;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.allerel.R;
import com.allerel.TextUtil;
import com.allerel.gui.fragment.goods.GoodsDetailFragment;
import com.allerel.obj.BaseSelect;
import com.allerel.obj.CartObj;
import com.allerel.obj.OrderConfirm;
import com.allerel.obj.SimpleBaseSelect;
import com.allerel.obj.UserCoupon;

import java.util.ArrayList;
import java.util.List;

public class OderAdapter extends BaseAdapter {
    /**
     * Row data, which getCount and getView index into directly.
     */
    private List<CartObj> cartList = new ArrayList<CartObj>();
    private OnDeliveryCostsViewClickListener deliveryCostsListener;
    private OnExpressClick expressClickListener;
    private Context context;
    /**
     * Read only when binding the last row, so it must be non-null whenever cartList has items.
     */
    private OrderConfirm orderConfirm;
    private OnCouponClick couponClickListener;

    public OderAdapter(Context c) {
        context = c;
    }

    @Override
    public int getCount() {
        return cartList.size();
    }

    @Override
    public Object getItem(int position) {
        return cartList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder h;
        // On first inflation every view is looked up once and kept in the holder. tvCouponPrice is
        // looked up inside couponParent, not in the whole row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_oder_list, null);
            h = new ViewHolder();
            h.icon = (ImageView) convertView.findViewById(R.id.goods_item_icon);
            h.unitPrice = (TextView) convertView.findViewById(R.id.goods_item_price_text);
            h.name = (TextView) convertView.findViewById(R.id.goods_item_name_text);
            h.count = (TextView) convertView.findViewById(R.id.goods_item_count_text);
            h.special = (TextView) convertView.findViewById(R.id.goods_item_format);
            h.deliveryCostsView = convertView.findViewById(R.id.oder_list_layout_delivery_costs);
            h.deliveryCosts = (TextView) convertView.findViewById(R.id.oder_list_delivery_costs);

            h.oder_express_parent = convertView.findViewById(R.id.oder_express_parent);
            h.tv_express = (TextView) convertView.findViewById(R.id.tv_express);
            h.priceInfo = convertView.findViewById(R.id.priceInfo);
            h.couponParent = convertView.findViewById(R.id.couponParent);
            h.tvCouponPrice = (TextView) h.couponParent.findViewById(R.id.couponPrice);
            convertView.setTag(h);
        }
        h = (ViewHolder) convertView.getTag();
        final CartObj cartObj = cartList.get(position);
        ((UrlImageView) h.icon).setUrl(cartObj.getItemCover());
        h.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Bundle data = new Bundle();
                // goodsID is sent as a string, e.g. id 42 becomes "42", and 500 is passed to
                // startFragment unchanged.
                data.putString("goodsID", cartObj.getGoodsId() + "");
                FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(GoodsDetailFragment.class, data, true), 500);
            }
        });
        // The price is shown with a ￥ prefix, e.g. 9.9 gives ￥9.9.
        h.unitPrice.setText(String.format("￥%s", cartObj.getGoodsPrice()));
        h.name.setText(cartObj.getGoodsName());
        // The count is wrapped in an HTML font tag and parsed, e.g. 3 gives 共3件 with the 3 in the
        // tag's color.
        h.count.setText(HtmlUtil.parseHtml(String.format("共<font color='#FF6A3C'>%d</font>件", cartObj.getGoodsCount())));

        // TextUtil fills the special view from the cart detail list.
        TextUtil.showCartDetails(h.special, cartObj.getListCartDetial());

        // Stays empty unless the first element from getSelect replaces it.
        String price = "";
        // Only the last row shows the summary, e.g. position 2 when there are 3 items. Every other
        // row hides priceInfo.
        if (position == cartList.size() - 1) {
            h.deliveryCostsView.setVisibility(View.VISIBLE);
            h.deliveryCostsView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (deliveryCostsListener != null) {
                        deliveryCostsListener.onDeliveryCostsViewClick();
                    }
                }
            });

            // Shows the toString of the first element that getSelect returns for the express type,
            // or an empty string when it returns none.
            List<BaseSelect> bs = SimpleBaseSelect.getSelect(orderConfirm.getExpressType());
            if (!bs.isEmpty()) {

                price =  bs.get(0).toString();
            }
            h.deliveryCosts.setText(price);


            h.oder_express_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (expressClickListener != null) {
                        expressClickListener.onExpressClick();
                    }
                }
            });
            String express = "";
            // The express choice follows the same rule and falls back to an empty string.
            List<BaseSelect> bs2 = SimpleBaseSelect.getSelect(orderConfirm.getExpress());
            if (!bs2.isEmpty()) {
                express =  bs2.get(0).toString();
            }
            h.tv_express.setText(express);
            List<UserCoupon> userCoupons = orderConfirm.getCouponList();
            // With a null or empty coupon list the coupon area is hidden and gets no click
            // listener.
            if (userCoupons == null || userCoupons.isEmpty()) {
                h.couponParent.setVisibility(View.GONE);
            } else {
                List<UserCoupon> list = orderConfirm.getCouponList();
                int couponCount = list.size();
                List<BaseSelect> bs3 = SimpleBaseSelect.getSelect(list);
                // The default text is the coupon count, e.g. three coupons give 3张可用. When
                // getSelect returns an element, the text becomes -￥ plus that element's coupon
                // price, and the element is cast to UserCoupon to read it.
                String couponPrice = String.format("%d张可用", couponCount);
                if (!bs3.isEmpty()) {
                    couponPrice = "-￥"+((UserCoupon) bs3.get(0)).getCouponPrice();
                }
                h.tvCouponPrice.setText(couponPrice);
                h.couponParent.setVisibility(View.VISIBLE);
                h.couponParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (couponClickListener != null) {
                            couponClickListener.onCouponClick();
                        }
                    }
                });
            }


            h.priceInfo.setVisibility(View.VISIBLE);
        } else {
            // Rows are recycled, so a row that used to be last must hide the summary again.
            h.priceInfo.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView icon;
        TextView name;
        TextView unitPrice;
        TextView count;
        TextView special;

        View couponParent;  //优惠券
        TextView tvCouponPrice; //优惠券价格(显示几张)

        View oder_express_parent;
        TextView tv_express;

        View deliveryCostsView;
        TextView deliveryCosts;
        View priceInfo;
    }

    /**
     * Receives taps on the delivery-cost area of the last row.
     */
    public interface OnDeliveryCostsViewClickListener {
        void onDeliveryCostsViewClick();
    }

    /**
     * Receives taps on the express area of the last row.
     */
    public interface OnExpressClick {
        void onExpressClick();
    }

    /**
     * Receives taps on the coupon area, which can only be tapped while coupons exist.
     */
    public interface OnCouponClick {
        void onCouponClick();
    }
}
