/*
 * Shows one ranked buyer's detail page: a two-column grid whose header carries the buyer's medal
 * icon, avatar, nickname and province, followed by that buyer's items fetched from the network.
 * onAttach has to run before createContentView, because the header, the title text and the later
 * request all read the buyer taken from the "data" argument. postLazyLoad requests items by the
 * buyer's rankingId and appends them to the adapter built in createContentView. Tapping a cell
 * opens GoodsDetailFragment for that item.
 */
package com.allerel.gui.fragment.ranking;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.gui.widget.HeaderGridView;
import com.base.framework.intent.IntentHelper;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.statis.StatisParams;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.fragment.goods.CartInfo;
import com.allerel.gui.fragment.goods.GoodsDetailFragment;
import com.allerel.gui.widget.TitleAlphaChangeView;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.BuyerBean;
import com.allerel.obj.HolderDefault;

public class BuyerRankingDetail extends BaseFragment {

    private TitleAlphaChangeView titleView;
    private BuyerBean buyer;
    private HeaderGridView gridView;
    private ArrayAdapter<CartInfo.CartItem> itemAdapter;
    private View headerView;


    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Two equal columns with 5dp gaps; the transparent selector keeps a tapped cell from
        // drawing a highlight.
        gridView = new HeaderGridView(getHostActivity());
        gridView.setHorizontalSpacing(DensityUtils.dip2px(5));
        gridView.setVerticalSpacing(DensityUtils.dip2px(5));
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setCacheColorHint(Color.TRANSPARENT);
        gridView.setBackgroundColor(Color.parseColor("#efefef"));
        gridView.setNumColumns(2);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        headerView = inflater.inflate(R.layout.fm_buyer_ranking_detail, null);
        // Added as a non-selectable header, so it scrolls with the grid but is not one of the
        // adapter's items.
        gridView.addHeaderView(headerView, null, false);

        // Ranking is zero-based, as the title adds 1 to it: values 0, 1 and 2 each get their own
        // icon, and any other value gets the last icon.
        int res = buyer.getRanking() == 0 ? R.mipmap.icon_jinpai : buyer.getRanking() == 1 ? R.mipmap.icon_yinpai : buyer.getRanking() == 2 ? R.mipmap.icon_tongpai : R.mipmap.icon_zcyh;
        ((ImageView) headerView.findViewById(R.id.imgMain)).setImageResource(res);
        ((UrlImageView) headerView.findViewById(R.id.img1)).setUrl(buyer.getUserAvatar());
        ((TextView) headerView.findViewById(R.id.tv1)).setText(buyer.getNickName());
        ((TextView) headerView.findViewById(R.id.tv2)).setText(buyer.getProvinceString());


        // With ranking 0 the title reads "No.1". The title view is built around the grid, and it
        // is this view, not the grid, that becomes the content of the RefreshLoadLayout returned
        // at the end.
        titleView = new TitleAlphaChangeView(getHostActivity(), "实力排行No." + (buyer.getRanking() + 1), gridView);
        titleView.setChangeOffset(DensityUtils.dip2px(80));
        titleView.setChangeBottomOffset(DensityUtils.dip2px(75));


        itemAdapter = new ArrayAdapter<CartInfo.CartItem>(getHostActivity(), R.layout.item_cart_type1, R.id.tvMain) {

            // The cover is 70% of one column's share of the screen width, after 15dp of gaps (left
            // pad, column spacing, right pad). Example: a 1080px screen at density 3 gives (1080 −
            // 45) × 0.7 = 724.5, truncated to 724px.
            int imgHeight = (int) ((DensityUtils.getScreenWidth(getHostActivity()) - DensityUtils.dip2px(15)) * 0.7);
            int padX = DensityUtils.dip2px(5);

            @NonNull
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                // Only a newly created cell gets a holder and the image height, since a recycled
                // cell already keeps both in its tag and layout params.
                if (convertView == null) {
                    convertView = super.getView(position, convertView, parent);
                    HolderDefault holderDefault = new HolderDefault(convertView);
                    convertView.setTag(holderDefault);

                    ViewGroup.LayoutParams params = holderDefault.img1.getLayoutParams();
                    params.height = imgHeight;
                    convertView.requestLayout();

                }

                HolderDefault holderDefault = (HolderDefault) convertView.getTag();

                // In a two-column grid, even positions are the left column and odd positions the
                // right, so each cell gets padding only on its outer edge.
                if (position % 2 == 0) {
                    convertView.setPadding(padX, 0, 0, 0);
                } else {
                    convertView.setPadding(0, 0, padX, 0);
                }

                final CartInfo.CartItem item = getItem(position);

                holderDefault.tvMain.setText(item.getItemName());
                // Both secondary views are hidden first, because a recycled cell may still show
                // one from an earlier item. When labels exist they win, and sale progress shows
                // only when there are no labels and it is non-empty.
                holderDefault.tvSecond.setVisibility(View.GONE);
                holderDefault.card1.setVisibility(View.GONE);

                if (item.getLabels() != null) {
                    holderDefault.card1.setItems(item.getLabels());
                    holderDefault.card1.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(item.getSaleProgress())) {
                    holderDefault.tvSecond.setText(item.getSaleProgress());
                    holderDefault.tvSecond.setVisibility(View.VISIBLE);
                }

                holderDefault.tv1.setText(item.getSalePriceView());
                holderDefault.tv2.setText(item.getSaleAmountView());

                ((UrlImageView) holderDefault.img1).setUrl(item.getItemCover());
                holderDefault.img2.setVisibility(item.isShowItemVideo() ? View.VISIBLE : View.GONE);


                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        Bundle bundle = new Bundle();
                        // The numeric item id is passed as a string under "goodsID". The same
                        // bundle is first handed to StatisParams.buildStatisMap and then used to
                        // open the goods detail page.
                        bundle.putString("goodsID", item.getItemId() + "");

                        StatisParams.buildStatisMap("recommend", null, bundle);

                        FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(GoodsDetailFragment.class, bundle, true), 300L);
                    }
                });

                return convertView;
            }
        };

        gridView.setAdapter(itemAdapter);

        return new RefreshLoadLayout(getHostActivity(), null, titleView, null, null, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        buyer = (BuyerBean) getArguments().getSerializable("data");
        // With no buyer passed in, the fragment pops itself and shows a toast. An empty BuyerBean
        // then stands in, so the code that builds the view and sends the request still has an
        // object to read instead of null.
        if (buyer == null) {
            FragmentManager.getInstance().popTopFragment();
            ToastUtils.showToast("数据错误");
            buyer = new BuyerBean();
        }
    }

    @Override
    protected boolean postLazyLoad() {
        // A failed request or an empty item list shows the empty state. Otherwise the items are
        // added to whatever the adapter already holds.
        NetUtils.newGetter(getHostActivity())
                .addQueryStringParameter("rankingId", buyer.getRankingId())
                .send(ApiUrls.rankingItemListUrl, new FragmentNetRequestCallback() {
                    @Override
                    protected Class getClassT() {
                        return CartInfo.CartItem.class;
                    }

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                        showEmptyState(true);
                    }

                    @Override
                    protected void onSucceeded(ObjectContainer result) {
                        if (result.getValues().isEmpty()) {
                            showEmptyState(true);
                        } else {
                            itemAdapter.addAll(result.getValues());
                        }
                    }
                });
        return true;
    }


}
