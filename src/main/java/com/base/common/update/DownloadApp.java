/*
 * Downloads an update APK into the app's external files directory and launches the package
 * installer for it, either directly or through a notification. download writes the file with the
 * xutils HTTP client, reports progress to a DownCallback and calls installApk on success; when no
 * external directory is available, it opens the URL with an ACTION_VIEW intent instead. onReceive
 * handles a DownloadManager completion broadcast and either installs the file or posts an error
 * toast, depending on the query result. The downloading and downloaded flags let callers avoid a
 * second download or reuse a finished file.
 */
package com.base.common.update;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.base.common.gui.activity.BaseActivity;
import com.base.common.gui.activity.BaseApplicaton;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * 应用更新下载
 */
@SuppressLint("HandlerLeak")
public class DownloadApp extends BroadcastReceiver {

    /**
     * Evaluated when the class loads, so the application object must already exist at that point.
     */
    private static final String PACKAGE_NAME = BaseApplicaton.getApplication().getPackageName();
    private Context context;
    private DownloadManager downloadManager;
    private long downloadId;
    private boolean downloading = false;
    private boolean downloaded = false;
    private boolean silent = false;
    private String url;
    private String downloadDir;
    private int iconResId;
    private String fileName;

    /**
     * 更新app的构造方法
     *
     * @param fileName  apk文件名称
     * @param url       apk下载地址
     * @param iconResId 通知开启的应用icon
     */
    public DownloadApp(String fileName, String url, int iconResId) {
        // The top activity is taken once here and used for every later intent, preference and
        // notification, so it must not be null.
        context = BaseActivity.getTopActivity();
        if (context.getExternalFilesDir(null) != null) {
            // downloadDir stays null when external storage is unavailable, which makes download
            // open the URL instead.
            this.downloadDir = context.getExternalFilesDir(null).getAbsolutePath() + "/updata/";
        }
        this.url = url;
        this.iconResId = iconResId;
        this.fileName = fileName;
    }

    /**
     * Code 7 shows a download error toast and code 9 shows a network error toast; other codes are
     * ignored.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    ToastUtils.showToast("网络异常, 无法获取版本信息，请检查网络状况");
                    break;
                case 7:
                    ToastUtils.showToast("下载错误, 版本下载错误，请稍候再试！");
                    break;
                default:
                    break;
            }
        }
    };

    private void openUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }
    }

    public interface DownCallback {
        void onLoading(long total, long current);

        void onSuccess(ResponseInfo<File> responseInfo);

        void onFailure(String msg);
    }

    /**
     * 自定义下载
     */
    public void download(final DownCallback callBack) {
        // downloading is set before the request starts and cleared in both the success and failure
        // callbacks, so isDownloading is true for the whole transfer.
        if (downloadDir == null) {
            openUrl(url);
        } else {
            downloading = true;
            NetUtils.newGetter(context).getHttpUtils().download(url, downloadDir + fileName, new RequestCallBack<File>() {
                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    if (callBack != null) {
                        callBack.onLoading(total, current);
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    downloading = false;
                    if (callBack != null) {
                        callBack.onSuccess(responseInfo);
                    }
                    // The installer is started here directly, with no notification, whatever
                    // silent is set to.
                    installApk(false);
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    downloading = false;
                    if (callBack != null) {
                        callBack.onFailure(msg);
                    }
                    ToastUtils.showToast("下载失败,请重试");
                }
            });
        }
    }

    /**
     * 点击通知开启应用,安装apk
     */
    @SuppressWarnings("deprecation")
    public void installApk(boolean needNotify) {
        downloaded = true;
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // The path is built from downloadDir and fileName, so it points at the file that download
        // writes.
        intent.setDataAndType(Uri.parse("file://" + downloadDir + fileName), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The file name is saved under newAppName in the default preferences before the installer
        // or notification is triggered.
        sp.edit().putString("newAppName", fileName).commit();

        if (needNotify) {
            String ticker = fileName + "下载完成，点击安装";
            android.app.Notification.Builder builder = new android.app.Notification.Builder(context);
            builder.setSmallIcon(iconResId);
            builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND);
            builder.setWhen(System.currentTimeMillis() + 100);
            builder.setTicker(ticker);
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            builder.setContentTitle("下载完成");
            NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification id 0 is fixed, so a later completion replaces the earlier notification;
            // tapping it fires the same install intent.
            notifyManager.notify(0, builder.getNotification());
        } else {
            context.startActivity(intent);
        }

    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignores broadcasts while downloadId is 0, as well as a null intent and intents from
        // another package.
        if (downloadId == 0 || intent == null ||
                !intent.getPackage().equals(this.context.getPackageName())) {
            return;
        }
        downloading = false;
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // if the download id is our download id, we can use the manager to process it
            if (downloadId == completeDownloadId) {
                // The query filters by id and by successful status, so a non-empty cursor means
                // the download succeeded.
                DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId).setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
                Cursor c = downloadManager.query(query);
                if (c.getCount() > 0) {//下载成功
                    // When silent is set, the installer starts directly; otherwise the install is
                    // offered through a notification.
                    installApk(!silent);
                } else {//下载失败
                    messageHandler.sendEmptyMessage(7);
                }
                // The receiver unregisters itself after handling its own download, whether it
                // succeeded or failed.
                this.context.unregisterReceiver(this);
                c.close();
            }

        }
    }

}
