/*
 * Builds an expandable list from database cursors. Each group row is read as a GoodsEventMore, and
 * getChildrenCursor queries the GoodsEventMoreList table for rows with the same displayTime to
 * form that group's children. The framework calls the new*View methods to inflate rows and attach
 * view holders as tags. The bind*View methods then fill those holders from the current cursor row.
 */
package com.allerel.gui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.common.ImageLoader;
import com.base.framework.db.DbManager;
import com.base.framework.gui.adapter.GroupCursorAdapter;
import com.base.framework.net.AbstractBaseObj;
import com.allerel.R;
import com.allerel.obj.GoodsEventMore;
import com.allerel.obj.GoodsEventMoreList;

/**
 * Each group is a GoodsEventMore showing its display time. Its children are the GoodsEventMoreList
 * rows with the same display time.
 */
public class GoodsEventMoreAdapter extends GroupCursorAdapter {
	private LayoutInflater inflater;
	private Context context;
	private ImageLoader imageLoader;
	@Override
	protected Cursor getChildrenCursor(Cursor groupCursor) {
		// Reads the group row only for its display time, which is the key for the child query
		// below.
		GoodsEventMore goodsEventMore = DbManager.getInstance()
				.fromCursor(groupCursor, GoodsEventMore.class);
		// displayTime is bound as a string argument, so a group with no matching row gets an empty
		// child cursor.
		Cursor childrenEvalCursor = DbManager.getInstance().getDatabase()
				.query("GoodsEventMoreList",
						AbstractBaseObj.reflect(GoodsEventMoreList.class),
						"displayTime=?",
						new String[] { String.valueOf(goodsEventMore.getDisplayTime()) }, null, null, null);
		return childrenEvalCursor;
	}

	@Override
	protected View newGroupView(Context context, Cursor cursor,
			boolean isExpanded, ViewGroup parent) {
		// Stores the inflater from the context given here in a field, and newChildView reuses that
		// field instead of creating its own.
		inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.adapter_goods_event_more_group, null);
		GroupViewHolder holder = new GroupViewHolder();

		holder.endTimeTv = (TextView) view.findViewById(R.id.goods_event_list_header_time);
		// The tag holder lets bindGroupView reach the time text view without searching the layout
		// each time the row is rebound.
		view.setTag(holder);
		return view;
	}

	@Override
	protected void bindGroupView(View view, Context context, Cursor cursor,
			boolean isExpanded) {
		GoodsEventMore goodsEventMore = DbManager.getInstance().fromCursor(cursor, GoodsEventMore.class);
		GroupViewHolder holder = (GroupViewHolder) view.getTag();
		holder.endTimeTv.setText(goodsEventMore.getDisplayTime());
	}

	@Override
	protected View newChildView(Context context, Cursor cursor, boolean isLastChild,
			ViewGroup parent) {
		// Needs newGroupView to have run first, because that is the only place the inflater field
		// is set.
		View view = inflater.inflate(R.layout.adapter_goods_event_more_children, null);

		ChildrenViewHolder holder = new ChildrenViewHolder();
		holder.imageView = (ImageView) view.findViewById(R.id.adapter_goods_event_list_image);
		holder.textView = (TextView) view.findViewById(R.id.adapter_goods_event_list_text);

		view.setTag(holder);
		return view;
	}

	@Override
	protected void bindChildView(View view, Context context, Cursor cursor,
			boolean isLastChild) {
		GoodsEventMoreList goodsEventList = DbManager.getInstance()
				.fromCursor(cursor, GoodsEventMoreList.class);
		ChildrenViewHolder viewHolder = (ChildrenViewHolder) view.getTag();
		viewHolder.textView.setText(goodsEventList.getActivityName());
		// Loads the row's ad image into the child's image view using the loader's shared display
		// config.
		imageLoader.display(context, viewHolder.imageView, goodsEventList.getActivityAdImage(), null, false, imageLoader.getDisplayConfig());
	}
	private class GroupViewHolder{
		private TextView endTimeTv;
	}
	private class ChildrenViewHolder{
		private ImageView imageView;
		private TextView textView;
	}
	/**
	 * Starts with no cursor and no context, with automatic requery off.
	 */
	protected GoodsEventMoreAdapter(){
		super(null, null, false);
		// Fetched once here so that every bindChildView call reuses the same loader.
		imageLoader = ImageLoader.getInstance();
	}
}
