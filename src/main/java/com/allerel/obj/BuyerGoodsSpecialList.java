/*
 * Holds one spec variant of a goods item (a colour and size pair with its stock count) as a
 * mutable bean. xUtils stores it in the BuyerGoodsSpecialList table, keyed by sepecialId and
 * linked to its goods through goodsId. All five fields take part in equals, hashCode and toString,
 * so two variants with the same key but different stock are not equal.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "BuyerGoodsSpecialList")
public class BuyerGoodsSpecialList extends AbstractBaseObj {
    @Id(column = "_id")
    @NoAutoIncrement
    private int sepecialId;
    /**
     * Foreign-key column that ties the variant to a goodsId column; the value is kept as a String.
     */
    @Foreign(column = "goodsId", foreign = "goodsId")
    private String goodsId;
    @Column(column = "specialColor")
    private String specialColor;
    @Column(column = "specialSize")
    private String specialSize;
    /**
     * Stored as a plain int with no range check, so zero or negative stock values pass through
     * unchanged.
     */
    @Column(column = "specialStorage")
    private int specialStorage;

    public BuyerGoodsSpecialList() {
    }

    public BuyerGoodsSpecialList(int sepecialId, String goodsId, String specialColor, String specialSize, int specialStorage) {
        this.sepecialId = sepecialId;
        this.goodsId = goodsId;
        this.specialColor = specialColor;
        this.specialSize = specialSize;
        this.specialStorage = specialStorage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BuyerGoodsSpecialList that = (BuyerGoodsSpecialList) o;

        // The int fields are compared first, then the three strings are compared null-safely,
        // where two nulls count as equal.
        if (sepecialId != that.sepecialId) return false;
        if (specialStorage != that.specialStorage) return false;
        if (goodsId != null ? !goodsId.equals(that.goodsId) : that.goodsId != null) return false;
        if (specialColor != null ? !specialColor.equals(that.specialColor) : that.specialColor != null) return false;
        return !(specialSize != null ? !specialSize.equals(that.specialSize) : that.specialSize != null);

    }

    public String getGoodsId() {
        return goodsId;
    }

    public int getSepecialId() {
        return sepecialId;
    }

    public String getSpecialColor() {
        return specialColor;
    }

    public String getSpecialSize() {
        return specialSize;
    }

    public int getSpecialStorage() {
        return specialStorage;
    }

    @Override
    public int hashCode() {
        // Worked example: sepecialId 1, all strings null and specialStorage 4 give 1, then 31,
        // 961, 29791, and finally 31 * 29791 + 4 = 923525.
        int result = sepecialId;
        result = 31 * result + (goodsId != null ? goodsId.hashCode() : 0);
        result = 31 * result + (specialColor != null ? specialColor.hashCode() : 0);
        result = 31 * result + (specialSize != null ? specialSize.hashCode() : 0);
        result = 31 * result + specialStorage;
        return result;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setSepecialId(int sepecialId) {
        this.sepecialId = sepecialId;
    }

    public void setSpecialColor(String specialColor) {
        this.specialColor = specialColor;
    }

    public void setSpecialSize(String specialSize) {
        this.specialSize = specialSize;
    }

    public void setSpecialStorage(int specialStorage) {
        this.specialStorage = specialStorage;
    }

    @Override
    public String toString() {
        return "BuyerGoodsSpecialList{" +
                "sepecialId=" + sepecialId +
                ", goodsId='" + goodsId + '\'' +
                ", specialColor='" + specialColor + '\'' +
                ", specialSize='" + specialSize + '\'' +
                ", specialStorage=" + specialStorage +
                '}';
    }
}
