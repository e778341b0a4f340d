/*
 * Maps one help-center index entry to an xUtils table with a generated long key, an ordering
 * number, a type code and a list of topics. Both title and name are unique columns, and each
 * getter falls back to the other field when its own is null, so either field alone is enough to
 * label an entry. equals and hashCode use _id, no, type and the raw title only, and toString
 * leaves out name and topics.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Unique;

import java.util.ArrayList;

@Table(name = "HelpCenterIndex")
public class HelpCenterIndex extends AbstractBaseObj {
	@Id(column = "_id")
	private long _id;
	@Column(column = "no")
	private int no;
	/**
	 * Unique column: saving a second entry with the same title conflicts with the first.
	 */
	@Column(column = "title")
	@Unique
	private String title;
	@Column(column = "name")
	@Unique
	private String name;
	@Column(column = "type")
	private int type;
	@Column(column = "topics")
	private ArrayList<BaseNetResult> topics;

	public HelpCenterIndex() {
		super();
	}

	public HelpCenterIndex(long _id, int no, String title, String name, int type, ArrayList<BaseNetResult> topics) {
		super();
		this._id = _id;
		this.no = no;
		this.title = title;
		this.name = name;
		this.type = type;
		this.topics = topics;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		HelpCenterIndex that = (HelpCenterIndex) o;

		if (_id != that._id)
			return false;
		if (no != that.no)
			return false;
		if (type != that.type)
			return false;
		// The raw title field is compared, not getTitle(), so two entries whose titles are both
		// null are equal even when their names differ.
		return title != null ? title.equals(that.title) : that.title == null;

	}

	public String getName() {
		// Returns title when name is null. For example, name null and title "FAQ" gives "FAQ"; if
		// both are null, the result is null.
		return name!=null?name:this.title;
	}

	public int getNo() {
		return no;
	}

	public String getTitle() {
		// Mirror of getName: falls back to name only when title is null.
		return title!=null?title:this.name;
	}

	public ArrayList<BaseNetResult> getTopics() {
		return topics;
	}

	public int getType() {
		return type;
	}

	public long get_id() {
		return _id;
	}

	@Override
	public int hashCode() {
		int result = (int) (_id ^ (_id >>> 32));
		result = 31 * result + no;
		result = 31 * result + (title != null ? title.hashCode() : 0);
		result = 31 * result + type;
		return result;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNo(int no) {
		this.no = no;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTopics(ArrayList<BaseNetResult> topics) {
		this.topics = topics;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	@Override
	public String toString() {
		return "HelpCenterIndex{" +
				"_id=" + _id +
				", no=" + no +
				", title='" + title + '\'' +
				", type=" + type +
				'}';
	}
}
