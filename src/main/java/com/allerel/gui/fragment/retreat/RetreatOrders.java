/*
 * Shows return orders in three swipeable tabs, one per status 0, 1 and 2. Each tab has its own
 * list, Adapter and OrderTableHelper, and the helper is that tab's refresh/load listener and gets
 * the status-filtered URL. currentTab tracks the selected page and decides which helper is resumed
 * when the fragment resumes or a cancellation succeeds. Each row shows a title, status text, up to
 * four thumbnails, a summary and up to two action buttons. Action 1 or a tap on the row opens
 * RetreatDetail with the batch id, and action 2 asks for confirmation before posting a cancel
 * request.
 */
package com.allerel.gui.fragment.retreat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.tools.HtmlUtil;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.widget.AbsPullToRefreshListView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.ObjectContainer;
import com.google.gson.JsonObject;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.adapter.GeneralAdapter;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.goods.CartInfo;
import com.allerel.gui.fragment.order.OrderClickAction;
import com.allerel.gui.fragment.order.OrderTableHelper;
import com.allerel.gui.widget.TabViewPager;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.BaseNetResult;
import com.allerel.obj.HolderDefault;
import com.allerel.obj.SimpleBaseSelect;

import java.util.ArrayList;

/**
 * Page changes keep currentTab in sync, and implementing ExecuteComplete lets the fragment be
 * handed to each helper.
 */
public class RetreatOrders extends BaseFragment implements ViewPager.OnPageChangeListener, OrderClickAction.ExecuteComplete {
    private TabViewPager tabViewPager;

    /**
     * The array holds five slots, but initTabs fills only 0 to 2; onPageSelected skips the null
     * slots.
     */
    private OrderTableHelper[] helpers = new OrderTableHelper[5];
    private int currentTab = 0;
    /**
     * Title order matches the status values 0, 1 and 2 that initTabs appends to each tab's URL.
     */
    private String[] tabTitles = {"待填写单号", "退货中", "已完成"};

    private class Adapter extends GeneralAdapter implements OrderTableHelper.DataChange {

        /**
         * Tab index. Only tab 2 changes anything at creation, by hiding par3.
         */
        private int index;

        Adapter(int index) {
            this.index = index;
        }

        @Override
        public void addAll(ArrayList list) {
            if (list == null) {
                return;
            }
            for (int i = 0; i < list.size(); i++) {
                RetreatOrderItem item = (RetreatOrderItem) list.get(i);
                // Every row uses view type 0.
                listItem.add(new AdapterItem(0, item, null));
            }
            notifyDataSetChanged();
        }

        @Override
        public View createView(int type, LayoutInflater inflater, ViewGroup parent) {
            LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
            View view = mInflater.inflate(R.layout.item_order_type, null);
            HolderDefault holderDefault = new HolderDefault(view);
            view.setTag(holderDefault);
            // par4 and tv3 are hidden once at creation, since buildView never shows them.
            holderDefault.par4.setVisibility(View.GONE);
            holderDefault.tv3.setVisibility(View.GONE);
            if (index == 2) {
                // buildView hides par3 again and shows it when an item has actions, so this only
                // sets the state before the first bind.
                holderDefault.par3.setVisibility(View.GONE);
            }
            return view;
        }

        @Override
        public void clear() {
            listItem.clear();
        }

        @Override
        public void buildView(int pos, AdapterItem adapterItem, View parentView, HolderDefault holderDefault) {
            // Every part is reset before binding because row views are reused; otherwise a row
            // that once showed four thumbnails or two buttons would keep them.
            holderDefault.tv2.setTextColor(Color.parseColor("#979797"));
            holderDefault.tv4.setVisibility(View.GONE);
            holderDefault.tv5.setVisibility(View.GONE);
            // Slots item1 to item4 are collected in order so the loop below can fill them by
            // index.
            View[] vs = new View[4];
            View item1 = holderDefault.par1.findViewById(R.id.item1);
            item1.setVisibility(View.GONE);
            vs[0] = item1;
            View item2 = holderDefault.par1.findViewById(R.id.item2);
            item2.setVisibility(View.GONE);
            vs[1] = item2;
            View item3 = holderDefault.par1.findViewById(R.id.item3);
            item3.setVisibility(View.GONE);
            vs[2] = item3;
            View item4 = holderDefault.par1.findViewById(R.id.item4);
            item4.setVisibility(View.GONE);
            vs[3] = item4;
            holderDefault.par3.setVisibility(View.GONE);
            final RetreatOrderItem detail = (RetreatOrderItem) adapterItem.data1;
            holderDefault.tv1.setText(detail.topLeft);
            // topRight may hold HTML, and a null value shows an empty string.
            holderDefault.tv2.setText(detail.topRight != null ? HtmlUtil.parseHtml(detail.topRight) : "");
            if (detail.middleUrls != null) {
                // The loop stops at the smaller of the list size and the four slots, so an order
                // with 6 images shows the first 4.
                for (int i = 0; i < detail.middleUrls.size() && i < vs.length; i++) {
                    String url = detail.middleUrls.get(i).middleUrl;
                    View view = vs[i];
                    // Each thumbnail entry is itself a RetreatOrderItem, and its picTip sets the
                    // label shown over the image.
                    CartInfo.Labs.setLabelView((TextView) view.findViewById(R.id.offSales), detail.middleUrls.get(i).picTip, 0);
                    view.setVisibility(View.VISIBLE);
                    ImageView imageView = (ImageView) view.findViewById(R.id.img);
                    ((UrlImageView) imageView).setUrl(url);
                }
            }
            holderDefault.tvMain.setText(detail.middle);
            // par3 holds the action buttons and is shown only when at least one action exists.
            if (detail.actions != null && detail.actions.size() > 0) {
                holderDefault.par3.setVisibility(View.VISIBLE);
                // Old listeners are dropped first so a recycled button never keeps the previous
                // order's action.
                holderDefault.tv4.setOnClickListener(null);
                holderDefault.tv5.setOnClickListener(null);
                TextView[] tList = new TextView[2];
                tList[0] = holderDefault.tv4;
                tList[1] = holderDefault.tv5;
                // At most two actions are bound, to tv4 then tv5. For actions [view, cancel], tv4
                // opens the detail and tv5 asks to cancel; any third action is ignored.
                for (int i = 0; i < detail.actions.size() && i < tList.length; i++) {
                    final BaseNetResult result = detail.actions.get(i);
                    TextView textView = tList[i];
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(detail.actions.get(i).text);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            // Action codes other than 1 and 2 do nothing when tapped.
                            if (result.action == 1) {
                                //查看
                                openDetail(detail.returnsBatchId);
                            } else if (result.action == 2) {
                                //取消退货
                                showCancelDialog(detail.returnsBatchId);
                            }
                        }
                    });
                }
            }
            // A tap anywhere on the row opens the detail, the same as action 1.
            parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    openDetail(detail.returnsBatchId);
                }
            });
        }
    }

    /**
     * Builds one tab from a pull-to-refresh list, its label view and a helper. The layout is
     * created with a null listener because the helper takes the layout in its constructor, so the
     * helper is attached afterwards with setRefreshLoadListener.
     */
    private OrderTableHelper createTab(int index, String title, final Adapter adapter, String url) {
        final AbsPullToRefreshListView listView = (AbsPullToRefreshListView) layoutInflater.inflate(R.layout.list_order_table, null);
        TextView tv = (TextView) layoutInflater.inflate(R.layout.layout_view_pager_tab_view, null);
        tv.setText(title);
        RefreshLoadLayout refreshLoadLayout = new RefreshLoadLayout(hostContext, null, listView, null, listView, null);
        // addEmptyView adds to the list's parent, so it relies on the list already sitting inside
        // the RefreshLoadLayout.
        this.addEmptyView(listView);
        listView.setAdapter(adapter);
        OrderTableHelper helper = new OrderTableHelper(this, adapter, refreshLoadLayout, url, RetreatOrderItem.class, this);
        refreshLoadLayout.setRefreshLoadListener(helper);
        tabViewPager.addTabView(index, refreshLoadLayout, tv);
        return helper;
    }


    private void initTabs(LayoutInflater layoutInflater) {
        // Each tab's URL carries its index as the status parameter; tab 1, for example, requests
        // status=1.
        helpers[0] = createTab(0, tabTitles[0], new Adapter(0), ApiUrls.returnsBatchListUrl + "?status=0");
        helpers[1] = createTab(1, tabTitles[1], new Adapter(1), ApiUrls.returnsBatchListUrl + "?status=1");
        helpers[2] = createTab(2, tabTitles[2], new Adapter(2), ApiUrls.returnsBatchListUrl + "?status=2");
        tabViewPager.setCurrentItem(currentTab);
        // Called directly so the first tab's helper gets onSelected even if setting the current
        // page fires no page-change event.
        onPageSelected(currentTab);
    }


    /**
     * Each list gets its own empty view, hidden at first; setEmptyView then lets the ListView show
     * it whenever the adapter has no rows.
     */
    private void addEmptyView(ListView listView) {
        View empty0 = layoutInflater.inflate(R.layout.layout_empty, null);
        empty0.setVisibility(View.GONE);
        ((ImageView) empty0.findViewById(R.id.img)).setImageResource(R.mipmap.icon_wudingdan);
        ((TextView) empty0.findViewById(R.id.text1)).setText("您还没有相关退货订单");
        ((ViewGroup) listView.getParent()).addView(empty0);
        listView.setEmptyView(empty0);
    }

    /**
     * The negative button has no listener, so it only closes the dialog.
     */
    private void showCancelDialog(final String id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity()).setTitle("提示").setMessage("你确定取消退货订单:" + id + "吗?")
                .setNegativeButton("再想想", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                showLoading();
                JsonObject jsonObject = new JsonObject();
                // The request body is a JSON object with the single property returnsBatchId.
                jsonObject.addProperty("returnsBatchId", id);
                NetUtils.newPoster(getHostActivity()).setStringEntity(JsonUtils.toJson(jsonObject)).send(ApiUrls.returnsBatchCancelUrl, new FragmentNetRequestCallback() {
                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {

                    }

                    @Override
                    protected void onSucceeded(ObjectContainer object) {
                        ToastUtils.showToast("取消成功");
                        // currentTab is read when the response arrives, and only that tab is
                        // flagged and reloaded; the other tabs are not flagged here.
                        helpers[currentTab].setNeedRefresh(true);
                        helpers[currentTab].onResume();
                    }
                });
            }
        });
        // builder is declared as AlertDialog.Builder, so the check is always false and the dialog
        // is shown through VdsAgent.showAlertDialogBuilder.
        if (!(builder instanceof AlertDialog.Builder)) {
            builder.show();
        } else {
            VdsAgent.showAlertDialogBuilder(builder);
        }
    }

    private void openDetail(String res) {
        Bundle bundle = new Bundle();
        bundle.putString("id", res);
        startFragment(RetreatDetail.class, bundle);
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final TitleViewBuilder builder = new TitleViewBuilder(hostContext);
        // Title bar with a left arrow and no divider, passed to the outer layout below.
        builder.hideDivider().title("退货订单").leftImage(R.mipmap.icon_arrow_left);

        View contentView = inflater.inflate(R.layout.fm_order_table, null);
        tabViewPager = (TabViewPager) contentView.findViewById(R.id.order_manager_view_pager);
        // The listener is registered before initTabs, so a page change caused while the tabs are
        // set up also reaches onPageSelected.
        tabViewPager.getViewPager().addOnPageChangeListener(this);
        // initTabs needs tabViewPager already assigned, because createTab adds each tab to it.
        initTabs(inflater);
        // The outer layout gets no list and no listener; each tab's own layout handles refresh and
        // paging.
        RefreshLoadLayout refreshLayout = new RefreshLoadLayout(hostContext, builder.getTitleView(), contentView, null, null, null);
        return refreshLayout;
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        // When visible is false, all three tabs are flagged for reload, but only the current tab
        // is resumed now.
        if (!visible) {
            helpers[0].setNeedRefresh(true);
            helpers[1].setNeedRefresh(true);
            helpers[2].setNeedRefresh(true);
        }
        helpers[currentTab].onResume();
    }

    @Override
    protected boolean postLazyLoad() {
        // Loading is driven by the helpers through onPageSelected and onFragmentResumed, not by
        // this hook.
        return false;
    }


    @Override
    public void complete(ObjectContainer object) {

    }

    @Override
    public void failed() {

    }

    /**
     * One class serves as both row and thumbnail. Rows use topLeft, topRight, middle,
     * returnsBatchId, middleUrls and actions, while each middleUrls element uses only middleUrl
     * and picTip.
     */
    private class RetreatOrderItem extends SimpleBaseSelect {
        String topLeft;
        String topRight;
        ArrayList<RetreatOrderItem> middleUrls;
        String middle;
        String returnsBatchId;
        CartInfo.Labs picTip;
        String middleUrl;
        ArrayList<BaseNetResult> actions;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // A position without a helper leaves currentTab unchanged.
        if (position < helpers.length && helpers[position] != null) {
            currentTab = position;
            helpers[position].onSelected();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
