/*
 * Describes where a goods item can be found, by building, floor and stall slogan, as a plain value
 * object nested in the upload payload. It has no database mapping, and any of the three strings
 * may be null.
 */
package com.allerel.obj;

public class BuyerGoodsUploadGoodsAddressVo {
    private String buildingName;
    private String floor;
    private String stallSlogan;

    public BuyerGoodsUploadGoodsAddressVo() {
    }

    public BuyerGoodsUploadGoodsAddressVo(String buildingName, String floor, String stallSlogan) {
        this.buildingName = buildingName;
        this.floor = floor;
        this.stallSlogan = stallSlogan;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BuyerGoodsUploadGoodsAddressVo that = (BuyerGoodsUploadGoodsAddressVo) o;

        // Each string is compared null-safely, so two addresses with all fields null are equal.
        if (buildingName != null ? !buildingName.equals(that.buildingName) : that.buildingName != null) return false;
        if (floor != null ? !floor.equals(that.floor) : that.floor != null) return false;
        return !(stallSlogan != null ? !stallSlogan.equals(that.stallSlogan) : that.stallSlogan != null);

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

    @Override
    public int hashCode() {
        // The hash starts from the building name's hash rather than a seed. An address with all
        // three fields null therefore hashes to 0, and one with only the floor set hashes to 31
        // times the floor's hash.
        int result = (buildingName != null ? buildingName.hashCode() : 0);
        result = 31 * result + (floor != null ? floor.hashCode() : 0);
        result = 31 * result + (stallSlogan != null ? stallSlogan.hashCode() : 0);
        return result;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setStallSlogan(String stallSlogan) {
        this.stallSlogan = stallSlogan;
    }

    @Override
    public String toString() {
        return "BuyerGoodsUploadGoodsAddressVo{" +
                "buildingName='" + buildingName + '\'' +
                ", floor='" + floor + '\'' +
                ", stallSlogan='" + stallSlogan + '\'' +
                '}';
    }
}
