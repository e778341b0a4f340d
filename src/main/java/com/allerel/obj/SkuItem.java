/*
 * Holds one SKU line's details, such as quantities, prices, refund data and status labels and
 * buttons, mostly as strings for display. A few getters derive values: the price text falls back
 * from one field to another, the store sale price is formatted or blanked by a -1 sentinel, and
 * two flags come from a "1" string or an int. Selection is kept in its own select field,
 * overriding SimpleBaseSelect, so the parent's static getSelect and setAll read and write that
 * field. Several accessors have names that differ from their fields; for example, getGoodsState
 * reads itemState and getPicUrl reads itemCover.
 */
package com.allerel.obj;

import android.graphics.Color;

import com.allerel.gui.fragment.goods.CartInfo;

import java.util.ArrayList;

public class SkuItem extends SimpleBaseSelect {
	private String conponAmount;
	private String orderSkuId;
	private String purchaseQuantity;
	private String receivedQuantity;
	private String sentQuantity;
	private String skuName;
	private int boughtQuantity;
	private ArrayList<BaseNetResult> orderInfo;
	private String skuColor;
	private double skuPrice;

	private String paidAmount;
	/**
	 * The value -1 marks that no price is set, and getStoreSalePriceView relies on it to return an
	 * empty string.
	 */
	private double storeSalePrice = -1;// 实际售卖价格
	private String refundAmount;
	private String refundTime;
	private String skuSize;
	private ArrayList<BaseNetResult> details;
	private String discount;
	private String itemCover;
	private String status;
	private ArrayList<CartInfo.Labs> statusButtons;
	private CartInfo.Labs statusButton;
	private CartInfo.Labs picTip;
	private String detailStr;
	private String skuAmount;
	/**
	 * Starts at 1 and is read and written only through getGoodsState and setGoodsState.
	 */
	private int itemState = 1;
	/**
	 * Starts at -1 until setListIndex assigns a position.
	 */
	private int listIndex = -1;
	private String skuId;
	private String itemId;
	private String skuPriceView;
	private String salePriceView;// 价格显示
	private String storeSalePriceView;// 价格显示
	private String itemName;
	private String itemStateText;
	private boolean select;
	private String expressFee;// 运费
	private String canCancel;// 是否可以删除 1可以删除
	private BaseNetResult actionView;// 按钮状态
	private String warehouseName;
	private String itemIdStr;
	private String orderDate;
	private String outDate;
	private int canSetSalePrice;
	
	/**
	 * Codes 20, 30 and 40 and any unlisted code share one color, 35 and 60 share a second, and 50
	 * has a third; the string is parsed again on every call.
	 */
	public static int getColorFormAction(int actionType){
		switch (actionType) {
		case 20:
			return Color.parseColor("#FE6A37");
		case 30:
			return Color.parseColor("#FE6A37");
		case 35:
			return Color.parseColor("#5BBD2C");
		case 40:
			return Color.parseColor("#FE6A37");
		case 50:
			return Color.parseColor("#979797");
		case 60:
			return Color.parseColor("#5BBD2C");
		default:
			return Color.parseColor("#FE6A37");
		}
	}
	
	/**
	 * True only for the exact string "1"; null, "0" or "true" all give false.
	 */
	public boolean canDelete() {
		return "1".equals(canCancel);
	}

	/**
	 * No setter in this class writes canSetSalePrice, so it stays 0 and this returns false unless
	 * the field is written some other way.
	 */
	public boolean canEditSalePrice() {
		return 1 == canSetSalePrice;
	}

	public int getBoughtQuantity() {
		return boughtQuantity;
	}

	public String getConponAmount() {
		return conponAmount;
	}

	public String getDetailStr() {
		return detailStr;
	}

	public ArrayList<BaseNetResult> getDetails() {
		return details;
	}

	public String getDiscount() {
		return discount;
	}

	public String getExpressFee() {
		return expressFee;
	}

	public int getGoodsState() {
		return itemState;
	}

	public String getItemId() {
		return itemId;
	}

	public String getItemIdStr() {
		return itemIdStr;
	}

	public String getItemName() {
		return itemName;
	}

	public int getListIndex() {
		return listIndex;
	}

	public  BaseNetResult getOperatorStatus() {
		return actionView;
	}

	/**
	 * Returns null when no action view is set, and otherwise returns its text field.
	 */
	public String getOperatorStatusText() {
		return actionView!=null?actionView.text:null;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public ArrayList<BaseNetResult> getOrderInfo() {
		return orderInfo;
	}

	public String getOrderSkuId() {
		return orderSkuId;
	}

	public String getOutDate() {
		return outDate;
	}

	public String getPaidAmount() {
		return paidAmount;
	}

	public CartInfo.Labs getPicTip() {
		return picTip;
	}

	public String getPicUrl() {
		return itemCover;
	}

	public String getPurchaseQuantity() {
		return purchaseQuantity;
	}

	public String getReason() {
		return itemStateText;
	}

	public String getReceivedQuantity() {
		return receivedQuantity;
	}

	public String getRefundAmount() {
		return refundAmount;
	}

	public String getRefundTime() {
		return refundTime;
	}

	public String getSentQuantity() {
		return sentQuantity;
	}

	public String getSkuAmount() {
		return skuAmount;
	}

	public String getSkuColor() {
		return skuColor;
	}

	public String getSkuId() {
		return skuId;
	}

	public String getSkuName() {
		return skuName;
	}

	public double getSkuPrice() {
		return skuPrice;
	}

	/**
	 * Prefers salePriceView, which setSkuPriceView writes, and falls back to skuPriceView only
	 * while salePriceView is null: after setSkuPriceView("8.00") it returns "8.00" whatever
	 * skuPriceView holds.
	 */
	public String getSkuPriceView() {
		return salePriceView==null?skuPriceView:salePriceView;
	}

	public String getSkuSize() {
		return skuSize;
	}

	public String getStatus() {
		return status;
	}

	public CartInfo.Labs getStatusButton() {
		return statusButton;
	}

	public ArrayList<CartInfo.Labs> getStatusButtons() {
		return statusButtons;
	}

	public double getStoreSalePrice() {
		return storeSalePrice;
	}

	/**
	 * Checks for the exact -1 sentinel, then formats to two decimals, so 12.5 becomes "12.50";
	 * String.format uses the default locale, which may print a comma as the decimal mark.
	 */
	public String getStoreSalePriceView() {
		return -1 == storeSalePrice ? "" : String.format("%.2f", storeSalePrice);
	}
	
	/**
	 * Returns the raw storeSalePriceView field, which no setter here writes and which does not
	 * depend on storeSalePrice.
	 */
	public String getStoreSalePriceView1() {
		return storeSalePriceView; 	
	
	}
	
	public String getWarehouseName() {
		return warehouseName;
	}

	/**
	 * isSelect and isSelected read the same field, which setSelect and setSelected both write.
	 */
	public boolean isSelect() {
		return select;
	}

	public boolean isSelected(){
		return select;
	}
	public void setBoughtQuantity(int boughtQuantity) {
		this.boughtQuantity = boughtQuantity;
	}

	public void setConponAmount(String conponAmount) {
		this.conponAmount = conponAmount;
	}

	public void setDetailStr(String detailStr) {
		this.detailStr = detailStr;
	}

	public void setDetails(ArrayList<BaseNetResult> details) {
		this.details = details;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public void setExpressFee(String expressFee) {
		this.expressFee = expressFee;
	}

	

	public void setGoodsState(int goodsState) {
		this.itemState = goodsState;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setListIndex(int listIndex) {
		this.listIndex = listIndex;
	}

	public void setOperatorStatus(BaseNetResult actionView) {
		this.actionView = actionView;
	}

	public void setOrderInfo(
			ArrayList<BaseNetResult> orderInfo) {
		this.orderInfo = orderInfo;
	}

	public void setOrderSkuId(String orderSkuId) {
		this.orderSkuId = orderSkuId;
	}

	public void setPaidAmount(String paidAmount) {
		this.paidAmount = paidAmount;
	}

	public void setPicUrl(String itemCover) {
		this.itemCover = itemCover;
	}

	public void setPurchaseQuantity(String purchaseQuantity) {
		this.purchaseQuantity = purchaseQuantity;
	}

	public void setReason(String itemStateText) {
		this.itemStateText = itemStateText;
	}

	public void setReceivedQuantity(String receivedQuantity) {
		this.receivedQuantity = receivedQuantity;
	}

	public void setRefundAmount(String refundAmount) {
		this.refundAmount = refundAmount;
	}

	public void setRefundTime(String refundTime) {
		this.refundTime = refundTime;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public void setSelected(boolean selected) {
		this.select = selected;
	}
	
	public void setSentQuantity(String sentQuantity) {
		this.sentQuantity = sentQuantity;
	}

	public void setSkuAmount(String skuAmount) {
		this.skuAmount = skuAmount;
	}

	public void setSkuColor(String skuColor) {
		this.skuColor = skuColor;
	}

	public void setSkuId(String skuId) {
		this.skuId = skuId;
	}

	public void setSkuName(String skuName) {
		this.skuName = skuName;
	}

	public void setSkuPrice(double skuPrice) {
		this.skuPrice = skuPrice;
	}

	/**
	 * Writes salePriceView, not skuPriceView, so getSkuPriceView returns this value from then on.
	 */
	public void setSkuPriceView(String price) {
		this.salePriceView = price;
	}

	public void setSkuSize(String skuSize) {
		this.skuSize = skuSize;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStoreSalePrice(double storeSalePrice) {
		this.storeSalePrice = storeSalePrice;
	}

}
