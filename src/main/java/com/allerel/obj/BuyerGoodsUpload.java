/*
 * Gathers everything sent for one goods upload. It holds plain fields for id, remark, price, name
 * and stall number; three nested value objects for activity, address and class; and three lists of
 * pictures, styles and spec variants. Unlike the table beans it carries no database annotations;
 * it is filled through the constructor or setters and read back through getters. equals and
 * hashCode walk the whole tree, delegating to the nested objects and lists, and toString prints it
 * the same way.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;

import java.util.List;

public class BuyerGoodsUpload extends AbstractBaseObj {
    private String goodsId;
    private String remark;
    private double goodsTakePrice;
    private String goodsName;
    private String stallsNumber;
    private BuyerGoodsUploadActivityVo activityVo;
    private BuyerGoodsUploadGoodsAddressVo goodsAddressVo;
    private BuyerGoodsUploadGoodsClassVo goodsClassVo;
    /**
     * The three lists are held by reference, because the constructor and setters assign them
     * without copying. Any later change the caller makes to a list shows up here and alters equals
     * and hashCode.
     */
    private List<BuyerGoodsUploadPicList> picList;
    private List<BuyerGoodsUploadStyleList> styleList;
    private List<BuyerGoodsUploadSpecialList> specialList;

    public BuyerGoodsUpload() {
    }

    /**
     * Takes every field at once and stores each reference as given; null is accepted for every
     * object and list.
     */
    public BuyerGoodsUpload(String goodsId, String remark, double goodsTakePrice, String goodsName, String stallsNumber, BuyerGoodsUploadActivityVo activityVo, BuyerGoodsUploadGoodsAddressVo goodsAddressVo, BuyerGoodsUploadGoodsClassVo goodsClassVo, List<BuyerGoodsUploadPicList> picList, List<BuyerGoodsUploadStyleList> styleList, List<BuyerGoodsUploadSpecialList> specialList) {
        this.goodsId = goodsId;
        this.remark = remark;
        this.goodsTakePrice = goodsTakePrice;
        this.goodsName = goodsName;
        this.stallsNumber = stallsNumber;
        this.activityVo = activityVo;
        this.goodsAddressVo = goodsAddressVo;
        this.goodsClassVo = goodsClassVo;
        this.picList = picList;
        this.styleList = styleList;
        this.specialList = specialList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BuyerGoodsUpload that = (BuyerGoodsUpload) o;

        // Double.compare is used instead of == so that two NaN prices count as equal and 0.0 and
        // -0.0 do not. This matches the bit-level hashing of the price in hashCode.
        if (Double.compare(that.goodsTakePrice, goodsTakePrice) != 0) return false;
        if (goodsId != null ? !goodsId.equals(that.goodsId) : that.goodsId != null) return false;
        if (remark != null ? !remark.equals(that.remark) : that.remark != null) return false;
        if (goodsName != null ? !goodsName.equals(that.goodsName) : that.goodsName != null) return false;
        if (stallsNumber != null ? !stallsNumber.equals(that.stallsNumber) : that.stallsNumber != null) return false;
        if (activityVo != null ? !activityVo.equals(that.activityVo) : that.activityVo != null) return false;
        if (goodsAddressVo != null ? !goodsAddressVo.equals(that.goodsAddressVo) : that.goodsAddressVo != null)
            return false;
        if (goodsClassVo != null ? !goodsClassVo.equals(that.goodsClassVo) : that.goodsClassVo != null) return false;
        // List equality is ordered and element-wise, so the same pictures in a different order
        // make two uploads unequal.
        if (picList != null ? !picList.equals(that.picList) : that.picList != null) return false;
        if (styleList != null ? !styleList.equals(that.styleList) : that.styleList != null) return false;
        return !(specialList != null ? !specialList.equals(that.specialList) : that.specialList != null);

    }

    public BuyerGoodsUploadActivityVo getActivityVo() {
        return activityVo;
    }

    public BuyerGoodsUploadGoodsAddressVo getGoodsAddressVo() {
        return goodsAddressVo;
    }

    public BuyerGoodsUploadGoodsClassVo getGoodsClassVo() {
        return goodsClassVo;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public double getGoodsTakePrice() {
        return goodsTakePrice;
    }

    public List<BuyerGoodsUploadPicList> getPicList() {
        return picList;
    }

    public String getRemark() {
        return remark;
    }

    public List<BuyerGoodsUploadSpecialList> getSpecialList() {
        return specialList;
    }

    public String getStallsNumber() {
        return stallsNumber;
    }

    public List<BuyerGoodsUploadStyleList> getStyleList() {
        return styleList;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Hashing starts from the goodsId string rather than from a numeric key, and each null
        // field adds 0.
        result = (goodsId != null ? goodsId.hashCode() : 0);
        result = 31 * result + (remark != null ? remark.hashCode() : 0);
        // The price is turned into its 64-bit IEEE pattern and the two halves are folded into an
        // int. A price of 0.0 has all bits zero and adds nothing, while -0.0 differs in its sign
        // bit and so hashes differently.
        temp = Double.doubleToLongBits(goodsTakePrice);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (goodsName != null ? goodsName.hashCode() : 0);
        result = 31 * result + (stallsNumber != null ? stallsNumber.hashCode() : 0);
        result = 31 * result + (activityVo != null ? activityVo.hashCode() : 0);
        result = 31 * result + (goodsAddressVo != null ? goodsAddressVo.hashCode() : 0);
        result = 31 * result + (goodsClassVo != null ? goodsClassVo.hashCode() : 0);
        // The list hashes depend on their elements. An upload placed in a HashSet or used as a map
        // key must not have its lists or fields changed afterwards, or it can no longer be found.
        result = 31 * result + (picList != null ? picList.hashCode() : 0);
        result = 31 * result + (styleList != null ? styleList.hashCode() : 0);
        result = 31 * result + (specialList != null ? specialList.hashCode() : 0);
        return result;
    }

    public void setActivityVo(BuyerGoodsUploadActivityVo activityVo) {
        this.activityVo = activityVo;
    }

    public void setGoodsAddressVo(BuyerGoodsUploadGoodsAddressVo goodsAddressVo) {
        this.goodsAddressVo = goodsAddressVo;
    }

    public void setGoodsClassVo(BuyerGoodsUploadGoodsClassVo goodsClassVo) {
        this.goodsClassVo = goodsClassVo;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setGoodsTakePrice(double goodsTakePrice) {
        this.goodsTakePrice = goodsTakePrice;
    }

    /**
     * Stores the caller's list itself rather than a copy. Passing null is allowed, and equals,
     * hashCode and toString all handle it.
     */
    public void setPicList(List<BuyerGoodsUploadPicList> picList) {
        this.picList = picList;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSpecialList(List<BuyerGoodsUploadSpecialList> specialList) {
        this.specialList = specialList;
    }

    public void setStallsNumber(String stallsNumber) {
        this.stallsNumber = stallsNumber;
    }

    public void setStyleList(List<BuyerGoodsUploadStyleList> styleList) {
        this.styleList = styleList;
    }

    @Override
    public String toString() {
        // Nested objects and lists are printed through their own toString, and a null field prints
        // as "null".
        return "BuyerGoodsUpload{" +
                "goodsId='" + goodsId + '\'' +
                ", remark='" + remark + '\'' +
                ", goodsTakePrice=" + goodsTakePrice +
                ", goodsName='" + goodsName + '\'' +
                ", stallsNumber='" + stallsNumber + '\'' +
                ", activityVo=" + activityVo +
                ", goodsAddressVo=" + goodsAddressVo +
                ", goodsClassVo=" + goodsClassVo +
                ", picList=" + picList +
                ", styleList=" + styleList +
                ", specialList=" + specialList +
                '}';
    }
}
