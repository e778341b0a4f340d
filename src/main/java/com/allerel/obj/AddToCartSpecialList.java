/*
 * One detail row of a cart entry, stored in the CartSpecialList table and linked back to its
 * AddToCart parent through the goodsId column. specialId is the caller-assigned key and
 * detialCount the count for that detail. Equality and hashing use all three fields.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 加入购物车
 */
@Table(name = "CartSpecialList")
public class AddToCartSpecialList extends AbstractBaseObj {

    /**
     * The caller supplies specialId, and NoAutoIncrement means the database does not generate it,
     * so two details sharing an id collide on the key.
     */
    @Id(column = "_id")
    @NoAutoIncrement
    private long specialId;
    /**
     * AddToCart's Finder searches this column, so it must equal the parent's goodsId for the row
     * to be found.
     */
    @Foreign(column = "goodsId", foreign = "goodsId")
    private long goodsId;                 //商品id
    @Column(column = "detialCount")
    private int detialCount;

    public AddToCartSpecialList() {
    }

    public AddToCartSpecialList(long specialId, long goodsId, int detialCount) {
        this.specialId = specialId;
        this.goodsId = goodsId;
        this.detialCount = detialCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AddToCartSpecialList that = (AddToCartSpecialList) o;

        if (specialId != that.specialId) return false;
        if (goodsId != that.goodsId) return false;
        if (detialCount != that.detialCount) return false;

        return true;
    }

    public int getDetialCount() {
        return detialCount;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public long getSpecialId() {
        return specialId;
    }

    /**
     * Uses the same fold as AddToCart: specialId 2, goodsId 1 and detialCount 3 give 2, then 63,
     * then 1956.
     */
    @Override
    public int hashCode() {
        int result = (int) (specialId ^ (specialId >>> 32));
        result = 31 * result + (int) (goodsId ^ (goodsId >>> 32));
        result = 31 * result + detialCount;
        return result;
    }

    public void setDetialCount(int detialCount) {
        this.detialCount = detialCount;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public void setSpecialId(long specialId) {
        this.specialId = specialId;
    }

    /**
     * Labels the output with the table name rather than the class name.
     */
    @Override
    public String toString() {
        return "CartSpecialList{" +
                "specialId=" + specialId +
                ", goodsId=" + goodsId +
                ", detialCount=" + detialCount +
                '}';
    }
}
