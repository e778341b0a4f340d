/*
 * Hands multidex installation for the given context straight to MultiDex.install.
 */
package android.support.multidex;

import android.content.Context;

/**
 * 多Dex加载，交给MultiDex
 */
public class BaseMultiDex {

    public static void install(Context context) {
        MultiDex.install(context);
    }
}
