/*
 * Renders a list of progress steps as a timeline. Rows whose status is 1 are drawn checked. The
 * connector parts par1, par2 and par3 are hidden at the two ends of the list. The title and an
 * optional message are rendered from HTML. PaySuccessFragment and RefundDetail both fill it with
 * ProgressBean items.
 */
package com.allerel.gui.fragment.order;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.base.common.tools.HtmlUtil;
import com.base.common.tools.ViewUtils;
import com.allerel.R;
import com.allerel.obj.HolderDefault;
import com.allerel.obj.ProgressBean;

public class ProgressAdapter extends ArrayAdapter<ProgressBean> {
    public ProgressAdapter(Context context) {
        super(context, R.layout.item_pay_success, R.id.tvMain);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view and its HolderDefault are created only for new rows; recycled rows carry the
        // holder in their tag, so every state below is set in both branches.
        if (convertView == null) {
            convertView = super.getView(position, convertView, parent);
            HolderDefault holder = new HolderDefault(convertView);
            convertView.setTag(holder);
        }
        HolderDefault holderDefault = (HolderDefault) convertView.getTag();
        // A status of 1 marks the row checked; any other value explicitly unchecks it, which
        // clears the state left by a recycled row.
        if (getItem(position).getStatus() == 1) {
            ViewUtils.setViewChecked(convertView, true);
        } else {
            ViewUtils.setViewChecked(convertView, false);
        }
        // The first row hides the connector above and the last row hides the two below. With three
        // steps, row 0 hides par1, row 2 hides par2 and par3, and row 1 shows all three. A single
        // step hides all three. INVISIBLE keeps the space in the layout.
        if (position == 0) {
            holderDefault.par1.setVisibility(View.INVISIBLE);
        } else {
            holderDefault.par1.setVisibility(View.VISIBLE);
        }
        if (position + 1 == getCount()) {
            holderDefault.par2.setVisibility(View.INVISIBLE);
            holderDefault.par3.setVisibility(View.INVISIBLE);
        } else {
            holderDefault.par2.setVisibility(View.VISIBLE);
            holderDefault.par3.setVisibility(View.VISIBLE);
        }
        if (getItem(position).getTitle() != null) {
            holderDefault.tvMain.setText(HtmlUtil.parseHtml(getItem(position).getTitle()));
        } else {
            holderDefault.tvMain.setText("");
        }
        // Reset to GONE first so that a recycled row does not keep the previous step's message; it
        // is shown again only for a non-empty message.
        holderDefault.tvSecond.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(getItem(position).getMessage())) {
            holderDefault.tvSecond.setVisibility(View.VISIBLE);
            holderDefault.tvSecond.setText(HtmlUtil.parseHtml(getItem(position).getMessage()));
        }
        return convertView;
    }
}
