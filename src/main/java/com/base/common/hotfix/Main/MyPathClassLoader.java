/*
 * Decides at construction whether a patch file in the app's files directory is loaded, using the
 * default SharedPreferences keys newPatch, oldPatch, patchNeedDelete, patchResult and patchSize.
 * The constructor runs checkPendingPatch, which may delete stale files and dexopt output, and only
 * after its version and size checks pass does it call loadPatchDex. loadPatchDex swaps the patch's
 * dex elements into the app class loader and records dexPath only on success. getPatchPath runs
 * that whole sequence on a throwaway instance and returns the path. The static delete helpers
 * share the static deleteSucceeded flag.
 */
package com.base.common.hotfix.Main;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

/**
 * 自定义类加载器，修复apk
 */
public class MyPathClassLoader {
	private Context context;

	private String dexPath;
	private String patchDir;
	/**
	 * Only read for the log line after patching.
	 */
	private int dexElementCount = 0;

	public MyPathClassLoader(Context context) {
		this.context = context;
		this.patchDir = context.getFilesDir().getAbsolutePath() + "/";
		checkPendingPatch();
	}

	/**
	 * 直接通过反射获取私有属性值
	 * 
	 * @param clazz
	 *            声明该属性的类的Class对象
	 * @param fieldName
	 *            属性名
	 * @param obj
	 *            要取值的对象
	 * @return 属性值
	 * @throws IllegalAccessException
	 * @throws NoSuchFieldException
	 */
	private Object getFieldValue(Class clazz, String fieldName, Object obj)
			throws IllegalAccessException, NoSuchFieldException {
		Field field = clazz.getDeclaredField(fieldName);
		field.setAccessible(true);
		Object fieldValue = field.get(obj);
		return fieldValue;
	}

	/**
	 * 通过反射给属性赋值，
	 * 
	 * @param clazz
	 *            要赋值的类的Class对象
	 * @param fieldName
	 *            属性名
	 * @param obj
	 *            要赋值的对象
	 * @param fieldValue
	 *            值
	 * @throws IllegalAccessException
	 * @throws NoSuchFieldException
	 */
	private void setFieldValue(Class clazz, String fieldName, Object obj,
			Object fieldValue) throws IllegalAccessException,
			NoSuchFieldException {
		Field field = clazz.getDeclaredField(fieldName);
		field.setAccessible(true);
		field.set(obj, fieldValue);
	}

	public static String getPatchPath(Context context) {
		String path = null;
		try {
			path = new MyPathClassLoader(context).dexPath;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * Shared by deleteFile and every recursive deleteDirectory call; each call overwrites it, and
	 * deleteDirectory reads it right after each child call.
	 */
	private static boolean deleteSucceeded = false;

	public static boolean deleteDirectory(String dirPath) {
		boolean flag = false;
		if (!dirPath.endsWith(File.separator)) {
			dirPath = dirPath + File.separator;
		}
		File file = new File(dirPath);
		// A missing path or a plain file returns false and deletes nothing.
		if (!file.exists() || !file.isDirectory()) {
			return flag;
		}
		deleteSucceeded = true;
		File[] list = file.listFiles();
		for (int i = 0; i < list.length; i++) {
			if (list[i].isFile()) {
				deleteSucceeded = deleteFile(list[i].getAbsolutePath());
				if (!deleteSucceeded)
					break;
			} else {
				deleteSucceeded = deleteDirectory(list[i].getAbsolutePath());
				if (!deleteSucceeded)
					break;
			}
		}

		// The directory itself is removed only when every child was; the first failure stops the
		// loop, leaves the remaining entries and returns false.
		if (deleteSucceeded)
			flag = file.delete();
		return flag;
	}

	public static boolean deleteFile(String filePath) {
		boolean flag = false;
		// Returns false for an empty path and for anything that is not an existing regular file.
		if (!TextUtils.isEmpty(filePath)) {
			deleteSucceeded = false;
			File file = new File(filePath);
			if (file.isFile() && file.exists()) {
				deleteSucceeded = file.delete();
			}
			flag = deleteSucceeded;
		}
		return flag;
	}

	/**
	 * 加载补丁
	 * 
	 * @param patchDexPath
	 *            patch文件路径
	 */
	private void loadPatchDex(String patchDexPath) {
		try {
			Class dexClassLoaderClass = Class
					.forName("dalvik.system.BaseDexClassLoader");
			// pathList is the object holding dexElements, the array of dex entries the class
			// loader searches in order.
			Object pathList = getFieldValue(dexClassLoaderClass, "pathList",
					context.getClassLoader());
			String dexopt = context.getDir("dexopt", Context.MODE_PRIVATE).getAbsolutePath();
			// 根据patch文件路径创建一个额外的DexClassLoader,用来读取patch文件中的dex
			DexClassLoader dexClassLoader = new DexClassLoader(patchDexPath,
					dexopt, context.getFilesDir().getParent() + "/lib",
					context.getClassLoader());
			// The patch loader's parent is the app loader, and its native library path is the
			// files directory's parent plus "/lib".
			Object dexClassLoaderPathList = getFieldValue(
					dexClassLoaderClass, "pathList", dexClassLoader);
			// 获取额外的DexClassLoader的dexElements
			Object bodyElements = getFieldValue(dexClassLoaderPathList
					.getClass(), "dexElements", dexClassLoaderPathList);
			// 将DexClassLoader的dexElements设置给原classLoader
			setFieldValue(pathList.getClass(), "dexElements", pathList,
					bodyElements);
			// After the set above, the app loader's dexElements is the array built by the patch
			// loader, so classes resolved through the app loader are then looked up in the patch's
			// entries.
			dexElementCount = Array.getLength(getFieldValue(
					pathList.getClass(), "dexElements", pathList));
			Log.e("BugFixApplication", "length = " + dexElementCount);
			// Reached only when every reflective step succeeded; any exception leaves dexPath
			// null, so getPatchPath returns null.
			this.dexPath = patchDexPath;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void checkPendingPatch() {
		int patchResult;
		boolean patchNeedDelete;
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		patchResult = preferences.getInt("patchResult", 0);
		// A stored result of 2 skips everything, deletions included; a missing key reads as 0.
		if (patchResult == 2)
			return;

		String newPatchName = preferences.getString("newPatch", "");

		String oldPatchName = preferences.getString("oldPatch", "");

		patchNeedDelete = preferences.getBoolean("patchNeedDelete", false);
		// A pending delete removes the new patch file, clears newPatch, the flag and the result,
		// wipes dexopt output and returns without loading anything.
		if (patchNeedDelete && !TextUtils.isEmpty(newPatchName)) {
			File deleteFile = new File(patchDir + newPatchName);
			if (deleteFile.exists()) {
				deleteFile.delete();
			}
			preferences.edit().putString("newPatch", "")
					.putBoolean("patchNeedDelete", false)
					.putInt("patchResult", 0).commit();
			deleteDirectory(context.getDir("dexopt", Context.MODE_PRIVATE).getAbsolutePath());
			return;
		}

		// delete the old patch file
		if (!TextUtils.isEmpty(oldPatchName)
				&& !oldPatchName.equals(newPatchName)) {
			// An old patch under another name is removed, and its preference is cleared only when
			// the delete succeeds, so a failed delete is tried again on the next launch.
			File oldPatchFile = new File(patchDir, oldPatchName);
			if (oldPatchFile.exists()) {
				if (oldPatchFile.delete()) {
					preferences.edit().putString("oldPatch", "").commit();
				}
			}
			deleteDirectory(context.getDir("dexopt", Context.MODE_PRIVATE).getAbsolutePath());
		} else if (oldPatchName.equals(newPatchName)) {
			// Same name as the new patch means the file is the current patch, so only the entry is
			// cleared; this also runs when both names are empty.
			preferences.edit().putString("oldPatch", "").commit();
		}

		// try to apply patch file
		boolean patchVersionOk = false;
		try {
			int curVerCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
			// When the archive can't be read, including an empty name where the path is the
			// directory itself, the catch below sets patchVersionOk, and the empty-name test then
			// returns.
			int patchVerCode = context.getPackageManager()
					.getPackageArchiveInfo(patchDir + newPatchName, 0).versionCode;
			// Any code up to 1000 passes; otherwise the installed code must not exceed the
			// patch's, e.g. installed 1050 with patch 1040 fails because 1050 <= 1040 is false.
			if (curVerCode <= 1000 || patchVerCode <= 1000
					|| curVerCode <= patchVerCode) {
				patchVersionOk = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			patchVersionOk = true;
		}
		if (TextUtils.isEmpty(newPatchName) || !patchVersionOk) {
			return;
		}
		File patchFile = new File(patchDir, newPatchName);
		if (patchFile.exists()) {
			long patchLength = patchFile.length();
			// The default -1000 never equals a real length, so a patch with no stored size is
			// deleted; e.g. a 5000-byte file with patchSize 5000 loads, with 4999 it is deleted.
			if (patchLength > 100
					&& patchLength == preferences.getLong("patchSize", -1000)) {
				loadPatchDex(patchDir + newPatchName);
			} else {
				patchFile.delete();
			}
		}
	}
}
