package com.allerel.obj;

/**
 * One floor of a BuyerGoodsBuilding.
 */
public class BuyerGoodsBuildingFloors {
    private String floor;

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }
}
