/*
 * Shows a paged grid of replenishment goods inside a pull-to-refresh layout, with a title bar
 * whose right-hand text opens a chat conversation. The lazy first load and every load-more call
 * GoodsManager.loadGoodsList with one shared GoodsListCallBack. That callback's list and adapter
 * build up page by page. A refresh empties the list, drops the adapter and reloads from page 1. On
 * each success the callback either binds a new adapter or notifies the existing one, then tells
 * the layout whether loading can continue.
 */
package com.allerel.gui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.tools.ToastUtils;
import com.base.framework.DeviceUtils;
import com.base.framework.gui.widget.AbsPullToRefreshGridView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;
import com.allerel.AddressDataSource;
import com.allerel.R;
import com.allerel.gui.adapter.ReplenishmentAdapter;
import com.allerel.manager.GoodsManager;
import com.allerel.obj.Goods;
import com.allerel.obj.UserEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReplenishmentFragment extends BaseFragment
        implements RefreshLoadLayout.OnRefreshLoadListener,AddressDataSource{
    private GoodsManager goodsManager;
    /**
     * Created once in postLazyLoad and reused, because it owns the list and adapter that every
     * loaded page is added to.
     */
    private GoodsListCallBack goodsListCallBack;
    private AbsPullToRefreshGridView goodsGridView;
    private RefreshLoadLayout refreshLoadLayout;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The manager is set up here so it exists before postLazyLoad or onLoading call
        // loadGoodsList.
        goodsManager=GoodsManager.getInstance();
        goodsManager.init(getActivity(),databaseManager);


    }

    @Override
    protected boolean postLazyLoad() {
        // Keeping the existing callback lets a refresh, which has just emptied its list, feed the
        // same grid again.
        if(goodsListCallBack==null){
            goodsListCallBack=new GoodsListCallBack();
        }
        // The first request is always page 1 with 20 items; later pages come from onLoading with
        // the layout's own page numbers.
        goodsManager.loadGoodsList(1, 20, hostContext,goodsListCallBack);

        return true;
    }



    @Override
    protected AbsRefreshLoadLayout createContentView(final LayoutInflater inflater,
                                                       final ViewGroup container,
                                                       final Bundle savedInstanceState) {
        TitleViewBuilder titleBar = new TitleViewBuilder(hostContext);
        titleBar.titleResource(R.string.want_replenishment).leftImage(R.mipmap.icon_arrow_left);
        titleBar.rightText("联系客服").rightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog shown here is hidden again in both the failure and the success branch
                // of the callback below.
                showLoading();

                // The entry key is always sent. Name, avatar, channel and phone are added only for
                // a logged-in user, so a guest sends a one-entry map.
                Map<String, String> clientInfo = new HashMap<>();
                clientInfo.put("入口", "我要补货");

                if (userManager.isLoggedIn()) {
                    UserEntity userInfo = userManager.getUser();
                    clientInfo.put("name", userInfo.getUserName());
                    clientInfo.put("avatar", userInfo.getUserAvatar());
                    clientInfo.put("source", DeviceUtils.getChannelInfo(hostContext));
                    clientInfo.put("tel", userInfo.getPhone());
                }

                com.meiqia.core.a_2.a(hostContext).a(clientInfo, new com.meiqia.core.d.c() {
                    // The conversation activity starts only on success. A failure shows the
                    // returned message as a toast instead.
                    @Override
                    public void onFailure(int i, String message) {
                        ToastUtils.showToast(message);
                        hideLoading();
                    }

                    @Override
                    public void onSuccess() {
                        Intent intent = new Intent(getActivity(), MQConversationActivity.class);
                        startActivity(intent);
                        hideLoading();
                    }
                });
            }
        });


        goodsGridView=(AbsPullToRefreshGridView) inflater.inflate(R.layout.fragment_goods_event_detail,null);


        refreshLoadLayout=new RefreshLoadLayout(hostContext,titleBar.getTitleView(),goodsGridView,
                null,goodsGridView,this);
        // Must run after the RefreshLoadLayout is built, because addEmptyView casts the grid's
        // parent, and a view inflated with no root has no parent yet.
        addEmptyView(goodsGridView);
        return refreshLoadLayout;
    }

    /**
     * Adds the empty-data view as a sibling of the grid and registers it with setEmptyView, so the
     * grid shows it whenever its adapter is missing or has no items.
     */
    private void addEmptyView(GridView gd){
        View view=layoutInflater.inflate(R.layout.layout_empty_data,null);
        // Starts hidden; setEmptyView then switches its visibility from the adapter state.
        view.setVisibility(View.GONE);
        ((ViewGroup)(gd.getParent())).addView(view);
        gd.setEmptyView(view);

    }


    @Override
    public void onRefreshing(int curPage, int pageSize) {
        // The callback is null until the first postLazyLoad, so a refresh before that only starts
        // the load.
        if(goodsListCallBack!=null){
            // Notifying the old adapter empties the grid at once. Nulling it makes the next
            // success build and bind a fresh adapter over the same list.
            goodsListCallBack.mGoodsList.clear();
            if(goodsListCallBack.adapter!=null){
                goodsListCallBack.adapter.notifyDataSetChanged();
            }
            goodsListCallBack.adapter=null;
        }
        // The reload uses postLazyLoad's page 1 of 20, not the curPage and pageSize passed in.
        postLazyLoad();
    }

    @Override
    public void onLoading(int curPage, int pageSize) {
        // This uses the callback created in postLazyLoad, so new items go into the same list and
        // adapter.
        goodsManager.loadGoodsList(curPage, pageSize, hostContext,goodsListCallBack);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    private class GoodsListCallBack extends FragmentNetRequestCallback{

        /**
         * Holds every page loaded since the last refresh. The adapter wraps this same list, so
         * adding items and notifying is enough to update the grid.
         */
        public  ArrayList<Goods>mGoodsList=new ArrayList<Goods>();
        public ReplenishmentAdapter adapter;




        @Override
        protected void onSucceeded(ObjectContainer objectContainer) {
            // Each value is cast to Goods, the type getClassT reports for this request.
            List list=objectContainer.getValues();
            for (int i=0;i<list.size();i++) {
                Goods good = (Goods) list.get(i);
                Log.v("TAG", "good = " + good);
                mGoodsList.add(good);
            }

            // The first success after attach or after a refresh binds a new adapter; every later
            // page only notifies it.
            if(adapter== null){
                adapter = new ReplenishmentAdapter(hostContext,mGoodsList);
                goodsGridView.setAdapter(adapter);
            }
            else{
                adapter.notifyDataSetChanged();
            }

            // Runs on every success, including load-more responses. For example, a page of 20
            // leaves load-more open and a page of 0 closes it.
            refreshLoadLayout.finishRefresh();
            // an empty page means there is nothing more to load
            if(list.size() == 0){
                refreshLoadLayout.setOnLoadComplete(true);
            }
            else{
                refreshLoadLayout.setOnLoadComplete(false);
            }

        }

        @Override
        protected void onFailed(HttpException httpException, String errtype, String errmsg) {
            Log.v("TAG", "error");
            // The empty state appears only if nothing has loaded yet; a failed load-more keeps the
            // items already shown.
            if(mGoodsList.isEmpty()){
                showEmptyState(true);
            }
        }

        @Override
        protected Class getClassT() {
            return Goods.class;
        }
    }
}
