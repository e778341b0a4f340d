/*
 * Manages a store's goods that are waiting to go on shelf. The goods come from a paged list
 * fetched by storeId through the inherited goodsList adapter. The title's right button adds goods,
 * or leaves edit mode while editing. The bottom bar's manageAll enters edit mode, where check-all,
 * delete, and net settings act on the selected goods. checkChange keeps the check-all box and the
 * selected count in step with the adapter. Channel info is fetched silently at first load and kept
 * in the inherited channelInfo for later use. Resuming reloads the first page when the inherited
 * needRefresh flag is set.
 */
package com.allerel.gui.fragment.shop;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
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
import com.allerel.manager.ApiUrls;

import java.util.ArrayList;

/**
 * 待上架商品管理
 */
public class WaitShelveFragment extends ShopGoodsParFragment implements View.OnClickListener
{
    private AbsPullToRefreshListView listView;
    private TitleView titleView;
    private View bottomView;

    /**
     * Stores the store's channel data in channelInfo. With needShow it also opens the channel
     * dialog for selectGoods. Failures are ignored. Within this class it is only called with
     * needShow false.
     */
    private void loadChannels(final boolean needShow, final ArrayList<ShopGoods> selectGoods)
    {
        showLoading();
        NetUtils.newGetter(getContext())
                .addQueryStringParameter("storeId", shopBean.storeId)
                .send(ApiUrls.ministoreChannelsUrl, new FragmentNetRequestCallback()
                {
                    @Override
                    protected Class getClassT()
                    {
                        return ShopChannels.Channels.class;
                    }

                    // Loading the channels leaves the empty view untouched
                    @Override
                    protected void hideEmpty()
                    {
                    }

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg)
                    {
                    }

                    @Override
                    protected void onSucceeded(ObjectContainer container)
                    {
                        channelInfo = (ShopChannels.Channels) container.getResult();
                        if (needShow)
                            showChannelDialog(selectGoods);
                    }
                });
    }

    private void setEditMode(boolean edit)
    {
        // Mode 1 is editing and mode 0 is normal browsing. Entering edit mode relies on the
        // manageAll click having already hidden manageAll. Leaving edit mode shows it again.
        if (edit)
        {
            titleView.setRightText("退出编辑");
            goodsList.setMode(1);
        }

        else
        {
            titleView.setRightText("添加商品");
            goodsList.setMode(0);
            bottomView.findViewById(R.id.manageAll).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        titleView = createTitleView("待上架商品管理");
        View contentView = inflater.inflate(R.layout.fm_shop_channels, null);
        listView = (AbsPullToRefreshListView) contentView.findViewById(R.id.list);

        bottomView = inflater.inflate(R.layout.bottom_goods_manage, null);
        // listView is given as the refreshable list, and bottomView as the bottom region that
        // holds the edit controls.
        RefreshLoadLayout refreshLoadLayout = new RefreshLoadLayout(getHostActivity(), titleView, contentView,
                bottomView, listView, null);
        goodsList = new ShopGoodsAdapter(this, refreshLoadLayout, listView, shopBean)
        {

            @Override
            public void checkChange(int check, int total)
            {
                // For example, with check 3 and total 3 the box is checked and tvAll reads "全选
                // (3款)" with the count in gray. When both are 0 the box also shows as checked.
                if (check == total)
                    ViewUtils.setViewCheckedDeep(bottomView.findViewById(R.id.checkAll), true, true);
                else
                    ViewUtils.setViewCheckedDeep(bottomView.findViewById(R.id.checkAll), false, true);
                ((TextView) bottomView.findViewById(R.id.tvAll)).setText(HtmlUtil.parseHtml("全选 <font color='#7C7C7C'>(" + check + "款)</font>"));
            }
        };
        // storeId is appended directly to the URL as its query string.
        goodsList.setUrl(ApiUrls.ministoreItemWaitShelveUrl + "?storeId=" + shopBean.storeId);
        refreshLoadLayout.setRefreshLoadListener(goodsList);
        listView.setAdapter(goodsList);
        return refreshLoadLayout;
    }

    @Override
    public void onFragmentResumed()
    {
        super.onFragmentResumed();

        // The flag is reset before reloading page 1, so one request to refresh causes one reload.
        if (needRefresh)
        {
            needRefresh = false;
            goodsList.loadData(1);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v)
    {
        VdsAgent.onClick(this, v);
        // In normal mode the right button ("添加商品") opens goods editing with no goods. In edit mode
        // it reads "退出编辑" and leaves edit mode.
        if (goodsList.getMode() == 0)
            editGoods(null);
        else
            setEditMode(false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        bottomView.findViewById(R.id.manageAll).setOnClickListener(new View.OnClickListener()
        {
            @Override
            @Instrumented
            public void onClick(View v)
            {
                VdsAgent.onClick(this, v);
                bottomView.findViewById(R.id.manageAll).setVisibility(View.GONE);
                setEditMode(true);
            }
        });
        titleView.setRightButtonClickListener(this);
        // Starts with the normal-mode text, which matches goodsList's mode 0.
        titleView.setRightText("添加商品");

        bottomView.findViewById(R.id.checkAll).setOnClickListener(new View.OnClickListener()
        {
            @Override
            @Instrumented
            public void onClick(View v)
            {
                VdsAgent.onClick(this, v);
                // Flips the box from its current selected state, then passes the new state to the
                // adapter as select-all or clear-all.
                ViewUtils.setViewCheckedDeep(v, !v.isSelected(), true);
                goodsList.setSelectAll(v.isSelected());
            }
        });
        bottomView.findViewById(R.id.tvDel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            @Instrumented
            public void onClick(View v)
            {
                VdsAgent.onClick(this, v);
                deleteSelected();
            }
        });
        bottomView.findViewById(R.id.tvOff).setOnClickListener(new View.OnClickListener()
        {
            @Override
            @Instrumented
            public void onClick(View v)
            {
                VdsAgent.onClick(this, v);
                openNetSettings();
            }
        });
    }

    @Override
    protected boolean postLazyLoad()
    {
        // Channels are fetched without showing the dialog so they are ready later, and the goods
        // list starts from page 1.
        loadChannels(false, null);
        goodsList.loadData(1);
        return false;
    }
}
