/*
 * Shows a swipeable banner of pages inside a FlipperView and flips it automatically on ticks from
 * CuntDownHelper. setImages, which setBanner and setBannerUrls also call, builds one
 * FlipperImageView per source, installs a new pager adapter and registers for ticks. After that,
 * upDate advances one page every sixth tick and wraps back to the first page. Touching the banner
 * stops ticks until the finger lifts, and pause and resume unregister and re-register the view.
 * Auto-flipping skips any tick where the current page's video player is in use.
 */
package com.allerel.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.base.common.gui.widget.FlipperImageView;
import com.base.common.gui.widget.FlipperImageViewPagerAdapter;
import com.base.common.gui.widget.FlipperView;
import com.base.common.help.CuntDownHelper;
import com.base.framework.gui.fragment.AbsFragment;
import com.facebook.drawee.drawable.ScalingUtils;
import com.allerel.R;
import com.allerel.obj.AppHome;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends FrameLayout implements CuntDownHelper.CuntDownCallBack {
    private FlipperView flipperView;
    private FlipperImageViewPagerAdapter pagerAdapter;
    private AbsFragment fragment;
    /**
     * List positions match pager positions; upDate and getCurrentFlipperImageView both index this
     * list with the pager's current item.
     */
    private List<FlipperImageView> flipperImageViews = new ArrayList<>();
    private setOnBannerItemClickListener onBannerItemClickListener;
    /**
     * Ticks since the last touch release. It is reset to 0 on release so the next auto-flip comes
     * a full six ticks after the user lets go.
     */
    private int tickCount;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the explicit params below (full width, banner_height tall)
        // apply when it is added.
        flipperView = (FlipperView) inflater.inflate(R.layout.layout_banner, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.banner_height));
        addView(flipperView, layoutParams);
    }

    public void pause() {
        // Stops auto-flipping, then ends any playing video. resume only re-registers, so video
        // playback is not restarted.
        CuntDownHelper.unregister(this);
        stopPlayback();
    }

    public void setImages(List<Object> listItemImagePath, ImageView.ScaleType scaleType) {
        // Null or empty input leaves the existing pages, adapter and tick registration as they
        // were.
        if (listItemImagePath == null || listItemImagePath.isEmpty()) {
            return;
        }

        flipperImageViews.clear();
        for (Object url : listItemImagePath) {
            FlipperImageView flipperImageView = new FlipperImageView();
            // Each source's toString becomes the image URL. Sources that are PicSrc are also kept
            // as picSource, which canScroll checks.
            flipperImageView.imageUrl = url.toString();
            if (url instanceof FlipperImageView.PicSrc) {
                flipperImageView.picSource = (FlipperImageView.PicSrc) url;
            }
            flipperImageViews.add(flipperImageView);
        }

        // A new adapter on every call. The click listener field is read at tap time, so a listener
        // set later still receives taps.
        pagerAdapter = new FlipperImageViewPagerAdapter(getContext(), flipperImageViews, new FlipperImageViewPagerAdapter.OnClickListener() {
            @Override
            public void onClick(FlipperImageView flipperImageView) {
                if (onBannerItemClickListener != null) {
                    onBannerItemClickListener.onBannerItemClick(flipperImageView);
                }
            }
        }, R.mipmap.bg_loading, ScalingUtils.ScaleType.CENTER_CROP);
        pagerAdapter.setScaleType(scaleType);
        flipperView.setPagerAdapter(pagerAdapter);
        CuntDownHelper.register(this);
    }

    public void resume() {
        CuntDownHelper.register(this);
    }

    public void stopPlayback() {
        FlipperImageView flipperImageView = getCurrentFlipperImageView();
        // Completes the current page's video only when its player is in use, then releases all
        // JZVideoPlayer instances.
        if (flipperImageView != null && FlipperImageViewPagerAdapter.isPlayerInUse(flipperImageView.videoView)) {
            flipperImageView.videoView.onCompletion();
        }

        JZVideoPlayer.releaseAllVideos();
    }

    /**
     * Returns false only when the current page has a picSource and
     * JZVideoPlayerStandard.backPress() returns true; in every other case it returns true.
     */
    public boolean canScroll() {
        FlipperImageView flipperImageView = getCurrentFlipperImageView();
        if (flipperImageView != null) {
            if (flipperImageView.picSource != null) {
                if (JZVideoPlayerStandard.backPress()) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A press stops ticks so the page does not flip under the finger. Release or cancel
        // restarts them with the counter reset.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            CuntDownHelper.unregister(this);
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            tickCount = 0;
            CuntDownHelper.register(this);
        }

        // The event is always passed on, so pager swipes and page clicks still work.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void upDate() {
        tickCount++;
        // With no adapter or no pages there is nothing to flip, so the view stops listening until
        // setImages or resume registers it again.
        if (pagerAdapter == null || pagerAdapter.getCount() == 0 || flipperView == null) {
            CuntDownHelper.unregister(this);
            return;
        }

        // flip to the next page every sixth tick
        if (tickCount % 6 != 0) {
            return;
        }

        // With 3 pages, current item 2 gives index 3, which is >= 3 and wraps to 0.
        int index = flipperView.getFlipperContainer().getCurrentItem() + 1;
        if (index >= pagerAdapter.getCount()) {
            index = 0;
        }

        // While the current page's player is in use the banner stays put. The tick is still used
        // up, so the next try comes six ticks later.
        if (!flipperImageViews.isEmpty() && FlipperImageViewPagerAdapter.isPlayerInUse(flipperImageViews.get(flipperView.getFlipperContainer().getCurrentItem()).videoView)) {
            return;
        }

        if (index == 0) {
            pagerAdapter.loadFirst();
        }

        flipperView.setCurrentPage(index, true);
    }

    @Override
    public boolean isVisible() {
        if (fragment != null) {
            return fragment.isResumed();
        }

        return true;
    }

    public FlipperImageView getCurrentFlipperImageView() {
        // Returns null before any pages are built; otherwise the pager's current item must be a
        // valid index into the list.
        if (flipperImageViews != null && flipperImageViews.size() > 0) {
            return flipperImageViews.get(flipperView.getFlipperContainer().getCurrentItem());
        }

        return null;
    }

    public FlipperView getFlipperView() {
        return flipperView;
    }

    public FlipperImageViewPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    public void setFragment(AbsFragment fragment) {
        this.fragment = fragment;
    }

    public void setOnBannerItemClickListener(setOnBannerItemClickListener onBannerItemClickListener) {
        this.onBannerItemClickListener = onBannerItemClickListener;
    }

    public interface setOnBannerItemClickListener {
        void onBannerItemClick(FlipperImageView flipperImageView);
    }

    public void setBannerUrls(List<Object> listItemImagePath) {
        setImages(listItemImagePath, ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Each banner's getPic value becomes one page source; null or empty input is ignored.
     */
    public void setBanner(List<AppHome.Banner> banners) {
        if (banners == null || banners.isEmpty()) {
            return;
        }

        ArrayList<Object> objects = new ArrayList<>();
        for (AppHome.Banner banner : banners) {
            objects.add(banner.getPic());
        }

        setBannerUrls(objects);
    }
}
