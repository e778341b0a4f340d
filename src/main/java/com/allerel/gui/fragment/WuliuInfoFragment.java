/*
 * Shows shipment tracking for one order. onAttach builds the request URL from the fragment
 * arguments, and postLazyLoad fetches it into an InfoBean. fillHeader then puts the address and
 * carrier into headerView, the tracking steps into headerList through a ProgressAdapter, and the
 * single ordered SKU into the parSku block. fillHeader depends on headerView and headerList, which
 * createContentView creates. A failed request, or a response with no object, shows the empty state
 * instead.
 */
package com.allerel.gui.fragment;

import android.app.Activity;
import android.graphics.Color;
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
import com.allerel.gui.fragment.goods.CartInfo;
import com.allerel.gui.fragment.order.OrderClickAction;
import com.allerel.gui.fragment.order.OrderTableListAdapter1;
import com.allerel.gui.fragment.order.ProgressAdapter;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.ProgressBean;
import com.allerel.obj.SkuItem;
import com.allerel.obj.addressVo;

import java.util.ArrayList;

public class WuliuInfoFragment extends BaseFragment {
    ListView headerList;
    View headerView;
    private String requestUrl;
    private OrderClickAction orderClickAction;

    /**
     * The name, phone, address and carrier lines are all filled only when orderAddress is present.
     * If there is no address, the carrier name and number are skipped too.
     */
    private void fillHeader(InfoBean header) {
        if (header.orderAddress != null) {
            ((TextView) headerView.findViewById(R.id.addressName)).setText(header.orderAddress.getUserName() + "  " + header.orderAddress.getPhone());
            ((TextView) headerView.findViewById(R.id.tvAddress)).setText(header.orderAddress.getFull());
            ((TextView) headerView.findViewById(R.id.tvOrder)).setText(header.expressName + ": " + header.expressNo);
        }

        // The tracking list gets an adapter only when there is at least one step. Otherwise the
        // list shows just its header view.
        if (header.expressInfo != null && !header.expressInfo.isEmpty()) {
            ProgressAdapter progressAdapter = new ProgressAdapter(getHostActivity());
            progressAdapter.addAll(header.expressInfo);
            headerList.setAdapter(progressAdapter);
        }

        // Always called, even when orderSkuInfo is null, because bindSkuView is what hides the SKU
        // block in that case.
        bindSkuView(header.orderSkuInfo);
    }

    /**
     * Response model for the tracking request. The callback returns it as the container's original
     * object, and it is handed straight to fillHeader.
     */
    private class InfoBean extends AbstractBaseObj {
        String expressNo, expressName;
        addressVo orderAddress;
        ArrayList<ProgressBean> expressInfo;
        SkuItem orderSkuInfo;
    }

    /**
     * Hides parSku before anything else, so a null sku leaves the block hidden. The holder is
     * built and initialised with type 1 over that view.
     */
    private void bindSkuView(final SkuItem sku) {
        View view = contentView.findViewById(R.id.parSku);
        view.setVisibility(View.GONE);
        OrderTableListAdapter1.Holder holder = new OrderTableListAdapter1.Holder(view, 1);
        holder.init(view, 1);

        if (sku != null) {
            view.setVisibility(View.VISIBLE);
            ((UrlImageView) holder.img).setUrl(sku.getPicUrl());
            holder.tvPrice.setText(sku.getSkuPriceView());
            holder.tvName.setText(sku.getItemName());
            holder.tvSize.setText(sku.getDetailStr());
            CartInfo.Labs.setLabelView(holder.tv3, sku.getPicTip(), 0);

            // Tapping the image opens the goods detail for this SKU's item id through the
            // OrderClickAction created in onAttach.
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    // Reports the click to the GrowingIO analytics agent before it is handled.
                    VdsAgent.onClick(this, v);
                    orderClickAction.openGoodsDetail(sku.getItemId());
                }
            });

            // The status strip is shown and coloured only when an operator status exists. One
            // colour, taken from its action, is used for both the strip background and the status
            // text.
            if (sku.getOperatorStatus() != null) {
                holder.par1.setVisibility(View.VISIBLE);
                int col = SkuItem.getColorFormAction(sku.getOperatorStatus().action);
                holder.par1.setBackgroundColor(col);
                holder.tvStatus.setTextColor(col);
                holder.tvStatus.setText(sku.getOperatorStatusText());
            }
        }
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TitleViewBuilder builder = new TitleViewBuilder(hostContext);

        builder.showRightButton()
                .titleResource(R.string.wuliu_info)
                .leftImage(R.mipmap.icon_arrow_left);

        // The list has no dividers, a transparent cache colour hint and a light grey background.
        headerList = new ListView(getHostActivity());
        headerList.setDivider(null);
        headerList.setCacheColorHint(0x00000000);
        headerList.setBackgroundColor(Color.parseColor("#efefef"));
        headerView = inflater.inflate(R.layout.header_wuliu_info, null);
        // Passing false makes the header row non-selectable, so taps on it do not register as list
        // item clicks.
        headerList.addHeaderView(headerView, null, false);
        return new RefreshLoadLayout(hostContext, builder.getTitleView(), headerList, null, null, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        orderClickAction = new OrderClickAction(this);
        // Arguments must be set before attach. With "companyId", the URL is a query on companyId
        // and expressNo. Otherwise "params" is appended as a path segment, so "123" gives
        // orderExpressUrl + "/123".
        if (getArguments().containsKey("companyId")) {
            requestUrl = ApiUrls.expressMessageUrl + "?companyId=" + getArguments().getString("companyId") + "&expressNo=" + getArguments().getString("expressNo");
        } else {
            requestUrl = ApiUrls.orderExpressUrl + "/" + getArguments().getString("params");
        }
    }

    @Override
    protected boolean postLazyLoad() {
        NetUtils.newGetter(getHostActivity()).send(requestUrl
                , new FragmentNetRequestCallback() {
                    @Override
                    protected Class getClassT() {
                        return InfoBean.class;
                    }

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                        showEmptyState(true);
                    }

                    @Override
                    protected void onSucceeded(ObjectContainer container) {
                        // A null container, or one without an original object, is treated as no
                        // data and shows the empty state.
                        if (container == null || container.getOrginObj() == null) {
                            showEmptyState(true);
                        } else {
                            fillHeader((InfoBean) container.getOrginObj());
                        }
                    }
                });
        return true;
    }

    @Override
    protected boolean dispatchBackground() {
        return true;
    }
}
