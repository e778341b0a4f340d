/*
 * Wraps one cart id for an order request. It has only the implicit no-arg constructor, so cartId
 * stays 0 until setCartId is called.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;

public class OderDetailParamOrderData extends AbstractBaseObj {
	private int cartId;

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		OderDetailParamOrderData that = (OderDetailParamOrderData) o;

		// Two wrappers that were never given a cartId both hold 0 and therefore compare equal.
		return cartId == that.cartId;

	}

	public int getCartId() {
		return cartId;
	}

	@Override
	public int hashCode() {
		// Returning cartId directly keeps the hash consistent with equals; for example, cartId 3
		// hashes to 3.
		return cartId;
	}

	public void setCartId(int cartId) {
		this.cartId = cartId;
	}

	@Override
	public String toString() {
		return "OderDetailParamOrderData{" +
				"cartId=" + cartId +
				'}';
	}
}
