/*
 * Holds one product's detail as an xUtils DbUtils entity in the GoodsDetail table, keyed by a
 * goodsId the caller supplies rather than one the database generates. Scalar fields map one-to-one
 * to columns. Each @Finder field links rows of another entity table to this product by matching
 * this row's _id against that table's goodsId column. Values enter through the full constructor or
 * the setters and leave through the getters, with goodsIsEnable reading goodsState. equals and
 * hashCode work over the same twenty fields, and toString prints eighteen of them.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Finder;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.util.List;

//商品详情的实体
@Table (name = "GoodsDetail")
public class GoodsDetail extends AbstractBaseObj {
    // @Id with @NoAutoIncrement makes goodsId the _id primary key and stores whatever value is
    // set, 0 if none, instead of a generated one; every @Finder below matches related rows against
    // this value.
    @Id(column = "_id")                   @NoAutoIncrement private long goodsId;              //id
    @Column(column = "goodsPrice")                        private double goodsPrice;          //价格
    // goodsIsEnable treats only the value 1 as enabled, so the default 0 or any other number reads
    // as not enabled.
    @Column(column = "goodsState")                        private int goodsState;       //商品状态  1: 上线
    // goodsState, remainderTime, goodsGroupGap, goodsGroupState and saleAmount are persisted but
    // take no part in equals, hashCode or toString, so two details differing only in these compare
    // equal.
    @Column(column = "remainderTime")                     private long remainderTime; //剩余时间
    @Column(column = "remark")                            private String remark;      //说明
    @Column(column = "goodsStorage")                      private int goodsStorage;     //库存
    @Column(column = "goodsTakePrice")                    private double goodsTakePrice;      //取货价格
    @Column(column = "goodsSaleNum")                      private int goodsSaleNum;     //起售量
    @Column(column = "numberOfGroups")                    private int numberOfGroups; //拼单状态
    @Column(column = "goodsGroupGap")                     private int goodsGroupGap; //拼团间隔时间
    @Column(column = "goodsGroupState")                     private int goodsGroupState; //能否拼团
    @Column(column = "saleAmount")                   private int saleAmount;  //销量


    @Column(column = "fabric")      private String fabric;       //面料
    @Column(column = "itemCover")   private String itemCover;    //封面图
    @Column(column = "goodsName")   private String goodsName;    //名称
    @Column(column = "sizes")       private String sizes;        // 尺 码
    @Column(column = "colors")      private String colors;       // 颜色
    @Column(column = "takeAddress") private String takeAddress;  //提货地址

    // tagList and itemInfo are loaded through the same _id-to-goodsId match but, unlike the other
    // related fields, are left out of equals, hashCode and toString.
    @Finder(valueColumn = "_id", targetColumn = "goodsId") private List<GoodsTagVo> tagList;//标签列表
    @Finder(valueColumn = "_id", targetColumn = "goodsId") private List<GoodsTagVo> itemInfo;//商品信息

    @Finder(valueColumn = "_id", targetColumn = "goodsId")private List<GoodsDetailPicList> picList;//图片列表

    @Finder(valueColumn = "_id", targetColumn = "goodsId") private List<GoodsDetailSpecialList> specialList;//特效列表

    // A single related GoodsDetailBuyer rather than a list; GoodsDetailBuyer declares its goodsId
    // column as @Foreign, the column this @Finder matches.
    @Finder(valueColumn = "_id", targetColumn = "goodsId") private GoodsDetailBuyer buyer;

    @Finder(valueColumn = "_id", targetColumn = "goodsId") private ActivityVo activityVo;//活动

    // gradientData holds one GoodsDetailGradientPrice and gradientDataList a list of them, both
    // found by the same match; each is compared and hashed on its own.
    @Finder(valueColumn = "_id", targetColumn = "goodsId")    private GoodsDetailGradientPrice gradientData; //单价
    @Finder(valueColumn = "_id", targetColumn = "goodsId")    private List<GoodsDetailGradientPrice> gradientDataList;//单价列表
    
    @Finder(valueColumn = "_id", targetColumn = "goodsId") private List<UserCoupon> couponList; //优惠券

    // xUtils creates entities through a no-argument constructor and then fills the fields, so this
    // constructor has to stay.
    public GoodsDetail(){}

    // Assigns every field, including the five that equals ignores; lists and related objects are
    // stored by reference, so later changes to a caller's list show up here and alter this
    // object's hash code.
    public GoodsDetail(long goodsId, double goodsPrice, int goodsState, long remainderTime, String remark, int goodsStorage, double goodsTakePrice, int goodsSaleNum, int numberOfGroups, int goodsGroupGap, int goodsGroupState, int saleAmount, String fabric, String itemCover, String goodsName, String sizes, String colors, String takeAddress, List<GoodsTagVo> tagList, List<GoodsTagVo> itemInfo, List<GoodsDetailPicList> picList, List<GoodsDetailSpecialList> specialList, GoodsDetailBuyer buyer, ActivityVo activityVo, GoodsDetailGradientPrice gradientData, List<GoodsDetailGradientPrice> gradientDataList, List<UserCoupon> couponList) {
        this.goodsId = goodsId;
        this.goodsPrice = goodsPrice;
        this.goodsState = goodsState;
        this.remainderTime = remainderTime;
        this.remark = remark;
        this.goodsStorage = goodsStorage;
        this.goodsTakePrice = goodsTakePrice;
        this.goodsSaleNum = goodsSaleNum;
        this.numberOfGroups = numberOfGroups;
        this.goodsGroupGap = goodsGroupGap;
        this.goodsGroupState = goodsGroupState;
        this.saleAmount = saleAmount;
        this.fabric = fabric;
        this.itemCover = itemCover;
        this.goodsName = goodsName;
        this.sizes = sizes;
        this.colors = colors;
        this.takeAddress = takeAddress;
        this.tagList = tagList;
        this.itemInfo = itemInfo;
        this.picList = picList;
        this.specialList = specialList;
        this.buyer = buyer;
        this.activityVo = activityVo;
        this.gradientData = gradientData;
        this.gradientDataList = gradientDataList;
        this.couponList = couponList;
    }

    // Returns true only when the other object has exactly this class and all twenty compared
    // fields match; a subclass instance never equals a GoodsDetail.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GoodsDetail that = (GoodsDetail) o;

        if (goodsId != that.goodsId) return false;
        // Double.compare is used instead of == so that NaN equals NaN and 0.0 differs from -0.0,
        // matching how doubleToLongBits treats them in hashCode.
        if (Double.compare(that.goodsPrice, goodsPrice) != 0) return false;
        if (goodsStorage != that.goodsStorage) return false;
        if (Double.compare(that.goodsTakePrice, goodsTakePrice) != 0) return false;
        if (goodsSaleNum != that.goodsSaleNum) return false;
        if (numberOfGroups != that.numberOfGroups) return false;
        // Null-safe pattern: two nulls match, a null against a non-null does not, otherwise
        // String.equals decides.
        if (remark != null ? !remark.equals(that.remark) : that.remark != null) return false;
        if (fabric != null ? !fabric.equals(that.fabric) : that.fabric != null) return false;
        if (itemCover != null ? !itemCover.equals(that.itemCover) : that.itemCover != null)
            return false;
        if (goodsName != null ? !goodsName.equals(that.goodsName) : that.goodsName != null)
            return false;
        if (sizes != null ? !sizes.equals(that.sizes) : that.sizes != null) return false;
        if (colors != null ? !colors.equals(that.colors) : that.colors != null) return false;
        if (takeAddress != null ? !takeAddress.equals(that.takeAddress) : that.takeAddress != null)
            return false;
        // List.equals compares size and then elements pairwise in order, so the same pictures in
        // another order make two details unequal.
        if (picList != null ? !picList.equals(that.picList) : that.picList != null) return false;
        if (specialList != null ? !specialList.equals(that.specialList) : that.specialList != null)
            return false;
        if (buyer != null ? !buyer.equals(that.buyer) : that.buyer != null) return false;
        if (activityVo != null ? !activityVo.equals(that.activityVo) : that.activityVo != null)
            return false;
        if (gradientData != null ? !gradientData.equals(that.gradientData) : that.gradientData != null)
            return false;
        if (gradientDataList != null ? !gradientDataList.equals(that.gradientDataList) : that.gradientDataList != null)
            return false;
        // The double negation turns the last mismatch test into the return value: true only when
        // couponList matches as well.
        return !(couponList != null ? !couponList.equals(that.couponList) : that.couponList != null);
    }

    public ActivityVo getActivityVo() {
        return activityVo;
    }

    public GoodsDetailBuyer getBuyer() {
        return buyer;
    }

    public String getColors() {
        return colors;
    }

    // Getters hand back the stored references, so a caller that modifies a returned list changes
    // this object's equality and hash code.
    public List<UserCoupon> getCouponList() {
        return couponList;
    }

    public String getFabric() {
        return fabric;
    }

    public int getGoodsGroupGap() {
        return goodsGroupGap;
    }

    public int getGoodsGroupState() {
        return goodsGroupState;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public double getGoodsPrice() {
        return goodsPrice;
    }

    public int getGoodsSaleNum() {
        return goodsSaleNum;
    }

    public int getGoodsState() {
        return goodsState;
    }

    public int getGoodsStorage() {
        return goodsStorage;
    }

    public double getGoodsTakePrice() {
        return goodsTakePrice;
    }

    public GoodsDetailGradientPrice getGradientData() {
        return gradientData;
    }

    public List<GoodsDetailGradientPrice> getGradientDataList() {
        return gradientDataList;
    }

    public String getItemCover() {
        return itemCover;
    }

    public List<GoodsTagVo> getItemInfo() {
        return itemInfo;
    }

    public int getNumberOfGroups() {
        return numberOfGroups;
    }

    public List<GoodsDetailPicList> getPicList() {
        return picList;
    }

    public long getRemainderTime() {
        return remainderTime;
    }

    public String getRemark() {
        return remark;
    }

    public int getSaleAmount() {
        return saleAmount;
    }

    public String getSizes() {
        return sizes;
    }

    public List<GoodsDetailSpecialList> getSpecialList() {
        return specialList;
    }

    public List<GoodsTagVo> getTagList() {
        return tagList;
    }

    public String getTakeAddress() {
        return takeAddress;
    }

    // Example: goodsState 1 gives true, while 0 or 2 gives false.
    public boolean goodsIsEnable() {
        return goodsState == 1;
    }

    // Mixes the same twenty fields equals compares, each folded in as result = 31 * result +
    // fieldHash, so equal objects always hash alike; a field added to one method must be added to
    // the other.
    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves; goodsId 5 gives 5,
        // and goodsId 4294967299 (2^32 + 3) gives 3 ^ 1 = 2.
        int result = (int) (goodsId ^ (goodsId >>> 32));
        long temp;
        // doubleToLongBits gives 0 for 0.0 but a different value for -0.0, so hashing agrees with
        // Double.compare in equals.
        temp = Double.doubleToLongBits(goodsPrice);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        // Null fields contribute 0, so a detail with every reference field null still hashes from
        // its numbers alone.
        result = 31 * result + (remark != null ? remark.hashCode() : 0);
        result = 31 * result + goodsStorage;
        temp = Double.doubleToLongBits(goodsTakePrice);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + goodsSaleNum;
        result = 31 * result + numberOfGroups;
        result = 31 * result + (fabric != null ? fabric.hashCode() : 0);
        result = 31 * result + (itemCover != null ? itemCover.hashCode() : 0);
        result = 31 * result + (goodsName != null ? goodsName.hashCode() : 0);
        result = 31 * result + (sizes != null ? sizes.hashCode() : 0);
        result = 31 * result + (colors != null ? colors.hashCode() : 0);
        result = 31 * result + (takeAddress != null ? takeAddress.hashCode() : 0);
        result = 31 * result + (picList != null ? picList.hashCode() : 0);
        result = 31 * result + (specialList != null ? specialList.hashCode() : 0);
        result = 31 * result + (buyer != null ? buyer.hashCode() : 0);
        result = 31 * result + (activityVo != null ? activityVo.hashCode() : 0);
        result = 31 * result + (gradientData != null ? gradientData.hashCode() : 0);
        result = 31 * result + (gradientDataList != null ? gradientDataList.hashCode() : 0);
        result = 31 * result + (couponList != null ? couponList.hashCode() : 0);
        return result;
    }

    public void setActivityVo(ActivityVo activityVo) {
        this.activityVo = activityVo;
    }

    public void setBuyer(GoodsDetailBuyer buyer) {
        this.buyer = buyer;
    }

    public void setColors(String colors) {
        this.colors = colors;
    }

    public void setCouponList(List<UserCoupon> couponList) {
        this.couponList = couponList;
    }

    public void setFabric(String fabric) {
        this.fabric = fabric;
    }

    public void setGoodsGroupGap(int goodsGroupGap) {
        this.goodsGroupGap = goodsGroupGap;
    }

    public void setGoodsGroupState(int goodsGroupState) {
        this.goodsGroupState = goodsGroupState;
    }

    // Changing goodsId moves the primary key and the value the @Finder lookups match on; it also
    // changes the hash, so an instance already stored in a HashSet or used as a HashMap key would
    // no longer be found.
    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setGoodsPrice(double goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public void setGoodsSaleNum(int goodsSaleNum) {
        this.goodsSaleNum = goodsSaleNum;
    }

    // This is the only input to goodsIsEnable.
    public void setGoodsState(int goodsState) {
        this.goodsState = goodsState;
    }

    public void setGoodsStorage(int goodsStorage) {
        this.goodsStorage = goodsStorage;
    }

    public void setGoodsTakePrice(double goodsTakePrice) {
        this.goodsTakePrice = goodsTakePrice;
    }

    public void setGradientData(GoodsDetailGradientPrice gradientData) {
        this.gradientData = gradientData;
    }

    public void setGradientDataList(List<GoodsDetailGradientPrice> gradientDataList) {
        this.gradientDataList = gradientDataList;
    }

    public void setItemCover(String itemCover) {
        this.itemCover = itemCover;
    }

    public void setItemInfo(List<GoodsTagVo> itemInfo) {
        this.itemInfo = itemInfo;
    }

    public void setNumberOfGroups(int numberOfGroups) {
        this.numberOfGroups = numberOfGroups;
    }

    public void setPicList(List<GoodsDetailPicList> picList) {
        this.picList = picList;
    }

    public void setRemainderTime(long remainderTime) {
        this.remainderTime = remainderTime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSaleAmount(int saleAmount) {
        this.saleAmount = saleAmount;
    }

    public void setSizes(String sizes) {
        this.sizes = sizes;
    }

    public void setSpecialList(List<GoodsDetailSpecialList> specialList) {
        this.specialList = specialList;
    }

    public void setTagList(List<GoodsTagVo> tagList) {
        this.tagList = tagList;
    }

    public void setTakeAddress(String takeAddress) {
        this.takeAddress = takeAddress;
    }

    // Prints eighteen fields; buyer, activityVo, tagList, itemInfo and the five fields equals
    // ignores are not shown, and lists print through their elements' toString.
    @Override
    public String toString() {
        return "GoodsDetail{" +
                "goodsId=" + goodsId +
                ", goodsPrice=" + goodsPrice +
                ", remark='" + remark + '\'' +
                ", goodsStorage=" + goodsStorage +
                ", goodsTakePrice=" + goodsTakePrice +
                ", goodsSaleNum=" + goodsSaleNum +
                ", numberOfGroups=" + numberOfGroups +
                ", fabric='" + fabric + '\'' +
                ", itemCover='" + itemCover + '\'' +
                ", goodsName='" + goodsName + '\'' +
                ", sizes='" + sizes + '\'' +
                ", colors='" + colors + '\'' +
                ", takeAddress='" + takeAddress + '\'' +
                ", picList=" + picList +
                ", specialList=" + specialList +
                ", gradientData=" + gradientData +
                ", gradientDataList=" + gradientDataList +
                ", couponList=" + couponList +
                '}';
    }
}
