/*
 * Holds one colour that a user has added, as a mutable bean. xUtils stores it in the
 * BuyerGoodsUploadColor table, keyed by colorId, along with the owning userId and an addTime
 * value. All four fields feed equals, hashCode and toString.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "BuyerGoodsUploadColor")
public class BuyerGoodsUploadColor extends AbstractBaseObj {
    /**
     * colorId fills the _id key column and is never generated by the database, so each colour
     * needs its id set before saving.
     */
    @Id(column = "_id")
    @NoAutoIncrement
    private int colorId;
    @Column(column = "colorName")
    private String colorName;
    @Column(column = "userId")
    private String userId;
    /**
     * Kept as a long with no unit or range check, and equals compares it exactly.
     */
    @Column(column = "addTime")
    private long addTime;

    public BuyerGoodsUploadColor() {
    }

    public BuyerGoodsUploadColor(int colorId, String colorName, String userId, long addTime) {
        this.colorId = colorId;
        this.colorName = colorName;
        this.userId = userId;
        this.addTime = addTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BuyerGoodsUploadColor that = (BuyerGoodsUploadColor) o;

        if (colorId != that.colorId) return false;
        // Both primitive fields are checked before the strings. As a result, the same colour name
        // added at a different time is a different value.
        if (addTime != that.addTime) return false;
        if (colorName != null ? !colorName.equals(that.colorName) : that.colorName != null) return false;
        return !(userId != null ? !userId.equals(that.userId) : that.userId != null);

    }

    public long getAddTime() {
        return addTime;
    }

    public int getColorId() {
        return colorId;
    }

    public String getColorName() {
        return colorName;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public int hashCode() {
        int result = colorId;
        result = 31 * result + (colorName != null ? colorName.hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        // The 64-bit time is folded into 32 bits. For addTime 1 the high half is 0, so the term
        // added is 1.
        result = 31 * result + (int) (addTime ^ (addTime >>> 32));
        return result;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setColorId(int colorId) {
        this.colorId = colorId;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "BuyerGoodsUploadColor{" +
                "colorId=" + colorId +
                ", colorName='" + colorName + '\'' +
                ", userId='" + userId + '\'' +
                ", addTime=" + addTime +
                '}';
    }
}
