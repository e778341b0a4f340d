/*
 * Lists the store's channels with a switch to open or close each one, a rename mode that saves all
 * editable names in one request, and an entry row that opens ShopChannelAdd. postLazyLoad loads
 * the list and, when the server allows more channels, appends a placeholder item, newChannel.
 * setEditMode removes that placeholder while renaming and puts it back afterwards, and the adapter
 * picks one of four row layouts from editMode and each item. Switch changes post at once and
 * revert the switch on failure; typed names are written into the items and sent by
 * openNetSettings. The title button first enters rename mode, then saves.
 */
package com.allerel.gui.fragment.shop;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.widget.AbsPullToRefreshListView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.gui.widget.TitleView;
import com.base.framework.net.ObjectContainer;
import com.google.gson.JsonObject;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.HolderDefault;
import com.allerel.obj.SimpleBaseSelect;

import java.util.ArrayList;

public class ShopChannels extends BaseFragment implements View.OnClickListener {
    private TitleView titleView;
    private AbsPullToRefreshListView listView;
    private ChannelsAdapter channelsAdapter;
    private ShopBean shopBean;
    private Channels channelData;

    //各 item 类型对应的布局
    private int[] itemLayouts = new int[]{R.layout.item_shop_channel, R.layout.item_shop_channel_1, R.layout.item_shop_channel_2, R.layout.item_shop_channel_3};

    /**
     * 0 is normal and 1 is rename. It selects the row types in ChannelsAdapter and what the title
     * button does.
     */
    private int editMode;
    private Channels newChannel;//添加自定义分类的入口项

    @Override
    protected boolean postLazyLoad() {
        NetUtils.newGetter(getContext())
                .addQueryStringParameter("storeId", shopBean.storeId)
                .send(ApiUrls.ministoreChannelsUrl, new FragmentNetRequestCallback() {
                    @Override
                    protected Class getClassT() {
                        return Channels.class;
                    }

                    @Override
                    protected void onSucceeded(ObjectContainer result) {
                        channelData = (Channels) result.getResult();
                        // Cleared on each load so a placeholder from an earlier response is never
                        // re-added by setEditMode.
                        newChannel = null;
                        if (channelData.channels != null) {

                            if (channelData.canAddChannel == 1) {//可添加分类
                                //添加自定义分类按钮
                                final Channels data = new Channels();
                                data.name = "";
                                data.type = 3;
                                channelData.channels.add(data);
                                newChannel = data;
                            } else {
                                //不可添加
                                titleView.showRightText();
                            }

                            // Replaces the rows with the new list, placeholder included.
                            channelsAdapter.clear();
                            channelsAdapter.addAll(channelData.channels);
                        } else {
                            showEmptyState(true);
                        }
                    }

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                        showEmptyState(true);
                    }
                });
        return true;
    }

    /**
     * Set when the add screen opens, so onFragmentResumed reloads the list after returning.
     */
    private boolean pendingLoad;//标记再次加载fragment时再加载一次

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        if (pendingLoad) {
            lazyLoad();
        }
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_shop_channels, null);
        listView = (AbsPullToRefreshListView) view.findViewById(R.id.list);

        titleView = createTitleView("分类管理");
        titleView.setRightText("修改名称");
        titleView.setRightButtonClickListener(this);

        channelsAdapter = new ChannelsAdapter();
        listView.setAdapter(channelsAdapter);

        return new RefreshLoadLayout(getContext(), titleView, view, null, null, null);
    }


    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Title button: with no channels it shows a toast; in normal mode it enters rename mode,
        // and in rename mode it saves.
        if (channelData == null || channelData.channels == null || channelData.channels.isEmpty()) {
            ToastUtils.showToast("没有数据");
        } else if (editMode == 0) {
            setEditMode(1);
        } else {
            openNetSettings();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // storeId for every request comes from this ShopBean, so it must be in the arguments under
        // data before the first load.
        shopBean = ((ShopBean) getArguments().getSerializable("data"));
    }


    private class ChannelsAdapter extends ArrayAdapter<Channels> {

        public ChannelsAdapter() {
            super(getHostActivity(), R.layout.item_shop_channel, R.id.tv1);
        }

        @Override
        public int getViewTypeCount() {
            // Four layouts, so getItemViewType must stay within 0..3, since its result indexes
            // itemLayouts.
            return itemLayouts.length;
        }

        @Override
        public int getItemViewType(int position) {
            // Normal mode gives 0 for a real channel and 1 for the item without channelId (the add
            // entry). Rename mode gives 3 for type-3 channels, whose name is editable, and 2 for
            // the rest.
            return editMode == 0 ? (getItem(position).channelId != null ? 0 : 1) : (getItem(position).type != 3 ? 2 : 3);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Rows are recycled per view type, so a reused view already has the layout for this
            // position; the holder is made once per inflated view.
            if (convertView == null) {
                convertView = layoutInflater.inflate(itemLayouts[getItemViewType(position)], null);
                convertView.setTag(new HolderDefault(convertView));
            }

            HolderDefault holder = (HolderDefault) convertView.getTag();
            final Channels data = getItem(position);
            // Holder fields are null when the row's layout lacks that view, so each part is filled
            // only where it exists.
            if (holder.tv1 != null) {
                holder.tv1.setText(editMode == 1 ? (data.name + "（默认分类无法编辑）") : data.name);
            }
            if (holder.par1 != null) {
                final Switch switchView = ((Switch) holder.par1);
                //复用的视图可能还挂着其他分类的监听
                switchView.setOnCheckedChangeListener(null);
                switchView.setChecked(data.isSelected());
                // The listener is kept on the item so saveChannelSwitch can reattach it after
                // reverting a failed change.
                data.listener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    @Instrumented
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                        VdsAgent.onCheckedChanged(this, compoundButton, isCheck);
                        saveChannelSwitch(switchView, data, isCheck);
                    }
                };
                switchView.setOnCheckedChangeListener(data.listener);
            } else {
                // Rows without a switch drop any listener the item held from another layout.
                data.listener = null;
            }
            if (holder.ed1 != null) {
                // A reused field may still carry another channel's watcher.
                if (holder.ed1.getTag() instanceof TextWatcher) {
                    holder.ed1.removeTextChangedListener((TextWatcher) holder.ed1.getTag());
                }
                // The old watcher is gone and the new one is not yet attached, so filling the
                // field does not write back into the item.
                holder.ed1.setText(data.name);
                // The typed name is kept on the item, so openNetSettings reads it from there.
                TextWatcher watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        data.name = s.toString();
                    }
                };
                holder.ed1.addTextChangedListener(watcher);
                // The watcher is parked in the tag so the next reuse of this field can remove it.
                holder.ed1.setTag(watcher);
            }

            // Only the add entry gets a click action. Recycling is per type, so other row types
            // never receive it.
            if (getItemViewType(position) == 1) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        //添加自定义分类
                        dismissLoadingDialog();
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Marks the list for reload on return and opens the add screen with this fragment's arguments.
     */
    private void dismissLoadingDialog() {
        pendingLoad = true;
        startFragment(ShopChannelAdd.class, getArguments());
    }

    /**
     * Posts the new open state right away. On success the item is updated so later redraws keep
     * it. On failure the switch is turned back with its listener detached, so the revert posts no
     * second request: switching on and then failing leaves the switch off with one request sent.
     */
    private void saveChannelSwitch(final Switch switchView, final Channels data, final boolean isCheck) {
        JsonObject obj = new JsonObject();
        obj.addProperty("storeId", shopBean.storeId);
        obj.addProperty("channelId", data.channelId);
        obj.addProperty("openOrClose", isCheck ? "1" : "0");
        NetUtils.newPoster(getContext())
                .setStringEntity(JsonUtils.toUrlParams(obj))
                .send(ApiUrls.ministoreChannelSwitchUrl, new FragmentNetRequestCallback() {
                    @Override
                    protected void onSucceeded(ObjectContainer result) {
                        ToastUtils.showToast("设置成功");
                        data.setSelected(isCheck);
                    }

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                        switchView.setOnCheckedChangeListener(null);
                        switchView.setChecked(!isCheck);
                        switchView.setOnCheckedChangeListener(data.listener);
                    }
                });

    }

    /**
     * Entering rename mode removes the placeholder from the adapter and from channelData. Leaving
     * it re-appends the placeholder to both, once.
     */
    private void setEditMode(int mode) {
        if (mode == 0) {
            titleView.setRightText("修改名称");
        } else {
            titleView.setRightText("保存");
        }

        if (mode == 1 && newChannel != null) {
            channelsAdapter.remove(newChannel);
            if (channelData != null && channelData.channels != null) {
                channelData.channels.remove(newChannel);
            }
        } else if (newChannel != null && channelData != null && channelData.channels != null && !channelData.channels.contains(newChannel)) {
            channelData.channels.add(newChannel);
            channelsAdapter.add(newChannel);
        }
        // Set before the redraw, since getItemViewType reads it to give every row the type for the
        // new mode.
        editMode = mode;
        channelsAdapter.notifyDataSetChanged();
    }

    /**
     * Runs only in rename mode, when the placeholder is out of the list, so only type-3 channels
     * from the server are collected. Any empty name stops the save with a toast.
     */
    private void openNetSettings() {
        String names = "";

        for (Channels channel : channelData.channels) {
            if (channel.type != 3) {
                continue;
            }
            String name = channel.name;
            if (TextUtils.isEmpty(name)) {
                ToastUtils.showToast("请输入分类名称！");
                return;
            }

            // Builds id:name pairs, each with a leading comma, e.g. channels 7 Tea and 9 Cups give
            // ,7:Tea,9:Cups; the first comma is cut below, leaving 7:Tea,9:Cups.
            names += "," + channel.channelId + ":" + name;
        }

        // No editable channel means nothing to send, so it just leaves rename mode.
        if (TextUtils.isEmpty(names)) {
            setEditMode(0);
            return;
        }

        names = names.substring(1);

        showLoading();

        JsonObject obj = new JsonObject();
        obj.addProperty("storeId", shopBean.storeId);
        obj.addProperty("channels", names);
        NetUtils.newPoster(getContext())
                .setStringEntity(JsonUtils.toUrlParams(obj))
                .send(ApiUrls.ministoreBatchUpdateChannelUrl, new FragmentNetRequestCallback() {
                    @Override
                    protected void onSucceeded(ObjectContainer result) {
                        ToastUtils.showToast("保存成功");
                        // Leaves rename mode first, which re-adds the old placeholder, then
                        // reloads, which replaces the whole list.
                        setEditMode(0);
                        lazyLoad();
                    }

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {

                    }
                });

    }

    /**
     * One class serves three roles: the response wrapper (channels, sorts, canAddChannel), a
     * channel row (name, channelId, open state, type) and a sort option (title, paramName).
     */
    public static class Channels extends SimpleBaseSelect {
        String name;
        String channelId;
        /**
         * transient keeps this UI listener out of Java and Gson serialization.
         */
        transient CompoundButton.OnCheckedChangeListener listener;
        String open;
        int hasSelected;

        int type;//为 3 时在编辑模式下可修改名称

        int canAddChannel;//可再添加分类

        /**
         * A channel counts as open when either field says so; setSelected writes both to keep them
         * equal.
         */
        @Override
        public boolean isSelected() {
            return "1".equals(open) || hasSelected == 1;
        }

        @Override
        public void setSelected(boolean selected) {
            if (selected) {
                open = "1";
                hasSelected = 1;
            } else {
                open = "0";
                hasSelected = 0;
            }
        }

        /**
         * Read only on top-level response objects: channels from the channel request here and in
         * ShelveGoodsFragment, and sorts from the sort-options request in ShelveGoodsFragment.
         */
        ArrayList<Channels> channels;
        ArrayList<Channels> sorts;
        String title;
        String paramName;


    }
}
