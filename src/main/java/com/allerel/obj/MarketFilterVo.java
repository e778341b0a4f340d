package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;

import java.util.ArrayList;

/**
 * The market search filters: the category and style groups and the tags, and the sort orders.
 */
public class MarketFilterVo extends AbstractBaseObj {
    private SelectedParam selectedParam;
    private Filter rankType;

    public SelectedParam getSelectedParam() {
        return selectedParam;
    }

    public Filter getRankType() {
        return rankType;
    }

    public static class SelectedParam extends AbstractBaseObj {
        private ArrayList<Filter> selectCategory;
        private Filter otherPropValue;

        public ArrayList<Filter> getSelectCategory() {
            return selectCategory;
        }

        public Filter getOtherPropValue() {
            return otherPropValue;
        }
    }

    /**
     * A titled group of choices.
     */
    public static class Filter extends AbstractBaseObj {
        private String title;
        private ArrayList<FilterItem> values;

        public String getTitle() {
            return title;
        }

        public ArrayList<FilterItem> getValues() {
            return values;
        }
    }

    /**
     * One choice: its key is sent, its name shown.
     */
    public static class FilterItem extends SimpleBaseSelect {
    }
}
