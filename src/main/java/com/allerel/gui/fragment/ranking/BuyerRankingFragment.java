/*
 * Shows the buyer ranking: the first three buyers go into fixed header slots, the rest into list
 * rows numbered from 4. The header can also show the logged-in user's own entry. postLazyLoad
 * sends one request, and showRankingData fills the header and adapter only when the result is a
 * BuyerBean with at least three rankings; otherwise the empty state shows. Every tap, whether on a
 * header slot or a row, goes through openBuyerDetail, which records the buyer's index in
 * rankingData before opening BuyerRankingDetail.
 */
package com.allerel.gui.fragment.ranking;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.NetUtils;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.widget.dialog.DialogScratch;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.BuyerBean;
import com.allerel.obj.HolderDefault;

public class BuyerRankingFragment extends BaseFragment {

    private ListView listView;
    private ArrayAdapter<BuyerBean> adapter;
    private View headerView;
    private BuyerBean rankingData;

    /**
     * Fills one header slot. The click listener captures the bean itself, so the slot stays tied
     * to that buyer.
     */
    private void bindRankingItem(View item, final BuyerBean buyerBean) {
        ((TextView) item.findViewById(R.id.tv1)).setText(buyerBean.getNickName());
        ((UrlImageView) item.findViewById(R.id.img1)).setUrl(buyerBean.getUserAvatar());
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                BuyerRankingFragment.this.openBuyerDetail(buyerBean);
            }
        });
    }

    private void showRankingData(final BuyerBean data) {
        rankingData = data;

        // The own-entry block shows only when the response has a current user and someone is
        // logged in. It then shows that user's nickname, description and avatar.
        if (data.getCurrentUser() == null || !userManager.isLogin()) {
            headerView.findViewById(R.id.item1).setVisibility(View.GONE);
        } else {
            headerView.findViewById(R.id.item1).setVisibility(View.VISIBLE);
            ((TextView) headerView.findViewById(R.id.item1).findViewById(R.id.tv1)).setText(data.getCurrentUser().getNickName());
            ((TextView) headerView.findViewById(R.id.item1).findViewById(R.id.tv2)).setText(data.getCurrentUser().getDesc());
            ((UrlImageView) headerView.findViewById(R.id.item1).findViewById(R.id.imgMain)).setUrl(data.getCurrentUser().getUserAvatar());
        }

        ((TextView) headerView.findViewById(R.id.subTitle)).setText(rankingData.getSubTitle());

        // Indexes 0 to 2 cannot go out of range, because onSucceeded calls this only when there
        // are at least three rankings.
        bindRankingItem(headerView.findViewById(R.id.par1), rankingData.getRankings().get(0));
        bindRankingItem(headerView.findViewById(R.id.par2), rankingData.getRankings().get(1));
        bindRankingItem(headerView.findViewById(R.id.par3), rankingData.getRankings().get(2));

        // The rows get everything after the top three. For example, 10 rankings give 7 rows, and
        // exactly 3 rankings give an empty sublist, so only the header shows.
        adapter.addAll(rankingData.getRankings().subList(3, rankingData.getRankings().size()));

    }

    private void openBuyerDetail(BuyerBean buyerBean) {
        Bundle bundle = new Bundle();
        // indexOf returns the first element equal to the bean. A bean found at index 3, the first
        // list row, gets ranking 3, which the detail page shows as No.4 with the fallback icon.
        buyerBean.setRanking(rankingData.getRankings().indexOf(buyerBean));
        bundle.putSerializable("data",buyerBean);
        startFragment(BuyerRankingDetail.class, bundle);
    }


    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        listView = new ListView(getHostActivity());
        listView.setDivider(null);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setBackgroundColor(Color.parseColor("#F3F3F3"));

        headerView = inflater.inflate(R.layout.fm_buyer_ranking, null);
        listView.addHeaderView(headerView, null, false);


        // A white 100dp blank footer gives the end of the list some empty space below the last
        // row.
        LinearLayout footer = new LinearLayout(getHostActivity());
        footer.addView(new View(getHostActivity()), ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(100));
        footer.setBackgroundColor(Color.WHITE);
        listView.addFooterView(footer);

        adapter = new ArrayAdapter<BuyerBean>(getHostActivity(), R.layout.item_buyer_ranking, R.id.tv1) {

            @NonNull
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                if (convertView == null) {
                    convertView = super.getView(position, convertView, parent);
                    HolderDefault holderDefault = new HolderDefault(convertView);
                    convertView.setTag(holderDefault);

                }

                HolderDefault holderDefault = (HolderDefault) convertView.getTag();

                BuyerBean item = getItem(position);

                ((UrlImageView) holderDefault.imgMain).setUrl(item.getUserAvatar());

                holderDefault.tv1.setText(item.getNickName());
                holderDefault.tv2.setText(item.getDesc());
                // Adapter position 0 holds ranking index 3, so the shown number is position + 4.
                // For example, position 0 shows 4.
                holderDefault.tvSecond.setText((position + 4) + "");

                // All four pictures are hidden before refilling, so a recycled row never keeps a
                // picture from an earlier buyer.
                holderDefault.img1.setVisibility(View.GONE);
                holderDefault.img2.setVisibility(View.GONE);
                holderDefault.img3.setVisibility(View.GONE);
                holderDefault.img4.setVisibility(View.GONE);

                // Up to four pictures, filled from the last child backwards
                ViewGroup parView = (ViewGroup) holderDefault.par1;
                // The loop stops at i = 3, so at most four pictures show. Picture i goes to child
                // 3 − i: with two pictures, children 3 and 2 are filled and children 0 and 1 stay
                // hidden.
                for (int i = 0; i < item.getPics().size() && i <= 3; i++) {
                    ImageView img = (ImageView) parView.getChildAt(3 - i);
                    img.setVisibility(View.VISIBLE);
                    ((UrlImageView) img).setUrl(item.getPics().get(i));
                }

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        // The item is looked up by position when the tap happens, not when the row
                        // is bound.
                        openBuyerDetail(getItem(position));
                    }
                });

                return convertView;
            }
        };

        listView.setAdapter(adapter);


        return new RefreshLoadLayout(getHostActivity(), null, listView, null, null, null);

    }

    @Override
    protected boolean postLazyLoad() {
        // The ranking request has no parameters. The whole ranking comes back as one BuyerBean
        // result.
        NetUtils.newGetter(getHostActivity()).send(ApiUrls.rankingListUrl, new FragmentNetRequestCallback() {
            @Override
            protected Class getClassT() {
                return BuyerBean.class;
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                showEmptyState(true);
            }

            @Override
            protected void onSucceeded(ObjectContainer result) {

                // The instanceof test also sends a null or unexpected result to the empty state.
                if (result.getResult() instanceof BuyerBean) {
                    BuyerBean data = (BuyerBean) result.getResult();

                    if (data.getRankings() == null || data.getRankings().size() < 3) {
                        showEmptyState(true);
                    } else {
                        showRankingData(data);
                    }

                } else {
                    showEmptyState(true);
                }

            }
        });

        // This runs right after the request is sent, before any response, so the own-entry block
        // is hidden at once for guests. For logged-in users, a DialogScratch is built with the
        // host activity and this fragment, and the instance is not kept.
        if (!userManager.isLogin()) {
            headerView.findViewById(R.id.item1).setVisibility(View.GONE);
        } else {
            headerView.findViewById(R.id.item1).setVisibility(View.VISIBLE);
            new DialogScratch(getHostActivity(), this);
        }

        return true;
    }
}
