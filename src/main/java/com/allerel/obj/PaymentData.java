/*
 * Wraps one order serial number string and treats two instances as equal, with matching hash
 * codes, when their orderSn values are equal or both null.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;

public class PaymentData extends AbstractBaseObj {

    private String orderSn;

    public PaymentData() {
    }

    public PaymentData(String orderSn) {
        this.orderSn = orderSn;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public String getOrderSn() {
        return orderSn;
    }

    @Override
    public String toString() {
        return "PaymentData{" +
                "orderSn='" + orderSn + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) return true;
        if (that == null || getClass() != that.getClass()) return false;

        PaymentData that1 = (PaymentData) that;

        // A null orderSn on one side and a non-null one on the other gives false.
        return !(orderSn != null ? !orderSn.equals(that1.orderSn) : that1.orderSn != null);

    }

    @Override
    public int hashCode() {
        // Zero for a null orderSn, otherwise the string's own hash, which keeps equal objects on
        // equal hash codes.
        return orderSn != null ? orderSn.hashCode() : 0;
    }
}
