/*
 * Describes one variant of a goods entry, with a colour, a size and two counts, mapped onto the
 * GoodsDetailSpecialList table whose _id key is taken from specialId. The key is marked not to
 * auto-increment, so whoever saves a row supplies specialId, and rows are linked to the goods
 * table through their goodsId column. equals, hashCode and toString each cover all six fields, so
 * changing any field changes equality and the hash.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "GoodsDetailSpecialList")
public class GoodsDetailSpecialList extends AbstractBaseObj
{
    /**
     * The key column is named _id but is fed from specialId; with auto-increment switched off the
     * database never generates it, so an unset specialId is stored as 0.
     */
    @Id(column = "_id")
    @NoAutoIncrement
    private int specialId;
    @Foreign(column = "goodsId", foreign = "goodsId")
    private String goodsId;
    @Column(column = "specialColor")
    private String specialColor;
    @Column(column = "specialSize")
    private String specialSize;
    @Column(column = "specialStorage")
    private int specialStorage;
    /**
     * The column and accessors keep the spelling detialCount, so queries against this table must
     * use that name as written.
     */
    @Column(column = "detialCount")
    private int detialCount;

    public GoodsDetailSpecialList(int specialId, String goodsId, String specialColor, String specialSize,
                                  int specialStorage, int detialCount)
    {
        this.specialId = specialId;
        this.goodsId = goodsId;
        this.specialColor = specialColor;
        this.specialSize = specialSize;
        this.specialStorage = specialStorage;
        this.detialCount = detialCount;
    }

    public GoodsDetailSpecialList() {
    }

    public int getDetialCount() {
        return detialCount;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getSpecialColor() {
        return specialColor;
    }

    public int getSpecialId() {
        return specialId;
    }

    public String getSpecialSize() {
        return specialSize;
    }

    public int getSpecialStorage() {
        return specialStorage;
    }

    public void setDetialCount(int detialCount) {
        this.detialCount = detialCount;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setSpecialColor(String specialColor) {
        this.specialColor = specialColor;
    }

    public void setSpecialId(int specialId) {
        this.specialId = specialId;
    }

    public void setSpecialSize(String specialSize) {
        this.specialSize = specialSize;
    }

    public void setSpecialStorage(int specialStorage) {
        this.specialStorage = specialStorage;
    }


    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GoodsDetailSpecialList that = (GoodsDetailSpecialList) o;

        if (specialId != that.specialId) return false;
        if (specialStorage != that.specialStorage) return false;
        if (detialCount != that.detialCount) return false;
        if (goodsId != null ? !goodsId.equals(that.goodsId) : that.goodsId != null) return false;
        if (specialColor != null ? !specialColor.equals(that.specialColor) : that.specialColor != null) return false;
        // Final null-safe comparison negated: true when both sizes are null or equal, false when
        // only one is null or they differ.
        return !(specialSize != null ? !specialSize.equals(that.specialSize) : that.specialSize != null);

    }

    @Override
    public int hashCode()
    {
        // Starts from specialId and folds in each field with multiplier 31; for example specialId
        // 7, all strings null, storage 2 and count 0 give 7, 217, 6727, 208537, 6464649 and
        // finally 200404119.
        int result = specialId;
        result = 31 * result + (goodsId != null ? goodsId.hashCode() : 0);
        result = 31 * result + (specialColor != null ? specialColor.hashCode() : 0);
        result = 31 * result + (specialSize != null ? specialSize.hashCode() : 0);
        result = 31 * result + specialStorage;
        result = 31 * result + detialCount;
        return result;
    }

    @Override
    public String toString()
    {
        return "GoodsDetailSpecialList{" +
                "specialId=" + specialId +
                ", goodsId='" + goodsId + '\'' +
                ", specialColor='" + specialColor + '\'' +
                ", specialSize='" + specialSize + '\'' +
                ", specialStorage=" + specialStorage +
                ", detialCount=" + detialCount +
                '}';
    }
}
