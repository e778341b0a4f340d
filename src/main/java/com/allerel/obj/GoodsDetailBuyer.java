/*
 * Holds the buyer record attached to a product as an xUtils entity in the GoodsDetailBuyer table,
 * keyed by a caller-supplied string buyerId. Its goodsId column is declared @Foreign and is the
 * column that GoodsDetail's buyer @Finder matches against. The class only carries values:
 * constructors and setters fill the ten fields and getters read them. equals, hashCode and
 * toString each cover all ten fields.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

//卖家活动的vo
@Table (name = "GoodsDetailBuyer")
public class GoodsDetailBuyer extends AbstractBaseObj {

    // A string primary key with @NoAutoIncrement, so the stored value is exactly what the caller
    // sets, never one the database generates.
    @Id(column = "_id") @NoAutoIncrement private String buyerId;//id
    // Links this row to its product; GoodsDetail finds the buyer by matching its own _id against
    // this column.
    @Foreign(column = "goodsId",foreign = "goodsId") private String goodsId;   //商品ID
    @Column(column = "buyerAvatar")     private String buyerAvatar;     //图像
    @Column(column = "buyerMoney")     private int buyerMoney;     //金额
    @Column(column = "buyerLevel")      private String buyerLevel;     // 等级
    @Column(column = "buyerPhone")      private String buyerPhone;     // 电话
    @Column(column = "buyerNickname")   private String buyerNickname;     // 昵称
    @Column(column = "buyerNum")        private int buyerNum;     // 编号
    @Column(column = "buyerSales")      private int buyerSales;     // 销量
    @Column(column = "buyerRealname")   private String buyerRealname;     // 真实姓名


    // Required so xUtils can create an instance before filling its columns.
    public GoodsDetailBuyer(){}

    // Stores every value as given, without checks; nulls are allowed for the string fields and are
    // handled by equals and hashCode.
    public GoodsDetailBuyer(String buyerId, String goodsId, String buyerAvatar, int buyerMoney, String buyerLevel, String buyerPhone, String buyerNickname, int buyerNum, int buyerSales, String buyerRealname) {
        this.buyerId = buyerId;
        this.goodsId = goodsId;
        this.buyerAvatar = buyerAvatar;
        this.buyerMoney = buyerMoney;
        this.buyerLevel = buyerLevel;
        this.buyerPhone = buyerPhone;
        this.buyerNickname = buyerNickname;
        this.buyerNum = buyerNum;
        this.buyerSales = buyerSales;
        this.buyerRealname = buyerRealname;
    }

    // Returns true only for another GoodsDetailBuyer of exactly this class whose ten fields all
    // match.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GoodsDetailBuyer that = (GoodsDetailBuyer) o;

        // The int fields are checked first with ==, which is cheaper than the string comparisons
        // that follow.
        if (buyerMoney != that.buyerMoney) return false;
        if (buyerNum != that.buyerNum) return false;
        if (buyerSales != that.buyerSales) return false;
        // Null-safe string match: two nulls count as equal, a null against a non-null does not.
        if (buyerId != null ? !buyerId.equals(that.buyerId) : that.buyerId != null) return false;
        if (goodsId != null ? !goodsId.equals(that.goodsId) : that.goodsId != null) return false;
        if (buyerAvatar != null ? !buyerAvatar.equals(that.buyerAvatar) : that.buyerAvatar != null)
            return false;
        if (buyerLevel != null ? !buyerLevel.equals(that.buyerLevel) : that.buyerLevel != null)
            return false;
        if (buyerPhone != null ? !buyerPhone.equals(that.buyerPhone) : that.buyerPhone != null)
            return false;
        if (buyerNickname != null ? !buyerNickname.equals(that.buyerNickname) : that.buyerNickname != null)
            return false;
        // The negated final test becomes the result, true only when buyerRealname also matches.
        return !(buyerRealname != null ? !buyerRealname.equals(that.buyerRealname) : that.buyerRealname != null);
    }

    public String getBuyerAvatar() {
        return buyerAvatar;
    }

    public String getBuyerId() {
        return buyerId;
    }

    public String getBuyerLevel() {
        return buyerLevel;
    }

    public int getBuyerMoney() {
        return buyerMoney;
    }

    public String getBuyerNickname() {
        return buyerNickname;
    }

    public int getBuyerNum() {
        return buyerNum;
    }

    public String getBuyerPhone() {
        return buyerPhone;
    }

    public String getBuyerRealname() {
        return buyerRealname;
    }

    public int getBuyerSales() {
        return buyerSales;
    }

    public String getGoodsId() {
        return goodsId;
    }

    // Uses the same ten fields as equals, with nulls counting as 0. Example: a buyer whose fields
    // are all null or zero hashes to 0. If only buyerMoney is 1, the result is 1 after it is added
    // and then is multiplied by 31 in each of the six later steps, giving 31^6 = 887503681.
    @Override
    public int hashCode() {
        int result = buyerId != null ? buyerId.hashCode() : 0;
        result = 31 * result + (goodsId != null ? goodsId.hashCode() : 0);
        result = 31 * result + (buyerAvatar != null ? buyerAvatar.hashCode() : 0);
        result = 31 * result + buyerMoney;
        result = 31 * result + (buyerLevel != null ? buyerLevel.hashCode() : 0);
        result = 31 * result + (buyerPhone != null ? buyerPhone.hashCode() : 0);
        result = 31 * result + (buyerNickname != null ? buyerNickname.hashCode() : 0);
        result = 31 * result + buyerNum;
        result = 31 * result + buyerSales;
        result = 31 * result + (buyerRealname != null ? buyerRealname.hashCode() : 0);
        return result;
    }

    public void setBuyerAvatar(String buyerAvatar) {
        this.buyerAvatar = buyerAvatar;
    }

    public void setBuyerId(String buyerId) {
        this.buyerId = buyerId;
    }

    public void setBuyerLevel(String buyerLevel) {
        this.buyerLevel = buyerLevel;
    }

    public void setBuyerMoney(int buyerMoney) {
        this.buyerMoney = buyerMoney;
    }

    public void setBuyerNickname(String buyerNickname) {
        this.buyerNickname = buyerNickname;
    }

    public void setBuyerNum(int buyerNum) {
        this.buyerNum = buyerNum;
    }

    public void setBuyerPhone(String buyerPhone) {
        this.buyerPhone = buyerPhone;
    }

    public void setBuyerRealname(String buyerRealname) {
        this.buyerRealname = buyerRealname;
    }

    public void setBuyerSales(int buyerSales) {
        this.buyerSales = buyerSales;
    }

    // Changing goodsId moves this buyer to another product's @Finder lookup and changes its hash
    // code.
    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    // Prints all ten fields, including buyerPhone and buyerRealname; null strings appear as null
    // inside the quotes.
    @Override
    public String toString() {
        return "GoodsDetailBuyer{" +
                "buyerId='" + buyerId + '\'' +
                ", goodsId='" + goodsId + '\'' +
                ", buyerAvatar='" + buyerAvatar + '\'' +
                ", buyerMoney=" + buyerMoney +
                ", buyerLevel='" + buyerLevel + '\'' +
                ", buyerPhone='" + buyerPhone + '\'' +
                ", buyerNickname='" + buyerNickname + '\'' +
                ", buyerNum=" + buyerNum +
                ", buyerSales=" + buyerSales +
                ", buyerRealname='" + buyerRealname + '\'' +
                '}';
    }
}
