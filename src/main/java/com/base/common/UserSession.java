/*
 * Keeps the signed-in user's identity and a few app flags in a singleton backed by a multi-process
 * SharedPreferences file. init must run before any other method, because each accessor uses prefs.
 * The user id, session id, persist key, phone and password are encrypted with CipherUtil before
 * being stored, and the id, session id and persist key are decrypted lazily on first read and
 * cached in fields. The code timestamp, user type, order serials and welcome flags are stored as
 * plain values.
 */
package com.base.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.base.common.tools.crypto.CipherUtil;
import com.base.framework.DeviceUtils;

public class UserSession {

	private static volatile UserSession	instance;
	private String						userId;
	private String						sessionId;
	private String						persistKey;
	private String						userPhone;
	private String						userPw;
	private String						userType;
	private int							welcomeViewVersion;
	private SharedPreferences			prefs;
	private final String				keyUserId					= "userId";
	private final String				keyUserType					= "userType";
	private final String				keyCodeTime					= "codeTime";
	private final String				keySessionId				= "sessionId";
	private final String				keyPersistKey				= "persist_key";
	private final String				keyUserPhone				= "userPhone";
	private final String				keyUserPw					= "userPw";
	private final String				keyLastCompletedOrderSn		= "lastCompletedOrderSn";
	private final String				keyLastCanceledOrderSn		= "lastCanceledOrderSn";
	private final String				keyLastBrowsingDate			= "LastBrowsingDate";
	private final String				keyWelcomeViewShowed		= "welcomeViewShowed";
	private final String				keyWelcomeViewShowedVersion	= "welcomeViewShowedVersion";
	private final String				keyReceiveCouponViewShowed	= "receiveCouponViewShowed";

	public static UserSession getInstance() {
		if (instance == null) {
			synchronized (UserSession.class) {
				if (instance == null) {
					instance = new UserSession();
				}
			}
		}
		return instance;
	}

	/**
	 * The file name matches the one Android's default shared preferences use.
	 */
	public void init(Context context) {
		prefs = context.getSharedPreferences(context.getPackageName() + "_preferences",
				Context.MODE_MULTI_PROCESS);
		// The app's version code, so the welcome flag only counts for the current version.
		welcomeViewVersion = DeviceUtils.getVersionCode(context);
	}

	public long getCodeTime() {
		return prefs.getLong(keyCodeTime, 0);
	}

	public boolean setCodeTime(long codeTime) {
		return prefs.edit().putLong(keyCodeTime, codeTime).commit();
	}

	public int getCodeCountdown() {
		long codeTime = getCodeTime();
		// E.g. a code sent 25,400 ms ago gives 25 whole seconds, so 35 are left; the result is 0
		// when no timestamp is stored or it has run out.
		int secondsLeft = 60 - (int) ((System.currentTimeMillis() - codeTime) / 1000);
		return codeTime == 0 || secondsLeft < 0 ? 0 : secondsLeft;
	}

	public boolean setUserPhone(String userPhone) {
		// The field is updated even when encryption or commit fails, and false is returned in that
		// case.
		this.userPhone = userPhone;
		boolean flag = false;
		try {
			String encrypted = CipherUtil.getInstance().encrypt(userPhone);
			flag = prefs.edit().putString(keyUserPhone, encrypted).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	public boolean setUserPw(String userPw) {
		this.userPw = userPw;
		String userPwEnco = "";
		try {
			// If encryption throws, an empty string is stored and the commit result is still
			// returned.
			userPwEnco = CipherUtil.getInstance().encrypt(userPw);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return prefs.edit().putString(keyUserPw, userPwEnco).commit();
	}

	public String getUserId() {
		String cachedUserId = userId;
		// Decrypts the stored value only while the field is null; an exception leaves it null.
		if (cachedUserId == null) {
			try {
				String encrypted = prefs.getString(keyUserId, null);
				userId = CipherUtil.getInstance().decrypt(encrypted);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return userId;
	}

	public boolean setUserId(String userId) {
		this.userId = userId;
		boolean flag = false;
		try {
			String encrypted = CipherUtil.getInstance().encrypt(userId);
			flag = prefs.edit().putString(keyUserId, encrypted).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	public boolean setUserType(String userType) {
		this.userType = userType;
		// The user type is stored unencrypted.
		return prefs.edit().putString(keyUserType, userType).commit();
	}

	public String getSessionId() {
		if (sessionId == null) {
			// Failures here are ignored silently and leave the field null.
			try {
				String encrypted = prefs.getString(keySessionId, "");
				sessionId = CipherUtil.getInstance().decrypt(encrypted);
			} catch (Exception e) {
			}
		}
		return sessionId;
	}

	public boolean setSessionId(String sessionId) {
		this.sessionId = sessionId;
		boolean flag = false;
		try {
			String encrypted = CipherUtil.getInstance().encrypt(sessionId);
			flag = prefs.edit().putString(keySessionId, encrypted).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	public String getPersistKey() {
		if (persistKey == null) {
			try {
				String encrypted = prefs.getString(keyPersistKey, "");
				persistKey = CipherUtil.getInstance().decrypt(encrypted);
			} catch (Exception e) {
			}
		}
		return persistKey;
	}

	public boolean setPersistKey(String persistKey) {
		this.persistKey = persistKey;
		boolean flag = false;
		try {
			String encrypted = CipherUtil.getInstance().encrypt(this.persistKey);
			flag = prefs.edit().putString(keyPersistKey, encrypted).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	public boolean isWelcomeViewShown() {
		// A stored flag from an older version code reads as false, so the welcome view shows again
		// after an upgrade.
		return prefs.getBoolean(keyWelcomeViewShowed, false)
				&& prefs.getInt(keyWelcomeViewShowedVersion, 0) == welcomeViewVersion;
	}

	public boolean setWelcomeViewShowed(boolean show) {
		// Two separate commits; because of &&, the version is written only if the first commit
		// succeeded.
		return prefs.edit().putBoolean(keyWelcomeViewShowed, show).commit()
				&& prefs.edit().putInt(keyWelcomeViewShowedVersion, welcomeViewVersion).commit();
	}
	public boolean setLastCompletedOrderSn(String sn) {
		return prefs.edit().putString(keyLastCompletedOrderSn, sn).commit();
	}
	public boolean setLastCanceledOrderSn(String sn) {
		return prefs.edit().putString(keyLastCanceledOrderSn, sn).commit();
	}

	public void clear() {
		userId = null;
		userPhone = null;
		userPw = null;
		userType = null;
		sessionId = null;
		// The setters then set these fields to "" and store encrypted empty values; persistKey,
		// the order serials and the flags are kept.
		setUserId("");
		setSessionId("");
		setUserType("");
		setUserPhone("");
		setUserPw("");
	}

	public void reset() {
		clear();
	}
	public String getLastCompletedOrderSn() {
		// Returns null until a serial has been stored.
		return prefs.getString(keyLastCompletedOrderSn, null);
	}
	public String getLastCanceledOrderSn() {
		return prefs.getString(keyLastCanceledOrderSn,null);
	}
	public String getLastBrowsingDate(){
		return prefs.getString(keyLastBrowsingDate, null);
	}
}
