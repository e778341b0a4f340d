/*
 * Holds one goods-to-class record as a mutable bean. The xUtils database layer maps it to the
 * BuyerGoodsGoodsClassVo table, with goodsId as the row key. All four fields take part in equals,
 * hashCode and toString, so those three methods must be changed together whenever a field is added
 * or removed.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "BuyerGoodsGoodsClassVo")
public class BuyerGoodsGoodsClassVo extends AbstractBaseObj {
    /**
     * The _id key column is filled from goodsId and is not generated by the database, so the
     * caller must set it before the record is saved.
     */
    @Id(column = "_id")
    @NoAutoIncrement
    private long goodsId;
    @Column(column = "parentGoodsClassId")
    private int parentGoodsClassId;
    @Column(column = "goodsClassName")
    private String goodsClassName;
    /**
     * This field has no column annotation, unlike the fields above it, yet equals and hashCode
     * still compare it.
     */
    private int goodsClassId;

    public BuyerGoodsGoodsClassVo() {
    }

    public BuyerGoodsGoodsClassVo(long goodsId, int parentGoodsClassId, String goodsClassName,
                                  int goodsClassId) {
        this.goodsId = goodsId;
        this.parentGoodsClassId = parentGoodsClassId;
        this.goodsClassName = goodsClassName;
        this.goodsClassId = goodsClassId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes instead of using instanceof means a subclass instance is never
        // equal to this class, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        BuyerGoodsGoodsClassVo that = (BuyerGoodsGoodsClassVo) o;

        if (goodsId != that.goodsId) return false;
        if (parentGoodsClassId != that.parentGoodsClassId) return false;
        if (goodsClassId != that.goodsClassId) return false;
        // This is a null-safe name check: two null names match, but a null name and a non-null
        // name do not.
        return !(goodsClassName != null ? !goodsClassName.equals(that.goodsClassName) : that.goodsClassName != null);

    }

    public int getGoodsClassId() {
        return goodsClassId;
    }

    public String getGoodsClassName() {
        return goodsClassName;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public int getParentGoodsClassId() {
        return parentGoodsClassId;
    }

    @Override
    public int hashCode() {
        // The 64-bit key is folded into an int by XOR-ing its high half into its low half. For
        // goodsId 5 the high half is 0, so the start value is 5; with parentGoodsClassId 2 the
        // next step gives 31 * 5 + 2 = 157.
        int result = (int) (goodsId ^ (goodsId >>> 32));
        result = 31 * result + parentGoodsClassId;
        result = 31 * result + (goodsClassName != null ? goodsClassName.hashCode() : 0);
        result = 31 * result + goodsClassId;
        return result;
    }

    public void setGoodsClassId(int goodsClassId) {
        this.goodsClassId = goodsClassId;
    }

    public void setGoodsClassName(String goodsClassName) {
        this.goodsClassName = goodsClassName;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public void setParentGoodsClassId(int parentGoodsClassId) {
        this.parentGoodsClassId = parentGoodsClassId;
    }

    @Override
    public String toString() {
        return "BuyerGoodsGoodsClassVo{" +
                "goodsId=" + goodsId +
                ", parentGoodsClassId=" + parentGoodsClassId +
                ", goodsClassName='" + goodsClassName + '\'' +
                ", goodsClassId=" + goodsClassId +
                '}';
    }
}
