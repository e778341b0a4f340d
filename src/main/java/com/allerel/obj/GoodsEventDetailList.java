/*
 * Holds an activity together with the goods attached to it, mapped onto the GoodsEventDetailList
 * table with activityId as a manually assigned int _id key. The @Finder annotation has xUtils
 * fetch Goods rows whose activityId column equals this row's _id. The constructor fills every
 * field except activityTitle, which only setActivityTitle sets. equals and hashCode agree on the
 * same ten fields, including the goods list, and both skip activityTitle and the three buyer
 * fields, as toString does.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Finder;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.util.List;

@Table(name = "GoodsEventDetailList")
public class GoodsEventDetailList extends AbstractBaseObj
{
    /**
     * Has a column but is absent from the constructor, equals, hashCode and toString, so two
     * instances that differ only here are equal.
     */
    @Column(column = "activityTitle")
    private String activityTitle;
    /**
     * An int here, unlike GoodsEvent's long activityId; it is not auto-incremented, so it stays 0
     * unless the constructor or setActivityId sets it.
     */
    @Id(column = "_id")
    @NoAutoIncrement
    private int activityId;
    @Column(column = "startTime")
    private long startTime;
    @Column(column = "activityState")
    private int activityState;
    @Column(column = "activityAdImage")
    private String activityAdImage;
    @Column(column = "endTime")
    private long endTime;
    @Column(column = "activityName")
    private String activityName;
    @Column(column = "activityTime")
    private String activityTime;
    @Column(column = "activityRemark")
    private String activityRemark;
    @Column(column = "addTime")
    private long addTime;
    /**
     * buyerSaid, buyerSaidTitle and buyerSaidAvater are persisted and set by the constructor, but
     * equals, hashCode and toString ignore them.
     */
    @Column(column = "buyerSaid")
    private String buyerSaid;
    @Column(column = "buyerSaidTitle")
    private String buyerSaidTitle;
    @Column(column = "buyerSaidAvater")
    private String buyerSaidAvater;
    /**
     * targetColumn names the Goods column that is matched and valueColumn names this table's
     * column that supplies the value, so which goods are found depends on this row's _id, that is,
     * activityId.
     */
    @Finder(targetColumn = "activityId", valueColumn = "_id")
    private List<com.allerel.obj.Goods> goodsList;

    /**
     * Parameter order differs from field declaration order and activityTitle is not among the
     * parameters; goodsList is stored as the given reference, not a copy.
     */
    public GoodsEventDetailList(int activityId, long startTime, int activityState, String activityAdImage, long endTime,
                                String activityName, String activityTime, String activityRemark,
                                long addTime, List<Goods> goodsList, String buyerSaid, String buyerSaidTitle, String buyerSaidAvater) {
        this.activityId = activityId;
        this.startTime = startTime;
        this.activityState = activityState;
        this.activityAdImage = activityAdImage;
        this.endTime = endTime;
        this.activityName = activityName;
        this.activityTime = activityTime;
        this.activityRemark = activityRemark;
        this.addTime = addTime;
        this.goodsList = goodsList;
        this.buyerSaid = buyerSaid;
        this.buyerSaidTitle = buyerSaidTitle;
        this.buyerSaidAvater = buyerSaidAvater;
    }

    public GoodsEventDetailList() {

    }

    public String getActivityAdImage() {
        return activityAdImage;
    }

    public int getActivityId() {
        return activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getActivityRemark() {
        return activityRemark;
    }

    public int getActivityState() {
        return activityState;
    }

    public String getActivityTime() {
        return activityTime;
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public long getAddTime() {
        return addTime;
    }

    public String getBuyerSaid() {
        return buyerSaid;
    }

    public String getBuyerSaidAvater() {
        return buyerSaidAvater;
    }

    public String getBuyerSaidTitle() {
        return buyerSaidTitle;
    }

    public long getEndTime() {
        return endTime;
    }

    public List<Goods> getGoodsList() {
        return goodsList;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setActivityAdImage(String activityAdImage) {
        this.activityAdImage = activityAdImage;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setActivityRemark(String activityRemark) {
        this.activityRemark = activityRemark;
    }

    public void setActivityState(int activityState) {
        this.activityState = activityState;
    }

    public void setActivityTime(String activityTime) {
        this.activityTime = activityTime;
    }

    public void setActivityTitle(String activityTitle) {
        this.activityTitle = activityTitle;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setBuyerSaid(String buyerSaid) {
        this.buyerSaid = buyerSaid;
    }

    public void setBuyerSaidAvater(String buyerSaidAvater) {
        this.buyerSaidAvater = buyerSaidAvater;
    }

    public void setBuyerSaidTitle(String buyerSaidTitle) {
        this.buyerSaidTitle = buyerSaidTitle;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setGoodsList(List<Goods> goodsList) {
        this.goodsList = goodsList;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GoodsEventDetailList that = (GoodsEventDetailList) o;

        if (activityId != that.activityId) return false;
        if (startTime != that.startTime) return false;
        if (activityState != that.activityState) return false;
        if (endTime != that.endTime) return false;
        if (addTime != that.addTime) return false;
        if (activityAdImage != null ? !activityAdImage.equals(that.activityAdImage) : that.activityAdImage != null)
            return false;
        if (activityName != null ? !activityName.equals(that.activityName) : that.activityName != null) return false;
        if (activityTime != null ? !activityTime.equals(that.activityTime) : that.activityTime != null) return false;
        if (activityRemark != null ? !activityRemark.equals(that.activityRemark) : that.activityRemark != null)
            return false;
        // goodsList is compared with List.equals, which checks the size and then each element in
        // order through Goods.equals, so the same goods in another order are not equal.
        return !(goodsList != null ? !goodsList.equals(that.goodsList) : that.goodsList != null);

    }

    @Override
    public int hashCode() {
        // Starts from activityId and folds in each field with multiplier 31, with longs split by
        // XOR of their halves; goodsList adds its List.hashCode, built from the elements'
        // hashCode, or 0 when null.
        int result = activityId;
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + activityState;
        result = 31 * result + (activityAdImage != null ? activityAdImage.hashCode() : 0);
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + (activityName != null ? activityName.hashCode() : 0);
        result = 31 * result + (activityTime != null ? activityTime.hashCode() : 0);
        result = 31 * result + (activityRemark != null ? activityRemark.hashCode() : 0);
        result = 31 * result + (int) (addTime ^ (addTime >>> 32));
        result = 31 * result + (goodsList != null ? goodsList.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The printed prefix is GoodsList{ rather than the class name, and the list is printed
        // through its own toString, which formats each Goods entry in turn.
        return "GoodsList{" +
                "activityId=" + activityId +
                ", startTime=" + startTime +
                ", activityState=" + activityState +
                ", activityAdImage='" + activityAdImage + '\'' +
                ", endTime=" + endTime +
                ", activityName='" + activityName + '\'' +
                ", activityTime='" + activityTime + '\'' +
                ", activityRemark='" + activityRemark + '\'' +
                ", addTime=" + addTime +
                ", goodsList=" + goodsList +
                '}';
    }
}
