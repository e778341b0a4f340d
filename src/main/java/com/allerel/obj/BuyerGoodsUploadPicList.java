/*
 * Carries one picture for a goods upload: its file name and its position in the picture ordering.
 * Both fields take part in equals, hashCode and toString.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;

/**
 * 商品上传时的图片 Vo
 */
public class BuyerGoodsUploadPicList extends AbstractBaseObj {

    /**
     * 当前图片的排序
     */
    private int orderIndex;

    /**
     * 当前上传图片的名字
     */
    private String picName;

    public BuyerGoodsUploadPicList() {
    }

    public BuyerGoodsUploadPicList(int orderIndex, String picName) {
        this.orderIndex = orderIndex;
        this.picName = picName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BuyerGoodsUploadPicList that = (BuyerGoodsUploadPicList) o;

        if (orderIndex != that.orderIndex) return false;
        // A null picName matches only another null picName; otherwise String.equals decides.
        return !(picName != null ? !picName.equals(that.picName) : that.picName != null);

    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public String getPicName() {
        return picName;
    }

    @Override
    public int hashCode() {
        int result = orderIndex;
        // Combines the two fields with the usual multiplier of 31, and a null name adds 0; for
        // example, orderIndex 2 with a null name gives 31 * 2 + 0 = 62.
        result = 31 * result + (picName != null ? picName.hashCode() : 0);
        return result;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    @Override
    public String toString() {
        return "BuyerGoodsUploadPicList{" +
                "orderIndex=" + orderIndex +
                ", picName='" + picName + '\'' +
                '}';
    }
}
