/*
 * Shows a shop's promotion page: name, address, cover and store QR code, with a button that saves
 * the QR code to the gallery. The record from the arguments only supplies the store id.
 * postLazyLoad fetches the full record, replaces shopBean with it and then fills the views; a
 * failed fetch shows the empty state.
 */
package com.allerel.gui.fragment.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.tools.NetUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.manager.ApiUrls;

public class ShopExtend extends BaseFragment {
    private ShopBean shopBean;

    /**
     * Fills the views from the fetched record, so it runs only from the success callback, once the
     * content view exists and shopBean holds the server result.
     */
    private void openNetSettings() {
        ((TextView) getContentView().findViewById(R.id.name)).setText(shopBean.storeName);
        ((TextView) getContentView().findViewById(R.id.address)).setText(shopBean.address);
        ((UrlImageView) getContentView().findViewById(R.id.qrCode)).setUrl(shopBean.storeQrCode);
        ((UrlImageView) getContentView().findViewById(R.id.cover)).setUrl(shopBean.cover);
        getContentView().findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads shopBean when clicked, so it saves the QR code of the fetched record.
                UrlImageView.saveImageToGallery(mainHandler, shopBean.storeQrCode);
            }
        });
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fm_shop_extend, null);
        contentView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager.getInstance().popTopFragment();
            }
        });
        // No title view is passed in; the layout's own back button pops the fragment.
        return new RefreshLoadLayout(getContext(), null, contentView, null, null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shopBean = (ShopBean) getArguments().getSerializable("data");
    }

    @Override
    protected boolean postLazyLoad() {
        // Without a record there is no store id to query, so no load is started and the page keeps
        // its layout defaults.
        if (shopBean == null) {
            return false;
        }
        // The server reply replaces the argument record, and only then are the views filled.
        NetUtils.newGetter(getContext()).addQueryStringParameter("storeId",shopBean.storeId).send(ApiUrls.ministoreSpreadUrl, new FragmentNetRequestCallback() {
            @Override
            protected void onSucceeded(ObjectContainer container) {
                shopBean = (ShopBean) container.getResult();
                openNetSettings();
            }

            @Override
            protected void onFailed(HttpException httpException, String errtype, String errmsg) {
                showEmptyState(true);
            }

            @Override
            protected Class getClassT() {
                return ShopBean.class;
            }
        });
        return true;
    }
}
