/*
 * Runs a shopping-cart screen in one of three view modes held in viewMode. Mode 0 shows a
 * two-column grid of recommended goods. Mode 1 lists normal and invalid cart items with selection,
 * totals, a countdown and order submission. Mode 2 is a batch edit list where per-SKU amounts can
 * be changed and SKUs removed. Full-cart responses pass through handleCartResult into
 * bindCartInfo, which picks the mode, and setViewMode hides every panel before showing the ones
 * for that mode and rebuilding the matching adapter. Normal mode reads and mutates the cartInfo
 * response, while edit mode works on the separate cartItems list fetched from the batch endpoint.
 */
package com.allerel.gui.fragment.goods;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.base.common.gui.widget.BarViewBuilder;
import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.HtmlUtil;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.ListUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.base.common.tools.ViewUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsPullToRefreshGridView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.gui.widget.BarView;
import com.base.framework.gui.widget.TitleView;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.ObjectContainer;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.statis.StatisParams;
import com.allerel.gui.adapter.GeneralAdapter;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.GeneralClickAction;
import com.allerel.gui.fragment.home.HomeFragment;
import com.allerel.gui.fragment.order.OrderClickAction;
import com.allerel.gui.widget.dialog.DialogCartAdd;
import com.allerel.listenerImpl.TabBarClickListener;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.BaseNetResult;
import com.allerel.obj.HolderDefault;
import com.allerel.obj.SimpleBaseSelect;

import java.util.ArrayList;

/**
 * Acts as its own swipe-menu click handler, for deleting single normal items, and as the refresh
 * listener of the RefreshLoadLayout built in createContentView.
 */
public class CartFragment extends BaseFragment implements SwipeMenuListView.OnMenuItemClickListener, RefreshLoadLayout.OnRefreshLoadListener {

    /**
     * Recommendation grid, visible only in mode 0; its header view is added once, when the
     * recommend adapter is first created.
     */
    private AbsPullToRefreshGridView noGoodsGrid;
    private SwipeMenuListView listView;
    private TextView commitButton;
    private View normalView;
    private TextView totalText;
    private TextView countText;
    /**
     * Countdown strip, shown with cartInfo's remaining time in normal mode and hidden in edit
     * mode; it is handed this fragment in onViewCreated.
     */
    private CartCountDown countDown;
    private View selectAllView;
    private TitleView titleView;
    /**
     * Last bound cart response; the normal adapter, the totals, swipe deletion and order
     * submission all read it, and bindCartInfo replaces it on every full reload.
     */
    private CartInfo cartInfo;

    /**
     * Adapter currently set on listView, compared by reference so setAdapter only runs when the
     * mode actually changes adapters.
     */
    private ListAdapter currentAdapter;
    private NormalAdapter normalAdapter;
    private EditModeAdapter editAdapter;
    private ArrayAdapter<CartInfo.CartItem> recommendAdapter;
    /**
     * Edit-mode data from the batch endpoint; EditModeAdapter flips its selection flags and pick
     * amounts in place, and removeSelectedSkus and saveSkuAmounts read them back.
     */
    private ArrayList<CartInfo.CartItem> cartItems;
    private RefreshLoadLayout cartRefreshLayout;
    /**
     * 0 is the recommend grid, 1 the normal list and 2 batch edit; only setViewMode writes it, and
     * the title button and onFragmentResumed branch on it.
     */
    private int viewMode = 0;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noGoodsGrid = (AbsPullToRefreshGridView) view.findViewById(R.id.listNoGoods);
        normalView = view.findViewById(R.id.normal);
        totalText = (TextView) view.findViewById(R.id.tvTotal);
        countText = (TextView) view.findViewById(R.id.tvCount);
        commitButton = (TextView) view.findViewById(R.id.commit);
        selectAllView = view.findViewById(R.id.selectAll);
        countDown = (CartCountDown) view.findViewById(R.id.countDown);
        // The countdown gets the fragment here, before any mode switch can call setCountDown on
        // it.
        countDown.setFragment(this);
    }

    @Override
    protected boolean shouldDeferLoad() {
        // Deferral follows the same showBarView flag that decides below whether a tab bar and back
        // button are added.
        return showBarView;
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TitleViewBuilder secondTitleViewBuilder = new TitleViewBuilder(hostContext);
        secondTitleViewBuilder.titleResource(R.string.cart).
                leftImage(R.mipmap.icon_arrow_left).rightText("批量编辑").
                rightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The right title button does double duty: in normal mode it enters edit
                        // mode by loading the batch list, and in edit mode it saves amounts, whose
                        // response is rebound as a full cart. Mode 0 disables the button in
                        // setViewMode, so no branch is needed for it.
                        if (viewMode == 1) {
                            loadNormalCart();
                        } else if (viewMode == 2) {
                            saveSkuAmounts();
                        }
                    }
                }).showRightButton();

        View contentView = inflater.inflate(R.layout.fm_cart, null);

        BarView barView = null;

        // The tab bar is built only when showBarView is set, with the cart tab preselected.
        if (showBarView) {
            BarViewBuilder barViewBuilder = new BarViewBuilder(hostContext, R.layout.layout_tab_bar_view);
            barViewBuilder.selectItem(R.id.tab_bar_cart);
            barViewBuilder.setClickListener(new TabBarClickListener(getHostActivity(), userManager, barViewBuilder.getBarView()));
            secondTitleViewBuilder.showLeftButton();
            barView = barViewBuilder.getBarView();
        }

        listView = (SwipeMenuListView) contentView.findViewById(R.id.listView);
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // Only rows whose view type is 2 get the delete action; 2 is the code
                // NormalAdapter.rebuild gives normal cart items, so headers, invalid items and
                // edit-mode rows get no swipe menu.
                if (menu.getViewType() == 2) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(getHostActivity());
                    deleteItem.setBackground(new ColorDrawable(Color.parseColor("#FE3824")));
                    deleteItem.setWidth(DensityUtils.dip2px(75.0F));
                    deleteItem.setTitle("删除");
                    deleteItem.setTitleSize(14);
                    deleteItem.setTitleColor(Color.WHITE);
                    menu.addMenuItem(deleteItem);
                }
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(this);
        listView.setSwipeDirection(1);

        titleView = secondTitleViewBuilder.getTitleView();
        // Wraps the title, the inflated content, the optional bar and the list, with this fragment
        // receiving the refresh and load callbacks.
        cartRefreshLayout = new RefreshLoadLayout(hostContext, titleView, contentView, barView, listView, this);
        cartRefreshLayout.setCanMoveUp(false);
        return cartRefreshLayout;
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        // Reloads on resume while not visible, but skips the reload in edit mode so the batch edit
        // list on screen is left as it is.
        if (!visible) {
            if (viewMode != 2)
                lazyLoad();
        }
    }

    @Override
    protected boolean postLazyLoad() {
        // Fetches the whole cart as a JSON-parsed CartInfo; a failure shows the empty state and
        // success goes through handleCartResult into bindCartInfo.
        NetUtils.newGetter(getHostActivity()).send(ApiUrls.cartListUrl2, new FragmentNetRequestCallback() {
            @Override
            protected Class getClassT() {
                return CartInfo.class;
            }

            @Override
            public boolean getUseJsonParse() {
                return true;
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                showEmptyState(true);
            }

            @Override
            protected void onSucceeded(ObjectContainer objectContainer) {
                handleCartResult(objectContainer);
            }
        });

        return true;
    }

    @Override
    public void onRefreshing(int pageIndex, int pageSize) {
        // A pull refresh reloads the whole cart; the page index and size are not used.
        lazyLoad();
    }

    @Override
    public void onLoading(int pageIndex, int pageSize) {

    }


    /**
     * Fetches the batch edit list into cartItems and switches to mode 2; if the list comes back
     * empty a toast is shown and the current mode stays as it was.
     */
    private void loadNormalCart() {
        showLoading();
        NetUtils.newGetter(getHostActivity()).send(ApiUrls.cartBatchUpdateUrl, new FragmentNetRequestCallback() {
            @Override
            protected Class getClassT() {
                return CartInfo.CartItem.class;
            }


            @Override
            public boolean getShowResError() {
                return true;
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {

            }

            @Override
            protected void onSucceeded(ObjectContainer objectContainer) {
                // Replaces cartItems wholesale, so selection flags from an earlier edit session do
                // not carry over.
                cartItems = (ArrayList<CartInfo.CartItem>) objectContainer.getValues();
                if (ListUtils.isEmpty(cartItems)) {
                    ToastUtils.showToast("数据为空");
                    return;
                }
                setViewMode(2);
            }
        });
    }

    /**
     * All three panels are reset first so each branch only switches on what it needs; a mode other
     * than 0, 1 or 2 leaves everything hidden.
     */
    private void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        normalView.setVisibility(View.GONE);
        noGoodsGrid.setVisibility(View.GONE);
        listView.setVisibility(View.INVISIBLE);

        if (viewMode == 0) {
            noGoodsGrid.setVisibility(View.VISIBLE);
            // Batch editing is not offered from the recommend grid.
            titleView.disableRight();
            populateRecommendList();
            return;
        }

        if (viewMode == 1) {
            listView.setVisibility(View.VISIBLE);
            normalView.setVisibility(View.VISIBLE);
            totalText.setVisibility(View.VISIBLE);
            countText.setVisibility(View.VISIBLE);
            titleView.setRightText(HtmlUtil.parseHtml("批量编辑"));
            commitButton.setBackgroundColor(Color.parseColor("#FF6A3C"));
            commitButton.setText("提交订单");
            cartRefreshLayout.setCanMoveDown(false);
            // setupNormalMode dereferences cartInfo, so mode 1 needs a cart to have been bound
            // first.
            setupNormalMode();
            return;
        }

        if (viewMode == 2) {
            listView.setVisibility(View.VISIBLE);
            normalView.setVisibility(View.VISIBLE);
            totalText.setVisibility(View.INVISIBLE);
            countText.setVisibility(View.INVISIBLE);
            titleView.setRightText("　　完成");
            commitButton.setBackgroundColor(Color.parseColor("#FE3824"));
            commitButton.setText("移除商品");
            cartRefreshLayout.setCanMoveDown(true);
            // setupEditMode walks cartItems, so mode 2 needs loadNormalCart to have filled it.
            setupEditMode();
        }
    }

    /**
     * Select-all is checked only when every edit-mode item is selected; with an empty cartItems
     * the loop never clears the flag, so it stays checked.
     */
    private void updateSelectAllState() {
        boolean checked = true;
        for (CartInfo.CartItem item : cartItems) {
            if (!item.isSelected()) {
                checked = false;
                break;
            }
        }
        ViewUtils.setViewCheckedDeep(selectAllView, checked, true);
    }

    /**
     * Sums count and amount over selected items whose itemState is 1; a selected item in another
     * state adds nothing and also does not clear select-all. Example: A selected, state 1, count
     * 2, amount 30.5 and B selected, state 1, count 1, amount 9.5 give "(3件)", a total of 40.00
     * and ids ",idA,idB".
     */
    private void updateTotals() {
        double totals = 0;
        int count = 0;
        boolean checked = true;
        String ids = "";
        for (CartInfo.CartItem item : cartInfo.getNormalItemList()) {
            if (item.isSelected() && item.getItemState() == 1) {
                count += item.getItemCount();
                totals += item.getItemAmount();
                ids += "," + item.getItemId();
            } else if (!item.isSelected()) {
                checked = false;
            }
        }

        countText.setText("(" + count + "件)");
        String text = String.format("合计: ￥%.2f", totals);
        totalText.setText(text);
        ViewUtils.setViewCheckedDeep(selectAllView, checked, true);

        // Drops the leading comma; when nothing qualifies the ids stay empty and the price-note
        // request is still sent, with an empty itemId.
        if (ids.length() != 0) {
            ids = ids.substring(1);
            showPriceNote(ids, text);
        } else {
            showPriceNote(ids, text);
        }

    }

    private void setupNormalMode() {
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every normal item gets the opposite of selectAllView's current selected state,
                // and updateTotals then recomputes the select-all check from the items themselves.
                for (CartInfo.CartItem item : cartInfo.getNormalItemList()) {
                    item.setSelected(!v.isSelected());
                    normalAdapter.notifyDataSetChanged();
                }
                updateTotals();
            }
        });

        countDown.setVisibility(View.VISIBLE);
        // The countdown is re-seeded from cartInfo each time normal mode is entered.
        countDown.setCountDown(cartInfo.getRemainderTime(), cartInfo.getRemainderText());
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitOrder();
            }
        });

        // Created lazily and reused across mode switches; rebuild below regenerates its rows from
        // the current cartInfo.
        if (normalAdapter == null) {
            normalAdapter = new NormalAdapter();
        }

        if (currentAdapter != normalAdapter) {
            listView.setAdapter(normalAdapter);
            currentAdapter = normalAdapter;
        }

        normalAdapter.rebuild();
        updateTotals();
    }


    private void setupEditMode() {
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode select-all sets both the item and every SKU under it, keeping
                // updateItemSelection's all-SKUs rule consistent with what is shown.
                for (CartInfo.CartItem item : cartItems) {
                    item.setSelected(!v.isSelected());
                    for (CartInfo.CartSku detail : item.getCartDetails()) {
                        detail.setSelected(!v.isSelected());
                    }
                }
                editAdapter.notifyDataSetChanged();
                updateSelectAllState();
            }
        });

        countDown.setVisibility(View.GONE);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Removal only runs after the confirm button; the neutral button has no listener,
                // so it just closes the dialog.
                new AlertDialog.Builder(getHostActivity()).setTitle("提示").setMessage("确定移除商品?").
                        setNeutralButton(HtmlUtil.parseHtml("<font color='#FF6A3C'>再想想</font>"), null).
                        setNegativeButton("确定移除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeSelectedSkus();
                            }
                        }).show();
            }
        });
        if (editAdapter == null) {
            editAdapter = new EditModeAdapter();
        }

        if (currentAdapter != editAdapter) {
            listView.setAdapter(editAdapter);
            currentAdapter = editAdapter;
        }
        editAdapter.rebuild();
        updateSelectAllState();
    }

    @Override
    public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
        boolean r = false;
        if (cartInfo != null && cartInfo.getNormalItemList() != null) {
            r = true;
            showLoadingDialog(false);
            JsonObject object = new JsonObject();
            object.addProperty("itemId", ((CartInfo.CartItem) normalAdapter.getItem(position).data2).getItemId());
            NetUtils.newPoster(getHostActivity()).setStringEntity(JsonUtils.toJson(object)).send(ApiUrls.cartDeleteItemUrl, new FragmentNetRequestCallback() {
                @Override
                protected void onFailed(HttpException httpException, String errtype, String errmsg) {

                }

                @Override
                protected void onSucceeded(ObjectContainer objectContainer) {
                    ToastUtils.showToast("删除成功");
                    // The item is removed locally and the screen redrawn from cartInfo while
                    // normal or invalid items remain; once both are empty a full reload lets the
                    // response choose the next mode, such as the recommend grid.
                    cartInfo.getNormalItemList().remove(normalAdapter.getItem(position).data2);
                    if (!ListUtils.isEmpty(cartInfo.getNormalItemList())
                            || !ListUtils.isEmpty(cartInfo.getInvalidItemList())) {
                        bindCartInfo(cartInfo);
                    } else {
                        lazyLoad();
                    }
                }
            });
        }

        return r;
    }

    // 显示总价和优惠提醒
    private void showPriceNote(String itemIds, final String orgin) {

        // Asks for a promotion note for the comma-separated item ids; request errors are not
        // shown, and an empty desc leaves the plain total text in place.
        showLoading();
        NetUtils.newGetter(getHostActivity()).addQueryStringParameter("itemId", itemIds)
                .send(ApiUrls.cartUpdateDescUrl, new FragmentNetRequestCallback() {

                    @Override
                    protected Class getClassT() {
                        return BaseNetResult.class;
                    }

                    @Override
                    public boolean getShowResError() {
                        return false;
                    }

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {

                    }

                    @Override
                    protected void onSucceeded(ObjectContainer container) {

                        if (container.getResult() == null || TextUtils.isEmpty(((BaseNetResult) container.getResult()).desc))
                            return;
                        // orgin is the plain total line from updateTotals, so each call rebuilds
                        // the text from it and notes do not pile up across repeated calls.
                        totalText.setText(HtmlUtil.parseHtml(orgin + String.format("<br><font color='#FF6A3C'>%s</font>", ((BaseNetResult) container.getResult()).desc)));
                    }
                });
    }


    /**
     * Joins the ids of selected normal items that report isItemEnable. Example: enabled ids 12 and
     * 15 build ",12,15" and return "12,15"; no cart, no items, nothing selected or nothing enabled
     * all return an empty string.
     */
    private String getSelectedItemIds() {
        String ids = "";
        if (cartInfo == null || ListUtils.isEmpty(cartInfo.getNormalItemList())) {
            return ids;
        }

        ArrayList<CartInfo.CartItem> items = (ArrayList<CartInfo.CartItem>) SimpleBaseSelect.getSelect(cartInfo.getNormalItemList());
        if (items.isEmpty()) {
            return ids;
        }

        for (CartInfo.CartItem item : items) {
            if (item.isItemEnable()) {
                ids += "," + item.getItemId();
            }
        }

        if(ids.length() == 0){
            return "";
        }else{
            ids = ids.substring(1);
        }

        return ids;
    }


    private void commitOrder() {
        final String ids = getSelectedItemIds();
        if (!TextUtils.isEmpty(ids)) {
            showLoading();
            // The ids travel as the itemId query parameter; with empty ids no request is made at
            // all.
            NetUtils.newGetter(getHostActivity()).send(ApiUrls.orderToPayUrl + "?itemId=" + ids, new FragmentNetRequestCallback() {
                @Override
                protected Class getClassT() {
                    return OrderCommit.class;
                }

                @Override
                public boolean getUseJsonParse() {
                    return true;
                }

                @Override
                protected void onFailed(HttpException httpException, String errtype, String errmsg) {

                }

                @Override
                protected void onSucceeded(ObjectContainer objectContainer) {
                    // An empty response only shows a toast; otherwise the order screen opens with
                    // the ids under "params" and the parsed OrderCommit under "data".
                    if (ListUtils.isEmpty(objectContainer.getValues())) {
                        ToastUtils.showToast("服务器返回数据异常");
                        return;
                    }
                    OrderCommit commit = (OrderCommit) objectContainer.getResult();
                    Bundle bundle = new Bundle();
                    bundle.putString("params", ids);
                    bundle.putSerializable("data", commit);
                    FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(OrderCommitFragment.class, bundle, true), 300);
                }
            });
        }
    }

    /**
     * The initial load and the save of batch amounts both funnel their CartInfo through here.
     */
    private void handleCartResult(ObjectContainer objectContainer) {
        CartInfo cartInfo = (CartInfo) objectContainer.getResult();
        bindCartInfo(cartInfo);
    }

    /**
     * Header, column width, adapter and home link are set up only on the first call; later calls
     * just swap the contents. Column width is half of the screen width minus 5dp, e.g. 1080px with
     * 5dp as 15px gives 532px.
     */
    private void populateRecommendList() {
        if (recommendAdapter == null) {
            View header = layoutInflater.inflate(R.layout.header_cart_type_1, null);
            noGoodsGrid.addHeaderView(header, null, false);
            noGoodsGrid.setColumnWidth((int) ((DensityUtils.getScreenWidth(getHostActivity()) - DensityUtils.dip2px(5.0F)) * 0.5));
            recommendAdapter = new ArrayAdapter<CartInfo.CartItem>(getHostActivity(), R.layout.item_cart_type1, R.id.tvMain) {

                // Cover height is 70% of the screen width minus 15dp, keeping a fixed ratio to the
                // column width.
                int imgHeight = (int) ((DensityUtils.getScreenWidth(getHostActivity()) - DensityUtils.dip2px(15.0F)) * 0.7);
                int padX = DensityUtils.dip2px(5.0F);

                @NonNull
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    // Holder creation and image sizing happen only on a fresh view; recycled views
                    // keep both.
                    if (convertView == null) {
                        convertView = super.getView(position, convertView, parent);
                        HolderDefault hd = new HolderDefault(convertView);
                        convertView.setTag(hd);
                        hd.img1.getLayoutParams().height = imgHeight;
                        convertView.requestLayout();
                    }

                    HolderDefault hd = (HolderDefault) convertView.getTag();

                    // Even positions get left padding and odd positions right padding, putting the
                    // gap on the outer edges of the two columns.
                    if (position % 2 == 0) {
                        convertView.setPadding(padX, 0, 0, 0);
                    } else {
                        convertView.setPadding(0, 0, padX, 0);
                    }
                    final CartInfo.CartItem item = getItem(position);
                    hd.tvMain.setText(item.getItemName());
                    hd.tvSecond.setVisibility(View.GONE);
                    hd.card1.setVisibility(View.GONE);
                    // Labels take precedence over sale progress; when labels are null and progress
                    // is empty, both views stay hidden.
                    if (item.getLabels() != null) {
                        hd.card1.setItems(item.getLabels());
                        hd.card1.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(item.getSaleProgress())) {
                        hd.tvSecond.setText(item.getSaleProgress());
                        hd.tvSecond.setVisibility(View.VISIBLE);
                    }
                    hd.tv1.setText(item.getSalePriceView());
                    hd.tv2.setText(item.getSaleAmountView());
                    ((UrlImageView) hd.img1).setUrl(item.getItemCover());
                    hd.img2.setVisibility(item.isShowItemVideo() ? View.VISIBLE : View.GONE);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("goodsID", "" + item.getItemId());

                            // The bundle with the goods id is passed to
                            // StatisParams.buildStatisMap with the source "recommend" before the
                            // detail screen opens.
                            StatisParams.buildStatisMap("recommend", null, bundle);
                            FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(GoodsDetailFragment.class, bundle, true), 300);
                        }
                    });
                    return convertView;
                }


            };
            noGoodsGrid.setAdapter(recommendAdapter);
            View view = header.findViewById(R.id.toIndex);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The header link opens the home fragment.
                    fragmentStack.openFragments(intentHelper.createMultipleBuilder().
                            addTarget(HomeFragment.class, null).getIntents());
                }
            });
        }
        recommendAdapter.clear();
        // Reads the cartInfo field, which bindCartInfo assigns before it calls setViewMode(0).
        recommendAdapter.addAll(cartInfo.getRecommendList());
    }

    /**
     * Null or all three lists empty shows the empty state. A non-empty recommend list wins and
     * gives mode 0 even when the cart has items; otherwise any normal or invalid item gives mode
     * 1. Example: no recommendations, no normal items and one invalid item give mode 1.
     */
    private void bindCartInfo(CartInfo info) {
        cartInfo = info;
        if (cartInfo == null || (ListUtils.isEmpty(cartInfo.getRecommendList()) &&
                ListUtils.isEmpty(cartInfo.getInvalidItemList()) &&
                ListUtils.isEmpty(cartInfo.getNormalItemList()))) {
            showEmptyState(true);
        } else {
            if (!ListUtils.isEmpty(cartInfo.getRecommendList())) {
                setViewMode(0);
            } else if (!ListUtils.isEmpty(cartInfo.getInvalidItemList()) || !ListUtils.isEmpty(cartInfo.getNormalItemList())) {
                setViewMode(1);
            }
        }
    }

    /**
     * Builds skuId:pickAmount pairs over every size of every item the dialog returns, e.g.
     * "101:2,102:0". On success the cart reloads and then the dialog closes; on failure the dialog
     * stays open.
     */
    private void submitSkuChange(CartInfo.CartItem cartItem, ArrayList<CartInfo.CartItem> data, final DialogCartAdd dialog) {
        String ids = "";
        for (CartInfo.CartItem i : data) {
            for (CartInfo.CartSku sku : i.getSizeList()) {
                ids += "," + sku.getSkuId() + ":" + sku.getPickAmount();
            }
        }
        // The guard keeps an empty dialog result from failing on substring.
        String skuIds = ids.length() > 0 ? ids.substring(1) : ids;
        showLoading();
        JsonObject object = new JsonObject();
        object.addProperty("skus", skuIds);
        NetUtils.newPoster(getHostActivity()).setStringEntity(JsonUtils.toJson(object)).send(ApiUrls.cartUpdateOneUrl, new FragmentNetRequestCallback() {
            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {

            }

            @Override
            protected void onSucceeded(ObjectContainer objectContainer) {
                ToastUtils.showToast("修改成功!");
                lazyLoad();
                dialog.dismiss();
            }
        });
    }

    /**
     * Lists one header row per edit-mode item followed by one row per SKU of that item, with
     * selection and amount controls.
     */
    private class EditModeAdapter extends GeneralAdapter {

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View createView(final int position, LayoutInflater inflater, ViewGroup parent) {

            View view;
            // The int selects the layout: 0 is the item header and any other value the SKU row;
            // only the header shows par2.
            if (position == 0) {
                view = inflater.inflate(R.layout.item_cart_type5, null);
            } else {
                view = inflater.inflate(R.layout.item_cart_type6, null);
            }
            HolderDefault hd = new HolderDefault(view);
            view.setTag(hd);
            if (position == 0) {
                hd.par2.setVisibility(View.VISIBLE);
            }

            return view;
        }

        @Override
        public void buildView(int position, AdapterItem item, final View view, final HolderDefault hd) {
            // Header row: tapping img1 sets every SKU to the inverse of the item's current
            // selection, and the item's own flag is then derived from its SKUs.
            if (item.type == 0) {
                final CartInfo.CartItem cartItem = ((CartInfo.CartItem) item.data1);
                ((UrlImageView) hd.imgMain).setUrl(cartItem.getItemCover());
                hd.tvMain.setText(cartItem.getItemName());
                hd.tv1.setText(cartItem.getSalePriceView());

                hd.img1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean selected = !cartItem.isSelected();
                        for (CartInfo.CartSku sku : cartItem.getCartDetails()) {
                            sku.setSelected(selected);
                        }
                        updateItemSelection(cartItem);
                    }
                });
                hd.img1.setSelected(cartItem.isSelected());

                return;
            }

            final CartInfo.CartItem cartItem = (CartInfo.CartItem) item.data1;
            final CartInfo.CartSku sku = (CartInfo.CartSku) item.data2;
            // SKU row: the check toggles this SKU, then the item and select-all flags are
            // recomputed.
            hd.imgSecond.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    sku.setSelected(!sku.isSelected());
                    updateItemSelection(cartItem);
                }
            });
            hd.imgSecond.setSelected(sku.isSelected());
            hd.tvMain.setText(sku.getColor() + "  " + sku.getSize());
            hd.tvSecond.setText("库存" + sku.getStorage());
            hd.img1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Minus and plus never store the amount themselves; they only set the text,
                    // and the watcher parses it into the SKU. Minus stops at 0 and plus stops at
                    // the stock count.
                    if (sku.getPickAmount() - 1 >= 0) {
                        hd.ed1.setText("" + (sku.getPickAmount() - 1));
                    }

                }
            });

            hd.img2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sku.getPickAmount() + 1 <= sku.getStorage()) {
                        hd.ed1.setText("" + (sku.getPickAmount() + 1));
                    }
                }
            });
            // Recycled rows still carry the watcher bound to the previous SKU; removing it keeps
            // edits from writing into the wrong SKU.
            if (hd.watcher != null) {
                hd.ed1.removeTextChangedListener(hd.watcher);
            }
            hd.watcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Detaching during the handler keeps setText("0") after a parse failure from
                    // re-entering it; the watcher is attached again at the end.
                    hd.ed1.removeTextChangedListener(this);
                    int changeCount = 0;
                    try {
                        // Empty or non-numeric text leaves changeCount at 0, so the SKU amount
                        // becomes 0 and the field shows "0".
                        changeCount = Integer.valueOf(s.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        hd.ed1.setText("0");
                    }
                    sku.setPickAmount(changeCount);
                    changeItemValue(sku, hd);
                    hd.ed1.addTextChangedListener(this);
                }
            };
            hd.ed1.addTextChangedListener(hd.watcher);
            // Setting the text fires the new watcher, which writes the same amount back and runs
            // changeItemValue to set the button and warning states for this row.
            hd.ed1.setText("" + sku.getPickAmount());
        }

        private void changeItemValue(CartInfo.CartSku sku, HolderDefault hd) {

            // The warning marker shows only while the amount exceeds stock.
            if (sku.getStorage() < sku.getPickAmount())
                hd.imgMain.setVisibility(View.VISIBLE);
            else
                hd.imgMain.setVisibility(View.GONE);

            hd.img1.setEnabled(true);
            hd.img2.setEnabled(true);
            // Plus is disabled at or above stock; thanks to the else-if, minus is disabled at zero
            // only while below stock. Example: stock 3, amount 3 gives plus off, minus on and the
            // field selected; stock 3, amount 0 gives minus off and the field unselected.
            if (sku.getStorage() <= sku.getPickAmount()) {
                hd.img2.setEnabled(false);
            } else if (sku.getPickAmount() <= 0) {
                hd.img1.setEnabled(false);
            }
            hd.ed1.setSelected(false);
            if (sku.getPickAmount() > 0 && sku.getPickAmount() <= sku.getStorage()) {
                hd.ed1.setSelected(true);
            }
        }

        /**
         * Header rows get code 0 with the item in data1; SKU rows get code 1 with the item in
         * data1 and the SKU in data2.
         */
        public void rebuild() {
            clear();
            if (!ListUtils.isEmpty(cartItems)) {
                for (CartInfo.CartItem item : cartItems) {
                    listItem.add(new AdapterItem(0, item, null));
                    for (CartInfo.CartSku skuItem : item.getCartDetails()) {
                        listItem.add(new AdapterItem(1, item, skuItem));
                    }
                }
            }

            notifyDataSetChanged();
        }
    }

    /**
     * An item counts as selected only when every SKU is selected, so an item without SKUs counts
     * as selected; select-all and the list are then refreshed.
     */
    private void updateItemSelection(CartInfo.CartItem cartItem) {
        boolean checked = true;
        for (CartInfo.CartSku sku : cartItem.getCartDetails()) {
            if (!sku.isSelected()) {
                checked = false;
                break;
            }
        }
        cartItem.setSelected(checked);
        updateSelectAllState();
        editAdapter.notifyDataSetChanged();
    }

    /**
     * On success the local invalid list is emptied and redrawn right away, before postLazyLoad
     * fetches the cart again.
     */
    private void deleteInvalidItems() {
        showLoading();
        NetUtils.newPoster(getHostActivity()).send(ApiUrls.cartClearInvalidItemUrl, new FragmentNetRequestCallback() {
            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {

            }

            @Override
            protected void onSucceeded(ObjectContainer objectContainer) {
                ToastUtils.showToast("删除成功!");
                cartInfo.getInvalidItemList().clear();
                normalAdapter.rebuild();
                postLazyLoad();
            }
        });
    }

    /**
     * Collects the ids of selected SKUs across all edit items; when none is selected it shows a
     * toast and sends nothing.
     */
    private void removeSelectedSkus() {
        String ids = "";
        boolean hasSelected = false;
        for (CartInfo.CartItem item : cartItems) {
            for (CartInfo.CartSku sku : item.getCartDetails()) {
                if (sku.isSelected()) {
                    ids += "," + sku.getSkuId();
                    hasSelected = true;
                }
            }
        }

        if (!hasSelected) {
            ToastUtils.showToast("没有选择数据!");
            return;
        }

        final String skuId = ids.substring(1);
        JsonObject object = new JsonObject();

        object.addProperty("skuIds", skuId);
        // The select-all state is read before the request: if everything was selected the whole
        // cart reloads, otherwise the batch list is fetched again and edit mode stays.
        final boolean isAll = selectAllView.isSelected();
        showLoading();
        NetUtils.newPoster(getHostActivity()).setStringEntity(JsonUtils.toJson(object)).send(ApiUrls.cartDeleteSkuUrl, new FragmentNetRequestCallback() {
            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {

            }

            @Override
            protected void onSucceeded(ObjectContainer objectContainer) {
                ToastUtils.showToast("移除成功!");
                if (!isAll) {
                    loadNormalCart();
                } else {
                    lazyLoad();
                }

            }
        });
    }

    /**
     * Sends every SKU's amount, selected or not, as skuId:amount pairs; the response is a full
     * CartInfo, so handleCartResult leaves edit mode for mode 1 or 0.
     */
    private void saveSkuAmounts() {
        String ids = "";
        for (CartInfo.CartItem item : cartItems) {
            for (CartInfo.CartSku sku : item.getCartDetails()) {
                ids += "," + sku.getSkuId() + ":" + sku.getPickAmount();
            }
        }

        String param =  ids.substring(1);
        JsonObject object = new JsonObject();
        object.addProperty("skus", param);
        showLoading();
        NetUtils.newPoster(getHostActivity()).setStringEntity(JsonUtils.toJson(object)).send(ApiUrls.cartUpdateUrl2,
                new FragmentNetRequestCallback() {
                    @Override
                    protected Class getClassT() {
                        return CartInfo.class;
                    }


                    @Override
                    public boolean getUseJsonParse() {
                        return true;
                    }

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {

                    }

                    @Override
                    protected void onSucceeded(ObjectContainer objectContainer) {
                        handleCartResult(objectContainer);
                    }
                });
    }

    /**
     * Lays out normal mode as an optional trading-tips header, an optional tag and promotion row,
     * the normal items, then an invalid-items header and the invalid items.
     */
    private class NormalAdapter extends GeneralAdapter {

        @Override
        public int getViewTypeCount() {
            return 5;
        }

        /**
         * Codes: 0 is the tips header, 1 the tag row, 2 a normal item, 3 the invalid header with
         * its clear button, and 4 an invalid item that reuses the normal-item layout with tv2
         * hidden and tv4 shown. Listeners that do not depend on a row's item are attached here,
         * once per inflated view.
         */
        @Override
        public View createView(final int position, LayoutInflater inflater, ViewGroup parent) {
            View view = null;
            if (position == 0) {
                view = inflater.inflate(R.layout.header_cart_type_2, null);
            } else if (position == 1) {
                view = inflater.inflate(R.layout.item_cart_type2, null);
            } else if (position == 2) {
                view = inflater.inflate(R.layout.item_cart_type3, null);
            } else if (position == 3) {
                view = inflater.inflate(R.layout.item_cart_type4, null);
            } else if (position == 4) {
                view = inflater.inflate(R.layout.item_cart_type3, null);
            }
            HolderDefault hd = new HolderDefault(view);
            view.setTag(hd);
            if (position == 0) {
                hd.img1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Storing the current tips version makes rebuild skip the header until a
                        // response carries a different version; commit writes synchronously, so
                        // the following rebuild sees it.
                        PreferenceManager.getDefaultSharedPreferences(getHostActivity()).edit()
                                .putString("cart_toast_version", cartInfo.getTradingTipsVersion()).commit();
                        rebuild();
                    }
                });
                hd.tvSecond.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(getHostActivity()).setTitle("交易提示").
                                setMessage(cartInfo.getTradingTips()).
                                setNegativeButton(HtmlUtil.parseHtml("<font color='#FF6A3C'>朕知道了</font>"), null).
                                show();
                    }
                });

            } else if (position == 3) {
                hd.tv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteInvalidItems();
                    }
                });
                // The clear button's text is taken from cartInfo when the view is inflated, not on
                // each bind.
                hd.tv1.setText(cartInfo.getClearItemText());
            } else if (position == 4) {
                hd.tv2.setVisibility(View.INVISIBLE);
                hd.tv4.setVisibility(View.VISIBLE);
            }
            return view;
        }

        @Override
        public void buildView(int position, AdapterItem item, View view, final HolderDefault hd) {
            if (item.type == 0) {
                hd.tvMain.setText((String) item.data2);
            } else if (item.type == 1) {
                hd.tvMain.setVisibility(View.VISIBLE);
                hd.tvSecond.setVisibility(View.VISIBLE);
                // An empty tag value leaves its slot INVISIBLE, keeping the layout, while an empty
                // title is removed with GONE.
                if (TextUtils.isEmpty(cartInfo.getTagValue())) {
                    hd.tvSecond.setVisibility(View.INVISIBLE);
                }
                if (TextUtils.isEmpty(cartInfo.getTagTitle())) {
                    hd.tvMain.setVisibility(View.GONE);
                }
                hd.tvMain.setText(cartInfo.getTagTitle());
                hd.tvSecond.setText(cartInfo.getTagValue());
                // The promotion action receives the currently selected enabled item ids.
                if(cartInfo.getPromotion() != null){
                    hd.par1.setVisibility(View.VISIBLE);
                    hd.tv1.setText(cartInfo.getPromotion().title);
                    hd.par1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            GeneralClickAction.handleClickAction(cartInfo.getPromotion().action, cartInfo.getPromotion().param, cartInfo.getPromotion().extra,
                                    getSelectedItemIds(), "extend_recommend", "cart_",null, cartInfo.getPromotion().actionParam);
                        }
                    });
                }else{
                    hd.par1.setVisibility(View.GONE);
                }
            } else if (item.type == 2 || item.type == 4) {
                final CartInfo.CartItem cartItem = ((CartInfo.CartItem) item.data2);
                ((UrlImageView) hd.imgMain).setUrl(cartItem.getItemCover());
                hd.tvMain.setText(cartItem.getItemName());
                hd.tvSecond.setText(cartItem.getCartDetailStr());
                hd.tvSecond.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OrderClickAction.showAlertDialog(view.getContext(), cartItem.getItemName(), cartItem.getCartDetailStr());
                    }
                });
                hd.tv1.setText(cartItem.getSalePriceView());
                hd.tv3.setText(cartItem.getItemCountView());
                CartInfo.Labs.setLabelView(hd.tv4, cartItem.getPicTip(), 0);
                hd.par1.setSelected(cartItem.isSelected());
                // Only items with itemState 1 can be toggled, the same rule updateTotals uses when
                // summing.
                hd.par1.setEnabled(cartItem.getItemState() == 1);

                hd.par1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // View and model are flipped together, then totals and the price note are
                        // recomputed.
                        hd.par1.setSelected(!cartItem.isSelected());
                        cartItem.setSelected(!cartItem.isSelected());
                        updateTotals();
                    }
                });

                hd.tv2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAddDialog(cartItem);
                    }
                });

                hd.imgMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderClickAction.openGoodsDetail(cartItem.getItemId());
                    }
                });
            }
        }

        /**
         * The tips header is added when the stored version differs from cartInfo's; with nothing
         * stored the default "0" is compared, so the header shows unless the version is also "0".
         */
        public void rebuild() {
            clear();
            if (!PreferenceManager.getDefaultSharedPreferences(getHostActivity()).getString("cart_toast_version", "0").
                    equals(cartInfo.getTradingTipsVersion())) {
                listItem.add(new AdapterItem(0, cartInfo, cartInfo.getTradingTips()));
            }
            // The tag row needs a title or a value and at least one normal item.
            if ((!TextUtils.isEmpty(cartInfo.getTagValue()) || !TextUtils.isEmpty(cartInfo.getTagTitle()))
                    && !ListUtils.isEmpty(cartInfo.getNormalItemList())) {
                listItem.add(new AdapterItem(1, cartInfo, null));
            }
            if (!ListUtils.isEmpty(cartInfo.getNormalItemList())) {
                for (CartInfo.CartItem item : cartInfo.getNormalItemList()) {
                    listItem.add(new AdapterItem(2, cartInfo, item));
                }
            }
            if (!ListUtils.isEmpty(cartInfo.getInvalidItemList())) {
                // Invalid Item Header View
                listItem.add(new AdapterItem(3, cartInfo, null));
                for (CartInfo.CartItem item : cartInfo.getInvalidItemList()) {
                    listItem.add(new AdapterItem(4, cartInfo, item));
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Fetches the SKU options by appending the item id to the path; an empty response or a null
     * list shows a toast. Otherwise the add dialog opens, and confirming it submits the chosen
     * amounts.
     */
    private void showAddDialog(final CartInfo.CartItem item) {
        showLoading();
        NetUtils.newGetter(getHostActivity()).send(ApiUrls.cartPreUpdateSkuUrl + "/" + item.getItemId(), new FragmentNetRequestCallback() {
            @Override
            protected Class getClassT() {
                return DialogCartAdd.CartAddBean.class;
            }


            @Override
            public boolean getUseJsonParse() {
                return true;
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {

            }

            @Override
            protected void onSucceeded(ObjectContainer objectContainer) {
                if (objectContainer.getValues().isEmpty() || ((DialogCartAdd.CartAddBean) objectContainer.getResult()).getList() == null) {
                    ToastUtils.showToast("没有数据");
                    return;
                }
                DialogCartAdd.CartAddBean result = (DialogCartAdd.CartAddBean) objectContainer.getResult();
                final DialogCartAdd dialog = new DialogCartAdd(getHostActivity(), result.getList(), item.getSalePrice(), item.getItemCover(),
                        item.getItemName(), item.getSalePriceView(), result.getDesc());
                dialog.setSureListener(new DialogCartAdd.SureListener() {
                    @Override
                    public void onSure(ArrayList<CartInfo.CartItem> data) {
                        submitSkuChange(item, data, dialog);
                    }
                });
                dialog.show();
            }
        });
    }
}
