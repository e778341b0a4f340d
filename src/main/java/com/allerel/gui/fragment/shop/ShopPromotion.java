/*
 * Lets the user edit a store's promotion text and save it. onCreate takes the ShopBean from the
 * "data" argument. createContentView builds the screen in code: a titled page holding a white
 * multi-line EditText, capped at 40 characters and prefilled with the bean's promotion. The
 * title's right button passes the current text to savePromotion. That method refuses empty text
 * with a toast; otherwise it posts promotion and storeId and, on success, shows a toast and pops
 * this fragment off the stack.
 */
package com.allerel.gui.fragment.shop;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.gui.widget.TitleView;
import com.base.framework.net.ObjectContainer;
import com.google.gson.JsonObject;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.allerel.R;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.manager.ApiUrls;

public class ShopPromotion extends BaseFragment {
    private EditText promotionEdit;
    private ShopBean shopBean;

    private void savePromotion(final String txt) {
        // TextUtils.isEmpty catches null and "", but text of only spaces passes through and is
        // sent.
        if (TextUtils.isEmpty(txt)) {
            ToastUtils.showToast("请填写促销信息！");
        } else {
            // Both fields are gathered in a JSON object, turned into a URL-parameter string by
            // JsonUtils.toUrlParams, and posted as the request body.
            JsonObject jo = new JsonObject();
            jo.addProperty("promotion", txt);
            jo.addProperty("storeId", shopBean.storeId);
            // The loading dialog is shown before the request goes out.
            showLoadingDialog(true);
            NetUtils.newPoster(getContext())
                    .setStringEntity(JsonUtils.toUrlParams(jo)).send(ApiUrls.ministoreEditPromotionUrl, new FragmentNetRequestCallback() {
                @Override
                protected void onFailed(HttpException httpException, String errtype, String errmsg) {

                }

                @Override
                protected void onSucceeded(ObjectContainer result) {
                    ToastUtils.showToast("保存成功！");
                    // Leaving the screen only after success keeps the user on the editor when the
                    // save does not go through.
                    FragmentManager.getInstance().popTopFragment();
                }
            });
        }
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        TitleView titleView = createTitleView("促销信息");
        titleView.setRightText("保存");

        titleView.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Reads the edit box when the button is tapped, so the text typed so far is what
                // gets saved.
                savePromotion(promotionEdit.getEditableText().toString());
            }
        });

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setBackgroundColor(getColor(R.color.c_efefef));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        promotionEdit = new EditText(getContext());
        promotionEdit.setBackgroundColor(Color.WHITE);
        // 15 dp is converted to pixels once and used for all four paddings.
        int pad = DensityUtils.toPx(15);
        promotionEdit.setPadding(pad, pad, pad, pad);
        promotionEdit.setTextColor(Color.parseColor("#000000"));
        promotionEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        promotionEdit.setGravity(Gravity.TOP | Gravity.LEFT);
        promotionEdit.setHintTextColor(Color.parseColor("#979797"));
        promotionEdit.setHint("请填写促销信息，限制40字。");
        // LengthFilter drops any characters past the 40th, whether typed or pasted.
        promotionEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
        promotionEdit.setMinHeight(DensityUtils.toPx(150));
        linearLayout.addView(promotionEdit);

        // getLayoutParams only returns LinearLayout.LayoutParams after addView, so the margin can
        // only be set after the box is added; the object is changed in place before the first
        // layout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) promotionEdit.getLayoutParams();
        layoutParams.topMargin = DensityUtils.toPx(10);

        // The bean may be missing from the arguments, in which case the box starts empty.
        if (shopBean != null) {
            promotionEdit.setText(shopBean.promotion);
        }
        return new RefreshLoadLayout(getContext(), titleView, linearLayout, null, null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.shopBean = (ShopBean) getArguments().getSerializable("data");
    }

    @Override
    protected boolean postLazyLoad() {
        // Nothing is fetched; everything shown comes from the arguments.
        return false;
    }
}
