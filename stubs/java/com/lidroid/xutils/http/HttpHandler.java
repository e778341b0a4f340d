// Stand-in for the xUtils library, written for this app: one request, run on a background thread.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.util.URLEncodedUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs one request on the thread that calls run and posts each callback to the main thread; unlike
 * xUtils' HttpHandler, which has a cancel method, this one cannot be stopped once started.
 */
public class HttpHandler<T> implements Runnable {

    /** GET bodies by URL: {body, expiry on the elapsed-realtime clock in ms}; the 100 most recently used are kept. */
    private static final Map<String, Object[]> CACHE = new LinkedHashMap<String, Object[]>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Object[]> eldest) {
            return size() > 100;
        }
    };

    private final HttpClient client;
    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final RequestCallBack<T> callBack;
    private final long cacheExpiry;
    private final File target;
    private final boolean autoResume;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * target: the file a download is written to (null: the body is read as a String, and a GET
     * body is reused for cacheExpiry ms). autoResume: an existing target is continued.
     */
    public HttpHandler(HttpClient client, HttpRequest.HttpMethod method, String url, RequestParams params,
                       RequestCallBack<T> callBack, long cacheExpiry, File target, boolean autoResume) {
        this.client = client;
        this.method = method;
        this.url = url;
        this.params = params;
        this.callBack = callBack;
        this.cacheExpiry = cacheExpiry;
        this.target = target;
        this.autoResume = autoResume;
    }

    @Override
    public void run() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        try {
            String fullUrl = url;
            List<NameValuePair> query = params == null ? null : params.getQueryStringParams();
            if (query != null && !query.isEmpty()) {
                fullUrl += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(query, "UTF-8");
            }
            boolean cacheable = target == null && method == HttpRequest.HttpMethod.GET && cacheExpiry > 0;
            if (cacheable) {
                Object[] cached;
                synchronized (CACHE) {
                    cached = CACHE.get(fullUrl);
                }
                if (cached != null && (Long) cached[1] > SystemClock.elapsedRealtime()) {
                    deliverSuccess(new Header[0], cached[0]);
                    return;
                }
            }
            HttpRequestBase request = method == HttpRequest.HttpMethod.GET ? new HttpGet(fullUrl)
                    : method == HttpRequest.HttpMethod.POST ? new HttpPost(fullUrl) : new HttpPut(fullUrl);
            if (params != null) {
                for (Header header : params.getHeaders()) request.setHeader(header);
                if (request instanceof HttpEntityEnclosingRequest) {
                    ((HttpEntityEnclosingRequest) request).setEntity(params.getEntity());
                }
                if (params.getContentType() != null) request.setHeader("Content-Type", params.getContentType());
            }
            long resumeFrom = target != null && autoResume && target.exists() ? target.length() : 0;
            if (resumeFrom > 0) request.setHeader("Range", "bytes=" + resumeFrom + "-");

            HttpResponse response = client.execute(request);
            int status = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            if (status >= 300) {
                if (entity != null) entity.consumeContent();
                String reason = response.getStatusLine().getReasonPhrase();
                deliverFailure(new HttpException(status, reason), reason);
                return;
            }
            Object result;
            if (target == null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                copy(entity, bytes, 0);
                String charset = entity == null ? null : EntityUtils.getContentCharSet(entity);
                result = new String(bytes.toByteArray(), charset == null ? "UTF-8" : charset);
                if (cacheable) {
                    synchronized (CACHE) {
                        CACHE.put(fullUrl, new Object[]{result, SystemClock.elapsedRealtime() + cacheExpiry});
                    }
                }
            } else {
                if (target.getParentFile() != null) target.getParentFile().mkdirs();
                boolean append = resumeFrom > 0 && status == 206;
                OutputStream out = new FileOutputStream(target, append);
                try {
                    copy(entity, out, append ? resumeFrom : 0);
                } finally {
                    out.close();
                }
                result = target;
            }
            deliverSuccess(response.getAllHeaders(), result);
        } catch (Exception e) {
            deliverFailure(new HttpException(e), e.toString());
        }
    }

    /** Copies the body, reporting progress no more often than the callback's rate. */
    private void copy(HttpEntity entity, OutputStream out, final long offset) throws Exception {
        if (entity == null) return;
        final long total = entity.getContentLength() < 0 ? -1 : offset + entity.getContentLength();
        InputStream in = entity.getContent();
        try {
            byte[] buffer = new byte[8192];
            long current = offset;
            long lastReport = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                long now = System.currentTimeMillis();
                if (now - lastReport >= callBack.getRate()) {
                    lastReport = now;
                    postLoading(total, current);
                }
            }
            postLoading(total, current);
        } finally {
            in.close();
        }
    }

    private void postLoading(final long total, final long current) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only the response body's progress is reported here, always with isUploading
                // false; xUtils also reports a request body's upload progress, with isUploading
                // true.
                callBack.onLoading(total, current, false);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void deliverSuccess(Header[] headers, Object result) {
        final ResponseInfo<T> info = new ResponseInfo<T>(headers, (T) result);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(info);
            }
        });
    }

    private void deliverFailure(final HttpException error, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }
}
