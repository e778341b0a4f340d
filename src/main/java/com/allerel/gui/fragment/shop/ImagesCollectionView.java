/*
 * Lays out as many adapter views in a horizontal row as fit within its inner width, assuming every
 * view is as wide as view 0, which it measures once. The last view shown is requested with
 * cropping=true when one more would not fit. Refreshes happen on setAdapter and, 100 ms later,
 * after a layout that changed size or ran while the width was still unmeasured.
 */
package com.allerel.gui.fragment.shop;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class ImagesCollectionView extends LinearLayout {

    /**
     * 0 means not yet measured; setAdapter resets it so a new adapter is measured again.
     */
    private int cachedItemWidth = 0;//缓存第0个值

    public interface ImagesAdapter {
        public int getCount();

        public View getView(int position, boolean cropping);
    }

    private ImagesAdapter imageAdapter;

    public ImagesCollectionView(Context context) {
        this(context, null);
    }

    public ImagesCollectionView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImagesCollectionView(Context context, @Nullable AttributeSet attrs, int style) {
        super(context, attrs, style);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    private int getItemWidth() {
        if (cachedItemWidth == 0) {
            // Only view 0 is measured, with unspecified specs, so later views are assumed to share
            // its width.
            View view = imageAdapter.getView(0, false);
            view.measure(MeasureSpec.makeMeasureSpec(getMyWidth(), MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(getMyHeight(), MeasureSpec.UNSPECIFIED));
            cachedItemWidth = view.getMeasuredWidth();
        }
        return cachedItemWidth;
    }

    private int getMyHeight() {
        return getHeight() - getPaddingBottom() - getPaddingTop();
    }

    private int getMyWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    //刷新图片
    public void refreshImages() {
        // With an inner width of 250 and an item width of 100, view 0 is added (100), view 1 is
        // added with cropping because 300 > 250, and the loop stops at view 2 (300 > 250).
        removeAllViews();
        // An inner width of 0 or less, as before the first layout, adds nothing; onLayout retries
        // later.
        if (imageAdapter != null && imageAdapter.getCount() != 0 && getMyWidth() > 0) {
            int currentImageWithLength = 0;//下一个图片宽的长度
            for (int i = 0; i < imageAdapter.getCount(); i++) {
                currentImageWithLength += getItemWidth();
                if (currentImageWithLength > getMyWidth()) break;
                addView(imageAdapter.getView(i, (currentImageWithLength + getItemWidth()) > getMyWidth()));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The refresh is posted rather than run inside onLayout, because it removes and adds
        // children.
        if (changed || cachedItemWidth == 0) postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshImages();
            }
        }, 100);
    }

    public void setAdapter(ImagesAdapter adapter) {
        imageAdapter = adapter;
        // The cache is reset before refreshing so widths come from the new adapter's view 0.
        cachedItemWidth = 0;
        refreshImages();
    }
}
