/*
 * Holds where one uploaded goods' stall is. The row is keyed by the goods' id with no generated
 * key, so it is the single address row that BuyerGoods joins by _id.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * Where an uploaded goods' stall is (building, floor, stall), stored under the goods' id.
 */
@Table(name = "BuyerGoodsAddressVo")
public class BuyerGoodsAddressVo extends AbstractBaseObj {
    @Id(column = "_id")
    @NoAutoIncrement
    private String goodsId;
    @Column(column = "buildingName")
    private String buildingName;
    @Column(column = "floor")
    private String floor;
    @Column(column = "stallSlogan")
    private String stallSlogan;

    /**
     * The goods' id must be set here before the row is saved, or BuyerGoods cannot find it.
     */
    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public String getFloor() {
        return floor;
    }

    public String getStallSlogan() {
        return stallSlogan;
    }
}
