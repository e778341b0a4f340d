/*
 * Maps one xUtils table row describing a single marketing activity, keyed by an activityId that
 * the caller supplies. Each row points back to its GoodsEventMore group through the displayTime
 * foreign-key column. Most fields are plain strings, including startTime and activityTime, while
 * endTime is a long. equals compares all eleven fields, and hashCode folds the same eleven fields
 * in the same order, so the two stay consistent.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 首页营销活动
 */
@Table(name = "GoodsEventMoreList")
public class GoodsEventMoreList extends AbstractBaseObj{

	@Id(column = "_id")
	@NoAutoIncrement
	private long activityId;
	@Column(column = "activityName")
	private String activityName;
	@Column(column = "activityRemark")
	private String activityRemark;
	@Column(column = "activityAdImage")
	private String activityAdImage;
	@Column(column = "activityTime")
	private String activityTime;
	@Column(column = "addTime")
	private String addTime;
	@Column(column = "activityState")
	private String activityState;
	@Column(column = "startTime")
	private String startTime;
	/**
	 * Unlike startTime, which is a String, endTime is held as a long. Code comparing the two must
	 * convert one side first.
	 */
	@Column(column = "endTime")
	private long endTime;
	@Column(column = "activityTypeId")
	private int activityTypeId;
	@Foreign(foreign = "displayTime", column = "displayTime")
	private String displayTime;		//外键(维护表关系)

	public GoodsEventMoreList() {
		super();
	}

	/**
	 * Arguments are positional and several share the type String, so a swapped pair such as
	 * startTime and activityTime compiles without error.
	 */
	public GoodsEventMoreList(long activityId, String activityName, String activityRemark, String activityAdImage, String activityTime, String addTime, String activityState, String startTime, long endTime, int activityTypeId, String displayTime) {
		super();
		this.activityId = activityId;
		this.activityName = activityName;
		this.activityRemark = activityRemark;
		this.activityAdImage = activityAdImage;
		this.activityTime = activityTime;
		this.addTime = addTime;
		this.activityState = activityState;
		this.startTime = startTime;
		this.endTime = endTime;
		this.activityTypeId = activityTypeId;
		this.displayTime = displayTime;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		GoodsEventMoreList that = (GoodsEventMoreList) o;

		// The three primitives are compared first because they are cheap; any one mismatch returns
		// false before the string fields are checked.
		if (activityId != that.activityId)
			return false;
		if (endTime != that.endTime)
			return false;
		if (activityTypeId != that.activityTypeId)
			return false;
		if (activityName != null ? !activityName.equals(that.activityName) : that.activityName != null)
			return false;
		if (activityRemark != null ? !activityRemark.equals(that.activityRemark) : that.activityRemark != null)
			return false;
		if (activityAdImage != null ? !activityAdImage.equals(that.activityAdImage) : that.activityAdImage != null)
			return false;
		if (activityTime != null ? !activityTime.equals(that.activityTime) : that.activityTime != null)
			return false;
		if (addTime != null ? !addTime.equals(that.addTime) : that.addTime != null)
			return false;
		if (activityState != null ? !activityState.equals(that.activityState) : that.activityState != null)
			return false;
		if (startTime != null ? !startTime.equals(that.startTime) : that.startTime != null)
			return false;
		// The last step treats two null displayTime values as equal, so detached rows with no
		// group can still match.
		return displayTime != null ? displayTime.equals(that.displayTime) : that.displayTime == null;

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

	public String getActivityState() {
		return activityState;
	}

	public String getActivityTime() {
		return activityTime;
	}

	public int getActivityTypeId() {
		return activityTypeId;
	}

	public String getAddTime() {
		return addTime;
	}

	public String getDisplayTime() {
		return displayTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public String getStartTime() {
		return startTime;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits by XOR-ing its high and low halves. For example,
		// activityId 5 gives 5 ^ 0 = 5, and activityId 4294967296 (2^32) gives 0 ^ 1 = 1.
		int result = (int) (activityId ^ (activityId >>> 32));
		result = 31 * result + (activityName != null ? activityName.hashCode() : 0);
		result = 31 * result + (activityRemark != null ? activityRemark.hashCode() : 0);
		result = 31 * result + (activityAdImage != null ? activityAdImage.hashCode() : 0);
		result = 31 * result + (activityTime != null ? activityTime.hashCode() : 0);
		result = 31 * result + (addTime != null ? addTime.hashCode() : 0);
		result = 31 * result + (activityState != null ? activityState.hashCode() : 0);
		result = 31 * result + (startTime != null ? startTime.hashCode() : 0);
		// endTime is folded the same way as activityId, so a value below 2^32 contributes its own
		// low word unchanged.
		result = 31 * result + (int) (endTime ^ (endTime >>> 32));
		result = 31 * result + activityTypeId;
		// displayTime is part of the hash, so reassigning the group changes the hash of a row
		// already held in a hashed collection.
		result = 31 * result + (displayTime != null ? displayTime.hashCode() : 0);
		return result;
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

	public void setActivityState(String activityState) {
		this.activityState = activityState;
	}

	public void setActivityTime(String activityTime) {
		this.activityTime = activityTime;
	}

	public void setActivityTypeId(int activityTypeId) {
		this.activityTypeId = activityTypeId;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	/**
	 * Changing this value moves the row to a different parent group, because the foreign-key
	 * column is the only link between the two tables.
	 */
	public void setDisplayTime(String displayTime) {
		this.displayTime = displayTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	@Override
	public String toString() {
		return "GoodsEventMoreList{" +
				"activityId=" + activityId +
				", activityName='" + activityName + '\'' +
				", activityRemark='" + activityRemark + '\'' +
				", activityAdImage='" + activityAdImage + '\'' +
				", activityTime='" + activityTime + '\'' +
				", addTime='" + addTime + '\'' +
				", activityState='" + activityState + '\'' +
				", startTime='" + startTime + '\'' +
				", endTime=" + endTime +
				", activityTypeId=" + activityTypeId +
				", displayTime='" + displayTime + '\'' +
				'}';
	}
}
