/*
 * Wraps a single activity id as a small value object for the upload payload. It does not extend
 * AbstractBaseObj and has no database mapping.
 */
package com.allerel.obj;

public class BuyerGoodsUploadActivityVo {
    private int activityId;

    public BuyerGoodsUploadActivityVo() {
    }

    public BuyerGoodsUploadActivityVo(int activityId) {
        this.activityId = activityId;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BuyerGoodsUploadActivityVo that = (BuyerGoodsUploadActivityVo) o;

        return activityId == that.activityId;
    }

    public int getActivityId() {
        return activityId;
    }

    @Override
    public int hashCode() {
        // The id itself is the hash, which stays consistent with equals because equals compares
        // only that id.
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    @Override
    public String toString() {
        return "BuyerGoodsUploadActivityVo{" +
                "activityId=" + activityId +
                '}';
    }
}
