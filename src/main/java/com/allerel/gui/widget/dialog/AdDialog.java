/*
 * Shows an advertisement image inside a DialogGeneral, centred in its parent, and the dialog opens
 * itself from the constructor when the AdBean has a non-empty image. Tapping the close view only
 * dismisses. Tapping the image dismisses and then passes the ad's action to
 * GeneralClickAction.switchPage.
 */
package com.allerel.gui.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.base.common.gui.widget.UrlImageView;
import com.base.common.tools.DensityUtils;
import com.base.framework.DeviceUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.allerel.R;
import com.allerel.gui.fragment.GeneralClickAction;
import com.allerel.obj.AdBean;

/**
 * @Description: 广告弹框
 */
public class AdDialog extends DialogGeneral {

	private AdBean adBean;
	public AdDialog(Context context, AdBean ad) {
		super(context);
		this.adBean = ad;
		showAd();
	}
	
	private void showAd() {
		// A null bean or an empty image URL returns before show(), so the dialog is built but
		// never displayed.
		if (adBean == null || TextUtils.isEmpty(adBean.getAdImage()))
			return;
		View view = getViewContent();
		// The cast requires the parent of the content view that DialogGeneral supplies to be a
		// LinearLayout.
		LinearLayout content = (LinearLayout) view.getParent();
		content.setGravity(Gravity.CENTER);
		UrlImageView imgAd = (UrlImageView) view.findViewById(R.id.imgMain);
		// The target width is the screen width minus 100dp, e.g. 1080 - 300 = 780 pixels at 3x
		// density, and the height is passed as 0.
		imgAd.setSizedUrl(DeviceUtils.getScreenWidth(getContext()) - DensityUtils.dpToPx(100), 0, adBean.getAdImage());
		view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				dismiss();
			}
		});
		view.findViewById(R.id.imgMain).setOnClickListener(new View.OnClickListener() {
			
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				dismiss();
				GeneralClickAction.switchPage(adBean.getAction(), getContext());
			}
		});
		show();
	}

	@Override
	protected View getContentView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		return inflater.inflate(R.layout.dialog_ad, null);
	}

}
