package com.base.common.qiniu;

import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;

/**
 * 七牛上传,共用一个UploadManager
 */
public class QiniuUploader {
	private static volatile QiniuUploader instance;
	private final UploadManager uploadManager = new UploadManager();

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
		uploadManager.put(file, key, token, handler, null);
	}
}
