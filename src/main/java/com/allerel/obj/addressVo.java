/*
 * Address record keyed by addressId, which the database does not generate, and stored through the
 * xUtils table annotations. Every field but addressId has a setter, so an address's identity only
 * comes from parsed or stored data or from copy. getDistrictString, getFull and getFullAddress
 * build display text from the name fields, treating null parts as empty.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A delivery address of the user, as the address endpoints send it and as it is stored.
 */
@Table(name = "addressVo")
public class addressVo extends AbstractBaseObj {
    /**
     * NoAutoIncrement makes the stored key the id held here, not one the database assigns.
     */
    @Id(column = "_id")
    @NoAutoIncrement
    private long addressId;
    @Column(column = "userName")
    private String userName;
    @Column(column = "phone")
    private String phone;
    @Column(column = "zipCode")
    private String zipCode;
    @Column(column = "address")
    private String address;
    @Column(column = "provinceId")
    private String provinceId;
    @Column(column = "provinceName")
    private String provinceName;
    @Column(column = "cityId")
    private String cityId;
    @Column(column = "cityName")
    private String cityName;
    @Column(column = "distId")
    private String distId;
    @Column(column = "districtName")
    private String districtName;
    @Column(column = "defaultFlag")
    private int defaultFlag;

    public long getAddressId() {
        return addressId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDistId() {
        return distId;
    }

    public void setDistId(String distId) {
        this.distId = distId;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    /**
     * 1 for the default address.
     */
    public int getDefaultFlag() {
        return defaultFlag;
    }

    public void setDefaultFlag(int defaultFlag) {
        this.defaultFlag = defaultFlag;
    }

    /**
     * Province, city and district, or null before a province is chosen.
     */
    public String getDistrictString() {
        // Without a province the district text counts as absent even when city or district names
        // are set, and getFull then falls back to the street alone.
        if (provinceName == null) {
            return null;
        }
        // Parts are joined with no separator: province "P", city null and district "D" give "PD".
        return provinceName + (cityName == null ? "" : cityName) + (districtName == null ? "" : districtName);
    }

    /**
     * The whole address: district string then street.
     */
    public String getFull() {
        String district = getDistrictString();
        // Never returns null: no province and address "12 Road" give "12 Road", and both null give
        // an empty string.
        return (district == null ? "" : district) + (address == null ? "" : address);
    }

    /**
     * Same text as getFull.
     */
    public String getFullAddress() {
        return getFull();
    }

    /**
     * Copies every field, addressId included, into a new instance; the String fields are shared,
     * and strings are immutable, so setters on the copy leave this object unchanged.
     */
    public addressVo copy() {
        addressVo vo = new addressVo();
        vo.addressId = addressId;
        vo.userName = userName;
        vo.phone = phone;
        vo.zipCode = zipCode;
        vo.address = address;
        vo.provinceId = provinceId;
        vo.provinceName = provinceName;
        vo.cityId = cityId;
        vo.cityName = cityName;
        vo.distId = distId;
        vo.districtName = districtName;
        vo.defaultFlag = defaultFlag;
        return vo;
    }
}
