/**
 * Stand-in for the PhotoDraweeView library: a Fresco SimpleDraweeView whose picture can be zoomed
 * with two fingers or a double tap, and moved while zoomed.
 */
package me.relex.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

public class PhotoDraweeView extends SimpleDraweeView {

    private static final float MAX_SCALE = 3f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoDraweeView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = Math.max(1f, Math.min(MAX_SCALE, scale() * detector.getScaleFactor())) / scale();
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInside();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                matrix.postTranslate(-distanceX, -distanceY);
                keepInside();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap jumps at once between scale 1 and 1.5 here; the PhotoDraweeView
                // library animates the zoom and steps through its middle and largest scales (1.75
                // and 3 by default).
                if (scale() > 1f) {
                    matrix.reset();
                } else {
                    matrix.postScale(MAX_SCALE / 2, MAX_SCALE / 2, e.getX(), e.getY());
                }
                keepInside();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    public void setPhotoUri(Uri uri) {
        matrix.reset();
        setController(Fresco.newDraweeControllerBuilder().setUri(uri).setOldController(getController()).build());
    }

    private float scale() {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Keeps the zoomed picture covering the view, then redraws. */
    private void keepInside() {
        float[] values = new float[9];
        matrix.getValues(values);
        float minX = getWidth() * (1 - values[Matrix.MSCALE_X]);
        float minY = getHeight() * (1 - values[Matrix.MSCALE_Y]);
        matrix.postTranslate(Math.max(minX, Math.min(0, values[Matrix.MTRANS_X])) - values[Matrix.MTRANS_X],
                Math.max(minY, Math.min(0, values[Matrix.MTRANS_Y])) - values[Matrix.MTRANS_Y]);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed, a pager around the view must not take the drag.
        if (getParent() != null) {
            // The pager is kept from the drag for as long as the picture is zoomed; the library
            // lets the parent take the drag once the picture reaches an edge.
            getParent().requestDisallowInterceptTouchEvent(scale() > 1f);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        super.onDraw(canvas);
        canvas.restore();
    }
}
