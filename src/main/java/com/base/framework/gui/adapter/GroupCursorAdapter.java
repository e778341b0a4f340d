/*
 * CursorTreeAdapter whose callbacks do nothing: it creates no group or child views, binds nothing
 * and gives no child cursor for any group. A subclass must override the view factories before the
 * adapter is attached to a list.
 */
package com.base.framework.gui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;

/**
 * 所有回调均为空实现的CursorTreeAdapter
 */

public class GroupCursorAdapter extends CursorTreeAdapter {
    public GroupCursorAdapter(Cursor cursor, Context context, boolean autoRequery) {
        super(cursor, context, autoRequery);
    }

    @Override
    protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
        return null;
    }

    @Override
    protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {

    }

    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {

    }

    @Override
    protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
        return null;
    }

    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        // Returning null is how CursorTreeAdapter learns that a group has no children.
        return null;
    }
}
