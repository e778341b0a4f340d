/*
 * Shows the progress of one order item. postLazyLoad fetches a Temp from the progress URL built
 * from the "params" argument. bindTemp then fills the step list, the SKU card, an optional coupon
 * block and an optional action button. The button runs the shared OrderClickAction created in
 * onAttach; when that action reports completion through complete(), lazyLoad fetches and binds
 * everything again. A failed request or a null result shows the empty state.
 */
package com.allerel.gui.fragment.order;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.tools.NetUtils;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.AbstractBaseObj;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.goods.CartInfo;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.BaseNetResult;
import com.allerel.obj.ProgressBean;
import com.allerel.obj.SkuItem;
import com.allerel.obj.UserCoupon;

import java.util.ArrayList;

public class OrderProgress extends BaseFragment implements OrderClickAction.ExecuteComplete {
    /**
     * Created in createContentView and refilled by bindTemp on each load.
     */
    private ProgressAdapter progressAdapter;
    private OrderClickAction clickAction;

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        TitleViewBuilder builder = new TitleViewBuilder(hostContext);
        builder.title("商品进度").showRightButton().leftImage(R.mipmap.icon_arrow_left);
        View contentView = layoutInflater.inflate(R.layout.fm_order_progress, null);
        ListView listView = (ListView)contentView.findViewById(R.id.listView);

        progressAdapter = new ProgressAdapter(getHostActivity());
        listView.setAdapter(progressAdapter);

        return new RefreshLoadLayout(hostContext, builder.getTitleView(), contentView, null, null, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        clickAction = new OrderClickAction(this);
    }

    @Override
    protected boolean postLazyLoad() {

        // The "params" argument is appended as a path segment, e.g. params "123" requests
        // orderProgressUrl + "/123".
        NetUtils.newGetter(getHostActivity()).send(ApiUrls.orderProgressUrl + "/" + getArguments().getString("params"), new FragmentNetRequestCallback() {
            @Override
            protected Class getClassT() {
                return Temp.class;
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
            protected void onSucceeded(ObjectContainer result) {
                Temp tempBean = (Temp) result.getResult();
                bindTemp(tempBean);
            }
        });
        return true;
    }

    private void bindTemp(final Temp temp) {
        if (temp == null)
            showEmptyState(true);
        else {
            // Cleared first so a reload after complete() replaces the previous steps instead of
            // adding to them.
            progressAdapter.clear();
            if (temp.progressList != null)
                progressAdapter.addAll(temp.progressList);

            View parSku = contentView.findViewById(R.id.parSku);
            // Reuses the order list's row holder so the SKU card is bound through the same fields
            // as a list row.
            final OrderTableListAdapter1.Holder holder = new OrderTableListAdapter1.Holder(parSku, 1);
            holder.init(parSku, 1);
            final SkuItem sku = temp.orderSkuInfo;
            if (sku != null) {
                ((UrlImageView)holder.img).setUrl(sku.getPicUrl());
                holder.tvPrice.setText(sku.getSkuPriceView());
                holder.tvName.setText(sku.getItemName());
                holder.tvSize.setText(sku.getDetailStr());
                CartInfo.Labs.setLabelView(holder.tv3, sku.getPicTip(), 0);
                // Tapping the image opens the goods detail for this SKU's item id.
                holder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        clickAction.openGoodsDetail(sku.getItemId());
                    }
                });

                // The status strip is shown and tinted with the color SkuItem derives from the
                // status action, and the status text uses the same color.
                if (sku.getOperatorStatus() != null) {
                    holder.par1.setVisibility(View.VISIBLE);
                    int colorFormAction = SkuItem.getColorFormAction(sku.getOperatorStatus().action);
                    holder.par1.setBackgroundColor(colorFormAction);
                    holder.tvStatus.setTextColor(colorFormAction);
                    holder.tvStatus.setText(sku.getOperatorStatusText());
                }
            }

            View parCoupon = contentView.findViewById(R.id.parCoupon);
            // The coupon block is hidden unless couponView is present; its description comes from
            // Temp.illustration rather than from the coupon.
            if (temp.couponView != null) {
                parCoupon.setVisibility(View.VISIBLE);

                ((TextView)parCoupon.findViewById(R.id.couponDes)).setText(temp.illustration);
                ((TextView)parCoupon.findViewById(R.id.tvPrice)).setText(temp.couponView.getCouponPrice());
                ((TextView)parCoupon.findViewById(R.id.tv1)).setText(temp.couponView.getDisplayLabel());
                ((TextView)parCoupon.findViewById(R.id.tvMain)).setText(temp.couponView.getCouponTitle());
                ((TextView)parCoupon.findViewById(R.id.tvSecond)).setText(temp.couponView.getCouponDate());
            }
            else
                parCoupon.setVisibility(View.GONE);

            TextView textView = (TextView)contentView.findViewById(R.id.button);
            // The action button appears only when the server sends an action, labelled with that
            // action's text.
            if (temp.action != null) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(temp.action.text);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        // Passes orderSkuInfo, which may be null, to the shared order action
                        // handler; once the action is done the progress is reloaded.
                        clickAction.handleAction(temp.action.action, null, OrderProgress.this, temp.orderSkuInfo);
                    }
                });
            }
            else
                textView.setVisibility(View.GONE);
        }
    }

    /**
     * Parsed progress response; bindTemp checks orderSkuInfo, progressList, couponView and action
     * for null before using them.
     */
    class Temp extends AbstractBaseObj {
        SkuItem orderSkuInfo;
        ArrayList<ProgressBean> progressList;
        String illustration;
        UserCoupon couponView;
        BaseNetResult action;
    }

    @Override
    public void complete(ObjectContainer container) {
        lazyLoad();
    }

    @Override
    public void failed() {
    }

    @Override
    protected boolean dispatchBackground() {
        return true;
    }
}
