/*
 * Plain holder for one pager page: its source, its position, and the image or video view currently
 * created for it, which the pager adapter fills in and clears.
 */
package com.base.common.gui.widget;

import cn.jzvd.JZVideoPlayerStandard;

import com.facebook.drawee.view.SimpleDraweeView;

public class FlipperImageView {
    public int position;
    public PicSrc picSource;
    public SimpleDraweeView imageView;
    public JZVideoPlayerStandard videoView;
    public String imageUrl;
    public int placeholderRes;

    public FlipperImageView() {
    }

    public interface PicSrc {
        boolean isVideo();

        String getSrc();

        String getVideoSrc();
    }
}
