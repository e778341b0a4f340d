// Stand-in for the xUtils library, written for this app: loads a URL, file or asset image into a view, with caches.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "BitmapUtils");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Context context;
    private final File diskCacheDir;
    private final LruCache<String, Bitmap> memoryCache;
    private final BitmapDisplayConfig defaultConfig = new BitmapDisplayConfig();
    /** The image each view waits for (main thread only), so a reused view shows only its latest. */
    private final Map<View, String> pending = new WeakHashMap<View, String>();

    /** memoryCacheSize: bytes of decoded bitmaps kept in memory. */
    public BitmapUtils(Context context, String diskCachePath, int memoryCacheSize) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        diskCacheDir = new File(diskCachePath);
        // Nothing in this folder is ever evicted, whereas xUtils bounds its disk cache by size and
        // evicts least recently used files.
        diskCacheDir.mkdirs();
        memoryCache = new LruCache<String, Bitmap>(Math.max(1, memoryCacheSize)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    private File cacheFile(String uri) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"));
            return new File(diskCacheDir, new BigInteger(1, digest).toString(16));
        } catch (Exception e) {
            return new File(diskCacheDir, String.valueOf(uri.hashCode()));
        }
    }

    /** The downloaded file of that URL, or null when it is not in the disk cache. */
    public File getBitmapFileFromDiskCache(String uri) {
        File file = cacheFile(uri);
        return file.exists() ? file : null;
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null, null);
    }

    public <T extends View> void display(T container, String uri, BitmapDisplayConfig config) {
        display(container, uri, config, null);
    }

    public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
        display(container, uri, null, callBack);
    }

    /**
     * Shows the config's loading drawable, then hands the image to the callback (by default: put
     * into the view; on failure the config's load-failed drawable).
     */
    public <T extends View> void display(final T container, final String uri, BitmapDisplayConfig config,
                                         BitmapLoadCallBack<T> callBack) {
        final BitmapDisplayConfig displayConfig = config != null ? config : defaultConfig;
        final BitmapLoadCallBack<T> loadCallBack = callBack != null ? callBack : new DefaultCallBack<T>();
        if (TextUtils.isEmpty(uri)) {
            loadCallBack.onLoadFailed(container, uri, displayConfig.getLoadFailedDrawable());
            return;
        }
        final BitmapSize size = maxSize(container, displayConfig);
        final String key = uri + "#" + size.getWidth() + "x" + size.getHeight();
        Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            pending.remove(container);
            loadCallBack.onLoadCompleted(container, uri, cached, displayConfig, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        pending.put(container, key);
        if (displayConfig.getLoadingDrawable() != null) {
            loadCallBack.setDrawable(container, displayConfig.getLoadingDrawable());
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                BitmapLoadFrom from = BitmapLoadFrom.DISK_CACHE;
                Bitmap bitmap = null;
                try {
                    File file = uri.startsWith("/") ? new File(uri) : cacheFile(uri);
                    if (!uri.startsWith("/") && !uri.startsWith("assets/") && !file.exists()) {
                        download(uri, file);
                        from = BitmapLoadFrom.URI;
                    }
                    bitmap = decode(uri, file, size);
                } catch (Exception e) {
                    Log.w("BitmapUtils", "cannot load " + uri, e);
                }
                final Bitmap result = bitmap;
                final BitmapLoadFrom loadFrom = from;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!key.equals(pending.get(container))) return; // the view shows another image now
                        pending.remove(container);
                        if (result != null) {
                            memoryCache.put(key, result);
                            loadCallBack.onLoadCompleted(container, uri, result, displayConfig, loadFrom);
                        } else {
                            loadCallBack.onLoadFailed(container, uri, displayConfig.getLoadFailedDrawable());
                        }
                    }
                });
            }
        });
    }

    /** No limit for showOriginal; else the config's size, the view's size, or the screen's. */
    private BitmapSize maxSize(View view, BitmapDisplayConfig config) {
        BitmapSize size = config.getBitmapMaxSize();
        if (config.isShowOriginal()) return new BitmapSize(0, 0);
        if (size != null && size.getWidth() > 0 && size.getHeight() > 0) return size;
        if (view.getWidth() > 0 && view.getHeight() > 0) return new BitmapSize(view.getWidth(), view.getHeight());
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new BitmapSize(metrics.widthPixels, metrics.heightPixels);
    }

    private void download(String uri, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            File part = new File(file.getPath() + ".tmp");
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            } finally {
                out.close();
                in.close();
            }
            if (!part.renameTo(file)) throw new IOException("cannot write " + file);
        } finally {
            connection.disconnect();
        }
    }

    private InputStream open(String uri, File file) throws IOException {
        return uri.startsWith("assets/") ? context.getAssets().open(uri.substring("assets/".length()))
                : new FileInputStream(file);
    }

    /** Decodes with the largest power-of-two reduction that keeps the image at least size. */
    private Bitmap decode(String uri, File file, BitmapSize size) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = open(uri, file);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        options.inSampleSize = 1;
        while (size.getWidth() > 0 && size.getHeight() > 0
                && options.outWidth / (options.inSampleSize * 2) >= size.getWidth()
                && options.outHeight / (options.inSampleSize * 2) >= size.getHeight()) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        in = open(uri, file);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private static class DefaultCallBack<T extends View> extends BitmapLoadCallBack<T> {
        @Override
        public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                                    BitmapLoadFrom from) {
            // Sets the bitmap only; xUtils' default callback also runs the config's animation.
            setBitmap(container, bitmap);
        }

        @Override
        public void onLoadFailed(T container, String uri, Drawable drawable) {
            if (drawable != null) setDrawable(container, drawable);
        }
    }
}
