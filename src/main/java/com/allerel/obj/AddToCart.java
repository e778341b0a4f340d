/*
 * Persisted cart entry for one product, mapped by xUtils annotations to the Cart table, with its
 * per-spec detail rows loaded from CartSpecialList. goodsId is the table key, and cartId and the
 * replenishment type are stored alongside it. equals and hashCode cover all four fields, so two
 * entries match only when their detail lists are equal too.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.db.annotation.Finder;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.util.List;

/**
 * 加入购物车
 */
@Table(name = "Cart")
public class AddToCart extends AbstractBaseObj {
    /**
     * goodsId is stored in column _id and is not auto-incremented, so it must be set before saving
     * and gives one row per product.
     */
    @Id(column = "_id")
    @NoAutoIncrement
    private long                    goodsId;                  //商品id
    private long                    cartId;                   //购物车id
    /**
     * Matches CartSpecialList rows whose goodsId column equals this row's _id value.
     */
    @Finder(targetColumn = "goodsId", valueColumn = "_id")
    private List<AddToCartSpecialList> listCartDetial;           //数据列表
    /**
     * Defaults to STANDARD_GOOD when the object is built with the no-arg constructor.
     */
    private int                     replenishment = 1;        //补货类型 1：标准商品，2：补货商品
    public final static int STANDARD_GOOD = 1;
    public final static int REPLENISHMENT_GOOD = 2;

    public AddToCart() {
    }

    public AddToCart(long cartId, long goodsId, List<AddToCartSpecialList> listCartDetial, int replenishment) {
        this.cartId = cartId;
        this.goodsId = goodsId;
        this.listCartDetial = listCartDetial;
        this.replenishment = replenishment;
    }

    /**
     * Compares the lists with List.equals, so both the order of the details and each detail's
     * equality matter.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AddToCart that = (AddToCart) o;

        if (goodsId != that.goodsId) return false;
        if (cartId != that.cartId) return false;
        if (replenishment != that.replenishment) return false;
        if (listCartDetial != null ? !listCartDetial.equals(that.listCartDetial) : that.listCartDetial != null)
            return false;

        return true;
    }

    public long getCartId() {
        return cartId;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public List<AddToCartSpecialList> getListCartDetial() {
        return listCartDetial;
    }

    public int getReplenishment() {
        return replenishment;
    }

    /**
     * Folds each long into an int by XORing its two halves. For example, goodsId 1, cartId 0,
     * replenishment 1 and a null list step through 1, 31 and 962, ending at 29822.
     */
    @Override
    public int hashCode() {
        int result = (int) (goodsId ^ (goodsId >>> 32));
        result = 31 * result + (int) (cartId ^ (cartId >>> 32));
        result = 31 * result + replenishment;
        result = 31 * result + (listCartDetial != null ? listCartDetial.hashCode() : 0);
        return result;
    }

    public void setCartId(long cartId) {
        this.cartId = cartId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public void setListCartDetial(List<AddToCartSpecialList> listCartDetial) {
        this.listCartDetial = listCartDetial;
    }

    public void setReplenishment(int replenishment) {
        this.replenishment = replenishment;
    }

    @Override
    public String toString() {
        return "AddToCart{" +
                "cartId=" + cartId +
                ", goodsId=" + goodsId +
                ", replenishment=" + replenishment +
                ", listCartDetial=" + listCartDetial +
                '}';
    }
}
