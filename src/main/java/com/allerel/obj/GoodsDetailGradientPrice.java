/*
 * Describes one quantity range and its price for a product as an xUtils entity in the
 * GoodsDetailGradientPrice table. The _id primary key is the product's goodsId, while id is a
 * separate ordinary column. No code here checks the order of startCount and endCount or the sign
 * of sectionPrice. equals, hashCode and toString each cover all five fields.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table (name = "GoodsDetailGradientPrice")
public class GoodsDetailGradientPrice extends AbstractBaseObj {
    // The primary key holds goodsId as given, with no generated value; it is the value
    // GoodsDetail's gradient @Finder fields match against.
    @Id(column = "_id") @NoAutoIncrement private long goodsId;//商品ID
    @Column(column = "id") private int id;//编号
    @Column(column = "endCount") private int endCount;//结束数量
    @Column(column = "startCount") private int startCount;//起始数量
    @Column(column = "sectionPrice") private double sectionPrice;//区间价格

    // Needed so xUtils can build instances before setting their columns.
    public GoodsDetailGradientPrice(){}

    public GoodsDetailGradientPrice(long goodsId, int id, int endCount, int startCount, double sectionPrice) {
        this.goodsId = goodsId;
        this.id = id;
        this.endCount = endCount;
        this.startCount = startCount;
        this.sectionPrice = sectionPrice;
    }

    // Equal only for the same class with all five fields matching; sectionPrice uses
    // Double.compare, so NaN equals NaN and 0.0 differs from -0.0.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GoodsDetailGradientPrice that = (GoodsDetailGradientPrice) o;

        if (id != that.id) return false;
        if (endCount != that.endCount) return false;
        if (startCount != that.startCount) return false;
        if (Double.compare(that.sectionPrice, sectionPrice) != 0) return false;
        return goodsId == that.goodsId;
    }

    public int getEndCount() {
        return endCount;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public int getId() {
        return id;
    }

    public double getSectionPrice() {
        return sectionPrice;
    }

    public int getStartCount() {
        return startCount;
    }

    @Override
    public int hashCode() {
        // XOR of the high and low halves folds goodsId to 32 bits; for example goodsId 7 yields 7
        // before the 31-multiplier mixing of id, endCount, startCount and the price bits.
        int result = (int) (goodsId ^ (goodsId >>> 32));
        result = 31 * result + id;
        result = 31 * result + endCount;
        result = 31 * result + startCount;
        // Hashing the raw bits of sectionPrice keeps hashCode consistent with the Double.compare
        // test in equals.
        long temp = Double.doubleToLongBits(sectionPrice);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    public void setEndCount(int endCount) {
        this.endCount = endCount;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSectionPrice(double sectionPrice) {
        this.sectionPrice = sectionPrice;
    }

    public void setStartCount(int startCount) {
        this.startCount = startCount;
    }

    // Prints all five fields, with goodsId placed inside quotes.
    @Override
    public String toString() {
        return "GoodsDetailGradientPrice{" +
                "goodsId='" + goodsId + '\'' +
                ", id=" + id +
                ", endCount=" + endCount +
                ", startCount=" + startCount +
                ", sectionPrice=" + sectionPrice +
                '}';
    }
}
