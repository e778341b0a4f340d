/*
 * Lets the user set a retail sale price for each SKU of an order and save the prices. postLazyLoad
 * fetches the order's items into ResultData using the orderId argument, and openNetSettings fills
 * the notice, the paid total and the shared skuItems list that SalePriceAdapter displays. Edits to
 * a row price or to the header discount rate are debounced through updateHandler by 700 ms, after
 * which refreshPrices recomputes the sum of quantity times price and its difference from the paid
 * amount. Save posts every itemId:price pair and closes the screen on success.
 */
package com.allerel.gui.fragment.order;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.gui.widget.TitleView;
import com.base.framework.net.AbstractBaseObj;
import com.base.framework.net.ObjectContainer;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.goods.CartInfo;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.HolderDefault;
import com.allerel.obj.SkuItem;

import java.util.ArrayList;

/**
 * 零售价
 */

public class SettingSalePriceFragment extends BaseFragment implements View.OnClickListener
{
    private ListView listView;
    private ResultData resultData;
    private View noticeView;
    private TextView totalView;
    private TextView sumView;
    private TextView diffView;
    private EditText saleEdit;
    private ArrayList<SkuItem> skuItems = new ArrayList<>();
    private SalePriceAdapter salePriceAdapter;

    /**
     * -1 means no usable rate; otherwise each editable SKU's store price becomes skuPrice times
     * the rate, e.g. a rate of 0.9 on a price of 200 gives 180.
     */
    private double discountRate = -1;

    /**
     * Message 1 recomputes the totals and redraws the list only when arg1 is 1. Message 2
     * re-applies discountRate to every editable SKU, or resets them to -1 when there is no rate,
     * and then forces a redraw.
     */
    private Handler updateHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                refreshPrices(msg.arg1 == 1);
            } else if (msg.what == 2)
            {
                for (SkuItem skuItem : skuItems)
                {
                    if (skuItem.canEditSalePrice())
                    {
                        if (discountRate != -1)
                        {
                            skuItem.setStoreSalePrice(skuItem.getSkuPrice() * discountRate);
                        } else
                        {
                            skuItem.setStoreSalePrice(-1);
                        }
                    }
                }
                refreshPrices(true);
            }
        }
    };

    /**
     * Debounce for the discount field: any pending message 2 is dropped and a new one is queued
     * 700 ms out, so only the last keystroke in a burst re-applies the rate.
     */
    private void dismissLoadingDialog()
    {
        updateHandler.removeMessages(2);
        updateHandler.sendEmptyMessageDelayed(2, 700);
    }

    /**
     * Debounce for row edits: the argument goes into arg1, which handleMessage reads as the force
     * flag, while the delay is fixed at 700 ms. The only caller passes 0, so row edits update the
     * totals without notifyDataSetChanged, which would rerun getView and reset the field being
     * typed in.
     */
    private void scheduleRefresh(int delay)
    {
        updateHandler.removeMessages(1);
        Message message = updateHandler.obtainMessage(1, delay, 0);
        updateHandler.sendMessageDelayed(message, 700);
    }

    /**
     * Paid 100 with two units at store price 30 and one unit with no store price but a SKU price
     * of 50 gives a sum of 110 and a difference shown as ￥10.00.
     */
    private void refreshPrices(boolean force)
    {
        if (resultData == null)
        {
            return;
        }
        double target = resultData.orderPaidAmount;
        double current = 0;
        for (SkuItem skuItem : skuItems)
        {
            double price = skuItem.getStoreSalePrice();
            // -1 means no store price is set, so the SKU's own price counts instead.
            if (price == -1)
            {
                price = skuItem.getSkuPrice();
            }
            current = current + skuItem.getBoughtQuantity() * price;
        }
        sumView.setText(String.format("￥%.2f", current));
        diffView.setText(String.format("￥%.2f", current - target));
        if (force)
        {
            salePriceAdapter.notifyDataSetChanged();
        }
    }

    private void openNetSettings()
    {
        // A missing response or item list shows the empty state and leaves the current rows
        // untouched.
        if (resultData == null || resultData.items == null)
        {
            showEmptyState(true);
            return;
        }
        if (!TextUtils.isEmpty(resultData.notice))
        {
            noticeView.setVisibility(View.VISIBLE);
            ((TextView) noticeView.findViewById(R.id.tip)).setText(resultData.notice);
        } else
        {
            noticeView.setVisibility(View.GONE);
        }
        totalView.setText(String.format("￥%.2f", resultData.orderPaidAmount));
        skuItems.clear();
        skuItems.addAll(resultData.items);
        salePriceAdapter.notifyDataSetChanged();
        // A rate typed before the response arrived is applied to the newly loaded items here,
        // since its debounced message may already have run against an empty list.
        if (discountRate != -1)

        {
            for (SkuItem skuItem : skuItems)
            {
                if (skuItem.canEditSalePrice())
                {
                    skuItem.setStoreSalePrice(skuItem.getSkuPrice() * discountRate);
                }
            }
        }
        refreshPrices(false);
    }

    @Override
    protected boolean postLazyLoad()
    {
        // getArguments must be non-null and should carry orderId; on success the parsed ResultData
        // is stored and the screen filled, and on failure the empty state is shown.
        NetUtils.newGetter(getContext()).addQueryStringParameter("orderId", getArguments().getString("orderId")).send(ApiUrls.toUpdateStoreSalePriceUrl, new FragmentNetRequestCallback()
        {
            @Override
            protected Class getClassT()
            {
                return ResultData.class;
            }

            @Override
            protected void onSucceeded(ObjectContainer objectContainer)
            {
                resultData = (ResultData) objectContainer.getResult();
                openNetSettings();
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg)
            {
                showEmptyState(true);
            }
        });
        return true;
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle)
    {
        // No divider and a transparent selector and cache hint, so rows draw only their own
        // backgrounds.
        listView = new ListView(getContext());
        listView.setDivider(null);
        listView.setSelector(new ColorDrawable(0));
        listView.setCacheColorHint(0);
        View header = layoutInflater.inflate(R.layout.header_sale_price, null);
        listView.addHeaderView(header, null, false);
        noticeView = header.findViewById(R.id.parTip);
        header.findViewById(R.id.close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                noticeView.setVisibility(View.GONE);
            }
        });
        saleEdit = (EditText) header.findViewById(R.id.editSale);
        saleEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Reset first so that text which does not parse as a number, such as an empty
                // field, clears the discount instead of keeping the previous rate.
                discountRate = -1;
                try
                {
                    discountRate = Double.parseDouble(s.toString());
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                dismissLoadingDialog();
            }
        });
        // Footer totals: price1 shows the amount paid, price2 the current sum and price3 the
        // difference between them.
        View bottom = layoutInflater.inflate(R.layout.bottom_sale_price, null);
        listView.addFooterView(bottom, null, false);
        totalView = (TextView) bottom.findViewById(R.id.price1);
        sumView = (TextView) bottom.findViewById(R.id.price2);
        diffView = (TextView) bottom.findViewById(R.id.price3);
        TitleView titleView = createTitleView("设置零售价");
        titleView.setRightText("保存");
        titleView.setRightButtonClickListener(this);
        salePriceAdapter = new SalePriceAdapter();
        listView.setAdapter(salePriceAdapter);
        return new RefreshLoadLayout(getContext(), titleView, listView, null, null, null);
    }

    @Override
    public void onClick(View v)
    {
        // Does nothing until items are loaded; the non-empty check also makes the built string
        // long enough for substring(1).
        if (!skuItems.isEmpty())
        {
            showLoading();
            JsonObject param = new JsonObject();
            String test = "";
            for (SkuItem sku : skuItems)
            {
                // Each pair gets a leading comma, which substring(1) removes; e.g. item 11 at 30.0
                // and unset item 12 give "11:30.0,12:-1.0".
                test += "," + sku.getItemId() + ":" + sku.getStoreSalePrice();
            }
            param.addProperty("orderId", getArguments().getString("orderId"));
            param.addProperty("data", test.substring(1));

            // Sent as URL-encoded form parameters; on success a toast is shown and this fragment
            // is popped.
            NetUtils.newPoster(getContext()).setStringEntity(JsonUtils.toUrlParams(param)).send(ApiUrls.updateStoreSalePriceUrl, new FragmentNetRequestCallback()
            {
                @Override
                protected void onSucceeded(ObjectContainer objectContainer)
                {
                    ToastUtils.showToast("提交成功");
                    FragmentManager.getInstance().popTopFragment();
                }

                @Override
                protected void onFailed(HttpException httpException, String errtype, String errmsg)
                {

                }
            });
        }
    }

    /**
     * Reads the fragment's skuItems directly, so any change to that list must be followed by
     * notifyDataSetChanged.
     */
    private class SalePriceAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return skuItems.size();
        }

        @Override
        public SkuItem getItem(int i)
        {
            return skuItems.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public View getView(int i, View view1, ViewGroup viewGroup)
        {
            if (view1 == null)
            {
                view1 = layoutInflater.inflate(R.layout.item_setting_sale_price, null);
                view1.setTag(new HolderDefault(view1));

            }
            final HolderDefault defaultViewHolder = (HolderDefault) view1.getTag();
            final SkuItem item = getItem(i);
            ((UrlImageView) defaultViewHolder.imgMain).setUrl(item.getPicUrl());
            defaultViewHolder.tvMain.setText(item.getItemName());
            defaultViewHolder.tv1.setText(item.getSkuPriceView());
            defaultViewHolder.tvSecond.setText(item.getDetailStr());
            CartInfo.Labs.setLabelView(defaultViewHolder.tv3, item.getPicTip(), 0);
            // The previous watcher is removed before setText, so filling a recycled row does not
            // fire the watcher of the item it showed before and overwrite that item's price.
            defaultViewHolder.ed1.removeTextChangedListener(defaultViewHolder.watcher);
            defaultViewHolder.ed1.setText(item.getStoreSalePriceView());

            // Only SKUs that allow it get an editable price field.
            if (item.canEditSalePrice())
            {
                defaultViewHolder.ed1.setEnabled(true);
            } else
            {
                defaultViewHolder.ed1.setEnabled(false);
            }

            defaultViewHolder.watcher = new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    try
                    {
                        // -2 is stored first, so a parse failure leaves -2 rather than the
                        // previous price; a successful parse overwrites it.
                        item.setStoreSalePrice(-2);
                        item.setStoreSalePrice(Double.parseDouble(defaultViewHolder.ed1.getEditableText().toString()));
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    scheduleRefresh(0);
                }
            };
            // Attached after setText and kept in the holder so that the next bind of this row can
            // remove it.
            defaultViewHolder.ed1.addTextChangedListener(defaultViewHolder.watcher);
            return view1;
        }
    }


    /**
     * Result type named by getClassT: the amount paid for the order, an optional notice shown
     * above the list, and the order's items.
     */
    private class ResultData extends AbstractBaseObj
    {
        private double orderPaidAmount;
        private String notice;
        private ArrayList<SkuItem> items;
    }
}
