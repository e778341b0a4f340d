/*
 * Lists a store's off-shelf goods, with a title button that either sorts or leaves manage mode and
 * a bottom bar for select-all and bulk actions. The list, its URL and its mode live in the
 * inherited goodsList adapter, and shopBean supplies the store id used in every request. Sort
 * options are fetched into sortChannels and shown as a dialog, and the choice rewrites the list
 * URL and reloads page one. Mode 0 is the normal list and mode 1 the manage list. onViewCreated
 * wires views built in createContentView, so that method must have run first.
 */
package com.allerel.gui.fragment.shop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.HtmlUtil;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ViewUtils;
import com.base.framework.gui.widget.AbsPullToRefreshListView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.gui.widget.TitleView;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.manager.ApiUrls;

import java.util.ArrayList;

public class OffGoodsFragment extends ShopGoodsParFragment implements View.OnClickListener {
    private TitleView titleView;
    private AbsPullToRefreshListView listView;
    private View bottomManageBar;
    /**
     * Cached sort options. It stays null until a fetch succeeds, so a failed fetch is retried on
     * the next sort tap.
     */
    private ShopChannels.Channels sortChannels;

    private void setSortTitleButton() {
        titleView.setRightText("排序");
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_paixu);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to its
        // natural size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        titleView.getRightTextView().setCompoundDrawables(drawable, null, null, null);
        titleView.getRightTextView().setCompoundDrawablePadding(DensityUtils.dp2px(5.0F));
    }

    /**
     * Clears the icon and padding left by setSortTitleButton so that only the text remains.
     */
    private void setEditTitleButton() {
        titleView.setRightText("退出编辑");
        titleView.getRightTextView().setCompoundDrawables(null, null, null, null);
        titleView.getRightTextView().setCompoundDrawablePadding(0);
    }

    private void onSortClicked() {
        // With no cached options, the fetch is told to open the dialog when it returns; otherwise
        // the dialog opens at once.
        if (sortChannels == null) {
            fetchSortChannels(true);
        } else {
            showSortDialog();
        }
    }

    private void showSortDialog() {
        // Does nothing while options are missing. Dialog item i maps to sorts.get(i).
        if (sortChannels == null || sortChannels.sorts == null) return;
        String[] items = new String[sortChannels.sorts.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = sortChannels.sorts.get(i).title;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setTitle("请选择排序方式").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialogInterface, int i) {
                VdsAgent.onClick(this, dialogInterface, i);
                ShopChannels.Channels channels = sortChannels.sorts.get(i);
                // The choice replaces the whole URL: a paramName of p gives the off-items URL
                // followed by ?rank=p&storeId=<storeId>. The list then reloads from page 1.
                goodsList.setUrl(ApiUrls.ministoreItemOffItemsUrl + "?rank=" + channels.paramName + "&storeId=" + shopBean.storeId);
                goodsList.loadData(1);
            }
        });
        if (!(builder instanceof AlertDialog.Builder)) {
            builder.show();
        } else {
            VdsAgent.showAlertDialogBuilder(builder);
        }
    }

    /**
     * Stores the fetched channel info in the inherited channelInfo field and opens the channel
     * dialog with data only when show is true. Failures are ignored.
     */
    private void fetchChannelsThenLoad(final boolean show, final ArrayList<ShopGoods> data) {
        showLoading();
        NetUtils.newGetter(getContext()).addQueryStringParameter("storeId", shopBean.storeId)
                .send(ApiUrls.ministoreChannelsUrl, new FragmentNetRequestCallback() {
                    @Override
                    protected void hideEmpty() {
                    }

                    @Override
                    protected void onSucceeded(ObjectContainer objectContainer) {
                        channelInfo = (ShopChannels.Channels) objectContainer.getResult();
                        if (show) {
                            showChannelDialog(data);
                        }
                    }

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                    }

                    @Override
                    protected Class getClassT() {
                        return ShopChannels.Channels.class;
                    }
                });
    }

    /**
     * Leaving manage mode also shows manageAll again, since its own click hid it on the way in.
     */
    private void setManageMode(boolean on) {
        if (on) {
            setEditTitleButton();
            goodsList.setMode(1);
        } else {
            setSortTitleButton();
            goodsList.setMode(0);
            bottomManageBar.findViewById(R.id.manageAll).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches sort options into sortChannels; show decides whether the dialog opens on success.
     * Failures leave sortChannels unchanged.
     */
    private void fetchSortChannels(final boolean show) {
        NetUtils.newGetter(getContext()).addQueryStringParameter("storeId", shopBean.storeId).send(ApiUrls.ministoreItemShelveHeaderUrl, new FragmentNetRequestCallback() {
            @Override
            protected void onSucceeded(ObjectContainer objectContainer) {
                sortChannels = (ShopChannels.Channels) objectContainer.getResult();
                if (show) {
                    showSortDialog();
                }
            }

            @Override
            protected void hideEmpty() {
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {

            }

            @Override
            protected Class getClassT() {
                return ShopChannels.Channels.class;
            }
        });
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater l, ViewGroup root, Bundle savedInstanceState) {
        titleView = createTitleView("下架商品管理");
        View view = l.inflate(R.layout.fm_shop_channels, null);
        listView = (AbsPullToRefreshListView) view.findViewById(R.id.list);
        bottomManageBar = l.inflate(R.layout.bottom_goods_manage, null);
        // The bottom manage bar is handed to RefreshLoadLayout together with the list view.
        RefreshLoadLayout content = new RefreshLoadLayout(getHostActivity(), titleView, view, bottomManageBar, listView, null);

        goodsList = new ShopGoodsAdapter(this, content, listView, shopBean) {
            @Override
            public void checkChange(int c, int total) {
                // checkAll is checked only when every row is selected: 5 of 5 checks it, while 3
                // of 5 unchecks it and the label shows 3.
                if (c == total) {
                    ViewUtils.setViewCheckedDeep(bottomManageBar.findViewById(R.id.checkAll), true, true);
                } else {
                    ViewUtils.setViewCheckedDeep(bottomManageBar.findViewById(R.id.checkAll), false, true);
                }
                ((TextView) bottomManageBar.findViewById(R.id.tvAll)).setText(HtmlUtil.parseHtml("全选 <font color='#7C7C7C'>(" + c + "款)</font>"));
            }
        };
        // The first URL carries only storeId. A sort choice later replaces it with a URL that
        // includes rank.
        goodsList.setUrl(ApiUrls.ministoreItemOffItemsUrl + "?storeId=" + shopBean.storeId);
        content.setRefreshLoadListener(goodsList);
        listView.setAdapter(goodsList);
        return content;
    }

    @Override
    protected boolean postLazyLoad() {
        // Prefetches channel and sort options without opening any dialog, while the first page
        // loads.
        fetchChannelsThenLoad(false, null);
        fetchSortChannels(false);
        goodsList.loadData(1);
        return false;
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        // The flag is cleared before reloading so that each time it is set leads to exactly one
        // reload.
        if (needRefresh) {
            needRefresh = false;
            goodsList.loadData(1);
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // The title button follows the list mode: it sorts in mode 0 and leaves manage mode in any
        // other mode.
        if (goodsList.getMode() == 0) {
            onSortClicked();
        } else {
            setManageMode(false);
        }
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The manageAll button hides itself before entering manage mode, and leaving through the
        // title button shows it again.
        bottomManageBar.findViewById(R.id.manageAll).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                bottomManageBar.findViewById(R.id.manageAll).setVisibility(View.GONE);
                setManageMode(true);
            }
        });
        titleView.setRightButtonClickListener(this);
        // The title starts as the sort button, which matches the list's initial mode 0.
        setSortTitleButton();

        bottomManageBar.findViewById(R.id.checkAll).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Toggles the selected state and then reads it back, so the adapter receives the
                // new value.
                ViewUtils.setViewCheckedDeep(view, !view.isSelected(), true);
                goodsList.setSelectAll(view.isSelected());
            }
        });

        bottomManageBar.findViewById(R.id.tvDel).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                deleteSelected();
            }
        });

        bottomManageBar.findViewById(R.id.tvOff).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                openNetSettings();
            }
        });
    }

}
