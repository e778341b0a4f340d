/*
 * Entry page for managing a store's goods. It shows the counts of shelved and off-shelf items from
 * the ShopBean passed as "data". Tapping par1 opens the shelved list and tapping par2 opens the
 * off-shelf list. Both lists receive this fragment's own arguments unchanged, so they get the same
 * "data" ShopBean.
 */
package com.allerel.gui.fragment.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;

public class ShopGoodsManage extends BaseFragment {
    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View goodManage = layoutInflater.inflate(R.layout.fm_shop_goods_manage, null);
        goodManage.findViewById(R.id.par1).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                startFragment(ShelveGoodsFragment.class, getArguments());
            }
        });
        goodManage.findViewById(R.id.par2).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                startFragment(OffGoodsFragment.class, getArguments());
            }
        });

        // The "data" argument must hold a ShopBean; without one, reading its counts throws a
        // NullPointerException.
        ShopBean shopBean = (ShopBean) getArguments().getSerializable("data");
        ((TextView) goodManage.findViewById(R.id.message1)).setText(shopBean.shelveItemQuantity);
        ((TextView) goodManage.findViewById(R.id.message2)).setText(shopBean.offItemQuantity);
        return new RefreshLoadLayout(getContext(), createTitleView("商品管理"), goodManage, null, null, null);
    }

    @Override
    protected boolean postLazyLoad() {
        return false;
    }
}
