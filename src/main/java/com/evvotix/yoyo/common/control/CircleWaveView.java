/*
 * Animated rings that spread out from a center point and fade as they grow. A worker thread adds 4
 * px to the shared offset every 40 ms and posts a redraw. onDraw draws rings ringSpacing apart,
 * starting at that offset, with alpha falling linearly to zero at maxRadius. Gaining window focus
 * runs initLayout, which sizes the view and starts the thread. Losing focus or detaching clears
 * running, which ends the loop.
 */
package com.evvotix.yoyo.common.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evvotix.yoyo.R;

public class CircleWaveView extends View implements Runnable {

    //圆的半径
    private float offset;
    /**
     * -1 means not yet sized; onDraw draws nothing until this is positive.
     */
    private float maxRadius = -1;

    private Paint ringPaint, innerPaint;

    private float viewWidth, viewHeight;
    private float centerX, centerY;
    /**
     * volatile because the UI thread writes these and the worker thread reads them.
     */
    private volatile boolean running = false;
    private volatile Thread worker;
    private int ringColorRes = R.color.map_line;
    /**
     * Gap between rings in pixels; it is also the stroke width of the wide inner band.
     */
    private int ringSpacing = 120;
    private boolean centeredVertically = true;
    private float bottomOffset = 0;
    private boolean drawInner = true;

    public CircleWaveView(Context context) {
        this(context, null, 0);
    }

    public CircleWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleWaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        ringPaint = new Paint();
        innerPaint = new Paint();
    }

    /**
     * Reads the current size, so it is only called from the focus callback, after layout. The ring
     * color resource is resolved here, so setRingColor takes effect on the next focus gain.
     */
    private void initLayout() {
        viewWidth = getWidth();
        viewHeight = getHeight();

        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeWidth(3);
        ringPaint.setStyle(Paint.Style.STROKE);

        ringPaint.setColor(getResources().getColor(ringColorRes));

        if (drawInner) {
            innerPaint.setStyle(Paint.Style.STROKE);
            innerPaint.setStrokeWidth(ringSpacing);
            innerPaint.setColor(getResources().getColor(R.color.white_line));
        }

        centerX = viewWidth / 2;
        if (centeredVertically) {
            centerY = viewHeight / 2;
        } else {
            centerY = viewHeight - bottomOffset;
        }

        // Half the shorter side, for example 100 for a 300x200 view; this replaces any value given
        // to setMaxRadius.
        if (viewWidth >= viewHeight) {
            maxRadius = viewHeight / 2;
        } else {
            maxRadius = viewWidth / 2;
        }
        // The starting offset makes the outermost ring line up with maxRadius: 300 % 120 = 60.
        offset = maxRadius % ringSpacing;

        startWave();
    }

    /**
     * A new thread starts only when none is running, so repeated focus gains do not stack threads.
     */
    private void startWave() {
        if (!running) {
            running = true;
            worker = new Thread(this);
            worker.start();
        }
    }

    private void stopWave() {
        running = false;
    }

    public void setMaxRadius(float maxRadius) {
        this.maxRadius = maxRadius;
    }

    public void setRingColor(int ringColorRes) {
        this.ringColorRes = ringColorRes;
    }

    public void setCenteredVertically(boolean centeredVertically) {
        this.centeredVertically = centeredVertically;
    }

    public void setRingSpacing(int ringSpacing) {
        this.ringSpacing = ringSpacing;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopWave();
    }

    /**
     * With maxRadius 300, spacing 120 and offset 60, rings are drawn at 60 (alpha 204) and 180
     * (alpha 102), then 300 gives alpha 0 and ends the loop.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (maxRadius <= 0) {
            return;
        }
        int alpha;
        float offset = this.offset % ringSpacing;
        while (true) {
            alpha = (int) (0xff * (1 - offset / maxRadius));
            if (alpha <= 0) {
                break;
            }
            if (drawInner) {
                // The wide inner band is drawn at a quarter of the ring alpha.
                innerPaint.setAlpha(alpha >> 2);
                canvas.drawCircle(centerX, centerY, offset, innerPaint);
            }
            ringPaint.setAlpha(alpha);
            canvas.drawCircle(centerX, centerY, offset, ringPaint);
            offset += (float) ringSpacing;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            initLayout();
        } else {
            stopWave();
        }
    }

    /**
     * The worker check lets an older thread exit once a later startWave has replaced worker. An
     * interrupted sleep does not end the loop.
     */
    @Override
    public void run() {
        while (running && Thread.currentThread() == worker) {
            offset = offset + 4;

            // When the rings pass maxRadius, the offset goes back to its starting value, so the
            // pattern repeats.
            if (offset > maxRadius) {
                offset = maxRadius % ringSpacing;
            }

            postInvalidate();

            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
