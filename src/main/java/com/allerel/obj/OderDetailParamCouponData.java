/*
 * Wraps one coupon id for an order request. Unlike the sibling wrappers, it does not extend
 * AbstractBaseObj, and its equality and hash are the id itself.
 */
package com.allerel.obj;

public class OderDetailParamCouponData {
	private int couponUid;

	public OderDetailParamCouponData() {
		super();
	}

	public OderDetailParamCouponData(int couponUid) {
		super();
		this.couponUid = couponUid;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		OderDetailParamCouponData that = (OderDetailParamCouponData) o;

		return couponUid == that.couponUid;

	}

	public int getCouponUid() {
		return couponUid;
	}

	@Override
	public int hashCode() {
		// The hash is the id itself, so couponUid 6 hashes to 6 and equal ids always hash alike.
		return couponUid;
	}

	public void setCouponUid(int couponUid) {
		this.couponUid = couponUid;
	}

	@Override
	public String toString() {
		return "OderDetailParamCouponData{" +
				"couponUid=" + couponUid +
				'}';
	}
}
