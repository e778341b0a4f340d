/*
 * Checks whether the last downloaded patch took effect and reports the outcome through
 * MobclickAgent. It reads the patch name and flags that PatchDownload stored in default
 * SharedPreferences. It records patchResult as 1 for success or 2 for failure, and a stored 2
 * makes later calls return at once. Subclasses supply the version code that getNewVersion compares
 * with the installed one.
 */
package com.base.common.hotfix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.base.common.AnalyticsHelper;
import com.base.framework.DeviceUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 检查补丁结果并上报
 */
public abstract class PatchLoader {

	public void applyPatch(Context context) {
		if (context != null) {
			try {
				String filePath = context.getFilesDir().getAbsolutePath() + "/";
				SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(context);
				String patchFileName = sharedPreferences
						.getString("newPatch", "");
				boolean needDelete = sharedPreferences.getBoolean(
						"patchNeedDelete", false);
				int patchResult = sharedPreferences.getInt("patchResult",
						0);
				// 上次补丁失败，不再处理
				if (patchResult == 2)
					return;
				// Resets the result to 0 before any early return, so a check that stops below
				// leaves no earlier success recorded.
				sharedPreferences.edit()
						.putInt("patchResult", 0).commit();
				// A patch flagged for deletion that is still on disk is neither evaluated nor
				// reported.
				if (needDelete && !TextUtils.isEmpty(patchFileName)) {// 补丁标记为需删除
					File patchFile = new File(filePath + patchFileName);
					if (patchFile.exists()) {
						return;
					}
				}
				if (!TextUtils.isEmpty(patchFileName)) {
					File patchFile = new File(filePath, patchFileName);
					if (patchFile.exists()) {
						// 比较版本号判断补丁是否生效
						AnalyticsHelper.getInstance().setContext(context);
						int version = DeviceUtils.getVersionCode(context);
						int newVersion = getNewVersion();
						// A code that differs from getNewVersion counts as success; equal codes
						// count as failure, and the failure report carries the archive's own
						// versionCode.
						if (version != newVersion) {
							sharedPreferences.edit()
									.putInt("patchResult", 1)
									.commit();
							MobclickAgent.onEvent(context, "patch_success",
									"old:" + version + ":new:" + newVersion);
						} else {
							sharedPreferences.edit()
									.putInt("patchResult", 2)
									.commit();
							PackageInfo info = context
									.getPackageManager()
									.getPackageArchiveInfo(
											patchFile.getAbsolutePath(),
											PackageManager.GET_INSTRUMENTATION);
							MobclickAgent.onEvent(context, "patch_fail", "old:"
									+ version + ":new:" + info.versionCode);
							MobclickAgent
									.reportError(context, new Exception(
											"patch_fail:old:" + version
													+ ":new:"
													+ info.versionCode));
						}
					}
				}
			} catch (Exception e) {
				// Any exception, including the one a null PackageInfo from an unreadable archive
				// causes, is logged and sent as a patch_error event plus an error report.
				e.printStackTrace();
				AnalyticsHelper.getInstance().onEvent("patch_error");
				MobclickAgent.reportError(context, e);
			}
		}
	}

	public abstract int getNewVersion();

}
