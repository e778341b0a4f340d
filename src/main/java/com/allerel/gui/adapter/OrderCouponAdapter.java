/*
 * Binds an expandable list of coupons: each group is an OrderCoupon headed by its type name, and
 * each child is one OrderCouponList entry from that group's getList(). At most one child across
 * all groups is checked at a time, kept as a group and child index pair. A checkbox click rewrites
 * that pair and refreshes every row so the old check clears. It then hands the current selection
 * from getSelectedCoupons to the listener, if one is set.
 */
package com.allerel.gui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.allerel.R;
import com.allerel.obj.OrderCoupon;
import com.allerel.obj.OrderCouponList;

import java.util.ArrayList;
import java.util.List;

public class OrderCouponAdapter extends BaseExpandableListAdapter {
    private List<OrderCoupon> couponGroups;
    private Context context;
    
    // group and child index of the selected coupon, -1 when none is selected
    int[] selectedPosition = {-1, -1};
    /**
     * Called after every checkbox click with a list of zero or one coupon; while it is null,
     * clicks still update the selection.
     */
    OnSelectedCouponChangeListener selectionListener;

    public OrderCouponAdapter(Context context, List<OrderCoupon> couponGroups) {
        this.context = context;
        this.couponGroups = couponGroups;
    }
    
    @Override
    public int getGroupCount() {
        return couponGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Child counts are read from the group's list on every call; no copy or cached count is
        // kept here.
        return couponGroups.get(groupPosition).getList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return couponGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return couponGroups.get(groupPosition).getList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only the index inside a group, so children of different groups share ids;
        // hasStableIds returns false, so the list does not treat them as stable.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolderGroup holderGroup;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_order_coupon_group, null);
            holderGroup = new ViewHolderGroup();
            holderGroup.groupNameTv =(TextView) convertView.findViewById(R.id.adapter_order_coupon_group_text);
            convertView.setTag(holderGroup);
        }else {
            holderGroup =(ViewHolderGroup) convertView.getTag();
        }
        OrderCoupon orderCoupon = couponGroups.get(groupPosition);
        holderGroup.groupNameTv.setText(orderCoupon.getCouponTypeName());
    return convertView;
    }

    private class ViewHolderGroup{
        TextView groupNameTv;
    }
    
    
    class ViewHolderChild{
        TextView childNameTv;
        CheckBox childCb;
    }
    
    /**
     * Gets the selection as a list, so an empty list means nothing is checked.
     */
    public interface OnSelectedCouponChangeListener{
        void onSelectedCouponChanged(List<OrderCouponList> value);
    }
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        final ViewHolderChild viewHolderChild;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_order_coupon_child, null);
            viewHolderChild= new ViewHolderChild();
            viewHolderChild.childNameTv =(TextView) convertView.findViewById(R.id.adapter_order_coupon_child_tv);
            viewHolderChild.childCb =(CheckBox) convertView.findViewById(R.id.adapter_order_coupon_child_cb);
            convertView.setTag(viewHolderChild);
        }else {
            viewHolderChild= (ViewHolderChild) convertView.getTag();
        }
        OrderCouponList coupon = couponGroups.get(groupPosition).getList().get(childPosition);
        viewHolderChild.childNameTv.setText(coupon.getCouponTitle());
        // The listener is set again on every bind because rows are recycled, so the captured group
        // and child positions are always those of the row now shown.
        viewHolderChild.childCb.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A CheckBox flips its state before its click listener runs, so isChecked is the
                // new state: checking stores this row's indices, and unchecking resets both to -1.
                if (viewHolderChild.childCb.isChecked()) {
                    selectedPosition[0] = groupPosition;
                    selectedPosition[1] = childPosition;
                }else {
                    selectedPosition[0] = -1;
                    selectedPosition[1] = -1;
                }
                // Rebinding all rows is what clears the box that held the earlier selection, since
                // only the stored pair decides each box's state below.
                notifyDataSetChanged();
                if (selectionListener != null) {
                    selectionListener.onSelectedCouponChanged(getSelectedCoupons());
                }
            }
        });
        
        // The checked state comes only from the stored pair, so a recycled view never keeps a
        // stale check; with the pair at {1, 0}, only the first child of the second group shows
        // checked.
        if (selectedPosition[0] == groupPosition && selectedPosition[1] == childPosition) {
            viewHolderChild.childCb.setChecked(true);
        }else {
            viewHolderChild.childCb.setChecked(false);
        }
        return convertView;
    }

    /**
     * Returning false keeps child rows from acting as clickable list items, so selection happens
     * only through the checkbox.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
    
    /**
     * Builds a new list holding the coupon at the stored indices, or returns it empty when either
     * index is negative.
     */
    public List<OrderCouponList> getSelectedCoupons( ){
        List<OrderCouponList> result = new ArrayList<>();
        if (selectedPosition[0]>=0 && selectedPosition[1]>=0) {
            OrderCouponList orderCouponList = couponGroups.get(selectedPosition[0]).getList().get(selectedPosition[1]);
            result.add(orderCouponList);
        }
        return result;
    }
}
