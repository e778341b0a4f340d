/*
 * Backs a list that shows activity event rows first, then rows of goods laid out two per row, and
 * a single no-data row when neither has content. getCount, getItemViewType and getItem share one
 * indexing rule: a position below events.size() is an event, and any later position maps into
 * goodsItems at position minus events.size(). getView inflates a row per view type once, caches
 * its views in a holder tag, and hands the row to bindEventRow or bindGoodsRow. Rows for events in
 * the selling state register their holder with CuntDownHelper; its upDate rewrites the countdown
 * text and calls refreshCallback once the end time passes. measureEventHeight reuses a hidden
 * event row to work out the height that a given event's remark text needs.
 */
package com.allerel.gui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.base.common.ImageLoader;
import com.base.common.tools.TimeUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.intent.IntentHelper;
import com.base.framework.DeviceUtils;
import com.allerel.manager.UserManager;
import com.allerel.AddressDataSource;
import com.allerel.callback.RefreshCallback;
import com.allerel.R;
import com.allerel.gui.fragment.EventDetailFragment;
import com.allerel.gui.fragment.GoodsDetailFragment;
import com.allerel.gui.fragment.VideoFragment;
import com.allerel.gui.helper.CuntDownHelper;
import com.allerel.obj.EventListGoodsItem;
import com.allerel.obj.Goods;
import com.allerel.obj.GoodsDetailGradientPrice;
import com.allerel.obj.GoodsEvent;

import java.util.List;

public class GoodsEventListAdapterNoDbCache extends BaseAdapter implements AddressDataSource {
    Context context;
    private ImageLoader imageLoader;
    /**
     * Event rows come first in the list. This must be non-null, because getCount, getItem and
     * getItemViewType read its size without checking.
     */
    private List<GoodsEvent> events;
    /**
     * May be null. Each item fills one goods row holding a required good1 and an optional good2.
     */
    private List<EventListGoodsItem> goodsItems;
    private LayoutInflater inflater;
    /**
     * Off-screen event row, inflated on the first measureEventHeight call and reused after that.
     * It is only measured and never shown.
     */
    private View measureView;
    private EventViewHolder measureHolder;
    /**
     * Called from EventViewHolder.upDate when a countdown reaches zero.
     */
    private RefreshCallback refreshCallback;

    /**
     * Never returns less than 1, so the empty case still has one position, which getItemViewType
     * maps to the no-data type. Example: 2 events and 3 goods items give 5; 0 events and null
     * goods give 1.
     */
    public int getCount() {
        if (this.goodsItems != null) {
            return Math.max(this.events.size() + this.goodsItems.size(), 1);
        }
        return Math.max(this.events.size(), 1);
    }

    /**
     * The position-to-list mapping matches getItemViewType. Only the lone no-data position falls
     * through to a fresh placeholder Object, and only when goodsItems is null.
     */
    public Object getItem(int position) {
        if (position < this.events.size())
            return this.events.get(position);
        if (this.goodsItems != null) {
            return this.goodsItems.get(position - this.events.size());
        }
        return new Object();
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Must match the three values getItemViewType returns (0 event, 1 goods row, 2 no data). This
     * lets the ListView hand back a convertView whose tag holds the matching holder class.
     */
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Example: with 2 events and 3 goods items, positions 0–1 give 0 and positions 2–4 give 1.
     * With no events and no goods, position 0 gives 2.
     */
    public int getItemViewType(int position) {
        if (position < this.events.size()) {
            return 0;
        }
        if ((this.events.size() == 0) && ((this.goodsItems == null) || (this.goodsItems.size() == 0))) {
            return 2;
        }
        return 1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            // 抢购活动 拼货活动
            case 0:
                // A holder is built only when the row is freshly inflated. A recycled convertView
                // already carries its holder in the tag, and bindEventRow reads it back from
                // there.
                if (convertView == null) {
                    convertView = this.inflater.inflate(R.layout.adapter_goods_event_list_2, null);
                    EventViewHolder holder = new EventViewHolder();
                    holder.icon = ((ImageView) convertView.findViewById(R.id.adapter_goods_event_list_icon));
                    holder.iconCover = ((ImageView) convertView.findViewById(R.id.adapter_goods_event_list_icon_cover));
                    holder.title = ((TextView) convertView.findViewById(R.id.adapter_goods_event_list_title));
                    holder.endtimeIcon = ((ImageView) convertView.findViewById(R.id.endtime_icon));
                    holder.content = ((TextView) convertView.findViewById(R.id.adapter_goods_event_list_content));
                    holder.canBuyTime = ((TextView) convertView.findViewById(R.id.adapter_goods_event_list_time));
                    holder.endtime = ((TextView) convertView.findViewById(R.id.endtime_text));
                    holder.btnBuy = ((TextView) convertView.findViewById(R.id.btn_gobuy));
                    convertView.setTag(holder);
                }
                bindEventRow(convertView, this.events.get(position));
                break;
            case 2:
                // The no-data view is inflated anew on every call and carries no holder.
                convertView = LayoutInflater.from(this.context).inflate(R.layout.layout_no_data, null);
                break;
            case 1:
                if (convertView == null) {
                    convertView = this.inflater.inflate(R.layout.adapter_event_goods_item, null);
                    // Both halves of the goods row use the same inner ids, so each lookup is
                    // scoped to its own half (good1 or good2) to avoid finding the first match
                    // twice.
                    View good1 = convertView.findViewById(R.id.good1);
                    View good2 = convertView.findViewById(R.id.good2);

                    GoodViewHolder holder = new GoodViewHolder();

                    holder.space = convertView.findViewById(R.id.space);

                    holder.v = good1;
                    holder.icon = ((ImageView) good1.findViewById(R.id.adapter_goods_detail_icon));
                    holder.lookVideo = ((ImageView) good1.findViewById(R.id.img_look_video));
                    holder.name = ((TextView) good1.findViewById(R.id.adapter_goods_detail_name));
                    holder.price = ((TextView) good1.findViewById(R.id.adapter_goods_detail_price));
                    holder.progressBar = ((ProgressBar) good1.findViewById(R.id.adapter_goods_detail_price_progressBar));
                    holder.purchasedCountTv = ((TextView) good1.findViewById(R.id.adapter_goods_detail_purchased));
                    holder.beginBtn = ((TextView) good1.findViewById(R.id.adapter_goods_detail_button));

                    holder.v1 = good2;
                    holder.icon1 = ((ImageView) good2.findViewById(R.id.adapter_goods_detail_icon));
                    holder.lookVideo1 = ((ImageView) good2.findViewById(R.id.img_look_video));
                    holder.name1 = ((TextView) good2.findViewById(R.id.adapter_goods_detail_name));
                    holder.price1 = ((TextView) good2.findViewById(R.id.adapter_goods_detail_price));
                    holder.progressBar1 = ((ProgressBar) good2.findViewById(R.id.adapter_goods_detail_price_progressBar));
                    holder.purchasedCountTv1 = ((TextView) good2.findViewById(R.id.adapter_goods_detail_purchased));
                    holder.beginBtn1 = ((TextView) good2.findViewById(R.id.adapter_goods_detail_button));

                    convertView.setTag(holder);
                }
                // The index into goodsItems is offset by the event count. Only the goods row at
                // index 0 gets isFirstRow, which shows the spacer. Example: with 2 events,
                // position 2 is goods index 0.
                bindGoodsRow(convertView, this.goodsItems.get(position - this.events.size()), position - this.events.size() == 0);
                break;
        }
        return convertView;
    }

    /**
     * Fills the left cell from good1 every time. The right cell is filled from good2 when it
     * exists and hidden otherwise. good1 is read without a null check.
     */
    private void bindGoodsRow(View convertView, final EventListGoodsItem event, boolean isFirstRow) {
        GoodViewHolder holder = (GoodViewHolder) convertView.getTag();
        // The spacer is visible only above the first goods row. It must be reset on every bind,
        // because a recycled first row can be reused further down.
        if (isFirstRow) {
            holder.space.setVisibility(View.VISIBLE);
        } else {
            holder.space.setVisibility(View.GONE);
        }
        final Goods good1 = event.good1;
        this.imageLoader.display(this.context, holder.icon, good1.getItemCover(), null, false, this.imageLoader.getDisplayConfig());
        holder.name.setText(good1.getGoodsName());
        holder.price.setText(good1.getSalePrice());
        // The play-video icon appears only when the goods item has a video URL.
        if (good1.getGoodsVideo() != null) {
            holder.lookVideo.setVisibility(View.VISIBLE);
        } else {
            holder.lookVideo.setVisibility(View.GONE);
        }


        // With gradient pricing, the target is its start count and reaching it means the price has
        // dropped. Without it, the target is a fixed 5 buyers for a group deal. Example: 3 sold
        // against a start count of 10 gives progress 30 and 7 short. 2 sold with no gradient gives
        // 40 and 3 short.
        int saleNum0 = good1.getGoodsSaleNum();
        GoodsDetailGradientPrice icon0 = good1.getSecondData();
        if (icon0 != null) {
            if (saleNum0 >= icon0.getStartCount()) {
                holder.progressBar.setProgress(100);
                holder.purchasedCountTv.setText(String.format("已抢购%s件，已降价", saleNum0));
            } else {
                // Dividing as doubles keeps the fraction. Integer division would truncate any
                // partial count to 0 before the multiplication by 100.
                holder.progressBar.setProgress((int) ((double) saleNum0 / (double) icon0.getStartCount() * 100.0D));
                holder.purchasedCountTv.setText(String.format("已抢购%s件，差%s件降价", saleNum0, Integer.valueOf(icon0.getStartCount() - saleNum0)));
            }
        } else {
            if (saleNum0 >= 5) {
                holder.progressBar.setProgress(100);
                holder.purchasedCountTv.setText(String.format("已抢购%s件, 拼货成功", saleNum0));
            } else {
                holder.progressBar.setProgress((int) ((double) good1.getGoodsSaleNum() / (double) 5.0F * 100.0D));
                holder.purchasedCountTv.setText(String.format("已抢购%s件, 差%s件成团", saleNum0, Integer.valueOf(5 - saleNum0)));
            }
        }


        // Enabled state and text are set on every bind, so a recycled row shows the same button
        // state whatever it displayed before.
        holder.beginBtn.setEnabled(true);
        holder.beginBtn.setText(R.string.begin_btn_text);
        holder.beginBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("goodsID", good1.getGoodsId());
                bundle.putLong("goodsEndTime", Long.MAX_VALUE);
                FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(GoodsDetailFragment.class, bundle, true), 300L);
            }
        });
        // Tapping anywhere in the cell opens the same goods detail page as the button, with the
        // same goodsID and end-time extras.
        holder.v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("goodsID", good1.getGoodsId());
                bundle.putLong("goodsEndTime", Long.MAX_VALUE);
                FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(GoodsDetailFragment.class, bundle, true), 300L);
            }
        });
        // Opens the video page with this item's URL. The listener is attached even when the icon
        // is GONE, but a GONE view receives no taps.
        holder.lookVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("videoUrl", good1.getGoodsVideo());
                FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(VideoFragment.class, bundle, true), 300L);
            }
        });

        // good2 is null when the goods row has only one product, for example the last row of an
        // odd-sized list.
        final Goods good2 = event.good2;
        if (good2 != null) {
            holder.v1.setVisibility(View.VISIBLE);
            this.imageLoader.display(this.context, holder.icon1, good2.getItemCover(), null, false, this.imageLoader.getDisplayConfig());
            holder.name1.setText(good2.getGoodsName());
            holder.price1.setText(good2.getSalePrice());
            if (good2.getGoodsVideo() != null) {
                holder.lookVideo1.setVisibility(View.VISIBLE);
            } else {
                holder.lookVideo1.setVisibility(View.GONE);
            }

            // Uses the same progress rules as the left cell, applied to the right cell's views.
            int saleNum = good2.getGoodsSaleNum();
            GoodsDetailGradientPrice icon = good2.getSecondData();
            if (icon != null) {
                if (saleNum >= icon.getStartCount()) {
                    holder.progressBar1.setProgress(100);
                    holder.purchasedCountTv1.setText(String.format("已抢购%s件，已降价", saleNum));
                } else {
                    holder.progressBar1.setProgress((int) ((double) saleNum / (double) icon.getStartCount() * 100.0D));
                    holder.purchasedCountTv1.setText(String.format("已抢购%s件，差%s件降价", saleNum, Integer.valueOf(icon.getStartCount() - saleNum)));
                }
            } else {
                if (saleNum >= 5) {
                    holder.progressBar1.setProgress(100);
                    holder.purchasedCountTv1.setText(String.format("已抢购%s件, 拼货成功", saleNum));
                } else {
                    holder.progressBar1.setProgress((int) ((double) good2.getGoodsSaleNum() / (double) 5.0F * 100.0D));
                    holder.purchasedCountTv1.setText(String.format("已抢购%s件, 差%s件成团", saleNum, Integer.valueOf(5 - saleNum)));
                }
            }

            holder.beginBtn1.setEnabled(true);
            holder.beginBtn1.setText(R.string.begin_btn_text);
            holder.beginBtn1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("goodsID", good2.getGoodsId());
                    bundle.putLong("goodsEndTime", Long.MAX_VALUE);
                    FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(GoodsDetailFragment.class, bundle, true), 300L);
                }
            });
            holder.v1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("goodsID", good2.getGoodsId());
                    bundle.putLong("goodsEndTime", Long.MAX_VALUE);
                    FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(GoodsDetailFragment.class, bundle, true), 300L);
                }
            });
            holder.lookVideo1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("videoUrl", good2.getGoodsVideo());
                    FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(VideoFragment.class, bundle, true), 300L);
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the empty right half taking up its space, so the
            // lone left cell keeps its width.
            holder.v1.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The click listener is replaced on every bind because it captures this event. A recycled row
     * would otherwise open the event it showed before.
     */
    private void bindEventRow(View convertView, final GoodsEvent event) {
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A logged-in user can always open the event. Anyone else can open it only once
                // the current millisecond time has reached the start time; before that they see a
                // "not yet started" toast.
                if ((UserManager.getInstance().isLoggedIn())
                        || (Long.valueOf(event.getStartTime()).longValue() -
                        System.currentTimeMillis() <= 0L)) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("goodsEventObj", event);
                    FragmentManager.getInstance().startFragment(
                            IntentHelper.getInstance().createSingleIntent(EventDetailFragment.class, bundle,
                                    true), 300L);
                } else {
                    ToastUtils.showToastRes(R.string.activity_not_yet_started);
                }

            }
        });

        EventViewHolder holder = (EventViewHolder) convertView.getTag();
        holder.title.setText(event.getActivityName());
        this.imageLoader.display(this.context, holder.icon, event.getActivityAdImage(), null, false,
                this.imageLoader.getDisplayConfig(), false);
        holder.content.setText(event.getActivityRemark());
        holder.canBuyTime.setText(this.context.getString(R.string.goodevent_listitem_time,
                TimeUtils.formatDateTime(event.getStartTime()),
                TimeUtils.formatDateTime(event.getEndTime())));
        // Detaches this holder from any countdown started for the event the recycled row showed
        // before. Only the selling state registers it again, through startTimer.
        CuntDownHelper.unregister(holder);
        // Any state other than 1, 2 or 3 changes none of the state views, so a recycled row keeps
        // what its previous binding set.
        switch (event.getActivityState()) {
            // 抢购中
            case 1:
                holder.endtimeIcon.setEnabled(true);
                holder.iconCover.setVisibility(View.GONE);
                // 底部按钮设置
                holder.btnBuy.setEnabled(true);
                holder.btnBuy.setBackgroundResource(R.drawable.buy_btn_back);
                holder.btnBuy.setText(this.context.getText(R.string.buying));
                // 尾部时间
                holder.endtime.setTextColor(this.context.getResources().getColor(R.color.red));
                long endTime = event.getEndTime();
                // The remaining time is written at once so the row shows no stale text before the
                // first tick. Example: an end time 90 s ahead formats 90000 ms.
                holder.endtime.setText(TimeUtils.formatCountdown(endTime - System.currentTimeMillis()));
                // Registers with CuntDownHelper only while the end time is still in the future.
                holder.startTimer(endTime);
                break;
            // 即将开始
            case 2:
                holder.endtimeIcon.setEnabled(false);
                holder.iconCover.setVisibility(View.VISIBLE);
                holder.iconCover.setBackgroundResource(R.color.transparent);
                holder.iconCover.setImageResource(R.mipmap.icon_jijiangkaishi);
                // 底部按钮设置
                holder.btnBuy.setEnabled(false);
                holder.btnBuy.setBackgroundResource(R.drawable.green_btn_back);
                holder.btnBuy.setText(this.context.getText(R.string.ready_start));
                // 尾部时间
                holder.endtime.setTextColor(this.context.getResources().getColor(R.color.gray_text));
                holder.endtime.setText(this.context.getString(R.string.start, TimeUtils.formatDateTime(event
                        .getStartTime())));
                break;
            // 已结束
            case 3:
                holder.endtimeIcon.setEnabled(false);
                holder.iconCover.setVisibility(View.VISIBLE);
                holder.iconCover.setBackgroundResource(R.color.black_alpha_50);
                holder.iconCover.setImageResource(R.mipmap.icon_yijiesu);
                // 底部按钮设置
                holder.btnBuy.setEnabled(false);
                holder.btnBuy.setBackgroundResource(R.drawable.buy_btn_back);
                holder.btnBuy.setText(this.context.getText(R.string.hasend));
                // 尾部时间
                holder.endtime.setTextColor(this.context.getResources().getColor(R.color.gray_text));
                holder.endtime.setText(this.context.getString(R.string.end,
                        TimeUtils.formatDateTime(event.getEndTime())));
                break;

            default:
                break;
        }
    }

    /**
     * Returns the pixel height an event row needs for the event at this position, which must be
     * below events.size(). It counts how many lines the remark wraps to at screen width minus two
     * small margins, fixes the content view to that many lines, and measures the hidden row. Only
     * the content view is set; the other views keep their layout defaults.
     */
    public int measureEventHeight(int position) {
        if (this.measureView == null) {
            this.measureView = this.inflater.inflate(R.layout.adapter_goods_event_list_2, null);
            this.measureHolder = new EventViewHolder();
            this.measureHolder.content = ((TextView) this.measureView.findViewById(R.id.adapter_goods_event_list_content));
            this.measureView.setTag(this.measureHolder);
        }
        int lines = countTextLines(this.events.get(position).getActivityRemark(),
                this.measureHolder.content.getTextSize(), (int) (DeviceUtils
                        .getScreenWidth(this.context) - 2.0F *
                        this.context.getResources().getDimension(R.dimen.default_margin_small)));
        this.measureHolder.content.setLines(lines);
        // A spec value of 0 is MeasureSpec.UNSPECIFIED with size 0, so the row takes its preferred
        // size in both directions.
        this.measureView.measure(0, 0);
        return this.measureView.getMeasuredHeight();
    }

    /**
     * Wraps the text with a StaticLayout built from a paint at the given size: spacing multiplier
     * 1, no extra spacing, no font padding. It returns the resulting line count. Example: text
     * about two and a half widths long gives 3 lines.
     */
    public static int countTextLines(String text, float textSize, int textWidth) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(textSize);
        StaticLayout layout =

                new StaticLayout(text, paint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F,
                        false);
        int lineCount = layout.getLineCount();
        return lineCount;
    }

    /**
     * Holds the two cells of one goods row. Unsuffixed fields come from the good1 half and fields
     * ending in 1 come from the good2 half. v and v1 are assigned those two cell roots.
     */
    private class GoodViewHolder {
        View space;
        View v;
        ImageView lookVideo;
        ImageView icon;
        TextView name;
        TextView price;
        ProgressBar progressBar;
        TextView beginBtn;
        TextView purchasedCountTv;


        View v1;
        ImageView icon1;
        ImageView lookVideo1;
        TextView name1;
        TextView price1;
        ProgressBar progressBar1;
        TextView beginBtn1;
        TextView purchasedCountTv1;
    }

    /**
     * Acts as the CuntDownHelper callback, so the helper can drive this row's countdown text
     * directly.
     */
    private class EventViewHolder implements CuntDownHelper.CuntDownCallBack {
        /**
         * Deadline in milliseconds, set by startTimer and read on each upDate.
         */
        public long end;
        private CountDownTimer countDownTimer;
        ImageView icon;
        ImageView iconCover;
        TextView title;
        ImageView endtimeIcon;
        TextView content;
        TextView canBuyTime;
        TextView endtime;
        TextView btnBuy;

        EventViewHolder() {
        }

        public void cancelTimer() {
            if (this.countDownTimer != null) {
                countDownTimer.cancel();
            }
        }


        /**
         * Registering in the past-deadline case would only make upDate end the countdown and
         * trigger a refresh, so such a holder is unregistered instead.
         */
        public void startTimer(long end) {
            this.end = end;
            long diff = end - System.currentTimeMillis();
            if (diff > 0) {
                CuntDownHelper.register(this);
            } else {
                CuntDownHelper.unregister(this);
            }
        }


        /**
         * Recomputes the remaining time on each CuntDownHelper callback. While time is left it
         * shows the formatted countdown. At zero or below it shows the ended text, unregisters so
         * no further ticks arrive, and asks refreshCallback to refresh.
         */
        @Override
        public void upDate() {
            long diff = this.end - System.currentTimeMillis();

            String time = "已结束";
            if (diff > 0) {
                time = TimeUtils.formatCountdown(diff);
            } else {
                CuntDownHelper.unregister(this);
                // refreshCallback must be set before any countdown ends, because it is called here
                // without a null check.
                GoodsEventListAdapterNoDbCache.this.refreshCallback.refresh();
            }
            this.endtime.setText(time);

        }
    }

}
