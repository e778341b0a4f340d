/*
 * Holds one style entry for a goods item as a mutable bean. xUtils stores it in the
 * BuyerGoodsStyleList table, keyed by goodsStyleId and linked to its goods through goodsId. equals
 * and hashCode use the same three fields, so equal entries always hash alike.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "BuyerGoodsStyleList")
public class BuyerGoodsStyleList extends AbstractBaseObj {
    @Id(column = "_id")
    @NoAutoIncrement
    private int goodsStyleId;
    @Column(column = "goodsStyleName")
    private String goodsStyleName;
    /**
     * Foreign-key column that refers to a goodsId column; the value is held as a String.
     */
    @Foreign(column = "goodsId", foreign = "goodsId")
    private String goodsId;

    public BuyerGoodsStyleList() {
    }

    public BuyerGoodsStyleList(int goodsStyleId, String goodsStyleName, String goodsId) {
        this.goodsStyleId = goodsStyleId;
        this.goodsStyleName = goodsStyleName;
        this.goodsId = goodsId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BuyerGoodsStyleList that = (BuyerGoodsStyleList) o;

        if (goodsStyleId != that.goodsStyleId) return false;
        // A null style name matches only another null name. A non-null name is compared with
        // String.equals, which is case-sensitive.
        if (goodsStyleName != null ? !goodsStyleName.equals(that.goodsStyleName) : that.goodsStyleName != null)
            return false;
        return !(goodsId != null ? !goodsId.equals(that.goodsId) : that.goodsId != null);

    }

    public String getGoodsId() {
        return goodsId;
    }

    public int getGoodsStyleId() {
        return goodsStyleId;
    }

    public String getGoodsStyleName() {
        return goodsStyleName;
    }

    @Override
    public int hashCode() {
        // Uses the same 31-based mixing as the other entries. For example, goodsStyleId 2 with the
        // name and goodsId both null yields 2 * 961 = 1922.
        int result = goodsStyleId;
        result = 31 * result + (goodsStyleName != null ? goodsStyleName.hashCode() : 0);
        result = 31 * result + (goodsId != null ? goodsId.hashCode() : 0);
        return result;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsStyleId(int goodsStyleId) {
        this.goodsStyleId = goodsStyleId;
    }

    public void setGoodsStyleName(String goodsStyleName) {
        this.goodsStyleName = goodsStyleName;
    }

    @Override
    public String toString() {
        return "BuyerGoodsStyleList{" +
                "goodsStyleId=" + goodsStyleId +
                ", goodsStyleName='" + goodsStyleName + '\'' +
                ", goodsId='" + goodsId + '\'' +
                '}';
    }
}
