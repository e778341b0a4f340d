/*
 * Lists the member privilege channels as a pull-to-refresh list of image banners, one per channel,
 * each opening that channel's goods event page. loadPage requests one page of 20 from the channel
 * list API, and the first entry of the response supplies both the rows and an optional page title.
 * Lazy loading fetches page 1; after that the refresh layout calls back through onRefreshing for
 * page 1 and onLoading for later pages. Page 1 replaces the rows, while other pages append.
 */
package com.allerel.gui.fragment.vip;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.tools.NetUtils;
import com.base.framework.DeviceUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsPullToRefreshListView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.gui.widget.TitleView;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.statis.StatisParams;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.GoodsEventFragment;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.HolderDefault;
import com.allerel.obj.SimpleBaseSelect;

import java.util.ArrayList;

/**
 * 会员特权
 */
public class VipServiceList extends BaseFragment implements RefreshLoadLayout.OnRefreshLoadListener {
    private AbsPullToRefreshListView listView;
    private Adapter adapter;
    private TitleView titleView;

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container,
                                                     Bundle savedInstanceState) {
        listView = new AbsPullToRefreshListView(getHostActivity());
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        listView.setBackgroundColor(Color.parseColor("#f3f3f3"));
        adapter = new Adapter();

        listView.setAdapter(adapter);
        // The title starts empty; a successful load may replace it.
        titleView = createTitleView("");
        // This fragment is the refresh and load listener, so pulls reach onRefreshing and
        // onLoading.
        return new RefreshLoadLayout(getContext(), titleView, listView, null, listView, this);
    }

    @Override
    protected boolean postLazyLoad() {
        // Fetches the first page when the fragment is lazily loaded.
        loadPage(1);
        return true;
    }

    /**
     * Serves both as the response wrapper, carrying title and specialChannelInfos, and as a row,
     * carrying specialChannelId and the banner url.
     */
    private class VipServiceBean extends SimpleBaseSelect {
        String specialChannelId;
        String name;
        String url;
        String desc;
        String title;
        ArrayList<VipServiceBean> specialChannelInfos;
    }

    private class Adapter extends ArrayAdapter<VipServiceBean> {
        private int height;

        public Adapter() {
            super(getHostActivity(), R.layout.item_vip_service, R.id.tv1);
            // Banner rows are one third of the screen width tall, e.g. 360 px on a 1080 px screen.
            height = (int) (DeviceUtils.getScreenWidth(getHostActivity()) * 0.33333);
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_vip_service, null);
                HolderDefault holderDefault = new HolderDefault(convertView);
                // The height is set only when a row is inflated; recycled rows keep it.
                holderDefault.par1.getLayoutParams().height = height;
                holderDefault.par1.requestLayout();
                convertView.setTag(holderDefault);
            }
            HolderDefault holderDefault = (HolderDefault) convertView.getTag();
            final VipServiceBean bean = getItem(position);

            ((UrlImageView) holderDefault.img1).setUrl(bean.url);
            // The listener is replaced on every bind, so a recycled row opens its current channel
            // and not an earlier one.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    openSpecialChannel(bean.specialChannelId, "specialChannel");
                }
            });
            return convertView;
        }
    }

    /**
     * Packs the channel id under goodsEventObj and the source into a bundle, passes it to
     * StatisParams.buildStatisMap with the id plus an underscore, then opens GoodsEventFragment as
     * a single intent.
     */
    public void openSpecialChannel(String specialChannelObj, String source) {
        Bundle bundle = new Bundle();
        bundle.putString("goodsEventObj", specialChannelObj);
        bundle.putSerializable("source", source);
        StatisParams.buildStatisMap("special_channel", specialChannelObj + "_", bundle);
        FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(GoodsEventFragment.class, bundle,
                true), 300L);
    }

    private void loadPage(final int page) {
        if (page == 1) {
            // A first-page load also resets the layout's page counter, so paging restarts after a
            // refresh.
            refreshLayout.setCurrentPage(1);
        }
        NetUtils.newGetter(getContext()).addQueryStringParameter("currentPage", "" + page)
                .addQueryStringParameter("itemPerPage", "20").send(
                ApiUrls.specialChannelListUrl,
                new FragmentNetRequestCallback() {
                    @Override
                    protected Class getClassT() {
                        return VipServiceBean.class;
                    }

                    @Override
                    protected void onSucceeded(ObjectContainer container) {
                        int count = 0;
                        // Cleared first, then set again only when the page comes back short.
                        refreshLayout.setCanMoveUp(false);
                        if (page == 1) {
                            // Page 1 replaces the rows; later pages append.
                            adapter.clear();
                        }
                        if (container.getValues().size() != 0) {
                            // Only the first returned value is read; it wraps both the rows and
                            // the title.
                            VipServiceBean vipServiceBean = (VipServiceBean) container.getValues().get(0);
                            if (vipServiceBean.specialChannelInfos != null) {
                                count = vipServiceBean.specialChannelInfos.size();
                                adapter.addAll(vipServiceBean.specialChannelInfos);
                            }
                            if (!TextUtils.isEmpty(vipServiceBean.title)) {
                                titleView.setTitle(vipServiceBean.title);
                            }
                        }
                        // Fewer than 20 rows, including none or a missing list, call
                        // setCanMoveUp(true): e.g. 12 rows do, a full 20 do not.
                        if (count < 20) {
                            refreshLayout.setCanMoveUp(true);
                        }
                    }

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                        // Only a failed first page shows the empty state; a failed later page
                        // keeps the rows already shown.
                        if (page == 1) {
                            showEmptyState(true);
                        }
                    }
                }
        );
    }


    @Override
    public void onLoading(int currentPage, int pageSize) {
        // pageSize is ignored, since loadPage always asks for 20 items.
        loadPage(currentPage);
    }

    @Override
    public void onRefreshing(int currentPage, int pageSize) {
        // A refresh always restarts at page 1, whatever page is passed.
        loadPage(1);
    }
}
