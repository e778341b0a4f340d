/*
 * Shows the user's return cart, lets them set how many units of each returnable item to send back,
 * and submits the return request. postLazyLoad fetches the cart into cartData, then builds the
 * header, bottom prices and list rows from it, then asks the server to recalculate amounts. Every
 * later change (a quantity edit, a swipe delete, clearing expired goods) updates cartData and
 * rebuilds the adapter from it; quantity edits go through an 800 ms debounce before the amount
 * request. Submission checks, in order: data present, no expired goods, every item has a nonzero
 * count, the amount flag, and the ticked terms icon. Only then does it post the selection.
 */
package com.allerel.gui.fragment.retreat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.tools.HtmlUtil;
import com.base.common.tools.NetUtils;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.ListUtils;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.ToastUtils;
import com.base.common.tools.ViewUtils;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.gui.widget.TitleView;
import com.base.framework.net.ObjectContainer;
import com.google.gson.JsonObject;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.adapter.GeneralAdapter;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.WebViewFragment;
import com.allerel.gui.fragment.goods.CartInfo;
import com.allerel.gui.fragment.order.OrderClickAction;
import com.allerel.gui.fragment.retreat.RetreatGoodsList.RetreatGoodsItem;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.BaseNetResult;
import com.allerel.obj.HolderDefault;
import com.allerel.obj.SimpleBaseSelect;
import com.allerel.obj.SkuItem;

import java.util.ArrayList;

/**
 * 退货车
 */
public class RetreatCart extends BaseFragment implements SwipeMenuListView.OnMenuItemClickListener, RefreshLoadLayout.OnRefreshLoadListener {
    /**
     * Its selected state serves as the terms agreement; openNetSettings refuses to submit until it
     * is selected.
     */
    private ImageView readRuleImage;
    private TextView commitButton;
    /**
     * Holds the last cart response; null until the first successful load, and every check of it
     * elsewhere guards that case.
     */
    private RetreatCartItem cartData;
    private TextView topTipView;
    private TextView totalPriceView;
    private TextView lastPriceView;
    private TitleView titleView;

    /**
     * Response model for both the cart list and the amount recalculation; getClassT in both
     * requests names this class so the result is parsed into it.
     */
    private class RetreatCartItem extends SimpleBaseSelect {
        private double lastPrice;//合计额
        /**
         * Only the value 1 enables the commit button in setPrices and passes the amount check in
         * openNetSettings.
         */
        private int amountEnough;
        private String fixBottom1;
        private String fixBottom2;
        private String cartName;
        private ArrayList<BaseNetResult> bottomDetails;//底部组件
        /**
         * Items the user can still return, shown as view type 0 rows with the swipe delete menu.
         */
        private ArrayList<RetreatGoodsItem> normalOrderSkus;//有效数据
        /**
         * Expired items, shown as view type 3 rows below a type 1 header; their presence blocks
         * submission.
         */
        private ArrayList<RetreatGoodsItem> expireOrderSkus;//无效数据
        private String topTip;//头部
    }

    /**
     * Wires the list, the terms and commit controls and the price labels, then wraps them in a
     * RefreshLoadLayout with this fragment as the refresh listener. The list receives its adapter
     * only later, in dismissLoadingDialog.
     */
    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vContentView = inflater.inflate(R.layout.fm_retreat_cart, null);
        vContentView.findViewById(R.id.toRule).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                WebViewFragment.open("退货条款", ApiUrls.returnsClauseUrl);
            }
        });
        menuListView = (SwipeMenuListView) vContentView.findViewById(R.id.list);
        // Swipe menus are built only for view type 0, so only valid item rows can be swiped to
        // delete.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                if (menu.getViewType() == 0) {//有效列表
                    SwipeMenuItem item1 = new SwipeMenuItem(
                            getHostActivity());
                    item1.setBackground(new ColorDrawable(Color.parseColor("#FE3824")));
                    item1.setWidth(DensityUtils.dip2px(75));
                    item1.setTitle("删除");
                    item1.setTitleSize(14);
                    item1.setTitleColor(Color.WHITE);
                    menu.addMenuItem(item1);
                }
            }
        };
        // set creator
        menuListView.setMenuCreator(creator);
        menuListView.setOnMenuItemClickListener(this);
        // Only a left swipe opens the menu.
        menuListView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        adapter = new Adapter();
        readRuleImage = (ImageView) vContentView.findViewById(R.id.readRule);
        readRuleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Toggles the selected state that openNetSettings later reads as the user's
                // agreement.
                ViewUtils.setViewChecked(v, !v.isSelected());
            }
        });
        commitButton = (TextView) vContentView.findViewById(R.id.commit);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Runs the full validation and submit sequence; the button itself is only enabled
                // while amountEnough is 1.
                openNetSettings();
            }
        });
        totalPriceView = (TextView) vContentView.findViewById(R.id.totailPrice);
        lastPriceView = (TextView) vContentView.findViewById(R.id.lastPrice);
        // Called while cartData is still null, so the labels start empty and the commit button
        // starts disabled.
        setPrices("", "");
        titleView = createTitleView("退货车");
        RefreshLoadLayout vLayout = new RefreshLoadLayout(getHostActivity(), titleView, vContentView, null, menuListView, this);
        return vLayout;
    }

    /**
     * Left empty: the whole cart comes in one request, so there is nothing to page in.
     */
    @Override
    public void onLoading(int totalItemCount, int startPosition) {
    }

    private SwipeMenuListView menuListView;
    private Adapter adapter;
    private LinearLayout headerLayout;

    // builds the top tip header once, then shows or hides it
    private void dismissLoadingDialog() {
        // Runs on every successful load, but the header is created only once, guarded by
        // topTipView being null.
        if (topTipView == null) {
            topTipView = new TextView(getHostActivity());
            topTipView.setGravity(Gravity.CENTER);
            topTipView.setTextColor(Color.WHITE);
            topTipView.setBackgroundResource(R.color.colorMain);
            topTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            headerLayout = new LinearLayout(getHostActivity());
            headerLayout.addView(topTipView, LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(30));
            // The header is added before setAdapter because older ListView versions reject header
            // views added after an adapter is set; this is also the only place the adapter is
            // attached.
            menuListView.addHeaderView(headerLayout, null, false);
            menuListView.setAdapter(adapter);
        }
        if(cartData != null && !TextUtils.isEmpty(cartData.topTip)){
            headerLayout.setVisibility(View.VISIBLE);
            topTipView.setText(cartData.topTip);
            // The height is set alongside the visibility because the header stays in the list; a
            // zero height keeps a hidden header from taking space.
            topTipView.getLayoutParams().height = DensityUtils.dip2px(30);
        }else{
            headerLayout.setVisibility(View.GONE);
            topTipView.getLayoutParams().height = 0;
        }
    }

    /**
     * Row types: 0 is a valid item, 1 is the expired section header, 2 is the bottom detail list,
     * and 3 is an expired item.
     */
    private class Adapter extends GeneralAdapter {
        @Override
        public void addAll(ArrayList newList) {
            clear();
            if (cartData == null) {
                return;
            }
            // Each item records its position in listItem. For example, with two valid items they
            // get indexes 0 and 1; openNetSettings adds the header count to these to reach the
            // matching list row.
            if (cartData.normalOrderSkus != null) {
                for (SkuItem sku : cartData.normalOrderSkus) {
                    listItem.add(new AdapterItem(0, sku, null));
                    sku.setListIndex(listItem.size() - 1);
                }
            }
            // The expired header is added whenever the list is non-null, even if it is empty; only
            // clearExpiredSkus setting it to null removes it.
            if (cartData.expireOrderSkus!= null) {
                listItem.add(new AdapterItem(1, null, null));
                for (SkuItem sku : cartData.expireOrderSkus) {
                    listItem.add(new AdapterItem(3, sku, null));
                    sku.setListIndex(listItem.size() - 1);
                }
            }
            // The price breakdown always comes last, as a single row carrying the whole list.
            if (cartData.bottomDetails != null) {
                listItem.add(new AdapterItem(2, null, cartData.bottomDetails));
            }
            notifyDataSetChanged();
        }

        @Override
        public void buildView(int position, AdapterItem adapterItem, View convertView, HolderDefault holder) {
            if (adapterItem.type == 1) {
                // the expired-goods header needs no binding
            } else if (adapterItem.type == 0 || adapterItem.type == 3) {
                // Valid and expired items share one layout and one binding; only the par1 and line
                // views differ, shown for type 0 and hidden for type 3.
                final RetreatGoodsItem item = (RetreatGoodsItem) adapterItem.data1;
                ((UrlImageView) holder.imgMain).setUrl(item.getPicUrl());
                holder.imgMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        OrderClickAction.openGoodsDetail(item.getItemId());
                    }
                });
                holder.tvMain.setText(item.getItemName());
                holder.tv2.setText(item.getSkuPriceView());
                holder.tv3.setText(item.getPaidDateView());
                holder.tv5.setText(item.getItemIdStr());
                holder.tvSecond.setText(item.getSkuName());
                holder.tv4.setText("可退数" + item.getAvailableQuantity());
                CartInfo.Labs.setLabelView(holder.tv1, item.getPicTip(), 0);
                if (adapterItem.type == 0) {
                    holder.par1.setVisibility(View.VISIBLE);
                    holder.line.setVisibility(View.VISIBLE);
                } else {
                    holder.par1.setVisibility(View.GONE);
                    holder.line.setVisibility(View.GONE);
                }
                // Recycled holders still carry the watcher of the item they showed before. It must
                // be removed before setText, or that edit would write this row's number into the
                // previous item.
                if (holder.watcher != null) {
                    holder.ed1.removeTextChangedListener(holder.watcher);
                }
                holder.img1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // Neither button changes the item directly. It sets the text, and the
                        // watcher clamps the value, stores it and refreshes the button states; at
                        // the lower bound only the enabled state is refreshed.
                        int count = item.getSelectGoodCount() - 1;
                        if (count >= 0) {
                            holder.ed1.setText(count + "");
                        } else {
                            checkEnable(holder, item);
                        }
                    }
                });
                holder.img2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        int count = item.getSelectGoodCount() + 1;
                        if (count <= item.getAvailableQuantity()) {
                            holder.ed1.setText(count + "");
                        } else {
                            checkEnable(holder, item);
                        }
                    }
                });
                // One watcher is created per bind, capturing this row's item and holder, and is
                // kept in holder.watcher so the next bind can detach it.
                holder.watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Detached for the duration because the setText below would otherwise fire
                        // this method again in a loop; it is reattached at the end.
                        holder.ed1.removeTextChangedListener(this);
                        int selEndIndex = holder.ed1.getSelectionEnd();
                        int selEndIndex2 = selEndIndex;
                        int v = 0;
                        try {
                            // Unparsable text, such as an empty field after deleting the last
                            // digit, leaves v at 0.
                            v = Integer.valueOf(holder.ed1.getEditableText().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        holder.ed1.setSelected(true);
                        // Clamps to the range 0 to the available quantity. For example, typing 12
                        // with 5 available shows 5, and the cursor end, if it was 2, is clamped to
                        // 1, the length of the shown text.
                        if (v < 0) {
                            v = 0;
                        }
                        if (v > item.getAvailableQuantity()) {
                            v = item.getAvailableQuantity();
                        }
                        if (v == 0) {
                            holder.ed1.setSelected(false);
                        }
                        holder.ed1.setText(v + "");
                        if (selEndIndex2 < 0) {
                            selEndIndex2 = 0;
                        }
                        if (selEndIndex2 > (v + "").length()) {
                            selEndIndex2 = (v + "").length();
                        }
                        holder.ed1.setSelection(selEndIndex2);
                        // Only a real change schedules a server recalculation, so rewriting the
                        // same number does not send a request.
                        boolean diff = item.getSelectGoodCount() != v;
                        item.setSelectGoodCount(v);
                        checkEnable(holder, item);
                        if (diff) {
                            scheduleRefresh();
                        }
                        holder.ed1.addTextChangedListener(this);
                    }
                };
                // Attached before the setText below on purpose. That first setText runs the
                // watcher, which sets the plus and minus enabled states for this row without
                // scheduling a refresh, since the count is unchanged.
                holder.ed1.addTextChangedListener(holder.watcher);
                holder.ed1.setText(item.getSelectGoodCount() + "");
                // The tag lets openNetSettings find this row with findViewWithTag and flash it.
                holder.par5.setTag(item);
            } else if (adapterItem.type == 2) {
                // The nested adapter is created once per holder and reused; each bind only
                // replaces its contents.
                if (holder.adapter == null) {
                    holder.adapter = new ArrayAdapter<BaseNetResult>(getHostActivity(), R.layout.item_order_commit, R.id.tv3) {
                        @NonNull
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View vItem = super.getView(position, convertView, parent);
                            ((TextView) vItem.findViewById(R.id.tv1)).setText(HtmlUtil.parseHtml(getItem(position).left));
                            TextView tv3 = (TextView) vItem.findViewById(R.id.tv3);
                            tv3.setText(HtmlUtil.parseHtml(getItem(position).right));
                            // Flags are set in both branches because the adapter's rows are
                            // recycled, and a row struck through for one entry must be cleared for
                            // the next.
                            if (getItem(position).deprecated == 1) {
                                tv3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                            } else {
                                tv3.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                            }
                            return vItem;
                        }
                    };
                    holder.list.setAdapter((ArrayAdapter) holder.adapter);
                }
                @SuppressWarnings({"rawtypes", "unchecked"})
                ArrayAdapter<BaseNetResult> detailAdapter = (ArrayAdapter) holder.adapter;
                detailAdapter.clear();
                //noinspection unchecked
                detailAdapter.addAll((ArrayList<BaseNetResult>) adapterItem.data2);
            }
        }

        /**
         * Plus is disabled once the count reaches the available quantity, and minus is disabled at
         * zero. For example, with 3 available and 3 selected, only minus is enabled.
         */
        void checkEnable(HolderDefault holder, RetreatGoodsItem item) {
            if (item.getSelectGoodCount() >= item.getAvailableQuantity()) {
                holder.img2.setEnabled(false);
            } else {
                holder.img2.setEnabled(true);
            }
            if (item.getSelectGoodCount() > 0) {
                holder.img1.setEnabled(true);
            } else {
                holder.img1.setEnabled(false);
            }
        }

        /**
         * Row views are inflated once per type and keep their HolderDefault in the view tag for
         * reuse by buildView.
         */
        @Override
        public View createView(int type, LayoutInflater inflater, ViewGroup parent) {
            View vItem = null;
            if (type == 0 || type == 3) {
                vItem = inflater.inflate(R.layout.item_retreat_cart, null);
            } else if (type == 1) {
                vItem = inflater.inflate(R.layout.item_retreat_cart_1, null);
            } else if (type == 2) {
                vItem = inflater.inflate(R.layout.item_retreat_cart_2, null);
            }
            HolderDefault holder = new HolderDefault(vItem);
            vItem.setTag(holder);
            // The expired header's tv1 clears all expired goods on the server.
            if (type == 1) {
                holder.tv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        clearExpiredSkus();
                    }
                });
            }
            return vItem;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover row types 0 through 3.
            return 4;
        }
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        RetreatGoodsItem item = (RetreatGoodsItem) adapter.getItem(position).data1;
        // The flag tells deleteGoods which cart list to remove the item from: the expired list
        // when the row's view type is 1, otherwise the valid list.
        boolean old = adapter.getItemViewType(position) == 1;
        deleteGoods(item, old);
        return true;
    }

    /**
     * A pull to refresh repeats the full load through lazyLoad.
     */
    @Override
    public void onRefreshing(int totalItemCount, int startPosition) {
        lazyLoad();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout.setCanMoveUp(true);
    }

    /**
     * Loads the cart. A failure, an empty value set or a null result shows the empty state;
     * otherwise the steps run in a fixed order. cartData is set first, because the header, the
     * prices and the adapter all read it.
     */
    @Override
    protected boolean postLazyLoad() {
        NetUtils.newGetter(getHostActivity()).send(ApiUrls.returnsCartListUrl, new FragmentNetRequestCallback() {
            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                showEmptyState(true);
            }

            @Override
            protected void onSucceeded(ObjectContainer objects) {
                refreshLayout.setCanMoveUp(true);
                // Covers both an empty value set and an unparsed result.
                if (objects.getValues().isEmpty() || objects.getResult() == null) {
                    showEmptyState(true);
                } else {
                    cartData = (RetreatCartItem) objects.getResult();
                    titleView.setTitle(cartData.cartName == null ? "退货车" : cartData.cartName);
                    dismissLoadingDialog();
                    setPrices(cartData.fixBottom1, cartData.fixBottom2);
                    adapter.addAll(null);
                    // A cart with neither valid nor expired items shows the empty cart message
                    // instead of a blank list.
                    if (ListUtils.isEmpty(cartData.normalOrderSkus) && ListUtils.isEmpty(cartData.expireOrderSkus)) {
                        showEmpty(true, R.mipmap.icon_tuihuochekong, "您还没有添加退货商品哦");
                    }
                    // Asks the server for amounts right away, so amountEnough and the bottom
                    // details reflect the current counts.
                    refreshPrices();
                }
            }
            @Override
            protected Class<?> getClassT() {
                return RetreatCartItem.class;
            }
        });
        return true;
    }

    /**
     * On success, nulling the expired list drops both the expired rows and their header on the
     * rebuild, and lifts the submit block. Failure leaves everything as it was.
     */
    private void clearExpiredSkus() {//删除过期数据
        showLoading();
        NetUtils.newGetter(getHostActivity()).send(ApiUrls.returnsCartDeleteExpireUrl, new FragmentNetRequestCallback() {
            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {

            }

            @Override
            protected void onSucceeded(ObjectContainer objects) {
                ToastUtils.showToast("清空过期商品成功");
                // Set to null rather than emptied, because addAll adds the expired header whenever
                // the list is non-null.
                cartData.expireOrderSkus = null;
                adapter.addAll(null);
            }
        });
    }

    /**
     * Sends the current selection as orderSkuId:count pairs and copies the recalculated amount
     * fields back into cartData. Zero counts are included here, unlike in submission. Items 11
     * with 2 and 12 with 0 give "11:2,12:0".
     */
    private void refreshPrices() {//更新金额
        if (cartData.normalOrderSkus == null) {
            return;
        }
        String applyData = "";
        for (RetreatGoodsItem goods : cartData.normalOrderSkus) {
            applyData += "," + goods.getOrderSkuId() + ":" + goods.getSelectGoodCount();
        }
        // Strips the leading comma. An empty valid list leaves the string empty, and the request
        // is still sent.
        if (applyData.length() != 0) {
            applyData = applyData.substring(1);
        }
        NetUtils.newGetter(getHostActivity()).addQueryStringParameter("applyData", applyData).send(ApiUrls.returnsCartCalAmountUrl, new FragmentNetRequestCallback() {
            @Override
            protected Class<?> getClassT() {
                return RetreatCartItem.class;
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {

            }

            @Override
            protected void onSucceeded(ObjectContainer objects) {
                // Only the amount fields and bottom details are copied. The item lists and the
                // counts the user entered stay untouched.
                RetreatCartItem result = (RetreatCartItem) objects.getResult();
                cartData.amountEnough = result.amountEnough;
                cartData.fixBottom1 = result.fixBottom1;
                cartData.fixBottom2 = result.fixBottom2;
                cartData.bottomDetails = result.bottomDetails;
                setPrices(cartData.fixBottom1, cartData.fixBottom2);
                adapter.addAll(null);
            }
        });
    }

    /**
     * Delivers the debounced recalculation on the thread the handler was created on; message 1 is
     * the only one handled.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                refreshPrices();
            }
        }
    };

    private void scheduleRefresh() {
        if (refreshHandler.hasMessages(1)) {
            refreshHandler.removeMessages(1);
        }
        // Each edit cancels the pending message and restarts the 800 ms wait. For example, edits
        // at 0, 300 and 600 ms lead to one request at about 1400 ms.
        refreshHandler.sendEmptyMessageDelayed(1, 800);
    }

    /**
     * The item leaves cartData only after the server confirms the delete. The list is then rebuilt
     * and the amounts recalculated, since the selection changed.
     */
    private void deleteGoods(final RetreatGoodsItem item, final boolean old) {//删除商品
        showLoading();
        NetUtils.newGetter(getHostActivity()).addQueryStringParameter("returnsCartId", item.getReturnsCartId()).send(ApiUrls.returnsCartDeleteUrl, new FragmentNetRequestCallback() {
            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {

            }

            @Override
            protected void onSucceeded(ObjectContainer objects) {
                ToastUtils.showToast("删除成功");
                if (old) {
                    cartData.expireOrderSkus.remove(item);
                } else {
                    cartData.normalOrderSkus.remove(item);
                }
                adapter.addAll(null);
                refreshPrices();
            }
        });
    }

    /**
     * Null texts become empty, and the commit button follows amountEnough. It is therefore
     * disabled whenever cartData is missing.
     */
    private void setPrices(String totalPrices, String limitPrices) {//底部金额
        if (totalPrices == null) {
            totalPrices = "";
        }
        totalPriceView.setText(HtmlUtil.parseHtml(totalPrices));
        if (limitPrices == null) {
            limitPrices = "";
        }
        lastPriceView.setText(HtmlUtil.parseHtml(limitPrices));
        if (cartData != null && cartData.amountEnough == 1) {
            commitButton.setEnabled(true);
        } else {
            commitButton.setEnabled(false);
        }
    }

    /**
     * Each check shows its own message and stops at the first failure. Only when all pass does a
     * confirmation dialog post the selection as JSON.
     */
    private void openNetSettings() {//申请退货
        if (cartData == null || cartData.normalOrderSkus == null || cartData.normalOrderSkus.isEmpty()) {
            ToastUtils.showToast("数据不正确,无法提交");
            return;
        }
        // Any expired item blocks submission until the user clears them through the expired
        // header.
        if (cartData.expireOrderSkus != null && !cartData.expireOrderSkus.isEmpty()) {
            ToastUtils.showToast("请清空过期商品");
            return;
        }
        // The first item with a zero count stops submission. The list scrolls to it, and after 200
        // ms it opens that row's swipe menu and flashes the row.
        for (int i = 0; i < cartData.normalOrderSkus.size(); i++) {
            RetreatGoodsItem item = cartData.normalOrderSkus.get(i);
            if (item.getSelectGoodCount() == 0) {
                menuListView.setSelection(i);
                // The delay gives the list time to lay out after setSelection, so that the tagged
                // row exists when findViewWithTag runs.
                menuListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (item.getListIndex() >= 0) {
                            // listIndex counts adapter rows only, so the header view count is
                            // added to get the list position.
                            menuListView.smoothOpenMenu(item.getListIndex() + menuListView.getHeaderViewsCount());
                        }
                        ViewUtils.flashView(menuListView.findViewWithTag(item));
                    }
                }, 200);
                ToastUtils.showToast("您还有未设置退货数量的商品，如不需要退货可以左滑删除！");
                return;
            }
        }
        // The server's flag from the last recalculation decides this, not a local sum.
        if (cartData.amountEnough != 1) {
            ToastUtils.showToast("退货金额不足,请修改件数!");
            return;
        }
        if (!readRuleImage.isSelected()) {
            ToastUtils.showToast("请仔细阅读《退货条款》后勾选同意按钮");
            return;
        }
        String applyData = "";
        // The count filter matches the zero-count check above, so every valid item with a count
        // goes into the request.
        for (RetreatGoodsItem goods : cartData.normalOrderSkus) {
            if (goods.getSelectGoodCount() > 0) applyData += "," + goods.getOrderSkuId() + ":" + goods.getSelectGoodCount();
        }
        if (TextUtils.isEmpty(applyData)) {
            ToastUtils.showToast("没有数据!");
            return;
        }
        applyData = applyData.substring(1);
        // The body is a JSON object whose single applyData property holds the same comma-separated
        // pairs.
        final JsonObject object = new JsonObject();
        object.addProperty("applyData", applyData);
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity())
                .setTitle("提示").setMessage("要提交申请么?").setNegativeButton("再想想", null)
                .setPositiveButton("提交", new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        showLoading();
                        NetUtils.newPoster(getHostActivity()).setStringEntity(JsonUtils.toJson(object)).send(ApiUrls.returnsBatchApplyUrl, new FragmentNetRequestCallback() {
                            @Override
                            protected Class<?> getClassT() {
                                return CommitResult.class;
                            }

                            @Override
                            protected void onFailed(HttpException httpException, String errtype, String errmsg) {

                            }

                            @Override
                            protected void onSucceeded(ObjectContainer objects) {
                                Bundle bundle = new Bundle();
                                // The parsed CommitResult is passed under the key "data" to
                                // RetreatComplete.
                                bundle.putSerializable("data", (CommitResult) objects.getResult());
                                startFragment(RetreatComplete.class, bundle);
                            }
                        });
                    }
                });
        // the dialog is shown through the analytics agent
        if (!(builder instanceof AlertDialog.Builder)) {
            builder.show();
            return;
        }
        VdsAgent.showAlertDialogBuilder(builder);
    }

    /**
     * Response of the batch return request, passed whole to RetreatComplete.
     */
    public static class CommitResult extends SimpleBaseSelect {
        public String header;
        public String content;
        public String returnsBatchId;
    }
}
