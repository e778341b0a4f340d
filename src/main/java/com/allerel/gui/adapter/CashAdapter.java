/*
 * Feeds an expandable list from the local database. The group cursor holds cash records, and each
 * group's children are queried from the CashItemList table by that group's id. Groups show a date
 * and a total; children show status, account, time and amount. Both use the refund record layouts.
 */
package com.allerel.gui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allerel.R;
import com.allerel.obj.Cash;
import com.allerel.obj.CashItemList;
import com.base.framework.db.DbManager;
import com.base.framework.gui.adapter.GroupCursorAdapter;
import com.base.framework.net.AbstractBaseObj;

/**
 * The cash-out records by date, each with its cash-outs; the rows look like the refund records.
 */
public class CashAdapter extends GroupCursorAdapter {
    private final LayoutInflater inflater;

    public CashAdapter(Cursor cursor, Context context, boolean autoRequery) {
        super(cursor, context, autoRequery);
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        // Column 0 of the group row is read as the cash id, so the group cursor's first column
        // must be that id. The child columns are those AbstractBaseObj.reflect gives for
        // CashItemList, and row order is left to the database.
        return DbManager.getInstance().getDatabase().query("CashItemList", AbstractBaseObj.reflect(CashItemList.class), "cashId=?", new String[]{String.valueOf(groupCursor.getInt(0))}, null, null, null);
    }

    @Override
    protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
        // Inflated with no parent, so the layout parameters on the row's root are not applied by
        // the inflater.
        return inflater.inflate(R.layout.adapter_wallet_refund_group, null);
    }

    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
        // DbManager maps the cursor row to a Cash, and the total gets a yuan sign in front; a
        // total of 12.5 shows as ￥12.5.
        Cash cash = DbManager.getInstance().getEntity(cursor, Cash.class);
        ((TextView) view.findViewById(R.id.refund_group_date)).setText(cash.getDisplayDate());
        ((TextView) view.findViewById(R.id.refund_group_price)).setText(String.format("￥%s", cash.getTotalBalance()));
    }

    @Override
    protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
        return inflater.inflate(R.layout.adapter_wallet_refund_children, null);
    }

    @Override
    protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
        // Child rows are mapped to CashItemList the same way, and the refund child layout's views
        // are filled with the cash-out's status, account, time and amount.
        CashItemList item = DbManager.getInstance().getEntity(cursor, CashItemList.class);
        ((TextView) view.findViewById(R.id.refund_children_origin)).setText(item.getStatusStr());
        ((TextView) view.findViewById(R.id.refund_children_oder_id)).setText(item.getAccount());
        ((TextView) view.findViewById(R.id.refund_children_data)).setText(item.getDisplayTime());
        ((TextView) view.findViewById(R.id.refund_children_price)).setText(String.format("￥%s", item.getBalance()));
    }
}
