/*
 * Holds the fields of one video order as plain values, each with a getter and a setter and no
 * checks: amounts, serial number, source, state, lock state and the ordering user.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;

public class VideoOrderResult extends AbstractBaseObj {

    /**
     * Money fields mix types: actualAmount and orderAmount are long, while balancePayprice and
     * orderCouponAmount are int. No unit is fixed here, and the setters store whatever they are
     * given.
     */
    private long actualAmount;
    private long addTime;
    private int balancePayprice;
    private int callBack;
    private int lockState;
    private long orderAmount;
    private int orderCouponAmount;
    private String orderSn;
    private String orderSource;
    /**
     * orderState and lockState are bare ints; this class defines no named values for them.
     */
    private int orderState;
    /**
     * userId is a long here, while Wallet keeps userId as a String, so comparing the two needs a
     * conversion, for example Long.parseLong on the wallet side.
     */
    private long userId;
    private String userName;

    public long getActualAmount() {
        return actualAmount;
    }

    public long getAddTime() {
        return addTime;
    }

    public int getBalancePayprice() {
        return balancePayprice;
    }

    public int getCallBack() {
        return callBack;
    }

    public int getLockState() {
        return lockState;
    }

    public long getOrderAmount() {
        return orderAmount;
    }

    public int getOrderCouponAmount() {
        return orderCouponAmount;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public String getOrderSource() {
        return orderSource;
    }

    public int getOrderState() {
        return orderState;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Setters accept any value, including negative amounts; any range check has to happen where
     * the object is built.
     */
    public void setActualAmount(long actualAmount) {
        this.actualAmount = actualAmount;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setBalancePayprice(int balancePayprice) {
        this.balancePayprice = balancePayprice;
    }

    public void setCallBack(int callBack) {
        this.callBack = callBack;
    }

    public void setLockState(int lockState) {
        this.lockState = lockState;
    }

    public void setOrderAmount(long orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setOrderCouponAmount(int orderCouponAmount) {
        this.orderCouponAmount = orderCouponAmount;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
