/** Stand-in for the JPush push SDK: the device never registers, so there is no registration id; the lifecycle calls do nothing. */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static String getRegistrationID(Context context) {
        return "";
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
