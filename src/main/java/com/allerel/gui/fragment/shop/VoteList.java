/*
 * Paged list of a store's vote activities, loaded 20 at a time for the "storeId" argument.
 * loadPage handles the first load as well as the RefreshLoadLayout refresh and load-more
 * callbacks. Page 1 resets the layout's page counter and clears goodsList, later pages append to
 * it, and each reply rebuilds the whole adapter from goodsList. Finished activities become type-0
 * rows with an image strip, a share button and a tap-through to VoteDetail; unfinished ones become
 * type-1 rows whose button resumes setup in VoteStart.
 */
package com.allerel.gui.fragment.shop;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.tools.NetUtils;
import com.base.framework.gui.widget.AbsPullToRefreshListView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.gui.widget.TitleView;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.adapter.GeneralAdapter;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.goods.CartInfo;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.HolderDefault;

import java.util.ArrayList;

public class VoteList extends BaseFragment implements RefreshLoadLayout.OnRefreshLoadListener {
    /**
     * Holds every page loaded so far; Adapter.init is always given this whole list.
     */
    ArrayList<ShopGoods> goodsList = new ArrayList<>();
    AbsPullToRefreshListView listView;
    Adapter adapter;

    private void loadPage(final int page) {
        // Page 1 resets the layout's page counter and shows loading; other pages just request
        // more.
        if (page == 1) {
            ((RefreshLoadLayout) contentView).setCurrentPage(1);
            showLoading();
        }
        NetUtils.newGetter(getContext()).addQueryStringParameter("storeId", getArguments().getString("storeId"))
                .addQueryStringParameter("currentPage", "" + page)
                .addQueryStringParameter("itemPerPage", "20")
                .send(ApiUrls.voteActivityListUrl, new FragmentNetRequestCallback() {

                    @Override
                    protected Class getClassT() {
                        return ShopGoods.class;
                    }

                    @Override
                    protected void onSucceeded(ObjectContainer container) {
                        // The list is cleared only when the page-1 reply arrives, so the old rows
                        // stay visible until then.
                        if (page == 1) {
                            goodsList.clear();
                        }
                        ArrayList<ShopGoods> pageGoods = (ArrayList<ShopGoods>) container.getValues();
                        if (pageGoods.size() < 20) {
                            ((RefreshLoadLayout) contentView).setHasMore(true);
                        }
                        // Pages accumulate: after replies of 20 and 7 items, init rebuilds 27
                        // rows.
                        goodsList.addAll(pageGoods);
                        adapter.init(goodsList);
                    }

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {

                    }
                });
    }

    /**
     * Image source for one row's strip: list holds the picture URLs, and goods supplies the item
     * count shown on the last cell.
     */
    private class ImageAdapter implements ImagesCollectionView.ImagesAdapter {
        ArrayList<String> list = new ArrayList<>();
        ShopGoods goods;

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public View getView(int position, boolean isLast) {
            // A new view is inflated on every call, with no recycling.
            View view = layoutInflater.inflate(R.layout.item_vote_list1, null);
            // Only the last cell shows the count label; for example, an item count of 12 reads
            // "12款".
            if (isLast) {
                TextView indexText = (TextView) view.findViewById(R.id.text);
                indexText.setVisibility(View.VISIBLE);
                indexText.setText(goods.getItemCount() + "款");
            }
            ((UrlImageView) view.findViewById(R.id.imgGoods)).setUrl(list.get(position));
            return view;
        }
    }

    private class Adapter extends GeneralAdapter {
        /**
         * Two label styles with colors written as hex without '#'; createView applies unSelect to
         * both buttons.
         */
        CartInfo.Labs select = new CartInfo.Labs();
        CartInfo.Labs unSelect;
        public Adapter() {
            super();
            select.setForegound("ffffff");
            select.setBorderColor("ff6a3c");
            select.setBackground("ff6a3c");
            select.setName("分享投票");

            unSelect = new CartInfo.Labs();
            unSelect.setForegound("ff6a3c");
            unSelect.setBorderColor("ff6a3c");
            unSelect.setName("添加商品");
        }

        @Override
        public int getViewTypeCount() {
            // Two row types, matching the 0 and 1 values that init assigns.
            return 2;
        }

        private void init(ArrayList<ShopGoods> newGoodsList) {
            clear();
            for (ShopGoods goods : newGoodsList) {
                // Unfinished activities get type 1 and finished ones get type 0; each item carries
                // its ShopGoods as data1.
                if (!goods.hasFinish()) {
                    listItem.add(new AdapterItem(1, goods, null));
                } else {
                    listItem.add(new AdapterItem(0, goods, null));
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public View createView(int position, LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_vote_list, null);
            HolderDefault holderDefault = new HolderDefault(view);
            view.setTag(holderDefault);
            CartInfo.Labs.setLabelView(holderDefault.tv3, unSelect, 2);
            CartInfo.Labs.setLabelView(holderDefault.tv4, unSelect, 2);
            // When the position argument is 1, hides tv1, par1 and tv3, which the type-1 branch of
            // buildView never fills.
            if (position == 1) {
                holderDefault.tv1.setVisibility(View.GONE);
                holderDefault.par1.setVisibility(View.GONE);
                holderDefault.tv3.setVisibility(View.GONE);
            }
            return view;
        }

        @Override
        public void buildView(int position, AdapterItem adapterItem, View view, HolderDefault holder) {
            final ShopGoods goods = (ShopGoods) adapterItem.data1;
            if (adapterItem.type == 0) {
                ImagesCollectionView imagesCollectionView = (ImagesCollectionView) holder.par1;
                // One ImageAdapter per holder is created on first bind; later binds only swap its
                // goods and URLs, then call refreshImages.
                if (holder.data == null) {
                    holder.data = new ImageAdapter();
                    imagesCollectionView.setAdapter((ImagesCollectionView.ImagesAdapter) holder.data);
                }
                ImageAdapter imageAdapter = (ImageAdapter) holder.data;
                imageAdapter.goods = goods;
                // Clearing first stops a recycled row from keeping the previous activity's
                // pictures.
                imageAdapter.list.clear();
                imageAdapter.list.addAll(goods.getItemPics());
                imagesCollectionView.refreshImages();

                holder.tvMain.setText(goods.getTitle());
                holder.tv1.setText(goods.getVoteDesc());
                holder.tv2.setText(goods.getDesc());
                holder.tv3.setText("分享投票");
                holder.tv4.setText("投票详情");
                holder.tv3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        VoteShare.shareImage(VoteList.this, goods.getSharePic());
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // Adds to this fragment's own arguments, so storeId travels to VoteDetail
                        // along with voteId and qrCode.
                        Bundle bundle = getArguments();
                        bundle.putString("voteId", goods.getVoteActivityId());
                        bundle.putString("qrCode", goods.getSharePic());
                        startFragment(VoteDetail.class, bundle);
                    }
                });
            } else {
                holder.tvMain.setText(goods.getTitle());
                holder.tv2.setText(goods.getDesc());
                holder.tv4.setText("继续发起");
                holder.tv4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // Only voteId is added, so VoteStart resumes setting up this existing
                        // activity.
                        Bundle bundle = getArguments();
                        bundle.putString("voteId", goods.getVoteActivityId());
                        startFragment(VoteStart.class, bundle);
                    }
                });
            }
        }
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new AbsPullToRefreshListView(getContext());
        listView.setBackgroundColor(Color.parseColor("#efefef"));
        listView.setDivider(null);
        listView.setCacheColorHint(0);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new Adapter();
        listView.setAdapter(adapter);
        TitleView titleView = createTitleView("投票列表");
        titleView.setRightText("发起投票");
        titleView.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Starting a new vote goes through VoteWelcome.checkVoteActivity with the store
                // id.
                VoteWelcome.checkVoteActivity(VoteList.this, getArguments().getString("storeId"));
            }
        });
        // This fragment is passed as the listener, which routes paging to onLoading and
        // onRefreshing.
        return new RefreshLoadLayout(getContext(), titleView, listView, null, listView, this);
    }

    @Override
    public void onLoading(int page, int pageSize) {
        loadPage(page);
    }

    @Override
    public void onRefreshing(int page, int pageSize) {
        // A refresh always restarts from page 1, which clears goodsList when the reply arrives.
        loadPage(1);
    }

    @Override
    protected boolean postLazyLoad() {
        loadPage(1);
        return false;
    }
}
