package com.base.common.tools;

import android.graphics.Bitmap;

public class BitmapTools {

    /**
     * Shrinks the bitmap by the given factor on each side; a factor of 1 or less keeps it as it is.
     */
    public static Bitmap compress(Bitmap bitmap, int factor) {
        if (bitmap == null || factor <= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / factor), Math.max(1, bitmap.getHeight() / factor), true);
    }
}
