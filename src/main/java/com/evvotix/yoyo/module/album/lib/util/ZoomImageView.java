/*
 * Keeps one Matrix as the image transform. fit scales the drawable to fit inside the view and
 * resets zoom to 1. Pinch and double tap change the scale through zoomBy, and drags translate the
 * image. After every change, keepInView maps the drawable's bounds through the matrix and shifts
 * it: it is centred on any axis where it is smaller than the view, and elsewhere no edge gap is
 * left. zoom is the scale relative to the fitted size.
 */
package com.evvotix.yoyo.module.album.lib.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image fitted into the view that can be zoomed (pinch, up to 4x; double tap toggles 2x) and
 * panned while zoomed, never leaving a gap at an edge it could cover.
 */
public class ZoomImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;
    private final Matrix matrix = new Matrix();
    private float zoom = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setImageMatrix only takes effect with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (zoom > 1f) {
                    // Any zoom above the fitted size resets fully to fit rather than stepping
                    // down.
                    fit();
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx and dy are the distance scrolled since the last event, so negating them moves
                // the image with the finger.
                matrix.postTranslate(-dx, -dy);
                keepInView();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first real size arrives here, so a drawable set earlier is first fitted at this
        // point.
        fit();
    }

    private void fit() {
        Drawable d = getDrawable();
        // also reached from the ImageView constructor, where the width is still 0
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
            return;
        }
        // A 2000x1000 image in a 1000x800 view gives min(0.5, 0.8) = 0.5. It shows at 1000x500,
        // and keepInView centres it with 150 px above and below.
        float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        matrix.setScale(scale, scale);
        zoom = 1f;
        keepInView();
    }

    private void zoomBy(float factor, float x, float y) {
        // Pinching by a factor of 2 from zoom 3 clamps to 4, so the matrix scales by 4/3 about the
        // focus point. Results below 1 clamp back to the fitted size.
        float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        matrix.postScale(target / zoom, target / zoom, x, y);
        zoom = target;
        keepInView();
    }

    /**
     * Centres the image along an axis where it is smaller than the view, else closes edge gaps.
     */
    private void keepInView() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // r becomes the drawable's current bounds in view coordinates.
        matrix.mapRect(r);
        matrix.postTranslate(shift(r.left, r.right, getWidth()), shift(r.top, r.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            // When the content fits, start moves to the centred offset. Content 500 wide in a 1000
            // view, starting at 100, shifts by (1000-500)/2 - 100 = 150.
            return (size - (end - start)) / 2 - start;
        }
        // Otherwise the start-side gap is closed first, then the end-side gap. With no gap,
        // nothing moves.
        return start > 0 ? -start : end < size ? size - end : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event. Returning true keeps the rest of the gesture coming to
        // this view.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
