/*
 * Shows the second step of adding goods to a store, where the goods already chosen for the store
 * are listed and can be deleted before they are confirmed. postLazyLoad fetches the chosen items
 * for the storeId argument into shopGoods and selectedGoods, and Adapter.addAll turns
 * selectedGoods into list rows. Each rebuild or deletion calls updateSelectedCount, which shows or
 * hides the bottom bar and enables its confirm button by comparing the row count with shopGoods'
 * minimum. The confirm button runs dismissLoadingDialog, which posts the batch add, opens
 * VoteShare with the shared arguments Bundle and then removes this screen and any GoodsAddCategory
 * screens. Both add buttons open other screens through that same arguments Bundle, so flags
 * written there stay set on this fragment too.
 */
package com.allerel.gui.fragment.shop;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.ScrollSwitchListener;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsPullToRefreshListView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.ObjectContainer;
import com.google.gson.JsonObject;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.gui.adapter.GeneralAdapter;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.goods.CartInfo;
import com.allerel.gui.widget.TitleAlphaChangeView;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.BaseNetResult;
import com.allerel.obj.HolderDefault;

import java.util.ArrayList;

public class GoodsAddSelect extends BaseFragment {
    AbsPullToRefreshListView listView;
    Adapter adapter;
    /**
     * Holds the minimum item count read by updateSelectedCount; onCreate gives it a default of 3
     * and a successful postLazyLoad replaces it with the server's object.
     */
    ShopGoods shopGoods;
    /**
     * Source of truth for Adapter.addAll, which reads this field rather than its own argument.
     */
    ArrayList<ShopGoods> selectedGoods = new ArrayList<>();
    TitleAlphaChangeView titleAlphaView;
    LinearLayout headerContainer;
    ScrollSwitchListener scrollListener;

    /**
     * Built by openNetSettings, which must run before any call to updateSelectedCount, because
     * that method dereferences this view.
     */
    View bottomView;

    /**
     * Posts the storeId to the batch-add URL; on success the server's storeQrCode and a goodsAdd
     * flag are written into this fragment's own arguments Bundle, and that same Bundle is passed
     * to VoteShare.
     */
    private void dismissLoadingDialog() {
        showLoading();
        JsonObject obj = new JsonObject();
        obj.addProperty("storeId", getArguments().getString("storeId"));
        NetUtils.newPoster(getContext()).setStringEntity(JsonUtils.toUrlParams(obj)).send(ApiUrls.ministoreItemBatchAddUrl, new FragmentNetRequestCallback() {
            @Override
            protected Class getClassT() {
                return BaseNetResult.class;
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                
            }

            @Override
            protected void onSucceeded(ObjectContainer response) {
                Bundle args = getArguments();
                args.putString("qrCode", ((BaseNetResult) response.getResult()).storeQrCode);
                args.putBoolean("goodsAdd", true);

                // Removal is delayed 500 ms, so VoteShare is started below before this fragment
                // and the GoodsAddCategory fragments are removed.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FragmentManager.getInstance().removeFragmentsByClass(GoodsAddCategory.class);
                        FragmentManager.getInstance().removeFragment(GoodsAddSelect.this);
                    }
                }, 500);
                // open next step page
                startFragment(VoteShare.class, getArguments());
            }
        });
    }

    private void addStepHeader() {
        View header = layoutInflater.inflate(com.allerel.R.layout.header_shop_step, null);
        // Added before setAdapter in createContentView, with null data and isSelectable false, so
        // taps on the step banner are ignored.
        listView.addHeaderView(header, null, false);
        TextView step = header.findViewById(com.allerel.R.id.step);
        step.setText("第2步");
        TextView desc = header.findViewById(com.allerel.R.id.desc);
        desc.setText("请选择要添加到微信小店铺的商品");
        ImageView img = header.findViewById(com.allerel.R.id.img);
        img.setImageResource(com.allerel.R.mipmap.bg_tianjiashangpin);
    }

    private void openAddNonNewGoods() {
        // Writes into the shared arguments Bundle, so the "title" key also stays on this
        // fragment's arguments after returning.
        Bundle args = getArguments();
        args.putString("title", "添加非上新商品");
        startFragment(ShopGoodsEdit.class, args);
    }

    private void openGoodsSelect() {
        Bundle args = getArguments();
        // The "add" flag stays true in this fragment's arguments from now on.
        args.putBoolean("add", true);
        startFragment(GoodsSelect.class, args);
    }

    /**
     * Posts storeId, itemId and itemType to the temporary-delete URL; result is called with true
     * only after a successful response, and a null result is allowed.
     */
    private void removeGoods(final ShopGoods goods, final GoodsSelect.HandlerResult result) {
        showLoading();
        JsonObject params = new JsonObject();
        params.addProperty("storeId", getArguments().getString("storeId"));
        params.addProperty("itemId", goods.getItemId());
        params.addProperty("itemType", goods.getItemType());
        NetUtils.newPoster(getContext()).setStringEntity(JsonUtils.toUrlParams(params)).send(ApiUrls.ministoreItemDeleteTempUrl, new FragmentNetRequestCallback() {
            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {

            }

            @Override
            protected void onSucceeded(ObjectContainer response) {
                ToastUtils.showToast("操作成功");
                if (result != null) {
                    result.result(true);
                }
            }
        });
    }

    /**
     * The minimum prompt is always written first and only the last branch overwrites it; with a
     * minimum of 3, count 0 hides the bar, count 2 shows it with bottom2 disabled, and count 3
     * shows "已添加3款" with bottom2 enabled.
     */
    private void updateSelectedCount(int count) {
        TextView tv = bottomView.findViewById(com.allerel.R.id.tvMain);
        tv.setText("至少添加" + shopGoods.getMinAddItemQuantity() + "款商品");
        if (count <= 0) {
            bottomView.setVisibility(View.GONE);
        } else if (count < shopGoods.getMinAddItemQuantity()) {
            bottomView.setVisibility(View.VISIBLE);
            bottomView.findViewById(com.allerel.R.id.bottom2).setEnabled(false);
        } else {
            TextView tv1 = bottomView.findViewById(com.allerel.R.id.tvMain);
            tv1.setText("已添加" + count + "款");
            bottomView.setVisibility(View.VISIBLE);
            bottomView.findViewById(com.allerel.R.id.bottom2).setEnabled(true);
        }
    }

    /**
     * A null header detaches the scroll listener; otherwise headerContainer is created once,
     * placed below R.id.line inside the title view's content and given wrap-content height, and a
     * new ScrollSwitchListener is bound to the header's headerPar and floatView.
     */
    private void bindScrollListener(View header) {
        if (titleAlphaView != null) {
            if (header == null) {
                titleAlphaView.setOnScrollListener(null);
                scrollListener = null;
            } else {
                if (headerContainer == null) {
                    headerContainer = new LinearLayout(getContext());
                    headerContainer.setOrientation(LinearLayout.VERTICAL);
                    RelativeLayout contentView = (RelativeLayout) titleAlphaView.getContentView();
                    RelativeLayout.LayoutParams pa = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    pa.addRule(RelativeLayout.BELOW, com.allerel.R.id.line);
                    contentView.addView(headerContainer, pa);
                    contentView.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                }
                scrollListener = new ScrollSwitchListener((ViewGroup) header.findViewById(com.allerel.R.id.headerPar),
                        headerContainer,
                        header.findViewById(com.allerel.R.id.floatView), 1, 0, DensityUtils.dpToPx(50.0F));
                scrollListener.setTopOffset(DensityUtils.dpToPx(44.0F));
                titleAlphaView.setOnScrollListener(scrollListener);
            }

            // Runs on every call, so anything left in the container from an earlier header is
            // dropped before the new listener uses it.
            if (headerContainer != null) {
                headerContainer.removeAllViews();
            }
        }
    }

    /**
     * Row types: 2 is the title row above the chosen goods, 0 is one chosen item, and 1 is the
     * lone row shown when nothing is chosen.
     */
    class Adapter extends GeneralAdapter {
        CartInfo.Labs select = new CartInfo.Labs();
        CartInfo.Labs unSelect;

        public Adapter() {
            select.setForegound("ffffff");
            select.setBorderColor("ff6a3c");
            select.setBackground("ff6a3c");
            select.setName("删除");

            unSelect = new CartInfo.Labs();
            unSelect.setForegound("ff6a3c");
            unSelect.setBorderColor("ff6a3c");
            unSelect.setName("删除");
        }

        @Override
        public int getViewTypeCount() {
            // Must cover view types 0, 1 and 2 as created in createView.
            return 3;
        }

        @Override
        public void buildView(int groupPosition, final AdapterItem item, View convertView, final HolderDefault holder) {
            // Only item rows need binding; rows of type 1 and 2 are static, and their click
            // listeners are set once in createView.
            if (item.type == 0) {
                final ShopGoods goods = (ShopGoods) item.data1;
                ((UrlImageView) holder.img1).setUrl(goods.getItemCover());
                holder.tv1.setText(goods.getItemName());
                holder.tv2.setText(goods.getSalePriceView());
                // Every item row gets the unSelect style (orange text and border) for its delete
                // label.
                CartInfo.Labs.setLabelView(holder.tv3, unSelect, 2);

                holder.tv3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        removeGoods(goods, new GoodsSelect.HandlerResult() {
                            @Override
                            public void result(boolean add) {
                                listItem.remove(item);
                                // listItem.size() - 1 leaves out the type-2 title row; with a
                                // title and 4 items, removing one leaves 4 rows, so the count
                                // becomes 3.
                                updateSelectedCount(listItem.size() - 1);
                                // A size of 1 means only the title row is left, so the list is
                                // rebuilt into the empty state with the type-1 row and a count of
                                // 0.
                                if (listItem.size() == 1) {
                                    // 只剩下了顶部操作项
                                    selectedGoods.clear();
                                    addAll(null);
                                } else {
                                    notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });

            }
        }

        @Override
        public View createView(int viewType, LayoutInflater inflater, ViewGroup parent) {
            View view = null;
            if (viewType == 2) {
                view = inflater.inflate(com.allerel.R.layout.item_goods_add_select2, null);
                view.findViewById(com.allerel.R.id.tv1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        openGoodsSelect();
                    }
                });
                view.findViewById(com.allerel.R.id.tv2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        openAddNonNewGoods();
                    }
                });

                // Runs each time a title row is inflated, so the scroll listener always follows
                // the newest header view.
                bindScrollListener(view);

            } else if (viewType == 1) {
                view = inflater.inflate(com.allerel.R.layout.item_goods_add_select1, null);
                view.findViewById(com.allerel.R.id.tv1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        openGoodsSelect();
                    }
                });
                view.findViewById(com.allerel.R.id.tv2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        openAddNonNewGoods();
                    }
                });
            } else if (viewType == 0) {
                view = inflater.inflate(com.allerel.R.layout.item_goods_list, null);

            }

            HolderDefault holder = new HolderDefault(view);
            view.setTag(holder);
            return view;
        }

        @Override
        public void addAll(ArrayList list) {
            clear();
            if (selectedGoods != null && !selectedGoods.isEmpty()) {
                // 为已选择的商品添加标题
                listItem.add(new AdapterItem(2, null, null));

                for (ShopGoods g : selectedGoods) {
                    listItem.add(new AdapterItem(0, g, null));
                }
                // Keeps the bottom bar in step with the rows just built.
                updateSelectedCount(selectedGoods.size());
            } else {
                listItem.add(new AdapterItem(1, null, null));
                updateSelectedCount(0);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Builds the bottom bar: bottom1 is hidden, bottom2 starts the batch add, and the bar stays
     * hidden until updateSelectedCount sees at least one item.
     */
    private void openNetSettings() {
        bottomView = layoutInflater.inflate(com.allerel.R.layout.bottom_goods_select, null);
        bottomView.findViewById(com.allerel.R.id.bottom1).setVisibility(View.GONE);

        bottomView.findViewById(com.allerel.R.id.bottom2).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                dismissLoadingDialog();
            }
        });

        bottomView.setVisibility(View.GONE);
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        openNetSettings();

        listView = new AbsPullToRefreshListView(getContext());
        listView.setBackgroundColor(Color.WHITE);
        listView.setDivider(null);
        listView.setSelector(new ColorDrawable(0));
        listView.setCacheColorHint(0);

        addStepHeader();

        titleAlphaView = new TitleAlphaChangeView(getContext(), "", listView);
        titleAlphaView.setChangeOffset(DensityUtils.dpToPx(20.0F));
        titleAlphaView.setChangeHeight(DensityUtils.dpToPx(295.0F));
        titleAlphaView.setChangeBottomOffset(DensityUtils.dpToPx(200.0F));

        titleAlphaView.setAlphaChangeListener(new TitleAlphaChangeView.AlphaChangeListener() {
            @Override
            public void change(float scale) {
                // The title text appears only when the fade scale is exactly 1.0 and is empty at
                // every other value.
                if (scale == 1.0f) {
                    titleAlphaView.getTitleView().setText("添加商品");
                } else {
                    titleAlphaView.getTitleView().setText("");
                }
            }
        });

        adapter = new Adapter();
        // Starts with the empty-state row and a hidden bottom bar until the server responds.
        adapter.addAll(null);

        listView.setAdapter(adapter);

        return new RefreshLoadLayout(getContext(),
                null,
                titleAlphaView,
                bottomView,
                null,
                null);
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        // Calls lazyLoad when the inherited visible flag is false.
        if (!visible) {
            lazyLoad();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shopGoods = new ShopGoods();
        // Ensures updateSelectedCount has a minimum to compare against before the server's value
        // arrives.
        shopGoods.setMinAddItemQuantity(3);//默认必选为3
    }

    @Override
    protected boolean postLazyLoad() {
        // GETs the store's chosen items by storeId; a failure or a null result shows the empty
        // state.
        NetUtils.newGetter(getContext())
                .addQueryStringParameter("storeId", getArguments().getString("storeId"))
                .send(ApiUrls.ministoreItemSelectedItemsUrl, new FragmentNetRequestCallback() {
                    @Override
                    protected Class getClassT() {
                        return ShopGoods.class;
                    }

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                        showEmptyState(true);
                    }

                    @Override
                    protected void onSucceeded(ObjectContainer response) {
                        ShopGoods obj = (ShopGoods) response.getResult();
                        if (obj == null) {
                            showEmptyState(true);
                        } else {
                            // Replaced even when the item list is empty, so the server's minimum
                            // applies from now on.
                            shopGoods = obj;
                            // An empty or missing list leaves selectedGoods and the rows as they
                            // were.
                            if (shopGoods.getSelectedItems() != null && !shopGoods.getSelectedItems().isEmpty()) {
                                selectedGoods.clear();
                                selectedGoods.addAll(shopGoods.getSelectedItems());
                                adapter.addAll(selectedGoods);
                            }
                        }
                    }
                });
        return true;
    }
}
