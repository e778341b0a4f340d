/*
 * Singleton for cart requests; each method starts a loader whose wrapper mirrors the response into
 * the local database. The list and add responses replace the whole local cart, covering cart
 * items, their detail rows and gradient prices. An edit merges instead, replacing only the detail
 * rows of the goods it returns. A delete removes local items by the goods ids in the request, not
 * the response. The special-list load stores a GoodsDetail built from the cart item together with
 * the fetched specs.
 */
package com.allerel.manager;

import android.content.Context;

import com.allerel.loader.LoaderConfig;
import com.allerel.obj.AddToCart;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.NetUtils;
import com.base.framework.net.AbstractBaseObj;
import com.base.framework.net.ObjectContainer;
import com.base.framework.log.LoggerImpl;
import com.lidroid.xutils.db.sqlite.Selector;
import com.allerel.ApiUrls;
import com.allerel.obj.CartDeleted;
import com.allerel.obj.CartDeletedCartIds;
import com.allerel.obj.CartObj;
import com.allerel.obj.CartObjListCartDetial;
import com.allerel.obj.GoodsDetail;
import com.allerel.obj.GoodsDetailGradientPrice;
import com.allerel.obj.GoodsDetailSpecialList;

import java.util.List;

/**
 * 购物车相关manager
 */
public class CartManager extends DataLoaderManager implements ApiUrls {

	private static CartManager instance;

	public static synchronized CartManager getInstance() {
		if (instance == null) {
			instance = new CartManager();
		}
		return instance;
	}

	public void addToCart(Context context, AddToCart addToCart, LoaderManagerCallback callback) {
		startLoad(LoaderId.CART_ADD.ordinal(), NetUtils.newPoster(context).setStringEntity(JsonUtils.toJson(addToCart)), cartAddUrl,
				new LoaderConfig(CartObj.class), new GoodsCartAddCallbackImpl(callback));
	}

	public void deleteCarts(Context context, CartDeleted cartDeleted, LoaderManagerCallback callback) {
		startLoad(LoaderId.CART_DELETE.ordinal(), NetUtils.newPoster(context).setStringEntity(JsonUtils.toJson(cartDeleted)), cartDeleteUrl,
				new LoaderConfig(CartObj.class), new GoodsCartDeleteCallbackImpl(cartDeleted, callback));
	}

	public void loadCartList(Context context, LoaderManagerCallback callback) {
		startLoad(LoaderId.CART_LIST.ordinal(), NetUtils.newGetter(context), cartListUrl,
				new LoaderConfig(CartObj.class), new GoodsCartListCallbackImpl(callback));
	}

	public void loadSpecialList(Context context, CartObj cartObj, LoaderManagerCallback callback) {
		// The goods id comes from the cart item, which the wrapper also keeps so it can build a
		// GoodsDetail from it.
		startLoad(LoaderId.CART_SPECIAL_LIST.ordinal(), NetUtils.newGetter(context).addQueryStringParameter("goodsId", String.valueOf(cartObj.getGoodsId())),
				cartPreUpdateUrl, new LoaderConfig(GoodsDetailSpecialList.class), new GoodsCartSpecialList(cartObj, callback));
	}

	public void updateCart(Context context, AddToCart addToCart, LoaderManagerCallback callback) {
		startLoad(LoaderId.CART_EDIT.ordinal(), NetUtils.newPoster(context).setStringEntity(JsonUtils.toJson(addToCart)), cartUpdateUrl,
				new LoaderConfig(CartObj.class), new GoodsCartEditCallbackImpl(callback));
	}

	private void saveCartList(List<CartObj> cartList) {
		this.saveCartListWithReset(cartList, true);
	}

	/**
	 * When reset is true, all three cart tables are emptied first, so the response becomes the
	 * whole cart. When reset is false, each returned goods has its old detail rows deleted before
	 * the new ones are saved, and other goods are left alone. For example, if local goods 5 and 7
	 * exist and an edit returns goods 5, only goods 5's details are replaced. With reset, goods 7
	 * would be gone.
	 */
	private void saveCartListWithReset(List<CartObj> cartList, boolean reset) {
		if (reset) {
			dbManager.deleteAll(CartObj.class);
			dbManager.deleteAll(CartObjListCartDetial.class);
			dbManager.deleteAll(GoodsDetailGradientPrice.class);
		}
		for (CartObj cartObj : cartList) {

			List<CartObjListCartDetial> cartObjListCartDetailList = cartObj.getListCartDetial();

			// Each detail row is tagged with its parent goods id. The detail list must not be
			// null, because it is iterated unchecked.
			for (CartObjListCartDetial cartObjListCartDetial : cartObjListCartDetailList) {
				cartObjListCartDetial.setGoodsId(cartObj.getGoodsId());
			}

			/******************start 渐变价保存处理********************/
			GoodsDetailGradientPrice gradientPrice = cartObj.getGradientData();
			// A missing gradient price is skipped. Without a reset, an older stored price for that
			// goods stays in place.
			if (gradientPrice != null) {
				gradientPrice.setGoodsId(cartObj.getGoodsId());
				dbManager.saveOrUpdate(gradientPrice);
			}
			/******************end 渐变价保存处理********************/

			if (!reset) {
				Selector selector = Selector.from(CartObjListCartDetial.class).where("goodsId", "=", Long.valueOf(cartObj.getGoodsId()));
				dbManager.deleteAllList(dbManager.findAll(selector));
			}

			// 保存此商品的cart detail
			dbManager.saveOrUpdateAll(cartObjListCartDetailList);
		}

		// The cart items themselves are saved after their children.
		dbManager.saveOrUpdateAll(cartList);
	}

	// 商品从购物车添加到本地
	private class GoodsCartAddCallbackImpl implements DbLoaderManagerCallback {

		LoaderManagerCallback loaderManagerCallback;

		public GoodsCartAddCallbackImpl(LoaderManagerCallback loaderManagerCallback) {
			this.loaderManagerCallback = loaderManagerCallback;
		}

		@Override
		public void updateDateBase(ObjectContainer objectContainer) {
			List<CartObj> cartList = objectContainer.getValues();
			saveCartList(cartList);
			LoggerImpl.getInstance().debug("CartManager", cartList.toString());
		}

		@Override
		public LoaderManagerCallback getCallback() {
			return loaderManagerCallback;
		}

		@Override
		public ObjectContainer<AbstractBaseObj> onLoadTestData() {
			return null;
		}

		@Override
		public boolean isDebug() {
			return false;
		}

		@Override
		public Class onLoadClassT() {
			return CartObj.class;
		}
	}

	// 商品从购物车存储到本地
	private class GoodsCartListCallbackImpl implements DbLoaderManagerCallback {

		LoaderManagerCallback loaderManagerCallback;

		public GoodsCartListCallbackImpl(LoaderManagerCallback loaderManagerCallback) {
			this.loaderManagerCallback = loaderManagerCallback;
		}

		@Override
		public void updateDateBase(ObjectContainer objectContainer) {
			LoggerImpl.getInstance().debug("CartManager", objectContainer.toString());
			List<CartObj> cartList = objectContainer.getValues();
			saveCartList(cartList);
		}

		@Override
		public LoaderManagerCallback getCallback() {
			return loaderManagerCallback;
		}

		@Override
		public ObjectContainer<AbstractBaseObj> onLoadTestData() {
			return null;
		}

		@Override
		public boolean isDebug() {
			return false;
		}

		@Override
		public Class onLoadClassT() {
			return CartObj.class;
		}
	}

	// 商品从购物车编辑到本地
	private class GoodsCartEditCallbackImpl implements DbLoaderManagerCallback {

		private LoaderManagerCallback loaderManagerCallback;

		public GoodsCartEditCallbackImpl(LoaderManagerCallback loaderManagerCallback) {
			this.loaderManagerCallback = loaderManagerCallback;
		}

		@Override
		public void updateDateBase(ObjectContainer objectContainer) {
			LoggerImpl.getInstance().debug("CartManager", objectContainer.toString());
			List<CartObj> cartList = objectContainer.getValues();
			saveCartListWithReset(cartList, false);
		}

		@Override
		public LoaderManagerCallback getCallback() {
			return loaderManagerCallback;
		}

		@Override
		public ObjectContainer<AbstractBaseObj> onLoadTestData() {
			return null;
		}

		@Override
		public boolean isDebug() {
			return false;
		}

		@Override
		public Class onLoadClassT() {
			return CartObj.class;
		}
	}

	// 商品从购物车删除到本地
	private class GoodsCartDeleteCallbackImpl implements DbLoaderManagerCallback {

		private CartDeleted cartDeleted;
		private LoaderManagerCallback goodsCartDeleteCallback;

		public GoodsCartDeleteCallbackImpl(CartDeleted cartDeleted, LoaderManagerCallback goodsCartDeleteCallback) {
			this.cartDeleted = cartDeleted;
			this.goodsCartDeleteCallback = goodsCartDeleteCallback;
		}

		@Override
		public void updateDateBase(ObjectContainer objectContainer) {

			List<CartDeletedCartIds> cartDeletedCartList = cartDeleted.getCartIds();

			for (CartDeletedCartIds cartDelete : cartDeletedCartList) {
				// deleteById is given the goods id taken from each request entry. Detail and
				// gradient-price rows for those goods are not deleted here.
				dbManager.deleteById(CartObj.class, Long.valueOf(cartDelete.getGoodsId()));
			}

			LoggerImpl.getInstance().debug("CartManager", objectContainer.toString());
		}

		@Override
		public LoaderManagerCallback getCallback() {
			return goodsCartDeleteCallback;
		}

		@Override
		public ObjectContainer<AbstractBaseObj> onLoadTestData() {
			return null;
		}

		@Override
		public boolean isDebug() {
			return false;
		}

		@Override
		public Class onLoadClassT() {
			return null;
		}
	}

	private class GoodsCartSpecialList implements DbLoaderManagerCallback {

		private LoaderManagerCallback loaderManagerCallback;
		private CartObj cartObj;

		public GoodsCartSpecialList(CartObj cartObj, LoaderManagerCallback loaderManagerCallback) {
			this.cartObj = cartObj;
			this.loaderManagerCallback = loaderManagerCallback;
		}

		@Override
		public void updateDateBase(ObjectContainer objectContainer) {

			List<GoodsDetailSpecialList> goodsDetailSpecialList = objectContainer.getValues();

			// A GoodsDetail is built from the cart item's fields plus the fetched spec list, so a
			// goods detail can be stored without loading the goods page. The specs are then saved
			// as rows of their own.
			GoodsDetail goodsDetail = new GoodsDetail();
			goodsDetail.setGoodsId(cartObj.getGoodsId());
			goodsDetail.setGoodsName(cartObj.getGoodsName());
			goodsDetail.setItemCover(cartObj.getItemCover());
			goodsDetail.setGoodsPrice(cartObj.getGoodsPrice());
			goodsDetail.setSpecialList(goodsDetailSpecialList);

			dbManager.saveOrUpdate(goodsDetail);
			dbManager.saveOrUpdateAll(goodsDetailSpecialList);
			LoggerImpl.getInstance().debug("CartManager", objectContainer.toString());
		}

		@Override
		public LoaderManagerCallback getCallback() {
			return loaderManagerCallback;
		}

		@Override
		public ObjectContainer<AbstractBaseObj> onLoadTestData() {
			return null;
		}

		@Override
		public boolean isDebug() {
			return false;
		}

		@Override
		public Class onLoadClassT() {
			return GoodsDetailSpecialList.class;
		}
	}
}
