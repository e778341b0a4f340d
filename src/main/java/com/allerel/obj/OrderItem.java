/*
 * Holds one order as a mutable data object: status code and text, amounts and counts kept as
 * strings, shipping company and tracking fields, an address, nested SKU and cart lists, and action
 * entries. Most members read or write a single field; the few with logic derive display flags from
 * list sizes or push a selection flag down into the SKU list. Order-level selection lives in the
 * select field, and setSelect only reaches the SKUs already in skuList when it is called, so it
 * should run after that list is filled.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.allerel.gui.fragment.goods.CartInfo;

import java.util.ArrayList;

public class OrderItem extends AbstractBaseObj{

    /**
     * 订单状态
     */
    private int status;
    private String topTip;
    private String orderId;
    private String totalAmount;
    private String totalCount;
    private String expressNo;
    private String companyName;
    private String companyId;
    private String statusText;
    private String middleTip;
    private String desc;
    private String skuCount;
    private addressVo orderAddress;
    /**
     * Nested list typed as OrderItem itself and separate from skuList; isCanOpen and setSelect
     * read only skuList, never this one.
     */
    private ArrayList<OrderItem> skus;
    private ArrayList<SkuItem> skuList;
    /**
     * Stored flag written by setOpen and read by isOpen; it is independent of isCanOpen, which is
     * computed from skuList each time.
     */
    private boolean isOpen;
    private ArrayList<CartInfo.Labs> bottomLabels;
    private ArrayList<CartInfo.CartItem> itemList;
    private String orderPrice;
    private BaseNetResult action;
    /**
     * Backs getActionList, getOperatorList and setOperatorList alike, so both getter names return
     * the same list instance.
     */
    private ArrayList<BaseNetResult> actionList;
    private CartInfo.Labs header;
    private BaseNetResult orderAction;
    private ArrayList<String> orderInfo;
    private String orderPriceInfo;
    /**
     * Read and written only through getOrderCollect and setOrderCollect, not through accessors
     * named after the field.
     */
    private ArrayList<BaseNetResult> payInfo;
    /**
     * Stays 0 until setPayChannel is called.
     */
    private int payChannel;


    public String getStatusText() {
        return statusText;
    }

    public int getStatus() {
        return status;
    }

    public String getTopTip() {
        return topTip;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public String getExpressNo() {
        return expressNo;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getMiddleTip() {
        return middleTip;
    }

    public String getDesc() {
        return desc;
    }

    public String getSkuCount() {
        return skuCount;
    }

    public addressVo getOrderAddress() {
        return orderAddress;
    }

    public ArrayList<OrderItem> getSkus() {
        return skus;
    }

    public ArrayList<SkuItem> getSkuList() {
        return skuList;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public ArrayList<CartInfo.Labs> getBottomLabels() {
        return bottomLabels;
    }

    public ArrayList<CartInfo.CartItem> getItemList() {
        return itemList;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public BaseNetResult getAction() {
        return action;
    }

    public ArrayList<BaseNetResult> getActionList() {
        return actionList;
    }

    public CartInfo.Labs getHeader() {
        return header;
    }

    public BaseNetResult getOrderAction() {
        return orderAction;
    }

    public ArrayList<String> getOrderInfo() {
        return orderInfo;
    }

    public String getOrderPriceInfo() {
        return orderPriceInfo;
    }

    public ArrayList<BaseNetResult> getOrderCollect() {
        return payInfo;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public void setExpressNo(String expressNo) {
        this.expressNo = expressNo;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setSkuCount(String skuCount) {
        this.skuCount = skuCount;
    }

    public void setOrderAddress(addressVo orderAddress) {
        this.orderAddress = orderAddress;
    }

    /**
     * True only when skuList holds three or more items; a null list or up to two items gives
     * false, e.g. a size of 2 returns false and 3 returns true.
     */
    public boolean isCanOpen() {
        return skuList != null && skuList.size() > 2;
    }

    public void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    /**
     * True when actionList is non-null and has at least one entry; a null list and an empty list
     * both give false, so callers need no separate null check.
     */
    public boolean isShowButton() {
        return actionList != null && actionList.size() > 0;
    }

    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }

    /**
     * Replaces the list seen by getActionList as well; the argument is stored by reference, so
     * later changes to it show through both getters.
     */
    public void setOperatorList(ArrayList<BaseNetResult> operatorList) {
        this.actionList = operatorList;
    }

    public ArrayList<BaseNetResult> getOperatorList() {
        return actionList;
    }
    public void setOrderAction(BaseNetResult orderAction) {
        this.orderAction = orderAction;
    }

    public void setOrderInfo(ArrayList<String> orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void setOrderPriceInfo(String orderPriceInfo) {
        this.orderPriceInfo = orderPriceInfo;
    }

    public void setOrderCollect(ArrayList<BaseNetResult> payInfo) {
        this.payInfo = payInfo;
    }

    public void setPayChannel(int payChannel) {
        this.payChannel = payChannel;
    }

    public int getPayChannel() {
        return payChannel;
    }

    public boolean isSelect() {
        return select;
    }

    /**
     * Stores the flag on the order, then copies it to each SKU whose canDelete returns true; SKUs
     * where it returns false keep their own selection.
     */
    public void setSelect(boolean select) {
        this.select = select;
        // A null skuList changes only the order's own flag; without this guard the for-each loop
        // would throw.
        if (skuList == null) {
            return;
        }
        for (SkuItem item : skuList) {
            if (item.canDelete()) {
                item.setSelect(select);
            }
        }
    }

    /**
     * Order-level selection, false until setSelect runs; isSelect returns this value and does not
     * look at the SKUs' own flags.
     */
    private boolean select;
}
