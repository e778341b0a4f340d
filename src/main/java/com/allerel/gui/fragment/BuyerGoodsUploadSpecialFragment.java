/*
 * Builds a form in code with colour, size and storage fields, an add button and a summary text.
 * Each add checks all three fields, stores one entry in a map keyed by colour and size, and
 * rewrites the summary from the whole map. The title's right button posts the map through
 * contentUpdateManager only when it holds at least one entry, then pops this fragment.
 */
package com.allerel.gui.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.TitleViewBuilder;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.allerel.R;
import com.allerel.obj.BuyerGoodsUploadSpecialList;

import java.util.HashMap;

/**
 * Sets the specials of goods being uploaded: a storage for each colour and size. "完成" posts them
 * as "set_special_finished", keyed by colour and size, to BuyerUploadFragment and closes.
 */
public class BuyerGoodsUploadSpecialFragment extends BaseFragment {
    /**
     * Keyed by colour, a slash, then size, for example "red/M". A HashMap keeps no order, so
     * summary lines may appear in any order.
     */
    private HashMap<String, BuyerGoodsUploadSpecialList> specials = new HashMap<>();
    private EditText colorEdit, sizeEdit, storageEdit;
    private TextView specialsText;

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TitleViewBuilder builder = new TitleViewBuilder(hostContext);
        builder.titleResource(R.string.set_goods_special).leftImage(R.mipmap.icon_arrow_left);
        builder.rightText("完成").rightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty map gets the same tip as a bad field, and nothing is posted.
                if (specials.isEmpty()) {
                    ToastUtils.showToastRes(R.string.set_goods_special_tip);
                    return;
                }
                contentUpdateManager.notifyContentUpdate("set_special_finished", specials);
                popCurrentFragment();
            }
        });
        // The fields, the button and the summary stack top to bottom in the order they are added.
        LinearLayout form = new LinearLayout(hostContext);
        form.setOrientation(LinearLayout.VERTICAL);
        colorEdit = addEdit(form, "颜色", InputType.TYPE_CLASS_TEXT);
        sizeEdit = addEdit(form, "尺码", InputType.TYPE_CLASS_TEXT);
        storageEdit = addEdit(form, "库存", InputType.TYPE_CLASS_NUMBER);
        TextView addButton = new TextView(hostContext);
        addButton.setText("添加");
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String color = colorEdit.getText().toString().trim();
                String size = sizeEdit.getText().toString().trim();
                String storage = storageEdit.getText().toString().trim();
                // The checks run on trimmed text, so input made only of spaces counts as empty.
                if (TextUtils.isEmpty(color) || TextUtils.isEmpty(size) || TextUtils.isEmpty(storage)) {
                    ToastUtils.showToastRes(R.string.set_goods_special_tip);
                    return;
                }
                int storageValue;
                try {
                    // Text that is not a plain int fails here and shows the tip; for example,
                    // 99999999999 is above Integer.MAX_VALUE.
                    storageValue = Integer.parseInt(storage);
                } catch (NumberFormatException e) {
                    ToastUtils.showToastRes(R.string.set_goods_special_tip);
                    return;
                }
                // The same colour and size again replaces the earlier storage.
                specials.put(color + "/" + size, new BuyerGoodsUploadSpecialList(color, 0, size, storageValue));
                // The summary is rebuilt from every stored entry, one line each in the form
                // colour, " / ", size, two spaces, storage, with a newline after every line,
                // including the last.
                StringBuilder text = new StringBuilder();
                for (BuyerGoodsUploadSpecialList special : specials.values()) {
                    text.append(special.getSpecialColor()).append(" / ").append(special.getSpecialSize())
                            .append("  ").append(special.getSpecialStorage()).append('\n');
                }
                specialsText.setText(text);
            }
        });
        form.addView(addButton);
        specialsText = new TextView(hostContext);
        form.addView(specialsText);
        return new RefreshLoadLayout(hostContext, builder.getTitleView(), form, null, null, null);
    }

    /**
     * Adds a hinted EditText of the given input type to the form and returns it, so fields appear
     * in the order of the calls.
     */
    private EditText addEdit(LinearLayout form, String hint, int inputType) {
        EditText edit = new EditText(hostContext);
        edit.setHint(hint);
        edit.setInputType(inputType);
        form.addView(edit);
        return edit;
    }

    @Override
    protected boolean postLazyLoad() {
        return false;
    }
}
