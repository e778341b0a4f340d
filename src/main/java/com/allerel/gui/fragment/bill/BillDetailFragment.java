/*
 * Displays a ready-made list of bill rows passed in the arguments: "data" holds the rows and
 * "title" the page title. It makes no network request, since postLazyLoad returns false. Each
 * BillDetailData row's type picks its layout: 0 for a key/value line, 1 for a section heading, and
 * any other value for the paid summary layout. BillMainFragment builds these rows and opens this
 * fragment.
 */
package com.allerel.gui.fragment.bill;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.allerel.R;
import com.allerel.gui.adapter.GeneralAdapter;
import com.allerel.gui.fragment.BaseFragment;
import com.allerel.obj.HolderDefault;
import com.allerel.obj.SimpleBaseSelect;

import java.util.ArrayList;

public class BillDetailFragment extends BaseFragment {

    private MyAdapter detailAdapter;
    private ListView listView;

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getContext());
        listView.setBackgroundColor(Color.parseColor("#efefef"));
        listView.setSelector(new ColorDrawable(0x00000000));
        // Draws a one-pixel divider between rows.
        listView.setDividerHeight(1);
        listView.setCacheColorHint(0x00000000);
        listView.setBackgroundColor(Color.parseColor("#efefef"));

        detailAdapter = new MyAdapter();
        listView.setAdapter(detailAdapter);
        // The "data" argument is cast without a type check. A missing list gives an empty adapter,
        // because setData clears first and then skips the null.
        detailAdapter.setData((ArrayList<BillDetailData>) getArguments().getSerializable("data"));

        return createRefreshLayout(getArguments().getString("title"), listView);
    }

    @Override
    protected boolean postLazyLoad() {
        return false;
    }

    class MyAdapter extends GeneralAdapter {

        @Override
        public void buildView(int position, AdapterItem item, View convertView, HolderDefault holder) {
            BillDetailData data = (BillDetailData) item.data1;
            holder.tv1.setText(data.value1);

            if (item.type != 1) {
                holder.tv2.setText(data.value2);
            }

            if (item.type == 0) {
                holder.line.setVisibility(View.GONE);
                if (position == 0) {
                    holder.line.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public View createView(int type, LayoutInflater inflater, ViewGroup container) {
            View view;

            // Chooses the layout by type: 0 gives item_bill_detail, 1 gives item_bill_detail1, and
            // any other type gives item_bill_detail3. A HolderDefault is tagged on the view for
            // buildView to use.
            if (type == 0) {
                view = inflater.inflate(R.layout.item_bill_detail, null);
            } else if (type == 1) {
                view = inflater.inflate(R.layout.item_bill_detail1, null);
            } else {
                view = inflater.inflate(R.layout.item_bill_detail3, null);
            }

            view.setTag(new HolderDefault(view));
            return view;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * Replaces the contents. Each row becomes an AdapterItem whose type is the row's own type.
         * For a null list the adapter is cleared, but notifyDataSetChanged is not called here.
         */
        private void setData(ArrayList<BillDetailData> data) {
            clear();
            if (data != null) {
                for (BillDetailData item : data) {
                    listItem.add(new GeneralAdapter.AdapterItem(item.type, item, null));
                }
                notifyDataSetChanged();
            }
        }

    }

    /**
     * One display row. value1 and value2 are its two text columns, and type selects the layout
     * described above.
     */
    public static class BillDetailData extends SimpleBaseSelect {
        public String value1, value2;
        public int type;
    }
}
