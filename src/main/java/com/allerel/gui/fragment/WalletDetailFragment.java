/*
 * Shows a wallet history screen with two tabs, refund entries at index 0 and cash entries at index
 * 1, each an expandable list. onAttach starts a wallet info load, and postLazyLoad asks
 * WalletManager for both lists. Each list's loader callback turns the returned Cursor into its
 * adapter and expands every group. An adapter is created on the first result and afterwards only
 * receives the new group cursor, so later loads keep the same adapter on the list.
 */
package com.allerel.gui.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.framework.gui.widget.AbsExpandableListView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.adapter.CashAdapter;
import com.allerel.gui.adapter.RefundAdapter;
import com.allerel.gui.widget.TabViewPager;
import com.allerel.manager.WalletManager;

public class WalletDetailFragment extends BaseFragment {

    private TabViewPager tabPager;
    private AbsExpandableListView refundListView;
    private AbsExpandableListView cashListView;
    private WalletManager walletManager;
    private RefundAdapter refundAdapter;
    private CashAdapter cashAdapter;

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        TitleViewBuilder titleBuilder = new TitleViewBuilder(this.hostContext);
        titleBuilder.showRightButton().titleResource(R.string.wallet_detail)
            .leftImage(com.allerel.R.mipmap.icon_arrow_left);
        this.tabPager = (TabViewPager) inflater.inflate(R.layout.fragment_wallet_detail, null);
        // The list layout is inflated twice so that each tab gets its own view instance, because
        // one view cannot be added to two parents.
        this.refundListView = (AbsExpandableListView) inflater.inflate(R.layout.list_view_wallet_detail, null);
        this.cashListView = (AbsExpandableListView) inflater.inflate(R.layout.list_view_wallet_detail, null);
        // Each tab needs its own label view, inflated from the same tab layout.
        TextView textView = (TextView) inflater.inflate(R.layout.layout_view_pager_tab_view, null);
        textView.setText(R.string.refund_detail);
        TextView textView1 = (TextView) inflater.inflate(R.layout.layout_view_pager_tab_view, null);
        textView1.setText(R.string.cash_detail);
        this.tabPager.addTab(0, this.refundListView, textView);
        this.tabPager.addTab(1, this.cashListView, textView1);
        return new RefreshLoadLayout(this.hostContext, titleBuilder.getTitleView(), this.tabPager, null, null,
            null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.walletManager = WalletManager.getInstance();
        // Wallet info is requested with the host activity and this fragment's databaseManager
        // before any view is built.
        this.walletManager.loadWalletInfo(getHostActivity(), this.databaseManager);
    }

    @Override
    protected boolean postLazyLoad() {
        // Both list loads start together, each with its own callback object.
        this.walletManager.loadRefundList(this.hostContext, new RefundListCallback());
        this.walletManager.loadCashList(this.hostContext, new CashListCallback());
        return true;
    }

    private class RefundListCallback extends LoaderManagerCallbackImpl {
        @Override
        protected Filterable onLoadFinished(Loader<Cursor> Loader, Cursor cursor) {
            // On the first result, builds the adapter and attaches it; on later results, swaps the
            // group cursor on the existing adapter.
            if (refundAdapter == null) {
                refundAdapter = new RefundAdapter(cursor, hostContext, true);
                refundListView.setAdapter(refundAdapter);
            } else {
                refundAdapter.setGroupCursor(cursor);
            }
            //自动展开列表
            for (int i = 0; i < refundAdapter.getGroupCount(); i++) {
                refundListView.expandGroup(i);
            }
            // The adapter is handed back as the Filterable that the callback base class expects.
            return refundAdapter;
        }

        @Override
        protected void onLoadFailure(HttpException httpException, String errtype, String errmsg) {

        }
    }

    private class CashListCallback extends LoaderManagerCallbackImpl {
        @Override
        protected Filterable onLoadFinished(Loader<Cursor> Loader, Cursor cursor) {
            // Same pattern as the refund callback, applied to cashAdapter and cashListView.
            if (cashAdapter == null) {
                cashAdapter = new CashAdapter(cursor, hostContext, true);
                cashListView.setAdapter(cashAdapter);
            } else {
                cashAdapter.setGroupCursor(cursor);
            }
            //自动展开列表
            for (int i = 0; i < cashAdapter.getGroupCount(); i++) {
                cashListView.expandGroup(i);
            }
            return cashAdapter;
        }

        @Override
        protected void onLoadFailure(HttpException httpException, String errtype, String errmsg) {

        }
    }
}
