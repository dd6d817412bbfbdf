/*
 * Draws the pinned row after the children, from a separate view built by the adapter, rather than
 * moving a real row. That view is cached by section position; the observer and setAdapter reset
 * the position so the next draw rebuilds it.
 */
package com.evvotix.yoyo.common.control.pulltorefresh.pinnedsectionlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the section row of the top visible item drawn over the top edge; the next
 * section row pushes it up. Section rows are those whose view type the adapter reports as pinned.
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedViewTypeProvider {
        boolean isItemViewTypePinned(int viewType);
    }

    private View pinnedView;
    private int pinnedPosition = -1;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            pinnedPosition = -1;
        }

        @Override
        public void onInvalidated() {
            pinnedPosition = -1;
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Moves the observer to the new adapter, so changes to the old one no longer reset the
        // cache.
        if (getAdapter() != null) {
            getAdapter().unregisterDataSetObserver(observer);
        }
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        pinnedPosition = -1;
        super.setAdapter(adapter);
    }

    private boolean isPinned(ListAdapter adapter, int position) {
        return ((PinnedViewTypeProvider) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof PinnedViewTypeProvider) || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition();
        // Clamps the start into the adapter's range before walking back to the nearest section
        // row.
        int section = Math.min(first, adapter.getCount() - 1);
        while (section >= 0 && !isPinned(adapter, section)) {
            section--;
        }
        // If there is no section above, or the section row is first and fully shown, the real row
        // is visible and no overlay is drawn.
        if (section < 0 || section == first && getChildAt(0).getTop() >= getPaddingTop()) {
            return;
        }
        if (section != pinnedPosition) {
            // A fresh view, without a convert view, measured to the padded list width and its
            // natural height. It is rebuilt only when the section changes.
            pinnedView = adapter.getView(section, null, this);
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pinnedView.layout(0, 0, width, pinnedView.getMeasuredHeight());
            pinnedPosition = section;
        }
        int offset = 0;
        for (int i = 1; i < getChildCount() && first + i < adapter.getCount(); i++) {
            if (isPinned(adapter, first + i)) {
                // Uses the first later section row. Example: with a 40 px overlay and that row's
                // top 30 px below the padding, the offset is -10. min keeps the overlay from
                // moving down.
                offset = Math.min(0, getChildAt(i).getTop() - getPaddingTop() - pinnedView.getHeight());
                break;
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        pinnedView.draw(canvas);
        canvas.restore();
    }
}
