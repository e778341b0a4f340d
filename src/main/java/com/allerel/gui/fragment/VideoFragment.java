/*
 * Plays the video at the "videoUrl" argument in a loop and closes itself when tapped, by popping
 * the top fragment. onAttach must run before createContentView so the URL is available. Without a
 * URL the layout is shown with no playback and no tap handler.
 */
package com.allerel.gui.fragment;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.base.common.gui.widget.RefreshLoadLayout;
import com.base.framework.gui.fragment.FragmentManager;
import com.base.framework.gui.widget.AbsRefreshLoadLayout;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.allerel.R;

public class VideoFragment extends BaseFragment
{
	private String videoUrl;

	@Override
	protected AbsRefreshLoadLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		FrameLayout layout= (FrameLayout) inflater.inflate(R.layout.fragment_video,null);

		final VideoView videoView=(VideoView)layout. findViewById(R.id.videoView);

		// With no URL the fragment shows an idle view that a tap does not close.
		if(videoUrl!=null)
		{
			videoView.setVideoURI(Uri.parse(videoUrl));
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				@Override
				public void onPrepared(MediaPlayer mediaPlayer)
				{
					// Looping is set once the player is prepared, so the clip repeats on its own
					// after the first pass.
					mediaPlayer.start();
					mediaPlayer.setLooping(true);
				}
			});
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mediaPlayer)
				{
					// If playback still reaches completion, the URI is loaded again and playback
					// restarts, giving a second way to loop.
					videoView.setVideoURI(Uri.parse(videoUrl));
					videoView.start();
				}
			});
			layout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				@Instrumented
				public void onClick(View v)
				{
					VdsAgent.onClick(this, v);
					FragmentManager.getInstance().popTopFragment();
				}
			});
			// Called before preparation finishes; VideoView only records the request and begins
			// playing once the player is prepared.
			videoView.start();
		}

		return new RefreshLoadLayout(hostContext,null,layout,null,null,null);
	}

	@Override
	protected boolean postLazyLoad()
	{
		return false;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		Bundle bundle=getArguments();
		if(bundle!=null)
		{
			videoUrl=bundle.getString("videoUrl",null);
		}
	}
}
