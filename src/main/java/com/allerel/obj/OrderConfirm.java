/*
 * Carries the data shown when confirming an order before it is placed: the delivery address, the
 * cart items, the totals, the delivery options and the coupons on offer. Unlike the Oder classes
 * it has no table annotations and no equals or hashCode, so the xUtils annotations do not map it,
 * and two instances are equal only when they are the same object.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;

import java.util.ArrayList;

public class OrderConfirm extends AbstractBaseObj{
    private addressVo address; //收货地址
    private ArrayList<CartObj> items;
    /**
     * The totals and coupon price are kept as strings exactly as supplied; nothing here parses or
     * checks them, so callers that convert them to numbers must handle null or non-numeric text.
     */
    private String  totalCount;
    private String totalOrderPrice;
    private String couponPrice;
    private ArrayList<ExpressType> expressType;//配送类型
    private ArrayList<Express> express;
    private String shippingDesc;
    private ArrayList<UserCoupon> couponList;
    public addressVo getAddress() {
        return address;
    }
    /**
     * Each getter returns the stored list itself, so changes made through it alter this object's
     * contents.
     */
    public ArrayList<UserCoupon> getCouponList() {
        return couponList;
    }
    public String getCouponPrice() {
        return couponPrice;
    }
    public ArrayList<Express> getExpress() {
        return express;
    }
    public ArrayList<ExpressType> getExpressType() {
        return expressType;
    }
    public ArrayList<CartObj> getItems() {
        return items;
    }
    public String getShippingDesc() {
        return shippingDesc;
    }
    public String getTotalCount() {
        return totalCount;
    }
    public String getTotalOrderPrice() {
        return totalOrderPrice;
    }
    public void setAddress(addressVo address) {
        this.address = address;
    }
    public void setCouponList(ArrayList<UserCoupon> couponList) {
        this.couponList = couponList;
    }
    public void setCouponPrice(String couponPrice) {
        this.couponPrice = couponPrice;
    }
    public void setExpress(ArrayList<Express> express) {
        this.express = express;
    }
    public void setExpressType(ArrayList<ExpressType> expressType) {
        this.expressType = expressType;
    }
    public void setItems(ArrayList<CartObj> items) {
        this.items = items;
    }
    public void setShippingDesc(String shippingDesc) {
        this.shippingDesc = shippingDesc;
    }
    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }
    public void setTotalOrderPrice(String totalOrderPrice) {
        this.totalOrderPrice = totalOrderPrice;
    }

}
