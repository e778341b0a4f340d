/*
 * Shows a paged list of account entries from returnsAccountDetailUrl, requested 20 at a time.
 * Pull-to-refresh and the first lazy load both fetch page 1, and a successful page 1 response
 * clears the adapter; loading more fetches the page the layout asks for and appends it. Each
 * entry's showType minus one becomes its view type: type 0 rows show only a date, and type 1 rows
 * show date, time, amounts, description and an icon. Type 2 is the empty-list placeholder, whose
 * button opens HomeFragment; the adapter inserts it when it has no rows and removes it before new
 * entries are appended.
 */
package com.allerel.gui.fragment.retreat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.tools.HtmlUtil;
import com.base.common.tools.NetUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsPullToRefreshListView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.adapter.GeneralAdapter;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.home.HomeFragment;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.HolderDefault;
import com.allerel.obj.SimpleBaseSelect;

import java.util.ArrayList;

/**
 * The fragment is its own refresh/load listener, so RefreshLoadLayout calls back into onRefreshing
 * and onLoading.
 */
public class RetreatList extends BaseFragment implements RefreshLoadLayout.OnRefreshLoadListener {
    private AbsPullToRefreshListView listView;
    private Adapter adapter;

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new AbsPullToRefreshListView(getHostActivity());
        adapter = new Adapter();
        listView.setAdapter(adapter);
        // The same list view fills two argument slots, and this fragment is passed as the
        // listener.
        return new RefreshLoadLayout(getHostActivity(), createTitleView("额度明细"), listView, null, listView, this);
    }

    @Override
    public void onLoading(int page, int itemPerPage) {
        // itemPerPage is ignored, and loadPage always asks for 20 items.
        loadPage(page);
    }

    @Override
    public void onRefreshing(int page, int itemPerPage) {
        // Refresh always restarts from page 1, whatever page is passed in.
        loadPage(1);
    }

    @Override
    protected boolean postLazyLoad() {
        loadPage(1);
        return false;
    }

    /**
     * Page 1 is a fresh load: the layout's current page is reset, the loading indicator is shown
     * and the adapter is cleared on success. Any other page is appended without the indicator.
     */
    private void loadPage(final int page) {
        if (page == 1) {
            refreshLayout.setCurrentPage(1);
        }
        if (page == 1)
            showLoading();
        // The page size 20 sent here is the same 20 compared against in onSucceeded.
        NetUtils.newGetter(getHostActivity()).addQueryStringParameter("currentPage", page + "").addQueryStringParameter("itemPerPage", 20 + "")
                .send(ApiUrls.returnsAccountDetailUrl, new FragmentNetRequestCallback() {
                    @Override
                    protected Class getClassT() {
                        return ItemAccount.class;
                    }

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                    }

                    @Override
                    protected void onSucceeded(ObjectContainer object) {
                        refreshLayout.setHasMore(false);
                        if (page == 1) {
                            // Clearing happens only on success, so a failed refresh keeps the rows
                            // already on screen.
                            adapter.clear();
                        }
                        // Drops a leading placeholder left by an earlier empty result without
                        // notifying, because addAll notifies right after.
                        adapter.clearFirst(false);
                        adapter.addAll((ArrayList<ItemAccount>) object.getValues());
                        if (object.getValues().size() < 20) {
                            refreshLayout.setHasMore(true);
                        }
                    }
                });
    }

    /**
     * Rows are AdapterItem entries in the inherited listItem; types 0 and 1 come from data, and
     * type 2 is kept for the placeholder.
     */
    private class Adapter extends GeneralAdapter {

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getCount() {
            // an empty list shows the placeholder item (type 2)
            if (super.getCount() == 0) {
                listItem.add(new AdapterItem(2, null, null));
            }
            // Because getCount adds to listItem, an empty adapter returns 1 here, and the
            // placeholder stays in the list until clearFirst or clear removes it.
            return super.getCount();
        }

        @Override
        public View createView(int type, LayoutInflater inflater, ViewGroup parent) {
            // Layout names do not follow the type numbers: type 1 inflates item_retreat_size_1,
            // type 0 inflates item_retreat_size_2 and type 2 inflates item_retreat_size_3.
            View view = null;
            if (type == 1) {
                view = inflater.inflate(R.layout.item_retreat_size_1, null);
            } else if (type == 0) {
                view = inflater.inflate(R.layout.item_retreat_size_2, null);
            } else if (type == 2) {
                view = inflater.inflate(R.layout.item_retreat_size_3, null);
                view.findViewById(R.id.toIndex).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        FragmentManager.getInstance().openFragments(IntentHelper.getInstance().createMultipleBuilder().addTarget(HomeFragment.class, null).getIntents());
                    }
                });
            }
            // The holder is made once per inflated view and handed back to buildView when the row
            // is recycled.
            view.setTag(new HolderDefault(view));
            return view;
        }

        /**
         * Only index 0 is checked, because that is where getCount puts the placeholder. needNotify
         * lets a caller that will notify anyway skip the extra refresh.
         */
        public void clearFirst(boolean needNotify) {
            if (!listItem.isEmpty() && listItem.get(0).type == 2) {
                listItem.remove(0);
                if (needNotify)
                    notifyDataSetChanged();
            }
        }

        @Override
        public void addAll(ArrayList list) {
            if (list == null) {
                return;
            }
            for (ItemAccount item : (ArrayList<ItemAccount>) list) {
                // showType starts at 1 in the response and is shifted to a 0-based view type:
                // showType 1 gives type 0 (date only), and showType 2 gives type 1 (full row).
                listItem.add(new AdapterItem(item.showType - 1, item, null));
            }
            notifyDataSetChanged();
        }


        @Override
        public void buildView(int pos, AdapterItem adapterItem, View parentView, HolderDefault holderDefault) {
            // Type 2 rows bind nothing here; their only behaviour is the button set up in
            // createView.
            if (adapterItem.type == 0) {
                ItemAccount accountInfo = (ItemAccount) adapterItem.data1;
                holderDefault.tvMain.setText(accountInfo.date);
            } else if (adapterItem.type == 1) {
                ItemAccount accountInfo = (ItemAccount) adapterItem.data1;
                holderDefault.tv1.setText(accountInfo.date);
                holderDefault.tv2.setText(accountInfo.time);
                // amount and availableAmount are HTML strings, rendered through
                // HtmlUtil.parseHtml.
                holderDefault.tv3.setText(HtmlUtil.parseHtml(accountInfo.amount));
                holderDefault.tv4.setText(accountInfo.desc);
                holderDefault.tv5.setText(HtmlUtil.parseHtml(accountInfo.availableAmount));
                holderDefault.img1.setImageResource(accountInfo.getIcon());
            }
        }
    }

    /**
     * getClassT names this class, so each value in the response container is read as one of these.
     */
    private class ItemAccount extends SimpleBaseSelect {

        String amount = "";
        String availableAmount = "";
        String date;
        String time;
        String desc;
        int icon;  //图标类型：2-额度增加，3-冻结额度，4-解冻额度，其他-额度减少

        /**
         * Any icon value other than 2, 3 or 4, including the int default 0, selects
         * icon_jianquedu.
         */
        private int getIcon() {
            return icon == 4 ? R.mipmap.icon_edujiedong : icon == 3 ? R.mipmap.icon_edudongjie : icon == 2 ? R.mipmap.icon_zengjiaedu : R.mipmap.icon_jianquedu;
        }

        /**
         * Read only by addAll, which subtracts one to get the row's view type.
         */
        int showType;
    }

}
