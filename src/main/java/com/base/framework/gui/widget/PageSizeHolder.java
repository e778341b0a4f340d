/*
 * Contract for a view that has a page size and can toggle load-more.
 */
package com.base.framework.gui.widget;

/**
 * 页面item持有
 */

public interface PageSizeHolder {


    void setPageSize(int pageSize);

    void setLoadMoreEnabled(boolean enable);

    int getPageSize();
}
