/*
 * First step of adding goods to a store: it lists the store's channels as a single-choice grid and
 * submits the chosen one. postLazyLoad fetches the channels for the storeId argument into the
 * shared channels list. The adapter then builds one list row whose grid reads that list directly.
 * Each tap changes the selection flags on the channel objects and refreshes the bottom button.
 * Pressing that button posts the storeId and the selected channelId, and on success opens
 * GoodsAddSelect with the same arguments.
 */
package com.allerel.gui.fragment.shop;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ViewUtils;
import com.base.framework.gui.widget.AbsPullToRefreshListView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.ObjectContainer;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.adapter.GeneralAdapter;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.widget.TitleAlphaChangeView;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.BaseSelect;
import com.allerel.obj.HolderDefault;
import com.allerel.obj.SimpleBaseSelect;

import java.util.ArrayList;

public class GoodsAddCategory extends BaseFragment {
    /**
     * Shared by the grid adapter, updateBottomButton and the submit step. The selection is stored
     * as flags on these items rather than as an index.
     */
    ArrayList<ShopChannels.Channels> channels = new ArrayList<>();
    AbsPullToRefreshListView listView;
    Adapter adapter;
    /**
     * Created on the first buildView call and reused afterwards, so it always reads the current
     * channels list.
     */
    BaseAdapter gridAdapter;
    /**
     * Built in openNetSettings before createContentView passes it to the layout;
     * updateBottomButton dereferences it.
     */
    View bottomView;
    TitleAlphaChangeView titleView;

    /**
     * Submits the selection. The loading indicator is shown before the check, and it is hidden
     * again at once if nothing is selected.
     */
    private void dismissLoadingDialog() {
        showLoading();
        ArrayList<? extends BaseSelect> baseSelects = SimpleBaseSelect.getSelect(channels);
        // The button is normally disabled when nothing is selected, but this check still keeps
        // get(0) off an empty list.
        if (baseSelects.isEmpty()) hideLoading();
        else {
            JsonObject dataJson = new JsonObject();
            dataJson.addProperty("storeId", getArguments().getString("storeId"));
            // getSelect returns BaseSelect elements, hence the cast. Because taps keep at most one
            // channel selected, index 0 is the chosen one.
            dataJson.addProperty("channelId", ((ShopChannels.Channels)baseSelects.get(0)).channelId);
            NetUtils.newPoster(getContext())
                    .setStringEntity(JsonUtils.toUrlParams(dataJson))
                    .send(ApiUrls.ministoreItemSelectChannelUrl, new FragmentNetRequestCallback() {
                        @Override
                        protected void onFailed(HttpException httpException, String errtype, String errmsg) {

                        }

                        @Override
                        protected void onSucceeded(ObjectContainer container) {
                            // The same arguments bundle is forwarded, so the next step still has
                            // storeId.
                            Bundle arguments = getArguments();
                            startFragment(GoodsAddSelect.class, arguments);
                        }
                    });
        }

    }

    private void addStepHeader() {
        View view = layoutInflater.inflate(R.layout.header_shop_step, null);
        // Passing false keeps the header from being selectable. createContentView calls this
        // before setAdapter, which older platform versions require for header views.
        listView.addHeaderView(view, null, false);
        ((TextView) view.findViewById(R.id.step)).setText("第1步");
        ((TextView) view.findViewById(R.id.desc)).setText("您想把商品添加到微信小店铺的哪些分类中去？");
        ((ImageView) view.findViewById(R.id.img)).setImageResource(R.mipmap.bg_tianjiashangpin);
    }

    private void updateBottomButton() {
        // The button is enabled when at least one channel is selected.
        if (SimpleBaseSelect.getSelect(channels).isEmpty()) {
            bottomView.findViewById(R.id.bottom2).setEnabled(false);
        } else {
            bottomView.findViewById(R.id.bottom2).setEnabled(true);
        }
    }

    /**
     * Holds a single list row, added in addAll, whose grid shows every channel.
     */
    class Adapter extends GeneralAdapter {
        @Override
        public void buildView(int i, AdapterItem ai, View convertView, HolderDefault holder) {
            // The grid adapter is built lazily here because buildView is the first place that has
            // the row's grid view.
            if (gridAdapter == null) {
                gridAdapter = new BaseAdapter() {
                    @Override
                    public int getCount() {
                        return channels.size();
                    }

                    @Override
                    public ShopChannels.Channels getItem(int i) {
                        return channels.get(i);
                    }

                    @Override
                    public long getItemId(int i) {
                        return i;
                    }

                    @NonNull
                    @Override
                    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                        // Recycled cells keep their inflated layout, and the text, checked state
                        // and listener are reset on every call.
                        if (convertView == null) convertView = layoutInflater.inflate(R.layout.item_vote_discount1, null);
                        ((TextView) convertView.findViewById(R.id.tv1)).setText(getItem(position).name);
                        // The cell's checked look follows the item's selection flag.
                        ViewUtils.setViewCheckedDeep(convertView, getItem(position).isSelected(), false);
                        convertView.findViewById(R.id.tv1).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // single choice: clear all, then select the tapped channel
                                SimpleBaseSelect item = getItem(position);
                                SimpleBaseSelect.setAll(channels, false);
                                item.setSelected(true);
                                updateBottomButton();
                                // This redraws every cell, so the previously selected one shows as
                                // unchecked.
                                notifyDataSetChanged();
                            }
                        });
                        return convertView;
                    }
                };
            }
            ((GridView) convertView.findViewById(R.id.grid)).setAdapter(gridAdapter);
        }

        @Override
        public View createView(int i, LayoutInflater layoutInflater, ViewGroup viewGroup) {
            View view = layoutInflater.inflate(R.layout.item_vote_discount, null);
            // The row's title is hidden and its description is fixed text.
            view.findViewById(R.id.title).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.desc)).setText("商品将在您选择的分类中展示");
            return view;
        }

        @Override
        public void addAll(ArrayList list) {
            clear();
            listItem.add(new AdapterItem(0, null, null));
            notifyDataSetChanged();
            updateBottomButton();
        }
    }

    private void openNetSettings() {
        // Inflated here so that it exists before the list and the layout are built.
        bottomView = layoutInflater.inflate(R.layout.bottom_goods_select, null);
        bottomView.findViewById(R.id.tvMain).setVisibility(View.GONE);
        bottomView.findViewById(R.id.bottom1).setVisibility(View.GONE);
        // bottom2 is the submit button; its enabled state is managed by updateBottomButton.
        bottomView.findViewById(R.id.bottom2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissLoadingDialog();
            }
        });
        bottomView.setVisibility(View.VISIBLE);
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run first, because bottomView is passed to the layout below.
        openNetSettings();
        listView = new AbsPullToRefreshListView(getContext());
        listView.setBackgroundColor(0xffffffff);
        listView.setDivider(null);
        listView.setSelector(new ColorDrawable(0));
        listView.setCacheColorHint(0);
        // The header is added before setAdapter is called below.
        addStepHeader();

        adapter = new Adapter();
        listView.setAdapter(adapter);

        // The title view wraps listView and is passed as the content, so the layout's own title
        // slot is null.
        titleView = new TitleAlphaChangeView(getContext(), "", listView);

        titleView.setChangeOffset(DensityUtils.dpToPx(20.0F));
        titleView.setChangeHeight(DensityUtils.dpToPx(295.0F));
        titleView.setChangeBottomOffset(DensityUtils.dpToPx(200.0F));




        return new RefreshLoadLayout(getContext(), null, titleView, bottomView, null, null);
    }

    @Override
    protected boolean postLazyLoad() {
        // Sent again on every lazy load, since nothing guards against a repeat.
        NetUtils.newGetter(getContext())
                .addQueryStringParameter("storeId", getArguments().getString("storeId"))
                .send(ApiUrls.ministoreItemChannelsUrl, new FragmentNetRequestCallback() {
            @Override
            protected Class getClassT() {
                // The same class is used for the wrapper, and its channels field holds the list of
                // items.
                return ShopChannels.Channels.class;
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                showEmptyState(true);
            }

            @Override
            protected void onSucceeded(ObjectContainer container) {
                ShopChannels.Channels obj = (ShopChannels.Channels) container.getResult();
                // A null result or an empty channel list shows the empty state instead of the
                // grid.
                if (obj != null && obj.channels != null && !obj.channels.isEmpty()) {
                    // New channels are appended to the list without clearing it first, so a
                    // repeated successful load adds the same channels again.
                    channels.addAll(obj.channels);
                    // Rebuilds the single grid row and refreshes the button state; the null
                    // argument is ignored.
                    adapter.addAll(null);
                } else {
                    showEmptyState(true);
                }
            }
        });
        return true;
    }
}
