/*
 * Shows a refund's details. It loads them from refundProgressUrl plus "/" plus the "params"
 * argument into Temp. createContentView builds two lists: progress steps in a ProgressAdapter, and
 * payment info rows in an inline ArrayAdapter. showRefund refills both lists on a successful load
 * and also sets the refund amount and the refunded SKU section. A null result or a failed request
 * shows the empty state.
 */
package com.allerel.gui.fragment.order;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.help.TextViewHelper;
import com.base.common.tools.NetUtils;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.AbstractBaseObj;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.goods.CartInfo;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.BaseNetResult;
import com.allerel.obj.HolderDefault;
import com.allerel.obj.ProgressBean;
import com.allerel.obj.SkuItem;

import java.util.ArrayList;

public class RefundDetail extends BaseFragment {

    private ProgressAdapter progressAdapter;

    private ArrayAdapter<BaseNetResult> payInfoAdapter;

    /**
     * Response shape named by getClassT. Its package-private fields are read only by showRefund.
     */
    class Temp extends AbstractBaseObj {
        ArrayList<ProgressBean> progressList;
        SkuItem orderSku;
        String refundPrice;
        ArrayList<BaseNetResult> payInfo;
    }

    /**
     * A null result shows the empty state. Otherwise each list is cleared before adding, so
     * repeated loads do not duplicate rows, and a null list leaves its adapter empty. A null
     * orderSku leaves the parSku section as it was.
     */
    private void showRefund(Temp t) {
        if (t == null) {
            showEmptyState(true);
        } else {
            ((TextView) contentView.findViewById(R.id.tvPrice)).setText(t.refundPrice);
            progressAdapter.clear();
            if (t.progressList != null) {
                progressAdapter.addAll(t.progressList);
            }
            payInfoAdapter.clear();
            if (t.payInfo != null) {
                payInfoAdapter.addAll(t.payInfo);
            }
            // The SKU section is bound through a fresh HolderDefault over parSku on every load and
            // gets no click handling.
            if (t.orderSku != null) {
                View view = contentView.findViewById(R.id.parSku);
                final SkuItem item = t.orderSku;
                HolderDefault hol = new HolderDefault(view);
                ((UrlImageView) hol.img1).setUrl(item.getPicUrl());
                hol.tv1.setText(item.getItemName());
                hol.tv2.setText(item.getDetailStr());
                CartInfo.Labs.setLabelView(hol.tv3, item.getPicTip(), 0);

            }
        }
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TitleViewBuilder builder = new TitleViewBuilder(hostContext);
        builder.showLeftButton().title("退款详情").leftImage(R.mipmap.icon_arrow_left);
        View view = inflater.inflate(R.layout.fm_refund_detail, null);

        ListView listView = (ListView) view.findViewById(R.id.listView);
        progressAdapter = new ProgressAdapter(getHostActivity());
        listView.setAdapter(progressAdapter);
        ListView listView2 = (ListView) view.findViewById(R.id.listView2);
        // Each payment row splits its key across tv1 and tv2 through TextViewHelper.setSplitText
        // and puts its value in tv3, the view ArrayAdapter fills by default.
        payInfoAdapter = new ArrayAdapter<BaseNetResult>(getHostActivity(), R.layout.item_order_commit, R.id.tv3) {
            @Override
            @NonNull
            public View getView(int position, View convertView, ViewGroup parent) {
                convertView = super.getView(position, convertView, parent);
                TextViewHelper.setSplitText(getItem(position).key, (TextView) convertView.findViewById(R.id.tv1), (TextView) convertView.findViewById(R.id.tv2));
                final TextView textView = (TextView) convertView.findViewById(R.id.tv3);
                textView.setText(getItem(position).value);
                // A deprecated value of 0 draws the value struck through; any other value draws it
                // plain. setFlags replaces the whole flag set, so both branches keep
                // ANTI_ALIAS_FLAG, and a recycled row loses an old strike-through.
                if (getItem(position).deprecated == 0) {
                    textView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    textView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                }
                return convertView;
            }
        };
        listView2.setAdapter(payInfoAdapter);
        return new RefreshLoadLayout(hostContext, builder.getTitleView(), view, null, null, null);
    }

    @Override
    protected boolean dispatchBackground() {
        return true;
    }

    @Override
    protected boolean postLazyLoad() {
        // The empty state is raised before the request is sent; showRefund raises it again for a
        // null result and onFailed does so on failure.
        showEmptyState(true);
        // The params argument is appended as a path segment after a slash, and no query parameters
        // are added.
        NetUtils.newGetter(getHostActivity()).send(ApiUrls.refundProgressUrl + "/" + getArguments().getString("params"), new FragmentNetRequestCallback() {
            @Override
            protected void onSucceeded(ObjectContainer container) {
                // The parsed result is cast to Temp, matching getClassT; a null result goes to
                // showRefund's empty-state branch.
                showRefund((Temp) container.getResult());
            }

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
        });
        return true;
    }
}
