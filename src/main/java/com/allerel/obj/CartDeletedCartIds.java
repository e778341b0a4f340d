/*
 * Holds one goods ID to delete from the cart; equality and hash depend on that long alone.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;

/**
 * 购物车删除商品的ID
 */
public class CartDeletedCartIds extends AbstractBaseObj {

    /**
     * 商品的ID
     */
    private long goodsId;

    public CartDeletedCartIds() {
    }

    public CartDeletedCartIds(long goodsId) {
        this.goodsId = goodsId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CartDeletedCartIds that = (CartDeletedCartIds) o;

        return goodsId == that.goodsId;

    }

    public long getGoodsId() {
        return goodsId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit ID into an int by XOR of its halves; for example, goodsId 5 hashes to
        // 5, and any ID below 2^32 hashes to its low 32 bits.
        return (int) (goodsId ^ (goodsId >>> 32));
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    @Override
    public String toString() {
        return "CartDeletedCartIds{" +
                "goodsId=" + goodsId +
                '}';
    }
}
