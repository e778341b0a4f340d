/*
 * Shows a vote activity's items in a pull-to-refresh list and lets the user ask for an in-store
 * notice for each item. postLazyLoad fetches the activity by the "voteId" argument and keeps the
 * first value as voteGoods. Adapter.init then turns each of its items into one row, and buildView
 * fills that row, including an ImagesCollectionView backed by a per-row ImageAdapter kept in the
 * view holder. Tapping an active notice label opens showNoticeDialog; confirming sends the notice
 * request, and on success sets needNotice to 0 and restyles the label. The title's right button
 * shares an image for the "qrCode" argument through VoteShare.
 */
package com.allerel.gui.fragment.shop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.tools.HtmlUtil;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.widget.AbsPullToRefreshListView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.gui.widget.TitleView;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.adapter.GeneralAdapter;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.GeneralClickAction;
import com.allerel.gui.fragment.goods.CartInfo;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.HolderDefault;

import java.util.ArrayList;

public class VoteDetail extends BaseFragment {
    ShopGoods voteGoods;
    AbsPullToRefreshListView listView;
    Adapter adapter;

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new AbsPullToRefreshListView(getContext());
        listView.setBackgroundColor(Color.parseColor("#efefef"));
        // No divider, a transparent cache hint and a transparent selector, so rows show no pressed
        // highlight.
        listView.setDivider(null);
        listView.setCacheColorHint(0);
        listView.setSelector(new ColorDrawable(0));
        adapter = new Adapter();
        listView.setAdapter(adapter);
        TitleView titleView = createTitleView("投票详情");
        titleView.setRightText("分享投票");
        titleView.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The QR code string is read from the arguments at click time.
                VoteShare.shareImage(VoteDetail.this, getArguments().getString("qrCode"));
            }
        });


        return new RefreshLoadLayout(getContext(), titleView, listView, null, null, null);
    }

    @Override
    protected boolean postLazyLoad() {
        NetUtils.newGetter(getContext())
                .addQueryStringParameter("voteActivityId", getArguments().getString("voteId")).send(ApiUrls.voteActivityDetailUrl, new FragmentNetRequestCallback() {
            @Override
            protected Class getClassT() {
                return ShopGoods.class;
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                showEmptyState(true);
            }

            @Override
            protected void onSucceeded(ObjectContainer result) {
                // Only the first parsed value is used; its items become the rows.
                voteGoods = (ShopGoods) result.getValues().get(0);
                // A null value, a null item list or an empty item list all show the empty state
                // instead of rows.
                if (voteGoods == null || voteGoods.getItems() == null || voteGoods.getItems().isEmpty()) {
                    showEmptyState(true);
                } else {
                    adapter.init();
                }
            }
        });
        return true;
    }

    private class Adapter extends GeneralAdapter {
        /**
         * select is the grey label used when needNotice is 0; unSelect is the orange label used
         * for other shown states.
         */
        CartInfo.Labs select, unSelect;

        public Adapter() {
            select = new CartInfo.Labs();
            select.setForegound("979797");
            select.setBorderColor("979797");
            select.setName("已通知");

            unSelect = new CartInfo.Labs();
            unSelect.setForegound("ff6a3c");
            unSelect.setBorderColor("ff6a3c");
            unSelect.setName("到店通知");
        }

        private void init() {
            // Clearing first means a repeated load replaces the rows instead of appending to them.
            clear();
            if (voteGoods == null) return;
            for (ShopGoods goods : voteGoods.getItems()) {
                // Every row is type 0 with the goods in data1, the only type that buildView and
                // createView handle.
                listItem.add(new AdapterItem(0, goods, null));
            }
            notifyDataSetChanged();
        }

        @Override
        public void buildView(int position, AdapterItem item, View convertView, final HolderDefault holder) {
            final ShopGoods goods = (ShopGoods) item.data1;
            if (item.type == 0) {
                ImagesCollectionView imageCollects = (ImagesCollectionView) holder.par1;
                // holder.data survives view recycling, so each row view gets its ImageAdapter
                // once; later bindings only swap the goods and list.
                if (holder.data == null) {
                    holder.data = new ImageAdapter();
                    imageCollects.setAdapter((ImagesCollectionView.ImagesAdapter) holder.data);
                }
                ImageAdapter imageAdapter = (ImageAdapter) holder.data;
                imageAdapter.goods = goods;
                // Clear then addAll replaces the previous row's avatars instead of adding to them.
                imageAdapter.list.clear();
                imageAdapter.list.addAll(goods.getAvatarList());
                // A row with no avatars hides the image strip, and each binding sets visibility
                // back explicitly.
                if (goods.getAvatarList().isEmpty()) {
                    imageCollects.setVisibility(View.GONE);
                } else {
                    imageCollects.setVisibility(View.VISIBLE);
                }
                // Called after the list and goods are updated, so the strip redraws from the new
                // data.
                imageCollects.refreshImages();
                ((UrlImageView) holder.imgMain).setUrl(goods.getItemCover());
                holder.tv2.setText(goods.getSalePriceView());
                holder.tvMain.setText(goods.getItemName());
                holder.tv3.setText(goods.getVoteDesc());
                // needNotice -1 hides the label. 0 shows the grey label, and tapping it does
                // nothing. 1 shows the orange label, and tapping it opens the dialog. Any other
                // value shows the orange label, but tapping it does nothing.
                if (goods.getNeedNotice() == -1) {
                    holder.tv4.setVisibility(View.GONE);
                } else {
                    holder.tv4.setVisibility(View.VISIBLE);
                    // The listener is set again on every binding so it captures this row's goods,
                    // not those of a recycled row.
                    holder.tv4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            if (goods.getNeedNotice() == 1)
                                showNoticeDialog(goods, holder.tv4);
                        }
                    });
                    if (goods.getNeedNotice() == 0) {
                        CartInfo.Labs.setLabelView(holder.tv4, select, 2);
                    } else {
                        CartInfo.Labs.setLabelView(holder.tv4, unSelect, 2);
                    }
                }
                // Tapping anywhere on the row passes type 2 and the item id to GeneralClickAction.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        GeneralClickAction.handleClickAction(2, goods.getItemId(), null, null, null, null, v, null);
                    }
                });
            }
        }

        @Override
        public View createView(int viewType, LayoutInflater inflater, ViewGroup parent) {
            View view = null;
            if (viewType == 0) {
                view = inflater.inflate(R.layout.item_vote_detail, null);
            }
            // Each view carries its HolderDefault in its tag, and that is where buildView's holder
            // comes from.
            view.setTag(new HolderDefault(view));
            return view;
        }

        @Override
        public int getViewTypeCount() {
            // Matches the single type 0 that createView inflates.
            return 1;
        }
    }

    /**
     * Feeds one row's avatar urls to an ImagesCollectionView; goods supplies the vote count.
     */
    private class ImageAdapter implements ImagesCollectionView.ImagesAdapter {
        ArrayList<String> list = new ArrayList<>();
        ShopGoods goods;

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public View getView(int position, boolean isM) {
            // Each call inflates a new view, with no reuse.
            View view = layoutInflater.inflate(R.layout.item_vote_list1, null);
            // Only a view requested with isM true shows the text overlay with the goods' vote
            // count; + "" turns the number into a string.
            if (isM) {
                TextView textView = (TextView) view.findViewById(R.id.text);
                textView.setVisibility(View.VISIBLE);
                textView.setText(goods.getVoteCount() + "");
            }
            ((UrlImageView) view.findViewById(R.id.imgGoods)).setUrl(list.get(position));
            return view;
        }
    }

    /**
     * Builds the confirmation dialog from the goods' own notice title and description; the
     * negative button just closes it.
     */
    private void showNoticeDialog(final ShopGoods goods, final TextView textView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(goods.getNoticeTitle()).setMessage(goods.getNoticeDesc())
                .setNegativeButton("再想想", null)
                .setPositiveButton(HtmlUtil.parseHtml("<font color='#ff6a3c'>好</font>"), new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                // Sends the notice request for this one vote item by its voteActivityItemId.
                NetUtils.newGetter(getContext()).addQueryStringParameter("voteActivityItemId", goods.getVoteActivityItemId())
                        .send(ApiUrls.voteActivityNoticeUrl, new FragmentNetRequestCallback() {
                            @Override
                            protected void onFailed(HttpException httpException, String errtype, String errmsg) {

                            }

                            @Override
                            protected void onSucceeded(ObjectContainer result) {
                                ToastUtils.showToast("提醒成功");
                                // 0 marks the item as already notified, matching the "select" label
                                goods.setNeedNotice(0);
                                // Restyles the label passed in from the row with the grey select
                                // style, using the two-argument setLabelView.
                                CartInfo.Labs.setLabelView(textView, adapter.select);
                            }
                        });
            }
        });
        if (!(builder instanceof AlertDialog.Builder)) {
            builder.show();
        } else {
            VdsAgent.showAlertDialogBuilder(builder);
        }
    }
}
