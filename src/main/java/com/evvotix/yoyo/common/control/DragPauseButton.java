package com.evvotix.yoyo.common.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide-to-pause control: the handle drawable is dragged along the track; dropped at the far end
 * it stays there and the listener is told to pause, anywhere else it springs back. resetPosition
 * brings it back to the start for the next pause.
 */
public class DragPauseButton extends View {

    /**
     * The running screens implement one of the two names; the button calls both.
     */
    public interface Listener {
        default void pauseRun(int reason) {
        }

        default void onRunPaused(int reason) {
        }
    }

    private static final int REASON_DRAGGED = 0;

    private Listener listener;
    private Drawable handle;
    private float handleX;
    private float grabX;
    private boolean dragging;
    private boolean paused;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public DragPauseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0x55FFFFFF);
    }

    public void setPauseListener(Listener listener) {
        this.listener = listener;
    }

    public void setDragDrawable(int resId) {
        handle = getResources().getDrawable(resId);
        invalidate();
    }

    public void resetPosition() {
        handleX = 0;
        paused = false;
        dragging = false;
        invalidate();
    }

    private float maxX() {
        return Math.max(0, getWidth() - getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        track.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(track, radius, radius, trackPaint);
        if (handle != null) {
            int left = (int) handleX;
            handle.setBounds(left, 0, left + getHeight(), getHeight());
            handle.setState(dragging ? PRESSED_ENABLED_STATE_SET : ENABLED_STATE_SET);
            handle.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (paused || event.getX() < handleX || event.getX() > handleX + getHeight()) {
                    return false;
                }
                dragging = true;
                grabX = event.getX() - handleX;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                handleX = Math.max(0, Math.min(maxX(), event.getX() - grabX));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // counts as a pause when dropped within the last tenth of the track
                if (event.getActionMasked() == MotionEvent.ACTION_UP && handleX >= maxX() * 0.9f) {
                    handleX = maxX();
                    paused = true;
                    if (listener != null) {
                        listener.pauseRun(REASON_DRAGGED);
                        listener.onRunPaused(REASON_DRAGGED);
                    }
                } else {
                    handleX = 0;
                }
                break;
        }
        invalidate();
        return true;
    }
}
