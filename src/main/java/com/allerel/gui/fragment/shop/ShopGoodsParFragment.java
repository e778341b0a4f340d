/*
 * Shared base for shop goods list pages that shelve, delete or take items off the shelf, either
 * one at a time or for the adapter's current selection. Each action joins the items' storeItemIds
 * with commas and posts them. On success it removes those items from the adapter's full list,
 * reloads page 1 if the list is now empty, and refreshes the view. Shelving first asks for a
 * channel, taking items off the shelf first asks for confirmation, and deleting posts at once.
 * goodsList and channelInfo are not assigned here and must be set before these actions run.
 */
package com.allerel.gui.fragment.shop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.common.tools.DensityUtils;
import com.base.common.tools.HtmlUtil;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.net.ObjectContainer;
import com.google.gson.JsonObject;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.manager.ApiUrls;

import java.util.ArrayList;

public abstract class ShopGoodsParFragment extends BaseFragment {
    protected ShopBean shopBean;
    /**
     * Adapter whose selection feeds the batch actions. Several methods take a parameter that is
     * also named goodsList, so they reach this field through ShopGoodsParFragment.this.
     */
    protected ShopGoodsAdapter goodsList;
    protected ShopChannels.Channels channelInfo;
    /**
     * Set to true when the edit screen is opened; this class never reads it.
     */
    protected boolean needRefresh;


    protected void deleteSelected() {
        deleteGoodsList(goodsList.getSelectGoods());
    }

    protected void confirmOffShelfSelected() {
        confirmOffShelf(goodsList.getSelectGoods());
    }

    /**
     * Wraps the single item in a one-element list so the same batch path handles both single and
     * batch shelving.
     */
    protected void shelveGoods(ShopGoods shopGoods) {
        ArrayList<ShopGoods> goodsList = new ArrayList<>();
        goodsList.add(shopGoods);
        shelveGoodsList(goodsList);
    }


    protected void shelveGoodsList(final ArrayList<ShopGoods> goodsList) {
        showChannelDialog(goodsList);
    }

    /**
     * Reached only after the channel dialog, which has already rejected an empty list. With an
     * empty list, join would stay empty and substring(1) would throw.
     */
    protected void shelveToChannel(final ArrayList<ShopGoods> goodsList, ShopChannels.Channels channels) {
        JsonObject jsonObject = new JsonObject();
        String join = "";
        for (ShopGoods goods : goodsList) {
            join += "," + goods.getStoreItemId();
        }
        jsonObject.addProperty("storeItemIds", join.substring(1));
        jsonObject.addProperty("channelId", channels.channelId);
        showLoading();
        NetUtils.newPoster(getContext())
                .setStringEntity(JsonUtils.toUrlParams(jsonObject))
                .send(ApiUrls.ministoreItemShelveUrl, new FragmentNetRequestCallback() {

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                    }

                    @Override
                    protected void onSucceeded(ObjectContainer oc) {
                        ToastUtils.showToast("上架成功！");
                        // removeAll matches entries by equals, so the adapter must hold the same
                        // objects or equal ones. If nothing is left, page 1 is reloaded instead of
                        // leaving the list empty.
                        ShopGoodsParFragment.this.goodsList.getAllGoods().removeAll(goodsList);
                        if (ShopGoodsParFragment.this.goodsList.getAllGoods().isEmpty()) {
                            ShopGoodsParFragment.this.goodsList.loadData(1);
                        }
                        ShopGoodsParFragment.this.goodsList.notifyDataSetChanged();
                    }
                });
    }


    protected void editGoods(ShopGoods shopGoods) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", shopGoods);
        // The store id travels as "id", which ShopGoodsEdit sends as storeId. The item travels as
        // "data", which puts the edit screen into update mode.
        bundle.putString("id", shopBean.storeId);
        startFragment(ShopGoodsEdit.class, bundle);
        needRefresh = true;
    }


    /**
     * Builds one selectable text view per channel, with the first one preselected. When the
     * confirm button is pressed, the list is shelved to the channel whose view is selected.
     */
    protected void showChannelDialog(final ArrayList<ShopGoods> goodsList) {
        if (goodsList.isEmpty()) {
            ToastUtils.showToast("没有选中任何商品");
            return;
        }
        LinearLayout view1 = (LinearLayout) layoutInflater.inflate(R.layout.dialog_select_channel, null);
        // Kept in an array so each click listener can clear every option before selecting its own,
        // which makes the choice single-select.
        TextView[] textViews = new TextView[channelInfo.channels.size()];


        for (int i = 0; i < channelInfo.channels.size(); i++) {
            TextView view = (TextView) layoutInflater.inflate(R.layout.dialog_select_channel_item, null);
            view1.addView(view, DensityUtils.dip2px(124), DensityUtils.dip2px(33));
            // This local shadows the field, so the channel list is read through this.channelInfo.
            ShopChannels.Channels channelInfo = this.channelInfo.channels.get(i);
            textViews[i] = view;
            textViews[i].setVisibility(View.VISIBLE);
            textViews[i].setText(channelInfo.name);

            if (i == 0) {
                textViews[i].setSelected(true);
            }

            textViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    for (TextView view : textViews) {
                        view.setSelected(false);
                    }
                    v.setSelected(true);
                }
            });

            // The tag carries the channel object, so the confirm handler can read it back from the
            // selected view.
            textViews[i].setTag(channelInfo);

        }
        // The positive slot holds the cancel label with no action; the negative slot holds the
        // confirm label that starts shelving.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext())
                .setView(view1)
                .setPositiveButton("取消", null)
                .setNegativeButton(HtmlUtil.parseHtml("<font color='#ff6a3c'>确定</font>"), new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        // Only the first selected view is used. With no channels, no view is
                        // selected and the confirm button does nothing.
                        for (TextView view : textViews) {
                            if (view.isSelected()) {
                                shelveToChannel(goodsList, (ShopChannels.Channels) view.getTag());
                                break;
                            }
                        }
                    }
                });
        // alertDialog is always a Builder here, so the dialog is always shown through
        // VdsAgent.showAlertDialogBuilder.
        if (!(alertDialog instanceof AlertDialog.Builder)) {
            alertDialog.show();
        } else {
            VdsAgent.showAlertDialogBuilder(alertDialog);
        }
    }


    /**
     * 删除一个选中的商品
     */
    protected void deleteGoods(ShopGoods shopGoods) {
        ArrayList<ShopGoods> goodsList = new ArrayList<>();
        goodsList.add(shopGoods);
        deleteGoodsList(goodsList);
    }

    /**
     * 删除选中的商品
     */
    protected void deleteGoodsList(final ArrayList<ShopGoods> goodsList) {


        // Unlike taking goods off the shelf, deletion has no confirmation dialog; this empty check
        // is the only guard before posting.
        if (goodsList.isEmpty()) {
            ToastUtils.showToast("没有选中任何商品");
            return;
        }

        JsonObject jsonObject = new JsonObject();
        String join = "";
        for (ShopGoods goods : goodsList) {
            join += "," + goods.getStoreItemId();
        }
        jsonObject.addProperty("storeItemIds", join.substring(1));


        showLoading();
        NetUtils.newPoster(getContext())
                .setStringEntity(JsonUtils.toUrlParams(jsonObject))
                .send(ApiUrls.ministoreItemDeleteUrl, new FragmentNetRequestCallback() {

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                    }

                    @Override
                    protected void onSucceeded(ObjectContainer oc) {

                        ToastUtils.showToast("删除成功！");
                        ShopGoodsParFragment.this.goodsList.getAllGoods().removeAll(goodsList);
                        if (ShopGoodsParFragment.this.goodsList.getAllGoods().isEmpty()) {
                            ShopGoodsParFragment.this.goodsList.loadData(1);
                        }
                        ShopGoodsParFragment.this.goodsList.notifyDataSetChanged();

                    }
                });
    }

    /**
     * 下架单个商品
     */
    protected void offShelfGoods(ShopGoods shopGoods) {
        ArrayList<ShopGoods> goodsList = new ArrayList<>();
        goodsList.add(shopGoods);
        confirmOffShelf(goodsList);
    }

    /**
     * 提示下架商品
     */
    protected void confirmOffShelf(final ArrayList<ShopGoods> goodsList) {
        if (goodsList.isEmpty()) {
            ToastUtils.showToast("没有选中数据");
            return;
        }
        // Only the "下架" button calls offShelfList; "再想想" closes the dialog without doing anything.
        AlertDialog.Builder alertBuilders = new AlertDialog.Builder(getContext())
                .setTitle("您确定要下架选择的商品么")
                .setPositiveButton("再想想", null)
                .setNegativeButton("下架", new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        offShelfList(goodsList);
                    }
                });
        if (!(alertBuilders instanceof AlertDialog.Builder)) {
            alertBuilders.show();
        } else {
            VdsAgent.showAlertDialogBuilder(alertBuilders);
        }
    }

    /**
     * 下架商品
     */
    protected void offShelfList(final ArrayList<ShopGoods> goodsList) {
        // There is no empty check here. This method is reached through confirmOffShelf, which
        // rejects an empty list; an empty list would make substring(1) throw.
        JsonObject jsonObject = new JsonObject();
        String join = "";
        for (ShopGoods goods : goodsList) {
            join += "," + goods.getStoreItemId();
        }
        jsonObject.addProperty("storeItemIds", join.substring(1));

        showLoading();
        NetUtils.newPoster(getContext())
                .setStringEntity(JsonUtils.toUrlParams(jsonObject))
                .send(ApiUrls.ministoreItemOffUrl, new FragmentNetRequestCallback() {

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                    }

                    @Override
                    protected void onSucceeded(ObjectContainer oc) {
                        ToastUtils.showToast("下架成功！");
                        ShopGoodsParFragment.this.goodsList.getAllGoods().removeAll(goodsList);
                        if (ShopGoodsParFragment.this.goodsList.getAllGoods().isEmpty()) {
                            ShopGoodsParFragment.this.goodsList.loadData(1);
                        }
                        ShopGoodsParFragment.this.goodsList.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // editGoods later reads shopBean.storeId, so "data" must hold a ShopBean before any item
        // is edited.
        shopBean = (ShopBean) getArguments().getSerializable("data");
    }

    protected void openNetSettings() {

        // Sends the adapter's current selection into the shelve flow, which shows the channel
        // dialog, or a toast when nothing is selected.
        shelveGoodsList(goodsList.getSelectGoods());
    }

}
