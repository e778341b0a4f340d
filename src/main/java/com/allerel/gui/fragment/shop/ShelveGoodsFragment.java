/*
 * Shows a store's on-shelf goods as one swipeable tab per channel, with a sort choice shared by
 * all tabs and a manage mode for taking selected goods off shelf. postLazyLoad starts two GETs:
 * one for the sort options, cached in sortData, and one for the channel list, which builds one
 * ShopGoodsAdapter and page per channel and loads the first. goodsList is the adapter of the
 * visible tab, and page changes, sorting, resume refreshes and the bottom bar all act through it.
 * The title's right button opens the sort dialog in normal mode and leaves manage mode otherwise,
 * and paging is locked while managing.
 */
package com.allerel.gui.fragment.shop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.HtmlUtil;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.base.common.tools.ViewUtils;
import com.base.framework.gui.widget.AbsPullToRefreshListView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.gui.widget.TitleView;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.widget.TabViewPager;
import com.allerel.manager.ApiUrls;

public class ShelveGoodsFragment extends ShopGoodsParFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * One adapter per channel, in channel order: index i matches tab i of tabViewPager and
     * channelInfo.channels.get(i).
     */
    private ShopGoodsAdapter[] listAdapters;//每个分类的商品
    private TitleView titleView;
    /**
     * 管理界面底部布局
     */
    private View managerDelete;
    private TabViewPager tabViewPager;
    /**
     * Response of the sort-options request. It stays null until that request succeeds, and its
     * sorts list supplies the dialog rows.
     */
    private ShopChannels.Channels sortData;//商品排序数据


    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The title, the bottom manage bar and the tab pager are kept in fields because
        // onViewCreated, addChannelPage and setManageMode reach them directly later.
        titleView = createTitleView("在架商品管理");
        managerDelete = inflater.inflate(R.layout.bottom_goods_manage, null);
        tabViewPager = new TabViewPager(getContext());
        return new RefreshLoadLayout(getHostActivity(), titleView, tabViewPager, managerDelete, null, null);
    }

    /**
     * Fetches the store's channels. An empty or missing list and a failed request both go to
     * showEmpty, because showEmptyState is silenced in this class.
     */
    private void loadChannels() {
        showLoading();
        NetUtils.newGetter(getContext())
                .addQueryStringParameter("storeId", shopBean.storeId)
                .send(ApiUrls.ministoreChannelsUrl, new FragmentNetRequestCallback() {
                    @Override
                    protected Class getClassT() {
                        return ShopChannels.Channels.class;
                    }

                    @Override
                    protected void onSucceeded(ObjectContainer result) {
                        channelInfo = (ShopChannels.Channels) result.getResult();

                        if (channelInfo.channels == null || channelInfo.channels.isEmpty()) {
                            showEmpty(true);
                        } else {
                            setupChannelPages();
                        }
                    }

                    @Override
                    protected void hideEmpty() {
                        //防止父类隐藏emptyview
                    }

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                        showEmpty(true);
                    }
                });
    }

    /**
     * Precondition: channelInfo.channels is non-empty, which loadChannels checks, since index 0 is
     * read right after the loop. The page listener is added last so no page event arrives before
     * every adapter exists.
     */
    private void setupChannelPages() {

        listAdapters = new ShopGoodsAdapter[channelInfo.channels.size()];

        for (int i = 0; i < channelInfo.channels.size(); i++) {
            ShopChannels.Channels channel = channelInfo.channels.get(i);
            addChannelPage(i, channel.name, channel.channelId);
        }
        goodsList = listAdapters[0];
        goodsList.loadData(1);

        tabViewPager.getViewPager().addOnPageChangeListener(this);
    }


    /**
     * Normal-mode look of the title's right button: the sort label with its icon drawn left of the
     * text, 5 dp apart.
     */
    private void showSortButton() {
        titleView.setRightText("排序");
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_paixu);
        // Uses the icon's own minimum width and height.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        titleView.getRightTextView().setCompoundDrawables(drawable, null, null, null);
        titleView.getRightTextView().setCompoundDrawablePadding(DensityUtils.dp(5.0F));
    }

    /**
     * Manage-mode look: the exit label with the icon and its padding removed, so nothing of the
     * sort button remains.
     */
    private void showEditButton() {
        titleView.setRightText("退出编辑");
        titleView.getRightTextView().setCompoundDrawables(null, null, null, null);
        titleView.getRightTextView().setCompoundDrawablePadding(0);
    }

    /**
     * Sort options load lazily. If the startup request has not filled sortData, this fetches them
     * and opens the dialog on success; otherwise the dialog opens at once.
     */
    private void requestSortDialog() {
        if (sortData == null) {
            loadSortOptions(true);
        } else {
            showSortDialog();
        }
    }

    private void showSortDialog() {
        if (sortData == null || sortData.sorts == null) {
            return;
        }

        final ShopChannels.Channels data = sortData;

        String[] items = new String[data.sorts.size()];
        for (int i = 0; i < data.sorts.size(); i++) {
            items[i] = data.sorts.get(i).title;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext())
                .setTitle("请选择排序方式")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialogInterface, int i) {
                        VdsAgent.onClick(this, dialogInterface, i);
                        ShopChannels.Channels sort = sortData.sorts.get(i);

                        // The chosen rank applies to every tab, not just the visible one. Each
                        // adapter's query is rebuilt, e.g. storeId 12, channel 5 and paramName
                        // price give ?storeId=12&channelId=5&rank=price, and each adapter's isLoad
                        // flag is cleared; only the visible tab reloads here.
                        for (int j = 0; j < channelInfo.channels.size(); j++) {
                            ShopChannels.Channels channel = channelInfo.channels.get(j);

                            listAdapters[j].setParams("?storeId=" + shopBean.storeId + "&channelId=" + channel.channelId + "&rank=" + sort.paramName);
                            listAdapters[j].isLoad = false;
                        }

                        goodsList.loadData(1);
                    }
                });
        if (dialog instanceof AlertDialog.Builder) {
            VdsAgent.showAlertDialogBuilder(dialog);
        } else {
            dialog.show();
        }
    }

    /**
     * Builds the page for channel index: its own list, tab label and RefreshLoadLayout, and an
     * adapter that requests the shelved-items URL filtered by store and channel. The adapter is
     * stored before it is wired in, since the layout, the empty view and the list all take it from
     * listAdapters[index].
     */
    private void addChannelPage(final int index, String channelName, String channelId) {
        AbsPullToRefreshListView listView = (AbsPullToRefreshListView) layoutInflater.inflate(R.layout.list_order_table, null);

        TextView headerView = (TextView) layoutInflater.inflate(R.layout.layout_view_pager_tab_view, null);
        headerView.setText(channelName);

        //分类
        RefreshLoadLayout layout = new RefreshLoadLayout(hostContext, null, listView, null, listView, null);
        listAdapters[index] = new ShopGoodsAdapter(this, layout, listView, shopBean) {
            @Override
            public void checkChange(int check, int total) {
                // Keeps the bottom bar in step with the list selection. The select-all box is
                // checked only when every item is selected, and the label shows the count, e.g. 3
                // of 10 gives an unchecked box and (3款). With 0 of 0 the box is checked.
                if (check == total) {
                    ViewUtils.setViewCheckedDeep(managerDelete.findViewById(R.id.checkAll), true, true);
                } else {
                    ViewUtils.setViewCheckedDeep(managerDelete.findViewById(R.id.checkAll), false, true);
                }
                ((TextView) managerDelete.findViewById(R.id.tvAll))
                        .setText(HtmlUtil.parseHtml("全选 <font color='#7C7C7C'>(" + check + "款)</font>"));
            }
        };
        listAdapters[index].setUrl(ApiUrls.ministoreItemShelveItemsUrl);
        listAdapters[index].setParams("?storeId=" + shopBean.storeId + "&channelId=" + channelId);
        layout.setRefreshLoadListener(listAdapters[index]);
        addEmptyView(listView, listAdapters[index]);
        listView.setAdapter(listAdapters[index]);

        // Tab position equals index, matching listAdapters, which onPageSelected relies on.
        tabViewPager.addTabView(index, layout, headerView);
    }

    /**
     * Adds a hidden empty view beside the list; the list shows it when it has no rows, and tapping
     * it reloads page 1 of that channel. listView must already have a parent here, or the addView
     * call fails on null.
     */
    private void addEmptyView(ListView listView, final ShopGoodsAdapter adapter) {

        View emptyView = layoutInflater.inflate(R.layout.layout_empty, null);
        emptyView.setVisibility(View.GONE);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                //重新加载
                adapter.loadData(1);
            }
        });

        ((ViewGroup) listView.getParent()).addView(emptyView);

        listView.setEmptyView(emptyView);
    }

    /**
     * Switches only the visible tab's adapter between mode 1 (manage) and 0 (normal). Paging is
     * locked while managing so the selection cannot move to another tab's adapter. Leaving manage
     * mode also shows manageAll again, which its click handler hid.
     */
    private void setManageMode(boolean manager) {

        if (manager) {
            showEditButton();
            goodsList.setMode(1);
            tabViewPager.getViewPager().setNoScroll(true);
        } else {
            tabViewPager.getViewPager().setNoScroll(false);
            showSortButton();
            goodsList.setMode(0);
            managerDelete.findViewById(R.id.manageAll).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();

        // needRefresh is not set in this class. It triggers one reload of page 1 on the visible
        // tab and is cleared first so later resumes skip it.
        if (needRefresh) {
            needRefresh = false;

            goodsList.loadData(1);
        }
    }


    @Override
    protected boolean postLazyLoad() {
        // Both requests start together. The sort options load silently, so the dialog can later
        // open without waiting.
        loadSortOptions(false);
        loadChannels();

        return false;
    }


    /**
     * The only path to the parent's empty state in this class, since the override below swallows
     * every other call.
     */
    public void showEmpty(boolean isfail) {
        super.showEmptyState(isfail);
    }

    @Override
    public void showEmptyState(boolean isfail) {
        //空状态仅通过 showEmpty 显示
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Title right button: with no tab adapter yet it only shows a toast; in normal mode it
        // opens sorting, and in manage mode it returns to normal.
        if (goodsList == null) {
            ToastUtils.showToast("没有数据");
        } else {
            if (goodsList.getMode() == 0) {
                requestSortDialog();
            } else {
                setManageMode(false);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int index) {
        // Guards against page events before setupChannelPages. After that, the visible adapter
        // becomes goodsList and loads page 1 when it reports itself not loaded.
        if (listAdapters != null) {
            goodsList = listAdapters[index];

            if (!goodsList.isLoad()) {
                goodsList.loadData(1);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // manageAll hides itself and enters manage mode; setManageMode(false) shows it again.
        managerDelete.findViewById(R.id.manageAll).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (goodsList == null) {
                    ToastUtils.showToast("没有数据！");
                } else {
                    managerDelete.findViewById(R.id.manageAll).setVisibility(View.GONE);
                    setManageMode(true);
                }
            }
        });

        titleView.setRightButtonClickListener(this);
        showSortButton();


        managerDelete.findViewById(R.id.checkAll).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Flips the select-all box and applies its new state to the items of the visible
                // tab only.
                ViewUtils.setViewCheckedDeep(v, !v.isSelected(), true);
                goodsList.setSelectAll(v.isSelected());
            }
        });

        // This screen shows only the tvShelve action, which takes the selection off shelf.
        managerDelete.findViewById(R.id.tvDel).setVisibility(View.GONE);
        managerDelete.findViewById(R.id.tvOff).setVisibility(View.GONE);
        managerDelete.findViewById(R.id.tvShelve).setVisibility(View.VISIBLE);
        managerDelete.findViewById(R.id.tvShelve).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                confirmOffShelfSelected();

            }
        });
    }

    /**
     * 加载排序方式
     *
     * @param needShowDialog 加载成功后是否弹出排序选择框
     */
    private void loadSortOptions(final boolean needShowDialog) {
        NetUtils.newGetter(getContext())
                .addQueryStringParameter("storeId", shopBean.storeId)
                .send(ApiUrls.ministoreItemShelveHeaderUrl, new FragmentNetRequestCallback() {
                    @Override
                    protected Class getClassT() {
                        return ShopChannels.Channels.class;
                    }

                    @Override
                    protected void onSucceeded(ObjectContainer result) {
                        sortData = (ShopChannels.Channels) result.getResult();
                        if (needShowDialog) {
                            showSortDialog();
                        }
                    }

                    // On failure nothing is cached, so the next sort tap sends the request again.
                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                    }
                });
    }


}
