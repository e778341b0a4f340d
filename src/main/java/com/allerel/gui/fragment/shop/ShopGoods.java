/*
 * Holds one shop item as the client sees it, with its price, picture, vote and notice fields. It
 * can also carry lists of nested items, so the same type serves both as a single goods entry and
 * as a container of entries. Selection state from SimpleBaseSelect is mirrored into the integer
 * flag hasSelected, and setSelected keeps the two in step. Some list getters create an empty list
 * on first read, while others return null until a list is set.
 */
package com.allerel.gui.fragment.shop;

import com.allerel.gui.fragment.goods.CartInfo;
import com.allerel.obj.SimpleBaseSelect;

import java.util.ArrayList;

public class ShopGoods extends SimpleBaseSelect {
    private String itemId;
    private String itemName;//商品名称
    private String itemCover;//商品的封面图
    private String salePriceView;//商品的价格
    private String purchasePriceView;
    private String salePrice;//商品的价格
    private String itemCount;
    private String itemType;//商品的类型
    private int status;
    private String storeItemId;

    private String accessCount;
    private String voteCount;
    private String voteDesc;
    private String voteActivityItemId;
    private String voteActivityId;
    private String sharePic;
    private String desc;
    private String title;

    private String noticeTitle;
    private String noticeDesc;

    /**
     * allerelItems has no setter in this class, and within it the field is read only through
     * getItems.
     */
    private ArrayList<ShopGoods> items;
    private ArrayList<ShopGoods> allerelItems;

    private CartInfo.Labs picTip;
    private ArrayList<String> pics;
    private ArrayList<String> itemPics;
    private ArrayList<String> avatarList;
    private ArrayList<CartInfo.Labs> buttons;

    private ArrayList<ShopGoods> selectedItems;
    private String tip;
    /**
     * Integer flags where only the value 1 counts as true. hasFinish() and isSelected() both
     * compare against 1, so 0, -1 or any other value reads as false.
     */
    private int hasFinish, hasSelected;

    private int minAddItemQuantity;
    /**
     * Defaults to -1 rather than the int default of 0, so a value that was never set reads as -1
     * through getNeedNotice.
     */
    private int needNotice = -1;


    public String getAccessCount() {
        return accessCount;
    }

    /**
     * Creates and stores an empty list on first read, so callers never get null and can add to the
     * returned list directly.
     */
    public ArrayList<String> getAvatarList() {
        if (avatarList == null) {
            avatarList = new ArrayList<>();
        }
        return avatarList;
    }


    /**
     * Unlike the avatar and item-picture lists, this returns null when no buttons were set.
     */
    public ArrayList<CartInfo.Labs> getButtons() {
        return buttons;
    }

    public String getDesc() {
        return desc;
    }

    public String getItemCount() {
        return itemCount;
    }

    public String getItemCover() {
        return itemCover;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    /**
     * Uses the same lazy creation as getAvatarList. The returned list is the stored one, so edits
     * made to it stay on this object.
     */
    public ArrayList<String> getItemPics() {
        if (itemPics == null) {
            itemPics = new ArrayList<>();
        }
        return itemPics;
    }

    public String getItemType() {
        return itemType;
    }

    /**
     * items takes precedence. allerelItems is used only while items is null, and the result is
     * null when both are.
     */
    public ArrayList<ShopGoods> getItems() {
        return items == null ? allerelItems
                : items;
    }

    public int getMinAddItemQuantity() {
        return minAddItemQuantity;
    }

    public int getNeedNotice() {
        return needNotice;
    }

    public String getNoticeDesc() {
        return noticeDesc;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }


    public CartInfo.Labs getPicTip() {
        return picTip;
    }

    /**
     * Returns the stored list itself, or null. No empty list is created here, so a caller that
     * iterates over it needs pics to have been set first.
     */
    public ArrayList<String> getPics() {
        return pics;
    }

    public String getPurchasePriceView() {
        return purchasePriceView;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public String getSalePriceView() {
        return salePriceView;
    }

    public ArrayList<ShopGoods> getSelectedItems() {
        return selectedItems;
    }

    public String getSharePic() {
        return sharePic;
    }

    public int getStatus() {
        return status;
    }

    public String getStoreItemId() {
        return storeItemId;
    }

    public String getTips() {
        return tip;
    }

    public String getTitle() {
        return title;
    }

    public String getVoteActivityId() {
        return voteActivityId;
    }

    public String getVoteActivityItemId() {
        return voteActivityItemId;
    }

    public String getVoteCount() {
        return voteCount;
    }

    public String getVoteDesc() {
        return voteDesc;
    }

    /**
     * True only when hasFinish is exactly 1. This class has no setter for it.
     */
    public boolean hasFinish() {
        return 1 == hasFinish;
    }

    @Override
    public boolean isSelected() {
        // Reports selected if either the base flag is set or hasSelected is 1. An item that
        // arrives with hasSelected 1 therefore shows as selected even if setSelected was never
        // called.
        return super.isSelected() || hasSelected == 1;
    }

    public void setAccessCount(String accessCount) {
        this.accessCount = accessCount;
    }

    public void setButtons(ArrayList<CartInfo.Labs> buttons) {
        this.buttons = buttons;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setItemCount(String itemCount) {
        this.itemCount = itemCount;
    }

    public void setItemCover(String itemCover) {
        this.itemCover = itemCover;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemPics(ArrayList<String> itemPics) {
        this.itemPics = itemPics;
    }

    public void setItems(ArrayList<ShopGoods> items) {
        this.items = items;
    }

    public void setMinAddItemQuantity(int minAddItemQuantity) {
        this.minAddItemQuantity = minAddItemQuantity;
    }

    public void setNeedNotice(int needNotice) {
        this.needNotice = needNotice;
    }

    public void setPicTip(CartInfo.Labs picTip) {
        this.picTip = picTip;
    }

    public void setPics(ArrayList<String> pics) {
        this.pics = pics;
    }

    public void setPurchasePriceView(String purchasePriceView) {
        this.purchasePriceView = purchasePriceView;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public void setSalePriceView(String salePriceView) {
        this.salePriceView = salePriceView;
    }

    @Override
    public void setSelected(boolean selected) {
        // Updates the base flag and writes 1 or 0 into hasSelected, so both sources agree after
        // any call. A selection must be cleared through this method: if hasSelected were left at
        // 1, isSelected would still report true.
        super.setSelected(selected);
        if (selected) {
            hasSelected = 1;
        } else {
            hasSelected = 0;
        }
    }

    public void setStoreItemId(String storeItemId) {
        this.storeItemId = storeItemId;
    }

    public void setTips(String tip) {
        this.tip = tip;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVoteActivityId(String voteActivityId) {
        this.voteActivityId = voteActivityId;
    }

    public void setVoteActivityItemId(String voteActivityItemId) {
        this.voteActivityItemId = voteActivityItemId;
    }

    public void setVoteCount(String voteCount) {
        this.voteCount = voteCount;
    }
}
