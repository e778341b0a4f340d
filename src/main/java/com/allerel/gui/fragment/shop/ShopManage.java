/*
 * Shows a store's management screen, built from a ShopBean that must arrive in the arguments under
 * "data", with six entries that each open another fragment. onCreate reads the bean before
 * createContentView uses its voteInfo and promotion fields for two text views. postLazyLoad then
 * fetches fresh base info by storeId, replaces shopBean and rewrites those two texts, so later
 * clicks forward the fetched bean. onFragmentResumed calls lazyLoad again when the inherited
 * visible flag is false, so a resume can re-run the request and refresh the texts.
 */
package com.allerel.gui.fragment.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.tools.NetUtils;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.manager.ApiUrls;

public class ShopManage extends BaseFragment {
    private ShopBean shopBean;

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_shop_manage, null);

        // Each listener builds its Bundle at click time and reads the shopBean field then, so
        // after a successful load it forwards the server's bean, not the one from the arguments.
        view.findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", shopBean);
                // Only this entry adds a mode; how the value 3 is used is up to ShopEdit.
                bundle.putInt("mode", 3);
                startFragment(ShopEdit.class, bundle);
            }
        });

        view.findViewById(R.id.promotion).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", shopBean);
                startFragment(ShopPromotion.class, bundle);
            }
        });
        view.findViewById(R.id.channels).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", shopBean);
                // The "id" string is copied unchanged from this fragment's own arguments, so the
                // caller must supply it for the channels screen to receive it.
                bundle.putString("id", getArguments().getString("id"));
                startFragment(ShopChannels.class, bundle);
            }
        });

        view.findViewById(R.id.goodsManage).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", shopBean);
                startFragment(ShopGoodsManage.class, bundle);
            }
        });

        view.findViewById(R.id.vote).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", shopBean);
                // The store id goes both inside the bean and as its own "storeId" entry.
                bundle.putSerializable("storeId", shopBean.storeId);
                startFragment(VoteList.class, bundle);
            }
        });

        view.findViewById(R.id.shopExtend).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", shopBean);
                startFragment(ShopExtend.class, bundle);
            }
        });

        ((TextView) view.findViewById(R.id.voteDiscount)).setText(shopBean.voteInfo);
        ((TextView) view.findViewById(R.id.promotionDesc)).setText(shopBean.promotion);
        // The inflated view becomes the content that onSucceeded later reaches through
        // getContentView() to find the two text views.
        return new RefreshLoadLayout(getContext(), createTitleView("店铺管理"), view, null, null, null);
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        // Re-runs the load on resume only while the inherited visible flag is false.
        if (!visible) {
            lazyLoad();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before createContentView, which reads shopBean.voteInfo and
        // shopBean.promotion directly.
        this.shopBean = (ShopBean) getArguments().getSerializable("data");
    }

    @Override
    protected boolean postLazyLoad() {
        // Sends a GET with the current store id; getClassT tells the callback to parse the reply
        // as a ShopBean.
        NetUtils.newGetter(getContext())
                .addQueryStringParameter("storeId", shopBean.storeId)
                .send(ApiUrls.ministoreBaseInfoUrl, new FragmentNetRequestCallback() {
                    @Override
                    protected Class getClassT() {
                        return ShopBean.class;
                    }

                    @Override
                    protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                        // On failure the empty state is shown and shopBean keeps the value from
                        // the arguments.
                        showEmptyState(true);
                    }

                    @Override
                    protected void onSucceeded(ObjectContainer result) {
                        // Replaces the shared bean, so any entry tapped after this passes the
                        // fetched data on.
                        shopBean = (ShopBean) result.getResult();
                        ((TextView) getContentView().findViewById(R.id.voteDiscount)).setText(shopBean.voteInfo);
                        ((TextView) getContentView().findViewById(R.id.promotionDesc)).setText(shopBean.promotion);
                    }
                });
        // Returns true after starting a request, while ShopPromotion, which loads nothing, returns
        // false.
        return true;
    }

}
