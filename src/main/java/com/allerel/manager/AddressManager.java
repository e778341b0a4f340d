/*
 * Sends the user's address requests (list, add, edit, delete, set default) through the inherited
 * startLoad and keeps the local address database in step with each result. A single shared
 * AddressManager is created on first call to getInstance. Each request method builds an HTTP
 * getter or poster, tags it with a LoaderId ordinal and hands over a callback object. Each
 * callback's updateDateBase writes the change into dbManager, onLoadClassT supplies addressVo, and
 * getCallback returns the caller's callback.
 */
package com.allerel.manager;

import android.content.Context;

import com.base.common.tools.JsonUtils;
import com.base.common.tools.NetUtils;
import com.base.common.tools.NetUtils.HttpGetter;
import com.base.common.tools.NetUtils.HttpPoster;
import com.base.framework.log.LoggerImpl;
import com.base.framework.net.AbstractBaseObj;
import com.base.framework.net.ObjectContainer;
import com.allerel.AddressDataSource;
import com.allerel.loader.LoaderConfig;
import com.allerel.obj.addressVo;

import java.util.List;

/**
 * 地址数据处理类
 * 
 */
public class AddressManager extends DataLoaderManager implements AddressDataSource {

	/**
	 * volatile makes sure another thread sees only a fully constructed instance once the field is
	 * non-null.
	 */
	private static volatile AddressManager instance;
	
	/**
	 * The first check skips locking once the instance exists; the second, inside the lock, stops
	 * two threads that both saw null from each creating one.
	 */
	public static AddressManager getInstance(){
		if(instance==null){
			synchronized (AddressManager.class) {
				if(instance==null){
					instance = new AddressManager();
				}
			}
		}
		return instance;
	}


	/**
	 * A plain GET with no parameters. Each request kind uses the ordinal of its own LoaderId
	 * constant, so the ids differ per kind.
	 */
	public void loadAddressList(Context context, LoaderManagerCallback callback) {
		HttpGetter getter=NetUtils.newGetter(context);
		super.startLoad(LoaderId.ADDRESS_LIST.ordinal(), getter, ADDRESS_LIST_URL, new LoaderConfig(), new AddressListCallback(callback));
	}

	/**
	 * The whole addressVo is serialized to JSON and sent as the POST body.
	 */
	public void addAddress(Context context, addressVo vo, LoaderManagerCallback callback) {
		HttpPoster poster=NetUtils.newPoster(context);
		poster.setStringEntity(JsonUtils.toJson(vo));
		super.startLoad(LoaderId.ADDRESS_ADD.ordinal(), poster, ADDRESS_ADD_URL, new LoaderConfig(), new AddressAddCallback(callback));
	}

	/**
	 * Built like addAddress, but it uses the edit URL and a callback that skips null entries
	 * before saving.
	 */
	public void editAddress(Context context, addressVo vo, LoaderManagerCallback callback) {
		HttpPoster poster=NetUtils.newPoster(context);
		poster.setStringEntity(JsonUtils.toJson(vo));
		super.startLoad(LoaderId.ADDRESS_EDIT.ordinal(), poster, ADDRESS_EDIT_URL, new LoaderConfig(), new UpdateAddressCallback(callback));
	}

	/**
	 * Only the addressId goes to the server, as a query parameter. The vo is passed to the
	 * callback so the matching local row can be deleted.
	 */
	public void deleteAddress(Context context, addressVo vo, LoaderManagerCallback callback) {
		HttpGetter getter=NetUtils.newGetter(context);
		getter.addQueryStringParameter("addressId", String.valueOf(vo.getAddressId()));
		super.startLoad(LoaderId.ADDRESS_DELETE.ordinal(), getter, ADDRESS_DELETE_URL, new LoaderConfig(), new DeleteAddressCallback(vo, callback));
	}

	/**
	 * The vo is passed to the callback, which uses its id to decide which local row becomes the
	 * default.
	 */
	public void setDefaultAddress(Context context, addressVo vo, LoaderManagerCallback callback) {
		HttpGetter getter=NetUtils.newGetter(context);
		getter.addQueryStringParameter("addressId", String.valueOf(vo.getAddressId()));
		super.startLoad(LoaderId.ADDRESS_SET_DEFAULT.ordinal(), getter, ADDRESS_SET_DEFAULT_URL, new LoaderConfig(), new AddressSetDefaultCallback(vo, callback));
	}

	/**
	 * 地址列表回调处理类
	 */
	private class AddressListCallback implements DbLoaderManagerCallback{
		
		/**
		 * The caller's callback, handed back through getCallback.
		 */
		private LoaderManagerCallback loaderManagerCallback;
		
		public AddressListCallback(LoaderManagerCallback loaderManagerCallback){
			this.loaderManagerCallback=loaderManagerCallback;
		}
		/**
		 * Saves the whole returned list in one saveOrUpdateAll call. A null or empty list writes
		 * nothing, and this step deletes no rows.
		 */
		@Override
		public void updateDateBase(ObjectContainer result) {
			List<AbstractBaseObj> values=result.getValues();
			if(values!=null&&values.size()>0){
				dbManager.saveOrUpdateAll(values);//返回的是地址列表，可直接插入地址数据库
			}
		}

		/**
		 * Every callback in this class returns false here.
		 */
		@Override
		public boolean isDebug() {
			return false;
		}

		@Override
		public ObjectContainer<AbstractBaseObj> onLoadTestData() {
			return null;
		}

		/**
		 * Every callback in this class returns addressVo here.
		 */
		@Override
		public Class onLoadClassT() {
			return addressVo.class;
		}

		@Override
		public LoaderManagerCallback getCallback() {
			return loaderManagerCallback;
		}
	}
	
	/**
	 * 添加地址回调处理类
	 */
	private class AddressAddCallback implements DbLoaderManagerCallback{
		
		private LoaderManagerCallback loaderManagerCallback;
		
		public AddressAddCallback(LoaderManagerCallback loaderManagerCallback){
			this.loaderManagerCallback=loaderManagerCallback;
		}
		/**
		 * Each returned value is cast to addressVo and saved one at a time. The cast needs every
		 * value in the container to be an addressVo.
		 */
		@Override
		public void updateDateBase(ObjectContainer result) {
			LoggerImpl.getInstance().debug("AddressManager",result.toString());
			List<AbstractBaseObj> values=result.getValues();
			for (AbstractBaseObj obj : values) {
				addressVo vo=(addressVo) obj;
				dbManager.saveOrUpdate(vo);
			}
		}

		@Override
		public boolean isDebug() {
			return false;
		}

		@Override
		public ObjectContainer<AbstractBaseObj> onLoadTestData() {
			return null;
		}

		@Override
		public Class onLoadClassT() {
			return addressVo.class;
		}

		@Override
		public LoaderManagerCallback getCallback() {
			return loaderManagerCallback;
		}
	}
	
	/**
	 * 更新地址回调处理类
	 */
	private class UpdateAddressCallback implements DbLoaderManagerCallback{
		
		private LoaderManagerCallback loaderManagerCallback;
		
		public UpdateAddressCallback(LoaderManagerCallback loaderManagerCallback){
			this.loaderManagerCallback=loaderManagerCallback;
		}
		/**
		 * Saves each returned address the same way as the add callback, except that null entries
		 * are skipped.
		 */
		@Override
		public void updateDateBase(ObjectContainer result) {
			LoggerImpl.getInstance().debug("AddressManager",result.toString());
			List<AbstractBaseObj> values=result.getValues();
			for (AbstractBaseObj obj : values) {
				addressVo vo=(addressVo) obj;
				if(vo!=null){
					dbManager.saveOrUpdate(vo);
				}
			}
		}

		@Override
		public boolean isDebug() {
			return false;
		}

		@Override
		public ObjectContainer<AbstractBaseObj> onLoadTestData() {
			return null;
		}

		@Override
		public Class onLoadClassT() {
			return addressVo.class;
		}

		@Override
		public LoaderManagerCallback getCallback() {
			return loaderManagerCallback;
		}
	}
	
	/**
	 * 设置默认地址回调处理类
	 */
	private class AddressSetDefaultCallback implements DbLoaderManagerCallback{
		
		/**
		 * The address the user chose; only its id is read.
		 */
		private addressVo addressVo;
		
		private LoaderManagerCallback loaderManagerCallback;
		
		public AddressSetDefaultCallback(addressVo vo,LoaderManagerCallback loaderManagerCallback){
			this.addressVo=vo;
			this.loaderManagerCallback=loaderManagerCallback;
		}
		/**
		 * Ignores the server result and rewrites the flags of every locally stored address.
		 * Example: the database holds ids 3, 5 and 7 and the chosen id is 5. Address 5 gets flag
		 * 1, addresses 3 and 7 get 0, and all three are saved.
		 */
		@Override
		public void updateDateBase(ObjectContainer result) {
			List<addressVo> values =(List<addressVo>) (List) dbManager.findAll(addressVo.class);
			for (addressVo vo : values) {
				if (addressVo.getAddressId()==vo.getAddressId()) {
					vo.setDefaultFlag(1);
				}else {
					vo.setDefaultFlag(0);
				}
				dbManager.saveOrUpdate(vo);
			}
		}

		@Override
		public boolean isDebug() {
			return false;
		}

		@Override
		public ObjectContainer<AbstractBaseObj> onLoadTestData() {
			return null;
		}

		@Override
		public Class onLoadClassT() {
			return addressVo.class;
		}

		@Override
		public LoaderManagerCallback getCallback() {
			return loaderManagerCallback;
		}
	}
	
	/**
	 * 删除地址回调处理类
	 */
	private class DeleteAddressCallback implements DbLoaderManagerCallback{
		
		/**
		 * The address being deleted; only its id is read.
		 */
		private addressVo addressVo;
		
		private LoaderManagerCallback loaderManagerCallback;
		
		public DeleteAddressCallback(addressVo vo,LoaderManagerCallback loaderManagerCallback){
			this.addressVo=vo;
			this.loaderManagerCallback=loaderManagerCallback;
		}
		/**
		 * Deletes the local row by the requested id, converted with Long.valueOf. The response
		 * body is not read.
		 */
		@Override
		public void updateDateBase(ObjectContainer result) {
			dbManager.deleteById(addressVo.class, Long.valueOf(addressVo.getAddressId()));
		}

		@Override
		public boolean isDebug() {
			return false;
		}

		@Override
		public ObjectContainer<AbstractBaseObj> onLoadTestData() {
			return null;
		}

		@Override
		public Class onLoadClassT() {
			return addressVo.class;
		}

		@Override
		public LoaderManagerCallback getCallback() {
			return loaderManagerCallback;
		}
	}

}
