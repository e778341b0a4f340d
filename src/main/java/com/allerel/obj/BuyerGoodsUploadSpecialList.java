/*
 * Describes one color-and-size variant of an uploaded goods item, with its ID and stock count. All
 * four fields take part in equals, hashCode and toString. As a result, changing the stock of an
 * instance that is already in a HashSet or used as a map key changes its hash, and the collection
 * can no longer find it.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;

/**
 * 特殊属性的商品属性集合
 */
public class BuyerGoodsUploadSpecialList extends AbstractBaseObj {

    /**
     * 当前颜色名称
     */
    private String specialColor;

    /**
     * 当前商品的属性值
     */
    private int sepecialId;

    /**
     * 当前商品属性的尺寸
     */
    private String specialSize;

    /**
     * 当前商品属性的库存量
     */
    private int specialStorage;

    public BuyerGoodsUploadSpecialList() {
    }

    /**
     * Parameters are ordered color, ID, size, stock, alternating String and int, so two arguments
     * of the same type swapped by mistake still compile.
     */
    public BuyerGoodsUploadSpecialList(String specialColor, int sepecialId,
                                       String specialSize, int specialStorage) {
        this.specialColor = specialColor;
        this.sepecialId = sepecialId;
        this.specialSize = specialSize;
        this.specialStorage = specialStorage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BuyerGoodsUploadSpecialList that = (BuyerGoodsUploadSpecialList) o;

        // The int fields are checked first, before the null-aware String comparisons.
        if (sepecialId != that.sepecialId) return false;
        if (specialStorage != that.specialStorage) return false;
        if (specialColor != null ? !specialColor.equals(that.specialColor) : that.specialColor != null) return false;
        // A null specialSize matches only a null specialSize; the same rule applies to
        // specialColor above.
        return !(specialSize != null ? !specialSize.equals(that.specialSize) : that.specialSize != null);

    }

    public int getSepecialId() {
        return sepecialId;
    }

    public String getSpecialColor() {
        return specialColor;
    }

    public String getSpecialSize() {
        return specialSize;
    }

    public int getSpecialStorage() {
        return specialStorage;
    }

    @Override
    public int hashCode() {
        // Hash order is color, ID, size, stock; for example, a null color, ID 1, a null size and
        // stock 0 give 0, then 31 * 0 + 1 = 1, then 31 * 1 + 0 = 31, then 31 * 31 + 0 = 961.
        int result = specialColor != null ? specialColor.hashCode() : 0;
        result = 31 * result + sepecialId;
        result = 31 * result + (specialSize != null ? specialSize.hashCode() : 0);
        result = 31 * result + specialStorage;
        return result;
    }

    public void setSepecialId(int sepecialId) {
        this.sepecialId = sepecialId;
    }

    public void setSpecialColor(String specialColor) {
        this.specialColor = specialColor;
    }

    public void setSpecialSize(String specialSize) {
        this.specialSize = specialSize;
    }

    public void setSpecialStorage(int specialStorage) {
        this.specialStorage = specialStorage;
    }

    @Override
    public String toString() {
        return "BuyerGoodsUploadSpecialList{" +
                "specialColor='" + specialColor + '\'' +
                ", sepecialId=" + sepecialId +
                ", specialSize='" + specialSize + '\'' +
                ", specialStorage=" + specialStorage +
                '}';
    }
}
