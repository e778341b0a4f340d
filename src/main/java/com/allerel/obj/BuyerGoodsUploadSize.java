/*
 * Stores a size that a user saved for goods uploads, mapped by xUtils annotations to the
 * BuyerGoodsUploadSize table. The size ID is the primary key in column _id and is marked not
 * auto-increment, so the caller must set sizeId before saving and the database does not generate
 * it. All four fields, including the save time, take part in equals and hashCode.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "BuyerGoodsUploadSize")
public class BuyerGoodsUploadSize extends AbstractBaseObj {

    /**用户的id*/
    @Column(column = "userId")
    private String userId;

    /**尺寸的名称*/
    @Column(column = "sizeName")
    private String sizeName;

    /**尺寸的id*/
    @NoAutoIncrement
    @Id(column = "_id")
    private int sizeId;

    /**保存的时间*/
    @Column(column = "addTime")
    private long addTime;

    public BuyerGoodsUploadSize() {
    }

    /**
     * Sets every field; the sizeId given here becomes the row's primary key value when the object
     * is saved.
     */
    public BuyerGoodsUploadSize(String userId, String sizeName,
                                int sizeId, long addTime) {
        this.userId = userId;
        this.sizeName = sizeName;
        this.sizeId = sizeId;
        this.addTime = addTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BuyerGoodsUploadSize that = (BuyerGoodsUploadSize) o;

        // Because addTime is compared, the same user, name and ID saved at two different times
        // compare unequal.
        if (sizeId != that.sizeId) return false;
        if (addTime != that.addTime) return false;
        // A null userId or sizeName matches only another null; otherwise String.equals decides.
        if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;
        return !(sizeName != null ? !sizeName.equals(that.sizeName) : that.sizeName != null);

    }

    public long getAddTime() {
        return addTime;
    }

    public int getSizeId() {
        return sizeId;
    }

    public String getSizeName() {
        return sizeName;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public int hashCode() {
        // Hash order is userId, sizeName, sizeId, addTime; a null String adds 0 at its step.
        int result = userId != null ? userId.hashCode() : 0;
        result = 31 * result + (sizeName != null ? sizeName.hashCode() : 0);
        result = 31 * result + sizeId;
        // Folds the 64-bit addTime into 32 bits by XOR of its high and low halves; for any addTime
        // below 2^32 the high half is 0, so this adds just the low 32 bits.
        result = 31 * result + (int) (addTime ^ (addTime >>> 32));
        return result;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setSizeId(int sizeId) {
        this.sizeId = sizeId;
    }

    public void setSizeName(String sizeName) {
        this.sizeName = sizeName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "BuyerGoodsUploadSize{" +
                "userId='" + userId + '\'' +
                ", sizeName='" + sizeName + '\'' +
                ", sizeId=" + sizeId +
                ", addTime=" + addTime +
                '}';
    }
}
