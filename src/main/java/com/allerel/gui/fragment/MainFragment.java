/*
 * Shows the app's start screen and rotates the ad image it displays. The constructor reads a
 * cached ad URL from the "other_share" preferences, and that choice (hasAd) then decides the
 * layout, the transition animations and whether the fade-in in onViewCreated runs. Ten seconds
 * after the content view is built, a request to the startup URL returns the current ad URL. If
 * that URL is new, its image is downloaded into a detached ImageView and the URL is saved only
 * after the download completes. Any MainFragment constructed after that shows the new ad.
 */
package com.allerel.gui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.base.common.ImageLoader;
import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.tools.NetUtils;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.net.ObjectContainer;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.allerel.ApplicationEx;
import com.allerel.R;
import com.allerel.callback.SessionCallback;
import com.allerel.manager.ApiUrls;

public class MainFragment extends BaseFragment {
    private ImageView adImageView;
    private ImageView adLoadedImageView;
    private boolean hasAd = false;
    private String adUrl;

    public MainFragment() {
        // Runs at construction, before any view exists, so hasAd is fixed for this instance's
        // whole lifetime. A missing key gives null, which TextUtils.isEmpty treats like an empty
        // string, so hasAd stays false. An exception while reading the preferences is printed and
        // also leaves hasAd false.
        try {
            String adUrl = ApplicationEx.getApplication().getSharedPreferences("other_share",
                    Context.MODE_PRIVATE).
                    getString("ad_url",null);
            if(!TextUtils.isEmpty(adUrl)){
                this.adUrl = adUrl;
                hasAd = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected boolean postLazyLoad() {
        return false;
    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        // With a cached URL the fm_main_1 layout is used and its img1 view is filled from that
        // URL; without one the plain fm_main layout is used and adImageView stays null.
        if(hasAd) {
            v = inflater.inflate(R.layout.fragment_main_1, null);
            adImageView = (ImageView) v.findViewById(R.id.img1);
            ImageLoader.getInstance().display(getHostActivity(), adImageView, adUrl, null,
                    false);
        }else{
            v = inflater.inflate(R.layout.fragment_main, null);
        }
        // Fetch the current ad url later and cache it once the image has been loaded
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This fires 10000 ms after createContentView, whether or not a cached ad exists;
                // getShowResError returning false tells the callback not to report error
                // responses.
                NetUtils.newGetter(ApplicationEx.getApplication()).send(ApiUrls.startupUrl, new SessionCallback() {
                    @Override
                    public boolean getShowResError() {
                        return false;
                    }

                    @Override
                    protected void onSuccess(final ObjectContainer data) {
                        final String url = data.getDataString();
                        if(!TextUtils.isEmpty(url)){
                            // The fetched URL is compared with the one cached at construction, so
                            // an unchanged ad is neither downloaded again nor written back to the
                            // preferences.
                            if(!url.equals(adUrl)){
                                // The ImageView is never attached to a layout; it only gives the
                                // loader a target, so the image is fetched without being shown.
                                adLoadedImageView = new ImageView(getHostActivity());
                                ImageLoader.getInstance().display(adLoadedImageView,getHostActivity(),url,new BitmapLoadCallBack<ImageView>(){
                                    @Override
                                    public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                                        // The URL is stored only after its image has loaded, so
                                        // the preference never points at an ad whose download has
                                        // not finished. commit() writes synchronously.
                                        ApplicationEx.getApplication().getSharedPreferences("other_share",
                                                Context.MODE_PRIVATE).
                                                edit().putString("ad_url",url).commit();
                                    }

                                    // On failure nothing is saved, and the previously cached URL
                                    // remains the one read by the next constructor.
                                    @Override
                                    public void onLoadFailed(ImageView container, String uri, Drawable drawable) {

                                    }
                                });
                            }
                        }
                    }
                });
            }
        }, 10000);
        return new RefreshLoadLayout(hostContext, null, v, null, null, null);
    }

    @Override
    public int getEnterAnim() {
        // All four transition methods return anim_no when an ad is shown and the alpha fades
        // otherwise. This leaves start_ad in onViewCreated as the only visible animation for the
        // ad screen.
        return hasAd?(R.anim.anim_no):R.anim.alpha_in;
    }

    @Override
    public int getExitAnim() {
        return hasAd?(R.anim.anim_no):R.anim.alpha_out;
    }

    @Override
    public int getPopEnterAnim() {
        return hasAd?(R.anim.anim_no):R.anim.alpha_in;
    }

    @Override
    public int getPopExitAnim() {
        return hasAd?(R.anim.anim_no):R.anim.alpha_out;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This relies on createContentView having assigned adImageView; both branches read the
        // same hasAd, so the view is non-null whenever this runs.
        if(hasAd){
            Animation alphaAnimation = AnimationUtils.loadAnimation(getContext(),R.anim.start_ad);
            adImageView.startAnimation(alphaAnimation);
        }
    }
}
