/*
 * Loads a cursor from a SQLiteDatabase query on a background thread and keeps the latest one. It
 * closes each cursor it replaces, and each that arrives after reset or cancel. The loader's
 * observer is registered on every non-null cursor, so a change reported on the cursor or on
 * notificationUri starts a new load; change() does the same on request.
 */
package com.base.framework.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

/**
 * 直接查询SQLiteDatabase的CursorLoader，notificationUri上的变化或change()会重新加载
 */
public class DatabaseLoader extends AsyncTaskLoader<Cursor> {
	private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
	private final SQLiteDatabase db;
	private final Uri notificationUri;
	private final String table, selection, groupBy, having, orderBy, limit;
	private final String[] columns, selectionArgs;
	private Cursor cursor;

	public DatabaseLoader(Context context, SQLiteDatabase db, Uri notificationUri, String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		super(context);
		this.db = db;
		this.notificationUri = notificationUri;
		this.table = table;
		this.columns = columns;
		this.selection = selection;
		this.selectionArgs = selectionArgs;
		this.groupBy = groupBy;
		this.having = having;
		this.orderBy = orderBy;
		this.limit = limit;
	}

	@Override
	public Cursor loadInBackground() {
		Cursor c = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		if (c != null) {
			// Runs the query and fills the cursor window here, on the background thread, not on
			// first access on the main thread.
			c.getCount();
			c.registerContentObserver(observer);
			if (notificationUri != null) {
				c.setNotificationUri(getContext().getContentResolver(), notificationUri);
			}
		}
		return c;
	}

	/**
	 * 数据已改变，重新加载 (on the main thread, where the loader runs; answers are saved on a worker)
	 */
	public void change() {
		new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				onContentChanged();
			}
		});
	}

	@Override
	public void deliverResult(Cursor data) {
		if (isReset()) {
			if (data != null) {
				data.close();
			}
			return;
		}
		// The old cursor is closed only after the new one is delivered, so the consumer never
		// holds a closed cursor; the same cursor delivered twice stays open.
		Cursor old = cursor;
		cursor = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
		if (old != null && old != data && !old.isClosed()) {
			old.close();
		}
	}

	@Override
	protected void onStartLoading() {
		if (cursor != null) {
			deliverResult(cursor);
		}
		// Reloads when content changed while stopped, or when nothing has been loaded yet.
		if (takeContentChanged() || cursor == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void onCanceled(Cursor data) {
		// A canceled load can still return a cursor, and nothing else would close it.
		if (data != null && !data.isClosed()) {
			data.close();
		}
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		cursor = null;
	}
}
