/*
 * Maps one cash ledger entry to the xUtils table CashItemList, keyed by a hand-assigned int id in
 * column _id. Its cashId column is the value that Cash's itemList finder matches against the
 * parent's _id, so the link holds only when cashId is set to the owning Cash id. Amounts are
 * doubles, and times are kept both as a long (addTime) and as strings (displayTime, updateTime).
 * equals and hashCode cover all twelve fields, the key included.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "CashItemList")
public class CashItemList extends AbstractBaseObj {
    /**
     * NoAutoIncrement: the caller supplies the id; the database will not generate one.
     */
    @Id(column = "_id")
    @NoAutoIncrement
    private int id;
    /**
     * Declared foreign so xUtils treats it as a link to a cashId column; Cash finds its items by
     * comparing this value with its own _id.
     */
    @Foreign(column = "cashId", foreign = "cashId")
    private long cashId;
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
    /**
     * Kept as a String, unlike addTime which is a long, so the two times cannot be compared
     * without parsing.
     */
    @Column(column = "updateTime")
    private String updateTime;
    @Column(column = "account")
    private String account;
    @Column(column = "addTime")
    private long addTime;
    @Column(column = "accountType")
    private int accountType;
    /**
     * Stored as free text; no format is checked here.
     */
    @Column(column = "ip")
    private String ip;
    public CashItemList() {
    }

    /**
     * Parameters follow field order, id first and ip last; no value is checked.
     */
    public CashItemList(int id, long cashId, double balance, String displayTime, String accountId, String remark, String statusStr, String updateTime, String account, long addTime, int accountType, String ip) {
        this.id = id;
        this.cashId = cashId;
        this.balance = balance;
        this.displayTime = displayTime;
        this.accountId = accountId;
        this.remark = remark;
        this.statusStr = statusStr;
        this.updateTime = updateTime;
        this.account = account;
        this.addTime = addTime;
        this.accountType = accountType;
        this.ip = ip;
    }

    public String getAccount() {
        return account;
    }

    public String getAccountId() {
        return accountId;
    }

    public int getAccountType() {
        return accountType;
    }

    public long getAddTime() {
        return addTime;
    }

    public double getBalance() {
        return balance;
    }

    public long getCashId() {
        return cashId;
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

    public String getRemark() {
        return remark;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setCashId(long cashId) {
        this.cashId = cashId;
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

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // cashId is printed inside quotes even though it is a number, so the output reads like a
        // string field.
        return "CashItemList{" +
                "id=" + id +
                ", cashId='" + cashId + '\'' +
                ", balance=" + balance +
                ", displayTime='" + displayTime + '\'' +
                ", accountId='" + accountId + '\'' +
                ", remark='" + remark + '\'' +
                ", statusStr='" + statusStr + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", account='" + account + '\'' +
                ", addTime=" + addTime +
                ", accountType=" + accountType +
                ", ip='" + ip + '\'' +
                '}';
    }

    /**
     * Primitive fields are compared first, then the strings; a null string equals only another
     * null, and the first mismatch returns false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CashItemList that = (CashItemList) o;

        if (id != that.id) return false;
        if (cashId != that.cashId) return false;
        // Double.compare makes NaN equal to NaN and separates 0.0 from -0.0, consistent with
        // doubleToLongBits in hashCode.
        if (Double.compare(that.balance, balance) != 0) return false;
        if (addTime != that.addTime) return false;
        if (accountType != that.accountType) return false;
        if (displayTime != null ? !displayTime.equals(that.displayTime) : that.displayTime != null)
            return false;
        if (accountId != null ? !accountId.equals(that.accountId) : that.accountId != null)
            return false;
        if (remark != null ? !remark.equals(that.remark) : that.remark != null) return false;
        if (statusStr != null ? !statusStr.equals(that.statusStr) : that.statusStr != null)
            return false;
        if (updateTime != null ? !updateTime.equals(that.updateTime) : that.updateTime != null)
            return false;
        if (account != null ? !account.equals(that.account) : that.account != null) return false;
        return !(ip != null ? !ip.equals(that.ip) : that.ip != null);

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // The int id seeds the hash as is; longs are folded by XORing their high 32 bits into the
        // low ones, and each further field is added after multiplying by 31.
        result = id;
        result = 31 * result + (int) (cashId ^ (cashId >>> 32));
        // The double's raw bits are folded like a long: for balance 1.0 the bits are
        // 0x3FF0000000000000, giving 0x3FF00000 ^ 0 = 0x3FF00000.
        temp = Double.doubleToLongBits(balance);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (displayTime != null ? displayTime.hashCode() : 0);
        result = 31 * result + (accountId != null ? accountId.hashCode() : 0);
        result = 31 * result + (remark != null ? remark.hashCode() : 0);
        result = 31 * result + (statusStr != null ? statusStr.hashCode() : 0);
        result = 31 * result + (updateTime != null ? updateTime.hashCode() : 0);
        result = 31 * result + (account != null ? account.hashCode() : 0);
        result = 31 * result + (int) (addTime ^ (addTime >>> 32));
        result = 31 * result + accountType;
        result = 31 * result + (ip != null ? ip.hashCode() : 0);
        return result;
    }

}
