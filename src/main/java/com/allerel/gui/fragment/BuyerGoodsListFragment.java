/*
 * Shows the buyer's uploaded goods in a pull-to-refresh list inside a RefreshLoadLayout under a
 * title bar. The first load and each refresh request page 1 with 10 items, while load-more passes
 * through the page and size from the layout. Every request goes through BuyerUploadManager with a
 * fresh GoodsUploadListCallback. The adapter reports edit and delete presses back to this
 * fragment: edit opens BuyerUploadFragment with the goods, and delete asks for confirmation first.
 */
package com.allerel.gui.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsPullToRefreshListView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.adapter.BuyerUploadListAdapter;
import com.allerel.manager.BuyerUploadManager;
import com.allerel.obj.BuyerGoods;

import java.util.List;

public class BuyerGoodsListFragment extends BaseFragment implements RefreshLoadLayout.OnRefreshLoadListener, BuyerUploadListAdapter.OnButtonClickListener {

    private RefreshLoadLayout refreshLayout;
    private AbsPullToRefreshListView listView;
    BuyerUploadManager buyerUploadManager;

    private BuyerUploadListAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The manager is fetched and initialised with the activity and databaseManager on attach,
        // before any load uses it.
        buyerUploadManager = BuyerUploadManager.getInstance();
        buyerUploadManager.init(getActivity(), databaseManager);
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup parent,
            Bundle savedInstanceState) {
        TitleViewBuilder builder = new TitleViewBuilder(hostContext);
        builder.titleResource(R.string.buyer_goods).showRightButton().leftImage(R.mipmap.icon_arrow_left);
        listView = ((AbsPullToRefreshListView) inflater
                .inflate(R.layout.fragment_buyer_goods_list, null));
        refreshLayout = new RefreshLoadLayout(hostContext, builder.getTitleView(),
                listView, null, listView, this);
        return refreshLayout;
    }

    @Override
    protected boolean postLazyLoad() {
        buyerUploadManager.getGoodsList(hostContext, 1, 10, new GoodsUploadListCallback());
        return true;
    }

    @Override
    public void onRefreshing(int page, int pageSize) {
        // Ignores the page and size it is given and reloads the first page of 10, as the lazy load
        // does.
        postLazyLoad();
    }

    @Override
    public void onLoading(int page, int pageSize) {
        buyerUploadManager.getGoodsList(hostContext, page, pageSize, new GoodsUploadListCallback());
    }

    @Override
    public void onEditButtonClick(BuyerGoods goods) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("buyerGoods", goods);
        FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(BuyerUploadFragment.class, bundle, true), 300L);
    }

    @Override
    public void onDeleteButtonClick(final BuyerGoods goods) {
        // Deletion happens only after the user confirms in the bar dialog, which is dismissed
        // right after the request is sent.
        barViewManager.create(getResources().getString(R.string.delete_buyer_goods), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyerUploadManager.deleteGoods(hostContext, goods.getGoodsId(), new DeleteGoodsCallback());
                barViewManager.getDialog().dismiss();
            }
        }).show();
    }

    private class GoodsUploadListCallback extends LoaderManagerCallbackImpl {
        @Override
        protected Filterable onLoadFinished(Loader<Cursor> loader, Cursor c) {
            // The adapter, its listener and the list header are set up on the first finished load
            // only; later loads return the same adapter, so the header is added once.
            if(adapter == null){
                adapter = new BuyerUploadListAdapter(hostContext, c, true);
                adapter.setOnButtonClickListener(BuyerGoodsListFragment.this);
                listView.addHeaderView(LayoutInflater.from(hostContext)
                        .inflate(R.layout.layout_buyer_goods_list_header, null));
                listView.setAdapter(adapter);
            }
            return adapter;
        }

        @Override
        protected void onLoadFailure(HttpException httpException, String errtype, String errmsg) {

        }

        @Override
        public void onSuccess(ObjectContainer container) {
            super.onSuccess(container);
            // A missing container or an empty page is passed to setOnLoadComplete as the end of
            // the list.
            boolean isEnd = true;
            if (container != null) {
                List list = container.getValues();
                isEnd = list.isEmpty();
            }
            refreshLayout.setOnLoadComplete(isEnd);
        }
    }

    /**
     * Callback for the delete request; it returns null from onLoadFinished, so it supplies no
     * adapter for the loaded cursor.
     */
    class DeleteGoodsCallback extends LoaderManagerCallbackImpl{
        @Override
        protected Filterable onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            return null;
        }

        @Override
        protected void onLoadFailure(HttpException httpException, String errtype, String errmsg) {

        }

        /**
         * After a successful delete only a toast is shown; the list is not reloaded here.
         */
        @Override
        public void onSuccess(ObjectContainer container) {
            super.onSuccess(container);
            ToastUtils.showToastRes(R.string.delete_success);
        }
    }
}
