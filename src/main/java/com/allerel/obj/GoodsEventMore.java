/*
 * Maps one xUtils database table that groups marketing activity rows under a caller-supplied
 * display-time key. The displayTime string is the primary key, and the list field is not a stored
 * column: the @Finder mapping matches this row's _id value against the displayTime column of
 * GoodsEventMoreList rows. Equality and hashing combine the key and the list, so two groups with
 * the same key but different child lists are unequal.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.db.annotation.Finder;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.util.List;

/**
 * 以往营销数据
 */
@Table(name = "GoodsEventMore")
public class GoodsEventMore extends AbstractBaseObj{
	@Id(column = "_id")
	@NoAutoIncrement
	private String displayTime;

	/**
	 * Child rows are found where GoodsEventMoreList.displayTime equals this row's _id, so both
	 * sides must use the identical string.
	 */
	@Finder(valueColumn = "_id", targetColumn = "displayTime")
	private List<GoodsEventMoreList> list;

	public GoodsEventMore() {
		super();
	}

	public GoodsEventMore(String displayTime, List<GoodsEventMoreList> list) {
		super();
		this.displayTime = displayTime;
		this.list = list;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		GoodsEventMore that = (GoodsEventMore) o;

		// A null key equals only another null key, so two unsaved groups with no key can still
		// compare equal if their lists match.
		if (displayTime != null ? !displayTime.equals(that.displayTime) : that.displayTime != null)
			return false;
		return list != null ? list.equals(that.list) : that.list == null;

	}

	public String getDisplayTime() {
		return displayTime;
	}

	public List<GoodsEventMoreList> getList() {
		return list;
	}

	@Override
	public int hashCode() {
		// The hash includes the list, so adding items to the list changes the hash of a group
		// already stored in a HashSet or used as a HashMap key.
		int result = displayTime != null ? displayTime.hashCode() : 0;
		result = 31 * result + (list != null ? list.hashCode() : 0);
		return result;
	}

	public void setDisplayTime(String displayTime) {
		this.displayTime = displayTime;
	}

	public void setList(List<GoodsEventMoreList> list) {
		this.list = list;
	}

	@Override
	public String toString() {
		return "GoodsEventMore{" +
				"displayTime='" + displayTime + '\'' +
				", list=" + list +
				'}';
	}
}
