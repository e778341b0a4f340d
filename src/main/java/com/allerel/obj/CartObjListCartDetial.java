/*
 * Maps one cart detail row to the xUtils table CartObjListCartDetial, with specialId as the
 * hand-assigned primary key in column _id and goodsId declared as a foreign column. Instances are
 * filled through the full constructor or the setters and read back through getters, none of which
 * validate or convert values. equals, hashCode and toString all work over the same ten fields and
 * leave specialId out, so comparison and hashing ignore the row key.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "CartObjListCartDetial")
public class CartObjListCartDetial extends AbstractBaseObj {
    /**
     * Primary key stored in column _id; with NoAutoIncrement the database does not generate it, so
     * the caller must set a distinct value before saving.
     */
    @Id(column = "_id")
    @NoAutoIncrement
	private long specialId;
    /**
     * Distinct from the primary key; it is a plain column with no constraint declared here.
     */
    @Column(column = "cartDetialId")
    private long cartDetialId;
    @Column(column = "specialColor")
    private String specialColor;
    @Column(column = "specialArtno")
    private String specialArtno;
    @Column(column = "updateTime")
    private long updateTime;
    @Column(column = "reason")
    private int reason;
    /**
     * Stored in the goodsId column and declared to xUtils as a foreign reference to a goodsId
     * column elsewhere.
     */
    @Foreign(column = "goodsId", foreign = "goodsId")
    private long goodsId;
    @Column(column = "specialSize")
    private String specialSize;
    @Column(column = "specialStorage")
    private int specialStorage;
    @Column(column = "detialCount")
    private int detialCount;
    @Column(column = "addTime")
    private long addTime;

    public CartObjListCartDetial() {
    }

    /**
     * Parameters follow a different order from the fields: specialId comes last, after addTime.
     * Several neighbouring arguments share a type (long or int), so a swapped argument still
     * compiles.
     */
    public CartObjListCartDetial(long cartDetialId, String specialColor, String specialArtno, long updateTime, int reason, long goodsId, String specialSize, int specialStorage, int detialCount, long addTime, long specialId) {
        this.cartDetialId = cartDetialId;
        this.specialColor = specialColor;
        this.specialArtno = specialArtno;
        this.updateTime = updateTime;
        this.reason = reason;
        this.goodsId = goodsId;
        this.specialSize = specialSize;
        this.specialStorage = specialStorage;
        this.detialCount = detialCount;
        this.addTime = addTime;
        this.specialId = specialId;
    }

    public long getAddTime() {
        return addTime;
    }

    public long getCartDetialId() {
        return cartDetialId;
    }

    public int getDetialCount() {
        return detialCount;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public int getReason() {
        return reason;
    }

    public String getSpecialArtno() {
        return specialArtno;
    }

    public String getSpecialColor() {
        return specialColor;
    }

    public String getSpecialSize() {
        return specialSize;
    }

    public long getSpecialId() {
        return specialId;
    }

    public int getSpecialStorage() {
        return specialStorage;
    }

    /**
     * Declared to return Object, so the long is autoboxed to a Long; callers must cast or unbox it
     * before doing arithmetic.
     */
    public Object getUpdateTime() {
        return updateTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setCartDetialId(long cartDetialId) {
        this.cartDetialId = cartDetialId;
    }

    public void setDetialCount(int detialCount) {
        this.detialCount = detialCount;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public void setSpecialArtno(String specialArtno) {
        this.specialArtno = specialArtno;
    }

    public void setSpecialColor(String specialColor) {
        this.specialColor = specialColor;
    }

    public void setSpecialSize(String specialSize) {
        this.specialSize = specialSize;
    }

    public void setSpecialId(long specialId) {
        this.specialId = specialId;
    }

    public void setSpecialStorage(int specialStorage) {
        this.specialStorage = specialStorage;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // Output lists the same fields as equals and omits specialId.
        return "CartObjListCartDetial{" +
                "cartDetialId=" + cartDetialId +
                ", specialColor='" + specialColor + '\'' +
                ", specialArtno='" + specialArtno + '\'' +
                ", updateTime=" + updateTime +
                ", reason=" + reason +
                ", goodsId=" + goodsId +
                ", specialSize='" + specialSize + '\'' +
                ", specialStorage=" + specialStorage +
                ", detialCount=" + detialCount +
                ", addTime=" + addTime +
                '}';
    }

    /**
     * Two objects are equal when all ten non-key fields match, and a null string matches only
     * another null. Two rows with different specialId but the same content therefore compare
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CartObjListCartDetial that = (CartObjListCartDetial) o;

        if (cartDetialId != that.cartDetialId) return false;
        if (updateTime != that.updateTime) return false;
        if (reason != that.reason) return false;
        if (goodsId != that.goodsId) return false;
        if (specialStorage != that.specialStorage) return false;
        if (detialCount != that.detialCount) return false;
        if (addTime != that.addTime) return false;
        if (specialColor != null ? !specialColor.equals(that.specialColor) : that.specialColor != null)
            return false;
        if (specialArtno != null ? !specialArtno.equals(that.specialArtno) : that.specialArtno != null)
            return false;
        return !(specialSize != null ? !specialSize.equals(that.specialSize) : that.specialSize != null);

    }

    @Override
    public int hashCode() {
        // Each long is folded to an int by XORing its upper 32 bits into its lower ones, e.g.
        // 0x100000002 becomes 2 ^ 1 = 3. Results are chained with the multiplier 31 over exactly
        // the fields equals checks, so equal objects get equal hashes.
        int result = (int) (cartDetialId ^ (cartDetialId >>> 32));
        result = 31 * result + (specialColor != null ? specialColor.hashCode() : 0);
        result = 31 * result + (specialArtno != null ? specialArtno.hashCode() : 0);
        result = 31 * result + (int) (updateTime ^ (updateTime >>> 32));
        result = 31 * result + reason;
        result = 31 * result + (int) (goodsId ^ (goodsId >>> 32));
        result = 31 * result + (specialSize != null ? specialSize.hashCode() : 0);
        result = 31 * result + specialStorage;
        result = 31 * result + detialCount;
        result = 31 * result + (int) (addTime ^ (addTime >>> 32));
        return result;
    }
}
