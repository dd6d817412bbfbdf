/*
 * Connects ACRunIn's annotated fields and its click handler to the views of an inflated layout.
 * bind() looks up each id in source through the finder, casts the view to the field's type and
 * stores it on the target. The find-friend, continue and finish views also get click listeners
 * that call the target's onButtonClick(). unbind() only clears the eleven field references, so the
 * listeners stay attached to the views. ACRunIn calls ButterKnife.bind right after setContentView,
 * so the layout exists when these lookups run.
 */
package com.evvotix.yoyo.module.run.view;

import android.view.View;
import android.widget.TextView;

import com.evvotix.yoyo.R;

public class ACRunIn$$ViewBinder<T extends com.evvotix.yoyo.module.run.view.ACRunIn> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error built from the quoted description when the id is
    // absent, so every id used here must exist in the layout given as source.
    target.mPauseBtn = finder.castView((View) finder.findRequiredView(source, R.id.btn_drag_pause, "field 'mPauseBtn'"), R.id.btn_drag_pause, "field 'mPauseBtn'");
    target.mPauseOrFinish = finder.castView((View) finder.findRequiredView(source, R.id.ll_pauseorfinish, "field 'mPauseOrFinish'"), R.id.ll_pauseorfinish, "field 'mPauseOrFinish'");
    target.mDistance = finder.castView((View) finder.findRequiredView(source, R.id.title_bar_center_tv, "field 'mDistance'"), R.id.title_bar_center_tv, "field 'mDistance'");
    target.mTextSpeedPace = finder.castView((View) finder.findRequiredView(source, R.id.tv_pace, "field 'mTextSpeedPace'"), R.id.tv_pace, "field 'mTextSpeedPace'");
    target.mTextTotalTime = finder.castView((View) finder.findRequiredView(source, R.id.tv_total_time, "field 'mTextTotalTime'"), R.id.tv_total_time, "field 'mTextTotalTime'");
    target.mapWrap = finder.castView((View) finder.findRequiredView(source, R.id.map, "field 'mapWrap'"), R.id.map, "field 'mapWrap'");
    // tv_find_friend is both a field and a click target, so the looked-up view is kept in a local
    // and used for both the cast and the listener.
    view = (View) finder.findRequiredView(source, R.id.tv_find_friend, "field 'mTextFindFriend' and method 'onButtonClick'");
    target.mTextFindFriend = finder.castView(view, R.id.tv_find_friend, "field 'mTextFindFriend'");
    // The debouncing listener drops rapid repeat taps. All three views route to onButtonClick(),
    // which switches on the view id, and castParam requires the clicked view to be a TextView.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(android.view.View p0) {
        target.onButtonClick(finder.<TextView>castParam(p0, "doClick", 0, "onButtonClick", 0));
      }
    });
    target.mCountdownRelativeLayout = finder.castView((View) finder.findRequiredView(source, R.id.rl_timer, "field 'mCountdownRelativeLayout'"), R.id.rl_timer, "field 'mCountdownRelativeLayout'");
    target.mTextViewTimeCounter = finder.castView((View) finder.findRequiredView(source, R.id.tv_time_count, "field 'mTextViewTimeCounter'"), R.id.tv_time_count, "field 'mTextViewTimeCounter'");
    target.mTextCal = finder.castView((View) finder.findRequiredView(source, R.id.tv_cal, "field 'mTextCal'"), R.id.tv_cal, "field 'mTextCal'");
    target.mTextPauseState = finder.castView((View) finder.findRequiredView(source, R.id.tv_run_pause_state, "field 'mTextPauseState'"), R.id.tv_run_pause_state, "field 'mTextPauseState'");
    // The continue and finish views get listeners only; ACRunIn has no field for them, so unbind()
    // has nothing to clear for them.
    view = (View) finder.findRequiredView(source, R.id.tv_run_continue, "method 'onButtonClick'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(android.view.View p0) {
        target.onButtonClick(finder.<TextView>castParam(p0, "doClick", 0, "onButtonClick", 0));
      }
    });
    view = (View) finder.findRequiredView(source, R.id.tv_run_finish, "method 'onButtonClick'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(android.view.View p0) {
        target.onButtonClick(finder.<TextView>castParam(p0, "doClick", 0, "onButtonClick", 0));
      }
    });
  }

  /**
   * Clears the same eleven fields that bind() set; the views themselves and their click listeners
   * are left as they are.
   */
  @Override public void unbind(T target) {
    target.mPauseBtn = null;
    target.mPauseOrFinish = null;
    target.mDistance = null;
    target.mTextSpeedPace = null;
    target.mTextTotalTime = null;
    target.mapWrap = null;
    target.mTextFindFriend = null;
    target.mCountdownRelativeLayout = null;
    target.mTextViewTimeCounter = null;
    target.mTextCal = null;
    target.mTextPauseState = null;
  }
}
