/*
 * Shows one order's details: it fetches the order by the "orderId" argument, parses the response
 * into an OrderItem and renders it. On success the header is filled (address, status lines,
 * payment channel, price breakdown), then a sticky-header list of sub-orders and their goods, and
 * finally the bottom action bar. Buttons hand their action code to OrderClickAction, whose
 * complete() callback reloads the whole order. Countdowns register with CuntDownHelper; each stops
 * itself once its TextView's tag no longer points to it, and an expired one triggers a reload.
 */
package com.allerel.gui.fragment.order;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.help.CuntDownHelper;
import com.base.common.help.TextViewHelper;
import com.base.common.tools.HtmlUtil;
import com.base.common.tools.NetUtils;
import com.base.common.tools.TimeUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.adapter.GeneralAdapter;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.goods.CartInfo;
import com.allerel.manager.ApiUrls;
import com.allerel.manager.PayManager;
import com.allerel.obj.BaseNetResult;
import com.allerel.obj.HolderDefault;
import com.allerel.obj.OrderItem;
import com.allerel.obj.SkuItem;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class OrderDetailFragment extends BaseFragment implements OrderClickAction.ExecuteComplete {
    /**
     * Sticky-header list holding the goods rows; headerView is added above it as a non-selectable
     * header.
     */
    private StickyListHeadersListView stickyList;
    private View headerView;
    /**
     * Null until the detail request succeeds; every render method reads it without a null check,
     * so they must run only after openNetSettings has checked it.
     */
    private OrderItem orderItem;
    /**
     * Created in onAttach, so it exists before any click listener built here can fire.
     */
    private OrderClickAction orderClickAction;

    /**
     * Builds the title bar and the sticky list, and wraps both in a RefreshLoadLayout; no data is
     * bound here, that happens after postLazyLoad succeeds.
     */
    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TitleViewBuilder titleViewBuilder = new TitleViewBuilder(hostContext);
        titleViewBuilder.title("订单详情").showRightButton().leftImage(R.mipmap.icon_arrow_left);
        View contentView = inflater.inflate(R.layout.fm_order_detail, null);
        stickyList = (StickyListHeadersListView) contentView.findViewById(R.id.list);
        // No dividers, and a transparent cache hint and selector, so rows show no separators or
        // press highlight.
        stickyList.getWrappedList().setDivider(null);
        stickyList.getWrappedList().setCacheColorHint(0);
        stickyList.getWrappedList().setSelector(new ColorDrawable(0));
        stickyList.setDrawingListUnderStickyHeader(true);
        stickyList.setDividerHeight(0);
        stickyList.setAreHeadersSticky(true);

        headerView = inflater.inflate(R.layout.header_oreder_detail, null);
        // The false flag makes the header unselectable, so taps on the address or payment area do
        // nothing.
        stickyList.addHeaderView(headerView, null, false);
        return new RefreshLoadLayout(hostContext, titleViewBuilder.getTitleView(), contentView, null, null, null);
    }

    /**
     * Renders the bottom action bar from orderItem.getOrderAction(): it is hidden when there is no
     * action, otherwise it is filled by action code. Both tags are cleared first, so any
     * CountDownImp from an earlier render sees on its next tick that the tag no longer matches it,
     * and unregisters.
     */
    private void dismissLoadingDialog() {
        View parButton = contentView.findViewById(R.id.parButton);
        if (orderItem.getOrderAction() == null) {
            parButton.setVisibility(View.GONE);
            parButton.findViewById(R.id.tvMain).setTag(null);
            parButton.findViewById(R.id.tvSecond).setTag(null);
        } else {
            parButton.setVisibility(View.VISIBLE);
            TextView tvSecond = (TextView) parButton.findViewById(R.id.tvSecond);
            TextView tvMain = (TextView) parButton.findViewById(R.id.tvMain);
            parButton.findViewById(R.id.img1).setVisibility(View.GONE);
            tvMain.setText(orderItem.getOrderAction().text);
            tvSecond.setText(orderItem.getOrderAction().desc);
            // Resets enabled and selected state, because action 15 below changes both and a reload
            // may bring a different action.
            tvMain.setEnabled(true);
            tvMain.setSelected(false);
            tvMain.setTag(null);
            tvSecond.setTag(null);
            // Action 10 colours part of desc with HTML. Example: "Pay 12.00 now" becomes "Pay<font
            // color='#FE6A37'>12.00</font> now". For "Pay 12.00" the only space left after the
            // replace is the one inside "<font color", which lies before "'>", so the close tag
            // goes at the end. A desc with no space gives k = -1 and substring throws, as does a
            // null desc; both land in the fallback.
            if (orderItem.getOrderAction().action == 10) {//支付操作
                try {
                    String tepDesc = orderItem.getOrderAction().desc.replaceFirst(" ", "<font color='#FE6A37'>");
                    int k = tepDesc.lastIndexOf(" ");
                    if (k >= 0 && k < tepDesc.indexOf("'>"))
                        k = tepDesc.length();
                    tepDesc = tepDesc.substring(0, k) + "</font>" + tepDesc.substring(k);
                    tvSecond.setText(HtmlUtil.parseHtml(tepDesc));
                } catch (Exception e) {
                    // Fallback text built from the order price instead of desc.
                    tvSecond.setText(HtmlUtil.parseHtml(String.format("需支付　<font color='#FE6A37'>%s</font>", orderItem.getOrderPrice())));
                }

                // The CountDownImp constructor registers itself and sets the tag, then paints the
                // first value at once; "去付款" is used as a prefix.
                if (orderItem.getOrderAction().countDown > 0) {//设置倒计时
                    tvMain.setTag(new CountDownImp(tvMain, orderItem.getOrderAction().countDown, true, "去付款"));
                }
            } else if (orderItem.getOrderAction().action == 55) {//拼团
                parButton.findViewById(R.id.img1).setVisibility(View.VISIBLE);
                tvSecond.setText("拼货结束");
                if (orderItem.getOrderAction().countDown > 0)
                    tvSecond.setTag(new CountDownImp(tvSecond, orderItem.getOrderAction().countDown, false, " 拼货结束"));
                else {
                    tvSecond.setText(orderItem.getOrderAction().desc);
                    parButton.findViewById(R.id.img1).setVisibility(View.GONE);
                }
            } else if (orderItem.getOrderAction().action == 15) {
                // Action 15 leaves the main button disabled, so Android will not deliver its
                // click, and marks it selected for its look.
                tvMain.setEnabled(false);
                tvMain.setSelected(true);
            }
            // Every action code is passed as is to OrderClickAction; this fragment receives the
            // result through complete() or failed().
            tvMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderClickAction.handleAction(orderItem.getOrderAction().action, orderItem, OrderDetailFragment.this);
                }
            });
        }
    }

    /**
     * Shows name and phone separated by two spaces; assumes getOrderAddress() is not null.
     */
    private void updateAddress() {
        ((TextView) headerView.findViewById(R.id.tvName)).setText(orderItem.getOrderAddress().getUserName() + "  " + orderItem.getOrderAddress().getPhone());
        ((TextView) headerView.findViewById(R.id.tvAddress)).setText(orderItem.getOrderAddress().getFull());
    }

    private void updatePayInfo() {
        View payInfo = headerView.findViewById(R.id.payPar);

        // A pay channel of 0 hides the payment row; any other value is looked up in PayManager for
        // its name and icon.
        if (orderItem.getPayChannel() != 0) {
            payInfo.setVisibility(View.VISIBLE);
            ((TextView) payInfo.findViewById(R.id.payType)).setText(PayManager.getPayName(orderItem.getPayChannel()));
            ((ImageView) payInfo.findViewById(R.id.iconPay)).setImageResource(PayManager.getPayIcon(orderItem.getPayChannel()));
        } else
            payInfo.setVisibility(View.GONE);


        ListView list = (ListView) headerView.findViewById(R.id.list);
        // Price breakdown list. ArrayAdapter fills tv3 with the item's toString(), and getView
        // then overwrites it with value. A new adapter is built on each load, so reloads replace
        // rows instead of appending them.
        ArrayAdapter<BaseNetResult> ad = new ArrayAdapter<BaseNetResult>(getHostActivity(), R.layout.item_order_commit, R.id.tv3) {
            @NonNull
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View item = super.getView(position, convertView, parent);
                // Splits key across tv1 and tv2.
                TextViewHelper.setSplitText(getItem(position).key, (TextView) item.findViewById(R.id.tv1), (TextView) item.findViewById(R.id.tv2));
                TextView t = (TextView) item.findViewById(R.id.tv3);
                t.setText(getItem(position).value);
                // deprecated == 0 strikes the value through. setFlags replaces all paint flags, so
                // the else branch also clears a strike left on a recycled row.
                if (getItem(position).deprecated == 0)
                    t.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                else
                    t.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                return item;
            }
        };
        ad.addAll(orderItem.getOrderCollect());
        list.setAdapter(ad);
    }

    /**
     * Shows the status text and a plain list of info strings, one per row, in the key TextView.
     */
    private void updateOrderInfo() {
        ((TextView) headerView.findViewById(R.id.tvStart)).setText(orderItem.getStatusText());
        ListView list1 = (ListView) headerView.findViewById(R.id.list1);
        ArrayAdapter<String> ad1 = new ArrayAdapter<>(getHostActivity(), R.layout.item_order_pay, R.id.key);
        ad1.addAll(orderItem.getOrderInfo());
        list1.setAdapter(ad1);
    }

    /**
     * Countdown that CuntDownHelper ticks. time is an absolute deadline in milliseconds, because
     * remaining time is time minus System.currentTimeMillis(). pre chooses whether result goes
     * before or after the clock.
     */
    class CountDownImp implements CuntDownHelper.CuntDownCallBack {
        private long time;
        private String result;
        private TextView textView;
        private boolean pre;

        public CountDownImp(TextView textView, long time, boolean pre, String result) {
            this.textView = textView;
            try {
                // Adds 5000 ms, so the clock reaches zero five seconds after the given deadline.
                this.time = time + 5000;
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.result = result;
            this.pre = pre;
            CuntDownHelper.register(this);
            textView.setTag(this);
            upDate(false);
        }

        @Override
        public boolean isVisible() {
            // CuntDownHelper is told the timer is visible only while the fragment is resumed.
            return OrderDetailFragment.this.isResumed();
        }

        @Override
        public void upDate() {
            // Periodic tick; passing true lets an expiry here trigger a reload. The constructor's
            // first paint passes false, so an already expired deadline does not reload right away.
            upDate(true);
        }

        public void upDate(boolean up) {
            CountDownImp object = ((CountDownImp) this.textView.getTag());
            // Stops when the view is hidden or its tag now points elsewhere (a newer CountDownImp,
            // or null after the action bar was re-rendered). The tag is cleared only in the hidden
            // case, so a newer timer's tag is kept.
            if (textView.getVisibility() != View.VISIBLE || object != this) {
                CuntDownHelper.unregister(this);
                if (this.textView.getVisibility() != View.VISIBLE)
                    this.textView.setTag(null);
            } else {
                long timestamp = time - System.currentTimeMillis();
                if (timestamp > 0) {
                    // Joins the first three parts from splitDuration with colons. Example: pre
                    // true with result "去付款" shows "去付款" followed by the clock.
                    String[] temp = TimeUtils.splitDuration(timestamp);
                    String show = temp[0] + ":" + temp[1] + ":" + temp[2];
                    textView.setText(this.pre ? this.result + show : show + this.result);
                } else {
                    // On expiry it unregisters first, so the reload runs once; the reload builds a
                    // fresh action bar with new timers.
                    CuntDownHelper.unregister(this);
                    //重新加载
                    if (up)
                        lazyLoad();
                    textView.setText(this.pre ? this.result + "00:00:00" : "00:00:00" + this.result);
                }
            }
        }
    }


    /**
     * Allows the backTop handling below to run at most once per fragment instance.
     */
    boolean canBackTop = true;

    @Override
    public boolean isTransitionEnabled() {
        // With the "backTop" argument set, the first call schedules a FragmentManager trim and
        // turns off the transition; later calls use the default.
        if (canBackTop && getArguments() != null && getArguments().getBoolean("backTop", false)) {
            canBackTop = false;
            FragmentManager.getInstance().scheduleTrim();
            return false;
        } else {
            return super.isTransitionEnabled();
        }
    }

    /**
     * Renders a loaded order, or shows the empty state when the response held none. The header
     * comes first, then the goods adapter, and the action bar last.
     */
    private void openNetSettings() {
        if (orderItem == null) {
            showEmptyState(true);
            return;
        }
        updateAddress();
        updateOrderInfo();
        updatePayInfo();
        SkuAdapter ad = new SkuAdapter();
        stickyList.setAdapter(ad);
        // Hides the goods section for a null or empty sku list; the adapter then holds only one
        // empty row.
        if (orderItem.getSkus() == null || orderItem.getSkus().isEmpty())
            headerView.findViewById(R.id.parGoodsListPar).setVisibility(View.GONE);
        else
            headerView.findViewById(R.id.parGoodsListPar).setVisibility(View.VISIBLE);
        dismissLoadingDialog();
    }

    /**
     * Flattens sub-orders into rows. Each sub-order i adds one header entry to selection (type 2
     * with labels, or type 1 empty), then a type 0 row per sku, then a type 3 row when it has an
     * action. All rows of sub-order i carry state1 = i + 10000. Example: the second sub-order's
     * rows have 10001, which is their sticky header id and maps back to selection.get(1).
     */
    private class SkuAdapter extends GeneralAdapter implements StickyListHeadersAdapter {
        ArrayList<AdapterItem> selection = new ArrayList<>();

        public SkuAdapter() {
            // Without an order or skus there is one empty row; its state1 is never set here, so
            // any value below 10000 gives it a blank header in getHeaderView.
            if (orderItem == null || orderItem.getSkus() == null)
                listItem.add(new AdapterItem(1, null, null));
            else {
                for (int i = 0; i < orderItem.getSkus().size(); i++) {
                    final int positionFlag = i + 10000;
                    OrderItem o = orderItem.getSkus().get(i);
                    if (o.getHeader() != null) {
                        AdapterItem item = new AdapterItem(2, o, o.getHeader());
                        item.state1 = positionFlag;
                        selection.add(item);
                    } else {
                        AdapterItem item = new AdapterItem(1, o, null);
                        item.state1 = positionFlag;
                        selection.add(item);
                    }
                    if (o.getSkuList() != null)
                        for (final SkuItem f : o.getSkuList()) {
                            AdapterItem item = new AdapterItem(0, o, f);
                            item.state1 = positionFlag;
                            listItem.add(item);
                        }
                    if (o.getAction() != null) {
                        AdapterItem item = new AdapterItem(3, o, o.getAction());
                        item.state1 = positionFlag;
                        listItem.add(item);
                    }
                }
            }
        }

        @Override
        public int getViewTypeCount() {
            // Must match the four row types 0 to 3 that createView builds.
            return 4;
        }

        @Override
        public void buildView(final int position, final AdapterItem item, View v, HolderDefault hd) {
            // Type 1 rows are empty placeholders and need no binding.
            if (item.type == 1) {//空

            } else if (item.type == 0) {
                // Holder stored under tag1 by createView for type 0.
                OrderTableListAdapter1.Holder holder = (OrderTableListAdapter1.Holder) v.getTag(R.id.tag1);
                holder.init(v, 1);
                final SkuItem skuItem = (SkuItem) item.data2;
                ((UrlImageView) holder.img).setUrl(skuItem.getPicUrl());

                holder.tvPrice.setText(skuItem.getSkuPriceView());
                holder.tvName.setText(skuItem.getItemName());
                holder.tvSize.setText(skuItem.getDetailStr());
                CartInfo.Labs.setLabelView(holder.tv3, skuItem.getPicTip(), 0);
                holder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the picture opens the goods detail for this sku's item id.
                        OrderClickAction.openGoodsDetail(skuItem.getItemId());
                    }
                });
                // tvAction is hidden first. Action 57 then shows it as a text button; any other
                // action shows par1, coloured by the action, plus par3 unless the action is 50.
                if (skuItem.getOperatorStatus() == null) {
                    v.findViewById(R.id.tvAction).setVisibility(View.GONE);
                } else {
                    TextView tvAction = (TextView) v.findViewById(R.id.tvAction);
                    tvAction.setVisibility(View.GONE);
                    if (skuItem.getOperatorStatus().action != 57) {
                        holder.par1.setVisibility(View.VISIBLE);
                        int drawable = SkuItem.getColorFormAction(skuItem.getOperatorStatus().action);
                        holder.par1.setBackgroundColor(drawable);
                        holder.tvStatus.setTextColor(drawable);
                        holder.tvStatus.setText(skuItem.getOperatorStatusText());
                        if (skuItem.getOperatorStatus().action != 50)
                            holder.par3.setVisibility(View.VISIBLE);
                        holder.par1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The sku is passed too, so the action applies to this item and
                                // not the whole order.
                                orderClickAction.handleAction(skuItem.getOperatorStatus().action, orderItem, OrderDetailFragment.this, skuItem);
                            }
                        });
                    } else {
                        tvAction.setVisibility(View.VISIBLE);
                        tvAction.setText(skuItem.getOperatorStatusText());
                        tvAction.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                orderClickAction.handleAction(skuItem.getOperatorStatus().action, orderItem, OrderDetailFragment.this, skuItem);
                            }
                        });
                    }
                }

                // The sale price is hidden by default because rows are recycled; it is shown only
                // when there is text.
                TextView tvSalePrice = (TextView) v.findViewById(R.id.tvSalePrice);
                tvSalePrice.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(skuItem.getStoreSalePriceView1())) {
                    tvSalePrice.setText(skuItem.getStoreSalePriceView1());
                    tvSalePrice.setVisibility(View.VISIBLE);
                }
            } else if (item.type == 2) {
                // Type 2 rows bind the same label and description as the sticky header.
                CartInfo.Labs.setLabelView(hd.tv1, ((CartInfo.Labs) item.data2));
                hd.tv2.setText(((CartInfo.Labs) item.data2).getDesc());
            } else if (item.type == 3) {
                hd.tv3.setText(((BaseNetResult) item.data2).text);
                hd.tv3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The (String) null cast selects the handleAction overload that takes a
                        // String.
                        orderClickAction.handleAction(((BaseNetResult) item.data2).action, orderItem, OrderDetailFragment.this, (String) null);
                    }
                });
            }
        }

        @Override
        public View createView(int viewType, LayoutInflater inflater, ViewGroup parent) {
            View v = null;
            // Type 0 shows the sku's detail text on up to two lines.
            if (viewType == 0) {
                v = LayoutInflater.from(getHostActivity()).inflate(R.layout.item_order_type_1, null);
                OrderTableListAdapter1.Holder holder = new OrderTableListAdapter1.Holder(v, 1);
                v.findViewById(R.id.line).setVisibility(View.VISIBLE);
                v.setTag(R.id.tag1, holder);
                holder.tvSize.setSingleLine(false);
                holder.tvSize.setMaxLines(2);
            } else if (viewType == 1) {
                // Type 1 is a bare TextView capped at 1 px high, so empty rows and blank headers
                // take almost no space.
                v = new TextView(getHostActivity());
                ((TextView) v).setMaxHeight(1);
            } else if (viewType == 2) {
                v = LayoutInflater.from(getHostActivity()).inflate(R.layout.item_order_type_4, null);
                v.setTag(new HolderDefault(v));
            } else if (viewType == 3) {
                v = LayoutInflater.from(getHostActivity()).inflate(R.layout.item_order_type_3, null);
                HolderDefault hd = new HolderDefault(v);
                v.setTag(hd);
                v.findViewById(R.id.line).setVisibility(View.VISIBLE);
                hd.tv3.setVisibility(View.VISIBLE);
            }
            return v;
        }

        @Override
        public long getHeaderId(int position) {
            // Rows with equal state1 share one sticky header, one per sub-order.
            return getItem(position).state1;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HolderDefault hd;
            // Subtracting 10000 restores the sub-order index; negative values get a blank header.
            int pos = getItem(position).state1 - 10000;
            AdapterItem item = pos < 0 ? new AdapterItem(1, null, null) : selection.get(pos);
            // The reference comparison works because the stored tag is autoboxed through
            // Integer.valueOf, which caches small values, so types 0 to 3 compare as identical
            // objects. A recycled header of another type is inflated again.
            if (convertView == null ||
                    convertView.getTag(R.id.tag_second) != Integer.valueOf(item.type))
                convertView = createView(item.type, layoutInflater, parent);
            if (item.type == 2) {
                hd = (HolderDefault) convertView.getTag();
                CartInfo.Labs.setLabelView(hd.tv1, ((CartInfo.Labs) item.data2));
                hd.tv2.setText(((CartInfo.Labs) item.data2).getDesc());
            }
            // Records the header's type so the reuse check above can match it next time.
            convertView.setTag(R.id.tag_second, item.type);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Passes this fragment to OrderClickAction.
        orderClickAction = new OrderClickAction(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stays in the empty state until postLazyLoad delivers an order.
        showEmptyState(true);
    }

    @Override
    protected boolean dispatchBackground() {
        return true;
    }

    @Override
    protected boolean postLazyLoad() {
        // GETs the detail URL plus "/" and the order id, or just "/" when there are no arguments,
        // and parses the JSON into OrderItem. Failure keeps the empty state; success stores the
        // order and renders it.
        NetUtils.newGetter(getHostActivity()).send(ApiUrls.orderDetailUrl + "/" + (getArguments() != null ? getArguments().getString("orderId") : ""), new FragmentNetRequestCallback() {
            @Override
            protected Class getClassT() {
                return OrderItem.class;
            }

            @Override
            public boolean getUseJsonParse() {
                return true;
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                showEmptyState(true);
            }

            @Override
            protected void onSucceeded(ObjectContainer object) {
                orderItem = (OrderItem) object.getResult();
                openNetSettings();
            }
        });
        return true;
    }

    @Override
    public void complete(ObjectContainer object) { //更新
        lazyLoad();
    }

    /**
     * Failed actions change nothing on this screen.
     */
    @Override
    public void failed() {

    }
}
