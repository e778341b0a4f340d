/*
 * Holds the single goods class ID sent with a goods upload. Equality and hashing depend only on
 * that int, so two instances with the same ID can stand in for each other as map keys or set
 * members.
 */
package com.allerel.obj;

/**
 * 商品上传时的商品分类ID VO
 */
public class BuyerGoodsUploadGoodsClassVo {

    /**
     * 商品所属分类ID
     */
    private int goodsClassId;

    public BuyerGoodsUploadGoodsClassVo() {
    }

    public BuyerGoodsUploadGoodsClassVo(int goodsClassId) {
        this.goodsClassId = goodsClassId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BuyerGoodsUploadGoodsClassVo that = (BuyerGoodsUploadGoodsClassVo) o;

        if (goodsClassId != that.goodsClassId) return false;

        return true;
    }

    public int getGoodsClassId() {
        return goodsClassId;
    }

    @Override
    public int hashCode() {
        // The ID itself serves as the hash, which stays consistent with equals because equals
        // compares only this field.
        return goodsClassId;
    }

    public void setGoodsClassId(int goodsClassId) {
        this.goodsClassId = goodsClassId;
    }

    @Override
    public String toString() {
        return "BuyerGoodsUploadGoodsClassVo{" +
                "goodsClassId=" + goodsClassId +
                '}';
    }
}
