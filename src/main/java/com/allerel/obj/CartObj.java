/*
 * Represents one goods line in the shopping cart, persisted by xUtils to the CartObj table with
 * goodsId as a caller-assigned primary key. Per-attribute details come either from listCartDetial,
 * which xUtils fills through @Finder with the detail rows whose goodsId equals this row's _id, or
 * from the transient detail list, which is not stored; getListCartDetial picks between them.
 * Gradient prices are held both as a related GoodsDetailGradientPrice found by a shared _id and as
 * a plain string column. equals and hashCode use the same fields and leave out reason, goodsState
 * and detail.
 */
package com.allerel.obj;

import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Finder;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.util.ArrayList;
import java.util.List;

@Table(name = "CartObj")
public class CartObj extends AbstractBaseObj {
	//商品id
	 @Id(column = "_id")
	 @NoAutoIncrement
	 private long goodsId;
	//商品总金额
    @Column(column = "goodsAmount")
	private double goodsAmount;
    //商品单价
    @Column(column = "goodsPrice")
	private double goodsPrice;
    //商品删除的原因
    @Column(column = "reason")
    private String reason;
  //商品购买数量
    @Column(column = "goodsCount")
	private int goodsCount;
  //商品展示图片
    @Column(column = "itemCover")
	private String itemCover;
  //商品名称
    @Column(column = "goodsName")
	private String goodsName;
  //商品清单中添加的时间
    @Column(column = "addTime")
	private long addTime;
  //销售总量
    @Column(column = "goodsSaleNum")
	private int goodsSaleNum;
  //商品状态
    @Column(column = "goodsState")
    private int goodsState;
  //对应的购物车中商品属性
  @Finder(targetColumn = "goodsId", valueColumn = "_id")
	private List<CartObjListCartDetial> listCartDetial;
  //userCartList 参数标识
  @Transient
  private List<CartObjListCartDetial> detail;
  //阶梯价格
   @Finder(targetColumn = "_id", valueColumn = "_id")
   private GoodsDetailGradientPrice gradientData;

    /**
     * This string form of the gradient prices is set and read separately from gradientData, and
     * nothing in this class keeps the two in step.
     */
    @Column(column = "gradientDataList")
   private String gradientDataList;

    public CartObj() {
    }

    /**
     * Takes every field in declaration order and stores both lists as given; goodsAmount is not
     * computed from goodsPrice and goodsCount.
     */
    public CartObj(long goodsId, double goodsAmount, double goodsPrice,
                   String reason, int goodsCount, String itemCover,
                   String goodsName, long addTime, int goodsSaleNum,
                   int goodsState, List<CartObjListCartDetial> listCartDetial,
                   List<CartObjListCartDetial> detail,
                   GoodsDetailGradientPrice gradientData, String gradientDataList) {
        this.goodsId = goodsId;
        this.goodsAmount = goodsAmount;
        this.goodsPrice = goodsPrice;
        this.reason = reason;
        this.goodsCount = goodsCount;
        this.itemCover = itemCover;
        this.goodsName = goodsName;
        this.addTime = addTime;
        this.goodsSaleNum = goodsSaleNum;
        this.goodsState = goodsState;
        this.listCartDetial = listCartDetial;
        this.detail = detail;
        this.gradientData = gradientData;
        this.gradientDataList = gradientDataList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CartObj cartObj = (CartObj) o;

        // Double.compare counts NaN as equal to itself and 0.0 as unequal to -0.0, which matches
        // the doubleToLongBits hashing below.
        if (Double.compare(cartObj.goodsAmount, goodsAmount) != 0) return false;
        if (Double.compare(cartObj.goodsPrice, goodsPrice) != 0) return false;
        if (goodsCount != cartObj.goodsCount) return false;
        if (addTime != cartObj.addTime) return false;
        if (goodsSaleNum != cartObj.goodsSaleNum) return false;
        if (goodsId != cartObj.goodsId) return false;
        if (itemCover != null ? !itemCover.equals(cartObj.itemCover) : cartObj.itemCover != null) return false;
        if (goodsName != null ? !goodsName.equals(cartObj.goodsName) : cartObj.goodsName != null) return false;
        // List equality depends on order, so the same details in another order make two carts
        // unequal; the transient detail list is not compared.
        if (listCartDetial != null ? !listCartDetial.equals(cartObj.listCartDetial) : cartObj.listCartDetial != null)
            return false;
        if (gradientData != null ? !gradientData.equals(cartObj.gradientData) : cartObj.gradientData != null)
            return false;
        return !(gradientDataList != null ? !gradientDataList.equals(cartObj.gradientDataList) : cartObj.gradientDataList != null);

    }

    public long getAddTime() {
		return addTime;
	}

	public List<CartObjListCartDetial> getDetail() {
		return detail;
	}

	public double getGoodsAmount() {
		return goodsAmount;
	}

	public int getGoodsCount() {
		return goodsCount;
	}

	public long getGoodsId() {
		return goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public double getGoodsPrice() {
		return goodsPrice;
	}

	public int getGoodsSaleNum() {
		return goodsSaleNum;
	}

	public int getGoodsState() {
		return goodsState;
	}

	public GoodsDetailGradientPrice getGradientData() {
		return gradientData;
	}

	public String getGradientDataList() {
		return gradientDataList;
	}

	public String getItemCover() {
		return itemCover;
	}

	public List<CartObjListCartDetial> getListCartDetial() {
		// Prefers the stored relation, falls back to the transient detail list, and returns a new
		// empty list when both are null, so callers never get null; in that last case, adding to
		// the returned list does not change this object.
		return listCartDetial == null ? (detail != null ? detail : new ArrayList<CartObjListCartDetial>()) : listCartDetial;
	}

	public String getReason() {
		return reason;
	}

	@Override
    public int hashCode() {
        // Each double is hashed through its raw bit pattern, folded to 32 bits like the long
        // fields, so doubles that Double.compare calls equal give equal hashes.
        long temp;
        int result = (int) (goodsId ^ (goodsId >>> 32));
        temp = Double.doubleToLongBits(goodsAmount);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(goodsPrice);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + goodsCount;
        result = 31 * result + (itemCover != null ? itemCover.hashCode() : 0);
        result = 31 * result + (goodsName != null ? goodsName.hashCode() : 0);
        result = 31 * result + (int) (addTime ^ (addTime >>> 32));
        result = 31 * result + goodsSaleNum;
        // Leaving out reason, goodsState and detail keeps a cart findable in a HashSet after those
        // change; changing any hashed field after insertion makes it unreachable.
        result = 31 * result + (listCartDetial != null ? listCartDetial.hashCode() : 0);
        result = 31 * result + (gradientData != null ? gradientData.hashCode() : 0);
        result = 31 * result + (gradientDataList != null ? gradientDataList.hashCode() : 0);
        return result;
    }

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}

	public void setDetail(List<CartObjListCartDetial> detail) {
		this.detail = detail;
	}

    /**
     * goodsAmount, goodsPrice and goodsCount are independent fields, and this setter does not
     * touch the other two.
     */
    public void setGoodsAmount(double goodsAmount) {
        this.goodsAmount = goodsAmount;
    }

    public void setGoodsCount(int goodsCount) {
		this.goodsCount = goodsCount;
	}

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

    public void setGoodsPrice(double goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public void setGoodsSaleNum(int goodsSaleNum) {
		this.goodsSaleNum = goodsSaleNum;
	}

	public void setGoodsState(int goodsState) {
		this.goodsState = goodsState;
	}

	public void setGradientData(GoodsDetailGradientPrice gradientData) {
		this.gradientData = gradientData;
	}

	public void setGradientDataList(String gradientDataList) {
		this.gradientDataList = gradientDataList;
	}

	public void setItemCover(String itemCover) {
		this.itemCover = itemCover;
	}

	public void setListCartDetial(List<CartObjListCartDetial> listCartDetial) {
		this.listCartDetial = listCartDetial;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

    @Override
    public String toString() {
        // Reads the listCartDetial field directly rather than through its getter, so it prints
        // null instead of the detail fallback; goodsState and detail are not printed.
        return "CartObj{" +
                " goodsId='" + goodsId + '\'' +
                ", goodsAmount=" + goodsAmount +
                ", goodsPrice=" + goodsPrice +
                ", reason=" + reason +
                ", goodsCount=" + goodsCount +
                ", itemCover='" + itemCover + '\'' +
                ", goodsName='" + goodsName + '\'' +
                ", addTime=" + addTime +
                ", goodsSaleNum=" + goodsSaleNum +
                ", listCartDetial=" + listCartDetial +
                ", gradientData=" + gradientData +
                ", gradientDataList='" + gradientDataList + '\'' +
                '}';
    }

}
