/*
 * Shows one order per list row from the item_order_type layout, and also supplies the shared
 * multi-layout Holder that PackagesFragment binds its rows with. OrderTableHelper feeds pages
 * through addAll. On the first non-empty page after the list is emptied, the first order's id is
 * recorded in UserSession for order types 2 and 3. getView resets every optional part of a
 * recycled row, then fills the header, up to four SKU thumbnails, bottom labels and up to two
 * action buttons. An action with a positive countDown gets a CountDownImp that registers with
 * CuntDownHelper, rewrites the button text on each tick, and calls executeCallback once the
 * deadline passes.
 */
package com.allerel.gui.fragment.order;

import android.graphics.Color;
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
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.goods.CartInfo;
import com.allerel.obj.BaseNetResult;
import com.allerel.obj.HolderDefault;
import com.allerel.obj.OrderItem;

import java.util.ArrayList;

public class OrderTableListAdapter1 extends BaseAdapter implements OrderTableHelper.DataChange {
    /**
     * Read only by CountDownImp.isVisible, so countdowns report visible only while this fragment
     * is resumed, or always when it is null.
     */
    Fragment fragment;
    OrderClickAction clickAction;
    ArrayList<OrderItem> items = new ArrayList<>();
    /**
     * Only the values 2 and 3 change behaviour here; they pick which "last order" id addAll
     * records.
     */
    int orderType;

    public OrderItem getOrderItem(int p) {
        return items.get(p);
    }

    public OrderTableListAdapter1(BaseFragment fragment, int orderType) {
        clickAction = new OrderClickAction(fragment);
        this.fragment = fragment;
        this.orderType = orderType;
    }

    /**
     * Handed to clickAction for each button tap, and invoked directly by a CountDownImp whose
     * deadline passes during a tick.
     */
    OrderClickAction.ExecuteComplete executeCallback;

    public void setExecuteCallback(OrderClickAction.ExecuteComplete executeCallback) {
        this.executeCallback = executeCallback;
    }

    @Override
    public void addAll(ArrayList list) {
        if (list != null) {
            if (!list.isEmpty() && items.isEmpty()) {
                if (orderType == 3) {
                    UserSession.getInstance().setLastCanceledOrderSn(((OrderItem) list.get(0)).getOrderId());
                } else if (orderType == 2) {
                    UserSession.getInstance().setLastCompletedOrderSn(((OrderItem) list.get(0)).getOrderId());
                }
            }
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getOrderItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever rows are inserted ahead of it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final HolderDefault holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_type, null);
            holder = new HolderDefault(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HolderDefault) convertView.getTag();
        }

        // Every optional view is hidden and the tip colour reset first, because a recycled row
        // still carries the previous order's buttons, labels and colour.
        holder.tv2.setTextColor(Color.parseColor("#979797"));
        holder.tv3.setVisibility(View.GONE);
        holder.tv4.setVisibility(View.GONE);
        holder.tv5.setVisibility(View.GONE);
        holder.tv6.setVisibility(View.GONE);
        holder.tv7.setVisibility(View.GONE);
        holder.tv8.setVisibility(View.GONE);
        holder.tvSecond.setVisibility(View.GONE);
        final View skuView1, skuView2, skuView3, skuView4;
        skuView1 = holder.par1.findViewById(R.id.item1);
        skuView1.setVisibility(View.GONE);
        skuView2 = holder.par1.findViewById(R.id.item2);
        skuView2.setVisibility(View.GONE);
        skuView3 = holder.par1.findViewById(R.id.item3);
        skuView3.setVisibility(View.GONE);
        skuView4 = holder.par1.findViewById(R.id.item4);
        skuView4.setVisibility(View.GONE);
        holder.par3.setVisibility(View.GONE);
        holder.par4.setVisibility(View.GONE);

        final OrderItem ot = getOrderItem(position);

        //顶部
        holder.tv1.setText("订单编号: " + ot.getOrderId());
        holder.tv2.setText(ot.getTopTip());
        // Status 110 overrides the grey reset above with an orange-red top tip; the same status
        // also switches the bottom section to a single label.
        if (ot.getStatus() == 110) {
            holder.tv2.setTextColor(Color.parseColor("#FF6A3C"));
        }

        View skuViews[] = new View[]{skuView1, skuView2, skuView3, skuView4};
        if (ot.getItemList() != null) {
            // Fills at most the four fixed slots. With six items, slots 1 to 4 show the first four
            // and the rest are not shown.
            for (int i = 0; i < ot.getItemList().size() && i < skuViews.length; i++) {
                final CartInfo.CartItem ci = ot.getItemList().get(i);
                View v = skuViews[i];
                // offSales is hidden first so that setLabelView decides from this item's picTip
                // whether the label appears.
                v.findViewById(R.id.offSales).setVisibility(View.GONE);
                CartInfo.Labs.setLabelView((TextView) v.findViewById(R.id.offSales), ci.getPicTip(), 0);
                v.setVisibility(View.VISIBLE);
                ((UrlImageView) v.findViewById(R.id.img)).setUrl(ci.getItemCover());
            }
        }

        //中部
        holder.tvMain.setText(ot.getMiddleTip());
        // par1 and par2 share this one listener, which opens the detail page for this row's order
        // id.
        View.OnClickListener openDetailListener = new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // The click is forwarded to the VdsAgent instrumentation before the row's own
                // action runs.
                VdsAgent.onClick(this, v);
                clickAction.openOrderDetail(ot.getOrderId());
            }
        };

        holder.par2.setOnClickListener(openDetailListener);
        holder.par1.setOnClickListener(openDetailListener);

        //底部
        if (ot.getStatus() == 110) {
            holder.tv3.setVisibility(View.VISIBLE);
            holder.tv3.setText("");
            if (ot.getBottomLabels() != null && ot.getBottomLabels().size() > 0) {
                holder.tv3.setText(ot.getBottomLabels().get(0).toString());
            }
        } else if (ot.getBottomLabels() != null && ot.getBottomLabels().size() > 0) {
            holder.par4.setVisibility(View.VISIBLE);
            View remarks[] = new View[]{holder.tvSecond, holder.tv8, holder.tv7, holder.tv6};
            for (int i = 0; i < ot.getBottomLabels().size() && i < remarks.length; i++) {
                TextView view = (TextView) remarks[i];
                view.setVisibility(View.VISIBLE);
                CartInfo.Labs.setLabelView(view, ot.getBottomLabels().get(i));
            }
        }

        //按钮
        if (ot.getActionList() != null && ot.getActionList().size() > 0) {
            holder.par3.setVisibility(View.VISIBLE);
            // Listeners from the previous binding are dropped. The first action goes to tv4 and
            // the second to tv5; a third action is not shown.
            holder.tv4.setOnClickListener(null);
            holder.tv5.setOnClickListener(null);
            View actionViews[] = new View[]{holder.tv4, holder.tv5};
            for (int i = 0; i < ot.getActionList().size() && i < actionViews.length; i++) {
                final BaseNetResult br = ot.getActionList().get(i);
                TextView view = (TextView) actionViews[i];
                view.setVisibility(View.VISIBLE);
                view.setText(ot.getActionList().get(i).text);
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        clickAction.handleAction(br.action, ot, executeCallback, null, null);
                    }
                };
                view.setOnClickListener(listener);
                // Clearing the tag detaches any CountDownImp bound to this view earlier. On its
                // next tick that instance sees another tag and unregisters itself.
                view.setTag(null);
                if (br.countDown > 0) {
                    // The constructor registers itself with CuntDownHelper and stores itself as
                    // the view's tag, so no reference is kept here.
                    new CountDownImp(view, br.countDown, br);
                }
            }
        }

        return convertView;
    }

    /**
     * Keeps one button's text showing the time left before a deadline. It stays registered until
     * its view is hidden, handed to another countdown, or the deadline passes.
     */
    class CountDownImp implements CuntDownHelper.CuntDownCallBack {
        private TextView textView;
        private BaseNetResult result;
        /**
         * An absolute deadline in epoch milliseconds: countDown plus 5000 ms. It is compared with
         * System.currentTimeMillis.
         */
        private long time;

        public CountDownImp(final TextView textView, long time, BaseNetResult result) {
            this.textView = textView;
            try {
                this.time = time + 5000;
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.result = result;
            CuntDownHelper.register(this);
            // Marks this instance as the view's current owner; upDate stops as soon as the tag
            // points elsewhere.
            textView.setTag(this);
            // Draws the first text immediately with auto false, so a deadline that has already
            // passed shows zeros without invoking the callback.
            upDate(false);
        }

        @Override
        public boolean isVisible() {
            return fragment == null || fragment.isResumed();
        }

        @Override
        public void upDate() {
            // Called by CuntDownHelper on each tick; only this path may fire executeCallback.
            upDate(true);
        }

        /**
         * The tag is cleared only when the view is hidden. If another countdown now owns the view,
         * its tag is left intact.
         */
        public void upDate(boolean auto) {
            Object obj = textView.getTag();
            CountDownImp imp = (CountDownImp) obj;
            if (textView.getVisibility() != View.VISIBLE || imp != this) {
                //已经移除显示
                CuntDownHelper.unregister(this);
                if (textView.getVisibility() != View.VISIBLE) {
                    textView.setTag(null);
                }
                return;
            }
            // Example: a deadline 65000 ms ahead gives last = 65000. The three parts from
            // TimeUtils.splitDuration are joined with colons after the action text.
            long last = this.time - System.currentTimeMillis();
            if (last > 0) {
                String ss[] = TimeUtils.splitDuration(last);
                String sr = ss[0] + ":" + ss[1] + ":" + ss[2];
                textView.setText(result.text + " " + sr);
            } else {
                CuntDownHelper.unregister(this);
                // Only a helper-driven tick reports expiry; the constructor's first draw never
                // does.
                if (auto)
                    executeCallback.complete(new ObjectContainer());
                textView.setText(result.text + " " + "00:00:00");
            }
        }
    }

    /**
     * One holder class shared by four row layouts. The constructor looks up only the views of the
     * given type, so fields belonging to other types stay null.
     */
    public static class Holder {
        public TextView tvEnter, tvOrder, tvPre, tvSlect, tvCancel;
        public ImageView icEnter;
        public View par1, par2, par3;
        public TextView tv2;

        public TextView tvPrice, tvName, tvSize, tvStatus, tv3, tvAction;
        public ImageView img;

        public TextView tvCount, tvOpenAll;

        public TextView tv1, tv4;

        /**
         * In the type 1 layout, tv3 is bound to the offSales view rather than to a tv3 id.
         */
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
                tvAction = (TextView) v.findViewById(R.id.tvAction);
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
         * Clears the row's click listener and resets the per-bind state for types 0, 1 and 3. For
         * type 2, only the listener is cleared.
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
            } else if (type == 3) {
                tv1.setText("");
                tv2.setVisibility(View.GONE);
                tv3.setVisibility(View.GONE);
                tv4 = (TextView) v.findViewById(R.id.tv4);
            }
        }

    }
}
