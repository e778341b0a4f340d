/*
 * Holds one picture record tied to a goods entry, mapped by xUtils annotations onto the
 * GoodsDetailPicList table with an _id key, a goodsId foreign column and a unique picName. Value
 * equality and hashing use all three fields, so two instances loaded by separate queries compare
 * equal whenever their columns match.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Unique;

@Table(name = "GoodsDetailPicList")
public class GoodsDetailPicList extends AbstractBaseObj
{
    @Id(column = "_id")
    private long _id;
    /**
     * Links to the goodsId column of another table but is held here as a plain string, so nothing
     * in this class checks that the target row exists.
     */
    @Foreign(column = "goodsId", foreign = "goodsId")
    private String goodsId;
    /**
     * The unique constraint makes the database reject a second row with the same picName, even one
     * under a different goodsId.
     */
    @Column(column = "picName")
    @Unique
    private String picName;

    public GoodsDetailPicList(long _id, String goodsId, String picName) {
        this._id = _id;
        this.goodsId = goodsId;
        this.picName = picName;
    }

    public GoodsDetailPicList() {
    }

    public long get_id() {
        return _id;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getPicName() {
        return picName;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GoodsDetailPicList that = (GoodsDetailPicList) o;

        if (_id != that._id) return false;
        if (goodsId != null ? !goodsId.equals(that.goodsId) : that.goodsId != null) return false;
        if (picName != null ? !picName.equals(that.picName) : that.picName != null) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Folds the 64-bit id into an int: for _id = 0x100000002, _id >>> 32 is 1, the XOR is
        // 0x100000003, and the cast keeps 3.
        int result = (int) (_id ^ (_id >>> 32));
        result = 31 * result + (goodsId != null ? goodsId.hashCode() : 0);
        result = 31 * result + (picName != null ? picName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "GoodsDetailPicList{" +
                "_id=" + _id +
                ", goodsId='" + goodsId + '\'' +
                ", picName='" + picName + '\'' +
                '}';
    }
}
