/*
 * Bitmap and image-file helpers: a circular crop with an optional ring, Uri-to-path lookup, saving
 * a bitmap as JPEG, and batch shrinking of images to a width limit. compressImages clears a cache
 * folder, then compressNext walks the list one image at a time. Each step runs compressImageFile
 * on a worker thread, and a Handler posts its result back to start the next step. Output paths are
 * gathered in list order and passed to CompressImages only if every image succeeds; the first
 * failure ends the batch with failed().
 */
package com.base.common.tools;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.growingio.android.sdk.agent.VdsAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class BitmapHelper {
    /**
     * 带边框的圆图片
     */
    public static Bitmap roundBitmapWithBorder(final Bitmap bitmap, int Rim, int Color) {
        // Cuts a square whose side is the shorter edge. The square is centred horizontally for
        // wide images and taken from the top for tall ones. Example: a 200x100 bitmap gives a
        // 100x100 output with leftDS 50, so src is (50,0,150,100). A zero width or height returns
        // the input unchanged.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width == 0 || height == 0) return bitmap;
        float scale_r_x; //横向圆半径
        float scale_r_y; //纵向圆半径
        float leftDS = 0;
        float topDS = 0;
        float right;
        float bottom;
        Bitmap output;
        if (width <= height) {
            scale_r_x = width / 2;
            scale_r_y = width / 2;
            output = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
            leftDS = 0;
            topDS = 0;
            right = width;
            bottom = width;
        } else {
            scale_r_x = height / 2;
            scale_r_y = height / 2;
            output = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);
            leftDS = (width - height) / 2;
            topDS = 0;
            right = width - leftDS;
            bottom = height;
        }

        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect src = new Rect((int) leftDS, (int) topDS, (int) right, (int) bottom);
        final Rect dst = new Rect(0, 0, output.getWidth(), output.getHeight());
        RectF dstFR = new RectF(dst);
        paint.setAntiAlias(true);

        // Clears to transparent, then paints an opaque circle, a round rect whose radii are half
        // the side. The SRC_IN draw keeps bitmap pixels only where that circle was painted, so the
        // grey itself is replaced.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);

        canvas.drawRoundRect(dstFR, scale_r_x, scale_r_y, paint);

        paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        // A ring is drawn only when Rim is above 1. The rectangle is inset by half the stroke so
        // the whole stroke lies inside the bitmap; for example, Rim 6 gives an inset of 3 and a
        // ring over the outer 6 pixels.
        if (Rim > 1) {
            int rimW = Rim / 2;
            paint.setXfermode(null);
            paint.setStrokeWidth(Rim);
            paint.setColor(Color);
            paint.setStyle(Paint.Style.STROKE);
            dstFR.inset(rimW, rimW);
            canvas.drawArc(dstFR, 0, 360, false, paint);
        }
        return output;
    }

    /**
     * 通过uri地址 获取图片的路径
     */

    public static String getFilePathFromUri(Context mContext, Uri uri) {
        // A Uri with no scheme or a file scheme returns its path, and a content Uri is looked up
        // in the MediaStore DATA column. A null Uri, any other scheme, an empty cursor or a
        // missing column gives null.
        String result = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null) {
                result = uri.getPath();
            } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                result = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                Cursor cursor = mContext.getContentResolver().query(uri,
                        new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int index = cursor
                                .getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (index > -1) {
                            result = cursor.getString(index);
                        }
                    }
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Must be called on a thread with a Looper, because the Handler below binds to the calling
     * thread and every per-image result is delivered there.
     */
    public static void compressImages(final Context context, ArrayList<String> urls, final CompressImages complete, final int maxWidth, boolean showProgress) {
        final ProgressDialog progressDialog;
        if (showProgress) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("正在压缩1/" + urls.size());
            progressDialog.setCanceledOnTouchOutside(false);
        } else {
            progressDialog = null;
        }
        if (showProgress) {
            VdsAgent.showDialog(progressDialog);
        }
        // The upCache folder is deleted and recreated on every call, so files from an earlier
        // batch disappear once a new batch starts.
        String path = context.getExternalCacheDir().getPath() + "/upCache";
        File dir = new File(path);
        FileUtils.deleteDirectory(dir.getPath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final Handler handler = new Handler();
        final ArrayList<String> newPath = new ArrayList<>();
        compressNext(progressDialog, path, urls, newPath, handler, new CompressComplete() {
            @Override
            public void complete(boolean isOk) {
                if (!isOk)
                    complete.failed();
                else
                    complete.complete(newPath);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }, 0, maxWidth);

    }


    /**
     * Writes the image at path to newPath as a JPEG of quality 80. Its width is brought down to
     * maxWidth, or, when the width already fits, its height to maxHeight. Bad arguments report
     * false at once on the caller's thread; every other result is posted through handler, and
     * nothing is reported when handler is null.
     */
    public static void compressImageFile(final String path, final String newPath, final float maxWidth, final float maxHeight, final Handler handler, final CompressComplete callback) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(newPath) || (maxWidth <= 0 && maxHeight <= 0)) {
            if (callback != null) callback.complete(false);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File bfile = new File(path);
                    if (!bfile.exists()) {
                        callBack(false);
                        return;
                    }
                    File nfile = new File(newPath);
                    if (new File(newPath).exists())
                        nfile.delete();
                    if (!nfile.getParentFile().exists()) {
                        nfile.getParentFile().mkdirs();
                    }
                    // The first pass reads only the bounds, so inSampleSize can be chosen before
                    // any pixels are loaded.
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, opts);
                    opts.inJustDecodeBounds = false;
                    int w = opts.outWidth;
                    int h = opts.outHeight;
                    int size = 1;
                    // The edge over its limit is divided by that limit, and the decoder rounds the
                    // result down to a power of two. Example: 3000x2000 with maxWidth 1000 and
                    // maxHeight 0 gives size 3, decoded as 2, which yields 1500x1000; the matrix
                    // below then scales by 1000/1500 to 1000x667.
                    if ((w > h || maxHeight <= 0) && w > maxWidth && maxWidth > 0) {
                        size = (int) (opts.outWidth / maxWidth);
                    } else if ((w < h || maxWidth <= 0) && h > maxHeight && maxHeight > 0) {
                        size = (int) (opts.outHeight / maxHeight);
                    }
                    if (size <= 0)
                        size = 1;
                    opts.inSampleSize = size;

                    Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
                    //缩放图片
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    float scaleWidth = 0;
                    float scaleHeight = 0;
                    // Width wins: the height limit is applied only when no width limit is set or
                    // the width already fits.
                    if (maxWidth > 0 && maxWidth < width) {
                        scaleWidth = maxWidth / width;
                    } else if (maxHeight > 0 && maxHeight < height) {
                        scaleHeight = maxHeight / height;
                    }
                    Bitmap resizeBitmap = null;
                    Matrix matrix = null;
                    if (scaleWidth > 0) {
                        matrix = new Matrix();
                        matrix.setScale(scaleWidth, scaleWidth);
                    } else if (scaleHeight > 0) {
                        matrix = new Matrix();
                        matrix.setScale(scaleHeight, scaleHeight);
                    }
                    if (matrix != null) {
                        resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
                                height, matrix, true);
                    } else {
                        resizeBitmap = bitmap;
                    }
                    FileOutputStream fos = new FileOutputStream(nfile);
                    resizeBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                    fos.close();
                    System.gc();
                    callBack(true);
                } catch (Exception e) {
                    callBack(false);
                    e.printStackTrace();
                }

            }

            // Posts the result to the handler's thread, so compressNext and the caller's callback
            // run there and not on this worker.
            void callBack(final boolean isOk) {
                if (handler != null && callback != null)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.complete(isOk);
                        }
                    });
            }
        }).start();

    }

    /**
     * Writes a JPEG of quality 90, replacing any existing file and creating parent folders; the
     * result is true only when no exception was thrown.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String filepath) {
        boolean isSaveOk = false;
        try {
            File file = new File(filepath);
            if (file.exists())
                file.delete();
            file.getParentFile().mkdirs();
            FileOutputStream fileOutputStream = new FileOutputStream(
                    filepath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90,
                    fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            isSaveOk = true;

        } catch (Exception e) {
            isSaveOk = false;
            e.printStackTrace();
        }
        return isSaveOk;
    }

    public interface CompressImages {
        void complete(ArrayList<String> urls);

        void failed();

    }

    /**
     * Each step returns at once, and the next index starts from the previous image's callback, so
     * the stack does not grow with the list. The path is added before compression, so a failed
     * image's path is already in newPath.
     */
    private static void compressNext(final ProgressDialog progressDialog, final String path, final ArrayList<String> urls, final ArrayList<String> newPath, final Handler handler, final CompressComplete complete, final int index, final int maxWidth) {
        if (index >= urls.size()) {
            complete.complete(true);
            if (progressDialog != null)
                progressDialog.dismiss();
            return;
        }
        if (progressDialog != null) {
            progressDialog.setMessage("正在压缩" + (index + 1) + "/" + urls.size());
        }
        // If the dialog has been dismissed, the batch stops here and neither complete nor failed
        // is called.
        if (progressDialog != null && !progressDialog.isShowing()) {
            return;
        }
        File file = new File(urls.get(index));
        // The output path is recorded before compression, so newPath matches the urls order. The
        // output name is the batch index followed by the source file name.
        String outPath = path + "/" + index + "_" + file.getName();
        newPath.add(outPath);
        // maxHeight is passed as 0, so only the width limit applies.
        compressImageFile(urls.get(index), outPath, maxWidth, 0, handler, new CompressComplete() {
            @Override
            public void complete(boolean isOk) {
                if (isOk)
                    compressNext(progressDialog, path, urls, newPath, handler, complete, index + 1, maxWidth);
                else
                    complete.complete(false);
            }
        });
    }

    public interface CompressComplete {
        void complete(boolean isOk);
    }


}
