package com.base.framework.gui.adapter;

import android.support.v4.widget.CursorAdapter;

public abstract class AbsCursorAdapter extends CursorAdapter
{
	protected AbsCursorAdapter()
	{
		// Starts with no context and no cursor. A subclass must supply a cursor before any rows
		// appear.
		super(null, null);
	}
	
}
