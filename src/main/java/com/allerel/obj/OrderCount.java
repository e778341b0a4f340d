/*
 * Stores how many orders are in a given state, as one row per orderState value in table
 * OrderCount; equals and hashCode both use the state and the count.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "OrderCount")
public class OrderCount extends AbstractBaseObj{
    /**
     * orderState is the primary key and is supplied by the caller rather than generated, so the
     * table can hold at most one count for each state value.
     */
    @Id(column="_id")
    @NoAutoIncrement
    private int orderState;

    @Column(column = "count")
    private int count;

    public OrderCount() {
    }

    public OrderCount(int orderState, int count) {
        this.orderState = orderState;
        this.count = count;
    }



    public int getCount() {
        return count;
    }

    public int getOrderState() {
        return orderState;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    @Override
    public String toString() {
        return "OrderCount{" +
                "orderState=" + orderState +
                ", count=" + count +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OrderCount that = (OrderCount) o;

        if (orderState != that.orderState) return false;
        return !(count != that.count);

    }

    @Override
    public int hashCode() {
        // For example, orderState 2 and count 5 hash to 31 × 2 + 5 = 67.
        int result = orderState;
        result = 31 * result + count;
        return result;
    }
}
