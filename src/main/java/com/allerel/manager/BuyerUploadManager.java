package com.allerel.manager;

import com.base.framework.net.AbstractBaseObj;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.allerel.ApiUrls;
import com.allerel.obj.BuyerGoods;
import com.allerel.obj.BuyerGoodsActivityVo;
import com.allerel.obj.BuyerGoodsAddressVo;
import com.allerel.obj.BuyerGoodsBuilding;
import com.allerel.obj.BuyerGoodsGoodsClassVo;
import com.allerel.obj.BuyerGoodsPicList;
import com.allerel.obj.BuyerGoodsSpecialList;
import com.allerel.obj.BuyerGoodsStyleList;
import com.allerel.obj.BuyerGoodsUpload;
import com.allerel.obj.BuyerGoodsUploadColor;
import com.allerel.obj.BuyerGoodsUploadSize;
import com.allerel.obj.GoodsEvent;

import java.util.List;

public class BuyerUploadManager extends DataLoaderManager implements ApiUrls {

	// 商户选择的所在地
	private class BuyerGoodsAddressCallback implements DbLoaderManagerCallback {
		
		private LoaderManagerCallback loaderManagerCallback;
		
		public BuyerGoodsAddressCallback(LoaderManagerCallback loaderManagerCallback) {
			this.loaderManagerCallback = loaderManagerCallback;
		}
		
		@Override
		public void updateDateBase(ObjectContainer objectContainer) {
			List<BuyerGoodsBuilding> goodsBuildingList = objectContainer.getValues();
			// This inserts with saveAll, while the other callbacks here use saveOrUpdateAll.
			dbManager.saveAll(goodsBuildingList);
		}

		@Override
		public LoaderManagerCallback getCallback() {
			return loaderManagerCallback;
		}

		/**
		 * No test data is offered, and isDebug returns false.
		 */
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
			return BuyerGoodsBuilding.class;
		}
	}

	// 商户选择的商品类型
	private class BuyerGoodsTypeCallback implements DbLoaderManagerCallback {

		private LoaderManagerCallback loaderManagerCallback;

		public BuyerGoodsTypeCallback(LoaderManagerCallback loaderManagerCallback) {
			this.loaderManagerCallback = loaderManagerCallback;
		}

		@Override
		public void updateDateBase(ObjectContainer objectContainer) {
			List<BuyerGoodsGoodsClassVo> goodsClassVo = objectContainer.getValues();
			dbManager.saveOrUpdateAll(goodsClassVo);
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
			return BuyerGoodsGoodsClassVo.class;
		}
	}

	/**
	 * Stores size options, replacing rows that already exist.
	 */
	private class BuyerGoodsSizeImpl implements DbLoaderManagerCallback {

		private LoaderManagerCallback loaderManagerCallback;

		public BuyerGoodsSizeImpl(LoaderManagerCallback loaderManagerCallback) {
			this.loaderManagerCallback = loaderManagerCallback;
		}

		@Override
		public void updateDateBase(ObjectContainer objectContainer) {
			List<BuyerGoodsUploadSize> goodsClassVo = objectContainer.getValues();
			dbManager.saveOrUpdateAll(goodsClassVo);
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
			return BuyerGoodsUploadSize.class;
		}
	}

	/**
	 * Stores colour options, replacing rows that already exist.
	 */
	private class BuyerGoodsColorImpl implements DbLoaderManagerCallback {

		private LoaderManagerCallback loaderManagerCallback;

		public BuyerGoodsColorImpl(LoaderManagerCallback loaderManagerCallback) {
			this.loaderManagerCallback = loaderManagerCallback;
		}

		@Override
		public void updateDateBase(ObjectContainer objectContainer) {
			List<BuyerGoodsUploadColor> goodsClassVo = objectContainer.getValues();
			dbManager.saveOrUpdateAll(goodsClassVo);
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
			return BuyerGoodsUploadColor.class;
		}
	}

	/**
	 * Stores goods events, replacing rows that already exist.
	 */
	private class BuyerGoodsEventCallback implements DbLoaderManagerCallback {

		private LoaderManagerCallback loaderManagerCallback;

		public BuyerGoodsEventCallback(LoaderManagerCallback loaderManagerCallback) {
			this.loaderManagerCallback = loaderManagerCallback;
		}

		@Override
		public void updateDateBase(ObjectContainer objectContainer) {
			List<GoodsEvent> goodsEventList = objectContainer.getValues();
			dbManager.saveOrUpdateAll(goodsEventList);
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
			return GoodsEvent.class;
		}
	}

	// 商家编辑商品,保存到本地数据库
	private class BuyerGoodsListCallbackImpl implements DbLoaderManagerCallback {

		private LoaderManagerCallback loaderManagerCallback;
		private BuyerGoodsUpload buyerGoodsUpload;

		public BuyerGoodsListCallbackImpl(LoaderManagerCallback loaderManagerCallback) {
			this.loaderManagerCallback = loaderManagerCallback;
		}

		public BuyerGoodsListCallbackImpl(BuyerGoodsUpload buyerGoodsUpload, LoaderManagerCallback loaderManagerCallback) {
			this.buyerGoodsUpload = buyerGoodsUpload;
			this.loaderManagerCallback = loaderManagerCallback;
		}

		@Override
		public void updateDateBase(ObjectContainer objectContainer) throws DbException {

			// Picture rows are deleted before the new ones are written, so pictures removed in the
			// edit do not linger. Only the rows for buyerGoodsUpload's goodsId are cleared, not
			// those of every goods in the list.
			if (buyerGoodsUpload != null) {
				dbManager.getDbUtils().delete(BuyerGoodsPicList.class, WhereBuilder.b("goodsId", "=", buyerGoodsUpload.getGoodsId()));
			}

			List<BuyerGoods> buyerGoodsList = objectContainer.getValues();
			for (BuyerGoods buyerGoods : buyerGoodsList) {

				// Each goodsId must parse as a long here. The goods class, special list, picture
				// list, activity and address must all be non-null; only the style list may be
				// null.
				BuyerGoodsGoodsClassVo buyerGoodsGoodsClassVo = buyerGoods.getGoodsClassVo();
				buyerGoodsGoodsClassVo.setGoodsId(Long.parseLong(buyerGoods.getGoodsId()));
				dbManager.saveOrUpdate(buyerGoodsGoodsClassVo);

				List<BuyerGoodsSpecialList> buyerGoodsSpecialList = buyerGoods.getSpecialList();
				for (BuyerGoodsSpecialList buyerGoodsSpecialTmp : buyerGoodsSpecialList) {
					// Each child row is stamped with its parent's goodsId before saving, which is
					// the only link back to the goods.
					buyerGoodsSpecialTmp.setGoodsId(buyerGoods.getGoodsId());
				}
				dbManager.saveOrUpdateAll(buyerGoodsSpecialList);

				List<BuyerGoodsPicList> buyerGoodsPicList = buyerGoods.getPicList();
				for (BuyerGoodsPicList buyerGoodsPicListTmp : buyerGoodsPicList) {
					buyerGoodsPicListTmp.setGoodsId(buyerGoods.getGoodsId());
				}
				dbManager.saveOrUpdateAll(buyerGoodsPicList);

				BuyerGoodsActivityVo buyerGoodsActivityVo = buyerGoods.getActivityVo();
				buyerGoodsActivityVo.setGoodsId(buyerGoods.getGoodsId());
				dbManager.saveOrUpdate(buyerGoodsActivityVo);

				BuyerGoodsAddressVo buyerGoodsAddressVo = buyerGoods.getGoodsAddressVo();
				buyerGoodsAddressVo.setGoodsId(buyerGoods.getGoodsId());
				dbManager.saveOrUpdate(buyerGoodsAddressVo);

				List<BuyerGoodsStyleList> buyerGoodsStyleList = buyerGoods.getStyleList();
				if (buyerGoodsStyleList != null) {
					for (BuyerGoodsStyleList buyerGoodsStyleListTmp : buyerGoodsStyleList) {
						buyerGoodsStyleListTmp.setGoodsId(buyerGoods.getGoodsId());
					}
					dbManager.saveOrUpdateAll(buyerGoodsStyleList);
				}

			}

			// Parent goods rows are written after all their children.
			dbManager.saveOrUpdateAll(buyerGoodsList);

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
			return BuyerGoods.class;
		}
	}


	/**
	 * This ignores the loaded values and deletes only the BuyerGoods row for the goodsId given at
	 * construction.
	 */
	private class DeleteGoodsListCallbackImpl implements DbLoaderManagerCallback {

		private LoaderManagerCallback loaderManagerCallback;
		private String goodsId;

		public DeleteGoodsListCallbackImpl(LoaderManagerCallback loaderManagerCallback, String goodsId) {
			this.loaderManagerCallback = loaderManagerCallback;
			this.goodsId = goodsId;
		}

		@Override
		public void updateDateBase(ObjectContainer objectContainer) {
			dbManager.deleteById(BuyerGoods.class, goodsId);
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
			return BuyerGoods.class;
		}
	}

	// 商家图片上传七牛
	public interface UpLoadListener {
		void onUploadCompleted(int position, String imgUrl);

		void onUploadFailed(int position, String msg);

		void onGetConfigError();
	}
}
