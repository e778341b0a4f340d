/*
 * Holds one promotional activity as received data: its id, type, ad image, titles, remark, an item
 * total, the goods shown in it and a string-to-string rankType map. The nested EventGood holds
 * each good's price, group-buy state and sale count, and builds the progress line shown for it.
 * Both classes are Serializable and hold only serializable field types (String, primitives,
 * ArrayList, HashMap), so an Event can be serialized together with its goods. There are no
 * database annotations here.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Event extends AbstractBaseObj implements Serializable {

    private String activityId;
    private int activityType;
    private String activityAdImage;
    private String activityTitle;
    private String activitySubtitle;
    private String activityRemark;
    /**
     * Kept as a String rather than a number; nothing here parses it.
     */
    private String totalItems;

    /**
     * Null until set; no getter here creates an empty list, so callers must check for null.
     */
    private ArrayList<EventGood> goodsList;
    private HashMap<String, String> rankType;

    public String getActivityAdImage() {
        return activityAdImage;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getActivityRemark() {
        return activityRemark;
    }

    public String getActivitySubtitle() {
        return activitySubtitle;
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public int getActivityType() {
        return activityType;
    }

    public ArrayList<EventGood> getGoodsList() {
        return goodsList;
    }

    public HashMap<String, String> getRankType() {
        return rankType;
    }

    public String getTotalItems() {
        return totalItems;
    }

    public void setActivityAdImage(String activityAdImage) {
        this.activityAdImage = activityAdImage;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setActivityRemark(String activityRemark) {
        this.activityRemark = activityRemark;
    }

    public void setActivitySubtitle(String activitySubtitle) {
        this.activitySubtitle = activitySubtitle;
    }

    public void setActivityTitle(String activityTitle) {
        this.activityTitle = activityTitle;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public void setGoodsList(ArrayList<EventGood> goodsList) {
        this.goodsList = goodsList;
    }

    public void setRankType(HashMap<String, String> rankType) {
        this.rankType = rankType;
    }

    public void setTotalItems(String totalItems) {
        this.totalItems = totalItems;
    }

    /**
     * Static nested class, so an EventGood needs no enclosing Event and is serialized from its own
     * fields only.
     */
    public static class EventGood extends AbstractBaseObj implements Serializable {
        private String goodsId;
        private String itemCover;
        private String goodsName;
        /**
         * Numeric price kept apart from goodsPriceView, the display string; neither is derived
         * from the other here.
         */
        private double goodsPrice;
        /**
         * A String inserted as is into the sale text; a null value prints as the word null.
         */
        private String goodsGroupGap;
        private String goodsPriceView;
        /**
         * getSaleInfo treats only the value 1 as a completed group; any other value gives the
         * still-short message.
         */
        private int goodsGroupState;
        private int saleAmount;
        private String salesOfGroup;
        private int goodsSaleNum;

        public String getGoodsGroupGap() {
            return goodsGroupGap;
        }

        public int getGoodsGroupState() {
            return goodsGroupState;
        }

        public String getGoodsId() {
            return goodsId;
        }

        public String getGoodsName() {
            return goodsName;
        }

        public double getGoodsPrice() {
            return goodsPrice;
        }

        public String getGoodsPriceView() {
            return goodsPriceView;
        }

        public int getGoodsSaleNum() {
            return goodsSaleNum;
        }

        public String getItemCover() {
            return itemCover;
        }

        public int getSaleAmount() {
            return saleAmount;
        }

        /**
         * Builds the display line from the sale count: for state 1 it reads 'sold N items, group
         * formed', otherwise 'sold N items, M short of forming the group'. For goodsSaleNum 5,
         * goodsGroupGap "3" and state 0 the result is 已抢购5件, 差3件成团. The two branches use different
         * commas, full-width and ASCII.
         */
        public String getSaleInfo() {
            return goodsGroupState == 1 ? "已抢购" + goodsSaleNum + "件，拼团成功。" : ("已抢购" + goodsSaleNum + "件, 差" + goodsGroupGap + "件成团");
        }

        public String getSalesOfGroup() {
            return salesOfGroup;
        }

        public void setGoodsGroupGap(String goodsGroupGap) {
            this.goodsGroupGap = goodsGroupGap;
        }

        public void setGoodsGroupState(int goodsGroupState) {
            this.goodsGroupState = goodsGroupState;
        }

        public void setGoodsId(String goodsId) {
            this.goodsId = goodsId;
        }

        public void setGoodsName(String goodsName) {
            this.goodsName = goodsName;
        }

        public void setGoodsPrice(double goodsPrice) {
            this.goodsPrice = goodsPrice;
        }

        public void setGoodsPriceView(String goodsPriceView) {
            this.goodsPriceView = goodsPriceView;
        }

        public void setGoodsSaleNum(int goodsSaleNum) {
            this.goodsSaleNum = goodsSaleNum;
        }

        public void setItemCover(String itemCover) {
            this.itemCover = itemCover;
        }

        public void setSaleAmount(int saleAmount) {
            this.saleAmount = saleAmount;
        }

        public void setSalesOfGroup(String salesOfGroup) {
            this.salesOfGroup = salesOfGroup;
        }
    }
}
