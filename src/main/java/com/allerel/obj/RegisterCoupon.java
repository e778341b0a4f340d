/*
 * Plain data holder for a coupon record, with one getter and one setter for each field and no
 * other logic. Every field keeps Java's default, 0 for numbers and null for strings, until its
 * setter runs. Several fields share names with UserCoupon but not types: couponPrice, couponSid
 * and couponLimit are int here and String there, so copying values between the two classes needs
 * conversion.
 */
package com.allerel.obj;

public class RegisterCoupon {

	/**
	 * Dates are held as long values whose unit this class does not fix, so callers must agree on
	 * it when they convert a date for display.
	 */
	private long couponActiveDate;
	private String couponCode;
	private String couponDesc;
	private long couponEndDate;
	private int couponIslimit;
	private int couponLimit;
	private int couponPlus;
	/**
	 * The price is a whole int, so fractional amounts cannot be held; UserCoupon.getIntCouponPrice
	 * truncates its string price to the same form.
	 */
	private int couponPrice;
	private int couponSid;
	private long couponStartDate;
	private int couponState;
	private String couponTitle;
	private int couponType;
	/**
	 * couponUid is an int and couponUserId is a String; they are separate fields, and neither is
	 * derived from the other.
	 */
	private int couponUid;
	private String couponUserId;
	private String couponUserName;

	public long getCouponActiveDate() {
		return couponActiveDate;
	}
	public String getCouponCode() {
		return couponCode;
	}
	public String getCouponDesc() {
		return couponDesc;
	}
	public long getCouponEndDate() {
		return couponEndDate;
	}
	public int getCouponIslimit() {
		return couponIslimit;
	}
	public int getCouponLimit() {
		return couponLimit;
	}
	public int getCouponPlus() {
		return couponPlus;
	}
	public int getCouponPrice() {
		return couponPrice;
	}
	public int getCouponSid() {
		return couponSid;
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
	public void setCouponActiveDate(long couponActiveDate) {
		this.couponActiveDate = couponActiveDate;
	}
	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}
	public void setCouponDesc(String couponDesc) {
		this.couponDesc = couponDesc;
	}
	public void setCouponEndDate(long couponEndDate) {
		this.couponEndDate = couponEndDate;
	}
	public void setCouponIslimit(int couponIslimit) {
		this.couponIslimit = couponIslimit;
	}
	public void setCouponLimit(int couponLimit) {
		this.couponLimit = couponLimit;
	}
	public void setCouponPlus(int couponPlus) {
		this.couponPlus = couponPlus;
	}
	public void setCouponPrice(int couponPrice) {
		this.couponPrice = couponPrice;
	}
	public void setCouponSid(int couponSid) {
		this.couponSid = couponSid;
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

}
