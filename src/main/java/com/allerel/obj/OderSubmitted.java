/*
 * Holds one submitted order as a row of the xUtils table OderSubmitted, keyed by a caller-supplied
 * orderSn, with its line items kept in a separate table. The library fills orderDetailListVo with
 * child rows whose orderSn column equals this row's _id, so an order finds its details only if
 * they were saved with the same orderSn. equals and hashCode use the same set of fields, which
 * leaves out orderStateDesc, so two orders that differ only in that text compare equal and hash
 * alike.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Finder;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.util.List;

@Table(name = "OderSubmitted")
public class OderSubmitted extends AbstractBaseObj{
    @Id(column="_id")
    @NoAutoIncrement
    private long orderSn;

    @Column(column = "shippingFee")
    private double shippingFee;

    @Column(column = "orderState")
    private int orderState;

    @Column(column = "orderStateDesc")
    private String orderStateDesc;

    @Column(column = "orderAmount")
    private double orderAmount;

    /**
     * Not a stored column: the library fills this from OderSubmittedOrderDetailListVo rows whose
     * orderSn column matches this row's _id.
     */
    @Finder(targetColumn = "orderSn",valueColumn = "_id")
    private List<OderSubmittedOrderDetailListVo> orderDetailListVo;

    @Column(column = "distributionMode")
    private int distributionMode;

    @Column(column = "endTime")
    private long endTime;

    @Column(column = "goodsNum")
    private int goodsNum;

    @Column(column = "addTime")
    private long addTime;

    @Column(column = "orderCouponAmount")
    private double orderCouponAmount;

    public OderSubmitted() {
    }

    /**
     * Keeps the passed list reference itself, so the caller and this object share one list and
     * later changes to it show through getOrderDetailListVo.
     */
    public OderSubmitted(long orderSn, double shippingFee, int orderState, String orderStateDesc, double orderAmount, List<OderSubmittedOrderDetailListVo> orderDetailListVo, int distributionMode, long endTime, int goodsNum, long addTime, double orderCouponAmount) {
        this.orderSn = orderSn;
        this.shippingFee = shippingFee;
        this.orderState = orderState;
        this.orderAmount = orderAmount;
        this.orderDetailListVo = orderDetailListVo;
        this.distributionMode = distributionMode;
        this.endTime = endTime;
        this.goodsNum = goodsNum;
        this.addTime = addTime;
        this.orderCouponAmount = orderCouponAmount;
        this.orderStateDesc = orderStateDesc;
    }

    public long getAddTime() {
        return addTime;
    }

    public int getDistributionMode() {
        return distributionMode;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getGoodsNum() {
        return goodsNum;
    }

    public double getOrderAmount() {
        return orderAmount;
    }

    public double getOrderCouponAmount() {
        return orderCouponAmount;
    }

    public List<OderSubmittedOrderDetailListVo> getOrderDetailListVo() {
        return orderDetailListVo;
    }

    public long getOrderSn() {
        return orderSn;
    }

    public int getOrderState() {
        return orderState;
    }

    public String getOrderStateDesc() {
        return orderStateDesc;
    }

    public double getShippingFee() {
        return shippingFee;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setDistributionMode(int distributionMode) {
        this.distributionMode = distributionMode;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setGoodsNum(int goodsNum) {
        this.goodsNum = goodsNum;
    }

    public void setOrderAmount(double orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setOrderCouponAmount(double orderCouponAmount) {
        this.orderCouponAmount = orderCouponAmount;
    }

    public void setOrderDetailListVo(List<OderSubmittedOrderDetailListVo> orderDetailListVo) {
        this.orderDetailListVo = orderDetailListVo;
    }

    public void setOrderSn(long orderSn) {
        this.orderSn = orderSn;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public void setOrderStateDesc(String orderStateDesc) {
        this.orderStateDesc = orderStateDesc;
    }

    public void setShippingFee(double shippingFee) {
        this.shippingFee = shippingFee;
    }

    @Override
    public String toString() {
        // orderStateDesc is left out here, as it is in equals and hashCode; each detail is
        // rendered through its own toString.
        return "OderSubmitted{" +
                "orderSn=" + orderSn +
                ", shippingFee=" + shippingFee +
                ", orderState=" + orderState +
                ", orderAmount=" + orderAmount +
                ", orderDetailListVo=" + orderDetailListVo +
                ", distributionMode=" + distributionMode +
                ", endTime=" + endTime +
                ", goodsNum=" + goodsNum +
                ", addTime=" + addTime +
                ", orderCouponAmount=" + orderCouponAmount +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requiring the exact class rather than instanceof means a subclass instance never equals
        // an OderSubmitted, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        OderSubmitted that = (OderSubmitted) o;

        // Scalar fields are checked first, so most mismatches return before the detail list is
        // walked.
        if (orderSn != that.orderSn) return false;
        // Double.compare treats two NaN values as equal and 0.0 and -0.0 as different, which
        // matches the doubleToLongBits hashing below, so equal objects always get equal hashes.
        if (Double.compare(that.shippingFee, shippingFee) != 0) return false;
        if (orderState != that.orderState) return false;
        if (Double.compare(that.orderAmount, orderAmount) != 0) return false;
        if (distributionMode != that.distributionMode) return false;
        if (endTime != that.endTime) return false;
        if (goodsNum != that.goodsNum) return false;
        if (addTime != that.addTime) return false;
        if (Double.compare(that.orderCouponAmount, orderCouponAmount) != 0) return false;
        // A null list equals only a null list, so an empty list and null differ; non-null lists
        // are compared element by element in order using each detail's equals, so the same details
        // in another order make the orders unequal.
        return !(orderDetailListVo != null ? !orderDetailListVo.equals(that.orderDetailListVo) : that.orderDetailListVo != null);

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Folds the 64-bit key into 32 bits by XOR-ing its halves; for example orderSn 4294967297
        // (high half 1, low half 1) folds to 0.
        result = (int) (orderSn ^ (orderSn >>> 32));
        temp = Double.doubleToLongBits(shippingFee);
        // Each step multiplies the running value by 31 and adds the next field's hash; int
        // overflow wraps silently, which does not matter for a hash.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + orderState;
        temp = Double.doubleToLongBits(orderAmount);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        // A null list adds 0, while an empty list adds List.hashCode of no elements, which is 1,
        // consistent with equals treating the two as different.
        result = 31 * result + (orderDetailListVo != null ? orderDetailListVo.hashCode() : 0);
        result = 31 * result + distributionMode;
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + goodsNum;
        result = 31 * result + (int) (addTime ^ (addTime >>> 32));
        temp = Double.doubleToLongBits(orderCouponAmount);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
}
