/*
 * Abstract request client: send issues a request with a callback and returns its handler.
 */
package com.base.framework.net;

import com.lidroid.xutils.http.HttpHandler;

/**
 * 请求客户端基类(GET/POST/PUT见NetUtils)
 */
public abstract class HttpClient {

	/**
	 * 以原来的url和回调重新发送请求
	 */
	public abstract void reSend();

	public abstract HttpHandler send(String url, AbsNetRequestCallBack callBack);
}
