/*
 * Shows an order's detail as a pull-to-refresh list. Three header views for shipping, address and
 * order info are inflated once in initViews, and the order's goods entries are added to the
 * caller's adapter. showOrderDetail fills the headers, chooses which ones to add, sets the
 * adapter, adds the goods rows and wires the shipping button to open WuliuInfoFragment with the
 * order. It adds headers, items and the click listener without removing earlier ones.
 */
package com.allerel.gui.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.base.common.tools.TimeUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsPullToRefreshListView;
import com.base.framework.intent.IntentHelper;
import com.allerel.AddressDataSource;
import com.allerel.R;
import com.allerel.gui.adapter.OrderDetailAdapter;
import com.allerel.gui.fragment.WuliuInfoFragment;
import com.allerel.obj.OrderDetail;
import com.allerel.obj.OrderDetailAddress;
import com.allerel.obj.OrderDetailOrderDetailVos;

import java.util.List;

public class OrderDetailView extends FrameLayout implements AddressDataSource {

    private View orderInfoView;

    private TextView orderStateText;
    private TextView orderIdText;
    private TextView submittedTimeText;
    private TextView payTimeText;

    private View shippingView;
    private TextView shippingCompanyText;
    private TextView shippingCodeText;

    private View addressView;
    private TextView receiverNameText;
    private TextView receiverPhoneText;
    private TextView addressText;

    public OrderDetailView(Context context) {
        this(context, null);
    }

    AbsPullToRefreshListView listView;

    public OrderDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    View shippingButton;

    private void initViews() {
        // The header layouts are inflated with no parent. Only the list itself is added to this
        // FrameLayout; the others become list headers in showOrderDetail.
        listView = (AbsPullToRefreshListView) LayoutInflater.from(getContext()).inflate(R.layout.list_view_oder_detail, null);

        addressView = LayoutInflater.from(getContext()).inflate(R.layout.layout_edit_address, null);
        addressView.findViewById(R.id.icon_arrow_right_gray).setVisibility(GONE);
        receiverNameText = (TextView) addressView.findViewById(R.id.edit_address_receiver_name);
        receiverPhoneText = (TextView) addressView.findViewById(R.id.edit_address_receiver_phone);
        addressText = (TextView) addressView.findViewById(R.id.edit_address_address);

        shippingView = LayoutInflater.from(getContext()).inflate(R.layout.layout_shipping, null);
        shippingCompanyText = (TextView) shippingView.findViewById(R.id.layout_shipping_name);
        shippingCodeText  = (TextView) shippingView.findViewById(R.id.layout_shipping_id);
        shippingButton = shippingView.findViewById(R.id.layout_shipping_button);

        orderInfoView = LayoutInflater.from(getContext()).inflate(R.layout.layout_order_info, null);
        orderStateText = (TextView) orderInfoView.findViewById(R.id.layout_order_info_state);
        orderIdText = (TextView) orderInfoView.findViewById(R.id.layout_order_info_id);
        submittedTimeText = (TextView) orderInfoView.findViewById(R.id.layout_order_info_submitted_time);
        payTimeText = (TextView) orderInfoView.findViewById(R.id.layout_order_info_pay_time);

        addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void showOrderDetail(final OrderDetailAdapter adapter, final OrderDetail orderDetail) {

        // Both orderDetail and its address must be non-null, since their getters are called here
        // without checks.
        adapter.setOrderDetail(orderDetail);
        OrderDetailAddress address = orderDetail.getAddress();
        receiverNameText.setText(address.getUserName());
        receiverPhoneText.setText(address.getPhone());
        addressText.setText(address.getFullAddress());

        // For state 40, the headers are added only when the order has exactly one goods entry. For
        // example, state 40 with two entries shows just the goods rows. Every other state always
        // gets all three headers.
        if (orderDetail.getOrderState() != 40) {
            listView.addHeaderView(shippingView);
            listView.addHeaderView(addressView);
            listView.addHeaderView(orderInfoView);
        } else {
            List<OrderDetailOrderDetailVos> details = orderDetail.getOrderDetailVos();
            // Falls back to the second list when the first is null. One of the two must be
            // non-null, or size() throws here.
            if (details == null) {
                details = orderDetail.getOrderDetailListVo();
            }
            if (details.size() == 1) {
                listView.addHeaderView(shippingView);
                listView.addHeaderView(addressView);
                listView.addHeaderView(orderInfoView);
            }
        }

        orderStateText.setText(String.format("订单状态：%s", orderDetail.getOrderStateString(getContext())));
        orderIdText.setText(String.format("订单编号：%s", orderDetail.getOrderSn()));
        submittedTimeText.setText(String.format("下单时间：%s", TimeUtils.formatDate(orderDetail.getAddTime())));
        payTimeText.setText(String.format("付款时间：%s", TimeUtils.formatDate(orderDetail.getFinnshedTime())));

        // The headers are added before the adapter is set.
        listView.setAdapter(adapter);

        // The shipping header is kept only when both the code and the name are present. The remove
        // call also runs when that header was never added.
        if (orderDetail.getShippingCode() == null
                || orderDetail.getShippingName() == null) {
            listView.removeHeaderView(shippingView);
        } else {
            shippingCompanyText.setText(String.format("物流公司：%s", orderDetail.getShippingName()));
            shippingCodeText.setText(String.format("货运单号：%s", orderDetail.getShippingCode()));
        }

        List<OrderDetailOrderDetailVos> details = orderDetail.getOrderDetailVos();
        if (details == null) {
            details = orderDetail.getOrderDetailListVo();
        }
        // Items are appended to the adapter one by one, and the single notifyDataSetChanged call
        // at the end refreshes the list once.
        for (OrderDetailOrderDetailVos orderDetailGoods : details) {
            adapter.addItem(orderDetailGoods);
        }

        shippingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The whole order is handed to the new fragment under the key "order_detail", so
                // OrderDetail has to be Serializable.
                bundle.putSerializable("order_detail", orderDetail);
                FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(WuliuInfoFragment.class, bundle, true), 300L);
            }
        });
        adapter.notifyDataSetChanged();
    }
}
