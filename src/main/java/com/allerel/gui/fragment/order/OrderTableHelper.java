/*
 * Pages an order list from a server URL into a DataChange adapter and keeps a RefreshLoadLayout in
 * step with it. Requests go out through NetUtils getters. OrederNetCallback parses each reply into
 * classz, resets the layout, and then either replaces or appends the adapter's rows. The helper is
 * also the completion callback for order actions. After an action it either reloads at once or
 * marks the list for a reload that onResume or onSelected performs later, and then it passes the
 * result on to the optional outer callback.
 */
package com.allerel.gui.fragment.order;

import android.support.annotation.Nullable;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.tools.NetUtils;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.callback.SessionCallback;
import com.allerel.gui.fragment.BaseFragment;

import java.util.ArrayList;

public class OrderTableHelper implements RefreshLoadLayout.OnRefreshLoadListener, OrderClickAction.ExecuteComplete {


    /**
     * 用来判断第一次进入界面
     */
    private boolean isFirst = true;

    /**
     * 为true时在下次恢复或选中时重新加载列表
     */
    private boolean needRefresh = false;

    private OrderClickAction.ExecuteComplete complete;

    private BaseFragment fragment;
    private DataChange adapter;
    private RefreshLoadLayout refreshLoadLayout;
    public ObjectContainer orginData;
    private String url;
    private Class classz;

    public OrderTableHelper(BaseFragment fragment, DataChange adapter, RefreshLoadLayout refreshLoadLayout, String url, Class classz, @Nullable OrderClickAction.ExecuteComplete complete) {
        this.fragment = fragment;
        this.adapter = adapter;
        this.refreshLoadLayout = refreshLoadLayout;
        this.url = url;
        this.classz = classz;

        this.complete = complete;
    }

    /**
     * A data string of "1" only sets needRefresh, so the reload waits for the next resume or
     * selection. Any other result, including null data, reloads page 1 right away. The outer
     * callback runs in both cases, after that decision.
     */
    @Override
    public void complete(ObjectContainer data) {

        if (data != null && "1".equals(data.getDataString())) {
            needRefresh = true;
        } else {
            onRefreshing(1, 20);
        }

        if (complete != null) {
            complete.complete(data);
        }
    }

    @Override
    public void failed() {
        if (complete != null) {
            complete.failed();
        }
    }

    public interface DataChange {
        void addAll(ArrayList list);

        void clear();
    }

    public DataChange getAdapter() {
        return adapter;
    }

    public ArrayList getListResult(ObjectContainer result) {
        return (ArrayList) result.getValues();
    }

    public RefreshLoadLayout getRefreshLoadLayout() {
        return refreshLoadLayout;
    }

    /**
     * Fetches the next page and appends it to the current rows. The pageSize argument is ignored
     * here and 20 items are requested every time.
     */
    @Override
    public void onLoading(int page, int pageSize) {
        NetUtils.newGetter(fragment.getHostActivity())
                .addQueryStringParameter("currentPage", page + "")
                .addQueryStringParameter("itemPerPage", "20")
                .send(url, new OrederNetCallback(true));
    }

    /**
     * Clears the pending flag before the request goes out. It asks for currentPage × 20 items in
     * one page. For example, after three pages are loaded it requests 60 items, so the visible
     * range is kept. The reply replaces the adapter's rows.
     */
    @Override
    public void onRefreshing(int page, int pageSize) {
        needRefresh = false;
        // 重新加载已翻过的所有页
        NetUtils.newGetter(fragment.getHostActivity())
                .addQueryStringParameter("currentPage", page + "")
                .addQueryStringParameter("itemPerPage", (refreshLoadLayout.getCurrentPage() * 20) + "")
                .send(url, new OrederNetCallback(false));
    }

    /**
     * isMore is true for an append from onLoading and false for a refresh, whose rows replace the
     * current ones.
     */
    class OrederNetCallback extends SessionCallback {

        boolean isMore;

        public OrederNetCallback(boolean isMore) {
            this.isMore = isMore;
        }

        /**
         * Shared by the success path and both error paths, so the loading indicator and the
         * refresh state are reset however the request ends.
         */
        private void complete() {
            fragment.hideLoading();
            refreshLoadLayout.finishRefresh();
            refreshLoadLayout.setOnLoadComplete(false);
        }

        @Override
        protected Class getClassT() {
            return classz;
        }

        @Override
        public boolean getUseJsonParse() {
            return true;
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            super.onFailure(error, msg);
            complete();
        }

        @Override
        protected void onResError(String errCode, String errMsg) {
            super.onResError(errCode, errMsg);
            complete();
        }

        /**
         * Stores the parsed reply in orginData and reads its values as a list. The has-more flag
         * is first set false and then set true only when fewer than 20 rows came back. The adapter
         * is cleared before the new rows are added, but only for a refresh.
         */
        @Override
        protected void onSuccess(ObjectContainer data) {
            refreshLoadLayout.setHasMore(false);
            complete();
            if (!isMore) {
                adapter.clear();
            }
            orginData = data;
            ArrayList list = getListResult(data);
            if (list.size() < 20) {
                refreshLoadLayout.setHasMore(true);
            }
            adapter.addAll(list);
        }
    }

    /**
     * Performs a reload that was deferred by complete() or requested through setNeedRefresh.
     */
    public void onResume() {
        if (needRefresh) {
            onRefreshing(1, 20);
        }
    }

    /**
     * The first selection shows the loading indicator and loads page 1. Later selections reload
     * only when a refresh is pending.
     */
    public void onSelected() {
        if (isFirst) {
            fragment.showLoading();
            onRefreshing(1, 20);
            isFirst = false;
        } else if (needRefresh) {
            onRefreshing(1, 20);
        }
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
