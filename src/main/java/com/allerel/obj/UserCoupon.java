/*
 * Maps a coupon to the UserCoupon table through xUtils DbUtils annotations and also serves as a
 * selectable list item through SimpleBaseSelect. Most members are plain accessors, and the logic
 * sits in three places: a validity text built from the start and end strings, an integer price
 * parsed from the string price, and a selection flag kept as a "1" or "0" string. Because
 * isSelected and setSelected are overridden, the inherited boolean flag is not used for this
 * class, and the parent's getSelect and setAll act on the string field.
 */
package com.allerel.obj;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "UserCoupon")
public class UserCoupon extends SimpleBaseSelect {

	/**
	 * couponUid is the table key and is not generated by the database, so it must be set before
	 * saving.
	 */
	@Id(column = "_id")
	@NoAutoIncrement
	private int couponUid;

	@Column(column = "couponType")
	private int couponType;

	@Column(column = "activityId")
	private String activityId;

	/**
	 * Stored as a foreign column named goodsId; unlike the int key couponUid, it is a String.
	 */
	@Foreign(column = "goodsId", foreign = "goodsId")
	private String goodsId;// 商品id

	/**
	 * Holds "1" or "0" as written by setSelected and stays null until the first call, which
	 * isSelected reads as false.
	 */
	private String isSelected;

	@Column(column = "receiveState")
	private int receiveState;

	/**
	 * 面值
	 */
	@Column(column = "couponPrice")
	private String couponPrice;

	/**
	 * 使用起始时间
	 */
	@Column(column = "couponStart")
	private String couponStart;

	/**
	 * 使用截止时间
	 */
	@Column(column = "couponEnd")
	private String couponEnd;

	/**
	 * 剩余个数
	 */
	@Column(column = "surplusNum")
	private int surplusNum;

	private String displayLabel;

	
	/**
	 * 优惠券编号
	 */
	@Column(column = "couponSid")
	private String couponSid;
	@Column(column = "couponCode")
	private String couponCode;

	/**
	 * 优惠券标题
	 */
	@Column(column = "couponTitle")
	private String couponTitle;
	
	@Column(column = "couponDesc")
	private String couponDesc;

	@Column(column = "couponStartDate")
	private long couponStartDate;

	@Column(column = "couponEndDate")
	private long couponEndDate;

	@Column(column = "couponPlus")
	private int couponPlus;
	

	@Column(column = "couponActiveDate")
	private long couponActiveDate;

	/**
	 * 优惠券限制条件
	 */
	@Column(column = "couponLimit")
	private String couponLimit;

	@Column(column = "couponIslimit")
	private int couponIslimit;

	@Column(column = "couponState")
	private int couponState;

	/**
	 * 领取者的用户id
	 */
	@Column(column = "couponUserId")
	private String couponUserId;

	/**
	 * 领取者的用户名
	 */
	@Column(column = "couponUserName")
	private String couponUserName;
	
	@Column(column = "couponOrderId")
	private int couponOrderId;
	
	
	
	
	public String getActivityId() {
		return activityId;
	}

	public long getCouponActiveDate() {
		return couponActiveDate;
	}

	public String getCouponCode() {
		return couponCode;
	}

	/**
	 * Joins the start and end strings with a hyphen after a fixed prefix; a null start or end
	 * appears as the text "null".
	 */
	public String getCouponDate() {
		return String.format("有效期：%s-%s", getCouponStart(),getCouponEnd());
	}

	public String getCouponDesc() {
		return couponDesc;
	}

	public String getCouponEnd() {
		return couponEnd;
	}

	public long getCouponEndDate() {
		return couponEndDate;
	}

	

	public int getCouponIslimit() {
		return couponIslimit;
	}

	public String getCouponLimit() {
		return couponLimit;
	}

	
	public int getCouponOrderId() {
		return couponOrderId;
	}

	public int getCouponPlus() {
		return couponPlus;
	}

	public String getCouponPrice() {
		return couponPrice;
	}

	public String getCouponSid() {
		return couponSid;
	}

	public String getCouponStart() {
		return couponStart;
	}

	public long getCouponStartDate() {
		return couponStartDate;
	}

	public int getCouponState() {
		return couponState;
	}

	public String getCouponTitle() {
		return couponTitle;
	}

	public int getCouponType() {
		return couponType;
	}

	public int getCouponUid() {
		return couponUid;
	}

	public String getCouponUserId() {
		return couponUserId;
	}

	public String getCouponUserName() {
		return couponUserName;
	}

	public String getDisplayLabel() {
		return displayLabel;
	}

	public String getGoodsId() {
		return goodsId;
	}

	/**
	 * Parses the string as a double and truncates toward zero, so "12.9" gives 12 and "-3.5" gives
	 * -3. A null, empty or non-numeric price throws inside the try block and yields 0. Values
	 * beyond the int range are clamped, so "1e10" gives 2147483647.
	 */
	public int getIntCouponPrice() {
		int price = 0;
		try {
			price = (int) Double.parseDouble(couponPrice);
		} catch (Exception e) {

		}
		return price;
	}

	public int getReceiveState() {
		return receiveState;
	}

	public int getSurplusNum() {
		return surplusNum;
	}
	
	/**
	 * True only when the string field equals "1".
	 */
	public boolean isSelected(){
		return "1".equals(isSelected);
	}

	
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	
	public void setCouponActiveDate(long couponActiveDate) {
		this.couponActiveDate = couponActiveDate;
	}

	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}

	public void setCouponDesc(String couponDesc) {
		this.couponDesc = couponDesc;
	}

	public void setCouponEnd(String couponEnd) {
		this.couponEnd = couponEnd;
	}

	public void setCouponEndDate(long couponEndDate) {
		this.couponEndDate = couponEndDate;
	}

	public void setCouponIslimit(int couponIslimit) {
		this.couponIslimit = couponIslimit;
	}

	public void setCouponLimit(String couponLimit) {
		this.couponLimit = couponLimit;
	}

	public void setCouponOrderId(int couponOrderId) {
		this.couponOrderId = couponOrderId;
	}

	public void setCouponPlus(int couponPlus) {
		this.couponPlus = couponPlus;
	}

	public void setCouponPrice(String couponPrice) {
		this.couponPrice = couponPrice;
	}

	public void setCouponSid(String couponSid) {
		this.couponSid = couponSid;
	}

	public void setCouponStart(String couponStart) {
		this.couponStart = couponStart;
	}

	public void setCouponStartDate(long couponStartDate) {
		this.couponStartDate = couponStartDate;
	}

	public void setCouponState(int couponState) {
		this.couponState = couponState;
	}

	public void setCouponTitle(String couponTitle) {
		this.couponTitle = couponTitle;
	}

	public void setCouponType(int couponType) {
		this.couponType = couponType;
	}

	public void setCouponUid(int couponUid) {
		this.couponUid = couponUid;
	}

	public void setCouponUserId(String couponUserId) {
		this.couponUserId = couponUserId;
	}

	public void setCouponUserName(String couponUserName) {
		this.couponUserName = couponUserName;
	}

	public void setDisplayLabel(String displayLabel) {
		this.displayLabel = displayLabel;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public void setReceiveState(int receiveState) {
		this.receiveState = receiveState;
	}

	/**
	 * Encodes the boolean as "1" or "0"; it is the only method here that writes isSelected.
	 */
	public void setSelected(boolean selected) {
		isSelected = selected ? "1" : "0";
	}

	public void setSurplusNum(int surplusNum) {
		this.surplusNum = surplusNum;
	}

	
}
