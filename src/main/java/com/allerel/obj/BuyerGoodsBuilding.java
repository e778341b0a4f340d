package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A market building a buyer's stall can be in; floors is the JSON list of its
 * BuyerGoodsBuildingFloors.
 */
@Table(name = "BuyerGoodsBuilding")
public class BuyerGoodsBuilding extends AbstractBaseObj {
    @Id(column = "_id")
    @NoAutoIncrement
    private String buildingName;
    @Column(column = "floors")
    private String floors;

    public String getBuildingName() {
        return buildingName;
    }

    public String getFloors() {
        return floors;
    }
}
