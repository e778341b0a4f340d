/*
 * Stores an address for one order, keyed in the xUtils OrderDetailAddress table by the order's
 * orderSn rather than by addressId. Besides the accessors, it builds display text:
 * getDistrictString joins province, city and district, and getFullAddress appends the street
 * address to that result. Both return null as soon as a needed part is missing. equals and
 * hashCode cover all ten fields.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "OrderDetailAddress")
public class OrderDetailAddress extends AbstractBaseObj{
    @Id(column = "_id")
    @NoAutoIncrement
    private long orderSn;
    @Column(column = "phone")
    private String phone;
    @Column(column = "districtName")
    private String districtName;
    @Column(column = "address")
    private String address;
    @Column(column = "userId")
    private String userId;
    @Column(column = "cityName")
    private String cityName;
    @Column(column = "userName")
    private String userName;
    @Column(column = "provinceName")
    private String provinceName;
    @Column(column = "defaultFlag")
    private int defaultFlag;
    /**
     * addressId is stored as an ordinary column, distinct from the orderSn key.
     */
    @Column(column = "addressId")
    private long addressId;

    public OrderDetailAddress() {
    }

    public OrderDetailAddress(long orderSn, String phone, String districtName, String address, String userId, String cityName, String userName, String provinceName, int defaultFlag, long addressId) {
        this.orderSn = orderSn;
        this.phone = phone;
        this.districtName = districtName;
        this.address = address;
        this.userId = userId;
        this.cityName = cityName;
        this.userName = userName;
        this.provinceName = provinceName;
        this.defaultFlag = defaultFlag;
        this.addressId = addressId;
    }

    public long getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(long orderSn) {
        this.orderSn = orderSn;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public int getDefaultFlag() {
        return defaultFlag;
    }

    public void setDefaultFlag(int defaultFlag) {
        this.defaultFlag = defaultFlag;
    }

    public long getAddressId() {
        return addressId;
    }

    public void setAddressId(long addressId) {
        this.addressId = addressId;
    }

    /**
     * Province, city and district must all be non-null, or the result is null. Empty strings pass
     * and yield extra spaces.
     */
    public String getDistrictString() {
        if (provinceName != null && cityName != null && districtName != null) {
            // When provinceName contains the marker literal, the province is left out and only
            // city and district are joined: city "B" and district "C" give "B C". Otherwise
            // province "A" gives "A B C".
            if (provinceName.contains("直辖市")) {
                return String.format("%s %s", cityName, districtName);
            } else {
                return String.format("%s %s %s", provinceName, cityName, districtName);
            }
        } else {
            return null;
        }
    }

    /**
     * Checks the same three parts plus address, so the getDistrictString call inside cannot return
     * null here and no "null" text is embedded.
     */
    public String getFullAddress() {
        if (provinceName != null && cityName != null && districtName != null && address != null) {
            // Example: parts A, B, C and address "D" give "A B C D". The marker rule in
            // getDistrictString still applies to the province.
            return String.format("%s %s", getDistrictString(), address);
        } else {
            return null;
        }
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The runtime class check rejects null and subclasses, so only exact OrderDetailAddress
        // instances can be equal.
        if (o == null || getClass() != o.getClass()) return false;

        OrderDetailAddress that = (OrderDetailAddress) o;

        // Numeric fields are compared before strings; the first mismatch ends the check with
        // false.
        if (orderSn != that.orderSn) return false;
        if (defaultFlag != that.defaultFlag) return false;
        if (addressId != that.addressId) return false;
        // Null-tolerant string checks treat two nulls as equal, matching the 0 contribution for
        // null in hashCode.
        if (phone != null ? !phone.equals(that.phone) : that.phone != null) return false;
        if (districtName != null ? !districtName.equals(that.districtName) : that.districtName != null)
            return false;
        if (address != null ? !address.equals(that.address) : that.address != null) return false;
        if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;
        if (cityName != null ? !cityName.equals(that.cityName) : that.cityName != null)
            return false;
        if (userName != null ? !userName.equals(that.userName) : that.userName != null)
            return false;
        return provinceName != null ? provinceName.equals(that.provinceName) : that.provinceName == null;

    }

    @Override
    public int hashCode() {
        // orderSn is folded from 64 to 32 bits by XOR-ing its halves. For example, orderSn
        // 0x200000005 gives 2 ^ 5 = 7 as the starting value.
        int result = (int) (orderSn ^ (orderSn >>> 32));
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        result = 31 * result + (districtName != null ? districtName.hashCode() : 0);
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (cityName != null ? cityName.hashCode() : 0);
        result = 31 * result + (userName != null ? userName.hashCode() : 0);
        result = 31 * result + (provinceName != null ? provinceName.hashCode() : 0);
        result = 31 * result + defaultFlag;
        result = 31 * result + (int) (addressId ^ (addressId >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // Prints every field, quoting strings; phone and userName appear in full in the output.
        return "OrderDetailAddress{" +
                "orderSn=" + orderSn +
                ", phone='" + phone + '\'' +
                ", districtName='" + districtName + '\'' +
                ", address='" + address + '\'' +
                ", userId='" + userId + '\'' +
                ", cityName='" + cityName + '\'' +
                ", userName='" + userName + '\'' +
                ", provinceName='" + provinceName + '\'' +
                ", defaultFlag=" + defaultFlag +
                ", addressId=" + addressId +
                '}';
    }
}
