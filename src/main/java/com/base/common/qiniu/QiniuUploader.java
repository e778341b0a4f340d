/*
 * Keeps one lazily created uploader for the whole app; upload hands a file, its storage key and an
 * upload token to the qiniu UploadManager, which reports the outcome through the handler.
 */
package com.base.common.qiniu;

import com.allerel.manager.ServerUrlManager;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;

/**
 * 七牛上传,共用一个UploadManager
 */
public class QiniuUploader {
	/**
	 * volatile together with the double check in getInstance, so racing threads build only one
	 * instance.
	 */
	private static volatile QiniuUploader instance;
	// Uploads go to the server the app is set to (ServerUrlManager), which takes qiniu's form upload.
	private final UploadManager uploadManager = new UploadManager(new Configuration.Builder().zone(new FixedZone(
			new ServiceAddress(ServerUrlManager.getApiUrl()), new ServiceAddress(ServerUrlManager.getApiUrl()))).build());

	public static QiniuUploader getInstance() {
		if (instance == null) {
			synchronized (QiniuUploader.class) {
				if (instance == null) {
					instance = new QiniuUploader();
				}
			}
		}
		return instance;
	}

	public void upload(String token, String key, File file, UpCompletionHandler handler) {
		// The last argument passes no upload options.
		uploadManager.put(file, key, token, handler, null);
	}
}
