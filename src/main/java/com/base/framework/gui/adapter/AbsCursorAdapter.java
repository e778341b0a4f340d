/*
 * CursorAdapter base whose no-argument constructor takes no context or cursor; getCurrentCursor
 * exposes whatever cursor the adapter holds.
 */
package com.base.framework.gui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;

public abstract class AbsCursorAdapter extends CursorAdapter
{
	protected AbsCursorAdapter()
	{
		super(null, null);
	}

	protected AbsCursorAdapter(Context context, Cursor cursor, boolean autoRequery)
	{
		super(context, cursor, autoRequery);
	}

	public Cursor getCurrentCursor()
	{
		return getCursor();
	}
	
}
