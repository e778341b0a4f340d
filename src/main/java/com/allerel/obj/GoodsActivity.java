/*
 * Represents one activity as a row of the xUtils GoodsActivity table and as a bean with getters
 * and setters. Start and end are each stored twice, as String times and as long dates. All nine
 * fields take part in equals, hashCode and toString, so any change to one field changes equality
 * and the hash.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "GoodsActivity")
public class GoodsActivity extends AbstractBaseObj {

    @Id(column = "_id")
    private long _id;

    /**
     * startTime and endTime are Strings, while startDate and endDate are longs. Nothing in this
     * class converts between them or keeps each pair in step.
     */
    @Column(column = "startTime")
    private String startTime;

    @Column(column = "startDate")
    private long startDate;

    @Column(column = "activityTypeId")
    private int activityTypeId;

    @Column(column = "activityTypeScreenings")
    private String activityTypeScreenings;

    @Column(column = "activityState")
    private int activityState;

    @Column(column = "endDate")
    private long endDate;

    @Column(column = "endTime")
    private String endTime;

    @Column(column = "activityTime")
    private String activityTime;

    /**
     * No-argument constructor, for creating an instance that is then filled through the setters.
     */
    public GoodsActivity(){}

    /**
     * Sets all nine fields directly, with no checks such as endDate not coming before startDate.
     */
    public GoodsActivity(long _id, String startTime, long startDate, int activityTypeId, String activityTypeScreenings, int activityState, long endDate, String endTime, String activityTime) {
        this._id = _id;
        this.startTime = startTime;
        this.startDate = startDate;
        this.activityTypeId = activityTypeId;
        this.activityTypeScreenings = activityTypeScreenings;
        this.activityState = activityState;
        this.endDate = endDate;
        this.endTime = endTime;
        this.activityTime = activityTime;
    }

    /**
     * Equal only for the exact same class with all nine fields matching. Long and int fields
     * compare by value. String fields compare with equals, and two nulls count as equal while a
     * null and a non-null do not.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GoodsActivity that = (GoodsActivity) o;

        if (_id != that._id) return false;
        if (startDate != that.startDate) return false;
        if (activityTypeId != that.activityTypeId) return false;
        if (activityState != that.activityState) return false;
        if (endDate != that.endDate) return false;
        if (startTime != null ? !startTime.equals(that.startTime) : that.startTime != null) return false;
        if (activityTypeScreenings != null ? !activityTypeScreenings.equals(that.activityTypeScreenings) : that.activityTypeScreenings != null)
            return false;
        if (endTime != null ? !endTime.equals(that.endTime) : that.endTime != null) return false;
        return !(activityTime != null ? !activityTime.equals(that.activityTime) : that.activityTime != null);

    }

    /**
     * Combines all nine fields in declaration order with the multiplier 31, matching equals so
     * that equal activities hash alike. A field added to equals needs the same change here.
     */
    @Override
    public int hashCode() {
        int result;
        // The long key is folded by XORing its high half into its low half. For example, _id 5 has
        // a zero high half and starts the hash at 5 before the other fields are mixed in.
        result = (int) (_id ^ (_id >>> 32));
        result = 31 * result + (startTime != null ? startTime.hashCode() : 0);
        result = 31 * result + (int) (startDate ^ (startDate >>> 32));
        result = 31 * result + activityTypeId;
        result = 31 * result + (activityTypeScreenings != null ? activityTypeScreenings.hashCode() : 0);
        result = 31 * result + activityState;
        result = 31 * result + (int) (endDate ^ (endDate >>> 32));
        result = 31 * result + (endTime != null ? endTime.hashCode() : 0);
        result = 31 * result + (activityTime != null ? activityTime.hashCode() : 0);
        return result;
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

    public String getActivityTypeScreenings() {
        return activityTypeScreenings;
    }

    public long getEndDate() {
        return endDate;
    }

    public String getEndTime() {
        return endTime;
    }

    public long getStartDate() {
        return startDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public long get_id() {
        return _id;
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

    public void setActivityTypeScreenings(String activityTypeScreenings) {
        this.activityTypeScreenings = activityTypeScreenings;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    /**
     * Prints every field, quoting the four String fields. Null Strings appear as null inside the
     * quotes.
     */
    @Override
    public String toString() {
        return "GoodsActivity{" +
                "_id=" + _id +
                ", startTime='" + startTime + '\'' +
                ", startDate=" + startDate +
                ", activityTypeId=" + activityTypeId +
                ", activityTypeScreenings='" + activityTypeScreenings + '\'' +
                ", activityState=" + activityState +
                ", endDate=" + endDate +
                ", endTime='" + endTime + '\'' +
                ", activityTime='" + activityTime + '\'' +
                '}';
    }
}
