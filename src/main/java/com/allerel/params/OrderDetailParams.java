/*
 * Query config that loads the stored OrderDetail whose primary key equals the order number of the
 * given list item; selection pairs the "_id=?" placeholder with that number as text.
 */
package com.allerel.params;

import com.allerel.loader.LoaderConfig;
import com.allerel.obj.OderSubmittedOrderDetailListVo;
import com.allerel.obj.OrderDetail;

/**
 * The cursor of an order's detail: the stored OrderDetail of the item's order.
 */
public class OrderDetailParams extends LoaderConfig {
    private final OderSubmittedOrderDetailListVo orderDetailListVo;

    public OrderDetailParams(OderSubmittedOrderDetailListVo orderDetailListVo) {
        this.orderDetailListVo = orderDetailListVo;
    }

    @Override
    public String[] selectionArgs() {
        // orderDetailListVo must be non-null, or this throws NullPointerException when the query
        // is built.
        return new String[]{String.valueOf(orderDetailListVo.getOrderSn())};
    }

    @Override
    public String selection() {
        return "_id=?";
    }

    @Override
    public Class<?> getObjClass() {
        return OrderDetail.class;
    }
}
