/*
 * Shows a paged ViewPager with a row of dot indicators under it, an optional single "solo"
 * indicator that replaces the row on one chosen page, and a save button that reports the current
 * page. The constructor inflates the layout and reads the styled attributes into drawables,
 * margins and the solo index. setPagerAdapter then sizes the dot row to the adapter's count and
 * hooks a page listener that repaints the dots on each page change. Normal dots take
 * bottomIndicator when it is set, otherwise bottomIndicatorResId, while the highlighted dot always
 * uses highlightIndicator.
 */
package com.base.common.gui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.base.common.R;
import com.base.framework.log.LoggerImpl;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class FlipperView extends FrameLayout {

    /**
     * Caller's listener; the internal listener reads this field on every event, so it can be set
     * before or after setPagerAdapter.
     */
    private ViewPager.OnPageChangeListener pageListener;
    private PagerAdapter pagerAdapter;

    /**
     * 翻页的 pager
     */
    private FlipperViewPager contentPager;
    private ViewGroup bottomContainer;
    private ViewGroup soloContainer;


    /**
     * Read from attributes in the constructor; setBottomIndicatorResId clears this so the resource
     * id is used for normal dots instead.
     */
    private Drawable bottomIndicator;
    private Drawable highlightIndicator;
    private Drawable soloIndicator;


    private int indicatorMarginBottom;
    private int indicatorSpacing;
    /**
     * Page index at which the solo indicator replaces the dot row; the default -1 matches no page,
     * since page indices start at 0.
     */
    private int soloIndicatorIndex;


    private Context context;

    /**
     * -1 means no resource id; with bottomIndicator also null, setUpBottomIndicators does nothing.
     */
    private int bottomIndicatorResId = -1;

    public FlipperView(Context context) {
        this(context, null);
    }

    public FlipperView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlipperView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        soloIndicatorIndex = -1;
        this.context = context;

        // Inflated without a root, then attached by addView below, which gives it FrameLayout's
        // default match-parent size.
        View view = LayoutInflater.from(context).inflate(R.layout.flipper_view, null);
        contentPager = (FlipperViewPager) view.findViewById(R.id.flipper_contents_container);
        bottomContainer = (ViewGroup) view.findViewById(R.id.flipper_bottom_container);
        soloContainer = (ViewGroup) view.findViewById(R.id.flipper_solo_container);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlipperView);
        boolean needCenterAlign = a.getBoolean(R.styleable.FlipperView_flipper_content_center_align_in_parent, false);
        if (needCenterAlign) {
            // The cast needs the pager's parent in the inflated layout to be a RelativeLayout; if
            // the pager has no params yet, match-parent params are made before the centering rule
            // is added.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentPager.getLayoutParams();
            if (params == null) {
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            contentPager.setLayoutParams(params);
        }
        bottomIndicator = a.getDrawable(R.styleable.FlipperView_flipper_bottom_indicater);
        highlightIndicator = a.getDrawable(R.styleable.FlipperView_flipper_bottom_highlight_indicater);
        soloIndicatorIndex = a.getInt(R.styleable.FlipperView_flipper_bottom_solo_indicater_index, -1);
        soloIndicator = a.getDrawable(R.styleable.FlipperView_flipper_bottom_solo_indicater);
        indicatorMarginBottom = a.getDimensionPixelSize(R.styleable.FlipperView_flipper_bottom_indicater_margin_bottom, 0);
        indicatorSpacing = a.getDimensionPixelSize(R.styleable.FlipperView_flipper_bottom_indicater_horizontal_spacing, 0);

        // The solo indicator is one image built here and kept hidden until the page at
        // soloIndicatorIndex is selected or a solo click listener is set.
        ImageView soloView = new ImageView(this.context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, indicatorMarginBottom);
        soloView.setLayoutParams(params);
        soloView.setImageDrawable(soloIndicator);
        soloContainer.addView(soloView);
        soloContainer.setVisibility(View.GONE);

        // No adapter exists yet, so this call only empties the dot row and marks it invisible; the
        // next line shows the still empty row again.
        if (bottomIndicator != null)
            setUpBottomIndicators(-1);

        bottomContainer.setVisibility(View.VISIBLE);
        a.recycle();

        addView(view);

        saveImage = (ImageView) view.findViewById(R.id.saveImag);
        // Reports the pager's current index to the listener from setSaveImgShow; taps before it is
        // set do nothing.
        saveImage.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (saveImageListener != null) {
                    saveImageListener.onSave(contentPager.getCurrentItem());
                }

            }
        });
    }

    /**
     * A non-null drawable wins; the resource id is used only when the drawable is null.
     */
    private void setIndicatorImage(ImageView imageView, Drawable drawable, int resId) {
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        } else {
            imageView.setImageResource(resId);
        }
    }

    /**
     * Makes the number of dot images in bottomContainer equal the adapter's count by adding to or
     * removing from the end, and returns whether any dot remains. With no adapter or a zero count
     * the row is emptied.
     */
    private boolean refreshBottomIndicators() {
        LoggerImpl.getInstance().debug("FlipperView", "setUpBottomIndicatorHelper.called");
        if (pagerAdapter != null) {
            int count = pagerAdapter.getCount();
            if (count > 0) {
                // Positive means dots to add, negative means dots to drop: count 5 with 3 dots
                // adds 2, and count 2 with 5 dots removes the last 3.
                int missingCount = (count - bottomContainer.getChildCount());
                LoggerImpl.getInstance().debugFormat("FlipperView", "count: %d, missingCount: %d", count, missingCount);
                if (missingCount > 0) {
                    for (int i = 0; i < missingCount; i++) {
                        ImageView imageView = new ImageView(context);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Half the spacing on each side puts adjacent dots a full indicatorSpacing
                        // apart; for example, a spacing of 10 gives 5 px on each side.
                        params.setMargins(indicatorSpacing / 2, 0, indicatorSpacing / 2, indicatorMarginBottom);
                        imageView.setLayoutParams(params);
                        bottomContainer.addView(imageView);
                    }
                } else if (missingCount < 0) {
                    // drop the surplus indicators from the end
                    for (int i = 0; i < -missingCount; i++) {
                        if (bottomContainer.getChildCount() > 0) {
                            bottomContainer.removeViewAt(bottomContainer.getChildCount() - 1);
                        }
                    }

                }
            } else {
                bottomContainer.removeAllViews();

            }
        } else {
            bottomContainer.removeAllViews();
        }
        // One page or none shows no dots, and INVISIBLE keeps the row's space in the layout
        // instead of collapsing it.
        if (bottomContainer.getChildCount() < 2)
            bottomContainer.setVisibility(View.INVISIBLE);
        else
            bottomContainer.setVisibility(View.VISIBLE);
        return bottomContainer.getChildCount() > 0;
    }

    /**
     * Rebuilds the dot row and paints every dot with the normal image, leaving highlighting to the
     * caller. Nothing happens when neither a drawable nor a resource id is set.
     */
    private void setUpBottomIndicators(int bottomIndicatorResId) {
        if (bottomIndicatorResId == -1 && bottomIndicator == null) {
            return;
        } else {
            if (refreshBottomIndicators()) {
                for (int i = 0; i < bottomContainer.getChildCount(); i++) {
                    ImageView imageView = (ImageView) bottomContainer.getChildAt(i);
                    setIndicatorImage(imageView, bottomIndicator, bottomIndicatorResId);
                }
            }
        }
    }

    public void setCurrentPage(int position, boolean smoothScroll) {
        contentPager.setCurrentItem(position, smoothScroll);
    }

    public void setPageTransformer(boolean reverseDrawingOrder,
                                   ViewPager.PageTransformer transformer) {
        this.contentPager.setPageTransformer(reverseDrawingOrder, transformer);
    }

    public FlipperViewPager getFlipperContainer() {
        return contentPager;
    }

    /**
     * Clearing the drawable makes setIndicatorImage fall back to this resource id for normal dots
     * from now on.
     */
    public void setBottomIndicatorResId(int bottomIndicatorResId) {
        this.bottomIndicatorResId = bottomIndicatorResId;
        bottomIndicator = null;
        setUpBottomIndicators(this.bottomIndicatorResId);
    }


    /**
     * Shows the solo indicator at once, but onPageSelected hides it again on any page other than
     * soloIndicatorIndex.
     */
    public void setFlipperBottomSoloOnClickListener(OnClickListener l) {
        soloContainer.setVisibility(View.VISIBLE);
        soloContainer.setOnClickListener(l);
    }


    /**
     * Changes the existing height in place, or, before this view has layout params, creates params
     * that are match-parent wide with the given height.
     */
    public void setHeight(int i) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = i;
        } else {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, i);
        }
        setLayoutParams(params);
    }

    public void setPageListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    /**
     * Rebuilds the dots for the new adapter and highlights the first one, matching the pager's
     * initial page 0.
     */
    public void setPagerAdapter(PagerAdapter adapter) {
        this.pagerAdapter = adapter;
        this.contentPager.setAdapter(adapter);

        setUpBottomIndicators(this.bottomIndicatorResId);
        if (bottomContainer.getChildCount() > 0) {
            ImageView imageView = (ImageView) bottomContainer.getChildAt(0);
            if (imageView != null) {
                setIndicatorImage(imageView, highlightIndicator, -1);
            }
        }

        if (pagerAdapter != null) {
            // Each call with a non-null adapter adds one more listener to the pager; listeners
            // added by earlier calls stay registered.
            this.contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int state) {
                    if (null != pageListener) {
                        pageListener.onPageScrollStateChanged(state);
                    }
                }

                @Override
                public void onPageScrolled(int i, float v, int j) {
                    if (null != pageListener) {
                        pageListener.onPageScrolled(i, v, j);
                    }
                }

                @Override
                public void onPageSelected(int i) {
                    if (null != pageListener) {
                        pageListener.onPageSelected(i);
                    }
                    // Selecting a page past the last dot only logs a warning; the loop below then
                    // highlights no dot.
                    if (i >= bottomContainer.getChildCount()) {
                        LoggerImpl.getInstance().warnFormat("FlipperView", "index is larger than total count!, idx: %d, count: %d",
                                i, bottomContainer.getChildCount());
                    }
                    // On the solo page the dot row leaves the layout and the solo image is shown.
                    // For example, with soloIndicatorIndex 3, page 3 shows the solo image and
                    // pages 0 to 2 show dots.
                    if (soloIndicatorIndex == i) {
                        bottomContainer.setVisibility(View.GONE);
                        soloContainer.setVisibility(View.VISIBLE);
                    } else {
                        soloContainer.setVisibility(View.GONE);
                        // Same rule as refreshBottomIndicators: the row is shown only when there
                        // are two or more dots.
                        if (bottomContainer.getChildCount() > 1)
                            bottomContainer.setVisibility(View.VISIBLE);
                        // Only dot i gets the highlight image; every other dot goes back to the
                        // normal drawable or resource id.
                        for (int j = 0; j < bottomContainer.getChildCount(); j++) {
                            ImageView imageView = (ImageView) bottomContainer.getChildAt(j);
                            if (j != i) {
                                setIndicatorImage(imageView, bottomIndicator, bottomIndicatorResId);
                            } else {
                                setIndicatorImage(imageView, highlightIndicator, -1);
                            }

                        }
                    }
                }

            });
        } else {
            this.contentPager.addOnPageChangeListener(null);
        }
    }

    /**
     * 保存图片
     */
    private ImageView saveImage;
    private OnSaveImageListener saveImageListener;

    /**
     * A null listener is ignored, which leaves the button and any earlier listener as they were.
     */
    public void setSaveImgShow(OnSaveImageListener saveImageListener) {
        if (saveImageListener != null) {
            this.saveImageListener = saveImageListener;
            saveImage.setVisibility(View.VISIBLE);
        }
    }


    public interface OnSaveImageListener {
        void onSave(int position);
    }

}
