/*
 * Asks a server for patch info and downloads the patch file into the app's files directory,
 * retrying on failure. The constructor fetches the info at once, and an accepted answer goes to
 * downLoad. downLoad either calls downLoadNow or, for an .apk URL while offline, waits for a
 * NetStateReceiver callback. The URL, retry budget and in-progress flag are static and shared by
 * all instances. A finished download is recorded in default SharedPreferences, where needSystemOut
 * and PatchLoader read it.
 */
package com.base.common.hotfix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.base.common.AbsNetRequestCallback;
import com.base.common.tools.NetUtils;
import com.base.common.tools.NetworkHelper;
import com.base.framework.net.AbstractBaseObj;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * 从服务器检查并下载补丁包
 */
public class PatchDownload implements NetStateReceiver.NetChanged {

	private Context context;
	private String filePath;
	private static String downLoadUrl;
	private static int times = 5;
	private static boolean inDownload = false;
	private String url;

	public PatchDownload(Context context, String url) {
		this.context = context;
		this.url = url;
		this.filePath = context.getFilesDir().getAbsolutePath() + "/";
		// Resets the shared retry budget; downLoadNow runs while it is at least 0, so starting
		// from 5 allows six attempts (5 down to 0).
		times = 5;
		checkPatchFromWeb();
	}

	/**
	 * Built with no Looper argument, so it binds to the thread that constructs this object;
	 * message 1 retries downLoad with the stored URL.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				downLoad(downLoadUrl);
			}
		}
	};

	// 去服务器获取-更新补丁包下载地址
	public void checkPatchFromWeb() {
		String url = getUrl();
		if (!TextUtils.isEmpty(url)) {
			AbsNetRequestCallback callback = new AbsNetRequestCallback() {

				@Override
				protected void onSuccess(ObjectContainer t) {
					PatchItem patch = (PatchItem) t.getResult();
					if (patch != null && !TextUtils.isEmpty(patch.url)
							&& isValid(patch.token, patch.url)) {// 下载补丁包
						downLoad(patch.url);
					} else if (patch != null && TextUtils.isEmpty(patch.url)
							&& !TextUtils.isEmpty(patch.token)) {// 有token但没有下载地址
						// With a token but no URL, the recorded patch is flagged for deletion, and
						// a restart is requested only if one was recorded; PatchLoader then skips
						// a patch flagged this way.
						SharedPreferences sPreferences = PreferenceManager
								.getDefaultSharedPreferences(context);
						String newPatch = sPreferences
								.getString("newPatch", "");
						boolean exit = !TextUtils.isEmpty(newPatch);
						sPreferences.edit().putBoolean("patchNeedDelete", exit)
								.putInt("patchResult", 0)
								.putBoolean("needExit", exit).commit();
					}
				}

				@Override
				protected Class getClassT() {
					return PatchItem.class;
				}
			};
			callback.setShowResError(false);
			callback.setUseJsonParse(true);
			NetUtils.newGetter(context).send(url, callback);
		}
	}

	public boolean isValid(String token, String url) {
		return false;
	}

	private class PatchItem extends AbstractBaseObj {
		String url;
		String token;
	}

	private void downLoad(String downLoadUrl) {
		PatchDownload.downLoadUrl = downLoadUrl;
		boolean connected = NetworkHelper.isNetworkAvailable(context);
		// 无网络时apk等网络变化广播触发下载
		if (!connected && downLoadUrl.contains(".apk")) {
			// The receiver keeps only a weak reference, so this object is notified only while
			// something else still references it.
			NetStateReceiver.addListener(this);
		} else {
			downLoadNow(PatchDownload.downLoadUrl);
		}
	}

	private void downLoadNow(String downLoadUrl) {
		try {
			if (times >= 0) {
				if (!inDownload) {
					// Drops any query string and takes the last path segment as the local file
					// name, so "a/b/patch.apk?x=1" is saved as "patch.apk".
					String filePath2 = downLoadUrl.indexOf("?") >= 0 ? downLoadUrl.substring(0,
							downLoadUrl.indexOf("?")) : downLoadUrl;
					String[] split2 = filePath2.split("/");
					if (split2 != null && split2.length > 0) {
						final String name = split2[split2.length - 1];
						File file2 = new File(filePath);
						if (!file2.exists()) {
							file2.mkdirs();
						}
						File file = new File(filePath, name);
						// Skips the download when the file already matches the recorded patchSize
						// and is over 100 bytes; the default of -1000 can never equal a file
						// length.
						if (file.exists()
								&& file.length() == PreferenceManager
										.getDefaultSharedPreferences(context)
										.getLong("patchSize", -1000)
								&& file.length() > 100) {
							return;// 已下载
						} else {
							HttpUtils httpUtils = new HttpUtils(10 * 1000);
							httpUtils.download(downLoadUrl, filePath + name,
									true, false,
									new RequestCallBack<File>() {
										long size = 0;

										@Override
										public void onFailure(
												HttpException error,
												String msg) {
											int versionCode = -1;
											// HTTP 416 means the requested byte range cannot be
											// served, which a resumed request gets when the file
											// is already complete, so the file is checked as a
											// package archive instead.
											if (error != null
													&& error.getExceptionCode() == 416) {// 已下载
												try {
													PackageInfo info = context
															.getPackageManager()
															.getPackageArchiveInfo(
																	filePath
																			+ name,
																	0);
													versionCode = info.versionCode;
													// A readable archive with a versionCode above 100 is
													// accepted: size is set to the file length so that
													// the size check in onSuccess passes and records the
													// patch.
													if (info.versionCode > 100) {
														File file = new File(
																filePath,
																name);
														size = file.length();
														onSuccess(null);
														return;
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
												// A value still at -1 means parsing failed (a null
												// PackageInfo throws before versionCode is set), so
												// the broken file is deleted before the retry.
												if (versionCode == -1) {// 文件有问题，包解析错误，删除
													new File(filePath, name)
															.delete();
												}
												// Each failure spends one attempt and schedules
												// message 1 after 5000 ms, which calls downLoad
												// again with the shared URL.
												inDownload = false;
												times--;
												handler.sendEmptyMessageDelayed(
														1, 5000);// 隔5s
											} else {// 下载失败
												inDownload = false;
												times--;
												handler.sendEmptyMessageDelayed(
														1, 5000);// 隔5s
											}
										};

										@Override
										public void onLoading(long total,
												long current,
												boolean isUploading) {
											// The reported total becomes the expected size that
											// onSuccess compares with the file length.
											size = total;
											super.onLoading(total, current,
													isUploading);
										}

										@Override
										public void onStart() {
											super.onStart();
											inDownload = true;
										}

										@Override
										public void onSuccess(
												ResponseInfo<File> arg0) {
											File file = new File(filePath,
													name);
											// Only a file whose length equals the reported total
											// and is over 100 bytes is recorded; otherwise nothing
											// is saved and no retry is scheduled.
											if (file.exists() && size > 100
													&& file.length() == size) { // 大小相等下载完成
												// 记录新补丁，旧补丁作为备份
												SharedPreferences preferences = PreferenceManager
														.getDefaultSharedPreferences(context);
												String newPatch = preferences
														.getString("newPatch",
																"");
												preferences
														.edit()
														.putString("newPatch",
																name)
														.putString("oldPatch",
																newPatch)
														.putBoolean("needExit",
																true)
														.putLong("patchSize",
																size)
														.putBoolean(
																"patchNeedDelete",
																false)
														.putInt("patchResult",
																0)
														.commit();
											}
											inDownload = false;
											PatchDownload.downLoadUrl = null;
										}
									});
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getUrl() {
		return url;
	}

	/**
	 * needExit为真时退出进程
	 */
	public static void needSystemOut(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean needExit = sharedPreferences.getBoolean("needExit", false);
		// The flag is cleared and committed before exiting so the next launch does not exit again;
		// commit writes synchronously, so the change lands before System.exit.
		sharedPreferences.edit().putBoolean("needExit", false).commit();
		if (needExit)
			System.exit(0);
	}

	@Override
	public void Changed(boolean connected) {
		if (connected) {
			downLoadNow(downLoadUrl);
		}
	}

}
