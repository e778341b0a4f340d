/*
 * Holds the sale event of one uploaded goods. Its key is the goods' id, not the event's, so
 * BuyerGoods finds it by matching _id, and each goods has at most one stored event.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * The sale event an uploaded goods is in, stored under the goods' id.
 */
@Table(name = "BuyerGoodsActivityVo")
public class BuyerGoodsActivityVo extends AbstractBaseObj {
    @Id(column = "_id")
    @NoAutoIncrement
    private String goodsId;
    @Column(column = "activityId")
    private int activityId;
    @Column(column = "activityName")
    private String activityName;
    @Column(column = "startTime")
    private long startTime;
    @Column(column = "endTime")
    private long endTime;

    /**
     * The key is not generated, so it must be set to the parent goods' id before saving.
     */
    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public int getActivityId() {
        return activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
