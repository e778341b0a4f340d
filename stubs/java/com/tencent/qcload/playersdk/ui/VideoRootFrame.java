/**
 * Stand-in for the Tencent qcload player SDK (obfuscated; names as the app uses them): a plain
 * player that plays the first source in a VideoView with the system's media controls. It offers no
 * full-screen button, so it is never full screen.
 */
package com.tencent.qcload.playersdk.ui;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.tencent.qcload.playersdk.util.VideoInfo;

import java.util.List;

public class VideoRootFrame extends FrameLayout {

    private VideoView videoView;

    public VideoRootFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Plays the first of the sources. */
    public void b(List<VideoInfo> infos) {
        if (infos == null || infos.isEmpty()) {
            return;
        }
        if (videoView == null) {
            videoView = new VideoView(getContext());
            videoView.setMediaController(new MediaController(getContext()));
            addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        videoView.setVideoURI(Uri.parse(infos.get(0).a));
        videoView.start();
    }

    /** Whether the player is in full screen. */
    public boolean b() {
        return false;
    }

    /** There is no full-screen button, so the handler is never called. */
    public void setToggleFullScreenHandler(d handler) {
    }
}
