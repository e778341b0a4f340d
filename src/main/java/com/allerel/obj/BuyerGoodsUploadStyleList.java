/*
 * Pairs a goods attribute ID with its display name for an upload. Equality and hash cover both
 * fields, so the same ID with a different name counts as a different attribute.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;

/**
 *  商品上传的属性集合
 */
public class BuyerGoodsUploadStyleList extends AbstractBaseObj {

    /**
     * 商品属性的ID
     */
    private int goodsStyleId;

    /**
     * 当前属性的名字
     */
    private String goodsStyleName;

    public BuyerGoodsUploadStyleList() {
    }

    public BuyerGoodsUploadStyleList(int goodsStyleId, String goodsStyleName) {
        this.goodsStyleId = goodsStyleId;
        this.goodsStyleName = goodsStyleName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BuyerGoodsUploadStyleList that = (BuyerGoodsUploadStyleList) o;

        if (goodsStyleId != that.goodsStyleId) return false;
        // A null goodsStyleName matches only another null; otherwise String.equals decides.
        return !(goodsStyleName != null ? !goodsStyleName.equals(that.goodsStyleName) : that.goodsStyleName != null);

    }

    public int getGoodsStyleId() {
        return goodsStyleId;
    }

    public String getGoodsStyleName() {
        return goodsStyleName;
    }

    @Override
    public int hashCode() {
        int result = goodsStyleId;
        // For example, ID 5 with a null name hashes to 31 * 5 + 0 = 155.
        result = 31 * result + (goodsStyleName != null ? goodsStyleName.hashCode() : 0);
        return result;
    }

    public void setGoodsStyleId(int goodsStyleId) {
        this.goodsStyleId = goodsStyleId;
    }

    public void setGoodsStyleName(String goodsStyleName) {
        this.goodsStyleName = goodsStyleName;
    }

    @Override
    public String toString() {
        return "BuyerGoodsUploadStyleList{" +
                "goodsStyleId=" + goodsStyleId +
                ", goodsStyleName='" + goodsStyleName + '\'' +
                '}';
    }
}
