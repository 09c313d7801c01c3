/*
 * Keeps two matrices: fitted, worked out from the picture and view sizes, and zoom, the user's
 * scale and pan. Gestures change zoom, then update combines the two, pulls the result back inside
 * the view and writes that correction into zoom as well.
 */
package com.torvibex.tahirpurhelpline.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that shows its whole picture centred and lets the user zoom it: pinch to zoom
 * (1x to 5x), drag to move the zoomed picture, double tap to go back to the whole picture.
 */
public class ScalingImageView extends AppCompatImageView {

    private static final float MAX_ZOOM = 5f;

    /**
     * Rebuilt on each update, so a new size or picture refits.
     */
    private final Matrix fitted = new Matrix();
    /**
     * Applied after fitting, so it is in view pixels; identity shows the whole picture, and since
     * only uniform scales and shifts are added, its x scale is the zoom level.
     */
    private final Matrix zoom = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ScalingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = zoomLevel();
                // Clamped so the zoom stays between 1 and MAX_ZOOM: at level 4 a pinch factor of
                // 1.5 becomes min(1.5, 5/4) = 1.25, giving 5; at level 1 a factor of 0.8 becomes
                // max(1, 0.8) = 1, so nothing changes.
                float factor = Math.max(1f / current, Math.min(detector.getScaleFactor(), MAX_ZOOM / current));
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                update();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances are the old position minus the new, so they are negated to move
                // the picture with the finger.
                zoom.postTranslate(-distanceX, -distanceY);
                update();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoom.reset();
                update();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // the constructor of ImageView may set a picture before this class's fields exist
        if (zoom != null) {
            zoom.reset();
            update();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        update();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private float zoomLevel() {
        float[] values = new float[9];
        zoom.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Fits the picture into the view, applies the zoom, and keeps the picture from leaving the view. */
    private void update() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF picture = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF view = new RectF(0, 0, getWidth(), getHeight());
        fitted.setRectToRect(picture, view, Matrix.ScaleToFit.CENTER);
        Matrix shown = new Matrix(fitted);
        shown.postConcat(zoom);
        RectF bounds = new RectF(picture);
        shown.mapRect(bounds);
        // A picture narrower than the view is centred; a wider one is shifted only to close a gap
        // at an edge. For a view 1000 wide and bounds from 100 to 2100, dx = min(0, -100) + max(0,
        // 1000 - 2100) = -100, moving the left edge to 0.
        float dx = bounds.width() <= view.width() ? view.centerX() - bounds.centerX()
                : Math.min(0, -bounds.left) + Math.max(0, view.right - bounds.right);
        float dy = bounds.height() <= view.height() ? view.centerY() - bounds.centerY()
                : Math.min(0, -bounds.top) + Math.max(0, view.bottom - bounds.bottom);
        // The correction goes into zoom too, so the next gesture starts from the bounded position.
        zoom.postTranslate(dx, dy);
        shown.postTranslate(dx, dy);
        setImageMatrix(shown);
    }
}
