package com.base.common.gui.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.jzvd.JZVideoPlayerStandard;

import com.base.common.R;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * Video player that adds a button for saving the current video into the public Movies directory.
 */
public class AlleRelVideo extends JZVideoPlayerStandard {


    private ImageView downloadButton;
    private String downloadUrl;
    private HttpHandler<File> downloadHandler;

    public AlleRelVideo(Context context) {
        super(context);
    }

    public AlleRelVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        // This layout must contain R.id.downVideo, which init looks up.
        return R.layout.jz_layout_standard_allerel;
    }


    public void startDownload() {

        // Only one download runs at a time. downloadHandler stays non-null while a download is in
        // progress and is cleared in both callbacks, so a new download can start.
        if (downloadHandler != null) {
            ToastUtils.showToast("正在下载!");
            return;
        }

        // Nothing happens until a URL has been stored by setUp.
        if (downloadUrl == null) {
            return;
        }
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            ToastUtils.showToast("外部存储不可用!");
            return;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        // The millisecond timestamp in the name keeps repeated downloads from overwriting one
        // another.
        final String name = "video_" + System.currentTimeMillis() + ".mp4";
        // The Movies directory is created on demand before the target file is built.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final File file = new File(dir, name);
        downloadHandler = NetUtils.newGetter(getContext()).getHttpUtils().download(downloadUrl, file.getAbsolutePath(), new RequestCallBack<File>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ToastUtils.showToast("下载失败,请重试!");
                downloadHandler = null;
            }

            @Override
            public void onSuccess(ResponseInfo<File> arg0) {
                // Let the media scanner pick up the downloaded video
                getContext().sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                ToastUtils.showToast("下载成功!");
                downloadHandler = null;

            }
        });
        // Shown as soon as the request is started. The success or failure toast comes later from
        // the callbacks.
        ToastUtils.showToast("开始下载!");
    }


    @Override
    public void setUp(Object[] dataSourceObjects, int defaultUrlMapIndex, int screen, Object... objects) {
        super.setUp(dataSourceObjects, defaultUrlMapIndex, screen, objects);

        // Runs after super.setUp. It throws NullPointerException if the map has no "URL_KEY_DEFAULT"
        // entry.
        downloadUrl = ((LinkedHashMap) dataSourceObjects[0]).get("URL_KEY_DEFAULT").toString();

        // The download button is only offered in fullscreen mode
        if (currentScreen == 2) {
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setOnClickListener(new OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    startDownload();
                }
            });

        }

    }

    @Override
    public void init(Context context) {
        super.init(context);
        // This is the only place downloadButton is assigned. The code in setUp that shows the button
        // depends on this lookup having already run.
        downloadButton = (ImageView) findViewById(R.id.downVideo);
    }



}
