/*
 * Copies the display's density, dpi and pixel sizes into static fields of a_2, and stores what
 * a_2.a returns for the raw width and height.
 */
package com.base.common.tools;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.uuzuche.lib_zxing.a_2;

public class ScreenUtils {

    public static void initScreenMetrics(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();

        a_2.c = dm.density;
        a_2.d = dm.densityDpi;
        // The width is scaled by 1.2 and truncated, so 1080 px becomes 1296.
        a_2.a = (int) (dm.widthPixels * 1.2);
        a_2.b = dm.heightPixels;

        a_2.e = a_2.a(context.getApplicationContext(), dm.widthPixels);
        a_2.f = a_2.a(context.getApplicationContext(), dm.heightPixels);
    }

}
