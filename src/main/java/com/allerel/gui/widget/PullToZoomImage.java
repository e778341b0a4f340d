/*
 * An image view hands its display size to a listener once the image info is known. It keeps the
 * view width and scales the image height by width over image width. For example, width 1080 and a
 * 540×300 image give a factor of 2 and a height of 600.
 */
package com.allerel.gui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.base.common.gui.widget.UrlImageView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * 延伸图片
 */

public class PullToZoomImage extends UrlImageView {


    private OnBitmap bitmapListener;

    public PullToZoomImage(Context context) {
        super(context);

        forceResize = true;
    }

    public PullToZoomImage(Context context, AttributeSet attrs) {
        super(context, attrs);

        forceResize = true;
    }


    @Override
    protected void onImageInfoSet(ImageInfo imageInfo, int width, int height) {
        // Checking for a positive image width keeps the division below from using zero.
        if (bitmapListener != null && imageInfo != null && imageInfo.getWidth() > 0) {
            int w = width;
            float beishu = w / (float) imageInfo.getWidth();
            int h = (int) (beishu * imageInfo.getHeight());
            bitmapListener.onBitmap(w, h);
        }
    }

    /**
     * 设置图片加载回调
     *
     * @param listener
     */
    public void setOnBitmapListener(OnBitmap listener) {
        bitmapListener = listener;
    }

    /**
     * 图片加载回调
     */
    public interface OnBitmap {
        public void onBitmap(int w, int h);
    }
}
