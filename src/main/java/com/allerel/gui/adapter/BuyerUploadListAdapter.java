/*
 * Shows a buyer's uploaded goods from a cursor as list rows. newView inflates the row layout once
 * and caches its child views in a ViewHolder kept as the view's tag. bindView reads the current
 * cursor row into a BuyerGoods through DbManager, fills those cached views, and routes edit and
 * delete taps to the optional OnButtonClickListener. Edit and delete are turned off once the
 * goods' activity has started.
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
import com.base.common.tools.TimeUtils;
import com.base.framework.db.DbManager;
import com.base.framework.gui.adapter.AbsCursorAdapter;
import com.allerel.AddressDataSource;
import com.allerel.R;
import com.allerel.obj.BuyerGoods;

/**
 * 买手上传商品列表适配器
 */
public class BuyerUploadListAdapter extends AbsCursorAdapter implements AddressDataSource {

    private final ImageLoader imageLoader;
    /**
     * Optional. While it is null, edit and delete taps do nothing. The click handlers read it at
     * tap time, so setting it later also affects rows that are already bound.
     */
    OnButtonClickListener onButtonClickListener;

    public interface OnButtonClickListener {
        /**
         * Receives the BuyerGoods decoded for the row at its most recent bind.
         */
        void onEditButtonClick(BuyerGoods obj);

        void onDeleteButtonClick(BuyerGoods obj);
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    public BuyerUploadListAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        // Fetches the ImageLoader singleton once and reuses it for the cover image of every row.
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_buyer_upload_list, null);
        ViewHolder holder = new ViewHolder();
        holder.activityName = (TextView) view.findViewById(R.id.buyer_upload_event_name_text);
        holder.activityTime = (TextView) view.findViewById(R.id.buyer_upload_event_time_text);
        holder.goodsState = (TextView) view.findViewById(R.id.buyer_upload_state_text);
        holder.iconIv = (ImageView) view.findViewById(R.id.buyer_upload_icon);
        holder.priceTv = (TextView) view.findViewById(R.id.buyer_upload_price);
        holder.goodsName = (TextView) view.findViewById(R.id.buyer_upload_name);
        holder.goodsColor = (TextView) view.findViewById(R.id.buyer_upload_color_text);
        holder.goodsSize = (TextView) view.findViewById(R.id.buyer_upload_size_text);
        holder.editButton = (TextView) view.findViewById(R.id.buyer_upload_edit_button);
        holder.deleteButton = (TextView) view.findViewById(R.id.buyer_upload_delete_button);
        // bindView casts this tag back to ViewHolder, so every view it receives must come from
        // this method.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Decodes a fresh BuyerGoods on each bind. The click handlers below capture this final
        // instance, so a tap reports the goods from the row's latest bind.
        final BuyerGoods goods = DbManager.getInstance().fromCursor(cursor, BuyerGoods.class);
        ViewHolder holder = (ViewHolder) view.getTag();
        imageLoader.display(context, holder.iconIv, goods.getItemCover(), null,
                false, imageLoader.getDisplayConfig());
        // Activity name, date range and the edit/delete enabled state come from the activity when
        // the goods carry one; otherwise they are cleared and the buttons enabled.
        if (goods.getActivityVo() != null) {
            // Builds the date range, for example "<formatted start> 至 <formatted end>", from the
            // activity's start and end times.
            String time = String.format("%s 至 %s", TimeUtils.formatDate(goods.getActivityVo().getStartTime()),
                    TimeUtils.formatDate(goods.getActivityVo().getEndTime()));
            holder.activityName.setText(goods.getActivityVo().getActivityName());
            holder.activityTime.setText(time);
            // The buttons are disabled only when the current time is strictly past the activity
            // start. Both branches set the enabled state explicitly because rows are recycled, and
            // a reused view would otherwise keep the previous goods' state.
            if (System.currentTimeMillis() > goods.getActivityVo().getStartTime()) {
                holder.editButton.setEnabled(false);
                holder.deleteButton.setEnabled(false);
            } else {
                holder.editButton.setEnabled(true);
                holder.deleteButton.setEnabled(true);
            }
        } else {
            // Clears the activity texts rather than leaving them, so a recycled row never shows
            // another goods' activity.
            holder.activityName.setText("");
            holder.activityTime.setText("");
            holder.editButton.setEnabled(true);
            holder.deleteButton.setEnabled(true);
        }
        holder.priceTv.setText(String.format("￥%s", goods.getGoodsTakePrice()));
        holder.goodsName.setText(goods.getGoodsName());
        // Shows comma-separated values separated by spaces instead, so "a,b" becomes "a b". Sizes
        // on the next line are handled the same way.
        holder.goodsColor.setText(goods.getColors().replace(",", " "));
        holder.goodsSize.setText(goods.getSizes().replace(",", " "));
        // Unknown state codes fall back to the "none" string. The handled codes are 0, 1, -1, -2
        // and 10.
        String buyerGoodsState = context.getResources().getString(R.string.none);
        switch (goods.getGoodsState()) {
            case 0:
                buyerGoodsState = context.getResources().getString(R.string.buyer_goods_state_offline);
                break;
            case 1:
                buyerGoodsState = context.getResources().getString(R.string.buyer_goods_state_normal);
                break;
            case -1:
                buyerGoodsState = context.getResources().getString(R.string.buyer_goods_state_pending);
                break;
            case -2:
                buyerGoodsState = context.getResources().getString(R.string.buyer_goods_state_reject);
                break;
            case 10:
                buyerGoodsState = context.getResources().getString(R.string.buyer_goods_state_lawful);
                break;
            default:
                break;
        }
        holder.goodsState.setText(buyerGoodsState);
        // Both click handlers are replaced on every bind, which keeps them pointing at this row's
        // goods.
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onButtonClickListener != null) onButtonClickListener.onEditButtonClick(goods);
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onButtonClickListener != null) onButtonClickListener.onDeleteButtonClick(goods);
            }
        });
    }

    /**
     * Holds the child views found once in newView, so bindView avoids repeated findViewById
     * lookups.
     */
    private class ViewHolder {
        ImageView iconIv;
        TextView priceTv;
        TextView goodsName;
        TextView activityName;
        TextView activityTime;
        TextView goodsState;
        TextView goodsSize;
        TextView goodsColor;
        TextView editButton;
        TextView deleteButton;
    }
}
