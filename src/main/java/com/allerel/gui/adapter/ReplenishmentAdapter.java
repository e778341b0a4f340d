/*
 * Shows a list of Goods as grid rows. Each row has a cover image, name, price, a progress bar and
 * a count message toward a price or group threshold, and its button and the row itself open the
 * goods detail screen. getView inflates a row once and stores its child views in a ViewHolder tag.
 * bindView then fills that holder for the item at the position, so bindView must only receive
 * views made by getView. Tapping the video icon opens a video screen with the goods' video URL.
 */
package com.allerel.gui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.base.common.ImageLoader;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.intent.IntentHelper;
import com.allerel.AddressDataSource;
import com.allerel.R;
import com.allerel.gui.fragment.GoodsDetailFragment;
import com.allerel.gui.fragment.VideoFragment;
import com.allerel.obj.Goods;
import com.allerel.obj.GoodsDetailGradientPrice;

import java.util.List;

public class ReplenishmentAdapter extends BaseAdapter implements AddressDataSource {

    /**
     * Backing list; getCount, getItem and getView read it directly, so it must not be null.
     */
    private List<Goods> goodsList;
    private final LayoutInflater inflater;
    private final ImageLoader imageLoader;
    private Context context;

    public ReplenishmentAdapter(Context context, List<Goods> goodsList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        this.goodsList = goodsList;
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int index) {
        return goodsList.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The position doubles as the id, so ids change if the list is reordered.
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        // Only a freshly inflated row gets a ViewHolder; recycled rows keep the one set here,
        // which bindView reads back through getTag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_goods_detail_grid, null);
            ViewHolder holder = new ViewHolder();
            holder.icon = ((ImageView) convertView.findViewById(R.id.adapter_goods_detail_icon));
            holder.lookVideo = ((ImageView) convertView.findViewById(R.id.img_look_video));
            holder.name = ((TextView) convertView.findViewById(R.id.adapter_goods_detail_name));
            holder.price = ((TextView) convertView.findViewById(R.id.adapter_goods_detail_price));
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.adapter_goods_detail_price_progressBar);
            holder.purchasedCountTv = (TextView) convertView.findViewById(R.id.adapter_goods_detail_purchased);
            holder.beginBtn = ((TextView) convertView.findViewById(R.id.adapter_goods_detail_button));
            convertView.setTag(holder);
            // The progress bar is hidden once at creation; bindView still sets its progress on
            // every bind.
            holder.progressBar.setVisibility(View.GONE);
        }
        bindView(convertView, goodsList.get(index));
        return convertView;
    }

    public void bindView(View view , final Goods goods){
        ViewHolder holder = (ViewHolder) view.getTag();
        Log.v("TAG","cover = "+goods.getItemCover());
        imageLoader.display(context,holder.icon,goods.getItemCover(),null,false,imageLoader.getDisplayConfig());
        holder.name.setText(goods.getGoodsName());
        holder.price.setText(goods.getSalePrice());
        // The video icon only shows when the goods has a video URL, and is set back to GONE
        // otherwise because rows are recycled.
        if(goods.getGoodsVideo() != null){
            holder.lookVideo.setVisibility(View.VISIBLE);
        }else{
            holder.lookVideo.setVisibility(View.GONE);
        }

        int buyCount = goods.getGoodsSaleNum();
        final GoodsDetailGradientPrice secondGoodsDetailGradientPrice = goods.getSecondData();
        // With a second price tier, progress is measured against that tier's start count and the
        // integer cast truncates. For example, 3 bought of a start count of 10 gives 30 and a
        // message that 7 more are needed. Once the count reaches the start count the bar is full.
        if (secondGoodsDetailGradientPrice != null) {//多层次

            if (buyCount >= secondGoodsDetailGradientPrice.getStartCount()) {
                holder.progressBar.setProgress(100);
                holder.purchasedCountTv.setText(String.format("已抢购%s件，已降价", buyCount));
            } else {
                holder.progressBar.setProgress(
                        (int) (buyCount / (double) secondGoodsDetailGradientPrice.getStartCount() * 100));
                holder.purchasedCountTv.setText(String.format("已抢购%s件，差%s件降价",
                        buyCount, secondGoodsDetailGradientPrice.getStartCount() - buyCount));
            }
        } else {
            // Without a second tier the target is fixed at 5 items: 2 bought gives 2 / 5 * 100 =
            // 40 and 3 more needed, and 5 or more fills the bar.
            if (buyCount >= 5) {
                holder.progressBar.setProgress(100);
                holder.purchasedCountTv.setText(String.format("已抢购%s件, 拼货成功", buyCount));
            } else {
                holder.progressBar.setProgress((int) (goods.getGoodsSaleNum() / 5d * 100));
                holder.purchasedCountTv.setText(String.format("已抢购%s件, 差%s件成团", buyCount, 5 - buyCount));
            }
        }
        holder.beginBtn.setEnabled(true);
        holder.beginBtn.setText(R.string.want_replenishment);
        // Listeners are set again on every bind so a recycled row opens the goods it currently
        // shows, not the one it was created for.
        holder.beginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGoodsDetail(goods);
            }
        });
        view
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openGoodsDetail(goods);
                    }
                });
        holder.lookVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("videoUrl", goods.getGoodsVideo());
                FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(VideoFragment.class, args, true),300L);
            }
        });
    }

    /**
     * Opens the goods detail with an end time of Long.MAX_VALUE and the always-can-buy flag set,
     * so no time limit is passed from here; fromReplenishment is passed as 2.
     */
    final void openGoodsDetail(Goods goods) {
        Bundle args = new Bundle();
        args.putString("goodsID", goods.getGoodsId());
        args.putLong("goodsEndTime", Long.MAX_VALUE);
        args.putBoolean("goodsAlwaysCanBuy", true);
        args.putInt("fromReplenishment",2);
        FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(GoodsDetailFragment.class, args, true),300L);
    }

    private class ViewHolder {
        ImageView icon;
        ImageView lookVideo;
        TextView name;
        TextView price;
        TextView purchasedCountTv;
        ProgressBar progressBar;
        TextView beginBtn;
    }
}
