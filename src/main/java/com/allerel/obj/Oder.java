/*
 * Holds order-summary values: an id, shipping fee, goods amount, delivery address, coupon count
 * and coupon discount amount. The money fields are doubles. equals compares them with
 * Double.compare, and hashCode folds the bits of Double.doubleToLongBits, so the two methods agree
 * on every value, including NaN and signed zero.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;

public class Oder extends AbstractBaseObj {

	private long _id;

	private double shippingFee;

	private double goodsAmount;

	/**
	 * The field shares its name with its type, addressVo. Its equality and hash come from that
	 * type's own methods.
	 */
	private addressVo addressVo;

	private int couponCount;

	private double orderCouponAmount;

	public Oder() {
		super();
	}

	/**
	 * Four numeric parameters sit in a row, and three of them are doubles, so swapping
	 * shippingFee, goodsAmount or orderCouponAmount compiles silently.
	 */
	public Oder(long _id, double shippingFee, double goodsAmount, addressVo addressVo, int couponCount, double orderCouponAmount) {
		super();
		this._id = _id;
		this.shippingFee = shippingFee;
		this.goodsAmount = goodsAmount;
		this.addressVo = addressVo;
		this.couponCount = couponCount;
		this.orderCouponAmount = orderCouponAmount;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		Oder oder = (Oder) o;

		if (_id != oder._id)
			return false;
		// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. This matches
		// the bit-based hashing, which plain == would not.
		if (Double.compare(oder.shippingFee, shippingFee) != 0)
			return false;
		if (Double.compare(oder.goodsAmount, goodsAmount) != 0)
			return false;
		if (couponCount != oder.couponCount)
			return false;
		if (Double.compare(oder.orderCouponAmount, orderCouponAmount) != 0)
			return false;
		return addressVo != null ? addressVo.equals(oder.addressVo) : oder.addressVo == null;

	}

	public addressVo getAddressVo() {
		return addressVo;
	}

	public int getCouponCount() {
		return couponCount;
	}

	public double getGoodsAmount() {
		return goodsAmount;
	}

	public double getOrderCouponAmount() {
		return orderCouponAmount;
	}

	public double getShippingFee() {
		return shippingFee;
	}

	public long get_id() {
		return _id;
	}

	@Override
	public int hashCode() {
		int result;
		long temp;
		result = (int) (_id ^ (_id >>> 32));
		// The IEEE bits are split and XOR-ed like a long. For example, 1.0 has bits
		// 0x3FF0000000000000, so it contributes 0x3FF00000 ^ 0 = 0x3FF00000, while 0.0 contributes
		// 0.
		temp = Double.doubleToLongBits(shippingFee);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(goodsAmount);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		// A null address contributes 0 to the hash, matching equals, where null equals only null.
		result = 31 * result + (addressVo != null ? addressVo.hashCode() : 0);
		result = 31 * result + couponCount;
		temp = Double.doubleToLongBits(orderCouponAmount);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	public void setAddressVo(addressVo addressVo) {
		this.addressVo = addressVo;
	}

	public void setCouponCount(int couponCount) {
		this.couponCount = couponCount;
	}

	public void setGoodsAmount(double goodsAmount) {
		this.goodsAmount = goodsAmount;
	}

	public void setOrderCouponAmount(double orderCouponAmount) {
		this.orderCouponAmount = orderCouponAmount;
	}

	public void setShippingFee(double shippingFee) {
		this.shippingFee = shippingFee;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	@Override
	public String toString() {
		return "Oder{" +
				"_id=" + _id +
				", shippingFee=" + shippingFee +
				", goodsAmount=" + goodsAmount +
				", addressVo=" + addressVo +
				", couponCount=" + couponCount +
				", orderCouponAmount=" + orderCouponAmount +
				'}';
	}
}
