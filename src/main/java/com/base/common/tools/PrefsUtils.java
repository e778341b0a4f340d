package com.base.common.tools;

import android.content.Context;
import android.preference.PreferenceManager;

import com.base.common.gui.activity.BaseApplicaton;

public class PrefsUtils {

    public static String getString2(String key, String value) {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplicaton.getApplication()).getString(key, value);
    }

    public static boolean getBooleanFromFile(String file, String key, boolean def) {
        return BaseApplicaton.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, def);
    }

    public static boolean getBoolean2(String key, boolean value) {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplicaton.getApplication()).getBoolean(key, value);
    }

    /**
     * 设置Prefs数据
     */
    public static void putString2(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(BaseApplicaton.getApplication()).edit().putString(key, value).commit();
    }

    /**
     * 设置Prefs数据
     */
    public static void putBooleanToFile(String file, String key, boolean value) {
        BaseApplicaton.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }

    /**
     * 设置Prefs数据
     */
    public static void putBoolean2(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(BaseApplicaton.getApplication()).edit().putBoolean(key, value).commit();
    }

}
