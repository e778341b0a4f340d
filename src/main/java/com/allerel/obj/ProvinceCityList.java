/*
 * Holds one city's name and its list of districts. equals and hashCode both cover the two fields
 * and treat a null field as equal only to another null. Because the two methods agree, instances
 * work as hash keys as long as neither field is changed while stored.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;

import java.util.List;

public class ProvinceCityList extends AbstractBaseObj{
    private List<ProvinceCityListDistrictList> districtList;
    private String cityName;

    public ProvinceCityList() {

    }

    public ProvinceCityList(List<ProvinceCityListDistrictList> districtList, String cityName) {
        this.districtList = districtList;
        this.cityName = cityName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProvinceCityList that = (ProvinceCityList) o;

        // List equality compares the districts in order using their own equals, which checks only
        // each district string.
        if (districtList != null ? !districtList.equals(that.districtList) : that.districtList != null)
            return false;
        return !(cityName != null ? !cityName.equals(that.cityName) : that.cityName != null);

    }

    public String getCityName() {
        return cityName;
    }

    public List<ProvinceCityListDistrictList> getDistrictList() {
        return districtList;
    }

    @Override
    public int hashCode() {
        // A null field contributes 0: with both fields null the hash is 0, and with only cityName
        // set it is 31 * 0 + cityName.hashCode().
        int result = districtList != null ? districtList.hashCode() : 0;
        result = 31 * result + (cityName != null ? cityName.hashCode() : 0);
        return result;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setDistrictList(List<ProvinceCityListDistrictList> districtList) {
        this.districtList = districtList;
    }

    @Override
    public String toString() {
        return "ProvinceCityList{" +
                "districtList=" + districtList +
                ", cityName='" + cityName + '\'' +
                '}';
    }
}
