/*
 * Wraps, in one object, the list of cart entries to delete. equals and hashCode delegate to the
 * list, so two wrappers match when their lists hold equal IDs in the same order.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;

import java.util.List;

/**
 * 购物车删除商品
 */
public class CartDeleted extends AbstractBaseObj {

    /**
     * 删除的购物车IDS集合
     */
    private List<CartDeletedCartIds> cartIds;

    public CartDeleted() {
    }

    public CartDeleted(List<CartDeletedCartIds> cartIds) {
        // Keeps the caller's list reference, so later changes to that list show here.
        this.cartIds = cartIds;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CartDeleted that = (CartDeleted) o;

        return !(cartIds != null ? !cartIds.equals(that.cartIds) : that.cartIds != null);

    }

    public List<CartDeletedCartIds> getCartIds() {
        return cartIds;
    }

    @Override
    public int hashCode() {
        // A null list hashes to 0; otherwise List.hashCode decides.
        return cartIds != null ? cartIds.hashCode() : 0;
    }

    public void setCartIds(List<CartDeletedCartIds> cartIds) {
        this.cartIds = cartIds;
    }

    @Override
    public String toString() {
        return "CartDeleted{" +
                "cartIds=" + cartIds +
                '}';
    }
}
