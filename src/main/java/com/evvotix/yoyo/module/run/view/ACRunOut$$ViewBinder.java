/*
 * Connects ACRunOut to its inflated layout. bind looks up each required view by resource id, casts
 * it to the type of the matching field and stores it in target. It then attaches click handlers
 * that send taps on four views to onButtonClick. The quoted descriptions are only used in the
 * error raised when a view is missing or has the wrong type. unbind clears the same fifteen fields
 * so the target stops holding the view tree, but it leaves the click listeners attached. bind must
 * run after the layout exists; ACRunOut calls setContentView before ButterKnife.bind.
 */
package com.evvotix.yoyo.module.run.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.amap.api.maps.MapView;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.DragPauseButton;

public class ACRunOut$$ViewBinder<T extends ACRunOut> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of lines fetches a view by id from source through the finder, then casts it. Either
   * step fails with the quoted description if the view is absent or of another type, so a layout
   * change surfaces here rather than later as a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.map, "field 'mMapView'");
    target.mMapView = finder.castView(view, R.id.map, "field 'mMapView'");
    view = finder.findRequiredView(source, R.id.tv_time_count, "field 'mTextViewCountDown'");
    target.mTextViewCountDown = finder.castView(view, R.id.tv_time_count, "field 'mTextViewCountDown'");
    view = finder.findRequiredView(source, R.id.rl_timer, "field 'mRelativeTimeCounter'");
    target.mRelativeTimeCounter = finder.castView(view, R.id.rl_timer, "field 'mRelativeTimeCounter'");
    view = finder.findRequiredView(source, R.id.btn_drag_pause, "field 'mDragPauseBtn'");
    target.mDragPauseBtn = finder.castView(view, R.id.btn_drag_pause, "field 'mDragPauseBtn'");
    view = finder.findRequiredView(source, R.id.ll_pauseorfinish, "field 'mPauseOrFinishLinear'");
    target.mPauseOrFinishLinear = finder.castView(view, R.id.ll_pauseorfinish, "field 'mPauseOrFinishLinear'");
    view = finder.findRequiredView(source, R.id.tv_total_time, "field 'mTvTotalTime'");
    target.mTvTotalTime = finder.castView(view, R.id.tv_total_time, "field 'mTvTotalTime'");
    view = finder.findRequiredView(source, R.id.tv_cal, "field 'mCalTextView'");
    target.mCalTextView = finder.castView(view, R.id.tv_cal, "field 'mCalTextView'");
    // The distance field is bound to the title bar's centre text, not to a view of its own.
    view = finder.findRequiredView(source, R.id.title_bar_center_tv, "field 'mDistanceTextView'");
    target.mDistanceTextView = finder.castView(view, R.id.title_bar_center_tv, "field 'mDistanceTextView'");
    view = finder.findRequiredView(source, R.id.tv_speed, "field 'mSpeedTextView'");
    target.mSpeedTextView = finder.castView(view, R.id.tv_speed, "field 'mSpeedTextView'");
    view = finder.findRequiredView(source, R.id.tv_gps_signal_1, "field 'mGPSTextView1'");
    target.mGPSTextView1 = finder.castView(view, R.id.tv_gps_signal_1, "field 'mGPSTextView1'");
    view = finder.findRequiredView(source, R.id.tv_gps_signal_2, "field 'mGPSTextView2'");
    target.mGPSTextView2 = finder.castView(view, R.id.tv_gps_signal_2, "field 'mGPSTextView2'");
    view = finder.findRequiredView(source, R.id.tv_gps_signal_3, "field 'mGPSTextView3'");
    target.mGPSTextView3 = finder.castView(view, R.id.tv_gps_signal_3, "field 'mGPSTextView3'");
    view = finder.findRequiredView(source, R.id.tv_gps_signal_4, "field 'mGPSTextView4'");
    target.mGPSTextView4 = finder.castView(view, R.id.tv_gps_signal_4, "field 'mGPSTextView4'");
    view = finder.findRequiredView(source, R.id.tv_run_pause_state, "field 'mTextPauseState'");
    target.mTextPauseState = finder.castView(view, R.id.tv_run_pause_state, "field 'mTextPauseState'");
    // This id both fills a field and gets a click handler, so its description names both the field
    // and the method.
    view = finder.findRequiredView(source, R.id.tv_find_friend, "field 'mTextFindFriend' and method 'onButtonClick'");
    target.mTextFindFriend = finder.castView(view, R.id.tv_find_friend, "field 'mTextFindFriend'");
    // DebouncingOnClickListener ignores further clicks until it re-enables itself, so a quick
    // double tap reaches onButtonClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // castParam narrows the clicked View to TextView because onButtonClick takes a TextView.
        // Its strings name the listener method, the target method and the argument positions for
        // the error message.
        target.onButtonClick(finder.<TextView>castParam(p0, "doClick", 0, "onButtonClick", 0));
      }
    });
    // The remaining three ids have no field. They are looked up only to get the same handler, and
    // onButtonClick tells all four apart by textView.getId().
    view = finder.findRequiredView(source, R.id.tv_run_continue, "method 'onButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onButtonClick(finder.<TextView>castParam(p0, "doClick", 0, "onButtonClick", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.tv_run_finish, "method 'onButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onButtonClick(finder.<TextView>castParam(p0, "doClick", 0, "onButtonClick", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.tv_get_location, "method 'onButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onButtonClick(finder.<TextView>castParam(p0, "doClick", 0, "onButtonClick", 0));
      }
    });
  }

  /**
   * Only fields are cleared. Views keep their listeners, which still hold target until the views
   * themselves are dropped.
   */
  @Override public void unbind(T target) {
    target.mMapView = null;
    target.mTextViewCountDown = null;
    target.mRelativeTimeCounter = null;
    target.mDragPauseBtn = null;
    target.mPauseOrFinishLinear = null;
    target.mTvTotalTime = null;
    target.mCalTextView = null;
    target.mDistanceTextView = null;
    target.mSpeedTextView = null;
    target.mGPSTextView1 = null;
    target.mGPSTextView2 = null;
    target.mGPSTextView3 = null;
    target.mGPSTextView4 = null;
    target.mTextPauseState = null;
    target.mTextFindFriend = null;
  }
}
