/*
 * Describes one order both as a parsed value and as a row for the xUtils database layer, with
 * annotations mapping each field to a column of the OrderDetail table and orderSn as the
 * caller-supplied primary key. The address is held as an OrderDetailAddress, and the line items as
 * two lists of OrderDetailOrderDetailVos looked up by @Finder. getOrderStateString turns the state
 * into display text, preferring orderStateDesc when present and otherwise looking up a string
 * resource through the given Context. equals, hashCode and toString cover every field except
 * orderStateDesc.
 */
package com.allerel.obj;

import android.content.Context;
import android.text.TextUtils;

import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Finder;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.allerel.ApiUrls;

import java.util.List;

@Table(name = "OrderDetail")
public class OrderDetail extends AbstractBaseObj implements ApiUrls {
    @Id(column = "_id")
    @NoAutoIncrement
    private long orderSn;
    @Column(column = "shippingFee")
    private int shippingFee;
    @Column(column = "orderState")
    private int orderState;
    @Column(column = "orderAmount")
    private double orderAmount;
    @Column(column = "address")
    private OrderDetailAddress address;
    @Column(column = "addTime")
    private long addTime;
    @Column(column = "finnshedTime")
    private long finnshedTime;
    @Column(column = "shippingName")
    private String shippingName;
    @Column(column = "shippingCode")
    private String shippingCode;
    @Column(column = "shippingState")
    private int shippingState;
    @Column(column = "orderCouponAmount")
    private int orderCouponAmount;
    @Finder(targetColumn = "orderSn", valueColumn = "_id")
    private List<OrderDetailOrderDetailVos> orderDetailVos;
    @Finder(targetColumn = "orderSn", valueColumn = "_id")
    private List<OrderDetailOrderDetailVos> orderDetailListVo;
    /**
     * orderStateDesc takes part in getOrderStateString but not in equals, hashCode or toString, so
     * two details differing only here compare equal.
     */
    @Column(column = "orderStateDesc")
    private String orderStateDesc;

    public OrderDetail() {
    }

    /**
     * Parameter order differs from field order: orderStateDesc comes fourth here, right after
     * orderState, while it is declared and assigned last. Positional callers must follow this
     * signature.
     */
    public OrderDetail(long orderSn, int shippingFee, int orderState, String orderStateDesc, double orderAmount, OrderDetailAddress address, long addTime, long finnshedTime, String shippingName, String shippingCode, int shippingState, int orderCouponAmount, List<OrderDetailOrderDetailVos> orderDetailVos, List<OrderDetailOrderDetailVos> orderDetailListVo) {
        this.orderSn = orderSn;
        this.shippingFee = shippingFee;
        this.orderState = orderState;
        this.orderAmount = orderAmount;
        this.address = address;
        this.addTime = addTime;
        this.finnshedTime = finnshedTime;
        this.shippingName = shippingName;
        this.shippingCode = shippingCode;
        this.shippingState = shippingState;
        this.orderCouponAmount = orderCouponAmount;
        this.orderDetailVos = orderDetailVos;
        this.orderDetailListVo = orderDetailListVo;
        this.orderStateDesc = orderStateDesc;
    }

    public long getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(long orderSn) {
        this.orderSn = orderSn;
    }

    public int getShippingFee() {
        return shippingFee;
    }

    public void setShippingFee(int shippingFee) {
        this.shippingFee = shippingFee;
    }

    public int getOrderState() {
        return orderState;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public double getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(double orderAmount) {
        this.orderAmount = orderAmount;
    }

    public OrderDetailAddress getAddress() {
        return address;
    }

    public void setAddress(OrderDetailAddress address) {
        this.address = address;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public long getFinnshedTime() {
        return finnshedTime;
    }

    public void setFinnshedTime(long finnshedTime) {
        this.finnshedTime = finnshedTime;
    }

    public String getShippingName() {
        return shippingName;
    }

    public void setShippingName(String shippingName) {
        this.shippingName = shippingName;
    }

    public String getShippingCode() {
        return shippingCode;
    }

    public void setShippingCode(String shippingCode) {
        this.shippingCode = shippingCode;
    }

    public int getShippingState() {
        return shippingState;
    }

    public void setShippingState(int shippingState) {
        this.shippingState = shippingState;
    }

    public int getOrderCouponAmount() {
        return orderCouponAmount;
    }

    public void setOrderCouponAmount(int orderCouponAmount) {
        this.orderCouponAmount = orderCouponAmount;
    }

    public List<OrderDetailOrderDetailVos> getOrderDetailVos() {
        return orderDetailVos;
    }

    public void setOrderDetailVos(List<OrderDetailOrderDetailVos> orderDetailVos) {
        this.orderDetailVos = orderDetailVos;
    }

    public List<OrderDetailOrderDetailVos> getOrderDetailListVo() {
        return orderDetailListVo;
    }

    public void setOrderDetailListVo(List<OrderDetailOrderDetailVos> orderDetailListVo) {
        this.orderDetailListVo = orderDetailListVo;
    }

    public String getOrderStateDesc() {
        return orderStateDesc;
    }

    public void setOrderStateDesc(String orderStateDesc) {
        this.orderStateDesc = orderStateDesc;
    }

    /**
     * Returns the state label for display. A non-empty orderStateDesc wins outright;
     * TextUtils.isEmpty treats null and the empty string alike, so either one falls through to the
     * numeric mapping.
     */
    public String getOrderStateString(Context context) {
        if (!TextUtils.isEmpty(orderStateDesc)) {
            return orderStateDesc;
        }
        // 0 marks no match; generated resource ids are nonzero, so it cannot collide with a real
        // string.
        int resid = 0;
        // For example, orderState 30 with a null orderStateDesc yields the receiving string
        // resource, while an unlisted code such as 50 leaves resid at 0.
        switch (orderState) {
            case 10:
                resid = com.allerel.R.string.pending_payment;
                break;
            case 20:
                resid = com.allerel.R.string.shipping;
                break;
            case 30:
                resid = com.allerel.R.string.receiving;
                break;
            case 40:
                resid = com.allerel.R.string.done;
                break;
            case 0:
                resid = com.allerel.R.string.canceled;
                break;
        }
        // Unmapped codes return an empty string before context is touched, so context is
        // dereferenced only when a resource id was found.
        if (resid == 0) {
            return "";
        }
        return context.getResources().getString(resid);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The runtime class check rejects null and subclasses.
        if (o == null || getClass() != o.getClass()) return false;

        OrderDetail that = (OrderDetail) o;

        if (orderSn != that.orderSn) return false;
        if (shippingFee != that.shippingFee) return false;
        if (orderState != that.orderState) return false;
        // Double.compare rather than == keeps equals in step with the doubleToLongBits hash below:
        // NaN equals NaN, and 0.0 differs from -0.0.
        if (Double.compare(that.orderAmount, orderAmount) != 0) return false;
        if (addTime != that.addTime) return false;
        if (finnshedTime != that.finnshedTime) return false;
        if (shippingState != that.shippingState) return false;
        if (orderCouponAmount != that.orderCouponAmount) return false;
        // The nested address and item lists are compared through their own equals, so an address
        // difference makes whole orders unequal.
        if (address != null ? !address.equals(that.address) : that.address != null) return false;
        if (shippingName != null ? !shippingName.equals(that.shippingName) : that.shippingName != null)
            return false;
        if (shippingCode != null ? !shippingCode.equals(that.shippingCode) : that.shippingCode != null)
            return false;
        if (orderDetailVos != null ? !orderDetailVos.equals(that.orderDetailVos) : that.orderDetailVos != null)
            return false;
        return orderDetailListVo != null ? orderDetailListVo.equals(that.orderDetailListVo) : that.orderDetailListVo == null;

    }

    @Override
    public int hashCode() {
        int result;
        // temp holds the raw IEEE bits of orderAmount so the double can be folded like a long.
        long temp;
        result = (int) (orderSn ^ (orderSn >>> 32));
        result = 31 * result + shippingFee;
        result = 31 * result + orderState;
        // For orderAmount 1.0 the bits are 0x3FF0000000000000. XOR with the upper half 0x3FF00000
        // and the int cast give 0x3FF00000.
        temp = Double.doubleToLongBits(orderAmount);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + (int) (addTime ^ (addTime >>> 32));
        result = 31 * result + (int) (finnshedTime ^ (finnshedTime >>> 32));
        result = 31 * result + (shippingName != null ? shippingName.hashCode() : 0);
        result = 31 * result + (shippingCode != null ? shippingCode.hashCode() : 0);
        result = 31 * result + shippingState;
        result = 31 * result + orderCouponAmount;
        // Hashing the lists visits every item's hashCode, so cost grows with the number of line
        // items.
        result = 31 * result + (orderDetailVos != null ? orderDetailVos.hashCode() : 0);
        result = 31 * result + (orderDetailListVo != null ? orderDetailListVo.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The nested address and lists print through their own toString; orderStateDesc is left
        // out of the text.
        return "OrderDetail{" +
                "orderSn=" + orderSn +
                ", shippingFee=" + shippingFee +
                ", orderState=" + orderState +
                ", orderAmount=" + orderAmount +
                ", address=" + address +
                ", addTime=" + addTime +
                ", finnshedTime=" + finnshedTime +
                ", shippingName='" + shippingName + '\'' +
                ", shippingCode='" + shippingCode + '\'' +
                ", shippingState=" + shippingState +
                ", orderCouponAmount=" + orderCouponAmount +
                ", orderDetailVos=" + orderDetailVos +
                ", orderDetailListVo=" + orderDetailListVo +
                '}';
    }
}
