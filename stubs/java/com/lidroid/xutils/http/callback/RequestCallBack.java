// Stand-in for the xUtils library, written for this app: the callbacks of a request, on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    private final int rate;

    public RequestCallBack() {
        this(1000, null);
    }

    /** rate: least milliseconds between two onLoading calls. The tag is not kept. */
    public RequestCallBack(int rate, Object userTag) {
        this.rate = rate;
    }

    public int getRate() {
        return rate;
    }

    public void onStart() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
