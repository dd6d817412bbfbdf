/*
 * Reuses the ListView edge checks and forwarders, swapping in a list that pins section rows.
 */
package com.evvotix.yoyo.common.control.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.evvotix.yoyo.common.control.pulltorefresh.pinnedsectionlistview.PinnedSectionListView;

/**
 * Pull-to-refresh around a PinnedSectionListView.
 */
public class PullToRefreshPinnedSectionListView extends PullToRefreshListView {

    public PullToRefreshPinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        // The inherited methods work because this list is itself a ListView.
        return new PinnedSectionListView(context);
    }
}
