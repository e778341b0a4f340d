/*
 * Maps an uploaded goods from the list response and to the BuyerGoods table, keyed by the goodsId
 * the server sends rather than by a generated id. The three single children use that same id as
 * their own key, and the three lists are matched by their goodsId column, so children must be
 * saved with that id set before a read can join them.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Finder;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.util.List;

/**
 * A goods a buyer uploaded, as the buyer's goods list sends it: the fields of BuyerGoodsUpload,
 * its cover, colours, sizes and state. The child rows are stored under its goodsId.
 */
@Table(name = "BuyerGoods")
public class BuyerGoods extends AbstractBaseObj {
    @Id(column = "_id")
    @NoAutoIncrement
    private String goodsId;
    @Column(column = "goodsName")
    private String goodsName;
    @Column(column = "goodsTakePrice")
    private double goodsTakePrice;
    @Column(column = "remark")
    private String remark;
    @Column(column = "stallsNumber")
    private String stallsNumber;
    @Column(column = "itemCover")
    private String itemCover;
    @Column(column = "colors")
    private String colors;
    @Column(column = "sizes")
    private String sizes;
    /**
     * The state is the server's number; this class gives it no meaning.
     */
    @Column(column = "goodsState")
    private int goodsState;
    /**
     * One-to-one: the child row whose _id equals this goods' _id, which is why
     * BuyerGoodsActivityVo uses the goods' id as its key.
     */
    @Finder(valueColumn = "_id", targetColumn = "_id")
    private BuyerGoodsActivityVo activityVo;
    @Finder(valueColumn = "_id", targetColumn = "_id")
    private BuyerGoodsAddressVo goodsAddressVo;
    @Finder(valueColumn = "_id", targetColumn = "_id")
    private BuyerGoodsGoodsClassVo goodsClassVo;
    /**
     * One-to-many: every BuyerGoodsPicList row whose goodsId column equals this goods' _id; the
     * special and style lists join the same way.
     */
    @Finder(valueColumn = "_id", targetColumn = "goodsId")
    private List<BuyerGoodsPicList> picList;
    @Finder(valueColumn = "_id", targetColumn = "goodsId")
    private List<BuyerGoodsSpecialList> specialList;
    @Finder(valueColumn = "_id", targetColumn = "goodsId")
    private List<BuyerGoodsStyleList> styleList;

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public double getGoodsTakePrice() {
        return goodsTakePrice;
    }

    public String getRemark() {
        return remark;
    }

    public String getStallsNumber() {
        return stallsNumber;
    }

    public String getItemCover() {
        return itemCover;
    }

    /**
     * Comma-separated, like the sizes.
     */
    public String getColors() {
        return colors;
    }

    public String getSizes() {
        return sizes;
    }

    public int getGoodsState() {
        return goodsState;
    }

    public BuyerGoodsActivityVo getActivityVo() {
        return activityVo;
    }

    public BuyerGoodsAddressVo getGoodsAddressVo() {
        return goodsAddressVo;
    }

    public BuyerGoodsGoodsClassVo getGoodsClassVo() {
        return goodsClassVo;
    }

    public List<BuyerGoodsPicList> getPicList() {
        return picList;
    }

    public List<BuyerGoodsSpecialList> getSpecialList() {
        return specialList;
    }

    public List<BuyerGoodsStyleList> getStyleList() {
        return styleList;
    }
}
