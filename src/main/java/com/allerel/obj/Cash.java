/*
 * Maps one dated cash summary to the xUtils table Cash, keyed by a hand-assigned int id in column
 * _id, with displayDate held unique. itemList is not a column: xUtils fills it with CashItemList
 * rows whose cashId column equals this row's _id. equals and hashCode cover id, displayDate,
 * totalBalance and the whole item list.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Finder;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Unique;

import java.util.List;

@Table(name = "Cash")
public class Cash extends AbstractBaseObj {
    /**
     * NoAutoIncrement: the caller must set the id before saving.
     */
    @Id(column = "_id")
    @NoAutoIncrement
	private int id;

    /**
     * Declared unique, so a second row with the same displayDate breaks the column's UNIQUE
     * constraint on insert.
     */
    @Unique
    @Column(column = "displayDate")
	private String displayDate;

    @Column(column = "totalBalance")
    private double totalBalance;
    /**
     * The finder links by value: it takes this row's _id and looks up CashItemList rows by their
     * cashId column, so item rows must store this id there.
     */
    @Finder(valueColumn = "_id", targetColumn = "cashId")
    private List<CashItemList> itemList;

    public Cash() {
    }

    public Cash(int id, String displayDate, double totalBalance, List<CashItemList> itemList) {
        this.id = id;
        this.displayDate = displayDate;
        this.totalBalance = totalBalance;
        this.itemList = itemList;
    }

    public String getDisplayDate() {
        return displayDate;
    }

    public int getId() {
        return id;
    }

    public List<CashItemList> getItemList() {
        return itemList;
    }

    public double getTotalBalance() {
        return totalBalance;
    }

    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setItemList(List<CashItemList> itemList) {
        this.itemList = itemList;
    }

    public void setTotalBalance(double totalBalance) {
        this.totalBalance = totalBalance;
    }

    @Override
    public String toString() {
        return "Cash{" +
                "id='" + id + '\'' +
                ", displayDate='" + displayDate + '\'' +
                ", totalBalance=" + totalBalance +
                ", itemList=" + itemList +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Cash cash = (Cash) o;

        if (id != cash.id) return false;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, matching the
        // bit-based hash below.
        if (Double.compare(cash.totalBalance, totalBalance) != 0) return false;
        if (displayDate != null ? !displayDate.equals(cash.displayDate) : cash.displayDate != null)
            return false;
        // List equality is element by element in order, so the same items in another order make
        // two Cash objects unequal.
        return !(itemList != null ? !itemList.equals(cash.itemList) : cash.itemList != null);

    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // an int shifted by 32 is unchanged, so the id term is always 0
        result = id ^ (id >>> 32);
        result = 31 * result + (displayDate != null ? displayDate.hashCode() : 0);
        temp = Double.doubleToLongBits(totalBalance);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (itemList != null ? itemList.hashCode() : 0);
        return result;
    }
}
