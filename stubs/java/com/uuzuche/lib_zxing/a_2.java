/**
 * Stand-in for lib_zxing's DisplayUtil, under the obfuscated names the app uses: the screen
 * metrics the app stores, and a pixel to dip conversion.
 */
package com.uuzuche.lib_zxing;

import android.content.Context;

public class a_2 {
    /** Screen width and height in pixels. */
    public static int a, b;
    /** Screen density and density dpi. */
    public static float c;
    public static int d;
    /** Screen width and height in dip. */
    public static int e, f;

    /** Pixels to dip. */
    public static int a(Context context, float pxValue) {
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
