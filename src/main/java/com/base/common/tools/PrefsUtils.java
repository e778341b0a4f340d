/*
 * Reads and writes string and boolean preferences through the application object, either in the
 * app's default preference file or in a named private file. Every write uses commit, so the value
 * is written synchronously before the call returns, and the boolean commit returns is discarded.
 */
package com.base.common.tools;

import android.content.Context;
import android.preference.PreferenceManager;

import com.base.common.gui.activity.BaseApplicaton;

public class PrefsUtils {

    public static String getString(String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplicaton.getApplication()).getString(key, defValue);
    }

    /**
     * Reads from the named file, not the default one, so values written with putBoolean are not
     * visible here.
     */
    public static boolean getBooleanFromFile(String file, String key, boolean def) {
        return BaseApplicaton.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, def);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplicaton.getApplication()).getBoolean(key, defValue);
    }

    /**
     * 设置Prefs数据
     */
    public static void putString(String key, String value) {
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
    public static void putBoolean(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(BaseApplicaton.getApplication()).edit().putBoolean(key, value).commit();
    }

}
