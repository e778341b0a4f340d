// Stand-in for the xUtils library, written for this app: placeholders and largest decode size.
package com.lidroid.xutils.bitmap;

import android.graphics.drawable.Drawable;

import com.lidroid.xutils.bitmap.core.BitmapSize;

public class BitmapDisplayConfig {

    private Drawable loadingDrawable;
    private Drawable loadFailedDrawable;
    private BitmapSize bitmapMaxSize;
    private boolean showOriginal;

    public BitmapDisplayConfig cloneNew() {
        BitmapDisplayConfig copy = new BitmapDisplayConfig();
        copy.loadingDrawable = loadingDrawable;
        copy.loadFailedDrawable = loadFailedDrawable;
        copy.bitmapMaxSize = bitmapMaxSize;
        copy.showOriginal = showOriginal;
        return copy;
    }

    public Drawable getLoadingDrawable() {
        return loadingDrawable;
    }

    public void setLoadingDrawable(Drawable loadingDrawable) {
        this.loadingDrawable = loadingDrawable;
    }

    public Drawable getLoadFailedDrawable() {
        return loadFailedDrawable;
    }

    public void setLoadFailedDrawable(Drawable loadFailedDrawable) {
        this.loadFailedDrawable = loadFailedDrawable;
    }

    /** Null when not set. */
    public BitmapSize getBitmapMaxSize() {
        return bitmapMaxSize;
    }

    public void setBitmapMaxSize(BitmapSize bitmapMaxSize) {
        this.bitmapMaxSize = bitmapMaxSize;
    }

    /** Decode at full size, whatever the max size. */
    public boolean isShowOriginal() {
        return showOriginal;
    }

    public void setShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
    }
}
