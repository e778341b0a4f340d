/*
 * Collects device, package and display facts for the rest of the app: OS and app version strings,
 * the build channel from manifest meta-data, telephony identifiers, screen and status-bar sizes,
 * and an app storage directory. The version, channel and telephony getters keep their first result
 * in static fields. A placeholder stored while READ_PHONE_STATE was missing therefore stays for
 * the life of the process. getAppDir builds on getStorageDir, getChannelInfo builds on
 * getVersionName, and getDeviceUniqueId falls back to getUuid, which keeps a random UUID in the
 * default shared preferences.
 */
package com.base.framework;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.UUID;

public class DeviceUtils {

	/**
	 * Set as a side effect of each getStorageDir call: true when mounted external storage was
	 * chosen, false when the internal files directory was used.
	 */
	public static boolean externalStorage;

	public static String getOsVersion() {
		// Caches the first non-null release as, for example, "Android 9". When the platform
		// release is null it returns "" without caching, so the next call checks again.
		if (osVersion != null) {

		} else if (android.os.Build.VERSION.RELEASE != null) {
			osVersion = "Android " + android.os.Build.VERSION.RELEASE;
		} else {
			return "";
		}
		return osVersion;
	}

	public static String getAppDir(Context context, String package_name) {
		// getStorageDir ends with a slash and has already tried to create its directory, so a
		// single-level mkdir is used here. File collapses the doubled and trailing slashes, so the
		// returned path has none at its end.
		File file = new File(getStorageDir(context) + "/" + package_name + "/");
		if (!file.exists()) {
			file.mkdir();
		}
		return file.getPath();
	}

	/**
	 * Lazily filled caches shared by all callers; null (or -1 for versionCode) means not yet
	 * resolved.
	 */
	private static String deviceId;
	private static String imsi;
	private static String lineNumber;
	private static String channelInfo;
	private static String channel;
	private static volatile String versionName;
	private static volatile int versionCode = -1;
	private static String osVersion;

	public static boolean isDebuggable(Context context) {
		ApplicationInfo appInfo = context.getApplicationInfo();
		int appPid = appInfo.flags;
		context.getApplicationInfo();
		// Tests the debuggable bit of the application flags, which debug builds set.
		int systemDebug = appPid & ApplicationInfo.FLAG_DEBUGGABLE;
		return systemDebug != 0;
	}

	/**
	 * 调试包(或尚无Context时)不装证书校验，用系统默认的https
	 */
	public static boolean shouldSkipSsl(Context context) {
		return context == null || isDebuggable(context);
	}

	public static byte[] bitmapToBytes(Bitmap b, boolean recycle) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 has no effect. Compression finishes before the
		// optional recycle, so the bytes stay valid, but a recycled Bitmap must not be used
		// afterwards.
		b.compress(Bitmap.CompressFormat.PNG, 100, baos);
		if (recycle)
			b.recycle();
		byte[] bytes = baos.toByteArray();
		try {
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}

	public static String getStorageDir(Context context) {
		String storageRoot = "";
		// Example: with storage mounted and package com.example.app, the result is the external
		// root plus "/Android/data/com.example.app/". Otherwise it is the internal files directory
		// plus "/".
		boolean b = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (b) {
			String packageName = context.getPackageName();
			externalStorage = true;
			storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/Android/data/"
					+ packageName;
		} else { // 获取内部存储器的 application 目录。
			externalStorage = false;
			storageRoot = context.getFilesDir().getAbsolutePath() + "/";
		}
		// Only the external path lacks a trailing slash; after this step callers can append a name
		// directly.
		if (!storageRoot.endsWith("/")) {
			String prefix = "/";
			storageRoot = storageRoot + prefix;
		}
		File wf = new File(storageRoot);
		if (!wf.exists()) {
			wf.mkdirs();
		}
		return storageRoot;
	}

	/**
	 * 获取 AndroidManifest Meta值
	 */
	public static String getMetaData(Context context, String key) {
		PackageManager pm = context.getPackageManager();
		ApplicationInfo info = null;
		String packageName = context.getPackageName();
		try {
			info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String channel = null;
		// Returns null when the package lookup fails, the manifest has no meta-data or the key is
		// absent. Bundle.getString also yields null when the value was parsed as a number rather
		// than a string.
		if (info != null && info.metaData != null)
			channel = info.metaData.getString(key);
		return channel;
	}

	public static String getImsi(Context context) {
		// Re-queries while the cache is null or empty. Without READ_PHONE_STATE, or when no
		// subscriber id is available, the "IMSI_NULL" placeholder is cached, and since it is
		// non-empty later calls return it without asking again.
		if (imsi == null || imsi.equals("")) {
			if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
				imsi = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
			if (imsi == null)
				imsi = "IMSI_NULL";
		}

		return imsi;
	}

	public static String getPhoneNumber(Context context) {
		// Once set, even to the "" stored when permission is missing or no number is known, the
		// value is never re-read.
		if (lineNumber != null) {

		} else {
			if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
				lineNumber = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
			if (lineNumber == null)
				lineNumber = "";
		}

		return lineNumber;
	}

	public static String getChannelInfo(Context context) {
		if (channelInfo != null) {

		} else {
			// Builds text such as "version V1.2.0 channel store1". getString on a missing key
			// yields null, which concatenation writes as "null". The string is cached even if the
			// package lookup throws, leaving only the version part.
			channelInfo = "version " + getVersionName(context) + " channel ";
			try {
				PackageManager pm = context.getPackageManager();
				ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				if (info.metaData != null)
					channelInfo += info.metaData.getString("UMENG_CHANNEL");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return channelInfo;
	}

	public static String getChannel(Context context) {
		// Unlike the other cached getters, a null result here is not final: the field stays null
		// and the next call reads the meta-data again.
		if (channel != null){

		} else {
			try {
				PackageManager pm = context.getPackageManager();
				ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				if (info.metaData != null)
					channel = info.metaData.getString("UMENG_CHANNEL");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return channel;
	}

	public static String getVersionName(Context context) {
		if (versionName != null) {

		} else {
			try {
				PackageManager pkg = context.getPackageManager();
				PackageInfo info = pkg.getPackageInfo(context.getPackageName(), 0);
				// Prefixes "V", so "1.2.0" becomes "V1.2.0". On lookup failure the field stays
				// null and the next call retries.
				versionName = "V" + info.versionName;
			} catch(PackageManager.NameNotFoundException e){
			}
		}
		return versionName;
	}

	public static int getVersionCode(Context context) {
		// -1 marks the code as not yet read. It stays -1 after a failed lookup, so callers can
		// receive -1 and the next call retries.
		if (versionCode > -1) {

		} else {
			try {
				PackageManager pkg = context.getPackageManager();
				PackageInfo info = pkg.getPackageInfo(context.getPackageName(), 0);
				versionCode = info.versionCode;
			} catch(PackageManager.NameNotFoundException e){
			}
		}
		return versionCode;
	}

	/**
	 * 获取设备 IMEI，没有权限或获取不到时返回空字符串
	 */
	public static String getDeviceId(Context context) {
		if (deviceId != null) {

		} else {
			if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
				deviceId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			// The empty result is cached, so granting the permission later has no effect within
			// this process.
			if (deviceId == null)
				deviceId = "";
		}
		return deviceId;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 获取状态栏高度
	 */
	public static int getStatusBarHeight(Context context) {
		int height = 0;
		// getIdentifier returns 0 when the platform has no such resource, and the height then
		// stays 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			height = context.getResources().getDimensionPixelSize(resourceId);
		}
		return height;
	}

	public static String getDeviceUniqueId(Context context) {
		// Uses the first available source, each tagged after a leading "a": Wi-Fi MAC, then IMEI,
		// then SIM serial, then the stored UUID. Example: with no MAC and IMEI "123" the result is
		// "aimei123".
		StringBuilder s = new StringBuilder();
		s.append("a");
		try {
			WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			String wifiMac = wifi.getConnectionInfo().getMacAddress();
			if (!TextUtils.isEmpty(wifiMac)) {
				s.append("wifi");
				s.append(wifiMac);
			} else {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				String imei = tm.getDeviceId();
				if (!TextUtils.isEmpty(imei)) {
					s.append("imei");
					s.append(imei);
				} else {
					String sn = tm.getSimSerialNumber();
					if (!TextUtils.isEmpty(sn)) {
						s.append("sn");
						s.append(sn);
					} else {
						String id = getUuid(context);
						if(!TextUtils.isEmpty(id)){
							s.append("id");
							s.append(id);
						}
					}
				}
			}
		} catch (Exception e) {
			// Each append comes only after its lookup has returned, so a throw leaves just "a" and
			// the result becomes "aid" plus the UUID.
			e.printStackTrace();
			s.append("id").append(getUuid(context));
		}
		return s.toString();
	}

	public static String getUuid(Context context) {
		SharedPreferences prefs = null;
		String id = "";
		// The UUID is kept under the "uuid" key of the default preferences, so it survives
		// restarts until app data is cleared. commit writes it synchronously before returning.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (prefs != null) {
			id = prefs.getString("uuid", "");
		}
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("uuid", id).commit();
		}
		return id;
	}
}
