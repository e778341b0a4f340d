/*
 * Flattens a list of orders into ListView rows of four view types: an order header (0), product
 * rows (1), a footer with the count, the price and an expand toggle (2), and an optional row of
 * action buttons (3). orderItems holds the orders, and items holds the flattened rows that list
 * positions index. So items has to be rebuilt or extended whenever the orders change or an order
 * is expanded or collapsed. Each recycled view keeps a Holder, whose init undoes what the previous
 * binding left before the bind method for that type runs. Action buttons with a countdown carry a
 * CountDownImp in their tag, which CuntDownHelper ticks and which reports expiry through
 * executeComplete.
 */
package com.allerel.gui.fragment.order;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.common.UserSession;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.help.CuntDownHelper;
import com.base.common.tools.TimeUtils;
import com.base.framework.net.ObjectContainer;
import com.allerel.R;
import com.allerel.gui.fragment.goods.CartInfo;
import com.allerel.obj.BaseNetResult;
import com.allerel.obj.OrderItem;
import com.allerel.obj.SkuItem;

import java.util.ArrayList;

/**
 * 订单列表的适配器
 */
public class OrderTableListAdapter extends BaseAdapter implements OrderTableHelper.DataChange {
    /**
     * orderItems keeps the orders in arrival order. items is derived from it by buildItems and
     * must stay consistent with it.
     */
    ArrayList<OrderItem> orderItems;
    ArrayList<AdapterItem> items;

    Fragment fragment;

    /**
     * 当前列表对应的订单状态
     */
    int operationType;

    public AdapterItem getAdapterItem(int position) {
        return items.get(position);
    }

    OrderClickAction clickAction;
    OrderClickAction.ExecuteComplete executeComplete;
    /**
     * type is the view type, 0 to 3. data1 is always the owning order. data2 is the product for
     * type 1 rows and null otherwise.
     */
    private class AdapterItem {
        int type;
        Object data1;
        Object data2;

        public AdapterItem(int type, Object data1, Object data2) {
            this.type = type;
            this.data1 = data1;
            this.data2 = data2;
        }
    }

    /**
     * Rebuilds every row from scratch. Used after an order's open state flips, because that
     * changes how many product rows the order contributes.
     */
    public void refreshItems() {
        items.clear();
        for (OrderItem order : orderItems) {
            items.addAll(buildItems(order));
        }
        notifyDataSetChanged();
    }

    /**
     * Produces header, products, footer and, when isShowButton is true, a button row. For example,
     * an order with five products, collapsed and with buttons, gives 1 + 2 + 1 + 1 = 5 rows;
     * expanded, it gives 8.
     */
    private ArrayList<AdapterItem> buildItems(OrderItem order) {
        ArrayList<AdapterItem> items = new ArrayList();

        items.add(new AdapterItem(0, order, null));
        if (order.getSkuList() != null) {
            for (int i = 0; i < order.getSkuList().size(); i++) {
                // 未展开时最多显示两个商品
                if (order.isOpen() == false && i > 1) {
                    break;
                }
                SkuItem sku = order.getSkuList().get(i);
                items.add(new AdapterItem(1, order, sku));
            }
        }
        items.add(new AdapterItem(2, order, null));
        if (order.isShowButton()) {
            items.add(new AdapterItem(3, order, null));
        }
        return items;
    }


    /**
     * Must match the four type values used in AdapterItem. The ListView recycles views per type,
     * so a recycled view always has the layout and Holder of its own type.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getAdapterItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return getAdapterItem(position).type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The Holder is created only once per inflated view and looks up the views for that type
        // only. Reuse within the same type keeps it valid.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(position), null);
            Holder holder = new Holder(convertView, getItemViewType(position));
            convertView.setTag(holder);
        }
        int type = getItemViewType(position);
        Holder holder = (Holder) convertView.getTag();
        // Recycled views still carry listeners and visibility from their previous row, so they are
        // reset before binding.
        holder.init(convertView, type);
        if (type == 0) {
            bindOrder((OrderItem) getAdapterItem(position).data1, convertView, holder);
        } else if (type == 1) {
            bindSku((OrderItem) getAdapterItem(position).data1, (SkuItem) getAdapterItem(position).data2, convertView, holder);
        } else if (type == 2) {
            bindFooter((OrderItem) getAdapterItem(position).data1, convertView, holder);
        } else {
            bindOperators((OrderItem) getAdapterItem(position).data1, convertView, holder);
        }

        return convertView;
    }

    private int getLayoutId(int position) {
        int type = getItemViewType(position);

        if (type == 0) {
            return R.layout.item_order_type_0;
        }
        if (type == 1) {
            return R.layout.item_order_type_1;
        }
        if (type == 2) {
            return R.layout.item_order_type_2;
        }
        return R.layout.item_order_type_3;
    }

    private void bindOrder(final OrderItem o, View convertView, Holder holder) {
        holder.tvOrder.setText(o.getOrderId());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开订单详情
                clickAction.openOrderDetail(o.getOrderId());
            }
        });
    }

    private void bindSku(final OrderItem o, final SkuItem sku, View convertView, Holder holder) {
        ((UrlImageView) holder.img).setUrl(sku.getPicUrl());
        holder.tvPrice.setText(sku.getSkuPriceView());
        holder.tvName.setText(sku.getItemName());
        holder.tvSize.setText(sku.getDetailStr());
        CartInfo.Labs.setLabelView(holder.tv3, sku.getPicTip(), 0);
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAction.openGoodsDetail(sku.getItemId());
            }
        });

        // The status badge appears only when the product has an operator status. Its colour comes
        // from the action code. par3 is also shown unless the action code is 50. Tapping the badge
        // runs that action for this order and product.
        if (sku.getOperatorStatus() != null) {
            holder.par1.setVisibility(View.VISIBLE);
            int color = SkuItem.getColorFormAction(sku.getOperatorStatus().action);
            holder.par1.setBackgroundColor(color);
            holder.tvStatus.setTextColor(color);
            holder.tvStatus.setText(sku.getOperatorStatusText());
            if (sku.getOperatorStatus().action != 50) {
                holder.par3.setVisibility(View.VISIBLE);
            }

            holder.par1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickAction.handleAction(sku.getOperatorStatus().action, o, executeComplete, sku);
                }
            });
        }
    }

    /**
     * When the order can expand, tapping the footer flips its open state and rebuilds all rows, so
     * the product list grows past or shrinks back to two entries.
     */
    private void bindFooter(final OrderItem o, final View convertView, final Holder holder) {
        if (o.isCanOpen()) {
            holder.tvOpenAll.setVisibility(View.VISIBLE);
            holder.img.setVisibility(View.VISIBLE);
            if (o.isOpen()) {
                holder.tvOpenAll.setText("收起");
                holder.img.setImageResource(R.mipmap.ic_order_up);
            } else {
                holder.tvOpenAll.setText("全部展开");
                holder.img.setImageResource(R.mipmap.ic_order_down);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    o.setOpen(!o.isOpen());
                    refreshItems();
                }
            });
        } else {
            holder.tvOpenAll.setVisibility(View.GONE);
            holder.img.setVisibility(View.GONE);
        }

        holder.tvCount.setText("共" + o.getSkuCount() + "件");
        holder.tvPrice.setText(o.getOrderPriceInfo());

    }

    /**
     * Fills at most the three buttons tv2, tv3 and tv4, in the order of the operator list; further
     * operators get no button. Buttons left unfilled stay hidden from init.
     */
    private void bindOperators(final OrderItem o, View convertView, Holder holder) {
        TextView[] tvs = new TextView[]{holder.tv2, holder.tv3, holder.tv4};
        int count = 0;
        for (final BaseNetResult result : o.getOperatorList()) {
            if (count >= tvs.length) {
                break;
            }
            TextView tv = tvs[count];
            count++;
            tv.setText(result.text);
            tv.setVisibility(View.VISIBLE);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickAction.handleAction(result.action, o, executeComplete, null,null);
                }
            });
            // The tag is cleared before a new countdown may be attached. Any countdown still bound
            // to this recycled button then finds the tag changed and unregisters itself.
            tv.setTag(null);
            if (result.countDown > 0) {
                tv.setTag(new CountDownImp(tv, result.countDown, result));
            }
            // Action 15 renders as a disabled, selected button; every other action is enabled.
            if (result.action == 15) {
                tv.setEnabled(false);
                tv.setSelected(true);
            } else {
                tv.setEnabled(true);
                tv.setSelected(false);
            }

        }
    }

    /**
     * A null list is ignored. When the first non-empty batch arrives into an empty list, the first
     * order's id is saved in UserSession for operation types 3 and 2. New rows are appended rather
     * than rebuilt, so earlier rows keep their positions.
     */
    @Override
    public void addAll(ArrayList list) {
        if (list != null) {
            if (!list.isEmpty() && orderItems.isEmpty()) {
                if (operationType == 3) {
                    //保存最后一个已取消订单的orderSn
                    UserSession.getInstance().setLastCanceledOrderSn(((OrderItem) list.get(0)).getOrderId());
                } else if (operationType == 2) {
                    //保存最后一个已完成订单的orderSn
                    UserSession.getInstance().setLastCompletedOrderSn(((OrderItem) list.get(0)).getOrderId());
                }
            }
            orderItems.addAll(list);
            for (OrderItem order : ((ArrayList<OrderItem>) list)) {
                items.addAll(buildItems(order));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Does not notify the list view. In a refresh, the addAll that follows performs the
     * notification.
     */
    @Override
    public void clear() {
        orderItems.clear();
        items.clear();
    }

    /**
     * Only the fields for the constructor's type are looked up; all others stay null. A bind
     * method may therefore touch only the fields of its own type. For type 1, tv3 is the offSales
     * view.
     */
    public static class Holder {
        public TextView tvOrder;
        public TextView tvPrice;
        public TextView tvName;
        public TextView tvSize;
        public ImageView img;
        public TextView tvStatus;
        public TextView tvCount;
        public TextView tvOpenAll;
        public TextView tv1;
        public TextView tv2;
        public TextView tv3;
        public TextView tv4;
        public TextView tvPre;
        public TextView tvSlect;
        public TextView tvCancel;
        public ImageView icEnter;
        public View par1;
        public View par2;
        public View par3;

        public Holder(View v, int type) {
            if (type == 0) {
                tvOrder = (TextView) v.findViewById(R.id.tvOrder);
                tvSlect = (TextView) v.findViewById(R.id.tvSelect);
                tvCancel = (TextView) v.findViewById(R.id.tvCancel);
                tvPre = (TextView) v.findViewById(R.id.tvPre);
                icEnter = (ImageView) v.findViewById(R.id.icEnter);
                par1 = v.findViewById(R.id.par1);
            } else if (type == 1) {
                tvPrice = (TextView) v.findViewById(R.id.tvPrice);
                tvName = (TextView) v.findViewById(R.id.tvName);
                tvSize = (TextView) v.findViewById(R.id.tvSize);
                img = (ImageView) v.findViewById(R.id.img);
                tvSlect = (TextView) v.findViewById(R.id.tvSelect);
                tvStatus = (TextView) v.findViewById(R.id.tvStatus);
                par1 = v.findViewById(R.id.par1);
                par2 = v.findViewById(R.id.par2);
                par3 = v.findViewById(R.id.par3);
                tv2 = (TextView) v.findViewById(R.id.tv2);
                tv3 = (TextView) v.findViewById(R.id.offSales);
            } else if (type == 2) {
                tvPrice = (TextView) v.findViewById(R.id.tvPrice);
                tvCount = (TextView) v.findViewById(R.id.tvCount);
                tvOpenAll = (TextView) v.findViewById(R.id.tvOpenAll);
                img = (ImageView) v.findViewById(R.id.img);
            } else if (type == 3) {
                tv1 = (TextView) v.findViewById(R.id.tv1);
                tv2 = (TextView) v.findViewById(R.id.tv2);
                tv3 = (TextView) v.findViewById(R.id.tv3);
                tv4 = (TextView) v.findViewById(R.id.tv4);
            }
        }

        /**
         * Removes the root click listener and restores default visibility. For type 3 it also
         * blanks tv1 and hides all three operator buttons before they are refilled.
         */
        public void init(View v, int type) {
            v.setOnClickListener(null);
            if (type == 0) {
                tvSlect.setVisibility(View.GONE);
                tvSlect.setEnabled(true);
                tvCancel.setVisibility(View.GONE);
                icEnter.setVisibility(View.VISIBLE);
            } else if (type == 1) {
                tvSlect.setVisibility(View.GONE);
                tvSlect.setEnabled(true);
                img.setOnClickListener(null);
                par1.setVisibility(View.GONE);
                par3.setVisibility(View.GONE);
                tv3.setVisibility(View.GONE);
            } else if (type == 2) {

            } else if (type == 3) {
                tv1.setText("");
                tv2.setVisibility(View.GONE);
                tv3.setVisibility(View.GONE);
                tv4.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Keeps an action button's text showing the remaining time until a deadline of time + 5000 ms.
     * The deadline is measured against System.currentTimeMillis, so if countDown is T, the display
     * reaches zero at wall-clock time T + 5000.
     */
    class CountDownImp implements CuntDownHelper.CuntDownCallBack {

        private TextView textView;
        private long time;
        private BaseNetResult result;

        public CountDownImp(TextView tv, long time, BaseNetResult result) {
            this.textView = tv;
            try {
                this.time = 5000 + time;
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.result = result;
            CuntDownHelper.register(this);
            // The tag is set here as well because bindOperators assigns it only after this
            // constructor returns. The upDate(false) call right below needs the tag to match
            // already.
            tv.setTag(this);
            upDate(false);
        }

        @Override
        public boolean isVisible() {
            // Ticks count as visible when there is no fragment or the fragment is resumed.
            return fragment == null || fragment.isResumed();
        }

        @Override
        public void upDate() {
            upDate(true);
        }

        /**
         * The countdown runs only while the button is visible and its tag is still this object.
         * Otherwise it unregisters, and it clears the tag only when the button is hidden. At
         * expiry it unregisters and shows zeros. The completion callback fires only when callBack
         * is true, that is from a timer tick, so a countdown that has already expired does not
         * trigger it during binding from the constructor.
         */
        public void upDate(boolean callBack) {
            CountDownImp imp = (CountDownImp) textView.getTag();
            if (textView.getVisibility() == View.VISIBLE && imp == this) {
                long now = time - System.currentTimeMillis();
                if (now > 0) {
                    String[] ts = TimeUtils.splitDuration(now);
                    String timeText = ts[0] + ":" + ts[1] + ":" + ts[2];
                    textView.setText(result.text + " " + timeText);
                } else {
                    CuntDownHelper.unregister(this);
                    if (callBack) {
                        executeComplete.complete(new ObjectContainer<OrderItem>());
                    }
                    textView.setText(result.text + " " + "00:00:00");
                }
            } else {
                // 视图已被复用或隐藏时停止倒计时
                CuntDownHelper.unregister(this);
                if (textView.getVisibility() != View.VISIBLE) {
                    textView.setTag(null);
                }
            }
        }
    }
}
