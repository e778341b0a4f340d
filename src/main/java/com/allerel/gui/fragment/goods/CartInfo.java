/*
 * Data model for a shopping-cart response: normal, invalid and recommended CartItem lists plus
 * promotion, remainder, tag, total price and trading-tip values. Fields are plain private members
 * filled through AbstractBaseObj and read through getters. Nested CartItem describes one product,
 * CartSku one colour/size option linked back to its parent item or SKU, and Labs a label whose
 * colours are built from hex strings. Most yes/no states come as ints that count as true only when
 * equal to 1. GoodsList holds one page of CartItem search results.
 */
package com.allerel.gui.fragment.goods;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.base.common.tools.DensityUtils;
import com.base.framework.net.AbstractBaseObj;
import com.allerel.gui.fragment.GeneralClickAction;
import com.allerel.obj.BaseNetResult;
import com.allerel.obj.SimpleBaseSelect;

import java.util.ArrayList;

public class CartInfo extends AbstractBaseObj {
    /**
     * 清除失效文字
     */
    private String clearItemText;

    /**
     * 描述
     */
    private String desc;

    /**
     * 失效商品列表
     */
    private ArrayList<CartItem> invalidItemList;

    /**
     * 正常商品列表
     */
    private ArrayList<CartItem> normalItemList;

    /**
     * 活动对象
     */
    private BaseNetResult promotion;

    /**
     * 推荐列表
     */
    private ArrayList<CartItem> recommendList;

    /**
     * 数据过期文本
     */
    private String remainderText;

    /**
     * Read and written only through getRemainderTime and setRemainderTime; it is kept as a long
     * next to remainderText.
     */
    private long remainderTime;

    /**
     * 标题
     */
    private String tagTitle;

    /**
     * Paired with tagTitle and exposed only through its getter and setter.
     */
    private String tagValue;
    /**
     * 商品总价
     */
    private String totalPrice;


    /**
     * tradingTips and its tradingTipsVersion are stored as plain strings with a getter and setter
     * each.
     */
    private String tradingTips;
    private String tradingTipsVersion;

    /**
     * 商品
     */
    public static class CartItem extends SimpleBaseSelect {

        /**
         * 动作
         */
        private GeneralClickAction.PageSwitch actionParam;

        /**
         * 是否参与预约
         */
        private int apply;

        /**
         * btn is a raw BaseNetResult, while buttonView is a Labs and so can be drawn as a label
         * via Labs.setLabelView.
         */
        private BaseNetResult btn;
        private Labs buttonView;
        /**
         * 详情字符串
         */
        private String cartDetailStr;
        /**
         * SKU options for this item. CartSku.parColor can point back to the owning CartItem.
         */
        private ArrayList<CartSku> cartDetails;
        private String color;

        /**
         * 描述
         */
        private String desc;

        /**
         * 详情字符串
         */
        private String detailStr;
        /**
         * 商品是否选中
         */
        private int hasSelected;

        /**
         * Exposed through getItemAmount/setItemAmount with no conversion.
         */
        private double itemAmount;

        /**
         * 商品数量
         */
        private int itemCount;
        /**
         * Preformatted count text. When it is null, getItemCountView builds the text from
         * itemCount instead.
         */
        private String itemCountView;
        /**
         * 商品预览图
         */
        private String itemCover;
        /**
         * 商品详情Id
         */
        private String itemId;

        /**
         * 商品名称
         */
        private String itemName;

        /**
         * 商品状态
         */
        private int itemState;
        /**
         * Exposed as getItemStateView/setItemStateView, so the accessor names differ from the
         * field name.
         */
        private String itemStateText;

        /**
         * 标签
         */
        private ArrayList<Labs> labels;

        /**
         * A plain boolean flag, unlike most state fields here, which are ints compared with 1.
         */
        private boolean noGoods;
        //显示图片标签
        private Labs picTip;

        /**
         * saleAmount, saleAmountView and salePriceView are strings passed through their accessors
         * as received. The numeric salePrice is kept apart.
         */
        private String saleAmount;

        private String saleAmountView;
        /**
         * 商品实际价格
         */
        private double salePrice;

        private String salePriceView;

        /**
         * 销售进度
         */
        private String saleProgress;

        /**
         * 尺寸
         */
        private ArrayList<CartSku> sizeList;
        /**
         * 状态
         */
        private int status;
        /**
         * Read only through storageEnable, which is true only for 1.
         */
        private int storageStatus;

        /**
         * Read only through isShowItemVideo, which is true only for 1.
         */
        private int showItemVideo;

        /**
         * 总价
         */
        private double totalPrice;

        /**
         * Two items with the same non-null itemId are equal, whatever their other fields are. If
         * this item's itemId is null, or o is not a CartItem, the superclass comparison decides.
         * If o's itemId is null, the result is false.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof CartItem && itemId != null) {
                return itemId.equals(((CartItem) o).itemId);
            }
            return super.equals(o);
        }

        public GeneralClickAction.PageSwitch getActionParam() {
            return actionParam;
        }

        public BaseNetResult getBtn() {
            return btn;
        }

        public Labs getButtonView() {
            return buttonView;
        }

        /**
         * Falls back to detailStr when cartDetailStr is null, so callers get whichever of the two
         * detail strings was sent.
         */
        public String getCartDetailStr() {
            return cartDetailStr == null ? detailStr : cartDetailStr;
        }

        public ArrayList<CartSku> getCartDetails() {
            return cartDetails;
        }

        public String getColor() {
            return color;
        }

        public String getDesc() {
            return desc;
        }

        public double getItemAmount() {
            return itemAmount;
        }

        public int getItemCount() {
            return itemCount;
        }

        /**
         * Without a server-supplied view string, the count gets the unit suffix appended. For
         * example, itemCount 3 gives "3件".
         */
        public String getItemCountView() {
            return itemCountView == null ? itemCount + "件" : itemCountView;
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

        public int getItemState() {
            return itemState;
        }

        public String getItemStateView() {
            return itemStateText;
        }

        public ArrayList<Labs> getLabels() {
            return labels;
        }

        public Labs getPicTip() {
            return picTip;
        }

        public String getSaleAmount() {
            return saleAmount;
        }

        public String getSaleAmountView() {
            return saleAmountView;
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

        public ArrayList<CartSku> getSizeList() {
            return sizeList;
        }

        public double getTotalPrice() {
            return totalPrice;
        }

        /**
         * Each of these flag getters compares an int with 1, so 0, missing (default 0) and any
         * other code all read as false.
         */
        public boolean isApply() {
            return apply == 1;
        }

        public boolean isEnable() {
            return status == 1;
        }

        public boolean isItemEnable() {
            return itemState == 1;
        }

        public boolean isNoGoods() {
            return noGoods;
        }

        /**
         * isEnable and isOffShelf read the same status field, so an item can never report both at
         * once.
         */
        public boolean isOffShelf() {
            return status == 40;//下架
        }

        @Override
        public boolean isSelected() {
            return 1 == hasSelected;
        }

        public boolean isShowItemVideo() {
            return 1 == showItemVideo;
        }

        public void setButtonView(Labs buttonView) {
            this.buttonView = buttonView;
        }

        public void setCartDetailStr(String cartDetailStr) {
            this.cartDetailStr = cartDetailStr;
        }

        public void setCartDetails(ArrayList<CartSku> cartDetails) {
            this.cartDetails = cartDetails;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setItemAmount(double itemAmount) {
            this.itemAmount = itemAmount;
        }

        public void setItemCount(int itemCount) {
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

        public void setItemState(int itemState) {
            this.itemState = itemState;
        }

        public void setItemStateView(String itemStateText) {
            this.itemStateText = itemStateText;
        }

        public void setNoGoods(boolean noGoods) {
            this.noGoods = noGoods;
        }

        public void setSaleAmount(String saleAmount) {
            this.saleAmount = saleAmount;
        }

        public void setSaleAmountView(String saleAmountView) {
            this.saleAmountView = saleAmountView;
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

        /**
         * Writes 1 or 0 into hasSelected, so setSelected followed by isSelected returns the same
         * boolean.
         */
        @Override
        public void setSelected(boolean selected) {
            if (selected) {
                hasSelected = 1;
            } else {
                hasSelected = 0;
            }
        }

        public void setSizeList(ArrayList<CartSku> sizeList) {
            this.sizeList = sizeList;
        }

        public void setTotalPrice(double totalPrice) {
            this.totalPrice = totalPrice;
        }

        public boolean storageEnable() {
            return storageStatus == 1;
        }

    }

    /**
     * One page of CartItem results, with page and total counts, a search time string and a
     * separate list of recommended items.
     */
    public static class GoodsList extends AbstractBaseObj {
        public ArrayList<CartItem> result;
        public int totalCount;
        public int totalPage;
        public String searchTime;
        public ArrayList<CartItem> recommendItems;
    }

    /**
     * One colour/size option. parColor and parSize point back to the CartItem or CartSku it
     * belongs to.
     */
    public static class CartSku extends SimpleBaseSelect {
        private String color;
        private String size;
        private CartItem parColor;
        private CartSku parSize;
        private int pickAmount;
        private String skuId;
        /**
         * Starts at -1, so a price that is never assigned reads as -1 instead of 0.
         */
        private double salePrice = -1;
        private int status;
        private int storage;

        public String getColor() {
            return color;
        }

        public CartItem getParColor() {
            return parColor;
        }

        public CartSku getParSize() {
            return parSize;
        }

        public int getPickAmount() {
            return pickAmount;
        }

        public double getSalePrice() {
            return salePrice;
        }

        public String getSize() {
            return size;
        }

        public String getSkuId() {
            return skuId;
        }

        public int getStatus() {
            return status;
        }

        public int getStorage() {
            return storage;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setParColor(CartItem parColor) {
            this.parColor = parColor;
        }

        public void setParSize(CartSku parSize) {
            this.parSize = parSize;
        }

        public void setPickAmount(int pickAmount) {
            this.pickAmount = pickAmount;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public void setSkuId(String skuId) {
            this.skuId = skuId;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setStorage(int storage) {
            this.storage = storage;
        }
    }

    /**
     * Display label: text from title or desc, plus foreground, background and border colours given
     * as hex strings without '#'. alpha is applied only to the background.
     */
    public static class Labs extends SimpleBaseSelect {
        private float alpha = 1;
        private String desc;
        private String message;
        private String param;
        private int type;
        private GeneralClickAction.PageSwitch actionParam;
        private String title;

        private String borderColor;

        private String background, foregound;

        /**
         * Uses a default corner radius of 2 dp.
         */
        public GradientDrawable getBackgroundShape() {
            return getBackgroundShape(DensityUtils.dipToPx(2.0F));
        }

        /**
         * A radius of 0 leaves the corners square. A 1 dp stroke is added only when borderColor is
         * non-empty. The fill comes from getBackground, so a background that fails to parse gives
         * a fully transparent fill.
         */
        public GradientDrawable getBackgroundShape(int radius) {
            GradientDrawable gd = new GradientDrawable();
            if (radius != 0)
                gd.setCornerRadius(radius);
            if (hasBorder()) {
                gd.setStroke(DensityUtils.dipToPx(1.0F), getBorderColor());
            }
            gd.setColor(getBackground());
            return gd;
        }

        /**
         * Always returns a new 11 dp TextView with 6/3 dp padding. For a null label the view is
         * left empty, with default colours and no background.
         */
        public static View getLabelView(Context context, Labs label) {
            TextView labelView = new TextView(context);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            labelView.setPadding(DensityUtils.dipToPx(6.0F), DensityUtils.dipToPx(3.0F), DensityUtils.dipToPx(6.0F), DensityUtils.dipToPx(3.0F));
            if (label != null) {
                labelView.setText(label.toString());
                labelView.setTextColor(label.getForegound());
                labelView.setBackgroundDrawable(label.getBackgroundShape());
            }
            return labelView;
        }

        /**
         * Applies the label with the default 2 dp corner radius.
         */
        public static void setLabelView(TextView view, Labs label) {
            setLabelView(view, label, DensityUtils.dipToPx(2.0F));
        }

        /**
         * A null label hides the view. A non-null label shows it and sets text, text colour and
         * background shape. A null view makes the call do nothing.
         */
        public static void setLabelView(TextView view, Labs label, int radius) {
            if (view != null && label == null) {
                view.setVisibility(View.GONE);
            }
            if (label != null && view != null) {
                view.setVisibility(View.VISIBLE);
                view.setText(label.toString());
                view.setTextColor(label.getForegound());
                view.setBackgroundDrawable(label.getBackgroundShape(radius));
            }
        }

        public GeneralClickAction.PageSwitch getActionParam() {
            return actionParam;
        }

        public float getAlpha() {
            return alpha;
        }

        /**
         * When alpha is not 1, two lowercase hex digits of (int)(alpha*255) are put before the
         * colour. For example, alpha 0.5 gives 127, so "7f", and with background "ff0000" the
         * result is "#7fff0000". Any parse failure returns 0, which is transparent.
         */
        public int getBackground() {
            int color = 0;
            try {
                color = Color.parseColor("#" + (alpha != 1 ? String.format("%02x", (int) (alpha * 255)) : "") + background);
            } catch (Exception ignored) {
            }
            return color;
        }

        /**
         * Returns 0 when borderColor is missing or can't be parsed. getBackgroundShape uses it
         * only when hasBorder is true.
         */
        public int getBorderColor() {
            int color = 0;
            try {
                color = Color.parseColor("#" + borderColor);
            } catch (Exception ignored) {
            }
            return color;
        }

        public String getDesc() {
            return desc;
        }

        /**
         * Unlike the other colour getters, a missing or unparsable foreground falls back to
         * Color.BLACK, so the label text stays visible.
         */
        public int getForegound() {
            int color = Color.BLACK;
            try {
                color = Color.parseColor("#" + foregound);
            } catch (Exception ignored) {
            }
            return color;
        }

        public String getMessage() {
            return message;
        }

        public String getParam() {
            return param;
        }

        public int getType() {
            return type;
        }

        public boolean hasBorder() {
            return !TextUtils.isEmpty(borderColor);
        }

        public void setAlpha(float alpha) {
            this.alpha = alpha;
        }

        public void setBackground(String background) {
            this.background = background;
        }

        public void setBorderColor(String borderColor) {
            this.borderColor = borderColor;
        }

        public void setForegound(String foregound) {
            this.foregound = foregound;
        }

        /**
         * A name set through the base-class setter is stored as the title, which toString then
         * shows.
         */
        @Override
        public void setName(String name) {
            this.title = name;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Prefers title and falls back to desc. This string is what getLabelView and setLabelView
         * display.
         */
        @Override
        public String toString() {
            return title == null ? desc : title;
        }
    }

    /**
     * The accessors below return the stored references directly, so callers that change a returned
     * list change this CartInfo's list.
     */
    public String getClearItemText() {
        return clearItemText;
    }

    public String getDesc() {
        return desc;
    }

    public ArrayList<CartItem> getInvalidItemList() {
        return invalidItemList;
    }

    public ArrayList<CartItem> getNormalItemList() {
        return normalItemList;
    }

    public BaseNetResult getPromotion() {
        return promotion;
    }

    public ArrayList<CartItem> getRecommendList() {
        return recommendList;
    }

    public String getRemainderText() {
        return remainderText;
    }

    public long getRemainderTime() {
        return remainderTime;
    }

    public String getTagTitle() {
        return tagTitle;
    }

    public String getTagValue() {
        return tagValue;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getTradingTips() {
        return tradingTips;
    }

    public String getTradingTipsVersion() {
        return tradingTipsVersion;
    }

    public void setInvalidItemList(ArrayList<CartItem> invalidItemList) {
        this.invalidItemList = invalidItemList;
    }

    public void setNormalItemList(ArrayList<CartItem> normalItemList) {
        this.normalItemList = normalItemList;
    }

    public void setRecommendList(ArrayList<CartItem> recommendList) {
        this.recommendList = recommendList;
    }

    public void setRemainderText(String remainderText) {
        this.remainderText = remainderText;
    }

    public void setRemainderTime(long remainderTime) {
        this.remainderTime = remainderTime;
    }

    public void setTagTitle(String tagTitle) {
        this.tagTitle = tagTitle;
    }

    public void setTagValue(String tagValue) {
        this.tagValue = tagValue;
    }

    public void setTradingTips(String tradingTips) {
        this.tradingTips = tradingTips;
    }

    public void setTradingTipsVersion(String tradingTipsVersion) {
        this.tradingTipsVersion = tradingTipsVersion;
    }


}
