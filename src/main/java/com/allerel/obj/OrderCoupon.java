/*
 * Holds one coupon type name together with its coupons as a plain value object. Equality, hashing
 * and the readable string form all recurse into each OrderCouponList element.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;

import java.util.List;

public class OrderCoupon extends AbstractBaseObj {

    private String couponTypeName;
    /**
     * Held by reference as given. Equality and hashing go through List.equals and List.hashCode,
     * so element order and each element's own equals decide the result.
     */
    private List<OrderCouponList> list;

    public OrderCoupon() {
    }

    public OrderCoupon(String couponTypeName, List<OrderCouponList> list) {
        this.couponTypeName = couponTypeName;
        this.list = list;
    }

    public String getCouponTypeName() {
        return couponTypeName;
    }

    public void setCouponTypeName(String couponTypeName) {
        this.couponTypeName = couponTypeName;
    }

    public List<OrderCouponList> getList() {
        return list;
    }

    public void setList(List<OrderCouponList> list) {
        this.list = list;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing runtime classes means an instance of a subclass never equals an OrderCoupon,
        // even when its fields match.
        if (o == null || getClass() != o.getClass()) return false;

        OrderCoupon that = (OrderCoupon) o;

        if (couponTypeName != null ? !couponTypeName.equals(that.couponTypeName) : that.couponTypeName != null)
            return false;
        return list != null ? list.equals(that.list) : that.list == null;

    }

    @Override
    public int hashCode() {
        int result = couponTypeName != null ? couponTypeName.hashCode() : 0;
        result = 31 * result + (list != null ? list.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "OrderCoupon{" +
                "couponTypeName='" + couponTypeName + '\'' +
                ", list=" + list +
                '}';
    }
}
