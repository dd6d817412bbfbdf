/*
 * A ScrollView whose first child can be dragged down past the top with damped movement and then
 * slides back when released. On ACTION_DOWN it records whether the scroll sits at the top and
 * where the finger started. On ACTION_MOVE at that edge it shifts the child's layout by a fraction
 * of the drag. On ACTION_UP, or on a touch outside the view's height, it puts the child back at
 * the rectangle captured in onLayout with a short translate animation.
 */
package com.evvotix.yoyo.module.flashfit.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class ReboundScrollView extends ScrollView {
  private static final String TAG = "ReboundScrollView";
  /**
   * Fraction of finger travel applied to the child: a 100 px drag moves it 20 px.
   */
  private static final float DAMPING_FACTOR = 0.2f;
  /**
   * Length of the return animation in milliseconds.
   */
  private static final int ANIMATION_DURATION = 220;
  private View contentView;
  /**
   * The child's normal bounds, refreshed on every layout pass; both the drag offset and the
   * rebound are measured from it.
   */
  private Rect originalRect = new Rect();
  private boolean atTopEdge = false;
  private boolean atBottomEdge = false;
  private float touchStartY;
  /**
   * Set once the child has been shifted, so rebound only acts when there is a displacement to
   * undo.
   */
  private boolean needsRebound = false;

  public ReboundScrollView(Context context) {
    super(context);
  }

  public ReboundScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private boolean isTopEdge() {
    return getScrollY() == 0;
  }

  private boolean isBottomEdge() {
    return false;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {

    if (contentView == null) {
      return super.dispatchTouchEvent(ev);
    }
    // Touches outside the view's vertical bounds only finish a pending rebound
    boolean isTouchOutside = false;
    isTouchOutside = ev.getY() >= getHeight() || ev.getY() <= 0;
    int touchAction = ev.getAction();
    if (isTouchOutside) {
      if (needsRebound) {
        rebound();
      }
    } else {

      switch (touchAction) {
        case MotionEvent.ACTION_DOWN:
          atTopEdge = isTopEdge();
          atBottomEdge = isBottomEdge();
          touchStartY = ev.getY();
          break;
        case MotionEvent.ACTION_UP:
          rebound();
          break;
        case MotionEvent.ACTION_MOVE:
          if (atTopEdge || atBottomEdge) {
            // Distance from the Y recorded at ACTION_DOWN, or at the last move made while away
            // from the edge.
            int dY = (int) (ev.getY() - touchStartY);
            if ((atTopEdge && dY > 0) || (atBottomEdge && dY < 0) || atTopEdge && atBottomEdge) {
              // Truncated to whole pixels, e.g. a 57 px drag gives 11.4 and then an 11 px offset.
              int offset = (int) (dY * DAMPING_FACTOR);
              contentView.layout(originalRect.left, originalRect.top + offset, originalRect.right,
                  originalRect.bottom + offset);
              needsRebound = true;
            }
          } else {
            // While not at the edge the start point keeps following the finger, so a drag that
            // reaches the top mid-gesture measures its offset only from that moment.
            touchStartY = ev.getY();
            atTopEdge = isTopEdge();
            atBottomEdge = isBottomEdge();
          }
          break;
      }
      return super.dispatchTouchEvent(ev);
    }
    // Touches outside are consumed here and never reach ScrollView.
    return true;
  }

  private void rebound() {
    if (needsRebound) {
      // The deltas are the child's current and normal top values; with the child laid out at top
      // 0, the drawing starts shifted by the drag offset and slides to 0, while the layout call
      // below restores the real bounds at once.
      TranslateAnimation reboundAnimation =
          new TranslateAnimation(0, 0, contentView.getTop(), originalRect.top);
      reboundAnimation.setDuration(ANIMATION_DURATION);
      contentView.startAnimation(reboundAnimation);
      contentView.layout(originalRect.left, originalRect.top, originalRect.right,
          originalRect.bottom);
      // Cleared so the next gesture re-checks the scroll position on ACTION_DOWN.
      atTopEdge = false;
      atBottomEdge = false;
      needsRebound = false;
    }
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    if (getChildCount() > 0) {
      // Only the first child is ever moved; with no child, dispatchTouchEvent leaves every event
      // to ScrollView.
      contentView = getChildAt(0);
    }
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    if (contentView != null) {
      // Read after super has laid the child out, so it holds the undragged position.
      originalRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(),
          contentView.getBottom());
    }
  }
}
