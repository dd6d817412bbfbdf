/*
 * Stacks a header row, the wrapped view and a footer row; negative margins keep both rows off
 * screen, and scrolling this layout reveals one of them. onInterceptTouchEvent watches each
 * gesture and claims it once it passes the touch slop while the child reports being at the
 * matching edge. onTouchEvent then turns the drag into a pulled distance. That distance, the
 * current direction and the refreshing flag together set the scroll position and the label text.
 * Subclasses supply only the child and the two edge checks.
 */
package com.evvotix.yoyo.common.control.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps a scrollable view T. Pulled down at its top (PULL_FROM_START) or up at its end
 * (PULL_FROM_END) it reveals a label row; released beyond the row's height it stays open and the
 * refresh listener is called, until onRefreshComplete closes it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Texts of the label rows: a = last-updated line, b = pulling, c = release to refresh,
     * d = refreshing.
     */
    public class LoadingLayoutProxy {
        private String lastUpdated = "", pull = "拉动刷新", release = "松开刷新", refreshing = "正在加载...";

        public void a(String label) {
            lastUpdated = label;
            updateLabels();
        }

        public void b(String label) {
            pull = label;
            updateLabels();
        }

        public void c(String label) {
            release = label;
            updateLabels();
        }

        public void d(String label) {
            refreshing = label;
            updateLabels();
        }
    }

    private final T refreshableView;
    private final TextView header;
    private final TextView footer;
    private final LoadingLayoutProxy labels = new LoadingLayoutProxy();
    /**
     * Serves both as the height of each label row and as the pulled distance that triggers a
     * refresh on release.
     */
    private final int rowHeight;
    private final int touchSlop;
    /**
     * The directions allowed to pull. currentMode holds the direction of the gesture in progress
     * and picks which row scrolls into view and gets the label.
     */
    private Mode mode = Mode.PULL_FROM_START;
    private Mode currentMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> listener;
    private OnRefreshListener2<T> listener2;
    private float downY;
    /**
     * Pulled distance in pixels, which is half the finger travel. It sets the scroll and chooses
     * between the pull and release texts.
     */
    private int pulled;
    private boolean pulling;
    /**
     * While true, new gestures pass to the child and the row stays open, until onRefreshComplete
     * runs.
     */
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = newLabelRow(context);
        footer = newLabelRow(context);
        refreshableView = createRefreshableView(context);
        // the rows sit just outside the visible area (negative margins) and are scrolled into view
        LayoutParams top = new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
        top.topMargin = -rowHeight;
        addView(header, top);
        // The rows take no net space, so height 0 with weight 1 gives the wrapped view the whole
        // layout.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        LayoutParams bottom = new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
        bottom.bottomMargin = -rowHeight;
        addView(footer, bottom);
    }

    private static TextView newLabelRow(Context context) {
        TextView row = new TextView(context);
        row.setGravity(Gravity.CENTER);
        row.setTextColor(0xFF888888);
        return row;
    }

    protected abstract T createRefreshableView(Context context);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * The direction of the current (or last) refresh: PULL_FROM_START or PULL_FROM_END.
     */
    public Mode b() {
        return currentMode;
    }

    public LoadingLayoutProxy d() {
        return labels;
    }

    public T f() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener2 = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        setPulled(0);
    }

    private boolean allows(Mode direction) {
        return mode == direction || mode == Mode.BOTH;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When disabled or already refreshing, never claims the gesture, so the child scrolls
        // normally.
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pulling = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !pulling) {
            float dy = event.getY() - downY;
            if (dy > touchSlop && allows(Mode.PULL_FROM_START) && isReadyForPullStart()) {
                currentMode = Mode.PULL_FROM_START;
                pulling = true;
            } else if (dy < -touchSlop && allows(Mode.PULL_FROM_END) && isReadyForPullEnd()) {
                currentMode = Mode.PULL_FROM_END;
                pulling = true;
            }
        }
        // Returning true makes the framework send the rest of the gesture to onTouchEvent and
        // cancel it for the child.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pulling) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                // Example: 300 px of travel from the down point gives pulled 150. With a 60 dp row
                // at density 2 (120 px), that already shows the release text.
                setPulled((int) Math.max(0, (currentMode == Mode.PULL_FROM_START ? dy : -dy) / 2));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                // Released at or beyond the row height, the row locks open at exactly one row and
                // the refresh starts. Released short of that, it springs closed.
                if (pulled >= rowHeight) {
                    refreshing = true;
                    setPulled(rowHeight);
                    callRefreshListener();
                } else {
                    setPulled(0);
                }
                break;
        }
        return true;
    }

    private void callRefreshListener() {
        // Both listener kinds may be set, and then both are called; the second one picks its
        // method by direction.
        if (listener != null) {
            listener.onRefresh(this);
        }
        if (listener2 != null) {
            if (currentMode == Mode.PULL_FROM_START) {
                listener2.onPullDownToRefresh(this);
            } else {
                listener2.onPullUpToRefresh(this);
            }
        }
    }

    private void setPulled(int distance) {
        pulled = distance;
        // Negative y moves the content down to show the header above it; positive y shows the
        // footer below.
        scrollTo(0, currentMode == Mode.PULL_FROM_START ? -distance : distance);
        updateLabels();
    }

    private void updateLabels() {
        // The refreshing text takes priority over the distance-based texts. A non-empty
        // last-updated text is appended on a second line.
        String text = refreshing ? labels.refreshing : pulled >= rowHeight ? labels.release : labels.pull;
        if (labels.lastUpdated.length() > 0) {
            text = text + "\n" + labels.lastUpdated;
        }
        (currentMode == Mode.PULL_FROM_START ? header : footer).setText(text);
    }
}
