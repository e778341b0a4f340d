/*
 * Holds one goods item as a row of the xUtils Goods table and as a plain bean with getters and
 * setters. The row is keyed by a String id supplied by the caller, and it links to a
 * GoodsDetailGradientPrice row through a @Finder lookup on the shared _id column. equals, hashCode
 * and toString use only part of the fields. getSaleInfo builds display text from the sold count,
 * the group state and the group gap.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Finder;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "Goods")
public class Goods extends AbstractBaseObj {

    @Id(column = "_id")
    @NoAutoIncrement
    private String goodsId;
    @Column(column = "activityId")
    private int activityId;

    @Column(column = "goodsPrice")
    private double goodsPrice;

    @Column(column = "goodsPriceView")
    private String goodsPriceView;

    @Column(column = "goodsStorage")
    private int goodsStorage;

    @Column(column = "goodsName")
    private String goodsName;

    @Column(column = "goodsSaleNum")
    private int goodsSaleNum;

    @Column(column = "startTime")
    private long startTime;

    @Column(column = "endTime")
    private long endTime;

    @Column(column = "goodsGroupState")
    private int goodsGroupState;

    private int numberOfGroups;

    @Column(column = "itemCover")
    private String itemCover;

    @Column(column = "goodsGroupGap")
    private String goodsGroupGap;

    @Column(column = "saleAmount")
    private int saleAmount;

    @Finder(valueColumn = "_id", targetColumn = "_id")
    private GoodsDetailGradientPrice secondData;

    private String goodsVideo;

    public Goods(){}

    /**
     * Sets all sixteen fields in declaration order. secondData is stored as the passed reference.
     */
    public Goods(String goodsId, int activityId, double goodsPrice, String goodsPriceView, int goodsStorage, String goodsName, int goodsSaleNum, long startTime, long endTime, int goodsGroupState, int numberOfGroups, String itemCover, String goodsGroupGap, int saleAmount, GoodsDetailGradientPrice secondData, String goodsVideo) {
        this.goodsId = goodsId;
        this.activityId = activityId;
        this.goodsPrice = goodsPrice;
        this.goodsPriceView = goodsPriceView;
        this.goodsStorage = goodsStorage;
        this.goodsName = goodsName;
        this.goodsSaleNum = goodsSaleNum;
        this.startTime = startTime;
        this.endTime = endTime;
        this.goodsGroupState = goodsGroupState;
        this.numberOfGroups = numberOfGroups;
        this.itemCover = itemCover;
        this.goodsGroupGap = goodsGroupGap;
        this.saleAmount = saleAmount;
        this.secondData = secondData;
        this.goodsVideo = goodsVideo;
    }

    /**
     * Equal only for the exact same class, comparing activityId, goodsPrice, goodsStorage,
     * goodsSaleNum, startTime, endTime, goodsId, goodsName and secondData. Seven fields do not
     * count: price view text, group state, group count, cover, group gap, sale amount and video.
     * Two items that differ only in those fields are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Goods goods = (Goods) o;

        if (activityId != goods.activityId) return false;
        // Double.compare is used instead of != so that NaN equals NaN and 0.0 differs from -0.0.
        // This matches the doubleToLongBits bits hashed in hashCode.
        if (Double.compare(goods.goodsPrice, goodsPrice) != 0) return false;
        if (goodsStorage != goods.goodsStorage) return false;
        if (goodsSaleNum != goods.goodsSaleNum) return false;
        if (startTime != goods.startTime) return false;
        if (endTime != goods.endTime) return false;
        if (goodsId != null ? !goodsId.equals(goods.goodsId) : goods.goodsId != null) return false;
        if (goodsName != null ? !goodsName.equals(goods.goodsName) : goods.goodsName != null) return false;
        // secondData is compared by its own equals, so equality also depends on the linked
        // GoodsDetailGradientPrice. Two nulls count as equal.
        return !(secondData != null ? !secondData.equals(goods.secondData) : goods.secondData != null);

    }

    /**
     * Hashes exactly the nine fields that equals compares, so equal objects get equal hashes. A
     * field added to one method needs the same change in the other.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        result = goodsId != null ? goodsId.hashCode() : 0;
        result = 31 * result + activityId;
        temp = Double.doubleToLongBits(goodsPrice);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + goodsStorage;
        result = 31 * result + (goodsName != null ? goodsName.hashCode() : 0);
        result = 31 * result + goodsSaleNum;
        // Each long is folded by XORing its high 32 bits into its low 32 bits before the int cast.
        // For startTime 0x100000001, both halves are 1, they cancel, and the field contributes 0.
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + (secondData != null ? secondData.hashCode() : 0);
        return result;
    }

    public int getActivityId() {
        return activityId;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getGoodsGroupGap() {
        return goodsGroupGap;
    }

    public int getGoodsGroupState() {
        return goodsGroupState;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public double getGoodsPrice() {
        return goodsPrice;
    }

    public String getGoodsPriceView() {
        return goodsPriceView;
    }

    public int getGoodsSaleNum() {
        return goodsSaleNum;
    }

    public int getGoodsStorage() {
        return goodsStorage;
    }

    public String getGoodsVideo() {
        return goodsVideo;
    }

    public String getItemCover() {
        return itemCover;
    }

    public int getNumberOfGroups() {
        return numberOfGroups;
    }

    public int getSaleAmount() {
        return saleAmount;
    }

    /**
     * When goodsGroupState is exactly 1, the text reports goodsSaleNum and a completed group. Any
     * other state reports goodsSaleNum and the gap from goodsGroupGap. For example, state 0 with 5
     * sold and gap "3" puts 5 and 3 into the second form. A null gap is concatenated as the text
     * null.
     */
    public String getSaleInfo(){
        return goodsGroupState == 1 ? "已抢购"+goodsSaleNum+"件，拼团成功。" : "已抢购"+goodsSaleNum+"件, 差"+goodsGroupGap+"件成团";
    }

    /**
     * Returns the same preformatted goodsPriceView string as getGoodsPriceView, not the numeric
     * goodsPrice.
     */
    public String getSalePrice(){
        return goodsPriceView;
    }

    public GoodsDetailGradientPrice getSecondData() {
        return secondData;
    }

    public long getStartTime() {
        return startTime;
    }


    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setGoodsGroupGap(String goodsGroupGap) {
        this.goodsGroupGap = goodsGroupGap;
    }

    public void setGoodsGroupState(int goodsGroupState) {
        this.goodsGroupState = goodsGroupState;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setGoodsPrice(double goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public void setGoodsPriceView(String goodsPriceView) {
        this.goodsPriceView = goodsPriceView;
    }

    public void setGoodsSaleNum(int goodsSaleNum) {
        this.goodsSaleNum = goodsSaleNum;
    }

    public void setGoodsStorage(int goodsStorage) {
        this.goodsStorage = goodsStorage;
    }

    public void setGoodsVideo(String goodsVideo) {
        this.goodsVideo = goodsVideo;
    }

    public void setItemCover(String itemCover) {
        this.itemCover = itemCover;
    }

    public void setNumberOfGroups(int numberOfGroups) {
        this.numberOfGroups = numberOfGroups;
    }

    public void setSaleAmount(int saleAmount) {
        this.saleAmount = saleAmount;
    }

    public void setSecondData(GoodsDetailGradientPrice secondData) {
        this.secondData = secondData;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Prints only the nine fields used by equals. The price view text, group fields, cover, sale
     * amount and video never appear.
     */
    @Override
    public String toString() {
        return "Goods{" +
                "goodsId='" + goodsId + '\'' +
                ", activityId=" + activityId +
                ", goodsPrice=" + goodsPrice +
                ", goodsStorage=" + goodsStorage +
                ", goodsName='" + goodsName + '\'' +
                ", goodsSaleNum=" + goodsSaleNum +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", secondData=" + secondData +
                '}';
    }
}
