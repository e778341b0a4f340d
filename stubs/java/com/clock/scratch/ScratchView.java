/**
 * Stand-in for the ScratchView library: a grey cover, tiled with the watermark, that the finger
 * wipes away; once the wiped share reaches the maximum percent the listener is told it is done.
 */
package com.clock.scratch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ScratchView extends View {

    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Bitmap cover;
    private Canvas coverCanvas;
    private int watermark = -1;
    private int maxPercent = 70;
    private boolean completed;
    private EraseStatusListener eraseStatusListener;

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeWidth(60 * context.getResources().getDisplayMetrics().density);
    }

    public void setWatermark(int resId) {
        watermark = resId;
    }

    public void setMaxPercent(int maxPercent) {
        this.maxPercent = maxPercent;
    }

    public void setEraseStatusListener(EraseStatusListener listener) {
        this.eraseStatusListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w == 0 || h == 0) {
            return;
        }
        cover = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        coverCanvas = new Canvas(cover);
        coverCanvas.drawColor(Color.parseColor("#c0c0c0"));
        Bitmap mark = watermark == -1 ? null : BitmapFactory.decodeResource(getResources(), watermark);
        if (mark != null) {
            Paint markPaint = new Paint();
            markPaint.setShader(new BitmapShader(mark, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            coverCanvas.drawPaint(markPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cover != null) {
            canvas.drawBitmap(cover, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cover == null || completed) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(event.getX(), event.getY());
                coverCanvas.drawPath(path, erasePaint);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                reportProgress();
                break;
        }
        return true;
    }

    /** Counts the wiped pixels of the cover. */
    private void reportProgress() {
        int[] pixels = new int[cover.getWidth() * cover.getHeight()];
        cover.getPixels(pixels, 0, cover.getWidth(), 0, 0, cover.getWidth(), cover.getHeight());
        int wiped = 0;
        for (int pixel : pixels) {
            if (pixel == 0) {
                wiped++;
            }
        }
        int percent = (int) (wiped * 100L / pixels.length);
        if (eraseStatusListener != null) {
            eraseStatusListener.onProgress(percent);
        }
        if (percent >= maxPercent) {
            completed = true;
            cover.eraseColor(Color.TRANSPARENT);
            invalidate();
            if (eraseStatusListener != null) {
                eraseStatusListener.onCompleted(this);
            }
        }
    }

    public interface EraseStatusListener {
        void onProgress(int percent);

        void onCompleted(View view);
    }
}
