/*
 * Holds order-confirmation data: address, valid and invalid items, coupons, shipping options,
 * payment methods, totals and a countdown. Prices and selections are kept as strings, while
 * showRemark and totalCount are ints. showRemark() turns the int flag into a boolean, and getDesc
 * never returns null. notice, desc and showRemark have getters but no setters here.
 */
package com.allerel.gui.fragment.goods;

import com.base.framework.net.AbstractBaseObj;
import com.allerel.obj.BaseNetResult;
import com.allerel.obj.Express;
import com.allerel.obj.UserCoupon;
import com.allerel.obj.addressVo;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderCommit extends AbstractBaseObj implements Serializable {
    /**
     * notice
     * 公告
     */
    private String notice;

    /**
     * desc
     * 备注
     */
    private String desc;

    /**
     * showRemark
     * 是否显示备注信息, 1,显示备注，0：不显示；
     */
    private int showRemark;

    /**
     * Shares its name with the field, which Java allows. It returns true only for the value 1.
     */
    public boolean showRemark() {
        return 1 == showRemark;
    }

    /**
     * errorMessage
     * 错误消息
     */
    private String errorMessage;

    /**
     * address
     * 地址信息
     */
    private addressVo address;

    /**
     * normalItemList
     * 正常商品
     */
    private ArrayList<CartInfo.CartItem> normalItemList;

    /**
     * invalidItemList
     * 无效商品
     */
    private ArrayList<CartInfo.CartItem> invalidItemList;

    /**
     * couponList
     * 优惠券列表
     */
    private ArrayList<UserCoupon> couponList;

    /**
     * Has a getter and a setter but no other use in this class.
     */
    private String expressInfo;

    /**
     * expressType
     * 包邮方式
     */
    private ArrayList<Express> expressType;

    /**
     * payInfo
     * 支付方式
     */
    private ArrayList<BaseNetResult> payInfo;

    /**
     * couponSelected
     * 优惠券list选中id
     */
    private String couponSelected;

    /**
     * normalItemTotalPrice
     * 正常商品总价
     */
    private String normalItemTotalPrice;

    /**
     * expressSelected
     * 选择的包邮方式
     */
    private String expressSelected;

    /**
     * totalCount
     * 总共有多少个商品
     */
    private int totalCount;

    /**
     * Holds the order total as a string, which this class never parses.
     */
    private String totalOrderPrice;

    /**
     * remainderText
     * 倒计时文字
     */
    private String remainderText;

    /**
     * remainderTime
     * 倒计时销售剩余时间
     */
    private long remainderTime;

    public addressVo getAddress() {
        return address;
    }

    public ArrayList<UserCoupon> getCouponList() {
        return couponList;
    }

    public String getCouponSelected() {
        return couponSelected;
    }

    public String getDesc() {
        // Returns "" instead of null, so callers can use the remark text without a null check.
        return desc == null ? "" : desc;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getExpressInfo() {
        return expressInfo;
    }

    public String getExpressSelected() {
        return expressSelected;
    }

    public ArrayList<Express> getExpressType() {
        return expressType;
    }

    public ArrayList<CartInfo.CartItem> getInvalidItemList() {
        return invalidItemList;
    }

    public ArrayList<CartInfo.CartItem> getNormalItemList() {
        return normalItemList;
    }

    public String getNormalItemTotalPrice() {
        return normalItemTotalPrice;
    }

    public String getNotice() {
        return notice;
    }

    public ArrayList<BaseNetResult> getPayInfo() {
        return payInfo;
    }

    public String getRemainderText() {
        return remainderText;
    }

    public long getRemainderTime() {
        return remainderTime;
    }

    /**
     * Returns the raw item count, which is 0 when no value has been set.
     */
    public int getTotalCount() {
        return totalCount;
    }

    public String getTotalOrderPrice() {
        return totalOrderPrice;
    }

    public void setAddress(addressVo address) {
        this.address = address;
    }

    public void setCouponList(ArrayList<UserCoupon> couponList) {
        this.couponList = couponList;
    }

    public void setCouponSelected(String couponSelected) {
        this.couponSelected = couponSelected;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setExpressInfo(String expressInfo) {
        this.expressInfo = expressInfo;
    }

    public void setExpressSelected(String expressSelected) {
        this.expressSelected = expressSelected;
    }

    public void setExpressType(ArrayList<Express> expressType) {
        this.expressType = expressType;
    }

    public void setInvalidItemList(ArrayList<CartInfo.CartItem> invalidItemList) {
        this.invalidItemList = invalidItemList;
    }

    public void setNormalItemList(ArrayList<CartInfo.CartItem> normalItemList) {
        this.normalItemList = normalItemList;
    }

    public void setNormalItemTotalPrice(String normalItemTotalPrice) {
        this.normalItemTotalPrice = normalItemTotalPrice;
    }

    public void setPayInfo(ArrayList<BaseNetResult> payInfo) {
        this.payInfo = payInfo;
    }

    public void setRemainderText(String remainderText) {
        this.remainderText = remainderText;
    }

    public void setRemainderTime(long remainderTime) {
        this.remainderTime = remainderTime;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setTotalOrderPrice(String totalOrderPrice) {
        this.totalOrderPrice = totalOrderPrice;
    }

}
