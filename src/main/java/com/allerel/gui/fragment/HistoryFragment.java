/*
 * Shows browsing history as a two-column grid, fetched from traceItemsUrl 20 items per page. The
 * title bar has an action that clears the history on the server. requestHistory either replaces
 * cartItems (first load or refresh) or appends to it (load more), then refills the adapter from
 * that list. RefreshLoadLayout's refresh and load callbacks route into requestHistory. Tapping a
 * cell opens the item detail page tagged with the trace statistics source.
 */
package com.allerel.gui.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsPullToRefreshGridView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.gui.widget.TitleView;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.statis.StatisParams;
import com.allerel.gui.fragment.goods.CartInfo;
import com.allerel.gui.fragment.goods.GoodsDetailFragment;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.HolderDefault;

import java.util.ArrayList;

/**
 * 浏览足迹
 */
public class HistoryFragment extends BaseFragment implements RefreshLoadLayout.OnRefreshLoadListener{
    private AbsPullToRefreshGridView historyGrid;
    private ArrayAdapter<CartInfo.CartItem> cartItemAdapter;
    /**
     * Holds the rows gathered across all pages. The adapter is always refilled from this list, so
     * it defines what the grid shows.
     */
    private ArrayList<CartInfo.CartItem> cartItems = new ArrayList<>();

    /**
     * page is sent as currentPage. more=false clears cartItems and resets the layout's page to 1
     * before adding the new values. more=true appends to what is already there.
     */
    private void requestHistory(int page, final boolean more) {
        NetUtils.newGetter(getHostActivity())
                .addQueryStringParameter("currentPage", page + "")
                .addQueryStringParameter("itemPerPage", "20")
                .send(ApiUrls.traceItemsUrl, new FragmentNetRequestCallback() {
                    @Override
                    protected Class getClassT() {
                        return CartInfo.CartItem.class;
                    }
                    @Override
                    protected void onSucceeded(ObjectContainer container) {
                        ((RefreshLoadLayout)getContentView()).setHasMore(false);
                        if (!more) {
                            cartItems.clear();
                            ((RefreshLoadLayout) getContentView()).setCurrentPage(1);
                        }
                        // The adapter is cleared and refilled with the whole accumulated list.
                        // After 20 earlier rows and 5 new ones, it holds 25.
                        cartItemAdapter.clear();
                        cartItems.addAll(container.getValues());
                        cartItemAdapter.addAll(cartItems);
                        // The empty placeholder appears only when nothing has accumulated, even
                        // after this reply.
                        if (cartItems.isEmpty()) {
                            showEmpty(true, R.mipmap.icon_meiyouliulanzuji, "您还没有浏览足迹哦");
                        }
                        // hasMore was set to false above. It becomes true only when this page
                        // returned fewer than 20 values, for example 7.
                        if (container.getValues().size() < 20) {
                            ((RefreshLoadLayout) getContentView()).setHasMore(true);
                        }
                    }

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                        // A failed first-page load shows the empty state. A failed load-more is
                        // silent and keeps the current rows.
                        if (!more) {
                            showEmptyState(true);
                        }
                    }
                });
    }


    /**
     * Posts to traceClearItemsUrl to clear the history. On success it shows a toast and reloads
     * page 1 through postLazyLoad, which empties cartItems. On failure nothing further happens.
     */
    private void openNetSettings() {
        showLoading();
        NetUtils.newPoster(getHostActivity()).send(ApiUrls.traceClearItemsUrl, new FragmentNetRequestCallback() {
            @Override
            protected void onSucceeded(ObjectContainer objectContainer) {
                ToastUtils.showToast("清空成功");
                postLazyLoad();
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {
            }
        });
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        historyGrid = new AbsPullToRefreshGridView(getHostActivity());
        historyGrid.setNumColumns(2);
        // The transparent selector and zero cache hint remove the default press highlight and the
        // scroll background tint.
        historyGrid.setSelector(new ColorDrawable(0x0000));
        historyGrid.setCacheColorHint(0);
        historyGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        historyGrid.setHorizontalSpacing(DensityUtils.dpToPx(5.0F));
        historyGrid.setVerticalSpacing(DensityUtils.dpToPx(5.0F));
        historyGrid.setBackgroundColor(Color.parseColor("#efefef"));
        historyGrid.setPadding(DensityUtils.dpToPx(5.0F), 0, DensityUtils.dpToPx(5.0F), 0);
        cartItemAdapter = new ArrayAdapter<CartInfo.CartItem>(getHostActivity(), com.allerel.R.layout.item_cart_type1, com.allerel.R.id.tvMain) {
            // 两列布局下的图片高度
            int imgHeight = (int) ((DensityUtils.getScreenWidth(getHostActivity()) - DensityUtils.dpToPx(15.0F)) * 0.7);
            // The image height is screen width minus 15 dp of padding and spacing, times 0.7. On a
            // 1080 px screen at 3x density this gives (1080 - 45) * 0.7 = 724 px.
            int padX = DensityUtils.dpToPx(5.0F);

            @Override
            @NonNull
            public View getView(int position, View convertView, ViewGroup parent) {
                // A holder is created and the image height set only for new views. Recycled views
                // keep both through their tag.
                if (convertView == null) {
                    convertView = super.getView(position, convertView, parent);
                    HolderDefault holder = new HolderDefault(convertView);
                    convertView.setTag(holder);
                    holder.img1.getLayoutParams().height = imgHeight;
                    convertView.requestLayout();
                }
                HolderDefault holder = (HolderDefault) convertView.getTag();
                // With two columns, even positions sit in the left column and get left padding,
                // and odd positions get right padding.
                if (position % 2 == 0) {
                    convertView.setPadding(padX, 0, 0, 0);
                } else {
                    convertView.setPadding(0, 0, padX, 0);
                }
                final CartInfo.CartItem item = getItem(position);
                holder.tvMain.setText(item.getItemName());
                holder.tvSecond.setVisibility(View.GONE);
                holder.card1.setVisibility(View.GONE);
                // Labels take precedence over sale progress. The hide calls just above reset
                // recycled views, so when neither is present both views stay hidden.
                if (item.getLabels() != null) {
                    holder.card1.setItems(item.getLabels());
                    holder.card1.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(item.getSaleProgress())) {
                    holder.tvSecond.setText(item.getSaleProgress());
                    holder.tvSecond.setVisibility(View.VISIBLE);
                }
                holder.tv1.setText(item.getSalePriceView());
                holder.tv2.setText(item.getSaleAmountView());
                ((UrlImageView) holder.img1).setUrl(item.getItemCover());
                holder.img2.setVisibility(item.isShowItemVideo() ? View.VISIBLE : View.GONE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        Bundle bundle = new Bundle();
                        // The item id is passed as a string, and "trace" is recorded as the
                        // statistics source.
                        bundle.putString("goodsID", "" + item.getItemId());
                        StatisParams.buildStatisMap("trace", null, bundle);
                        FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(GoodsDetailFragment.class, bundle, true), 300L);
                    }
                });
                return convertView;
            }
        };
        historyGrid.setAdapter(cartItemAdapter);
        TitleView mTitleView = createTitleView("浏览足迹");
        mTitleView.setRightText("清空");
        mTitleView.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                openNetSettings();
            }
        });
        // historyGrid serves as both the content view and the pull target. This fragment is the
        // refresh/load listener.
        return new RefreshLoadLayout(hostActivity, mTitleView, historyGrid, null, historyGrid, this);
    }


    @Override
    protected boolean postLazyLoad() {
        requestHistory(1, false);
        return true;
    }

    @Override
    public void onLoading(int pageCount, int page) {
        // The pageCount supplied by the layout is sent as the page to request, and the results are
        // appended.
        requestHistory(pageCount, true);
    }

    @Override
    public void onRefreshing(int pageCount, int page) {
        // Refreshing works the same as the first load: it requests page 1 and replaces the list.
        postLazyLoad();
    }

}
