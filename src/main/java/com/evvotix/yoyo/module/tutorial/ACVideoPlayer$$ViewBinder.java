/*
 * Wires ACVideoPlayer's views from the layout: bind looks up each required view by id, casts it
 * into the target's field and attaches debounced click listeners that call play on the pause
 * overlay and replay on the rest-time label, and unbind clears the same four fields.
 */
package com.evvotix.yoyo.module.tutorial;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;

public class ACVideoPlayer$$ViewBinder<T extends ACVideoPlayer> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.player, "field 'mTutorialPlayer'");
    target.mTutorialPlayer = finder.castView(view, R.id.player, "field 'mTutorialPlayer'");
    view = finder.findRequiredView(source, R.id.rl_video_pause, "field 'pauseBack' and method 'play'");
    target.pauseBack = finder.castView(view, R.id.rl_video_pause, "field 'pauseBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.play();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_rest_content, "field 'restContent'");
    target.restContent = finder.castView(view, R.id.tv_rest_content, "field 'restContent'");
    view = finder.findRequiredView(source, R.id.tv_rest_time, "field 'mRestTime' and method 'replay'");
    target.mRestTime = finder.castView(view, R.id.tv_rest_time, "field 'mRestTime'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.replay();
      }
    });
  }

  /**
   * Nulls exactly the fields bind set; the click listeners stay on the views and still reach the
   * target through their captured reference.
   */
  @Override public void unbind(T target) {
    target.mTutorialPlayer = null;
    target.pauseBack = null;
    target.restContent = null;
    target.mRestTime = null;
  }
}
