/*
 * Carries one promotional activity: its id, state code, start, end and add times, display texts
 * and images, plus a list of goods. The scalar fields map to columns of the GoodsEvent table
 * through xUtils annotations, with activityId as a manually assigned _id key, while the goods list
 * has no column annotation and is filled only through setGoods. equals and hashCode compare all
 * fourteen annotated fields and leave the goods list out, so two events with identical columns but
 * different goods are still equal. The fourteen-argument constructor sets every annotated field;
 * the no-argument one leaves numbers at 0 and references null for xUtils or the setters to fill.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.util.List;

@Table(name = "GoodsEvent")
public class GoodsEvent extends AbstractBaseObj
{
    /**
     * Three state codes with values 1, 2 and 3; this class never checks activityState against
     * them, so the constructor and setActivityState accept any int.
     */
    public final static int STATE_BUYING = 0x01;
    public final static int STATE_READYSTART = 0x02;
    public final static int STATE_HASEND = 0x03;

    /**
     * The _id key comes from activityId, a long, and is not generated by the database, so it keeps
     * whatever value the caller set, 0 by default.
     */
    @Id(column = "_id")
    @NoAutoIncrement
    private long activityId;
    @Column(column = "buyerSaidTitle")
    private String buyerSaidTitle;
    @Column(column = "activityState")
    private int activityState;
    @Column(column = "activityAdImage")
    private String activityAdImage;
    /**
     * startTime, endTime and addTime are longs stored exactly as given; nothing here converts
     * units or checks that the start comes before the end.
     */
    @Column(column = "endTime")
    private long endTime;
    @Column(column = "url")
    private String url;
    @Column(column = "buyerSaild")
    private String buyerSaild;
    @Column(column = "startTime")
    private long startTime;
    @Column(column = "buyerSaidAvater")
    private String buyerSaidAvater;
    @Column(column = "activityName")
    private String activityName;
    @Column(column = "activityTime")
    private String activityTime;
    @Column(column = "activityRemark")
    private String activityRemark;
    @Column(column = "addTime")
    private long addTime;
    @Column(column = "activityTypeId")
    private int activityTypeId;


    /**
     * Has no xUtils annotation and no constructor parameter: the list arrives only through
     * setGoods and takes no part in equals, hashCode or toString.
     */
    private List<Goods> goods;

    public GoodsEvent(long activityId, String buyerSaidTitle, int activityState, String activityAdImage, long endTime,
                      String url, String buyerSaild, long startTime, String buyerSaidAvater,
                      String activityName, String activityTime, String activityRemark, long addTime, int activityTypeId) {
        this.activityId = activityId;
        this.buyerSaidTitle = buyerSaidTitle;
        this.activityState = activityState;
        this.activityAdImage = activityAdImage;
        this.endTime = endTime;
        this.url = url;
        this.buyerSaild = buyerSaild;
        this.startTime = startTime;
        this.buyerSaidAvater = buyerSaidAvater;
        this.activityName = activityName;
        this.activityTime = activityTime;
        this.activityRemark = activityRemark;
        this.addTime = addTime;
        this.activityTypeId = activityTypeId;
    }

    /**
     * Leaves every field at its default, 0 or null, so two instances built this way compare equal.
     */
    public GoodsEvent() {
    }

    public String getActivityAdImage() {
        return activityAdImage;
    }

    public long getActivityId() {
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

    public int getActivityTypeId() {
        return activityTypeId;
    }

    public long getAddTime() {
        return addTime;
    }

    public String getBuyerSaidAvater() {
        return buyerSaidAvater;
    }

    public String getBuyerSaidTitle() {
        return buyerSaidTitle;
    }

    public String getBuyerSaild() {
        return buyerSaild;
    }

    public long getEndTime() {
        return endTime;
    }

    public List<Goods> getGoods() {
        return goods;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getUrl() {
        return url;
    }

    public void setActivityAdImage(String activityAdImage) {
        this.activityAdImage = activityAdImage;
    }

    public void setActivityId(long activityId) {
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

    public void setActivityTypeId(int activityTypeId) {
        this.activityTypeId = activityTypeId;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setBuyerSaidAvater(String buyerSaidAvater) {
        this.buyerSaidAvater = buyerSaidAvater;
    }

    public void setBuyerSaidTitle(String buyerSaidTitle) {
        this.buyerSaidTitle = buyerSaidTitle;
    }

    public void setBuyerSaild(String buyerSaild) {
        this.buyerSaild = buyerSaild;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show
     * through getGoods.
     */
    public void setGoods(List<Goods> goods) {
        this.goods = goods;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        // Primitives are compared first, then each string null-safely: two nulls match, while a
        // null and a non-null value do not.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GoodsEvent that = (GoodsEvent) o;

        if (activityId != that.activityId) return false;
        if (activityState != that.activityState) return false;
        if (endTime != that.endTime) return false;
        if (startTime != that.startTime) return false;
        if (addTime != that.addTime) return false;
        if (activityTypeId != that.activityTypeId) return false;
        if (buyerSaidTitle != null ? !buyerSaidTitle.equals(that.buyerSaidTitle) : that.buyerSaidTitle != null)
            return false;
        if (activityAdImage != null ? !activityAdImage.equals(that.activityAdImage) : that.activityAdImage != null)
            return false;
        if (url != null ? !url.equals(that.url) : that.url != null) return false;
        if (buyerSaild != null ? !buyerSaild.equals(that.buyerSaild) : that.buyerSaild != null) return false;
        if (buyerSaidAvater != null ? !buyerSaidAvater.equals(that.buyerSaidAvater) : that.buyerSaidAvater != null)
            return false;
        if (activityName != null ? !activityName.equals(that.activityName) : that.activityName != null) return false;
        if (activityTime != null ? !activityTime.equals(that.activityTime) : that.activityTime != null) return false;
        // Negated null-safe check on the last field, returning true only when both remarks are
        // null or equal.
        return !(activityRemark != null ? !activityRemark.equals(that.activityRemark) : that.activityRemark != null);

    }

    @Override
    public int hashCode() {
        // Each long is folded to an int by XOR of its two halves, e.g. activityId 0x100000002
        // gives 3, before joining the 31-multiplier chain; null strings add 0, and int overflow
        // simply wraps around.
        int result = (int) (activityId ^ (activityId >>> 32));
        result = 31 * result + (buyerSaidTitle != null ? buyerSaidTitle.hashCode() : 0);
        result = 31 * result + activityState;
        result = 31 * result + (activityAdImage != null ? activityAdImage.hashCode() : 0);
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (buyerSaild != null ? buyerSaild.hashCode() : 0);
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (buyerSaidAvater != null ? buyerSaidAvater.hashCode() : 0);
        result = 31 * result + (activityName != null ? activityName.hashCode() : 0);
        result = 31 * result + (activityTime != null ? activityTime.hashCode() : 0);
        result = 31 * result + (activityRemark != null ? activityRemark.hashCode() : 0);
        result = 31 * result + (int) (addTime ^ (addTime >>> 32));
        result = 31 * result + activityTypeId;
        return result;
    }

    @Override
    public String toString() {
        // Lists every annotated field in declaration order, printing null for unset strings; the
        // goods list is left out.
        return "GoodsEvent{" +
                "activityId=" + activityId +
                ", buyerSaidTitle='" + buyerSaidTitle + '\'' +
                ", activityState=" + activityState +
                ", activityAdImage='" + activityAdImage + '\'' +
                ", endTime=" + endTime +
                ", url='" + url + '\'' +
                ", buyerSaild='" + buyerSaild + '\'' +
                ", startTime=" + startTime +
                ", buyerSaidAvater='" + buyerSaidAvater + '\'' +
                ", activityName='" + activityName + '\'' +
                ", activityTime='" + activityTime + '\'' +
                ", activityRemark='" + activityRemark + '\'' +
                ", addTime=" + addTime +
                ", activityTypeId=" + activityTypeId +
                '}';
    }
}
