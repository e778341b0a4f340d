/*
 * Asks a server whether a newer app version exists and, if so, shows an update dialog that can
 * start the download and install. requestUpdate sends the request. Its callback parses an AppInfo,
 * decides with needUpDate, sets status and reports to the UpdateListener. showDialog wires the
 * dialog's buttons to startDownload, which reuses one DownloadApp and feeds its progress back into
 * the dialog. The listener and the flags are read inside the callbacks, not when the request is
 * sent.
 */
package com.base.common.update;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.base.common.AbsNetRequestCallback;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.DeviceUtils;
import com.base.framework.net.AbstractBaseObj;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.File;
import java.io.Serializable;

public class UpdateHelper {
    private Context context;
    DialogAppUpdate dialog;
    private AppInfo appInfo;
    private int iconResId;
    private boolean showResError;
    private boolean allowHidden;
    private UpdateListener listener;
    /**
     * 0 until a response arrives, 1 when the update dialog was shown and 2 when no update applies;
     * the error paths leave it unchanged.
     */
    private int status;
    private DownloadApp downloadApp;

    public interface UpdateListener {
        /**
         * 如果返回true表示软件可更新，需要继续任务；false无更新
         */
        void continuation(boolean needUpdate);

        void onComplete(boolean showDialogOnError);
    }

    /**
     * Parsed from the JSON response through getClassT; getMessage and getTitle fall back to
     * default texts when their fields are empty.
     */
    private class AppInfo extends AbstractBaseObj implements Serializable {
        boolean force, show;
        String url, message;
        String version;
        String title;

        public String getMessage() {
            return TextUtils.isEmpty(message) ? "发现最新版本，请升级！" : message;
        }

        public String getTitle() {
            return TextUtils.isEmpty(title) ? "升级提示" : title;
        }

        public boolean needUpDate(Context context, boolean ignoreHidden) {
            if (TextUtils.isEmpty(version)) {
                return false;
            }
            // allowHidden is passed in as ignoreHidden, so when it is true the update is offered
            // even if the server sets show to false.
            if (!(show || ignoreHidden)) {
                return false;
            }
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            try {
                // version must be a plain integer, compared with the installed version code: 120
                // against 119 gives true, while a value like 1.2.0 fails to parse and gives false.
                return Long.valueOf(version) > DeviceUtils.getVersionCode(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    public UpdateHelper(Context context, int iconResId) {
        this.context = context;
        this.iconResId = iconResId;
    }

    public static UpdateHelper check(Context context, String url, int iconResId, UpdateListener listener) {
        return checkWithErrors(context, url, iconResId, listener, false);
    }

    public static UpdateHelper checkWithErrors(Context context, String url, int iconResId,
                                               UpdateListener listener, boolean showResError) {
        UpdateHelper helper = new UpdateHelper(context, iconResId);
        helper.setShowResError(showResError);
        // The request is sent before the listener is set; the callbacks read the listener field
        // only when they run.
        helper.requestUpdate(url);
        helper.setListener(listener);
        return helper;
    }

    private void showDialog(final AppInfo info) {
        appInfo = info;
        dialog = new DialogAppUpdate(context);
        dialog.setMessage(Html.fromHtml(info.getMessage()));
        // Back and outside touches cannot dismiss the dialog, so only its buttons close it; for
        // forced updates the cancel button is hidden.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        if (info.force) {
            dialog.hideCancelButton();
        } else {
            dialog.setCancelListener(new View.OnClickListener() {
                @Instrumented
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this,v);
                    dialog.dismiss();
                    if (listener != null) {
                        listener.continuation(false);
                    }
                }
            });
        }

        dialog.setSureListener(new View.OnClickListener() {
            @Instrumented
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                // For forced updates, confirming does not call continuation.
                if (!info.force && listener != null) {
                    listener.continuation(true);
                }
                startDownload(appInfo.url);
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startDownload(String apkUrl) {
        if (TextUtils.isEmpty(apkUrl)) {
            return;
        }
        // For example, a/b/app-2.apk?x=1 loses its query and keeps the last path segment,
        // app-2.apk; app.apk is kept if parsing throws.
        String fileName = "app.apk";
        try {
            String url = apkUrl.contains("?") ? apkUrl.substring(0, apkUrl.indexOf("?")) : apkUrl;
            String[] nameArge = url.split("/");
            fileName = nameArge[nameArge.length - 1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        // One DownloadApp is created per helper and reused, so repeated clicks install the
        // finished file or report that a download is running instead of starting again.
        if (downloadApp == null) {
            downloadApp = new DownloadApp(fileName, apkUrl, iconResId);
        }
        downloadApp.setSilent(true);
        if (downloadApp.isDownloaded()) {
            downloadApp.installApk(false);
        } else if (!downloadApp.isDownloading()) {
            downloadApp.download(new DownloadApp.DownCallback() {
                @Override
                public void onLoading(long total, long current) {
                    dialog.updateProgress(total, current);
                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    dialog.showButtons();
                }

                @Override
                public void onFailure(String msg) {
                    dialog.showButtons();
                }
            });
            // Switches the dialog to its progress panel at once; 100 bytes is under 1 KB, so it
            // shows 0/0 KB until the first onLoading call.
            dialog.updateProgress(100, 0);
        } else {
            ToastUtils.showToast("正在下载");
        }
    }

    public int getStatus() {
        return status;
    }

    public UpdateHelper requestUpdate(String url) {
        AbsNetRequestCallback callback = new AbsNetRequestCallback() {

            public boolean getShowResError() {
                return showResError;
            }

            @Override
            protected Class getClassT() {
                return AppInfo.class;
            }

            public boolean getUseJsonParse() {
                return true;
            }

            @Override
            protected void onSessionFail(String message) {
                super.onSessionFail(message);
                // Each failure path reports onComplete false and then continuation false, the same
                // as the no-update case.
                if (listener != null) {
                    listener.onComplete(false);
                    listener.continuation(false);
                }

            }

            @Override
            protected void onResError(String err_code, String err_msg) {
                super.onResError(err_code, err_msg);
                if (listener != null) {
                    listener.onComplete(false);
                    listener.continuation(false);
                }
            }

            @Override
            protected void onSuccess(ObjectContainer objc) {
                AppInfo info = (AppInfo) objc.getResult();
                // When an update is found, only onComplete true is sent here; continuation comes
                // later from the dialog buttons.
                if (info != null && info.needUpDate(context, allowHidden)) {
                    showDialog(info);
                    status = 1;
                    if (listener != null) {
                        listener.onComplete(true);
                    }
                } else {
                    status = 2;
                    if (listener != null) {
                        listener.onComplete(false);
                        listener.continuation(false);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                if (listener != null) {
                    listener.onComplete(false);
                    listener.continuation(false);
                }
            }
        };
        NetUtils.newGetter(context).send(url, callback);
        return this;
    }

    public void setShowResError(boolean showResError) {
        this.showResError = showResError;
    }

    public void setAllowHidden(boolean allowHidden) {
        this.allowHidden = allowHidden;
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }
}
