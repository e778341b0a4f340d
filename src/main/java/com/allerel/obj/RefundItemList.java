/*
 * Holds one refund record and maps it to the RefundItemList table through xUtils DbUtils
 * annotations, with a getter and a setter for each column. Value equality and hashing use the same
 * ten fields and leave out outRefundId, so two rows that differ only in that link compare equal
 * and hash alike. The no-argument constructor leaves every field at its default value, while the
 * full constructor sets all eleven at once.
 */
package com.allerel.obj;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="RefundItemList")
public class RefundItemList {
    @Id(column = "_id")
    @NoAutoIncrement
    private int id;

    /**
     * Stored as a foreign column named outRefundId; it is the only mapped field that equals,
     * hashCode and toString do not use.
     */
    @Foreign(column = "outRefundId", foreign = "outRefundId")
    private long outRefundId;

    @Column(column = "refundId")
    private long refundId;

    @Column(column = "balance")
    private double balance;

    @Column(column = "displayTime")
    private String displayTime;

    @Column(column = "accountId")
    private String accountId;

    @Column(column = "remark")
    private String remark;

    @Column(column = "statusStr")
    private String statusStr;

    @Column(column = "addTime")
    private long addTime;

    @Column(column = "orderSn")
    private String orderSn;

    @Column(column = "ip")
    private String ip;

    public String getAccountId() {
        return accountId;
    }

    public long getAddTime() {
        return addTime;
    }

    public double getBalance() {
        return balance;
    }

    public String getDisplayTime() {
        return displayTime;
    }

    public int getId() {
        return id;
    }

    public String getIp() {
        return ip;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public long getOutRefundId() {
        return outRefundId;
    }

    public long getRefundId() {
        return refundId;
    }

    public String getRemark() {
        return remark;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public void setOutRefundId(long outRefundId) {
        this.outRefundId = outRefundId;
    }

    public void setRefundId(long refundId) {
        this.refundId = refundId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }


    /**
     * Compares every field except outRefundId: primitives by value, and strings with a null-safe
     * check where two nulls count as equal but null and "" do not.
     */
    @Override
	public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RefundItemList that = (RefundItemList) o;

        if (id != that.id) return false;
        if (refundId != that.refundId) return false;
        // Double.compare rather than == keeps equals in step with doubleToLongBits in hashCode:
        // NaN equals NaN, while 0.0 and -0.0 are unequal.
        if (Double.compare(that.balance, balance) != 0) return false;
        if (addTime != that.addTime) return false;
        if (displayTime != null ? !displayTime.equals(that.displayTime) : that.displayTime != null)
            return false;
        if (accountId != null ? !accountId.equals(that.accountId) : that.accountId != null)
            return false;
        if (remark != null ? !remark.equals(that.remark) : that.remark != null) return false;
        if (statusStr != null ? !statusStr.equals(that.statusStr) : that.statusStr != null)
            return false;
        if (orderSn != null ? !orderSn.equals(that.orderSn) : that.orderSn != null) return false;
        // The last string check is negated so that it returns true exactly when ip matches,
        // including when both values are null.
        return !(ip != null ? !ip.equals(that.ip) : that.ip != null);

    }
	
	/**
	 * Uses the usual 31-multiplier scheme over only the fields that equals compares, so equal
	 * objects always get equal hashes; a null string adds 0.
	 */
	@Override
	public int hashCode() {
		long temp;
		// id is an int, so this always starts from 0
		int result = id ^ (id >>> 32);
		// Folds the 64-bit value into 32 bits by xoring its high and low halves: refundId
		// 4294967297 has 1 in each half, so it folds to 0.
		result = 31 * result + (int) (refundId ^ (refundId >>> 32));
		// The balance is hashed by its raw bit pattern, which is then folded the same way as the
		// long fields.
		temp = Double.doubleToLongBits(balance);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + (displayTime != null ? displayTime.hashCode() : 0);
		result = 31 * result + (accountId != null ? accountId.hashCode() : 0);
		result = 31 * result + (remark != null ? remark.hashCode() : 0);
		result = 31 * result + (statusStr != null ? statusStr.hashCode() : 0);
		result = 31 * result + (int) (addTime ^ (addTime >>> 32));
		result = 31 * result + (orderSn != null ? orderSn.hashCode() : 0);
		result = 31 * result + (ip != null ? ip.hashCode() : 0);
		return result;
	}

    @Override
    public String toString() {
        return "RefundItemList{" +
                "id=" + id +
                ", refundId='" + refundId + '\'' +
                ", balance=" + balance +
                ", displayTime='" + displayTime + '\'' +
                ", accountId='" + accountId + '\'' +
                ", remark='" + remark + '\'' +
                ", statusStr='" + statusStr + '\'' +
                ", addTime=" + addTime +
                ", orderSn='" + orderSn + '\'' +
                ", ip='" + ip + '\'' +
                '}';
    }

    public RefundItemList() {

    }

    /**
     * Argument order differs from field order: refundId comes before outRefundId, and both are
     * long, so swapped arguments still compile.
     */
    public RefundItemList(int id, long refundId, long outRefundId, double balance, String displayTime, String accountId, String remark, String statusStr, long addTime, String orderSn, String ip) {
        this.id = id;
        this.refundId = refundId;
        this.balance = balance;
        this.displayTime = displayTime;
        this.accountId = accountId;
        this.remark = remark;
        this.statusStr = statusStr;
        this.addTime = addTime;
        this.orderSn = orderSn;
        this.ip = ip;
        this.outRefundId = outRefundId;
    }
}
