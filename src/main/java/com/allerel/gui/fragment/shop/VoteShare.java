/*
 * Final page of vote creation, or of adding goods when the "goodsAdd" argument is true. It shows
 * the mini-program code image whose URL is in "qrCode" and lets the user save or share it. The
 * list holds one step header and one row, and that row's image is sized to the screen width minus
 * 36 dp. The bottom bar's first button saves the image through dismissLoadingDialog, and the
 * second opens the share dialog through shareImage, which VoteList also uses. The back button is
 * hidden, and the "完成" text pops this fragment.
 */
package com.allerel.gui.fragment.shop;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.tools.DensityUtils;
import com.base.framework.DeviceUtils;
import com.base.framework.gui.widget.AbsPullToRefreshListView;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.allerel.R;
import com.allerel.gui.adapter.GeneralAdapter;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.gui.widget.TitleAlphaChangeView;
import com.allerel.gui.widget.dialog.DialogShare;
import com.allerel.obj.HolderDefault;

import java.util.ArrayList;

public class VoteShare extends BaseFragment {
    TitleAlphaChangeView alphaView;
    AbsPullToRefreshListView listView;
    Adapter adapter;
    View bottomView;

    class Adapter extends GeneralAdapter {

        /**
         * Calling addAll in the constructor gives the adapter its single row before setAdapter.
         */
        public Adapter() {
            super();
            addAll(null);
        }

        @Override
        public View createView(int position, LayoutInflater inflater, ViewGroup parent) {
            View imageView = inflater.inflate(R.layout.item_vote_share, null);
            ((UrlImageView) imageView.findViewById(R.id.imgMain)).setSizedUrl(DeviceUtils.getScreenWidth(getHostActivity()) - DensityUtils.dpToPx(36), 0, getArguments().getString("qrCode"));
            return imageView;
        }

        @Override
        public void addAll(ArrayList list) {
            clear();
            listItem.add(new AdapterItem(0, null, null));
            notifyDataSetChanged();
        }

        /**
         * Empty, because the single row is fully set up in createView.
         */
        @Override
        public void buildView(int position, AdapterItem adapterItem, View view, HolderDefault holder) {
        }
    }

    private void dismissLoadingDialog() {
        // Saves the "qrCode" image to the gallery, passing mainHandler for the save call.
        UrlImageView.saveImageToGallery(mainHandler, getArguments().getString("qrCode"));
    }

    private void addStepHeader() {
        View view = layoutInflater.inflate(R.layout.header_shop_step, null);
        listView.addHeaderView(view, null, false);
        // In the goods-added case the step text is blanked, its top margin is set to 38 dp, and a
        // different description and image are shown.
        if (getArguments().getBoolean("goodsAdd")) {
            ((TextView) view.findViewById(R.id.step)).setText("");
            ((RelativeLayout.LayoutParams) view.findViewById(R.id.step).getLayoutParams()).topMargin = DensityUtils.dpToPx(38);
            ((TextView) view.findViewById(R.id.desc)).setText("商品添加成功！微信扫一扫识别小程序码预览店铺");
            ((ImageView) view.findViewById(R.id.img)).setImageResource(R.mipmap.bg_tianjiashangpin);
        } else {
            ((TextView) view.findViewById(R.id.step)).setText("第3步");
            ((TextView) view.findViewById(R.id.desc)).setText("投票创建成功！请将投票小程序码发送至朋友圈或者群聊");
        }
    }

    /**
     * Static so that other fragments, such as VoteList rows, can open the same share dialog for
     * any image URL.
     */
    public static void shareImage(BaseFragment fragment, String qrImage) {
        DialogShare dialogShare = new DialogShare(fragment.getContext());
        dialogShare.getShareView().setFragment(fragment);
        dialogShare.getShareView().setShareImage(qrImage, "", "");
        dialogShare.show();
    }

    private void openNetSettings() {
        bottomView = layoutInflater.inflate(R.layout.bottom_goods_select, null);
        bottomView.findViewById(R.id.tvMain).setVisibility(View.GONE);
        ((TextView) bottomView.findViewById(R.id.bottom1)).setText("保存图片");
        bottomView.findViewById(R.id.bottom1).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismissLoadingDialog();
            }
        });
        ((TextView) bottomView.findViewById(R.id.bottom2)).setText("分享到微信");
        ((TextView) bottomView.findViewById(R.id.bottom2)).setEnabled(true);
        // Opens the share dialog for this fragment's "qrCode" image.
        bottomView.findViewById(R.id.bottom2).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                shareImage(VoteShare.this, getArguments().getString("qrCode"));
            }
        });
        bottomView.setVisibility(View.VISIBLE);
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        openNetSettings();
        listView = new AbsPullToRefreshListView(getContext());
        listView.setBackgroundColor(Color.parseColor("#efefef"));
        listView.setDivider(null);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setCacheColorHint(0);

        addStepHeader();
        adapter = new Adapter();
        listView.setAdapter(adapter);
        // addAll again resets the list to the same single row.
        adapter.addAll(null);

        alphaView = new TitleAlphaChangeView(getContext(), "", listView);
        alphaView.setChangeOffset(DensityUtils.dpToPx(20));
        alphaView.setChangeHeight(DensityUtils.dpToPx(295));
        alphaView.setChangeBottomOffset(DensityUtils.dpToPx(200));
        alphaView.setAlphaChangeListener(new TitleAlphaChangeView.AlphaChangeListener() {
            @Override
            public void change(float changeAlpha) {
                // The title reads "分享" only when alpha is exactly 1; any other value blanks it.
                if (changeAlpha == 1) {
                    alphaView.getTitleView().setText("分享");
                } else {
                    alphaView.getTitleView().setText("");
                }
            }
        });
        // With back hidden, the "完成" text is the way out, and it pops this fragment.
        alphaView.findViewById(R.id.back).setVisibility(View.GONE);
        alphaView.getRightText().setVisibility(View.VISIBLE);
        alphaView.getRightText().setText("完成");
        alphaView.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                popCurrentFragment();
            }
        });
        return new RefreshLoadLayout(getContext(), null, alphaView, bottomView, null, null);
    }

    @Override
    protected boolean postLazyLoad() {
        // Returns false; this page has nothing to load.
        return false;
    }
}
