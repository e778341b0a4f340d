/*
 * Wraps a single district name. Equality and hash depend only on that string, so two instances
 * with null names are equal and both hash to 0.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;

public class ProvinceCityListDistrictList extends AbstractBaseObj{
    private String district;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProvinceCityListDistrictList that = (ProvinceCityListDistrictList) o;

        return !(district != null ? !district.equals(that.district) : that.district != null);

    }

    public String getDistrict() {
        return district;
    }

    @Override
    public int hashCode() {
        return district != null ? district.hashCode() : 0;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    @Override
    public String toString() {
        return "ProvinceCityListDistrictList{" +
                "district='" + district + '\'' +
                '}';
    }
}
