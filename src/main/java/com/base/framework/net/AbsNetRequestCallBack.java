/*
 * Base HTTP callback that moves the library's success callback to the main thread and calls the
 * subclass's onSuccess(Object) there. canRequest gates further requests on a countdown and on an
 * attached HttpClient.
 */
package com.base.framework.net;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public abstract class AbsNetRequestCallBack<T extends AbstractBaseObj> extends RequestCallBack<T> {

	/**
	 * Starts at 1, so with a client set the first canRequest call returns true and the second
	 * returns false.
	 */
	protected int requestTimes = 1;
	protected HttpClient client;

	/**
	 * Bound to the main looper, so posted work runs on the UI thread whichever thread created this
	 * callback.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public AbsNetRequestCallBack() {
		this(1000, null);
	}

	public AbsNetRequestCallBack(int requestTimes) {
		this(requestTimes, null);
	}

	public AbsNetRequestCallBack(int requestTimes, Object userTag) {
		super(requestTimes, userTag);
	}

	public AbsNetRequestCallBack(Object userTag) {
		this(1000, userTag);
	}

	public boolean canRequest() {

		requestTimes--;
		return !(client == null || requestTimes < 0);
	}

	public HttpClient getClient() {
		return client;
	}

	@Override
	public void onSuccess(final ResponseInfo responseInfo) {

		final AbsNetRequestCallBack<?> callBack = this;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// 调用onSuccess(Object)，在主线程处理结果
				callBack.onSuccess((Object) responseInfo);
			}
		});
	}

	protected abstract void onSuccess(Object responseInfo);

	public void setClient(final HttpClient client) {

		this.client = client;
	}

}
