/*
 * Query config for one order tab: it matches orderState against the given state and limits the
 * rows to all pages loaded so far.
 */
package com.allerel.params;

import com.allerel.loader.LoaderConfig;
import com.allerel.obj.OderSubmitted;

/**
 * The cursor of one order tab: the stored orders in the given state, the loaded pages only.
 */
public class OrderListParams extends LoaderConfig {
    private final int pageCurrent;
    private final int pageSize;
    private final String orderState;

    public OrderListParams(int pageCurrent, int pageSize, String orderState) {
        this.pageCurrent = pageCurrent;
        this.pageSize = pageSize;
        this.orderState = orderState;
    }

    @Override
    public String[] selectionArgs() {
        return new String[]{orderState};
    }

    @Override
    public String selection() {
        return "orderState=?";
    }

    @Override
    public String getLimit() {
        // The limit counts from the first row rather than paging by offset: page 3 of size 20
        // gives "60", and a page below 1 counts as 1, so page 0 gives "20".
        return String.valueOf(Math.max(pageCurrent, 1) * pageSize);
    }

    @Override
    public Class<?> getObjClass() {
        return OderSubmitted.class;
    }
}
