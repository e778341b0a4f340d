/*
 * Data holder for one store's profile: name and id, texts, address, cover and pictures, WeChat
 * contact, like-discount settings, review and edit fields, goods counts and status. The other
 * screens in this package use storeId to scope their requests, and ShopChannels receives the whole
 * bean through fragment arguments.
 */
package com.allerel.gui.fragment.shop;

import com.allerel.obj.SimpleBaseSelect;

import java.util.ArrayList;

public class ShopBean extends SimpleBaseSelect {
    /**
     * 小铺名
     */
    public String storeName;
    /**
     * 小铺id
     */
    public String storeId;
    public String notice;
    public String desc;
    public String promotion;
    /**
     * 详细地址
     */
    public String address;
    /**
     * 小铺二维码
     */
    public String storeQrCode;
    public String cover;
    public ArrayList<String> pics;

    public String weixinUserName;//微信号
    public String weixinQrCode;//二维码图片

    public String voteDiscount;//点赞折扣
    public String voteDiscountDesc;//点赞折扣描述
    public String rejectReason;
    public String canUpdate;//是否可修改
    public String shelveItemQuantity;//在架商品数量
    public String offItemQuantity;//下架商品数量
    /**
     * 小铺状态
     */
    public int status;

    public String voteInfo;
    public String voteDiscountSwitch;
    public String discount;//折扣
}
