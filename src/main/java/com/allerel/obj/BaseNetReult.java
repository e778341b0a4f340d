/*
 * Groups loose values, mostly strings, as public fields on an AbstractBaseObj subclass; it has no
 * methods, so callers read and assign the fields directly.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;

public class BaseNetReult extends AbstractBaseObj {
    public int action;
    public String finish;
    public String info;
    public String desc;
    public String value;
    public String text;

    public String index;
    public String progress;

    public String orderId;

    /**
     * Held as a long, unlike the other numeric fields, which are all int.
     */
    public long countDown;

    public String title;
    public String key;
    public String quantity;

    public int cartCount;
    public int packageCount;


    public int orderAllCount;//全部订单统计
    public int orderNoPayCount;//待付款统计
    public int orderCancelledCount;//已取消统计
    public int orderFinishedCount;//已完成统计
    public int orderProcessingCount;//处理中统计
    public int refundCount;//退款统计

}
