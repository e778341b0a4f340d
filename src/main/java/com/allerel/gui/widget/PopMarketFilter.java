/*
 * A full-screen popup for market filters: category and style are single-choice grids, tags a
 * multi-choice grid, plus min and max price fields. Two SaveData objects hold the state.
 * showAsDropDown copies the confirmed savedData into workingData and rebuilds the grids from it,
 * and clicks and clear edit workingData only. The sure button copies workingData back, updates the
 * anchor container's badge and passes a query string to the listener. setFilters fills savedData,
 * so new lists appear the next time the popup is shown.
 */
package com.allerel.gui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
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

public class PopMarketFilter extends PopupWindow {
    private Context context;

    /**
     * Last confirmed filters; setFilters writes here.
     */
    private SaveData savedData = new SaveData();
    /**
     * The copy edited while the popup is open; null until the first showAsDropDown.
     */
    private SaveData workingData;


    private OnSureListener sureListener;

    private View contentView;
    private GridView categoryGrid;
    private Adapter categoryAdapter;
    private GridView tagGrid;
    private Adapter tagAdapter;
    private GridView styleGrid;
    private Adapter styleAdapter;

    private ViewGroup container;

    /**
     * Rebuilt from workingData on each confirm and read by buildQueryString.
     */
    private ArrayList<? extends SimpleBaseSelect> selectedCategories;
    private ArrayList<? extends SimpleBaseSelect> selectedStyles;
    private ArrayList<? extends SimpleBaseSelect> selectedTags;

    public PopMarketFilter(Context  context) {
        super(context);
        this.context = context;

        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#11000000")));
        setFocusable(true);
        setOutsideTouchable(false);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        contentView = View.inflate(context, R.layout.pop_market_filter, null);
        setContentView(contentView);
        contentView.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                confirmFilters();
            }
        });
        contentView.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                clearFilters();
            }
        });
    }

    private void onFilterChanged() {

    }

    /**
     * Clears only the working selections and the price fields; nothing is saved until sure is
     * pressed.
     */
    private void clearFilters() {
        SimpleBaseSelect.setAll(workingData.category, false);
        SimpleBaseSelect.setAll(workingData.style, false);
        SimpleBaseSelect.setAll(workingData.tags, false);
        categoryAdapter.notifyDataSetChanged();
        styleAdapter.notifyDataSetChanged();
        tagAdapter.notifyDataSetChanged();

        ((EditText)contentView.findViewById(R.id.priceMin)).setText("");
        ((EditText)contentView.findViewById(R.id.priceMax)).setText("");
    }

    /**
     * Calls super.dismiss so the override below does not uncheck the container; the container's
     * checked state is then set from the filter count instead.
     */
    private void confirmFilters() {
        super.dismiss();
        selectedCategories = (ArrayList<? extends SimpleBaseSelect>) SimpleBaseSelect.getSelect(workingData.category);
        selectedStyles = (ArrayList<? extends SimpleBaseSelect>) SimpleBaseSelect.getSelect(workingData.style);
        selectedTags = (ArrayList<? extends SimpleBaseSelect>) SimpleBaseSelect.getSelect(workingData.tags);
        workingData.min = ((EditText)contentView.findViewById(R.id.priceMin)).getEditableText().toString();
        workingData.max = ((EditText)contentView.findViewById(R.id.priceMax)).getEditableText().toString();
        if (container != null) {
            // Child 1 of the container is used as the badge label, and the badge update is skipped
            // when the container has fewer than three children.
            if (container.getChildCount() >= 3) {
                int count = 0;
                // Category, style and price count one each, and tags count one per tag: one
                // category, two tags and a min price give 4.
                if (!selectedCategories.isEmpty()) {
                    count++;
                }
                if (!selectedStyles.isEmpty()) {
                    count++;
                }
                if (!selectedTags.isEmpty()) {
                    count += selectedTags.size();
                }
                if (!TextUtils.isEmpty(workingData.min) || !TextUtils.isEmpty(workingData.max)) {
                    count++;
                }
                TextView labelView = (TextView) container.getChildAt(1);
                if (count > 0) {
                    ViewUtils.setViewChecked(container, true);
                    labelView.setVisibility(View.VISIBLE);
                    labelView.setText(""+count);
                } else {
                    ViewUtils.setViewChecked(container, false);
                    labelView.setVisibility(View.GONE);
                }
            }
        }
        // The confirmed state becomes a copy of the working one.
        savedData = workingData.clone();

        if (sureListener != null) {
            sureListener.onParamsChange(buildQueryString());
        }
    }

    /**
     * Each item view is tagged with its BaseSelect so the click handlers can read the item from
     * view.getTag(), and its checked state mirrors isSelected.
     */
    private class Adapter extends ArrayAdapter<BaseSelect> {
        public  Adapter(Context context) {
            super(context, R.layout.item_market_filter, R.id.item_market_filter);
        }

        public  Adapter(Context context, int resId) {
            super(context, resId, R.id.item_market_filter);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rst = super.getView(position, convertView, parent);
            rst.setTag(getItem(position));
            ViewUtils.setViewChecked(rst, getItem(position).isSelected());
            return rst;
        }
    }

    /**
     * Tags toggle independently, so several can be selected at once.
     */
    private void setupTagGrid() {
        tagGrid = (GridView) contentView.findViewById(R.id.goodsTag);
        tagGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                BaseSelect data = (BaseSelect) view.getTag();
                data.setSelected(!data.isSelected());
                tagAdapter.notifyDataSetChanged();
                onFilterChanged();
            }
        });
        // A new adapter is built on every show, filled from workingData's lists.
        tagAdapter = new Adapter(context, R.layout.item_market_filter1);
        tagAdapter.clear();
        tagAdapter.addAll(workingData.tags);
        tagGrid.setAdapter(tagAdapter);
    }

    private void setupStyleGrid() {
        styleGrid = (GridView) contentView.findViewById(R.id.goodsStyle);
        styleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                BaseSelect data = (BaseSelect) view.getTag();
                // Clearing all and then setting the inverse of the old state keeps at most one
                // style selected, and a click on the selected one deselects it.
                boolean old = data.isSelected();
                SimpleBaseSelect.setAll(workingData.style, false);
                data.setSelected(!old);
                styleAdapter.notifyDataSetChanged();
                onFilterChanged();
            }
        });
        styleAdapter = new Adapter(context);
        styleAdapter.clear();
        styleAdapter.addAll(workingData.style);
        styleGrid.setAdapter(styleAdapter);
    }

    private void setupCategoryGrid() {
        categoryGrid = (GridView) contentView.findViewById(R.id.goodsCategory);
        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                BaseSelect data = (BaseSelect) view.getTag();
                // Same single-choice rule as the style grid.
                boolean old = data.isSelected();
                SimpleBaseSelect.setAll(workingData.category, false);
                data.setSelected(!old);
                categoryAdapter.notifyDataSetChanged();
                onFilterChanged();
            }
        });
        categoryAdapter = new Adapter(context);
        categoryAdapter.clear();
        categoryAdapter.addAll(workingData.category);
        categoryGrid.setAdapter(categoryAdapter);
    }

    private void restorePriceInputs() {
        ((EditText)contentView.findViewById(R.id.priceMin)).setText(workingData.min);
        ((EditText)contentView.findViewById(R.id.priceMax)).setText(workingData.max);
    }

    /**
     * Builds the parameters from the last confirmed selections and the confirmed price text, using
     * only the first selected category and style. For category key a, min 10 and tags x and y, the
     * string grows to "&category=a&priceMin=10&tag=x,y,". It then loses its trailing comma and
     * leading ampersand: "category=a&priceMin=10&tag=x,y". With nothing set it returns an empty
     * string.
     */
    public String buildQueryString() {
        String rst = "";
        if (selectedCategories != null && !selectedCategories.isEmpty()) {
            rst += "&category=" + ((MarketFilterVo.FilterItem) selectedCategories.get(0)).getKey();
        }
        if (selectedStyles != null && !selectedStyles.isEmpty()) {
            rst += "&style=" + ((MarketFilterVo.FilterItem) selectedStyles.get(0)).getKey();
        }
        if (workingData != null && !TextUtils.isEmpty(workingData.min)) {
            rst += "&priceMin="+workingData.min;
        }
        if (workingData != null && !TextUtils.isEmpty(workingData.max)) {
            rst += "&priceMax="+workingData.max;
        }
        if (selectedTags != null && !selectedTags.isEmpty()) {
            rst += "&tag=";
            for (int i = 0; i < selectedTags.size(); ++i) {
                rst += ((MarketFilterVo.FilterItem) selectedTags.get(i)).getKey()+",";
            }
            // Drops the comma after the last tag key.
            rst = rst.substring(0,rst.length()-1);
        }
        if (!TextUtils.isEmpty(rst)) {
            // Drops the leading ampersand of the first parameter.
            rst = rst.substring(1);
        }
        return rst;
    }


    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void setSureListener(OnSureListener listener) {
        this.sureListener = listener;
    }

    /**
     * 设置筛选项
     * @param category      分类
     * @param style         风格
     * @param tag           标签
     */
    public void setFilters(MarketFilterVo.Filter category, MarketFilterVo.Filter style, MarketFilterVo.Filter tag) {
        // Only savedData changes, so the lists show up at the next showAsDropDown; a null filter
        // keeps that group's earlier list and title.
        if (category != null) {
            savedData.category = category.getValues();
            ((TextView)contentView.findViewById(R.id.filter1)).setText(category.getTitle());
        }
        if (tag != null) {
            savedData.tags = tag.getValues();
        }
        if (style != null) {
            savedData.style = style.getValues();
            ((TextView)contentView.findViewById(R.id.filter2)).setText(style.getTitle());
        }
    }

    /**
     * Any dismissal other than the sure button unchecks the container.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        if (container != null) {
            ViewUtils.setViewChecked(container, false);
        }
    }

    /**
     * The working copy is re-made from savedData on each show, and the grids and price fields are
     * rebuilt from it. The container stays checked while the popup is open.
     */
    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        if (savedData != null) {
            workingData = savedData.clone();
        }
        if (container != null) {
            ViewUtils.setViewChecked(container, true);
        }
        setupCategoryGrid();
        setupStyleGrid();
        setupTagGrid();
        restorePriceInputs();
    }

    /**
     * Serializable holder of the three lists and the price text; the lists start empty so the
     * grids can be built before setFilters runs.
     */
    public static class SaveData implements Serializable {

        ArrayList<MarketFilterVo.FilterItem> category = new ArrayList<>();
        ArrayList<MarketFilterVo.FilterItem> style = new ArrayList<>();
        ArrayList<MarketFilterVo.FilterItem> tags = new ArrayList<>();

        String min;
        String max;

        /**
         * Copies by writing this object to JSON with JsonUtils and parsing the text back as a
         * SaveData.
         */
        @Override
        public SaveData clone() {
            String tmp = JsonUtils.toJson(this);
            SaveData cloned = JsonUtils.parse(tmp, SaveData.class);
            return cloned;
        }
    }

    public interface OnSureListener {
        void onParamsChange(String params);
    }
}
