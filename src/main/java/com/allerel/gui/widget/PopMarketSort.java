/*
 * A full-screen popup lists sort options and reports the chosen one to a listener as a "rank="
 * query fragment. bindFilter fills the shared list in saveData and the adapter, preselects the
 * first option and copies its label into the anchor's first child TextView. Tapping a row clears
 * every option's flag, marks the tapped one, redraws the list and passes it to selectItem, which
 * dismisses, relabels the anchor and calls the listener. showAsDropDown and dismiss set and clear
 * the anchor's checked state. setAnchor must come before bindFilter and any selection, because
 * labels, the stored choice and the callback all depend on the anchor.
 */
package com.allerel.gui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.base.common.tools.JsonUtils;
import com.base.common.tools.ViewUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.allerel.R;
import com.allerel.obj.BaseSelect;
import com.allerel.obj.MarketFilterVo;
import com.allerel.obj.SimpleBaseSelect;

import java.io.Serializable;
import java.util.ArrayList;

public class PopMarketSort extends PopupWindow {
    /**
     * Called only from selectItem, with the string built by getSortParam.
     */
    private OnSortListener sortListener;
    /**
     * Current choice; null until bindFilter gets a non-empty list, and while null getSortParam
     * returns an empty string.
     */
    private SimpleBaseSelect selected;
    private ViewGroup anchorGroup;
    private Context context;
    private View contentView;
    private ListView listView;
    private Adapter adapter;
    /**
     * Holds the option list that bindFilter fills and the click handler clears before each new
     * selection.
     */
    private SaveData saveData;

    /**
     * 选择一项
     *
     * @param baseSelect
     */
    private void selectItem(SimpleBaseSelect baseSelect) {
        // Dismissing first also clears the anchor's checked state through the dismiss override
        // below.
        dismiss();
        if (anchorGroup != null) {
            // With no anchor, nothing is stored or reported: selected keeps its earlier value and
            // the listener is not called.
            selected = baseSelect;
            ((TextView) anchorGroup.getChildAt(0)).setText(baseSelect.toString());
            if (sortListener != null) {
                sortListener.onSortChange(getSortParam());
            }
        }
    }

    public PopMarketSort(Context context) {
        this.context = context;
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#11000000")));
        // Being focusable lets the popup take key events, so the back key closes it, and that
        // close also goes through dismiss below.
        setFocusable(true);
        setOutsideTouchable(false);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        contentView = View.inflate(context, R.layout.pop_market_sort, null);
        setContentView(contentView);

        listView = contentView.findViewById(R.id.listView);

        saveData = new SaveData();

        // initList needs listView and saveData, so it has to run after both are set.
        initList();
    }

    /**
     * 初始化列表
     */
    private void initList() {
        adapter = new Adapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Adapter.getView tags each row with its item, so the tag is the option for the
                // tapped row.
                BaseSelect baseSelect = (BaseSelect) view.getTag();
                // Clearing every option before marking the tapped one leaves exactly one option
                // flagged as selected.
                SimpleBaseSelect.setAll(saveData.sort, false);
                baseSelect.setSelected(true);
                adapter.notifyDataSetChanged();
                // The adapter is filled from the filter's value list, so each tag is a filter item
                // and this cast holds.
                selectItem((SimpleBaseSelect) baseSelect);
            }
        });
    }

    /**
     * 获取排序参数
     *
     * @return
     */
    public String getSortParam() {
        // The cast holds because selected only ever comes from saveData.sort; an option whose key
        // is "price" yields "rank=price".
        return selected != null ? "rank=" + ((MarketFilterVo.FilterItem) selected).getKey() : "";
    }

    /**
     * 设置锚点
     *
     * @param anchor
     */
    public void setAnchor(ViewGroup anchor) {
        anchorGroup = anchor;
    }

    /**
     * 排序监听器
     */
    public static interface OnSortListener {
        void onSortChange(String params);
    }

    /**
     * 设置排序监听器
     *
     * @param listener
     */
    public void setSortListener(OnSortListener listener) {
        this.sortListener = listener;
    }

    /**
     * 绑定筛选数据
     */
    public void bindFilter(MarketFilterVo.Filter filter) {
        if (filter != null) {
            // The list from the filter replaces the earlier one, and the click handler clears
            // flags only on this new list.
            saveData.sort = filter.getValues();

            if (!saveData.sort.isEmpty()) {
                // The first option is selected silently: its key is returned by getSortParam right
                // away, but the listener is not called here.
                saveData.sort.get(0).setSelected(true);
                selected = saveData.sort.get(0);

                // The label is written only if setAnchor has already been called.
                if (anchorGroup != null) {
                    ((TextView) anchorGroup.getChildAt(0)).setText(selected.toString());
                }
            }

            // addAll appends, without clearing what the adapter already holds.
            adapter.addAll(saveData.sort);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (anchorGroup != null) {
            // This runs on every dismissal, including the one made by the back key.
            ViewUtils.setViewChecked(anchorGroup, false);
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        if (anchorGroup != null) {
            ViewUtils.setViewChecked(anchorGroup, true);
        }
    }

    /**
     * 适配器
     */
    private class Adapter extends ArrayAdapter<BaseSelect> {

        /**
         * Constructor
         *
         * @param context The current context.
         */
        public Adapter(Context context) {
            // ArrayAdapter writes each item's toString into the view with this id inside the row
            // layout.
            super(context, R.layout.item_market_sort, R.id.item_market_filter);
        }

        /**
         * Any layout given here must contain a view with the item_market_filter id.
         */
        public Adapter(Context context, int layout) {
            super(context, layout, R.id.item_market_filter);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = super.getView(position, convertView, parent);
            // The item click listener reads this tag to find the tapped option.
            convertView.setTag(getItem(position));
            // Recycled rows are reset from the item's own flag, so the checked look follows the
            // model after notifyDataSetChanged.
            ViewUtils.setViewChecked(convertView, getItem(position).isSelected());
            return convertView;
        }
    }


    public static class SaveData implements Serializable {
        ArrayList<MarketFilterVo.FilterItem> sort = new ArrayList<>();

        @Override
        public SaveData clone() {
            // Builds a copy by writing this object to JSON and parsing it back into a new
            // SaveData, not by using Object.clone.
            return JsonUtils.parse(JsonUtils.toJson(this), SaveData.class);
        }
    }
}
