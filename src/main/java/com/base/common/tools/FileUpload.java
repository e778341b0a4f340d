/*
 * Wraps the Qiniu chain uploader in a modal progress dialog and turns its per-file callbacks into
 * one success or one failure. Finished URLs are collected in upload order. Any failure dismisses
 * the dialog, calls onFiled and returns false, so no further file is sent.
 */
package com.base.common.tools;

import android.app.ProgressDialog;
import android.content.Context;

import com.base.common.qiniu.FileUpload.UpLoadListener;
import com.growingio.android.sdk.agent.VdsAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileUpload {
    public static void uploadFiles(Context context, String url, Map<String, String> params, final List<String> files, final FileUploadCallback callback) {
        final List<String> results = new ArrayList<>();
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("正在上传1/" + files.size());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        VdsAgent.showDialog(dialog);
        com.base.common.qiniu.FileUpload.uploadFiles(context, url, params, files, new UpLoadListener() {
            @Override
            public boolean onUploadFailed(int index, String responseStr) {
                dialog.dismiss();
                callback.onFiled();
                return false;
            }

            @Override
            public boolean onUploadCompleted(int index, String url) {
                results.add(url);
                // Only the last index hands over the list; earlier ones return true to continue.
                // The message numbers the next file from one; for example, after index 0 of three
                // files it reads 2/3.
                if (index == files.size() - 1) {
                    callback.onSucess(results);
                    dialog.dismiss();
                } else {
                    dialog.setMessage("正在上传" + (index + 2) + "/" + files.size());
                }
                return true;
            }

            @Override
            public boolean onSessionFail(int index) {
                dialog.dismiss();
                callback.onFiled();
                return false;
            }

            @Override
            public boolean onGetConfigError(int index) {
                dialog.dismiss();
                callback.onFiled();
                return false;
            }
        });
    }

    public interface FileUploadCallback {
        void onSucess(List<String> urls);
        void onFiled();
    }
}
