/*
 * Shows a full-screen pager of zoomable images on a black background, with a save-to-gallery
 * action for the current page. openImages turns any list into strings and starts this fragment
 * with them under "data". onAttach reads them back, and createContentView then builds one
 * FlipperImageView per URL for the pager adapter. lazyLoad loads nothing, since every image URL
 * arrives through the arguments.
 */
package com.allerel.gui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.base.common.gui.widget.FlipperImageView;
import com.base.common.gui.widget.FlipperView;
import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.common.gui.widget.UrlImageView;
import com.base.common.tools.ListUtils;
import com.base.framework.gui.fragment.AbsFragment;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.base.framework.intent.IntentHelper;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.allerel.R;
import com.base.common.gui.widget.FlipperImageViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import me.relex.photodraweeview.PhotoDraweeView;

public class ImgFragment extends AbsFragment {
    private RefreshLoadLayout refreshLayout;
    private FlipperView flipperView;
    private ArrayList<String> imageUrls;
    private List<FlipperImageView> imageViews = new ArrayList<>();
    private FlipperImageViewPagerAdapter pagerAdapter;

    /**
     * Each element is passed on as its toString() value. A list that ListUtils.isEmpty treats as
     * empty opens nothing.
     */
    public static void openImages(ArrayList<? extends Object> images) {
        if (!ListUtils.isEmpty(images)) {
            ArrayList<String> temp = new ArrayList<>();
            for (Object image : images) {
                temp.add(image.toString());
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", temp);
            FragmentManager.getInstance().startFragment(IntentHelper.getInstance().createSingleIntent(ImgFragment.class, bundle, true), 300L);
        }
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // imageUrls is set in onAttach, which runs before the content view is created. Each URL
        // gets its own FlipperImageView, in the same order.
        for (String imageUrl : imageUrls) {
            FlipperImageView imageView = new FlipperImageView();
            imageView.imageUrl = imageUrl;
            imageViews.add(imageView);
        }
        flipperView = (FlipperView) inflater.inflate(R.layout.fragment_img, null);
        flipperView.setBackgroundColor(0xFF000000);
        // Images are centred, with bg_loading_logo as the placeholder. createImageView supplies
        // PhotoDraweeView for zooming, and disabling the fade shows each image at once.
        pagerAdapter = new FlipperImageViewPagerAdapter(hostContext, imageViews, null, R.mipmap.bg_loading_logo, ScalingUtils.ScaleType.CENTER) {
            @Override
            public SimpleDraweeView createImageView(Context context) {
                PhotoDraweeView photoDraweeView = new PhotoDraweeView(context);
                photoDraweeView.getHierarchy().setFadeDuration(0);
                return photoDraweeView;
            }
        };
        flipperView.setPagerAdapter(pagerAdapter);
        flipperView.setSaveImgShow(new FlipperView.OnSaveImageListener() {
            @Override
            public void onSave(int position) {
                // position indexes imageViews, the same list that backs the adapter, so it points
                // to the page on screen.
                FlipperImageView currentFlipperImage = imageViews.get(position);
                String url = currentFlipperImage.imageUrl;
                // The shown page's URL is saved through mainHandler.
                UrlImageView.saveImageToGallery(mainHandler, url);
            }
        });
        // Wrapped with no title view and no refresh listener.
        refreshLayout = new RefreshLoadLayout(hostContext, null, flipperView, null, null, null);
        return refreshLayout;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle arguments = getArguments();
        if (arguments != null) {
            imageUrls = (ArrayList<String>) arguments.getSerializable("data");
        }
    }
}
