/*
 * Describes one sort or filter option, possibly nested through values, fields, market and
 * extendInfo, and keeps its selection, sort direction and chosen price range. type 2 marks a
 * filter and every other type a sort; hasArrow 1 lets a sort toggle between asc and desc. getState
 * and setState map selection and direction onto 0 (off), 1 (selected and ascending) and 2 (any
 * other selected state), and stateAdd steps the option on each press. Every selection change
 * resets the chosen prices to -1.
 */
package com.allerel.obj;

import android.widget.Adapter;

import com.base.common.tools.JsonUtils;
import com.allerel.gui.widget.DialogFilter;

import java.util.ArrayList;

public class FilterBean extends SimpleBaseSelect {
    private String paramName;
    private String title;
    private String showTitle;
    private int hasArrow;
    private int type;
    private String direction;
    private String banner;
    private String desc;

    private int selected;
    private ArrayList<FilterBean> values;
    private ArrayList<FilterBean> fields;
    private FilterBean market;
    private FilterBean extendInfo;
    private int maxPrice, minPrice;
    //当前选择的 最高价 最低价格
    private int nowMaxPrice = -1, nowMinPrice = -1;


    public static String DIRECTION_UP = "asc", DIRECTION_DOWN = "desc";


    public boolean isDirection() {
        return hasArrow == 1;
    }

    public boolean isFilter() {
        return type == 2;
    }

    public String getDirection() {
        return direction;
    }

    @Override
    public String toString() {
        return title;
    }

    @Override
    public boolean isSelected() {
        return selected == 1;
    }

    /**
     * Lazily creates an empty list, so the result is never null and later calls share the same
     * list.
     */
    public ArrayList<FilterBean> getValues() {
        if (values == null) {
            values = new ArrayList<FilterBean>();
        }
        return values;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getSelected() {
        return selected;
    }

    public int getState() {
        if (!isSelected()) {
            return 0;
        }

        // Returns 1 only for a selected arrow sort whose direction is asc; a selected filter or a
        // sort without an arrow always reports 2.
        if (!isSort() || !isDirection() || !DIRECTION_UP.equals(direction)) {
            return 2;
        }

        return 1;
    }

    /**
     * State 0 deselects and clears direction; 1 on an arrow sort sets asc; 2 selects but keeps the
     * current direction, so it does not force desc.
     */
    public void setState(int state) {

        if (state != 0) {
            setSelected(true);
        } else {
            setSelected(false);
            direction = null;
        }

        if (isSort() && isDirection()) {
            if (state == 1) {
                direction = DIRECTION_UP;
            }
        }
    }

    @Override
    public void setSelected(boolean select) {
        this.selected = select ? 1 : 0;
        // Clears the chosen price range on every call, even when the same option is selected
        // again.
        nowMaxPrice = -1;
        nowMinPrice = -1;
    }

    public int getHasArrow() {
        return hasArrow;
    }

    public String getShowTitle() {
        return showTitle;
    }

    public boolean isSort() {
        return !isFilter();
    }

    public String getBanner() {
        return banner;
    }

    public String getDesc() {
        return desc;
    }

    public ArrayList<FilterBean> getFields() {
        if (fields == null) {
            fields = new ArrayList<FilterBean>();
        }
        return fields;
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    public int getMinPrice() {
        return minPrice;
    }

    public String getParamName() {
        return paramName;
    }

    public int getNowMaxPrice() {
        return nowMaxPrice;
    }

    public int getNowMinPrice() {
        return nowMinPrice;
    }

    public void setNowMaxPrice(int nowMaxPrice) {
        this.nowMaxPrice = nowMaxPrice;
    }

    public void setNowMinPrice(int nowMinPrice) {
        this.nowMinPrice = nowMinPrice;
    }

    public FilterBean getExtendInfo() {
        return extendInfo;
    }

    /**
     * Cycles an arrow sort: from unselected it starts at asc; when selected, desc goes to asc, and
     * asc or a null direction goes to desc. Three presses from off give asc, desc, asc. The option
     * is then selected, which also resets the chosen prices.
     */
    public void stateAdd() {

        if (isSort() && isDirection()) {
            if (!isSelected()) {
                direction = DIRECTION_UP;
            } else if (DIRECTION_DOWN.equals(direction)) {
                direction = DIRECTION_UP;
            } else {
                direction = DIRECTION_DOWN;
            }
        }
        setSelected(true);
    }

    private transient Adapter adapter;

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
    }

    public Adapter getAdapter() {
        return adapter;
    }

    private transient DialogFilter dialogFilter;

    public DialogFilter getDialogFilter() {
        return dialogFilter;
    }

    public void setDialogFilter(DialogFilter dialogFilter) {
        this.dialogFilter = dialogFilter;
    }

    @Override
    public FilterBean clone() {
        // Copies by serializing to JSON and parsing back, then puts the same dialogFilter
        // reference on the copy; this method does not set adapter on the copy.
        FilterBean clone = JsonUtils.parse(JsonUtils.toJson(this), FilterBean.class);
        clone.setDialogFilter(getDialogFilter());
        return clone;
    }

    public FilterBean getMarket() {
        return market;
    }

}
