/*
 * Collects the inputs for an order-detail request: the cart entries being ordered, the coupons
 * applied, the chosen address id and a distribution mode code. The two lists hold the small
 * wrapper types OderDetailParamOrderData and OderDetailParamCouponData, whose equality reduces to
 * their single id, so comparing two parameter objects compares their id sequences element by
 * element.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;

import java.util.List;

public class OderDetailParam extends AbstractBaseObj {

	/**
	 * orderData : [{"cartId":1},{"cartId":2},{"cartId":3}]
	 * couponData : [{"couponUid":6}]
	 * addressId : 1
	 * distributionMode : 1
	 */

	private List<OderDetailParamOrderData> orderData;
	/**
	 * Each element wraps one couponUid. The list may be null, and a null list equals only another
	 * null list.
	 */
	private List<OderDetailParamCouponData> couponData;
	/**
	 * A long id, hashed by folding its high and low 32-bit halves.
	 */
	private long addressId;
	/**
	 * Integer code copied as-is. Nothing here checks its range.
	 */
	private int distributionMode;

	public OderDetailParam() {
		super();
	}

	/**
	 * The lists are stored by reference, so later changes to the caller's lists show up in this
	 * object.
	 */
	public OderDetailParam(List<OderDetailParamOrderData> orderData, List<OderDetailParamCouponData> couponData, long addressId, int distributionMode) {
		super();
		this.orderData = orderData;
		this.couponData = couponData;
		this.addressId = addressId;
		this.distributionMode = distributionMode;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		OderDetailParam that = (OderDetailParam) o;

		if (addressId != that.addressId)
			return false;
		if (distributionMode != that.distributionMode)
			return false;
		// List equality depends on order, so cart ids [1,2,3] and [3,2,1] make two parameter
		// objects unequal.
		if (orderData != null ? !orderData.equals(that.orderData) : that.orderData != null)
			return false;
		return couponData != null ? couponData.equals(that.couponData) : that.couponData == null;

	}

	public long getAddressId() {
		return addressId;
	}

	public List<OderDetailParamCouponData> getCouponData() {
		return couponData;
	}

	public int getDistributionMode() {
		return distributionMode;
	}

	public List<OderDetailParamOrderData> getOrderData() {
		return orderData;
	}

	@Override
	public int hashCode() {
		// For example, orderData [cartId 1] has list hash 31 + 1 = 32. Then null couponData gives
		// 32 * 31 + 0 = 992, addressId 1 gives 992 * 31 + 1 = 30753, and distributionMode 1 gives
		// 30753 * 31 + 1 = 953344.
		int result = orderData != null ? orderData.hashCode() : 0;
		result = 31 * result + (couponData != null ? couponData.hashCode() : 0);
		result = 31 * result + (int) (addressId ^ (addressId >>> 32));
		result = 31 * result + distributionMode;
		return result;
	}

	public void setAddressId(long addressId) {
		this.addressId = addressId;
	}

	public void setCouponData(List<OderDetailParamCouponData> couponData) {
		this.couponData = couponData;
	}

	public void setDistributionMode(int distributionMode) {
		this.distributionMode = distributionMode;
	}

	public void setOrderData(List<OderDetailParamOrderData> orderData) {
		this.orderData = orderData;
	}

	@Override
	public String toString() {
		return "OderDetailParam{" +
				"orderData=" + orderData +
				", couponData=" + couponData +
				", addressId=" + addressId +
				", distributionMode=" + distributionMode +
				'}';
	}
}
