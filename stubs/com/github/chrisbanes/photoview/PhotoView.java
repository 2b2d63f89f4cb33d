// Stand-in for PhotoView (com.github.chrisbanes.photoview.PhotoView), which no registry serves under this
// package: an ImageView whose picture zooms with a pinch (from its fitted size up to three times, around
// the fingers) and, while zoomed, moves with one finger.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 3f;

    private final Matrix zoom = new Matrix();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                fit();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
            zoom.postTranslate(event.getX() - lastX, event.getY() - lastY);
            fit();
        }
        // When one finger of a pinch lifts, the drag goes on from the finger that stays.
        int pointer = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        lastX = event.getX(pointer);
        lastY = event.getY(pointer);
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        zoom.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(zoom);
        super.onDraw(canvas);
        canvas.restore();
    }

    /** Keeps the scale between 1 and MAX_SCALE and the zoomed picture over the whole view. */
    private void fit() {
        zoom.getValues(values);
        float scale = Math.max(1f, Math.min(MAX_SCALE, values[Matrix.MSCALE_X]));
        float x = Math.max(getWidth() * (1 - scale), Math.min(0f, values[Matrix.MTRANS_X]));
        float y = Math.max(getHeight() * (1 - scale), Math.min(0f, values[Matrix.MTRANS_Y]));
        zoom.setScale(scale, scale);
        zoom.postTranslate(x, y);
        invalidate();
    }
}
