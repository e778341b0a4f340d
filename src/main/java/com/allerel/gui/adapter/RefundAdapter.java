/*
 * Shows refunds as an expandable list backed by database cursors. Each group row is a Refund with
 * its date and total, and its children are RefundItemList rows with a remark, order number, time
 * and amount. GroupCursorAdapter drives the flow: newGroupView and newChildView inflate rows and
 * store a holder as the tag, the bind methods turn the cursor's current row into an entity through
 * DbManager and fill that holder, and getChildrenCursor queries the items of each group.
 */
package com.allerel.gui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.framework.db.DbManager;
import com.base.framework.gui.adapter.GroupCursorAdapter;
import com.base.framework.net.AbstractBaseObj;
import com.allerel.R;
import com.allerel.obj.Refund;
import com.allerel.obj.RefundItemList;

public class RefundAdapter extends GroupCursorAdapter {

    private final LayoutInflater inflater;

    public RefundAdapter(Cursor cursor, Context context, boolean autoRequery) {
        // autoRequery is passed to GroupCursorAdapter unchanged.
        super(cursor, context, autoRequery);
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
        // Turns the cursor's current row into the entity. The holder must have been set by
        // newChildView.
        RefundItemList refundItemList = DbManager.getInstance().getEntity(cursor, RefundItemList.class);
        ChildrenViewHolder v = (ChildrenViewHolder) view.getTag();
        v.originTv.setText(refundItemList.getRemark());
        // The order number gets the prefix 订单编号：, e.g. order 1001 shows as 订单编号：1001.
        v.oderId.setText("订单编号：" + refundItemList.getOrderSn());
        v.dateTv.setText(refundItemList.getDisplayTime());
        // Amounts get a ￥ prefix, e.g. a balance of 12.5 shows ￥12.5.
        v.priceTv.setText(String.format("￥%s", refundItemList.getBalance()));
    }

    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
        // Group rows are read as Refund entities with the holder set by newGroupView.
        Refund refund = DbManager.getInstance().getEntity(cursor, Refund.class);
        GroupViewHolder v = (GroupViewHolder) view.getTag();
        v.dateTv.setText(refund.getDisplayDate());
        v.priceTv.setText(String.format("￥%s", refund.getTotalBalance()));
    }

    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        // Children are the RefundItemList rows whose outRefundId equals the group cursor's first
        // column read as an int, e.g. 17 becomes the argument "17", so the group query must put
        // that id first. The columns come from AbstractBaseObj.reflect for RefundItemList, and no
        // ordering is requested.
        return DbManager.getInstance().getDatabase().query("RefundItemList", AbstractBaseObj.reflect(RefundItemList.class), "outRefundId=?", new String[]{String.valueOf(groupCursor.getInt(0))}, null, null, null);
    }

    @Override
    protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
        // The holder set as the tag here is what bindChildView reads back.
        View view = inflater.inflate(R.layout.adapter_wallet_refund_children, null);
        ChildrenViewHolder v = new ChildrenViewHolder();
        v.originTv = (TextView) view.findViewById(R.id.refund_children_origin);
        v.oderId = (TextView) view.findViewById(R.id.refund_children_oder_id);
        v.dateTv = (TextView) view.findViewById(R.id.refund_children_data);
        v.priceTv = (TextView) view.findViewById(R.id.refund_children_price);
        view.setTag(v);
        return view;
    }

    @Override
    protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
        // The holder set as the tag here is what bindGroupView reads back.
        View view = inflater.inflate(R.layout.adapter_wallet_refund_group, null);
        GroupViewHolder v = new GroupViewHolder();
        v.dateTv = (TextView) view.findViewById(R.id.refund_group_date);
        v.priceTv = (TextView) view.findViewById(R.id.refund_group_price);
        view.setTag(v);
        return view;
    }


    private class GroupViewHolder {
        private TextView dateTv;
        private TextView priceTv;
    }

    private class ChildrenViewHolder {
        private TextView originTv;
        private TextView oderId;
        private TextView dateTv;
        private TextView priceTv;
    }
}
