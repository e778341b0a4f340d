/*
 * Singleton that sends the seller's goods requests. Most methods start a loader with a LoaderId
 * ordinal, a request builder, a URL from ApiUrls, the expected result class and a
 * DbLoaderManagerCallback wrapper. Each wrapper writes the parsed values into the local database
 * through the inherited dbManager and returns the caller's callback from getCallback.
 * getGoodsStyles bypasses the loader and writes nothing. Image upload takes its own route: for
 * each file it fetches an upload config and hands the file to QiniuUploader, reporting the result
 * per index to UpLoadListener.
 */
package com.allerel.manager;

import android.content.Context;

import com.allerel.callback.SessionCallback;
import com.allerel.loader.LoaderConfig;
import com.allerel.obj.BuyerGoodsUploadStyleList;
import com.allerel.obj.QiNiuConfig;
import com.base.common.qiniu.QiniuUploader;
import com.base.common.tools.JsonUtils;
import com.base.common.tools.NetUtils;
import com.base.framework.net.AbstractBaseObj;
import com.lidroid.xutils.exception.HttpException;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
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

	private static BuyerUploadManager instance;

	/**
	 * Created lazily. The method is synchronized so that concurrent first calls cannot build two
	 * instances.
	 */
	public static synchronized BuyerUploadManager getInstance() {
		if (instance == null) {
			instance = new BuyerUploadManager();
		}
		return instance;
	}

	public void loadGoodsAddress(Context context, LoaderManagerCallback callback) {
		startLoad(LoaderId.BUYER_GET_GOODS_ADDRESS_LIST.ordinal(), NetUtils.newGetter(context), goodsAddressListUrl,
				new LoaderConfig(BuyerGoodsBuilding.class), new BuyerGoodsAddressCallback(callback));
	}

	public void loadGoodsEvents(Context context, LoaderManagerCallback callback) {
		startLoad(LoaderId.BUYER_SET_GOODS_ACTIVITY_LIST.ordinal(), NetUtils.newGetter(context), activitySelectListUrl,
				new LoaderConfig(GoodsEvent.class), new BuyerGoodsEventCallback(callback));
	}

	public void loadGoodsTypes(Context context, LoaderManagerCallback callback) {
		startLoad(LoaderId.BUYER_SET_GOODS_TYPE_LIST.ordinal(), NetUtils.newGetter(context), goodsClassListUrl,
				new LoaderConfig(BuyerGoodsGoodsClassVo.class), new BuyerGoodsTypeCallback(callback));
	}

	public void getGoodsStyles(Context context, SessionCallback callback) {
		// The parse class must be set on the callback before sending. The result goes straight to
		// the callback with no loader and no database write.
		callback.setClass(BuyerGoodsUploadStyleList.class);
		NetUtils.newGetter(context).send(goodsStyleClassListUrl, callback);
	}

	public void uploadGoods(Context context, BuyerGoodsUpload goodsUpload, LoaderManagerCallback callback) {
		// The request body is the JSON of goodsUpload. The wrapper also receives goodsUpload so it
		// can clear that goods' stored pictures before saving the response.
		startLoad(LoaderId.BUYER_GOODS_UPLOAD.ordinal(), NetUtils.newPoster(context).setStringEntity(JsonUtils.toJson(goodsUpload)), saveGoodsUrl,
				new LoaderConfig(BuyerGoods.class), new BuyerGoodsListCallbackImpl(goodsUpload, callback));
	}

	public void updateGoods(Context context, BuyerGoodsUpload goodsUpload, LoaderManagerCallback callback) {
		// Same flow as uploadGoods, only sent to upGoodsUrl under its own loader id.
		startLoad(LoaderId.BUYER_GOODS_UPDATE.ordinal(), NetUtils.newPoster(context).setStringEntity(JsonUtils.toJson(goodsUpload)), upGoodsUrl,
				new LoaderConfig(BuyerGoods.class), new BuyerGoodsListCallbackImpl(goodsUpload, callback));
	}

	public void getGoodsList(Context context, int currentPage, int itemPerPage, LoaderManagerCallback callback) {
		// Paging goes in as query-string values. The wrapper gets no goodsUpload, so stored
		// pictures are not cleared and the rows are only merged.
		startLoad(LoaderId.BUYER_GET_GOODS_UPLOAD_LIST.ordinal(), NetUtils.newGetter(context).addQueryStringParameter("currentPage", String.valueOf(currentPage))
				.addQueryStringParameter("itemPerPage", String.valueOf(itemPerPage)), queryForListUrl,
				new LoaderConfig(BuyerGoods.class), new BuyerGoodsListCallbackImpl(callback));
	}

	public void deleteGoods(Context context, String goodsId, LoaderManagerCallback callback) {
		// The wrapper keeps goodsId so that it can delete the local BuyerGoods row with that id.
		startLoad(LoaderId.BUYER_DELETE_GOODS.ordinal(), NetUtils.newGetter(context).addQueryStringParameter("goodsId", goodsId), delGoodsUrl,
				new LoaderConfig(BuyerGoods.class), new DeleteGoodsListCallbackImpl(callback, goodsId));
	}

	/**
	 * Uploads each file to qiniu: fetches the upload config, then uploads the file at each index
	 * with it; the listener gets each file's public URL by its index.
	 */
	public void uploadImages(Context context, final List fileList, final UpLoadListener upLoadListener) {
		// The loop does not wait for one file before starting the next. Results are tied to files
		// by index, not by the order in which they arrive.
		for (int i = 0; i < fileList.size(); i++) {
			// The loop variable is copied into a final local so the anonymous callbacks can
			// capture it.
			final int index = i;
			// Each file needs its own config (token and key), so the 1 s GET cache must not answer the repeats.
			NetUtils.newGetter(context).setCacheTime(0).send(qiniuConfigUrl, new SessionCallback() {
				@Override
				protected Class getClassT() {
					return QiNiuConfig.class;
				}

				@Override
				public void onFailure(final HttpException ex, final String s) {
					// A failed config request is reported as a failed upload for that index,
					// carrying the request's error message.
					upLoadListener.onUploadFailed(index, s);
				}

				@Override
				protected void onSuccess(final ObjectContainer objectContainer) {
					QiNiuConfig config;
					// Only the first returned config is used. An empty result leads to
					// onGetConfigError, which carries no index, so the listener cannot tell which
					// file it belongs to.
					if (objectContainer.getValues().size() > 0) {
						config = (QiNiuConfig) objectContainer.getValues().get(0);
					} else {
						config = null;
					}
					if (config == null) {
						upLoadListener.onGetConfigError();
						return;
					}
					final QiNiuConfig finalQiNiuConfig = config;
					// The list element at index must be a File. The config is handed on to build the
					// public URL once the upload completes.
					QiniuUploader.getInstance().upload(config.getUpToken(), config.getKey(), (File) fileList.get(index), new UpCompletionHandler() {
						@Override
						public void complete(final String string, final ResponseInfo responseInfo, final JSONObject jsonObject) {
							// With no listener the result is dropped. A null jsonObject counts as a failure.
							if (upLoadListener != null) {
								String s = null;
								try {
									// A null jsonObject makes the message the text form of
									// responseInfo. A body with an "error" key makes the message
									// that value. Any other body counts as success. For example,
									// {"error":"x"} ends in onUploadFailed(index, "x").
									if (jsonObject == null) {
										s = String.valueOf(responseInfo);
									} else if (jsonObject.has("error")) {
										s = jsonObject.getString("error");
									}
									if (s == null) {
										// The public URL is the config's url joined directly to
										// its key, with no separator added between them.
										final String string2 = finalQiNiuConfig.getUrl() + finalQiNiuConfig.getKey();
										upLoadListener.onUploadCompleted(index, string2);
										return;
									}
								} catch (JSONException ex) {
									// Only getString can throw here. The exception is printed and
									// the listener gets no call for this index.
									ex.printStackTrace();
									return;
								}
								upLoadListener.onUploadFailed(index, s);
							}
						}
					});
				}
			});
		}
	}

	// 商户选择的所在地
	private class BuyerGoodsAddressCallback implements DbLoaderManagerCallback {
		
		private LoaderManagerCallback loaderManagerCallback;
		
		public BuyerGoodsAddressCallback(LoaderManagerCallback loaderManagerCallback) {
			this.loaderManagerCallback = loaderManagerCallback;
		}
		
		@Override
		public void updateDateBase(ObjectContainer objectContainer) {
			List<BuyerGoodsBuilding> goodsBuildingList = objectContainer.getValues();
			dbManager.saveOrUpdateAll(goodsBuildingList);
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
	 * Saves size rows in the same way as the other wrappers.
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
	 * Saves colour rows in the same way as the other wrappers.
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
	 * Saves activity rows from the event list load.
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
		/**
		 * This stays null when the wrapper comes from the list load, and that decides whether the
		 * picture clearing below runs.
		 */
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

			// Only picture rows are cleared before saving. Special, style and the other child rows
			// are merged, so rows absent from the response stay in place.
			if (buyerGoodsUpload != null) {
				dbManager.getDbUtils().delete(BuyerGoodsPicList.class, WhereBuilder.b("goodsId", "=", buyerGoodsUpload.getGoodsId()));
			}

			List<BuyerGoods> buyerGoodsList = objectContainer.getValues();
			for (BuyerGoods buyerGoods : buyerGoodsList) {

				// The class, special list, picture list, activity and address values are used
				// without null checks, so every goods in the response must carry them. Only the
				// style list is allowed to be null.
				BuyerGoodsGoodsClassVo buyerGoodsGoodsClassVo = buyerGoods.getGoodsClassVo();
				// Unlike the other children, this goodsId is parsed to a long. A non-numeric id
				// throws NumberFormatException and stops the save.
				buyerGoodsGoodsClassVo.setGoodsId(Long.parseLong(buyerGoods.getGoodsId()));
				dbManager.saveOrUpdate(buyerGoodsGoodsClassVo);

				List<BuyerGoodsSpecialList> buyerGoodsSpecialList = buyerGoods.getSpecialList();
				for (BuyerGoodsSpecialList buyerGoodsSpecialTmp : buyerGoodsSpecialList) {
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

			// The parent goods rows are saved after all of their children.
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


	private class DeleteGoodsListCallbackImpl implements DbLoaderManagerCallback {

		private LoaderManagerCallback loaderManagerCallback;
		private String goodsId;

		public DeleteGoodsListCallbackImpl(LoaderManagerCallback loaderManagerCallback, String goodsId) {
			this.loaderManagerCallback = loaderManagerCallback;
			this.goodsId = goodsId;
		}

		@Override
		public void updateDateBase(ObjectContainer objectContainer) {
			// Only the BuyerGoods row with this id is deleted, and the response body is not read.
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
		/**
		 * position is the index into the list passed to uploadImages. imgUrl is the config's url
		 * followed by its key.
		 */
		void onUploadCompleted(int position, String imgUrl);

		void onUploadFailed(int position, String msg);

		/**
		 * Called when the config response holds no values, and it carries no position.
		 */
		void onGetConfigError();
	}
}
