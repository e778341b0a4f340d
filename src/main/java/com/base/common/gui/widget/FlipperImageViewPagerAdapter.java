/*
 * Shows a list of FlipperImageView holders as pager pages, each either a video player or a drawee
 * image. instantiateItem builds the page view and stores it on the holder; destroyItem removes it
 * and either unloads the image and clears the image pipeline's memory caches or stops video
 * playback. The holder list is shared with the caller, and getItemPosition answers POSITION_NONE
 * so that a data-set change rebuilds every page.
 */
package com.base.common.gui.widget;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.picasso.Picasso;

import java.util.List;

import me.relex.photodraweeview.PhotoDraweeView;

public class FlipperImageViewPagerAdapter extends PagerAdapter {
    private final Context context;
    private List<FlipperImageView> items;
    private FlipperImageViewPagerAdapter.OnClickListener clickListener;
    private int placeholderRes;
    private ScalingUtils.ScaleType placeholderScaleType;
    private ImageView.ScaleType scaleType;

    public FlipperImageViewPagerAdapter(Context context, List<FlipperImageView> items, FlipperImageViewPagerAdapter.OnClickListener listener, int placeholderRes, ScalingUtils.ScaleType placeholderScaleType) {
        // Both scale types default to center-crop; a null placeholderScaleType argument keeps the
        // default.
        this.placeholderScaleType = ScalingUtils.ScaleType.CENTER_CROP;
        this.scaleType = android.widget.ImageView.ScaleType.CENTER_CROP;
        this.context = context;
        this.items = items;
        this.placeholderRes = placeholderRes;
        this.clickListener = listener;
        if(placeholderScaleType != null) {
            this.placeholderScaleType = placeholderScaleType;
        }

        // Each holder's position is set to its index at construction; later changes to the list do
        // not renumber holders.
        if(items != null && items.size() > 0) {
            for(int i = 0; i < items.size(); ++i) {
                items.get(i).position = i;
            }
        }

    }

    /**
     * Chooses the load call by view type: UrlImageView through setUrl, PhotoDraweeView through a
     * Uri (null for an empty url), any other drawee through setImageURI. destroyItem passes null
     * to clear the view.
     */
    private void loadImage(SimpleDraweeView imageView, String imageUrl) {
        if(imageView instanceof UrlImageView) {
            ((UrlImageView)imageView).setUrl(imageUrl);
        } else if(imageView instanceof PhotoDraweeView) {
            PhotoDraweeView photoView = (PhotoDraweeView)imageView;
            photoView.setPhotoUri(TextUtils.isEmpty(imageUrl)?null: Uri.parse(imageUrl));
        } else {
            imageView.setImageURI(imageUrl);
        }

    }

    /**
     * Returns false for a null argument. Otherwise the check runs against
     * JZVideoPlayerManager.getCurrentJzvd() in place of the given player whenever that is non-null.
     */
    public static boolean isPlayerInUse(JZVideoPlayer player) {
        if(player != null) {
            if(JZVideoPlayerManager.getCurrentJzvd() != null) {
                player = JZVideoPlayerManager.getCurrentJzvd();
            }

            if((player.currentState >= 1 && player.currentState <= 4 || player.currentScreen == 2)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Subclasses can return another drawee view; loadImage handles UrlImageView, PhotoDraweeView
     * and any other SimpleDraweeView.
     */
    public SimpleDraweeView createImageView(Context context) {
        return new UrlImageView(context);
    }

    /**
     * Reloads only the first page, and only while it has an image view.
     */
    public void loadFirst() {
        if(!this.items.isEmpty() && this.items.get(0).imageView != null) {
            this.loadImage(this.items.get(0).imageView, this.items.get(0).imageUrl);
        }

    }

    public void setScaleType(android.widget.ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Image page: detach the view, clear its picture, evict its url from the memory cache,
        // then drop the view reference so the next instantiateItem creates a fresh one.
        if(position < this.getCount() && this.items.get(position).imageView != null) {
            container.removeView(this.items.get(position).imageView);
            this.loadImage(this.items.get(position).imageView, null);
            this.items.get(position).imageView.destroyDrawingCache();
            if(!TextUtils.isEmpty(this.items.get(position).imageUrl)) {
                Fresco.getImagePipeline().evictFromMemoryCache(Uri.parse(this.items.get(position).imageUrl));
            }

            this.items.get(position).imageView = null;
            Fresco.getImagePipeline().clearMemoryCaches();
        } else if(position < this.getCount() && this.items.get(position).videoView != null) {
            FlipperImageView item = this.items.get(position);
            if(item != null && isPlayerInUse(item.videoView)) {
                item.videoView.onCompletion();
            }

            container.removeView(this.items.get(position).videoView);
            JZVideoPlayer.releaseAllVideos();
        }

    }

    @Override
    public int getCount() {
        return this.items != null?this.items.size():0;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and recreate every page on a data-set change.
        return -2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final FlipperImageView flipperImageView = this.items.get(position);
        // A null picSource or a non-video source produces an image page.
        if(flipperImageView.picSource != null && flipperImageView.picSource.isVideo()) {
            // One player is created per holder and reused on later instantiations.
            if(flipperImageView.videoView == null) {
                flipperImageView.videoView = new AlleRelVideo(container.getContext());
            }

            flipperImageView.videoView.setUp(flipperImageView.picSource.getVideoSrc(), 0, new Object[]{""});
            // The video's thumbnail comes from getSrc and is loaded into the player's thumb view.
            Picasso.with(container.getContext()).load(flipperImageView.picSource.getSrc()).into(flipperImageView.videoView.thumbImageView);
            container.addView(flipperImageView.videoView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return flipperImageView.videoView;
        } else {
            // A new image view is created on every instantiation, replacing the one destroyItem
            // dropped.
            flipperImageView.imageView = this.createImageView(container.getContext());
            flipperImageView.imageView.getHierarchy().setPlaceholderImage(this.placeholderRes, this.placeholderScaleType);
            flipperImageView.imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            flipperImageView.imageView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if(FlipperImageViewPagerAdapter.this.clickListener != null) {
                        FlipperImageViewPagerAdapter.this.clickListener.onClick(flipperImageView);
                    }

                }
            });
            SimpleDraweeView imageview = flipperImageView.imageView;
            String imageUrl = flipperImageView.imageUrl;
            int res = flipperImageView.placeholderRes;
            imageview.setScaleType(this.scaleType);
            // A url takes priority; without one, a positive per-holder placeholderRes becomes the
            // background; otherwise only the adapter-wide placeholder shows.
            if(imageUrl != null) {
                this.loadImage(imageview, imageUrl);
            } else if(res > 0) {
                imageview.setBackgroundResource(res);
            }

            container.addView(imageview, 0);
            return imageview;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Both branches of instantiateItem return the page view itself as the key, so an identity
        // comparison is enough.
        return view == object;
    }

    public interface OnClickListener {
        void onClick(FlipperImageView item);
    }
}
