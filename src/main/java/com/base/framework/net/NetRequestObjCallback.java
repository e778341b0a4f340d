/*
 * Extends the main-thread success callback by running formatData on an AsyncTask background
 * thread, where subclasses turn the raw ResponseInfo into an ObjectContainer.
 */
package com.base.framework.net;

import android.os.AsyncTask;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class NetRequestObjCallback<T extends AbstractBaseObj> extends
		AbsNetRequestCallBack<T> {

	protected abstract void onSuccess(ObjectContainer<T> response);

	protected Class<T> getClassT() {

		return null;
	}

	/**
	 * 请在后台线程中调用
	 */
	protected ObjectContainer<T> formatData(ResponseInfo responseInfo) {

		return null;
	}

	@Override
	protected void onSuccess(final Object responseInfo) {
		// AsyncTask.execute is meant to be called from the main thread, which holds here because
		// the parent class posts this call there.
		new AsyncTask<Void, Integer, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				// 处理数据
				formatData((ResponseInfo) responseInfo);
				return true;
			}
		}.execute();
	}

	protected void updateDateBase(ObjectContainer<T> objectContainer)
			throws DbException {
	}

}
