/*
 * Draws a grey full ring, then an orange arc whose sweep is proportional to progress, with the
 * text centred inside. The drawing fits the largest square in the top-left corner of the view.
 */
package com.evvotix.yoyo.common.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress (0..100, clockwise from the top) with an optional centre text. The setters may be
 * called from a timer thread, so they only post a redraw.
 */
public class RoundProgressBar extends View {
    private int progress;
    private String text = "";
    private boolean textVisible = true;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        // A 4dp stroke and 16dp text, converted to pixels with the display density.
        ringPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().density);
    }

    public void setProgress(int progress) {
        // Values outside 0..100 are clamped: 150 draws a full ring and -5 draws none.
        this.progress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    public void setText(String text) {
        this.text = text;
        postInvalidate();
    }

    public void setTextVisible(boolean visible) {
        textVisible = visible;
        postInvalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        postInvalidate();
    }

    public void setTextSize(int px) {
        textPaint.setTextSize(px);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke keeps the whole stroke inside the view; otherwise the outer
        // half would be clipped.
        float inset = ringPaint.getStrokeWidth() / 2;
        // Uses the shorter side, so a non-square view draws in its top-left square.
        float size = Math.min(getWidth(), getHeight());
        oval.set(inset, inset, size - inset, size - inset);
        ringPaint.setColor(0x33FFFFFF);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(0xFFFF6A3C);
        // Starts at -90 degrees (12 o'clock); each percent is 3.6 degrees, so progress 25 sweeps
        // 90 degrees to 3 o'clock.
        canvas.drawArc(oval, -90, progress * 3.6f, false, ringPaint);
        if (textVisible && text != null) {
            // ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down to centre the glyphs vertically.
            float baseline = size / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(text, size / 2, baseline, textPaint);
        }
    }
}
