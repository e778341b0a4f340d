/*
 * A Fresco drawee view that loads images from URLs or bare file paths and can resize its own
 * layout to keep the loaded image's aspect ratio. Each view that loads a non-empty url adds a weak
 * reference to itself, once, to a static registry. A named Tag records the registry position
 * current when it is first obtained, which lets clearTagImages reload the views registered from
 * that position onward and releaseTagImages blank those up to it. Static helpers find an image's
 * file in the disk cache, copy it into the public DCIM folder, and prefetch decoded images. Both
 * setImageURI overrides skip a load whose uri string matches the last one applied.
 */
package com.base.common.gui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.base.common.gui.activity.BaseApplicaton;
import com.base.common.tools.FileUtils;
import com.base.common.tools.ToastUtils;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class UrlImageView extends SimpleDraweeView {

    /**
     * Registry shared by all instances. Entries are set to null, never removed, so a Tag's stored
     * index keeps pointing at the same slot.
     */
    private static ArrayList<WeakReference<UrlImageView>> viewRefs = new ArrayList<WeakReference<UrlImageView>>();

    /**
     * Named tags, looked up by name through Tag.equals.
     */
    private static ArrayList<Tag> tags = new ArrayList<Tag>();


    public UrlImageView(Context context) {
        this(context, (AttributeSet) null);
    }

    public UrlImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UrlImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UrlImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    /**
     * Last requested size; setUrl and reload use it again.
     */
    private int imageWidth, imageHeight;

    private String url;

    /**
     * Ensures each view takes only one slot in viewRefs however many urls it loads.
     */
    private boolean registered = false;

    /**
     * Hook that receives the layout size after onImageInfoSet adjusts it; it does nothing here and
     * is meant for subclasses.
     */
    public void onSizeResolved(int width, int height) {

    }

    public void setSizedUrl(int w, int h, String url) {
        loadUrl(w, h, url, false);
    }

    public void loadUrl(int w, int h, String url, boolean animated) {
        imageWidth = w;
        imageHeight = h;
        if (!TextUtils.isEmpty(url)) {
            //释放和刷新都有可能使用到，但是tag只能添加一次
            if (!url.contains("://")) {
                url = "file://" + url;
            }
            if (!registered) {
                viewRefs.add(new WeakReference<>(this));
                registered = true;
            }
            this.url = url;
        }
        // The resizing path needs at least one positive dimension and either adjustViewBounds on
        // API 16 or later, or forceResize. Otherwise the url goes through setImageURI, which
        // ignores a repeat of the current uri.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && this.getAdjustViewBounds()||forceResize) && (w > 0 || h > 0)) {
            loadImage(url, w, h, animated);
        }
        else {
            setImageURI(url);
        }

    }

    /**
     * Lets subclasses use the resizing path whatever the API level or adjustViewBounds setting.
     */
    protected boolean forceResize;

    private void loadImage(final String imageUrl, final int imageWidth, final int imageHeight, final boolean animated) {
        // When the final image arrives, the listener resizes the layout from the requested size
        // and, for animated loads, starts the animation. Intermediate images are ignored, and a
        // failure is only logged.
        BaseControllerListener listener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo,
                                        @Nullable Animatable animatable) {
                onImageInfoSet(imageInfo, imageWidth, imageHeight);
                if (animated && animatable != null) {
                    animatable.start();
                }
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                throwable.printStackTrace();
            }
        };
        setController(
                Fresco.newDraweeControllerBuilder()
                        .setControllerListener(listener)
                        .setAutoPlayAnimations(animated)
                        .setUri(imageUrl == null ? null : Uri.parse(imageUrl))
                        .build());
    }


    /**
     * This assumes the view already has layout params. A positive w wins: for w=300 and a 600x400
     * image, the ratio is 0.5 and the height becomes 200, while the width keeps its current value.
     * Only when w is not positive does h apply: for h=100, the width becomes 150. With neither
     * positive, the params are reported and set again unchanged.
     */
    protected void onImageInfoSet(ImageInfo imageInfo, int w, int h) {
        if (imageInfo != null) {
            ViewGroup.LayoutParams params = getLayoutParams();
            int loadedHeight = imageInfo.getHeight();
            int loadedWidth = imageInfo.getWidth();

            if (w > 0) {
                params.height = (int) (loadedHeight * aspectRatio(w, loadedWidth));
            }
            else if (h > 0) {
                params.width = (int) (loadedWidth * aspectRatio(h, loadedHeight));
            }
            onSizeResolved(params.width, params.height);
            setLayoutParams(params);
        }
    }

    /**
     * Falls back to 1 when either value is not positive, so a zero image width leaves the loaded
     * height unscaled.
     */
    private float aspectRatio(int w1, int h1) {
        if (w1 > 0 && h1 > 0) {
            return w1 / (float) h1;
        }
        else {
            return 1f;
        }
    }


    /**
     * Downsamples at decode time through ResizeOptions and reuses the existing controller. It does
     * not touch the layout, the registry, url or currentUri. An empty path is ignored.
     */
    public void setResizedImage(String imagePath, int w, int h) {
        if (!TextUtils.isEmpty(imagePath)) {
            if (!imagePath.contains("://")) {
                imagePath = "file://" + imagePath;
            }
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imagePath))
                    .setResizeOptions(new ResizeOptions(w, h))
                    .build();
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                    .setOldController(getController());
            controllerBuilder.setImageRequest(request);
            setController(controllerBuilder.build());
        }
    }

    /**
     * Looks up the encoded-image cache key in the main disk cache and returns the absolute path of
     * the cached file. It returns null when the image is not cached or any exception occurs,
     * including a resource that is not file-backed.
     */
    public static String getCachePath(String imageUri) {
        String pathStr = null;
        try {
            ImageRequest request = ImageRequest.fromUri(imageUri);


            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance()
                    .getEncodedCacheKey(request, null);
            if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {
                FileBinaryResource resource = (FileBinaryResource) ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
                File storedFile = resource.getFile();
                pathStr = storedFile.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pathStr;
    }

    public static void saveImageToGallery(final Handler handler, String imagePath) {
        final String cachePath = getCachePath(imagePath);

        // Only images already in the disk cache can be saved. Anything else shows a toast and
        // returns.
        if (cachePath == null || !new File(cachePath).exists()) {
            ToastUtils.showToast("图片在在下载!请图片显示完整过后再保存!");
            return;
        }
        File file = new File(cachePath);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (dir == null) {
            ToastUtils.showToast("存储卡不可用!");
            return;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final String name = file.getName();
        // Dots are removed and .jpg is appended, so a cached file named abc.cnt is saved as
        // abccnt.jpg.
        final String fname = name.replace(".", "") + ".jpg";
        final String newPath = new File(dir, "Camera/" + fname)
                .getAbsolutePath();
        // Saving the same cached file again is a no-op, because the target name comes only from
        // the cache file name.
        if (new File(newPath).exists()) {
            ToastUtils.showToast("图片已保存");
            return;
        }
        // The copy runs on a new thread. The handler carries the result toast back, so it should
        // belong to a thread that can show toasts.
        new Thread(new Runnable() {

            @Override
            public void run() {

                boolean isOk = FileUtils.copyFile(newPath, cachePath);
                try {
                    MediaStore.Images.Media.insertImage(BaseApplicaton.getApplication().getContentResolver(), (Bitmap) null, fname, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Asks the media scanner to index the new path whether or not the copy succeeded.
                BaseApplicaton.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + newPath)));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isOk) {
                            ToastUtils.showToast("已保存到相册!");
                        }
                        else {
                            ToastUtils.showToast("保存失败");
                        }
                    }
                });
            }

        }).start();

    }

    /**
     * Blanks every live view from the tag's position down to the first registered one. Setting the
     * uri to null also clears currentUri, so a later load of the same url is not skipped. A null
     * tag does nothing.
     */
    public static void releaseTagImages(final Tag tag) {
        if (tag != null) {
            // walk back from the tag's position, never past the last registered view
            int n = tag.index;
            if (viewRefs.size() - 1 < n)
            {
                n = viewRefs.size() - 1;
            }

            for (int i = n; i >= 0; i--) {
                WeakReference<UrlImageView> ref = viewRefs.get(i);
                if (ref != null) {
                    if (ref.get() == null) {
                        viewRefs.set(i, null);
                    }
                    else {
                        (ref.get()).setImageURI((String) null);
                    }
                }
            }
            // Evicts decoded images from Fresco's memory caches after the views are blanked.
            Fresco.getImagePipeline().clearMemoryCaches();
        }
    }


    /**
     * 预加载图片
     */
    public static void prefetchImage(final String imageUrl, Context context, BaseBitmapDataSubscriber dataSubscriber) {
        // An empty url does nothing. Without a subscriber the fetch still starts, but nothing
        // observes its result. CallerThreadExecutor delivers callbacks on whichever thread
        // completes the data source.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(imageUrl))
                    .setProgressiveRenderingEnabled(true)
                    .build();
            DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, context);
            if (dataSubscriber != null) {
                dataSource.subscribe(dataSubscriber, CallerThreadExecutor.getInstance());
            }

        }
    }

    /**
     * A name plus a snapshot of a position in viewRefs.
     */
    public static class Tag {
        String tag;
        int index;

        Tag(String tag) {
            this.tag = tag;
            // -1 when no view has registered yet; in that case the release walk covers nothing and
            // the clear walk covers every slot.
            index = viewRefs.size() - 1;
        }

        /**
         * Matches another Tag with the same name, or a String equal to the name, which is what
         * indexOf and remove on tags rely on.
         */
        @Override
        public boolean equals(Object object) {
            if (object instanceof Tag) {
                Tag _tag = (Tag) object;
                return tag.equals(_tag.tag);

            }
            else if (object instanceof String) {
                return object.equals(tag);
            }

            return false;

        }

        /**
         * Moves the tag's position to the newest registered view.
         */
        public void refreshIndex() {
            this.index = viewRefs.size() - 1;
        }

    }

    /**
     * Returns the stored Tag for a name, keeping its first index, or registers a new one at the
     * current registry position. An empty name returns null.
     */
    public static Tag obtainTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        Tag ret_Tag = new Tag(tag);
        int index = tags.indexOf(ret_Tag);
        if (index < 0) {
            tags.add(new Tag(tag));
            index = tags.size() - 1;
        }

        return tags.get(index);
    }

    /**
     * On the plain path this restarts loading only if currentUri differs from url, for example
     * after releaseTagImages set it to null. The resizing path always builds a new controller.
     */
    private void reload() {
        setUrl(url);
    }

    /**
     * Empty or unregistered names are ignored.
     */
    public static void clearTagImages(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        Tag tt = new Tag(tag);
        int index = tags.indexOf(tt);
        if (index < 0) {
            return;
        }
        Tag t = tags.get(index);
        // Walks from the newest registration down to the tag's index. Live views reload and
        // collected ones become null slots, so every tag's index keeps pointing at its slot.
        for (int i = viewRefs.size() - 1; i >= 0 && i >= t.index; i--) {
            WeakReference<UrlImageView> ref = viewRefs.get(i);
            if (ref != null) {
                if (ref.get() == null) {
                    viewRefs.set(i, null);
                }
                else {
                    (ref.get()).reload();
                }
            }
        }
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    /**
     * Forgets the tag by name only; the views it covered stay registered.
     */
    public static void removeTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            Tag tag1 = new Tag(tag);
            tags.remove(tag1);
            Fresco.getImagePipeline().clearMemoryCaches();
        }
    }

    /**
     * The last uri string handed to the superclass, used to drop repeated loads.
     */
    private String currentUri;

    /**
     * A null uri always passes through and clears currentUri; a non-null uri matching currentUri
     * is dropped.
     */
    @Override
    public void setImageURI(Uri uri) {

        if (uri != null) {
            if (TextUtils.equals(uri.toString(), currentUri)) {
                return;
            }
            else {
                currentUri = uri.toString();
            }
        }
        else {
            currentUri = null;
        }

        super.setImageURI(uri);
    }

    @Override
    public void setImageURI(String uri) {
        // TextUtils.equals treats two nulls as equal, so a second null in a row is dropped here.
        if (TextUtils.equals(uri, currentUri)) {
            return;
        }
        currentUri = uri;
        super.setImageURI(uri);
    }


    /**
     * Loads a new url at the size from the last load request.
     */
    public void setUrl(String imgUrl) {
        setSizedUrl(imageWidth, imageHeight, imgUrl);
    }


}
