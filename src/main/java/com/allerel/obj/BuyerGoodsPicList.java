/*
 * Holds one picture entry for a goods item as a mutable bean, stored by xUtils in the
 * BuyerGoodsPicList table and keyed by picId. The goodsId field links the picture to its goods.
 * equals, hashCode and toString all use the same three fields.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "BuyerGoodsPicList")
public class BuyerGoodsPicList extends AbstractBaseObj {
    /**
     * picId fills the _id key column and is never generated, so the caller must supply it before
     * the row is written.
     */
    @Id(column = "_id")
    @NoAutoIncrement
    private int picId;
    @Column(column = "picName")
    private String picName;
    /**
     * Declares goodsId as a foreign-key column that refers to a goodsId column; it is held here as
     * a String.
     */
    @Foreign(column = "goodsId", foreign = "goodsId")
    private String goodsId;

    public BuyerGoodsPicList() {
    }

    public BuyerGoodsPicList(int picId, String picName, String goodsId) {
        this.picId = picId;
        this.picName = picName;
        this.goodsId = goodsId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BuyerGoodsPicList that = (BuyerGoodsPicList) o;

        if (picId != that.picId) return false;
        if (picName != null ? !picName.equals(that.picName) : that.picName != null) return false;
        return !(goodsId != null ? !goodsId.equals(that.goodsId) : that.goodsId != null);

    }

    public String getGoodsId() {
        return goodsId;
    }

    public int getPicId() {
        return picId;
    }

    public String getPicName() {
        return picName;
    }

    @Override
    public int hashCode() {
        // The hash starts from picId and mixes in each string as 31 * previous + hash, using 0 for
        // null. For example, picId 3 with both strings null gives 3, then 93, then 2883.
        int result = picId;
        result = 31 * result + (picName != null ? picName.hashCode() : 0);
        result = 31 * result + (goodsId != null ? goodsId.hashCode() : 0);
        return result;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setPicId(int picId) {
        this.picId = picId;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    @Override
    public String toString() {
        return "BuyerGoodsPicList{" +
                "picId=" + picId +
                ", picName='" + picName + '\'' +
                ", goodsId='" + goodsId + '\'' +
                '}';
    }
}
