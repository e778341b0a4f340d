/*
 * Holds goods detail data: names, prices, images, tags, instruction sections, recommendations and
 * brand data. Four nested types describe menu entries, discount tiers, gallery media and
 * instruction sections. Several flags are kept in raw form and read through boolean helpers:
 * syncItemToStore and isCollected must equal 1 or "1" to count as true, and isBrand checks
 * extendInfo. Some accessors use names that differ from their fields, such as getThumbnail,
 * getSupplier and getHotSelling.
 */
package com.allerel.gui.fragment.goods;

import android.text.TextUtils;

import com.base.common.gui.widget.FlipperImageView;
import com.base.framework.net.AbstractBaseObj;
import com.allerel.gui.fragment.GeneralClickAction;
import com.allerel.obj.BaseNetResult;
import com.allerel.obj.BrandBean;
import com.allerel.obj.SimpleBaseSelect;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ItemDetail extends AbstractBaseObj {

    private int syncItemToStore;    //1:立即同步商品到店铺，0:不立即同步商品到店铺

    public boolean isSyncItemToStore() {
        // Only the exact value 1 gives true. Any other value, such as 0 or 2, gives false.
        return 1 == syncItemToStore;
    }

    /**
     * Holds one menu entry's display data and action. toString returns the title, so a
     * toString-based adapter shows the title, or null if no title is set.
     */
    public static class MenuItem extends SimpleBaseSelect {
        private String title;
        private String icon;
        private int pic;
        private int action;
        private String param;
        private GeneralClickAction.PageSwitch actionParam;

        public int getAction() {
            return action;
        }

        public GeneralClickAction.PageSwitch getActionParam() {
            return actionParam;
        }

        public String getIcon() {
            return icon;
        }

        public String getParam() {
            return param;
        }

        public int getPic() {
            return pic;
        }

        public String getTitle() {
            return title;
        }

        public void setAction(int action) {
            this.action = action;
        }

        public void setActionParam(GeneralClickAction.PageSwitch actionParam) {
            this.actionParam = actionParam;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setParam(String param) {
            this.param = param;
        }

        public void setPic(int pic) {
            this.pic = pic;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public String toString() {
            return title;
        }
    }

    /**
     * Holds one discount tier. Quantity and price are kept as unparsed strings.
     */
    public static class PriceBean extends AbstractBaseObj {

        private String quantity;
        private String salePrice;

        public String getQuantity() {
            return quantity;
        }

        public String getSalePrice() {
            return salePrice;
        }

        public void setQuantity(String quantity) {
            this.quantity = quantity;
        }

        public void setSalePrice(String salePrice) {
            this.salePrice = salePrice;
        }

    }

    /**
     * Holds one gallery entry exposed through FlipperImageView.PicSrc. getSrc returns pic and
     * getVideoSrc returns itemVideo.
     */
    public static class PicBean extends AbstractBaseObj implements FlipperImageView.PicSrc {

        public static final String TYP_PIC = "0";
        public static final String TYP_VIDEO = "1";

        private String pic;
        private String itemVideo;
        private String type;                    //0无视频,1有视频

        public String getItemVideo() {
            return itemVideo;
        }

        public String getPic() {
            return pic;
        }

        @Override
        public String getSrc() {
            return getPic();
        }

        public String getType() {
            return type;
        }

        @Override
        public String getVideoSrc() {
            return getItemVideo();
        }

        @Override
        public boolean isVideo() {
            // Comparing from the constant side means a null type returns false instead of
            // throwing. For example, type "0" or null counts as a picture and "1" counts as a
            // video.
            return TYP_VIDEO.equals(getType());
        }

        public void setItemVideo(String itemVideo) {
            this.itemVideo = itemVideo;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return pic;
        }

    }

    /**
     * Holds one serializable instruction section with a title, text and two BaseNetResult lists.
     */
    public static class Info implements Serializable {

        /**
         * type
         * 类型
         */
        private int type;
        private String title;
        private String instruction;
        /**
         * This field is read and written through getProgress and setProgress, whose names differ
         * from the field name.
         */
        private ArrayList<BaseNetResult> progressList;
        private ArrayList<BaseNetResult> itemInfo;


        public String getInstruction() {
            return instruction;
        }

        public ArrayList<BaseNetResult> getItemInfo() {
            return itemInfo;
        }

        public ArrayList<BaseNetResult> getProgress() {
            return progressList;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public void setInstruction(String instruction) {
            this.instruction = instruction;
        }

        public void setItemInfo(ArrayList<BaseNetResult> itemInfo) {
            this.itemInfo = itemInfo;
        }

        public void setProgress(ArrayList<BaseNetResult> progress) {
            progressList = progress;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(int type) {
            this.type = type;
        }

    }

    private int goodsState;

    public List<Info> getBottomInstructionList() {
        return bottomInstructionList;
    }

    public String getButtonText() {
        return buttonText;
    }

    public ArrayList<PriceBean> getDiscountPrices() {
        return discountPrices;
    }

    public BrandBean getExtendInfo() {
        return extendInfo;
    }

    public int getGoodsState() {
        return goodsState;
    }

    /**
     * Returns the hotSellings field.
     */
    public ArrayList<CartInfo.CartItem> getHotSelling() {
        return hotSellings;
    }

    public List<Info> getInstructionList() {
        return instructionList;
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

    public ArrayList<String> getItemTagList() {
        return itemTagList;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public ArrayList<String> getPicDetails() {
        return picDetails;
    }

    public ArrayList<String> getPicList() {
        return picList;
    }

    public BaseNetResult getPromotion() {
        return promotion;
    }

    public String getPromotionInfo() {
        return promotionInfo;
    }

    public ArrayList<CartInfo.CartItem> getRelatedRecommends() {
        return relatedRecommends;
    }

    public long getRemainderTime() {
        return remainderTime;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public String getSalePriceView() {
        return salePriceView;
    }

    public String getSaleProgress() {
        return saleProgress;
    }

    public ArrayList<String> getSelfTagList() {
        return selfTagList;
    }

    /**
     * Returns supplierId.
     */
    public String getSupplier() {
        return supplierId;
    }

    /**
     * Returns itemDetailPics, the list of PicBean gallery entries.
     */
    public ArrayList<PicBean> getThumbnail() {
        return itemDetailPics;
    }

    public boolean isBrand() {
        // True only when extendInfo exists and its brand id is non-empty. For example, a null
        // extendInfo or a brand id of "" both give false.
        return getExtendInfo() != null && !TextUtils.isEmpty(getExtendInfo().getBrandId());
    }

    public boolean isCollected() {
        // A null or "0" value reads as not collected.
        return "1".equals(isCollected);
    }

    public void setBottomInstructionList(List<Info> bottomInstructionList) {
        this.bottomInstructionList = bottomInstructionList;
    }

    public void setCollected(boolean isCollected) {
        // Writes back "1" or "0" so the field keeps the same string form that isCollected reads.
        this.isCollected = isCollected ? "1" : "0";
    }

    public void setDiscountPrices(ArrayList<PriceBean> discountPrices) {
        this.discountPrices = discountPrices;
    }

    public void setGoodsState(int goodsState) {
        this.goodsState = goodsState;
    }

    public void setInstructionList(List<Info> instructionList) {
        this.instructionList = instructionList;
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

    public void setItemTagList(ArrayList<String> itemTagList) {
        this.itemTagList = itemTagList;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setPicDetails(ArrayList<String> picDetails) {
        this.picDetails = picDetails;
    }

    public void setPicList(ArrayList<String> picList) {
        this.picList = picList;
    }

    public void setRemainderTime(long remainderTime) {
        this.remainderTime = remainderTime;
    }

    public void setSalePrice(double salePrice) {
        this.salePrice = salePrice;
    }

    public void setSalePriceView(String salePriceView) {
        this.salePriceView = salePriceView;
    }

    public void setSaleProgress(String saleProgress) {
        this.saleProgress = saleProgress;
    }

    public void setSelfTagList(ArrayList<String> selfTagList) {
        this.selfTagList = selfTagList;
    }

    /**
     * itemId
     * 商品id
     */
    private String itemId;

    /**
     * isCollected
     * 是否收藏 1:是，0：否
     */
    private String isCollected;

    /**
     * itemName
     * 商品名称
     */
    private String itemName;
    /**
     * Has a getter but no setter in this class.
     */
    private String buttonText;

    /**
     * itemTagList
     * 标签list
     */
    private ArrayList<String> itemTagList;

    /**
     * selfTagList
     * 自定义标签
     */
    private ArrayList<String> selfTagList;

    /**
     * itemCover
     * 商品封面
     */
    private String itemCover;

    /**
     * saleProgress
     * 已售多少件
     */
    private String saleProgress;

    /**
     * salePrice
     * 商品价格
     */
    private double salePrice;

    /**
     * salePriceView
     * 商品价格显示
     */
    private String salePriceView;

    /**
     * originalPrice
     * 原价
     */
    private String originalPrice;

    /**
     * remainderTime
     * 倒计时销售剩余时间
     */
    private long remainderTime;
    /**
     * supplierId
     * 供应商ID
     */
    private String supplierId;

    /**
     * promotionInfo
     * 商品促销信息
     */
    private String promotionInfo;

    /**
     * itemDetailPics
     * 商品多图
     */
    private ArrayList<PicBean> itemDetailPics;

    /**
     * picList
     * 商品头图
     */
    private ArrayList<String> picList;

    /**
     * picDetails
     * 商品图片
     */
    private ArrayList<String> picDetails;

    /**
     * hotSelling
     * 热销商品
     */
    private ArrayList<CartInfo.CartItem> hotSellings;

    /**
     * relatedRecommends
     * 同类推荐商品
     */
    private ArrayList<CartInfo.CartItem> relatedRecommends;

    /**
     * instructionList
     * 商品详情
     */
    private List<Info> instructionList;

    /**
     * bottomInstructionList
     * 商品详情
     */
    private List<Info> bottomInstructionList;

    /**
     * extendInfo
     * 品牌类商品扩展字段
     */
    private BrandBean extendInfo;

    /**
     * discountPrices
     * 优惠介绍
     */
    private ArrayList<PriceBean> discountPrices;

    /**
     * 促销信息
     */
    private BaseNetResult promotion;

}
