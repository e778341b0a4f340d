/*
 * Handles the plus button of one spec row. It parses the row's count, with empty text as 0. Only
 * while the count is below the spec's storage does it write count + 1 back with a short animation,
 * add one to the owner's map and total, and refresh the summary. At the storage limit a click does
 * nothing.
 */
package com.allerel.gui.widget;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.allerel.R;
import com.allerel.gui.helper.ViewAnimationHelper;
import com.allerel.obj.GoodsDetailSpecialList;

class IncreaseCountListener implements View.OnClickListener {

    private GoodsDetailSpecialList goodsDetailSpecialList;

    private EditText editText;

    private GoodsSpecialSelectorView owner;

    IncreaseCountListener(GoodsSpecialSelectorView owner, EditText editText,
            GoodsDetailSpecialList goodsDetailSpecialList) {
        super();
        this.owner = owner;
        this.editText = editText;
        this.goodsDetailSpecialList = goodsDetailSpecialList;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int count = 0;
        if (TextUtils.isEmpty(editText.getText().toString())) {
            count = 0;
        } else {
            count = Integer.valueOf(editText.getText().toString());
        }
        // 获取当前购物规格的库存
        if (count < goodsDetailSpecialList.getSpecialStorage()) {
            editText.setTextColor(Color.parseColor("#FF6A3C"));
            // Focus moves off the field first so the row's TextWatcher, which only counts focused
            // edits, does not add this step a second time.
            editText.clearFocus();
            owner.rootView.requestFocus();
            editText.setText(String.valueOf(count + 1));
            ViewAnimationHelper.startAnimation(editText, R.anim.cart_size_change);
            owner.addProduct(goodsDetailSpecialList);
            owner.totalCount++;
            owner.logger.debugFormat("ProductFormatSelectorView", "goods count:%s", owner.totalCount);
            owner.updateSummary();
        }
    }
}
