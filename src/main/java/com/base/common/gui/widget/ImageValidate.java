/*
 * Shows a verification image fetched in two steps: a GET to imageUrl returns a token and an image
 * URL, then that image is loaded into this view with animated loading and failure drawables. While
 * a request runs the click listener is removed. It is restored on success or on any failure, so a
 * tap retries. getImgId hands out the current token once and at once starts fetching a new image.
 */
package com.base.common.gui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;

import com.base.common.AbsNetRequestCallback;
import com.base.common.ImageLoader;
import com.base.common.R;
import com.base.common.tools.NetUtils;
import com.base.common.tools.ToastUtils;
import com.base.framework.net.AbstractBaseObj;
import com.base.framework.net.ObjectContainer;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;

public class ImageValidate extends ImageView implements OnClickListener {

	private String token;
	private String imageUrl;
	private AnimationDrawable loadingDrawable;
	private EditText editText;

	/**
	 * Taken from the shared loader config with cloneNew, then given this view's loading and
	 * failure drawables in the constructor.
	 */
	private BitmapDisplayConfig displayConfig = ImageLoader.getInstance().getDisplayConfig().cloneNew();
	private Drawable failDrawable;

	public ImageValidate(Context context) {
		this(context, null);
	}

	public ImageValidate(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImageValidate(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnClickListener(this);
		failDrawable = getResources().getDrawable(R.mipmap.ic_fail);
		loadingDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.img_load);
		displayConfig.setLoadingDrawable(loadingDrawable);
		displayConfig.setLoadFailedDrawable(failDrawable);
	}

	/**
	 * Result shape read in onSuccess: token is kept for getImgId and url is the image to display.
	 */
	class Temp extends AbstractBaseObj {
		String token;
		String url;

	}

	/**
	 * Ends a load attempt: stops the animation, shows the failure icon and restores tap to retry.
	 */
	private void showFailure() {
		loadingDrawable.stop();
		setImageResource(R.mipmap.ic_fail);
		setOnClickListener(this);
	}

	private void getImg() {
		if (TextUtils.isEmpty(imageUrl)) {
			return;
		}

		// With no click listener, taps cannot start another request while this one runs.
		setOnClickListener(null);
		setImageDrawable(loadingDrawable);
		loadingDrawable.start();
		NetUtils.newGetter(getContext()).send(imageUrl, new AbsNetRequestCallback() {

			@Override
			protected Class getClassT() {
				return Temp.class;
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);

				showFailure();
			}

			@Override
			protected void onResError(String code, String msg) {
				super.onResError(code, msg);

				showFailure();
			}

			@Override
			protected void onSessionFail(String msg) {
				super.onSessionFail(msg);

				showFailure();
			}

			@Override
			protected void onSuccess(ObjectContainer objectContainer) {
				// With no values a toast appears and the failure state is shown.
				if (objectContainer.getValues().size() > 0) {
					Temp temp = (Temp) objectContainer.getValues().get(0);
					ImageValidate.this.token = temp.token;
					ImageLoader.getInstance().getBitmapUtils(ImageValidate.this.getContext()).display(ImageValidate.this, temp.url, displayConfig,
							new BitmapLoadCallBack<ImageView>() {
								@Override
								public void onLoadCompleted(ImageView container, String url, Bitmap bitmap, BitmapDisplayConfig config,
															BitmapLoadFrom from) {
									// After the bitmap is set, the animation stops and taps
									// refresh again.
									setBitmap(container, bitmap);
									loadingDrawable.stop();
									ImageValidate.this.setOnClickListener(ImageValidate.this);
								}

								@Override
								public void onLoadFailed(ImageView container, String url, Drawable drawable) {
									showFailure();
								}
							});
				} else {
					ToastUtils.showToast("获取验证码失败");
					showFailure();
				}
			}

		});
	}

	/**
	 * 获取token
	 * 
	 */
	public void refresh() {
		// Clearing the token first means getImgId returns null until a new response arrives; with
		// an empty imageUrl, getImg returns and the current image stays.
		token = null;
		if (editText != null)
			editText.setText("");
		getImg();
	}

	/**
	 * 
	 * 获取验证码的ID
	 */
	public String getImgId() {
		// Returns the token and then starts a new fetch, so each token is handed out once: a
		// second call right after returns null.
		String temp = token;
		refresh();
		return temp;
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		refresh();
	}

	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	public void setUrl(String url) {
		// Setting the URL starts the first fetch at once through refresh.
		this.imageUrl = url;
		refresh();
	}

}
