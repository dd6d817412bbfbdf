package com.evvotix.yoyo.common.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class AutoHeightListView extends ListView {
    public AutoHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the height to the sum of all rows plus dividers, so every row shows without scrolling.
     * The adapter must be a BaseAdapter or the cast fails.
     */
    public void wrapContentHeight() {
        BaseAdapter adapter = (BaseAdapter) getAdapter();
        if (adapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, this);
            if(listItem != null) {
                // measure(0, 0) means UNSPECIFIED in both directions. Rows whose height depends on
                // width can measure differently here than in real layout.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
        }

        ViewGroup.LayoutParams params = getLayoutParams();
        int dividerHeight = getDividerHeight();
        // Three rows of 100 px with a 2 px divider give 300 + 2*2 = 304. With no rows the result
        // is zero.
        params.height = totalHeight + dividerHeight * Math.max(0, adapter.getCount() - 1);
        setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //即我们关注的是限制其高度: heightMeasureSpec = MeasureSpec.AT_MOST
        //a MeasureSpec of TYPE_AT_MOST tells our view we definitely don't want it to be bigger than the specified size.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 fits in the 30-bit size of a MeasureSpec, so AT_MOST with it lets
        // the list report its full content height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
