/*
 * Carries the fields of a single coupon entry, with getters, setters and field-by-field value
 * semantics. Each of the eighteen fields is read and written only through its own accessor pair,
 * and no method derives one field from another. equals, hashCode and toString each walk the full
 * set of fields. Adding a field therefore means touching the constructor, the accessors and all
 * three of these methods together, so that equal objects keep hashing alike.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;

public class OrderCouponList extends AbstractBaseObj {
    /**
     * couponStart and couponEnd are strings kept alongside the long couponStartDate and
     * couponEndDate. Nothing in this class converts between them, so a setter on one leaves its
     * partner unchanged.
     */
    private String couponStart;
    private int couponType;
    private int couponState;
    private long couponEndDate;
    private int couponPrice;
    private String couponCode;
    private String couponUserId;
    private String couponDesc;
    private int couponUid;
    private long couponActiveDate;
    private int couponLimit;
    private int couponSid;
    private int couponIslimit;
    private String couponTitle;
    private String couponUserName;
    private long couponStartDate;
    private int couponPlus;
    private String couponEnd;

    /**
     * The no-argument constructor leaves every string null and every number zero. A bare instance
     * therefore equals any other bare instance and hashes to 0.
     */
    public OrderCouponList() {
    }

    /**
     * Arguments bind positionally in the same order as the field declarations. Ints and longs sit
     * next to each other, so a swapped pair of same-typed arguments compiles silently.
     */
    public OrderCouponList(String couponStart, int couponType, int couponState, long couponEndDate, int couponPrice, String couponCode, String couponUserId, String couponDesc, int couponUid, long couponActiveDate, int couponLimit, int couponSid, int couponIslimit, String couponTitle, String couponUserName, long couponStartDate, int couponPlus, String couponEnd) {
        this.couponStart = couponStart;
        this.couponType = couponType;
        this.couponState = couponState;
        this.couponEndDate = couponEndDate;
        this.couponPrice = couponPrice;
        this.couponCode = couponCode;
        this.couponUserId = couponUserId;
        this.couponDesc = couponDesc;
        this.couponUid = couponUid;
        this.couponActiveDate = couponActiveDate;
        this.couponLimit = couponLimit;
        this.couponSid = couponSid;
        this.couponIslimit = couponIslimit;
        this.couponTitle = couponTitle;
        this.couponUserName = couponUserName;
        this.couponStartDate = couponStartDate;
        this.couponPlus = couponPlus;
        this.couponEnd = couponEnd;
    }

    public String getCouponStart() {
        return couponStart;
    }

    public void setCouponStart(String couponStart) {
        this.couponStart = couponStart;
    }

    public int getCouponType() {
        return couponType;
    }

    /**
     * couponType and couponState are stored as raw ints with no range check; any value a caller
     * sets is kept and takes part in equals.
     */
    public void setCouponType(int couponType) {
        this.couponType = couponType;
    }

    public int getCouponState() {
        return couponState;
    }

    public void setCouponState(int couponState) {
        this.couponState = couponState;
    }

    public long getCouponEndDate() {
        return couponEndDate;
    }

    public void setCouponEndDate(long couponEndDate) {
        this.couponEndDate = couponEndDate;
    }

    public int getCouponPrice() {
        return couponPrice;
    }

    public void setCouponPrice(int couponPrice) {
        this.couponPrice = couponPrice;
    }

    public String getCouponCode() {
        return couponCode;
    }

    /**
     * couponCode is compared with String.equals, so case and surrounding spaces count toward
     * inequality.
     */
    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getCouponUserId() {
        return couponUserId;
    }

    public void setCouponUserId(String couponUserId) {
        this.couponUserId = couponUserId;
    }

    public String getCouponDesc() {
        return couponDesc;
    }

    public void setCouponDesc(String couponDesc) {
        this.couponDesc = couponDesc;
    }

    public int getCouponUid() {
        return couponUid;
    }

    public void setCouponUid(int couponUid) {
        this.couponUid = couponUid;
    }

    public long getCouponActiveDate() {
        return couponActiveDate;
    }

    public void setCouponActiveDate(long couponActiveDate) {
        this.couponActiveDate = couponActiveDate;
    }

    public int getCouponLimit() {
        return couponLimit;
    }

    public void setCouponLimit(int couponLimit) {
        this.couponLimit = couponLimit;
    }

    public int getCouponSid() {
        return couponSid;
    }

    public void setCouponSid(int couponSid) {
        this.couponSid = couponSid;
    }

    public int getCouponIslimit() {
        return couponIslimit;
    }

    /**
     * couponIslimit and couponLimit are separate ints; setting one does not change the other.
     */
    public void setCouponIslimit(int couponIslimit) {
        this.couponIslimit = couponIslimit;
    }

    public String getCouponTitle() {
        return couponTitle;
    }

    public void setCouponTitle(String couponTitle) {
        this.couponTitle = couponTitle;
    }

    public String getCouponUserName() {
        return couponUserName;
    }

    public void setCouponUserName(String couponUserName) {
        this.couponUserName = couponUserName;
    }

    public long getCouponStartDate() {
        return couponStartDate;
    }

    public void setCouponStartDate(long couponStartDate) {
        this.couponStartDate = couponStartDate;
    }

    public int getCouponPlus() {
        return couponPlus;
    }

    public void setCouponPlus(int couponPlus) {
        this.couponPlus = couponPlus;
    }

    public String getCouponEnd() {
        return couponEnd;
    }

    public void setCouponEnd(String couponEnd) {
        this.couponEnd = couponEnd;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The runtime class check rejects null and any subclass, so equality holds only between
        // two OrderCouponList instances.
        if (o == null || getClass() != o.getClass()) return false;

        OrderCouponList that = (OrderCouponList) o;

        // Primitive fields are compared first; the first mismatch returns false without looking at
        // the remaining fields.
        if (couponType != that.couponType) return false;
        if (couponState != that.couponState) return false;
        if (couponEndDate != that.couponEndDate) return false;
        if (couponPrice != that.couponPrice) return false;
        if (couponUid != that.couponUid) return false;
        if (couponActiveDate != that.couponActiveDate) return false;
        if (couponLimit != that.couponLimit) return false;
        if (couponSid != that.couponSid) return false;
        if (couponIslimit != that.couponIslimit) return false;
        if (couponStartDate != that.couponStartDate) return false;
        if (couponPlus != that.couponPlus) return false;
        // Each string comparison treats two nulls as equal and a null against a non-null as
        // unequal, which matches the null-to-zero choice in hashCode.
        if (couponStart != null ? !couponStart.equals(that.couponStart) : that.couponStart != null)
            return false;
        if (couponCode != null ? !couponCode.equals(that.couponCode) : that.couponCode != null)
            return false;
        if (couponUserId != null ? !couponUserId.equals(that.couponUserId) : that.couponUserId != null)
            return false;
        if (couponDesc != null ? !couponDesc.equals(that.couponDesc) : that.couponDesc != null)
            return false;
        if (couponTitle != null ? !couponTitle.equals(that.couponTitle) : that.couponTitle != null)
            return false;
        if (couponUserName != null ? !couponUserName.equals(that.couponUserName) : that.couponUserName != null)
            return false;
        // The last string field decides the result directly, returning true only once all earlier
        // checks have passed.
        return couponEnd != null ? couponEnd.equals(that.couponEnd) : that.couponEnd == null;

    }

    @Override
    public int hashCode() {
        // Uses the 31-multiplier accumulation over every field in declaration order. A null string
        // contributes 0, and int fields are added as they are.
        int result = couponStart != null ? couponStart.hashCode() : 0;
        result = 31 * result + couponType;
        result = 31 * result + couponState;
        // A long is folded into an int by XOR-ing its upper 32 bits into the lower 32. For
        // example, 0x100000002 gives 0x100000002 ^ 0x1 = 0x100000003, whose int cast is 3.
        result = 31 * result + (int) (couponEndDate ^ (couponEndDate >>> 32));
        result = 31 * result + couponPrice;
        result = 31 * result + (couponCode != null ? couponCode.hashCode() : 0);
        result = 31 * result + (couponUserId != null ? couponUserId.hashCode() : 0);
        result = 31 * result + (couponDesc != null ? couponDesc.hashCode() : 0);
        result = 31 * result + couponUid;
        result = 31 * result + (int) (couponActiveDate ^ (couponActiveDate >>> 32));
        result = 31 * result + couponLimit;
        result = 31 * result + couponSid;
        result = 31 * result + couponIslimit;
        result = 31 * result + (couponTitle != null ? couponTitle.hashCode() : 0);
        result = 31 * result + (couponUserName != null ? couponUserName.hashCode() : 0);
        result = 31 * result + (int) (couponStartDate ^ (couponStartDate >>> 32));
        result = 31 * result + couponPlus;
        // The int arithmetic may overflow and wrap; only agreement with equals matters, not the
        // sign or size of the result.
        result = 31 * result + (couponEnd != null ? couponEnd.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Builds a debug string listing all fields. String values are wrapped in single quotes,
        // and null prints as the word null.
        return "OrderCouponList{" +
                "couponStart='" + couponStart + '\'' +
                ", couponType=" + couponType +
                ", couponState=" + couponState +
                ", couponEndDate=" + couponEndDate +
                ", couponPrice=" + couponPrice +
                ", couponCode='" + couponCode + '\'' +
                ", couponUserId='" + couponUserId + '\'' +
                ", couponDesc='" + couponDesc + '\'' +
                ", couponUid=" + couponUid +
                ", couponActiveDate=" + couponActiveDate +
                ", couponLimit=" + couponLimit +
                ", couponSid=" + couponSid +
                ", couponIslimit=" + couponIslimit +
                ", couponTitle='" + couponTitle + '\'' +
                ", couponUserName='" + couponUserName + '\'' +
                ", couponStartDate=" + couponStartDate +
                ", couponPlus=" + couponPlus +
                ", couponEnd='" + couponEnd + '\'' +
                '}';
    }
}
