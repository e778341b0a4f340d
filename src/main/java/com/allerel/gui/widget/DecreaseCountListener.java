/*
 * Handles the minus button of one spec row in the spec selector. It parses the row's EditText,
 * treating empty text as 0, greys the text and hides the row's over-stock hint when the lower
 * count allows. Only when the count is above zero does it write count - 1 back, take one off the
 * owner's map and total, and refresh the summary.
 */
package com.allerel.gui.widget;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.allerel.R;
import com.allerel.obj.GoodsDetailSpecialList;

class DecreaseCountListener implements View.OnClickListener {

    private GoodsSpecialSelectorView owner;

    private EditText editText;

    private GoodsDetailSpecialList goodsDetailSpecialList;

    DecreaseCountListener(GoodsSpecialSelectorView owner, EditText editText, GoodsDetailSpecialList goodsDetailSpecialList) {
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
        if (count - 1 <= 0) {
            editText.setTextColor(Color.parseColor("#B2B2B2"));
        }

        if (count - 1 <= goodsDetailSpecialList.getSpecialStorage()) {
            // The button sits two levels below the row, so the row is reached through two
            // getParent calls.
            ViewGroup tableRow = (ViewGroup) v.getParent().getParent();
            View tvMax = tableRow.findViewById(R.id.tvMax);
            tvMax.setVisibility(View.INVISIBLE);
        }
        if (count > 0) {
            // Focus leaves the field before setText because the row's TextWatcher only counts
            // edits while the field is focused; this listener adjusts the total itself, once.
            editText.clearFocus();
            owner.rootView.requestFocus();
            editText.setText(String.valueOf(count - 1));
            owner.removeProduct(goodsDetailSpecialList);
            owner.totalCount--;
            owner.logger.debugFormat("ProductFormatSelectorView", "goods count:%s", owner.totalCount);
            owner.updateSummary();
        }

    }
}
