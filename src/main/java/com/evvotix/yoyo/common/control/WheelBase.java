/*
 * Keeps one pixel offset along the scroll axis, and item i is centred when offset equals i *
 * itemSize. Touch moves, flings and the final snap all go through setOffset, which clamps the
 * offset to the allowed index range and reports index changes. Subclasses choose the axis, item
 * size and label step in the constructor and turn onIndexChanged into their own listener calls.
 * computeScroll drives the fling and then the snap frame by frame, and settling marks that a snap
 * is still owed.
 */
package com.evvotix.yoyo.common.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared scrolling picker for the wheel views: the items lie along one axis, the one under the
 * centre line is selected. Dragging reports each new centre item, and when the wheel settles on an
 * item (after a fling it snaps to the nearest one) that item is reported as selected.
 * With a label step above 1 the items are drawn as ruler ticks, labelled every labelStep items.
 */
abstract class WheelBase extends View {
    private List<String> items = new ArrayList<>();
    private int minIndex = 0;
    private int maxIndex = Integer.MAX_VALUE;
    private final boolean horizontal;
    private final int itemSize;
    /**
     * Package-visible so subclasses can change it after construction. onDraw reads it on every
     * frame.
     */
    int labelStep;

    private float offset;
    /**
     * A drag reports an index only when it differs from this value, and -1 makes the first
     * position count as a change. setSelection also updates it without reporting, so dragging back
     * onto the selected item reports nothing.
     */
    private int lastIndex = -1;
    private float lastTouch;
    /**
     * Set on release. It is cleared only when the offset lands exactly on an item, which is when
     * the settled report is sent.
     */
    private boolean settling;
    private final OverScroller scroller;
    private VelocityTracker tracker;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    WheelBase(Context context, AttributeSet attrs, boolean horizontal, int itemDp, int labelStep) {
        super(context, attrs);
        this.horizontal = horizontal;
        this.labelStep = labelStep;
        density = getResources().getDisplayMetrics().density;
        itemSize = (int) (itemDp * density);
        scroller = new OverScroller(context);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(density);
    }

    /**
     * index is the item now under the centre line; settled is true once the wheel stopped on it.
     */
    abstract void onIndexChanged(int index, boolean settled);

    public void setItems(List<String> items) {
        this.items = items;
        setOffset(offset, false);
    }

    public List getItems() {
        return items;
    }

    public void setMinIndex(int minIndex) {
        this.minIndex = minIndex;
        setOffset(offset, false);
    }

    public void setMaxIndex(int maxIndex) {
        this.maxIndex = maxIndex;
        setOffset(offset, false);
    }

    /**
     * Moves to the item without reporting it. Before setItems the index is kept as it is.
     */
    public void setSelection(int index) {
        scroller.forceFinished(true);
        settling = false;
        // Stored unclamped first. With no items, setOffset skips clamping, so the index survives
        // until setItems or a bound setter clamps it.
        offset = index * itemSize;
        setOffset(offset, false);
    }

    private int low() {
        return Math.max(0, minIndex);
    }

    private int high() {
        // With an empty list, size - 1 is -1, so the outer max falls back to low(). For example,
        // 30 items with maxIndex 20 gives 20.
        return Math.max(low(), Math.min(items.size() - 1, maxIndex));
    }

    private int currentIndex() {
        // Rounds to the nearest item: with itemSize 40, offset 59 gives 1 and offset 61 gives 2.
        return Math.round(offset / itemSize);
    }

    private void setOffset(float value, boolean report) {
        if (!items.isEmpty()) {
            value = Math.max(low() * itemSize, Math.min(high() * itemSize, value));
        }
        offset = value;
        int index = currentIndex();
        if (index != lastIndex) {
            lastIndex = index;
            if (report && index < items.size()) {
                onIndexChanged(index, false);
            }
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int across = (int) (60 * density);
        int along = 5 * itemSize;
        setMeasuredDimension(resolveSize(horizontal ? along : across, widthMeasureSpec),
                resolveSize(horizontal ? across : along, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth(), height = getHeight();
        float center = (horizontal ? width : height) / 2f;
        int selected = currentIndex();
        paint.setTextSize((labelStep > 1 ? 12 : 16) * density);
        // Draws only the items within half the view of the offset, plus one on each side. Example:
        // itemSize 40, centre 100 and offset 400 draw indices 6 to 13.
        int first = Math.max(0, (int) ((offset - center) / itemSize) - 1);
        int last = Math.min(items.size() - 1, (int) ((offset + center) / itemSize) + 1);
        for (int i = first; i <= last; i++) {
            float pos = center + i * itemSize - offset;
            paint.setColor(i == selected ? 0xFFFF6A3C : 0xFF888888);
            if (!horizontal) {
                canvas.drawText(items.get(i), width / 2f, pos + paint.getTextSize() / 3, paint);
            } else if (labelStep <= 1) {
                canvas.drawText(items.get(i), pos, height / 2f + paint.getTextSize() / 3, paint);
            } else {
                // Every labelStep-th index gets a tick a third of the height long plus its text;
                // the other indices get a tick half as long.
                boolean labelled = i % labelStep == 0;
                canvas.drawLine(pos, 0, pos, height / (labelled ? 3f : 6f), paint);
                if (labelled) {
                    canvas.drawText(items.get(i), pos, height * 2 / 3f, paint);
                }
            }
        }
        paint.setColor(0xFFFF6A3C);
        if (horizontal) {
            canvas.drawLine(center, 0, center, labelStep > 1 ? height / 2f : height / 5f, paint);
        } else {
            canvas.drawLine(0, center - itemSize / 2f, width, center - itemSize / 2f, paint);
            canvas.drawLine(0, center + itemSize / 2f, width, center + itemSize / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return false;
        }
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        }
        tracker.addMovement(event);
        float pos = horizontal ? event.getX() : event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                settling = false;
                // keeps an enclosing pager or scroll view from taking the drag
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger towards higher coordinates lowers the offset, which brings
                // earlier items to the centre.
                setOffset(offset + lastTouch - pos, true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracker.computeCurrentVelocity(1000);
                float velocity = horizontal ? tracker.getXVelocity() : tracker.getYVelocity();
                // The velocity is negated for the same reason. The fling is bounded to the first
                // and last allowed item, and computeScroll picks it up after invalidate.
                scroller.fling(0, (int) offset, 0, (int) -velocity, 0, 0,
                        low() * itemSize, high() * itemSize);
                tracker.recycle();
                tracker = null;
                settling = true;
                invalidate();
                break;
        }
        // Recorded after every event, including the down, so each move is measured from the
        // previous position.
        lastTouch = pos;
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            setOffset(scroller.getCurrY(), true);
        } else if (settling) {
            // Once the fling ends, a short scroll to the nearest item's exact offset starts. The
            // settled report follows only when the offset matches, even if the index never
            // changed.
            int target = currentIndex() * itemSize;
            if (Math.round(offset) != target) {
                scroller.startScroll(0, Math.round(offset), 0, target - Math.round(offset));
                invalidate();
            } else {
                settling = false;
                offset = target;
                onIndexChanged(currentIndex(), true);
            }
        }
    }
}
