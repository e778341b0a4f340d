/*
 * Builds preconfigured xUtils HTTP clients for GET, POST and PUT that all carry the same device,
 * session and token headers. Each client constructor calls addCommonHeaders and then configSsl.
 * Unless the skip flag is set, configSsl makes HTTPS trust a keystore holding one certificate read
 * from the app's assets. Every client stores its last url and callback, so reSend can refresh the
 * timestamp and accessToken headers and send again. Static fields hold the app key, the
 * form-encoding switch, the cached SSL factory and the cached screen and memory strings, and all
 * clients share them.
 */
package com.base.common.tools;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.base.common.UserSession;
import com.base.common.gui.activity.BaseApplicaton;
import com.base.framework.DeviceUtils;
import com.base.framework.log.LoggerImpl;
import com.base.framework.net.AbsNetRequestCallBack;
import com.base.framework.net.HttpClient;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.entity.FileUploadEntity;
import com.lidroid.xutils.http.client.util.URLEncodedUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMReader;

public class NetUtils {
	/**
	 * Sent as the appKey header by every client built after setAppKey runs, and empty until then.
	 */
	private static String appKey = "";
	/**
	 * Read only when an HttpPoster is constructed, so it must be set before newPoster to take
	 * effect.
	 */
	private static boolean formEncoded = false;
	/**
	 * Evaluated once when the class loads, using the application context.
	 */
	private static boolean skipSsl = DeviceUtils.shouldSkipSsl(BaseApplicaton.getApplication());
	/**
	 * Built by the first configSsl call and reused by every later client.
	 */
	private static SSLSocketFactory sslSocketFactory;
	private static String runtimeSize;
	private static String deviceScreen;
	
	public static void setFormEncoded(boolean formEncoded) {
		NetUtils.formEncoded = formEncoded;
	}

	public static void setAppKey(String appkey) {
		appKey = appkey;
	}

	public static HttpGetter newGetter(Context context) {
		return new HttpGetter(context);
	}

	public static HttpPoster newPoster(Context context) {
		return new HttpPoster(context);
	}

	/**
	 * Copies device identity, app version, session keys and a fresh timestamp with its derived
	 * accessToken into the request headers. Any exception is printed and reported to Umeng
	 * analytics, and headers already set stay in place.
	 */
	private static void addCommonHeaders(Context context, RequestParams param) {
		try {
			if(deviceScreen == null){
				// Screen size and heap limit are computed once and cached. maxMemory divided by
				// 1048576 gives whole megabytes, so 268435456 bytes becomes "256MB".
				deviceScreen = DeviceUtils.getScreenWidth(context) + "_" + DeviceUtils.getScreenHeight(context);
				runtimeSize = Runtime.getRuntime().maxMemory() /1048576 + "MB";
			}

			String imsi = DeviceUtils.getImsi(context);
			param.setHeader("imsi", imsi);
			param.setHeader("runtimeSize", runtimeSize);
			param.setHeader("mdn", DeviceUtils.getPhoneNumber(context));
			param.setHeader("appStore", DeviceUtils.getChannel(context));
			param.setHeader("appv", DeviceUtils.getVersionName(context));
			param.setHeader("versionCode", "" + DeviceUtils.getVersionCode(context));
			param.setHeader("devicemodel", android.os.Build.MODEL);
			param.setHeader("deviceApi", "" + android.os.Build.VERSION.SDK_INT);
			param.setHeader("deviceScreen", deviceScreen);
			param.setHeader("sysv", DeviceUtils.getOsVersion());
			param.setHeader("deviceid", DeviceUtils.getDeviceId(context));
			param.setHeader("serverv", "2.0");
			param.setHeader("sessionid", UserSession.getInstance().getSessionId());
			param.setHeader("persistKey", UserSession.getInstance().getPersistKey());
			param.setHeader("datasource", "3");
			param.setHeader("appKey", appKey);
			// TokenHelper.attachToken returns this timestamp unchanged until a TokenHelper
			// instance exists.
			String st = System.currentTimeMillis() + "";
			param.setHeader("timestamp", st);
			param.setHeader("accessToken", TokenHelper.attachToken(st));
			param.setHeader("registrationId",JPushInterface.getRegistrationID(context));
			// Logs only whether a session id is present and masks its value.
			LoggerImpl.getInstance().debugFormat("NetUtils", "sessionId=%s", TextUtils.isEmpty(UserSession.getInstance().getSessionId()) ? "" : "***");
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(context, e);
		}
	}


    /**
     * Registers an https scheme on port 443 whose socket factory trusts the keystore built here.
     * On failure the error is printed and the client keeps the schemes it already has.
     */
    private static void configSsl(HttpUtils httpUtils, Context context) {
        if(!skipSsl) {
            Scheme sch = null;
            SchemeRegistry sr = httpUtils.getHttpClient().getConnectionManager().getSchemeRegistry();
            try {
                if(sslSocketFactory == null) {
                    // An empty BKS keystore needs load(null, null) before entries can be added.
                    KeyStore localTrustStore = KeyStore.getInstance("BKS", new BouncyCastleProvider());
                    Security.addProvider(new BouncyCastleProvider());

                    localTrustStore.load(null, null);

                    // Reads one X.509 certificate in PEM form from an app asset and stores it as
                    // the only trusted entry.
                    PEMReader pr=new PEMReader(new InputStreamReader(context.getAssets().open("allerel.pem")));
                    X509Certificate cert = (X509Certificate) pr.readObject();
                    pr.close();
                    KeyStore.Entry entry = new KeyStore.TrustedCertificateEntry(cert);
                    localTrustStore.setEntry("ca_root",entry, null);
                    TrustManagerFactory trustFactory =
                            TrustManagerFactory.getInstance("X509");
                    trustFactory.init(localTrustStore);

                    sslSocketFactory = new SSLSocketFactory(localTrustStore);
                    sslSocketFactory.setHostnameVerifier(
                            SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

                }
                sch = new Scheme("https", sslSocketFactory, 443);
                sr.register(sch);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // GET请求客户端
	public static class HttpGetter extends HttpClient {
		private HttpUtils mHttpUtils;
		private RequestParams mRequestParams = new RequestParams();
		private String url;
		private AbsNetRequestCallBack callBack;

		public HttpGetter(Context context) {
			NetUtils.addCommonHeaders(context, mRequestParams);
			mHttpUtils = new HttpUtils();
			// With 1000 * 1 ms, GET responses may come from the xUtils cache for one second,
			// unless setCacheTime changes it.
			mHttpUtils.configCurrentHttpCacheExpiry(1000 * 1);
			// Uses 30-second connect and socket timeouts, and the retry count is zero.
			mHttpUtils.configTimeout(30000);
			mHttpUtils.configSoTimeout(30000);
			mHttpUtils.configRequestRetryCount(0);
			configSsl(mHttpUtils, context);
		}

		public HttpGetter addQueryStringParameter(String name, String value) {
			mRequestParams.addQueryStringParameter(name, value);
			return this;
		}

		public HttpUtils getHttpUtils() {
			return mHttpUtils;
		}

		public RequestParams getRequestParams() {
			return mRequestParams;
		}

		@Override
		public void reSend() {
			String st = System.currentTimeMillis() + "";
			mRequestParams.setHeader("timestamp", st);
			mRequestParams.setHeader("accessToken", TokenHelper.attachToken(st));
			send(url, callBack);
		}

		@Override
		public HttpHandler send(String url, AbsNetRequestCallBack callBack) {
			LoggerImpl.getInstance().debugFormat("NetUtils", "HttpGetter.send:%s?%s", new Object[] { url, mRequestParams.getQueryStringParams() });
			this.url = url;
			this.callBack = callBack;
			// callBack must not be null, since the client registers itself on it before sending.
			callBack.setClient(this);
			HttpHandler handler;
			try {
				// 将查询参数拼接到url上
				if (mRequestParams.getQueryStringParams() != null) {
					// Encodes with the platform default charset.
					String query = URLEncodedUtils.format(mRequestParams.getQueryStringParams(), Charset.defaultCharset());
					if (url != null && url.contains("?")) {
						url = TextUtils.isEmpty(url.substring(url.indexOf("?") + 1)) ? url + query : url + "&" + query;
					} else {
						url = url + "?" + query;
					}
					mRequestParams.getQueryStringParams().clear();
				}
				this.url = url;
				handler = mHttpUtils.send(HttpRequest.HttpMethod.GET, this.url, mRequestParams, callBack);
			} catch (Exception e) {
				e.printStackTrace();
				// If building the url fails, the request still goes to the url exactly as the
				// caller passed it.
				handler = mHttpUtils.send(HttpRequest.HttpMethod.GET, this.url, mRequestParams, callBack);
			}
			return handler;
		}

		/**
		 * Replaces the one-second cache window set in the constructor.
		 */
		public HttpGetter setCacheTime(long cacheTime) {
			mHttpUtils.configCurrentHttpCacheExpiry(cacheTime);
			return this;
		}
	}

	// POST请求客户端
	public static class HttpPoster extends HttpClient {
		private HttpUtils mHttpUtils;
		private RequestParams mRequestParams = new RequestParams();
		private String url;
		private AbsNetRequestCallBack callBack;

		public HttpPoster(Context context) {
			// The content type is fixed at construction, so setFormEncoded must be called before
			// this.
			if(formEncoded){
				mRequestParams.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
			}
			NetUtils.addCommonHeaders(context, mRequestParams);
			mHttpUtils = new HttpUtils();
			mHttpUtils.configTimeout(30000);
			mHttpUtils.configSoTimeout(30000);
			mHttpUtils.configRequestRetryCount(0);
			configSsl(mHttpUtils, context);
		}

		public HttpPoster addBodyParameter(String name, File file) {
			mRequestParams.addBodyParameter(name, file);
			return this;
		}

		public HttpPoster addBodyParameter(String name, String value) {
			mRequestParams.addBodyParameter(name, value);
			return this;
		}

		public RequestParams getRequestParams() {
			return mRequestParams;
		}

		@Override
		public void reSend() {
			String st = System.currentTimeMillis() + "";
			mRequestParams.setHeader("timestamp", st);
			mRequestParams.setHeader("accessToken", TokenHelper.attachToken(st));
			send(url, callBack);
		}

		@Override
		public HttpHandler send(String url, AbsNetRequestCallBack callBack) {
			this.url = url;
			this.callBack = callBack;
			callBack.setClient(this);
			// Sends the body parameters or entity added through the setters, without logging.
			return mHttpUtils.send(HttpRequest.HttpMethod.POST, url, mRequestParams, callBack);
		}

		public HttpPoster setFileEntity(File file, String contentType) {
			try {
				// Sets the file as the body under the given content type. Errors are printed and
				// the client is still returned.
				mRequestParams.setBodyEntity(new FileUploadEntity(file, contentType));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return this;
		}

		public HttpPoster setStringEntity(String content) {
			try {
				// The body text is encoded as UTF-8.
				mRequestParams.setBodyEntity(new StringEntity(content,"utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return this;
		}
	}

	// PUT请求客户端
	public static class HttpPutter extends HttpClient {
		private HttpUtils mHttpUtils;
		private RequestParams mRequestParams = new RequestParams();
		private String url;
		private AbsNetRequestCallBack callBack;

		/**
		 * Same setup as HttpPoster, but this constructor never applies the form-encoding switch.
		 */
		public HttpPutter(Context context) {
			NetUtils.addCommonHeaders(context, mRequestParams);
			mHttpUtils = new HttpUtils();
			mHttpUtils.configTimeout(30000);
			mHttpUtils.configSoTimeout(30000);
			mHttpUtils.configRequestRetryCount(0);
			configSsl(mHttpUtils, context);
		}

		public HttpPutter addBodyParameter(String name, String value) {
			mRequestParams.addBodyParameter(name, value);
			return this;
		}

		public RequestParams getRequestParams() {
			return mRequestParams;
		}

		@Override
		public void reSend() {
			String st = System.currentTimeMillis() + "";
			mRequestParams.setHeader("timestamp", st);
			mRequestParams.setHeader("accessToken", TokenHelper.attachToken(st));
			send(url, callBack);
		}

		@Override
		public HttpHandler send(String url, AbsNetRequestCallBack callBack) {
			// Logs the params' toString instead of a query string.
			LoggerImpl.getInstance().debugFormat("NetUtils", "HttpPutter.send:%s?%s", new Object[] { url, mRequestParams.toString() });
			this.url = url;
			this.callBack = callBack;
			this.callBack.setClient(this);
			return mHttpUtils.send(HttpRequest.HttpMethod.PUT, url, mRequestParams, callBack);
		}

		public HttpPutter setStringEntity(String content) {
			try {
				mRequestParams.setBodyEntity(new StringEntity(content,"utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return this;
		}
	}

}
