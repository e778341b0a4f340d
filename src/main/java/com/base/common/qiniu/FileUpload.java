/*
 * Uploads a list of local files one after another. Each file first needs its own upload settings
 * from a server, and then goes to Qiniu storage. uploadFiles starts the chain at index 0 and wraps
 * the caller's listener; after each result the wrapper asks the caller's listener whether to go
 * on. uploadFile sends a GET request for a QiNiuConfig, hands the file, token and key to
 * QiniuUploader, and reports the outcome for that index. Within one call, the next upload starts
 * only from the previous file's callback, so files go up in order.
 */
package com.base.common.qiniu;

import android.content.Context;
import android.text.TextUtils;

import com.base.common.AbsNetRequestCallback;
import com.base.common.tools.NetUtils;
import com.base.framework.net.AbstractBaseObj;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.exception.HttpException;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.File;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FileUpload {
    /**
     * The list must hold at least one path, because files.get(0) is read before any check; an
     * empty list throws here. The boolean returned by upLoadListener decides whether the next file
     * is sent.
     */
    public static void uploadFiles(final Context context, final String url, final Map<String, String> params, final List<String> files, final UpLoadListener upLoadListener) {
        uploadFile(context, url, params, files.get(0), new UpLoadListener() {
            @Override
            public boolean onUploadFailed(int index, String error) {
                next(upLoadListener.onUploadFailed(index, error), index);
                return false;
            }

            @Override
            public boolean onUploadCompleted(int index, String url) {
                next(upLoadListener.onUploadCompleted(index, url), index);
                return false;
            }

            @Override
            public boolean onSessionFail(int index) {
                next(upLoadListener.onSessionFail(index), index);
                return false;
            }

            @Override
            public boolean onGetConfigError(int index) {
                next(upLoadListener.onGetConfigError(index), index);
                return false;
            }

            // Moves on only when the caller's listener returned true and a file remains. Example
            // with three files: a true return at index 1 uploads index 2, but any return at index
            // 2 stops, since 3 is not below files.size(). The same wrapper is passed on, so every
            // file's callbacks pass through it.
            private void next(boolean isNext, int index) {
                index++;
                if (index < files.size() && isNext) {
                    uploadFile(context, url, params, files.get(index), this, index);
                }
            }
        }, 0);
    }

    /**
     * Each file makes its own config request, so every upload gets its own token and key. The
     * params map may be null; its entries are sent as query-string pairs.
     */
    private static void uploadFile(Context context, String url, Map<String, String> params, final String filePath, final UpLoadListener upLoadListener, final int index) {
        NetUtils.HttpGetter httpGetter = NetUtils.newGetter(context);
        // An expiry of zero stops the HTTP utility from answering this GET from its cache, which
        // would hand back an earlier token and key.
        httpGetter.getHttpUtils().configCurrentHttpCacheExpiry(0);
        if (params != null) {
            Iterator<String> iterator = params.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                httpGetter.addQueryStringParameter(key, params.get(key));
            }
        }

        AbsNetRequestCallback netRequestCallback = new AbsNetRequestCallback() {
            @Override
            protected Class getClassT() {
                return QiNiuConfig.class;
            }

            @Override
            protected void onSuccess(ObjectContainer result) {
                QiNiuConfig config = null;
                // Only the first parsed value is used. An empty result leaves config null, which
                // is reported as a config error and no upload starts.
                if (result.getValues().size() > 0) {
                    config = (QiNiuConfig) result.getValues().get(0);
                }
                if (config == null) {
                    upLoadListener.onGetConfigError(index);
                } else {
                    final QiNiuConfig finalQiNiuConfig = config;
                    QiniuUploader.getInstance().upload(finalQiNiuConfig.upToken, finalQiNiuConfig.key, new File(filePath), new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            if (upLoadListener != null) {
                                String error = null;
                                try {
                                    if (response != null && response.has("error")) {
                                        error = response.getString("error");
                                    }
                                    // Success needs both no "error" field in the response and a
                                    // non-empty key from the uploader. A failure without an error
                                    // field passes a null message.
                                    if (error == null && !TextUtils.isEmpty(key)) {
                                        // The file's address is the config url with its key
                                        // appended; for example, url "base/" and key "a.jpg" give
                                        // "base/a.jpg".
                                        String fileUrl = finalQiNiuConfig.url + finalQiNiuConfig.key;
                                        upLoadListener.onUploadCompleted(index, fileUrl);
                                    } else {
                                        upLoadListener.onUploadFailed(index, error);
                                    }
                                } catch (Exception e) {
                                    // A JSON read failure, or an exception thrown by the
                                    // listener's own callback, lands here and is reported as a
                                    // failure with a fixed message.
                                    e.printStackTrace();
                                    upLoadListener.onUploadFailed(index, "上传失败");
                                }
                            }
                        }
                    }

                    );
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                upLoadListener.onUploadFailed(index, msg);
            }

            @Override
            protected void onResError(String errCode, String resultMessage) {
                upLoadListener.onUploadFailed(index, resultMessage);
            }

            @Override
            protected void onSessionFail(String errMsg) {
                upLoadListener.onSessionFail(index);
            }
        };
        netRequestCallback.setUseJsonParse(true);
        httpGetter.send(url, netRequestCallback);
    }


    /**
     * Every method receives the file's position in the list. The boolean reply is read only by the
     * wrapper in uploadFiles; uploadFile ignores it.
     */
    public interface UpLoadListener {
        //return true 继续下一个
        boolean onUploadFailed(int index, String responseStr);

        boolean onUploadCompleted(int index, String url);

        boolean onSessionFail(int index);

        boolean onGetConfigError(int index);
    }

    /**
     * Holds one upload's settings. upToken and key go to the uploader, url is the prefix of the
     * finished address, and bucketName is not read here; the fields are private but readable from
     * FileUpload because the class is nested.
     */
    public static class QiNiuConfig extends AbstractBaseObj implements Serializable {
        private String upToken;
        private String url;
        private String bucketName;
        private String key;
    }

}
