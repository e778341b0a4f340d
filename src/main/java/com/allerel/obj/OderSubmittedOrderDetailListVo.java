/*
 * Holds one line of a submitted order as a row of table OderSubmittedOrderDetailListVo, keyed by a
 * caller-supplied detailId. It is the middle of a three-level chain: its orderSn column links it
 * to the owning OderSubmitted row, and its orderSpecialList is filled from
 * OderSubmittedOrderDetailListVoOrderSpecialList rows whose detailId matches this _id. Besides
 * per-item price, quantity, name and image it also stores order-level values such as shippingFee,
 * orderState, distributionMode and orderCouponAmount. equals and hashCode cover every field,
 * including the nested list.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Finder;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.util.List;

@Table(name = "OderSubmittedOrderDetailListVo")
public class OderSubmittedOrderDetailListVo extends AbstractBaseObj{
    /**
     * Not generated on insert: detailId must be set before saving, and child special rows carry
     * this same value in their detailId column.
     */
    @Id(column="_id")
    @NoAutoIncrement
    private long detailId;

    @Column(column = "goodsPrice")
    private double goodsPrice;

    @Column(column = "goodsPayPrice")
    private double goodsPayPrice;

    @Column(column = "goodsNum")
    private int goodsNum;

    @Column(column = "goodsImage")
    private String goodsImage;

    @Column(column = "goodsName")
    private String goodsName;

    @Column(column = "goodsId")
    private long goodsId;

    /**
     * Foreign key back to the parent order; it must hold the parent's orderSn, because
     * OderSubmitted finds its details by matching this column against its own _id.
     */
    @Foreign(column = "orderSn", foreign = "orderSn")
    private long orderSn;

    /**
     * These order-level values are stored again on each detail row, and nothing in this class
     * keeps them in step with the parent OderSubmitted, so changing one side leaves the other as
     * it was.
     */
    @Column(column = "shippingFee")
    private double shippingFee;

    @Column(column = "goodsTotalCount")
    private int goodsTotalCount;

    /**
     * goodsTotalPrice and goodsTotalCount are stored as given; no method here computes them from
     * goodsPrice or goodsNum, so callers must keep them consistent.
     */
    @Column(column = "goodsTotalPrice")
    private double goodsTotalPrice;

    @Column(column = "orderState")
    private int orderState;

    @Column(column = "distributionMode")
    private int distributionMode;

    @Column(column = "orderCouponAmount")
    private double orderCouponAmount;

    /**
     * Not a stored column: the library fills it from the special-list table where the detailId
     * column equals this row's _id.
     */
    @Finder(targetColumn = "detailId",valueColumn = "_id")
    private List<OderSubmittedOrderDetailListVoOrderSpecialList> orderSpecialList;


    public OderSubmittedOrderDetailListVo() {
    }

    /**
     * Stores the passed list reference as is, so the caller and this object share one list.
     */
    public OderSubmittedOrderDetailListVo(long detailId, double goodsPrice, double goodsPayPrice, int goodsNum, String goodsImage, String goodsName, long goodsId, long orderSn, double shippingFee, int goodsTotalCount, double goodsTotalPrice, int orderState, int distributionMode, double orderCouponAmount, List<OderSubmittedOrderDetailListVoOrderSpecialList> orderSpecialList) {
        this.detailId = detailId;
        this.goodsPrice = goodsPrice;
        this.goodsPayPrice = goodsPayPrice;
        this.goodsNum = goodsNum;
        this.goodsImage = goodsImage;
        this.goodsName = goodsName;
        this.goodsId = goodsId;
        this.orderSn = orderSn;
        this.shippingFee = shippingFee;
        this.goodsTotalCount = goodsTotalCount;
        this.goodsTotalPrice = goodsTotalPrice;
        this.orderState = orderState;
        this.distributionMode = distributionMode;
        this.orderCouponAmount = orderCouponAmount;
        this.orderSpecialList = orderSpecialList;
    }

    public long getDetailId() {
        return detailId;
    }

    public int getDistributionMode() {
        return distributionMode;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public String getGoodsImage() {
        return goodsImage;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public int getGoodsNum() {
        return goodsNum;
    }

    public double getGoodsPayPrice() {
        return goodsPayPrice;
    }

    public double getGoodsPrice() {
        return goodsPrice;
    }

    public int getGoodsTotalCount() {
        return goodsTotalCount;
    }

    public double getGoodsTotalPrice() {
        return goodsTotalPrice;
    }

    public double getOrderCouponAmount() {
        return orderCouponAmount;
    }

    public long getOrderSn() {
        return orderSn;
    }

    public List<OderSubmittedOrderDetailListVoOrderSpecialList> getOrderSpecialList() {
        return orderSpecialList;
    }

    public int getOrderState() {
        return orderState;
    }

    public double getShippingFee() {
        return shippingFee;
    }

    public void setDetailId(long detailId) {
        this.detailId = detailId;
    }

    public void setDistributionMode(int distributionMode) {
        this.distributionMode = distributionMode;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsImage(String goodsImage) {
        this.goodsImage = goodsImage;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setGoodsNum(int goodsNum) {
        this.goodsNum = goodsNum;
    }

    public void setGoodsPayPrice(double goodsPayPrice) {
        this.goodsPayPrice = goodsPayPrice;
    }

    public void setGoodsPrice(double goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public void setGoodsTotalCount(int goodsTotalCount) {
        this.goodsTotalCount = goodsTotalCount;
    }

    public void setGoodsTotalPrice(double goodsTotalPrice) {
        this.goodsTotalPrice = goodsTotalPrice;
    }

    public void setOrderCouponAmount(double orderCouponAmount) {
        this.orderCouponAmount = orderCouponAmount;
    }

    public void setOrderSn(long orderSn) {
        this.orderSn = orderSn;
    }

    public void setOrderSpecialList(List<OderSubmittedOrderDetailListVoOrderSpecialList> orderSpecialList) {
        this.orderSpecialList = orderSpecialList;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public void setShippingFee(double shippingFee) {
        this.shippingFee = shippingFee;
    }

    @Override
    public String toString() {
        // Unlike the parent's toString, this one includes every field; the strings are wrapped in
        // single quotes, so a null goodsName prints as 'null'.
        return "OderSubmittedOrderDetailListVo{" +
                "detailId=" + detailId +
                ", goodsPrice=" + goodsPrice +
                ", goodsPayPrice=" + goodsPayPrice +
                ", goodsNum=" + goodsNum +
                ", goodsImage='" + goodsImage + '\'' +
                ", goodsName='" + goodsName + '\'' +
                ", goodsId=" + goodsId +
                ", orderSn=" + orderSn +
                ", shippingFee=" + shippingFee +
                ", goodsTotalCount=" + goodsTotalCount +
                ", goodsTotalPrice=" + goodsTotalPrice +
                ", orderState=" + orderState +
                ", distributionMode=" + distributionMode +
                ", orderCouponAmount=" + orderCouponAmount +
                ", orderSpecialList=" + orderSpecialList +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only an object of exactly this class can be equal, so subclasses never compare equal.
        if (o == null || getClass() != o.getClass()) return false;

        OderSubmittedOrderDetailListVo that = (OderSubmittedOrderDetailListVo) o;

        // Primitive fields are compared first, and the two strings and the nested list, which need
        // method calls, are compared last.
        if (detailId != that.detailId) return false;
        // Double.compare equality: NaN matches NaN and 0.0 does not match -0.0, which agrees with
        // the doubleToLongBits hashing below.
        if (Double.compare(that.goodsPrice, goodsPrice) != 0) return false;
        if (Double.compare(that.goodsPayPrice, goodsPayPrice) != 0) return false;
        if (goodsNum != that.goodsNum) return false;
        if (goodsId != that.goodsId) return false;
        if (orderSn != that.orderSn) return false;
        if (Double.compare(that.shippingFee, shippingFee) != 0) return false;
        if (goodsTotalCount != that.goodsTotalCount) return false;
        if (Double.compare(that.goodsTotalPrice, goodsTotalPrice) != 0) return false;
        if (orderState != that.orderState) return false;
        if (distributionMode != that.distributionMode) return false;
        if (Double.compare(that.orderCouponAmount, orderCouponAmount) != 0) return false;
        // Null-safe string check: two nulls are equal, but null and any non-null value are not.
        if (goodsImage != null ? !goodsImage.equals(that.goodsImage) : that.goodsImage != null) return false;
        if (goodsName != null ? !goodsName.equals(that.goodsName) : that.goodsName != null) return false;
        // Compares the nested lists in order through each special entry's equals, so the whole
        // chain down to the special rows decides equality; a null list and an empty list differ.
        return !(orderSpecialList != null ? !orderSpecialList.equals(that.orderSpecialList) : that.orderSpecialList != null);

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Uses the same 64-bit fold as the parent; for example detailId 8589934594 (high half 2,
        // low half 2) folds to 0.
        result = (int) (detailId ^ (detailId >>> 32));
        temp = Double.doubleToLongBits(goodsPrice);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(goodsPayPrice);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + goodsNum;
        // A null string adds 0 to the hash, the same contribution as any string whose hashCode is
        // 0, although equals still tells them apart.
        result = 31 * result + (goodsImage != null ? goodsImage.hashCode() : 0);
        result = 31 * result + (goodsName != null ? goodsName.hashCode() : 0);
        result = 31 * result + (int) (goodsId ^ (goodsId >>> 32));
        result = 31 * result + (int) (orderSn ^ (orderSn >>> 32));
        temp = Double.doubleToLongBits(shippingFee);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + goodsTotalCount;
        temp = Double.doubleToLongBits(goodsTotalPrice);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + orderState;
        result = 31 * result + distributionMode;
        temp = Double.doubleToLongBits(orderCouponAmount);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        // The list hash includes each element's hashCode, so hashing a detail also hashes all of
        // its special rows.
        result = 31 * result + (orderSpecialList != null ? orderSpecialList.hashCode() : 0);
        return result;
    }
}
