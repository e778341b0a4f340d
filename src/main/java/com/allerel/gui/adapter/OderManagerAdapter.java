/*
 * Displays submitted orders as a two-level expandable list. Each group row is an order read from
 * the adapter's cursor, and its children are that order's detail rows, queried from the local
 * database by order number. Group rows show a checkbox only for orders in state 10, and the
 * checked state lives in checkedMap so it outlasts view recycling. getCheckedAmount, isAllChecked,
 * setAllChecked and getCheckedOrders all walk the same group cursor and consult that map. The last
 * child of each order also shows the order totals and state-dependent buttons, whose clicks go to
 * an OnButtonClickListener.
 */
package com.allerel.gui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.common.ImageLoader;
import com.base.framework.db.DbManager;
import com.base.framework.gui.adapter.GroupCursorAdapter;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.AbstractBaseObj;
import com.allerel.AddressDataSource;
import com.allerel.CartDetailFormatter;
import com.allerel.R;
import com.allerel.gui.fragment.GoodsDetailFragment;
import com.allerel.obj.OderSubmitted;
import com.allerel.obj.OderSubmittedOrderDetailListVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OderManagerAdapter extends GroupCursorAdapter implements AddressDataSource {

	private final LayoutInflater inflater;
	private final ImageLoader imageLoader;

	/**
	 * Both listeners may stay null, and every call through them is guarded, so taps do nothing
	 * until a listener is set.
	 */
	OnButtonClickListener buttonClickListener;
	OderManagerAdapterSelectedChangeListener selectedChangeListener;

	// Checked state of each order, keyed by order number
	HashMap<Long, Boolean> checkedMap = new HashMap<Long, Boolean>();

	public OderManagerAdapter(Cursor c, Context context, boolean autoRequery) {
		super(c, context, autoRequery);
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
	}

	public void setSelectedChangeListener(
			OderManagerAdapterSelectedChangeListener selectedChangeListener){
		this.selectedChangeListener=selectedChangeListener;
	}

	public  void setButtonClickListener(
			OnButtonClickListener buttonClickListener){
		this.buttonClickListener=buttonClickListener;
	}

	/**
	 * Rebuilds the order from the current group row and selects detail rows whose orderSn column
	 * equals its order number, passed as a string bind argument. The columns come from reflecting
	 * the detail class, so fromCursor in bindChildView can map them back.
	 */
	@Override
	protected Cursor getChildrenCursor(Cursor groupCursor) {
		OderSubmitted oder =  DbManager.getInstance().fromCursor(groupCursor, OderSubmitted.class);
		Cursor childrenEvalCursor = DbManager.getInstance().getDatabase()
				.query("OderSubmittedOrderDetailListVo",
						AbstractBaseObj.reflect(OderSubmittedOrderDetailListVo.class),
						"orderSn=?",
						new String[] { String.valueOf(oder.getOrderSn()) }, null, null, null);
		return childrenEvalCursor;
	}

	@Override
	protected View newGroupView(Context context, Cursor cursor,
								boolean isExpanded, ViewGroup parent) {
		// Inflating with a null parent means the root element's layout parameters from the XML are
		// not applied.
		View view = inflater.inflate(R.layout.adapter_order_manager_list_group, null);
		GroupViewHolder holder = new GroupViewHolder();
		holder.checkBox = (CheckBox) view.findViewById(R.id.order_manager_checkbox);
		holder.orderSn = (TextView) view.findViewById(R.id.order_manager_order_sn_tv);
		holder.endTime = (TextView) view.findViewById(R.id.order_manager_end_time_tv);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void bindGroupView(View view, Context context, Cursor cursor,
								 boolean isExpanded) {
		// The order and holder are final so the listeners below can capture them; since every
		// listener is reattached on each bind, a reused view always acts on the order it currently
		// shows.
		final OderSubmitted oder = DbManager.getInstance().fromCursor(cursor, OderSubmitted.class);
		final GroupViewHolder tag = (GroupViewHolder) view.getTag();

		tag.orderSn.setText(String.valueOf(oder.getOrderSn()));
		tag.endTime.setText(oder.getOrderStateDesc());
		// Only state 10, the same state that gets pay and cancel buttons in bindChildView, shows a
		// checkbox; other states hide it but may still have map entries.
		tag.checkBox.setVisibility(oder.getOrderState() != 10 ? View.GONE : View.VISIBLE);
		tag.checkBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(selectedChangeListener!=null){
					// Runs after the click has toggled the box, so isChecked reports the new
					// state.
					selectedChangeListener.onClick(tag.checkBox.isChecked());
				}
			}
		});
		// This listener must be installed before setChecked below: restoring the saved state on a
		// reused view fires it, and it must write to the key of the newly bound order, not the one
		// the view showed before. Each such restore also notifies OnCheckedChange.
		tag.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkedMap.put(oder.getOrderSn(), tag.checkBox.isChecked());
				if(selectedChangeListener!=null)
					selectedChangeListener.OnCheckedChange(isChecked);
			}
		});
		// A missing map entry counts as unchecked; for an order never toggled, get returns null
		// and the box is set false.
		tag.checkBox.setChecked(checkedMap.get(oder.getOrderSn())==null?false:checkedMap.get(oder.getOrderSn()));
	}

	@Override
	protected View newChildView(Context context, Cursor cursor, boolean isLastChild,
			ViewGroup parent) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.adapter_order_manager_list_children, null);

		ChildrenViewHolder holder = new ChildrenViewHolder();
		holder.icon = (ImageView) convertView.findViewById(R.id.goods_item_icon);
		holder.unitPrice = (TextView) convertView.findViewById(R.id.goods_item_price_text);
		holder.name = (TextView) convertView.findViewById(R.id.goods_item_name_text);
		holder.count = (TextView) convertView.findViewById(R.id.goods_item_count_text);
		holder.totalPriceLayout = convertView.findViewById(R.id.goods_total_price_layout);
		holder.special = (TextView) convertView.findViewById(R.id.goods_item_format);
		holder.totalPriceView = convertView.findViewById(R.id.goods_total_price);
		holder.deliveryCosts = (TextView) convertView.findViewById(R.id.description_cost_text);
		holder.totalCount = (TextView) convertView.findViewById(R.id.count_text);
		holder.totalPrice = (TextView) convertView.findViewById(R.id.total_price_text);
		holder.buttonLayout = convertView.findViewById(R.id.order_manager_button_layout);
		holder.leftButton = (TextView) convertView.findViewById(R.id.order_manager_left_button);
		holder.rightButton = (TextView) convertView.findViewById(R.id.order_manager_right_button);

		holder.couponLayout = convertView.findViewById(R.id.oder_detail_coupon_layout);
		holder.couponText = (TextView) convertView.findViewById(R.id.oder_detail_coupon_price);

		// Every child item gets the same fixed light-grey background.
		convertView.findViewById(R.id.order_manager_goods_item).setBackgroundColor(Color.parseColor("#f8f8f8"));

		holder.goodLine = convertView.findViewById(R.id.goodLine);
		holder.endLine = convertView.findViewById(R.id.endLine);

		convertView.setTag(holder);
		return convertView;
	}

	@Override
	protected void bindChildView(View view, Context context, Cursor cursor,
								 boolean isLastChild) {
		final OderSubmittedOrderDetailListVo vo = DbManager.getInstance()
				.fromCursor(cursor, OderSubmittedOrderDetailListVo.class);
		final ChildrenViewHolder tag = (ChildrenViewHolder) view.getTag();
		imageLoader.display(context, tag.icon, vo.getGoodsImage(), null, false, imageLoader.getDisplayConfig());
		// %s prints the value's own string form, unlike the coupon line below, which forces two
		// decimals.
		tag.unitPrice.setText(String.format("￥%s", vo.getGoodsPayPrice()));
		tag.name.setText(vo.getGoodsName());
		tag.count.setText(String.format("共%d件", vo.getGoodsNum()));
		CartDetailFormatter.setSpecialText(tag.special, vo.getOrderSpecialList());
		// Only an order's last child shows the footer: totals, buttons, coupon and end line. Other
		// children show a separator instead, so the order-level fields used by the footer are read
		// from the last detail row.
		if (isLastChild) {
			tag.totalPriceLayout.setVisibility(View.VISIBLE);
			tag.buttonLayout.setVisibility(View.VISIBLE);
			// The coupon line appears only in state 30 with a positive amount; for example, 5.0
			// shows as "-￥5.00". Zero, or any other state, hides it.
			if(vo.getOrderState()==30){
				double couponPrice = vo.getOrderCouponAmount();
				if(couponPrice>0){
					tag.couponLayout.setVisibility(View.VISIBLE);
					tag.couponText.setText(String.format("-￥%.2f", couponPrice));
				}else{
					tag.couponLayout.setVisibility(View.GONE);
				}
			}else{
				tag.couponLayout.setVisibility(View.GONE);
			}
			tag.goodLine.setVisibility(View.GONE);
			tag.endLine.setVisibility(View.VISIBLE);
		}
		else{
			tag.totalPriceLayout.setVisibility(View.GONE);
			tag.buttonLayout.setVisibility(View.GONE);
			tag.couponLayout.setVisibility(View.GONE);
			tag.endLine.setVisibility(View.GONE);
			tag.goodLine.setVisibility(View.VISIBLE);
		}
		// A fee above zero shows "(含运费￥fee)"; zero or less shows the no_shipment string in
		// parentheses.
		if (vo.getShippingFee() > 0) {
			tag.deliveryCosts.setText(String.format("(含运费￥%s)", vo.getShippingFee()));
		} else {
			tag.deliveryCosts.setText(String.format("(%s)", view.getContext().getResources().getString(R.string.no_shipment)));
		}
		tag.totalCount.setText(String.format("共%d件商品", vo.getGoodsTotalCount()));
		tag.totalPrice.setText(String.format("￥%s", vo.getGoodsTotalPrice()));

		// Tapping the image opens the goods detail screen with the goods id as a string,
		// goodsEndTime set to Long.MAX_VALUE, and 300L passed to startFragment.
		tag.icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("goodsID", String.valueOf(vo.getGoodsId()));
				bundle.putLong("goodsEndTime", Long.MAX_VALUE);
				FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(GoodsDetailFragment.class, bundle, true), 300L);
			}
		});

		// These resets come before the switch because a reused view may still carry state 30's
		// hidden left button or an earlier bottom padding.
		tag.leftButton.setVisibility(View.VISIBLE);
		view.setPadding(0, 0, 0, 0);
		switch (vo.getOrderState()) {
		// State 0 only pads the last child, hides the buttons (overriding the footer visibility
		// set above) and clears any row click left from a previous bind.
		case 0:
			if(isLastChild)
				view.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen.default_margin_tiny));
			else
				view.setPadding(0, 0, 0, 0);
			tag.buttonLayout.setVisibility(View.GONE);
			view.setOnClickListener(null);
			break;
		// State 10 labels the right button 付款 for payment and wires the left one to cancel;
		// tapping anywhere else on the row opens the detail.
		case 10:
			tag.rightButton.setText("付款");

			tag.leftButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(buttonClickListener!=null){
						buttonClickListener.onCancelButtonClick(vo);
					}
				}
			});

			tag.rightButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(buttonClickListener!=null){
						buttonClickListener.onPayButtonClick(vo);
					}
				}
			});

			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
                    if(buttonClickListener!=null){
                            buttonClickListener.onDetailButtonClick(vo);
                    }
				}
			});
			break;
		// State 20 hides the buttons, so only a row tap opens the detail; non-last children keep
		// the zero padding set before the switch.
		case 20:
			if(isLastChild)
				view.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen.default_margin_tiny));
			tag.buttonLayout.setVisibility(View.GONE);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(buttonClickListener!=null){
						buttonClickListener.onDetailButtonClick(vo);
					}
				}
			});
			break;
		// State 30 hides the left button, and both the right button and a row tap open the detail;
		// unlike states 0, 20 and 40, no extra bottom padding is added.
		case 30:
			tag.leftButton.setVisibility(View.GONE);
			tag.rightButton.setText(R.string.show_detail);

			tag.rightButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(buttonClickListener!=null){
						buttonClickListener.onDetailButtonClick(vo);
					}
				}
			});
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(buttonClickListener!=null){
						buttonClickListener.onDetailButtonClick(vo);
					}
				}
			});
			break;
		// State 40 matches state 20: the last child is padded, the buttons are hidden and a row
		// tap opens the detail.
		case 40:
			if(isLastChild)
				view.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen.default_margin_tiny));
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(buttonClickListener!=null){
						buttonClickListener.onDetailButtonClick(vo);
					}
				}
			});
			tag.buttonLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Cached in the view's tag by newGroupView so bindGroupView can skip findViewById lookups.
	 */
	private class GroupViewHolder{
		CheckBox checkBox;
		private TextView orderSn;
		private TextView endTime;
	}
	/**
	 * Filled once in newChildView and reused on every bindChildView of the same view.
	 */
	private class ChildrenViewHolder{
		TextView special;
		ImageView icon;
		TextView unitPrice;
		TextView name;
		TextView count;
		TextView totalCount;
		View totalPriceLayout;
		View totalPriceView;
		View goodLine;
		View endLine;
		TextView totalPrice;
		TextView deliveryCosts;
		private View buttonLayout;
		private TextView leftButton;
		private TextView rightButton;
		private View couponLayout;
		private TextView couponText;
	}
	/**
	 * onClick fires only on a user tap; OnCheckedChange also fires when bindGroupView restores a
	 * saved state that differs from the reused box.
	 */
	public interface OderManagerAdapterSelectedChangeListener{
		public void onClick(boolean isCheck);
		public void OnCheckedChange(boolean isChaecked);
	}

	/**
	 * Each callback receives the detail row of the bound child; pay and cancel are reachable only
	 * from a last child in state 10.
	 */
	public interface OnButtonClickListener{
		public void onCancelButtonClick(OderSubmittedOrderDetailListVo oderSubmittedOrderDetailListVo);
		public void onPayButtonClick(OderSubmittedOrderDetailListVo oderSubmittedOrderDetailListVo);
		public void onDetailButtonClick(OderSubmittedOrderDetailListVo oderSubmittedOrderDetailListVo);
	}

	/**
	 * Moves the shared group cursor through every row, leaving it on the last one. It adds
	 * orderAmount minus orderCouponAmount for each order mapped to true, so orders of 100 with a
	 * 10 coupon and 50 with none sum to 140. An empty cursor returns 0, and containsKey keeps a
	 * missing key from being unboxed.
	 */
	public double getCheckedAmount(){
		double amount = 0;
		Cursor groupCursor = getCursor();
		int count = getCursor().getCount();
		for(int i=0;i<count;i++){
			groupCursor.moveToPosition(i);
			OderSubmitted oder =  DbManager.getInstance().fromCursor(groupCursor, OderSubmitted.class);
			if(checkedMap.containsKey(oder.getOrderSn())&&checkedMap.get(oder.getOrderSn())){
				amount+=oder.getOrderAmount()-oder.getOrderCouponAmount();
			}
		}
		return amount;
	}

	/**
	 * Compares counts only: with three orders in the cursor and three mapped to true, the result
	 * is true. An empty cursor gives false. Orders whose checkbox is hidden still count in both
	 * lists.
	 */
	public boolean isAllChecked(){
		List<OderSubmitted> checkedList = getCheckedOrders();
		List<OderSubmitted> allList = getAllOrders();
		if(checkedList==null||allList==null||(allList.size()==0&&checkedList.size()==0))
			return false;
		else return allList.size()==checkedList.size()?true:false;
	}

	/**
	 * Marks every order in the cursor, including states whose checkbox is hidden, then
	 * notifyDataSetChanged rebinds the rows so visible boxes take their state from the map.
	 */
	public void setAllChecked(boolean isChaecked){
		if(isChaecked){
			for(OderSubmitted oder:getAllOrders()){
				checkedMap.put(oder.getOrderSn(), true);
			}
		}else{
			for(OderSubmitted oder:getAllOrders()){
				checkedMap.put(oder.getOrderSn(), false);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Reads each group row into an order object, moving the shared cursor to its last row as it
	 * goes.
	 */
	private List<OderSubmitted> getAllOrders(){
		List<OderSubmitted> list=new ArrayList<OderSubmitted>();
		Cursor groupCursor = getCursor();
		int count = getCursor().getCount();
		for(int i=0;i<count;i++){
			groupCursor.moveToPosition(i);
			OderSubmitted oder =  DbManager.getInstance().fromCursor(groupCursor, OderSubmitted.class);
			list.add(oder);
		}
		return list;
	}

   /**
    * Uses the same filter as getCheckedAmount: orders with no map entry or a false entry are left
    * out.
    */
   public List<OderSubmitted> getCheckedOrders(){
	   List<OderSubmitted> list=new ArrayList<OderSubmitted>();
	   Cursor groupCursor = getCursor();
	   int count = getCursor().getCount();
	   for(int i=0;i<count;i++){
		   groupCursor.moveToPosition(i);
		   OderSubmitted oder =  DbManager.getInstance().fromCursor(groupCursor, OderSubmitted.class);
		   if(checkedMap.containsKey(oder.getOrderSn())&&checkedMap.get(oder.getOrderSn())){
			   list.add(oder);
		   }
	   }
	   return list;
   }
}
