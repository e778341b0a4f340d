/*
 * Loads images into ImageView widgets through one shared xUtils BitmapUtils, picking the source by
 * the form of the URL string. Every display overload passes through to displayImage. displayImage
 * first settles a placeholder bitmap, then sizes a cloned config to the view and sends the URL to
 * network, content-provider, asset or file loading. showBitmap is the common sink and can round
 * the bitmap with a border. The BitmapUtils and the default config are built lazily on first use
 * and shared by all later calls, and loadLocalBitmap decodes files that are already in
 * BitmapUtils' disk cache.
 */
package com.base.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.base.common.tools.BitmapHelper;
import com.base.framework.DeviceUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class ImageLoader {

	/**
	 * Double-checked locking; volatile makes other threads see a fully built instance once the
	 * reference is non-null.
	 */
	private static volatile ImageLoader	instance;
	/**
	 * Built by the first getBitmapUtils call with that call's context; contexts passed in later
	 * calls are ignored.
	 */
	private BitmapUtils					bitmapUtils;
	private BitmapDisplayConfig			displayConfig;
	/**
	 * Held weakly so the placeholder taken from a config's loading drawable can be reclaimed, and
	 * it is fetched again once cleared.
	 */
	private WeakReference<Bitmap>		cachedBitmap;

	public static ImageLoader getInstance() {
		if (instance == null) {
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ImageLoader();
				}
			}
		}
		return instance;
	};

	/**
	 * Tries remoteId as the disk-cache key, then the same key with a fixed suffix appended, and
	 * decodes the first file that exists. Otherwise it decodes failedId, or returns null when
	 * failedId is 0; an empty remoteId goes straight to that fallback.
	 */
	public Bitmap loadLocalBitmap(Context context, String remoteId, int failedId) {
		if (!TextUtils.isEmpty(remoteId)) {
			File mem = getBitmapUtils(context).getBitmapFileFromDiskCache(remoteId);
			if (mem == null || !mem.exists()) {
				mem = getBitmapUtils(context).getBitmapFileFromDiskCache(remoteId + "?imageMogr2/thumbnail/600");
			}
			if (mem != null && mem.exists()) {
				Bitmap bmp = BitmapFactory.decodeFile(mem.getAbsolutePath());
				return bmp;
			}
		}
		return failedId != 0 ? BitmapFactory.decodeResource(context.getResources(),
				failedId) : null;
	}

	public BitmapUtils getBitmapUtils(Context context) {
		if (bitmapUtils == null) {
			// One fortieth of the heap limit, e.g. a 256 MB max heap gives 6,710,886 bytes.
			final int memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 40);
			bitmapUtils = new BitmapUtils(context,
					DeviceUtils.getAppDir(context, "image"), memCacheSize);
		}
		return bitmapUtils;
	}

	public void display(Context context, ImageView view, String url, Bitmap loadingBitmap,
			boolean isRound) {
		display(context, view, url, loadingBitmap, isRound, getDisplayConfig());
	}

	public void display(Context context, ImageView view, String url, Bitmap loadingBitmap,
			boolean isRound, BitmapDisplayConfig config) {
		display(context, view, url, loadingBitmap, isRound, config, true);
	}

	public void display(Context context, final ImageView view, String url, Bitmap loadingBitmap,
			boolean isRound, BitmapDisplayConfig config, boolean showInLocal) {
		display(context, view, url, loadingBitmap, isRound, config, showInLocal, 0);
	}

	public void display(Context context, final ImageView view, String url, Bitmap loadingBitmap,
			boolean isRound, BitmapDisplayConfig config, boolean showInLocal, int localBitmapId) {
		displayImage(context, view, url, loadingBitmap, isRound, config, showInLocal, localBitmapId, 0, 0);
	}

	/**
	 * The placeholder comes from loadingBitmap first, then from the localBitmapId resource, then
	 * from the config's loading drawable.
	 */
	public void displayImage(Context context, final ImageView view, String url, Bitmap loadingBitmap,
			boolean isRound, BitmapDisplayConfig config, boolean showInLocal, int localBitmapId, int bodyWidth, int bodyColor) {
		if (view != null) {
			Bitmap loadingbitmap = loadingBitmap;
			if (loadingbitmap == null && localBitmapId != 0) {
				loadingbitmap = BitmapFactory.decodeResource(context.getResources(), localBitmapId);
			}
			if (loadingbitmap == null && config != null) {
				if (config.getLoadingDrawable() instanceof BitmapDrawable) {
					// The cache is shared by all calls, so while it lives, the bitmap from the
					// first config seen is reused even when a later call passes a different
					// config.
					if (cachedBitmap == null || cachedBitmap.get() == null) {
						cachedBitmap = new WeakReference<Bitmap>(
								((BitmapDrawable) config.getLoadingDrawable()).getBitmap());
					}
					loadingbitmap = cachedBitmap.get();
				}
			}
			if (loadingbitmap != null && config != null) {
				if (isRound) {
					// Cloning keeps the caller's config, possibly the shared default, from getting
					// the rounded drawables.
					config = config.cloneNew();
					BitmapDrawable drawable = new BitmapDrawable(
							BitmapHelper.roundBitmapWithBorder(loadingbitmap, bodyWidth, bodyColor));
					config.setLoadFailedDrawable(drawable);
					config.setLoadingDrawable(drawable);
				}
			}
			final Bitmap loadingbmp = loadingbitmap;
			// The view-sized clone is used only when the view is already measured, e.g. a 200x120
			// view caps decoding at 200x120.
			final BitmapDisplayConfig displayConfig = (config != null && view.getWidth() > 0
					&& view.getHeight() > 0)
					? config.cloneNew() : null;
			if (displayConfig != null) {
				int maxWidth = view.getWidth() * 1;
				int maxHeight = view.getHeight() * 1;
				displayConfig.setBitmapMaxSize(new BitmapSize(maxWidth, maxHeight));
			} else if (config != null) {
				config = config.cloneNew();
				config.setBitmapMaxSize(new BitmapSize(0, 0));
				config.setShowOriginal(true);
			}
			// A null or empty url shows the placeholder straight away, and a null placeholder
			// clears the view.
			if (TextUtils.isEmpty(url)) {
				showBitmap(view, loadingbmp, isRound, bodyWidth, bodyColor);
			} else {
				BitmapUtils bitmapUtil = ImageLoader.getInstance().getBitmapUtils(context);
				// The check is contains, not startsWith, so the scheme may appear anywhere in the
				// string.
				if (url.contains("http://") || url.contains("https://")) {
					// A final copy so onLoadFailed can reach the loading drawable of the config
					// that was actually used.
					final BitmapDisplayConfig config_ = displayConfig != null ? displayConfig : config;
					bitmapUtil.display(view, url, displayConfig != null ? displayConfig : config,
							new BitmapLoadCallBack<ImageView>() {

								@Override
								public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
										BitmapDisplayConfig config, BitmapLoadFrom from) {
									// The result goes through showBitmap so rounding is applied
									// after the download.
									showBitmap(container, bitmap, isRound, bodyWidth, bodyColor);
								}

								@Override
								public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
									// On failure the config's loading bitmap is shown, which is
									// the rounded one if isRound replaced it above; otherwise the
									// view is left untouched here.
									if (config_ != null) {
										if (config_.getLoadingDrawable() instanceof BitmapDrawable) {
											Bitmap bmp = ((BitmapDrawable) config_.getLoadingDrawable()).getBitmap();
											showBitmap(container, bmp, isRound, bodyWidth, bodyColor);
										}
									}
								}
							});
				} else if (url.startsWith("content://")) {
					// Decodes the content URI on the calling thread through MediaStore, falling
					// back to the placeholder on null or IOException.
					try {
						Bitmap bmp = MediaStore.Images.Media.getBitmap(
								context.getContentResolver(), Uri.parse(url));
						if (bmp != null) {
							showBitmap(view, bmp, isRound, bodyWidth, bodyColor);
						} else {
							showBitmap(view, loadingbmp, isRound, bodyWidth, bodyColor);
						}
					} catch (IOException e) {
						showBitmap(view, loadingbmp, isRound, bodyWidth, bodyColor);
					}
				} else if (url.contains("head")) {
					// The url is cut just after the last ".png", or else ".jpg", and prefixed,
					// e.g. "head_3.png@2x" becomes "assets/head/head_3.png", which is shown with
					// BitmapUtils' own defaults and no rounding.
					int index = url.lastIndexOf(".png");
					if (index == -1) {
						index = url.lastIndexOf(".jpg");
					}
					if (index == -1) {
						showBitmap(view, loadingbmp, isRound, bodyWidth, bodyColor);
					} else {
						url = "assets/head/" + url.substring(0, index + 4);
						bitmapUtil.display(view, url);
					}
				} else if (url.startsWith("/")) {
					// An absolute file path is loaded with the chosen config but without the
					// rounding callback.
					bitmapUtil.display(view, url, displayConfig != null ? displayConfig : config);
				} else {
					showBitmap(view, loadingbmp, isRound, bodyWidth, bodyColor);
				}
			}
		}
	}

	/**
	 * Uses the shared default config and the caller's callback, skipping placeholder and rounding
	 * handling.
	 */
	public void display(ImageView iv, Context context, String url, BitmapLoadCallBack<ImageView> back) {
		getInstance().getBitmapUtils(context).display(iv, url, getDisplayConfig(), back);
	}

	public void showBitmap(ImageView view, Bitmap bitmap, boolean isRound, int bodyWidth, int bodyColor) {
		// A null bitmap clears the view in both branches.
		if (isRound) {
			if (bitmap != null) {
				Bitmap roundbmp = BitmapHelper.roundBitmapWithBorder(bitmap, bodyWidth, bodyColor);
				view.setImageBitmap(roundbmp);
			} else {
				view.setImageBitmap(null);
			}
		} else {
			view.setImageBitmap(bitmap);
		}
	}

	/**
	 * Lazily created and shared, so changes made by a caller reach every later display that uses
	 * it.
	 */
	public BitmapDisplayConfig getDisplayConfig() {
		if (displayConfig == null) {
			displayConfig = new BitmapDisplayConfig();
		}
		return displayConfig;
	}
}
