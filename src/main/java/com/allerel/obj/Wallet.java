/*
 * Holds one user's wallet account as a row of the xUtils table Wallet, keyed by accountId:
 * balances, Alipay and WeChat payout details, the last payout account type and the account state.
 * The password and SMS code ride along as @Transient fields, so they travel with the object but
 * are left out of the table. equals and hashCode use every one of the fourteen fields, the two
 * transient ones included, and toString prints all of them.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

@Table(name = "Wallet")
public class Wallet extends AbstractBaseObj {

    /**
     * String primary key that the database does not generate, so it must be filled before a save.
     */
    @Id
    @NoAutoIncrement
    private String accountId; // ID
    /**
     * balance and accountBalance are separate doubles; nothing in this class keeps them in step.
     */
    @Column(column = "balance")
    private double balance; // 余额
    @Column(column = "wxName")
    private String wxName; // 微信昵称
    /**
     * updateTime is text while addTime is a long, so the two cannot be compared without converting
     * one of them.
     */
    @Column(column = "updateTime")
    private String updateTime; // 最后修改时间
    @Column(column = "alipayName")
    private String alipayName; // 支付宝真实姓名
    @Column(column = "userId")
    private String userId; // 用户ID
    @Column(column = "alipayAccount")
    private String alipayAccount; // 支付宝账号
    @Column(column = "addTime")
    private long addTime; // 创建时间
    @Column(column = "wxAccount")
    private String wxAccount; // 微信账号
    @Column(column = "accountBalance")
    private double accountBalance; // 账户余额
    @Column(column = "lastAccountType")
    private String lastAccountType; // 最后一次转出账号类型
    // 账户状态
    @Column(column = "accountState")
    private int accountState;



    @Transient
    private String userPassword; // 用户密码
    @Transient
    private String code; // 短信验证码

    /**
     * Empty constructor; the object is then filled field by field through the setters.
     */
    public Wallet() {
    }

    /**
     * Takes every field in declaration order; several neighbouring parameters are Strings, so
     * swapping two of them still compiles.
     */
    public Wallet(String accountId, double balance, String wxName, String updateTime, String alipayName, String userId, String alipayAccount, long addTime, String wxAccount, double accountBalance, String lastAccountType, int accountState, String userPassword, String code) {
        this.accountId = accountId;
        this.balance = balance;
        this.wxName = wxName;
        this.updateTime = updateTime;
        this.alipayName = alipayName;
        this.userId = userId;
        this.alipayAccount = alipayAccount;
        this.addTime = addTime;
        this.wxAccount = wxAccount;
        this.accountBalance = accountBalance;
        this.lastAccountType = lastAccountType;
        this.accountState = accountState;
        this.userPassword = userPassword;
        this.code = code;
    }

    /**
     * Two wallets are equal only when their classes match exactly, so a subclass never equals a
     * Wallet, and all fourteen fields agree. Doubles go through Double.compare, so NaN equals NaN
     * but 0.0 and -0.0 differ; strings compare null-safely, with two nulls counting as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Wallet wallet = (Wallet) o;

        if (Double.compare(wallet.balance, balance) != 0) return false;
        if (addTime != wallet.addTime) return false;
        if (Double.compare(wallet.accountBalance, accountBalance) != 0) return false;
        if (accountState != wallet.accountState) return false;
        if (accountId != null ? !accountId.equals(wallet.accountId) : wallet.accountId != null) return false;
        if (wxName != null ? !wxName.equals(wallet.wxName) : wallet.wxName != null) return false;
        if (updateTime != null ? !updateTime.equals(wallet.updateTime) : wallet.updateTime != null) return false;
        if (alipayName != null ? !alipayName.equals(wallet.alipayName) : wallet.alipayName != null) return false;
        if (userId != null ? !userId.equals(wallet.userId) : wallet.userId != null) return false;
        if (alipayAccount != null ? !alipayAccount.equals(wallet.alipayAccount) : wallet.alipayAccount != null)
            return false;
        if (wxAccount != null ? !wxAccount.equals(wallet.wxAccount) : wallet.wxAccount != null) return false;
        if (lastAccountType != null ? !lastAccountType.equals(wallet.lastAccountType) : wallet.lastAccountType != null)
            return false;
        if (userPassword != null ? !userPassword.equals(wallet.userPassword) : wallet.userPassword != null)
            return false;
        // After every other field has matched, code alone decides the result.
        return code != null ? code.equals(wallet.code) : wallet.code == null;

    }

    public double getAccountBalance() {
        return accountBalance;
    }

    public String getAccountId() {
        return accountId;
    }

    public int getAccountState() {
        return accountState;
    }

    public long getAddTime() {
        return addTime;
    }

    public String getAlipayAccount() {
        return alipayAccount;
    }

    public String getAlipayName() {
        return alipayName;
    }

    public double getBalance() {
        return balance;
    }

    public String getCode() {
        return code;
    }

    public String getLastAccountType() {
        return lastAccountType;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public String getWxAccount() {
        return wxAccount;
    }

    public String getWxName() {
        return wxName;
    }



    /**
     * Built from the same fields as equals, so equal wallets hash alike; each step is result = 31
     * * result + fieldHash, with null giving 0. Every field is mutable and changing one moves the
     * hash, so a wallet must not be changed while it is in a HashSet or is a HashMap key.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        result = accountId != null ? accountId.hashCode() : 0;
        // A double is folded to an int through its raw bits, XOR-ing the high 32 bits with the low
        // 32: 1.0 has bits 0x3FF0000000000000, giving 0x3FF00000. doubleToLongBits treats NaN and
        // -0.0 the same way Double.compare does, which keeps the hash in line with equals.
        temp = Double.doubleToLongBits(balance);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (wxName != null ? wxName.hashCode() : 0);
        result = 31 * result + (updateTime != null ? updateTime.hashCode() : 0);
        result = 31 * result + (alipayName != null ? alipayName.hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (alipayAccount != null ? alipayAccount.hashCode() : 0);
        // The long addTime is folded the same way; for a value such as 5 the high half is 0, so it
        // adds 5.
        result = 31 * result + (int) (addTime ^ (addTime >>> 32));
        result = 31 * result + (wxAccount != null ? wxAccount.hashCode() : 0);
        temp = Double.doubleToLongBits(accountBalance);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (lastAccountType != null ? lastAccountType.hashCode() : 0);
        result = 31 * result + accountState;
        result = 31 * result + (userPassword != null ? userPassword.hashCode() : 0);
        result = 31 * result + (code != null ? code.hashCode() : 0);
        return result;
    }

    public void setAccountBalance(double accountBalance) {
        this.accountBalance = accountBalance;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAccountState(int accountState) {
        this.accountState = accountState;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setAlipayAccount(String alipayAccount) {
        this.alipayAccount = alipayAccount;
    }

    public void setAlipayName(String alipayName) {
        this.alipayName = alipayName;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLastAccountType(String lastAccountType) {
        this.lastAccountType = lastAccountType;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public void setWxAccount(String wxAccount) {
        this.wxAccount = wxAccount;
    }

    public void setWxName(String wxName) {
        this.wxName = wxName;
    }


    /**
     * Prints every field, the transient password and code included, as Wallet{accountId='a1',
     * balance=2.5, ...}; a null string shows as 'null' inside the quotes.
     */
    @Override public String toString() {
        return "Wallet{" +
                "accountId='" + accountId + '\'' +
                ", balance=" + balance +
                ", wxName='" + wxName + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", alipayName='" + alipayName + '\'' +
                ", userId='" + userId + '\'' +
                ", alipayAccount='" + alipayAccount + '\'' +
                ", addTime=" + addTime +
                ", wxAccount='" + wxAccount + '\'' +
                ", accountBalance=" + accountBalance +
                ", lastAccountType='" + lastAccountType + '\'' +
                ", accountState=" + accountState +
                ", userPassword='" + userPassword + '\'' +
                ", code='" + code + '\'' +
                '}';
    }

}
