/*
 * Pull-to-refresh and load-more container built on AbsRefreshLoadLayout that registers itself as
 * its own state listener and turns those states into paged requests. onRefresh resets to page 1
 * and calls onRefreshing, onLoad moves currentPage forward and calls onLoading, and the caller
 * reports back with setHasMore or setOnLoadComplete. The header and footer are inflated once and
 * cached. The header image is sized from static settings and rescaled on every pull in
 * animateView. A refreshLoadListener must be supplied, through the constructor or the setter,
 * before the first refresh or load.
 */
package com.base.common.gui.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.common.R;
import com.base.common.tools.DensityUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.log.Logger;
import com.base.framework.log.LoggerImpl;

public class RefreshLoadLayout extends AbsRefreshLoadLayout implements AbsRefreshLoadLayout.OnStateChangeListener {
    /**
     * These are static, so every instance shares them. Zero means the layout's own image and size
     * are kept.
     */
    private static int refreshImageResId;
    private static int refreshImageWidth;
    private static int refreshImageHeight;
    /**
     * Upper limit in pixels for the header image height during a pull.
     */
    protected static int maxPullHeight = DensityUtils.dp2px(90);
    /**
     * Height divided by width of the refresh image. animateView derives the image width from it.
     */
    private static double widthRatio = 1.5;

    private OnRefreshLoadListener refreshLoadListener;
    /**
     * Set to 1 on refresh and passed as the page index to onRefreshing.
     */
    private int refreshState = 0;
    /**
     * Pages start at 1. onLoad increments before the call, so the first load asks for page 2.
     */
    private int currentPage = 1;
    private int pageSize = 20;


    private final Logger logger;
    private View refreshAnimView;
    private ImageView refreshImage;
    private View loadAnimView;
    private ProgressBar loadProgressBar;
    private TopRefreshChangListener topChangeListener;
    private View pageInfoView;
    private OnMoveListener moveListener;

    /**
     * Call this before headers are created, because createHeaderView reads these values only when
     * it first inflates. Example: width 100 and height 150 give widthRatio 1.5, and width 0 leaves
     * the ratio unchanged.
     */
    public static void setRefreshImageSize(int resId, int width, int height) {
        refreshImageResId = resId;
        refreshImageWidth = width;
        refreshImageHeight = height;
        if (width != 0) {
            widthRatio = height * 1D / width;
        }
    }

    public RefreshLoadLayout(Context context, View headerContentView, View canMoveView, View footerContentView, View popView, OnRefreshLoadListener refreshLoadListener) {
        super(context, headerContentView, canMoveView, footerContentView, popView);

        // Routes the base class's state callbacks (onRefresh, onLoad, onMoveDown, onMoveUp,
        // onActionUp) to this instance.
        setOnStatChangeListener(this);

        this.refreshLoadListener = refreshLoadListener;

        logger = LoggerImpl.getInstance();
        setBackgroundColor(getResources().getColor(R.color.white));

    }

    @Override
    protected View createHeaderView(Context context) {

        // Inflates once and reuses the cached view. createHeaderTextView reads from
        // refreshAnimView, so it depends on this having run.
        if (refreshAnimView == null) {
            refreshAnimView = LayoutInflater.from(context).inflate(R.layout.refresh_anim, null, false);
            refreshImage = (ImageView) refreshAnimView.findViewById(R.id.refreshImage);

            if (refreshImageResId != 0) {
                refreshImage.setImageResource(refreshImageResId);
            }

            ViewGroup.LayoutParams params = refreshImage.getLayoutParams();
            // Only non-zero sizes override the layout params, and the max width and height keep
            // the image from growing past them.
            if (refreshImageWidth != 0) {
                params.width = refreshImageWidth;
                refreshImage.setMaxWidth(refreshImageWidth);

            }
            if (refreshImageHeight != 0) {
                params.height = refreshImageHeight;
                refreshImage.setMaxHeight(refreshImageHeight);
            }
        }
        return refreshAnimView;
    }

    @Override
    public void resetHeader() {
        super.resetHeader();
        if (refreshImage != null)
            refreshImage.setVisibility(INVISIBLE);
    }

    @Override
    protected void animateView(View view, float current, float max, int touchFlag, boolean down, boolean moveOpVieEnabled) {

        super.animateView(view, current, max, touchFlag, down, moveOpVieEnabled);

        if (max > 0 && refreshImage != null) {

            refreshImage.setVisibility(VISIBLE);
            // Scale the refresh image with the pull distance, keeping its aspect ratio
            int height = (int) Math.max(Math.min(max - maxPullHeight / 9 * 2, maxPullHeight), 0);
            ViewGroup.LayoutParams params = refreshImage.getLayoutParams();
            params.height = height;
            params.width = (int) (height / widthRatio);
            refreshImage.setLayoutParams(params);


            Drawable drawable = refreshImage.getDrawable();

            // An animated drawable is started on each pull step and stopped once the pull falls
            // back to 0.
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).start();
            }

            if (topChangeListener != null) {
                topChangeListener.onChange(height);
            }
        } else if (refreshImage != null) {
            refreshImage.setVisibility(INVISIBLE);


            Drawable drawable = refreshImage.getDrawable();

            if (drawable instanceof Animatable) {
                ((Animatable) drawable).stop();
            }

            if (topChangeListener != null) {
                // The listener gets 0 when nothing is pulled and the computed image height
                // otherwise.
                topChangeListener.onChange(0);
            }

        }
    }

    public void setHasMore(boolean has) {

        // With a CanMore content view, the more indicator and pull-up both follow has. Otherwise
        // the flag goes to setOnLoadComplete.
        if (canMoveView instanceof CanMore) {
            ((CanMore) canMoveView).showMore(has);
            setCanMoveUp(has);
        } else {
            setOnLoadComplete(has);
        }
    }

    @Override
    protected View createFooterView(Context context) {

        if (loadAnimView == null) {
            loadAnimView = LayoutInflater.from(context).inflate(R.layout.load_anim, null, false);
            loadProgressBar = (ProgressBar) loadAnimView.findViewById(R.id.progress_bar);
            loadProgressBar.setVisibility(INVISIBLE);

        }

        return loadAnimView;
    }

    @Override
    protected TextView createHeaderTextView(Context context) {
        // Must run after createHeaderView, or refreshAnimView is still null.
        return (TextView) refreshAnimView.findViewById(R.id.refresh_anim_text);
    }

    @Override
    protected TextView createFooterTextView(Context context) {
        return (TextView) loadAnimView.findViewById(R.id.load_anim_text);
    }


    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public void onActionUp(int touchFlag) {

    }

    @Override
    public void onLoad() {

        // loadProgressBar exists only after createFooterView, and it stays visible until
        // setOnLoadComplete hides it.
        loadProgressBar.setVisibility(View.VISIBLE);
        // Example: currentPage 1 becomes 2 and onLoading(2, 20) is called.
        refreshLoadListener.onLoading(++currentPage, pageSize);
        logger.debugFormat("RefreshLoadLayout", "onLoad.called, mPageIdx: %d, mPageLoadingSize: %d",
                currentPage, pageSize);

    }

    @Override
    public void onMoveDown(float max) {
        if (moveListener != null) {
            moveListener.onMoveDown(max);
        }
    }

    @Override
    public void onMoveUp(float max) {
        if (moveListener != null) {
            moveListener.onMoveUp(max);
        }
    }

    @Override
    public void onRefresh() {
        refreshState = 1;
        currentPage = 1;
        logger.debug("RefreshLoadLayout", "onRefresh.called");
        // Pull-up stays off and the more indicator stays hidden until the caller reports more data
        // through setHasMore.
        setCanMoveUp(false);

        if (canMoveView instanceof CanMore) {
            ((CanMore) canMoveView).showMore(false);
        }
        refreshLoadListener.onRefreshing(refreshState, pageSize);
    }

    /**
     * The next onLoad requests this value plus one.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    public void setOnLoadComplete(boolean result) {

        loadProgressBar.setVisibility(View.INVISIBLE);
        // The toast appears only for pages after the first, and only when result is true.
        if (currentPage > 1 && result) {
            ToastUtils.showToastRes(R.string.nomore);
        }
        super.setOnLoadComplete(result);
    }


    public void setOnMoveListener(OnMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    public void setOnTopChangeListener(TopRefreshChangListener topChangeListener) {
        this.topChangeListener = topChangeListener;
    }

    public interface TopRefreshChangListener {

        public void onChange(int topReal);
    }

    public interface OnMoveListener {
        public void onMoveDown(float max);

        public void onMoveUp(float max);
    }

    public interface OnRefreshLoadListener {

        public void onRefreshing(int pageIdx, int pageSize);

        public void onLoading(int pageIdx, int pageSize);
    }

    public void setPageInfoView(View view) {

        // Only the first view passed in is attached, and later calls are ignored. It is added to
        // the first child, which is cast to RelativeLayout, aligned to the bottom of
        // R.id.layout_pl, centered horizontally and raised 10 dp.
        if (pageInfoView == null) {
            pageInfoView = view;
            // Starts transparent, so the view's own fade logic decides when it appears.
            pageInfoView.setAlpha(0);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.layout_pl);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params.bottomMargin = DensityUtils.dp2px(10);
            ((RelativeLayout)getChildAt(0)).addView(pageInfoView, params);
        }
    }

    public void setRefreshLoadListener(OnRefreshLoadListener onRefreshLoadListener) {

        this.refreshLoadListener = onRefreshLoadListener;
    }
}
