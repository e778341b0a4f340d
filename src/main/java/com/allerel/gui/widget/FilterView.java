/*
 * Shows a search filter bar: a top row of equal-width fields that either sort or open a
 * DialogFilter, and below it a horizontally scrolling row of market chips that appears only when
 * the data has market values. setParams fetches a FilterBean from the search-parameters URL and
 * passes it to setData, which rebuilds both rows; that bean stays as shared state that every click
 * changes. Each change, whether a sort tap, a market chip tap or a confirmed dialog, rebuilds the
 * query in getUrl and hands it to the OnParamsChangeListener.
 */
package com.allerel.gui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.common.AbsNetRequestCallback;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.ListUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.PrefsUtils;
import com.base.common.tools.ViewUtils;
import com.base.framework.net.ObjectContainer;
import com.google.gson.JsonObject;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.allerel.R;
import com.allerel.manager.ApiUrls;
import com.allerel.obj.FilterBean;

/**
 * Filter Widget
 */
public class FilterView extends LinearLayout implements View.OnClickListener {
    public FilterView(Context context) {
        this(context, null);
    }

    public FilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    //Views#########################################################

    private LinearLayout itemContainer;//Filter Item
    private HorizontalScrollView marketScrollView;
    private LinearLayout subItemContainer;//Market Item

    /**
     * Builds the views in code: the fields row, a 1 px grey line, and the 45 dp market row, which
     * starts hidden.
     */
    private void initViews() {
        itemContainer = new LinearLayout(getContext());
        itemContainer.setOrientation(HORIZONTAL);
        itemContainer.setDividerDrawable(getResources().getDrawable(R.drawable.divider_filter));
        itemContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        itemContainer.setBackgroundColor(Color.WHITE);

        marketScrollView = new HorizontalScrollView(getContext());
        subItemContainer = new LinearLayout(getContext());
        subItemContainer.setOrientation(HORIZONTAL);
        subItemContainer.setGravity(Gravity.CENTER_VERTICAL);

        subItemContainer.setBackgroundColor(Color.WHITE);
        marketScrollView.addView(subItemContainer, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        marketScrollView.setBackgroundColor(Color.WHITE);

        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        addView(itemContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        View line = new View(getContext());
        line.setBackgroundColor(Color.parseColor("#f3f3f3"));

        addView(line, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        addView(marketScrollView, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp(45));

        marketScrollView.setVisibility(GONE);
        marketScrollView.setHorizontalScrollBarEnabled(false);
    }

    //适配#########################################################

    //state
    private void applyState(View view, int state) {
        view.setSelected(state == 2);
        if (view instanceof ViewGroup) {
            for (int i = 0, cnt = ((ViewGroup) view).getChildCount(); i < cnt; i++) {
                applyState(((ViewGroup) view).getChildAt(i), state);
            }
        } else if (view instanceof CheckBox) {
            ((CheckBox) view).setChecked(state == 1);
        } else if (view instanceof TextView) {
            view.setSelected(state != 0);
        }
    }

    /**
     * Adds one field item, tagged with its index into the fields list so onClick can find the
     * bean. Sorts without a direction hide the checkbox; filter fields use a 12 dp checkbox with
     * its own background.
     */
    private void addFilterItem(String text, int tag, FilterBean bean) {
        View item = LayoutInflater.from(getContext()).inflate(R.layout.item_filter_view, null);
        TextView textView = (TextView) item.findViewById(R.id.text);
        textView.setText(text);

        // Zero width with weight 1 gives every field the same share of the row.
        LayoutParams params = new LayoutParams(0, DensityUtils.dp(45));
        params.weight = 1;
        itemContainer.addView(item, params);

        item.setTag(tag);
        if (bean.isSort() && !bean.isDirection()) {//没有方向的排序
            item.findViewById(R.id.checkbox).setVisibility(GONE);
        } else if (bean.isFilter()) {//筛选
            item.findViewById(R.id.checkbox).setBackgroundResource(R.drawable.bg_filter_1);
            item.findViewById(R.id.checkbox).getLayoutParams().width = DensityUtils.dp(12);
        }

        item.setOnClickListener(this);
        applyState(item, bean.getState());
    }

    /**
     * Adds one market chip with a 15 dp left margin; setData passes a 15 dp right margin only for
     * the last chip, so the row ends with the same gap. The chip keeps its bean as the tag and
     * toggles it on tap, deciding from the view's selected state, then reports the new query.
     */
    private void addMarketItem(String text, final FilterBean bean, int rightMagin) {
        View item = LayoutInflater.from(getContext()).inflate(R.layout.item_filter_view1, null);
        TextView textView = (TextView) item.findViewById(R.id.text);
        textView.setText(text);

        subItemContainer.addView(item, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams params = (LayoutParams) item.getLayoutParams();
        params.leftMargin = DensityUtils.dp(15);
        if (rightMagin != 0)
            params.rightMargin = rightMagin;

        if (bean.isSelected()) {
            ViewUtils.setViewCheckedDeep(item, true, true);
        }
        item.setTag(bean);

        item.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                FilterBean bean = (FilterBean) v.getTag();
                if (!v.isSelected()) {
                    ViewUtils.setViewCheckedDeep(v, true, true);
                    bean.setSelected(true);
                } else {
                    ViewUtils.setViewCheckedDeep(v, false, true);
                    bean.setSelected(false);
                }
                notifyChange();
            }
        });
    }
    //数据#########################################################

    //筛选项变化监听
    public interface OnParamsChangeListener {
        void onChange(String filterParams);
        void onData(FilterBean bean);
    }

    private OnParamsChangeListener changeListener;

    public void setChangeListener(OnParamsChangeListener listener) {
        this.changeListener = listener;
    }

    private FilterBean filterBean;

    /**
     * Clears both rows first so repeated calls do not stack items; a null bean or one without
     * fields leaves the bar empty. Each field is added with its list index as tag, and market
     * chips only when the market has values.
     */
    public void setData(FilterBean bean) {
        itemContainer.removeAllViews();
        subItemContainer.removeAllViews();

        this.filterBean = bean;
        if (this.filterBean == null || this.filterBean.getFields() == null)
            return;

        for (int i = 0; i < this.filterBean.getFields().size(); i++) {
            FilterBean item = this.filterBean.getFields().get(i);
            addFilterItem(item.toString(), i, item);
        }

        if (this.filterBean.getMarket() != null && !ListUtils.isEmpty(this.filterBean.getMarket().getValues())) {
            marketScrollView.setVisibility(VISIBLE);

            for (int i = 0; i < this.filterBean.getMarket().getValues().size(); i++) {
                FilterBean item = this.filterBean.getMarket().getValues().get(i);
                int margin = 0;
                if (i == this.filterBean.getMarket().getValues().size() - 1) {
                    margin = DensityUtils.dp(15);
                }
                addMarketItem(item.getTitle(), item, margin);
            }
        } else {
            marketScrollView.setVisibility(GONE);
        }

        // The chip entrance animation plays only while a stored flag allows it; see
        // playFilterAnimation.
        playFilterAnimation();
    }

    /**
     * Requests filter data for the given query; an empty query hits the base URL with no '?'. On
     * success the bar is rebuilt and the listener gets the new bean.
     */
    public void setParams(String params) {
        String urlString = "";
        if (!TextUtils.isEmpty(params)) {
            urlString += "?" + params;
        }

        NetUtils.newGetter(getContext()).send(ApiUrls.searchParamsUrl + urlString, new AbsNetRequestCallback() {
            @Override
            protected Class getClassT() {
                return FilterBean.class;
            }

            //这里的回调会进行后续设置
            @Override
            protected void onSuccess(ObjectContainer object) {
                setData((FilterBean) object.getResult());
                if (changeListener != null)
                    changeListener.onData(filterBean);
            }
        });
    }

    /**
     * Same test setData uses to decide whether the market row is visible.
     */
    public boolean hasMarket() {
        return filterBean != null && filterBean.getMarket() != null && !ListUtils.isEmpty(filterBean.getMarket().getValues());
    }

    //请求参数
    public String getUrl() {
        String url = "";

        //item
        for (int i = 0; i < filterBean.getFields().size(); i++) {
            FilterBean bean = filterBean.getFields().get(i);
            if (bean.getType() == 1 && bean.isSelected()) {//排序
                JsonObject object = new JsonObject();
                object.addProperty("rank", bean.getParamName());
                if (bean.isDirection())
                    object.addProperty("direction", bean.getDirection());

                url += ("&" + JsonUtils.toUrlParams(object));
            } else if (bean.getType() == 2 && bean.getDialogFilter() != null) {//筛选
                String params = bean.getDialogFilter().buildParams();
                if (!TextUtils.isEmpty(params)) {
                    url += ("&" + params);
                }
            }
        }
        //market
        if (filterBean.getMarket() != null && !ListUtils.isEmpty(filterBean.getMarket().getValues())) {
            String markets = "";
            for (FilterBean value : filterBean.getMarket().getValues()) {
                markets += value.isSelected() ? "," + value.getKey() : "";
            }

            // Longer than one character means at least one key follows the leading comma; for
            // example, keys a and c selected give ",a,c", then "a,c".
            if (markets.length() > 1) {
                markets = markets.substring(1);
                JsonObject object = new JsonObject();
                object.addProperty(filterBean.getMarket().getParamName(), markets);
                url += ("&" + JsonUtils.toUrlParams(object));
            }
        }

        // Drops the leading '&'; with nothing active the result is an empty string.
        return url.length() > 0 ? url.substring(1) : url;
    }

    private void notifyChange() {
        if (changeListener != null)
            changeListener.onChange(getUrl());
    }

    //状态控制 默认#########################################################
    @Override
    @Instrumented
    public void onClick(View v) {
        // Only field items reach here, since market chips have their own listener; the Integer tag
        // is the field index.
        VdsAgent.onClick(this, v);
        Integer index = (Integer) v.getTag();

        if (index != null) {
            final FilterBean bean = filterBean.getFields().get(index);
            final int i = index;

            if (bean.isFilter()) {
                // The dialog is created once per field and kept on the bean, so its state and
                // scroll position carry over between opens.
                DialogFilter popup = bean.getDialogFilter();
                if (popup == null) {
                    popup = new DialogFilter(getContext());
                    popup.setFilter(bean);
                    bean.setDialogFilter(popup);
                }

                // Set on every open because the callback captures this field's index; on confirm
                // the field at that index is replaced by the dialog's confirmed bean.
                popup.setSureListener(new DialogFilter.OnSureListener() {
                    @Override
                    public void onParamsChange(String newParams, FilterBean bean) {
                        filterBean.getFields().set(i, bean);
                        notifyChange();
                    }
                });
                popup.setIndicatorView(v);
                popup.show();
            } else {//排序
                // A sort tap advances this field's state and resets every other sort field to 0,
                // leaving filter fields' indicators alone, so only the tapped sort can be active.
                // The loop expects one child view per field, in the same order.
                bean.stateAdd();
                for (int j = 0; j < itemContainer.getChildCount(); j++) {
                    FilterBean field = filterBean.getFields().get(j);
                    if (j == index) {
                        applyState(itemContainer.getChildAt(j), field.getState());
                    } else if (!field.isFilter()) {
                        field.setState(0);
                        applyState(itemContainer.getChildAt(j), field.getState());
                    }
                }
                notifyChange();
            }
        }
    }

    //动画 默认#########################################################

    private void playFilterAnimation() {
        // A stored flag, true by default, allows the animation; it is cleared before playing, so
        // later calls skip it.
        if (PrefsUtils.getBooleanFromFile("other_share", "filter_in", true)) {
            PrefsUtils.putBooleanToFile("other_share", "filter_in", false);
            subItemContainer.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.filter_in));
        }
    }
}
