/*
 * Holds one special entry under an order detail as a row of table
 * OderSubmittedOrderDetailListVoOrderSpecialList, the bottom of the order, detail, special chain.
 * The detailId foreign column ties it to its parent OderSubmittedOrderDetailListVo, which loads
 * these rows by matching that column against its own _id. Entries are plain values with no derived
 * state, and equals and hashCode cover all nine fields.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "OderSubmittedOrderDetailListVoOrderSpecialList")
public class OderSubmittedOrderDetailListVoOrderSpecialList extends AbstractBaseObj{
    /**
     * A caller-supplied int key that is not generated on insert; it is a separate column from
     * sepecialId, and the two are stored and compared independently.
     */
    @Id(column="_id")
    @NoAutoIncrement
    private int specialId;

    @Column(column = "specialColor")
    private String specialColor;

    @Column(column = "specialArtno")
    private String specialArtno;

    @Column(column = "reason")
    private int reason;

    @Column(column = "sepecialId")
    private int sepecialId;

    @Column(column = "specialSize")
    private String specialSize;

    @Column(column = "detialCount")
    private int detialCount;

    @Column(column = "addTime")
    private long addTime;

    /**
     * Must equal the parent detail's detailId for this entry to appear in that detail's
     * orderSpecialList.
     */
    @Foreign(column = "detailId", foreign = "detailId")
    private long detailId;

    /**
     * Leaves every field at its Java default: 0 for the numbers and null for the three strings.
     */
    public OderSubmittedOrderDetailListVoOrderSpecialList() {
    }

    /**
     * Sets all nine fields directly, with no checks, so any int, long or null string is accepted.
     */
    public OderSubmittedOrderDetailListVoOrderSpecialList(int specialId, String specialColor, String specialArtno, int reason, int sepecialId, String specialSize, int detialCount, long addTime, long detailId) {
        this.specialId = specialId;
        this.specialColor = specialColor;
        this.specialArtno = specialArtno;
        this.reason = reason;
        this.sepecialId = sepecialId;
        this.specialSize = specialSize;
        this.detialCount = detialCount;
        this.addTime = addTime;
        this.detailId = detailId;
    }

    public long getAddTime() {
        return addTime;
    }

    public long getDetailId() {
        return detailId;
    }

    public int getDetialCount() {
        return detialCount;
    }

    public int getReason() {
        return reason;
    }

    public int getSepecialId() {
        return sepecialId;
    }

    public String getSpecialArtno() {
        return specialArtno;
    }

    public String getSpecialColor() {
        return specialColor;
    }

    public int getSpecialId() {
        return specialId;
    }

    public String getSpecialSize() {
        return specialSize;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setDetailId(long detailId) {
        this.detailId = detailId;
    }

    public void setDetialCount(int detialCount) {
        this.detialCount = detialCount;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public void setSepecialId(int sepecialId) {
        this.sepecialId = sepecialId;
    }

    public void setSpecialArtno(String specialArtno) {
        this.specialArtno = specialArtno;
    }

    public void setSpecialColor(String specialColor) {
        this.specialColor = specialColor;
    }

    public void setSpecialId(int specialId) {
        this.specialId = specialId;
    }

    public void setSpecialSize(String specialSize) {
        this.specialSize = specialSize;
    }

    @Override
    public String toString() {
        return "OderSubmittedOrderDetailListVoOrderSpecialList{" +
                "specialId=" + specialId +
                ", specialColor='" + specialColor + '\'' +
                ", specialArtno='" + specialArtno + '\'' +
                ", reason=" + reason +
                ", sepecialId=" + sepecialId +
                ", specialSize='" + specialSize + '\'' +
                ", detialCount=" + detialCount +
                ", addTime=" + addTime +
                ", detailId=" + detailId +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class check keeps equals symmetric when subclasses are involved.
        if (o == null || getClass() != o.getClass()) return false;

        OderSubmittedOrderDetailListVoOrderSpecialList that = (OderSubmittedOrderDetailListVoOrderSpecialList) o;

        // Ints and longs are compared first, then the three strings null-safely: two nulls match,
        // but null and a non-null value never do.
        if (specialId != that.specialId) return false;
        if (reason != that.reason) return false;
        if (sepecialId != that.sepecialId) return false;
        if (detialCount != that.detialCount) return false;
        if (addTime != that.addTime) return false;
        if (detailId != that.detailId) return false;
        if (specialColor != null ? !specialColor.equals(that.specialColor) : that.specialColor != null) return false;
        if (specialArtno != null ? !specialArtno.equals(that.specialArtno) : that.specialArtno != null) return false;
        return !(specialSize != null ? !specialSize.equals(that.specialSize) : that.specialSize != null);

    }

    @Override
    public int hashCode() {
        // Starts from specialId directly because it is already an int; for example, specialId 3
        // with a null specialColor gives 31 × 3 + 0 = 93 after the next step.
        int result = specialId;
        result = 31 * result + (specialColor != null ? specialColor.hashCode() : 0);
        result = 31 * result + (specialArtno != null ? specialArtno.hashCode() : 0);
        result = 31 * result + reason;
        result = 31 * result + sepecialId;
        result = 31 * result + (specialSize != null ? specialSize.hashCode() : 0);
        result = 31 * result + detialCount;
        // Each long is folded by XOR-ing its high and low halves; a value below 2^32, such as a
        // detailId of 5, has a high half of 0 and so adds itself unchanged.
        result = 31 * result + (int) (addTime ^ (addTime >>> 32));
        result = 31 * result + (int) (detailId ^ (detailId >>> 32));
        return result;
    }
}
