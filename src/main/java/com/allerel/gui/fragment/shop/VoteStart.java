/*
 * Shows the goods picked for one vote activity and lets the user add goods, remove goods, and go
 * on to the discount step once at least three are listed. The activity id arrives in the fragment
 * arguments as "voteId". postLazyLoad fetches the goods already selected for that id and copies
 * them into selectedList, and Adapter.init rebuilds the rows from that list. The adapter shows a
 * single placeholder row (type 1) while nothing is selected, or one goods row (type 0) per item.
 * Each rebuild or removal passes the row count to refreshBottomBar, so the bottom bar's text and
 * its next button follow the list.
 */
package com.allerel.gui.fragment.shop;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.NetUtils;
import com.base.framework.gui.widget.AbsPullToRefreshListView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.adapter.GeneralAdapter;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.goods.CartInfo;
import com.allerel.gui.widget.TitleAlphaChangeView;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.HolderDefault;

import java.util.ArrayList;

/**
 * 开始投票
 */
public class VoteStart extends BaseFragment {
    View bottomView;
    Adapter adapter;
    AbsPullToRefreshListView listView;
    /**
     * The source list that Adapter.init builds rows from. A successful load replaces its contents,
     * and it is cleared when the last row is deleted so that init falls back to the placeholder
     * row.
     */
    ArrayList<ShopGoods> selectedList = new ArrayList<>();
    /**
     * Created in onCreate with a minimum of 3 items, then replaced by the server object when a
     * load returns a non-null result.
     */
    ShopGoods shopGoods;
    TitleAlphaChangeView alphaTitleView;

    private void openVoteDiscount() {
        // Passes on the same arguments bundle, so VoteDiscount receives the same voteId.
        startFragment(VoteDiscount.class, getArguments());
    }

    private void addStepHeader() {
        View view = layoutInflater.inflate(R.layout.header_shop_step, null);
        // Added as not selectable, so taps on the step header are not treated as item clicks.
        listView.addHeaderView(view, null, false);
        ((TextView) view.findViewById(R.id.desc)).setText("请添加一些商品以便客户投票");
    }

    private void openGoodsSelect() {
        Bundle bundle = new Bundle();
        // The "vote" flag and the current voteId tell GoodsSelect which vote activity it is adding
        // goods to.
        bundle.putBoolean("vote", true);
        bundle.putString("voteId", getArguments().getString("voteId"));
        startFragment(GoodsSelect.class, bundle);
    }

    /**
     * Maps the row count to the bottom bar's state. The text is first reset to the minimum hint,
     * so the 1–2 case does not keep an older "已添加n款" text from a previous call.
     */
    @SuppressWarnings("all")
    private void refreshBottomBar(int count) {
        ((TextView) bottomView.findViewById(R.id.tvMain)).setText("至少添加3款商品");
        if (count <= 0) {
            bottomView.setVisibility(View.GONE);
        } else {
            // For example, count 2 shows the bar with "至少添加3款商品" and bottom2 disabled, while count
            // 5 shows "已添加5款" with bottom2 enabled.
            if (count < 3) {
                bottomView.setVisibility(View.VISIBLE);
                bottomView.findViewById(R.id.bottom2).setEnabled(false);
            } else {
                ((TextView) bottomView.findViewById(R.id.tvMain)).setText("已添加" + count + "款");
                bottomView.setVisibility(View.VISIBLE);
                bottomView.findViewById(R.id.bottom2).setEnabled(true);
            }
        }
    }

    private void initBottomView() {
        // Inflated without a parent. It stays hidden (see the end of this method) until
        // refreshBottomBar receives a positive count.
        bottomView = layoutInflater.inflate(R.layout.bottom_goods_select, null);
        bottomView.findViewById(R.id.bottom1).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // bottom1 adds more goods and bottom2 moves on to the discount step. bottom2 is
                // enabled only from three goods upward.
                openGoodsSelect();
            }
        });

        bottomView.findViewById(R.id.bottom2).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                openVoteDiscount();
            }
        });

        bottomView.setVisibility(View.GONE);
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Must run before adapter.init below, because init calls refreshBottomBar, which
        // dereferences bottomView.
        initBottomView();

        listView = new AbsPullToRefreshListView(getContext());
        listView.setBackgroundColor(Color.WHITE);
        listView.setDivider(null);
        listView.setSelector(new ColorDrawable(0));
        listView.setCacheColorHint(0);
        addStepHeader();
        adapter = new Adapter();
        listView.setAdapter(adapter);
        // selectedList is still empty at this point, so this shows the placeholder row and hides
        // the bottom bar until the load finishes.
        adapter.init();

        alphaTitleView = new TitleAlphaChangeView(getContext(), "", listView);
        alphaTitleView.setChangeOffset(DensityUtils.dpToPx(20));
        alphaTitleView.setChangeHeight(DensityUtils.dpToPx(295));
        alphaTitleView.setChangeBottomOffset(DensityUtils.dpToPx(200));
        alphaTitleView.setAlphaChangeListener(new TitleAlphaChangeView.AlphaChangeListener() {
            @Override
            public void change(float alpha) {
                // The title text appears only when the title is fully opaque. Any partial alpha
                // clears it.
                if (alpha == 1) {
                    alphaTitleView.getTitleView().setText("添加投票商品");
                } else {
                    alphaTitleView.getTitleView().setText("");
                }
            }
        });

        // bottomView is handed to the layout as its bottom region, so its visibility changes show
        // or hide the bar under the list.
        return new RefreshLoadLayout(getContext(), null, alphaTitleView, bottomView, null, null);
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        // Re-requests the selected goods through lazyLoad whenever the inherited visible flag is
        // false on resume.
        if (!visible) {
            lazyLoad();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shopGoods = new ShopGoods();
        // Default minimum that matches the three-item threshold in refreshBottomBar. It is
        // overwritten when the load returns an object.
        shopGoods.setMinAddItemQuantity(3);
    }

    @Override
    protected boolean postLazyLoad() {
        NetUtils.newGetter(getContext())
                .addQueryStringParameter("voteActivityId", getArguments().getString("voteId"))
                .send(ApiUrls.voteActivitySelectedItemsUrl, new FragmentNetRequestCallback() {

                    @Override
                    protected Class getClassT() {
                        return ShopGoods.class;
                    }

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                        // On failure the empty state is shown, and the current rows and
                        // selectedList are left as they are.
                        showEmptyState(true);
                    }

                    @Override
                    protected void onSucceeded(ObjectContainer container) {
                        ShopGoods shopGoods = (ShopGoods) container.getResult();
                        if (shopGoods == null) {
                            showEmptyState(true);
                        } else {
                            VoteStart.this.shopGoods = shopGoods;
                            // A missing or empty selected-items list leaves selectedList and the
                            // rows unchanged. So a non-empty local list is not cleared by an empty
                            // response.
                            if (VoteStart.this.shopGoods.getSelectedItems() != null && !VoteStart.this.shopGoods.getSelectedItems().isEmpty()) {
                                selectedList.clear();
                                selectedList.addAll(VoteStart.this.shopGoods.getSelectedItems());
                                adapter.init();
                            }
                        }
                    }
                });
        return true;
    }

    class Adapter extends GeneralAdapter {
        /**
         * Two styles for the "删除" label: one filled orange with white text, the other orange text
         * and border with no background. Colors are hex strings without '#'.
         */
        CartInfo.Labs select, unSelect;

        public Adapter() {
            select = new CartInfo.Labs();
            select.setForegound("ffffff");
            select.setBorderColor("ff6a3c");
            select.setBackground("ff6a3c");
            select.setName("删除");

            unSelect = new CartInfo.Labs();
            unSelect.setForegound("ff6a3c");
            unSelect.setBorderColor("ff6a3c");
            unSelect.setName("删除");
        }

        @SuppressWarnings("all")
        @Override
        public void buildView(int position, final AdapterItem item, View convertView, HolderDefault holder) {
            // Only goods rows need binding. The placeholder row's button is wired once in
            // createView.
            if (item.type == 0) {
                final ShopGoods goods = (ShopGoods) item.data1;
                ((UrlImageView) holder.img1).setUrl(goods.getItemCover());
                holder.tv1.setText(goods.getItemName());
                holder.tv2.setText(goods.getSalePriceView());
                CartInfo.Labs.setLabelView(holder.tv3, unSelect, 2);
                holder.tv3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // Removal goes through GoodsSelect.voteForItem for this item id, and the
                        // row is dropped only inside its result callback. selectedList is not
                        // updated here unless the last row goes.
                        GoodsSelect.voteForItem(VoteStart.this, true, goods.getItemId(), new GoodsSelect.HandlerResult() {
                            @Override
                            public void result(boolean select) {
                                Adapter.this.listItem.remove(item);
                                refreshBottomBar(Adapter.this.listItem.size());
                                // For example, with 3 rows, deleting one leaves 2, so the bar
                                // shows the hint and bottom2 is disabled. Deleting down to 0 hides
                                // the bar, clears selectedList, and init restores the placeholder
                                // row.
                                if (Adapter.this.listItem.size() == 0) {
                                    selectedList.clear();
                                    Adapter.this.init();
                                } else {
                                    Adapter.this.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });
            }
        }

        @Override
        public View createView(int type, LayoutInflater inflater, ViewGroup parent) {
            View view = null;

            if (type == 1) {
                // Placeholder row shown when nothing is selected. Its tv1 opens goods selection
                // like bottom1.
                view = inflater.inflate(R.layout.item_start_vote1, null);
                view.findViewById(R.id.tv1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        openGoodsSelect();
                    }
                });
            } else if (type == 0) {
                // The list divider is set to null, so each goods row is wrapped in a vertical
                // layout with a full-width, 1-pixel #efefef line under it. Here -1 and -2 are
                // MATCH_PARENT and WRAP_CONTENT.
                View item2 = inflater.inflate(R.layout.item_goods_list, null);
                LinearLayout linearLayout = new LinearLayout(VoteStart.this.getContext());
                linearLayout.addView(item2, -1, -2);
                view = linearLayout;
                View spaceView = new View(VoteStart.this.getContext());
                spaceView.setBackgroundColor(Color.parseColor("#efefef"));
                linearLayout.addView(spaceView, -1, 1);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
            }

            // Each created view carries its HolderDefault as its tag, which buildView receives as
            // holder.
            view.setTag(new HolderDefault(view));

            return view;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover the two row types, 0 and 1, that createView and init use.
            return 2;
        }

        @SuppressWarnings("unchecked")
        void init() {
            // Rebuilds from scratch, so calling init again never duplicates rows. For example, 4
            // selected goods give 4 type-0 rows and refreshBottomBar(4), which shows "已添加4款" with
            // bottom2 enabled.
            clear();
            if (selectedList == null || selectedList.isEmpty()) {
                listItem.add(new AdapterItem(1, null, null));
                refreshBottomBar(0);
            } else {
                for (ShopGoods goods : selectedList) {
                    listItem.add(new AdapterItem(0, goods, null));
                }
                refreshBottomBar(listItem.size());
            }
            notifyDataSetChanged();
        }
    }
}
