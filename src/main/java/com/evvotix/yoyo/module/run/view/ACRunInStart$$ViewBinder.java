/*
 * Attaches ACRunInStart's two option fields and its tap handling to the views of the start screen.
 * bind() keeps the solo and run-with-others views in fields. The listener on each view drops rapid
 * repeat taps and casts the tapped view to TextView before the handler runs. unbind() clears only
 * the two fields.
 */
package com.evvotix.yoyo.module.run.view;

import android.view.View;
import android.widget.TextView;

import com.evvotix.yoyo.R;

/**
 * This is ButterKnife's binder for ACRunInStart, and all three clickable ids call onOptionClick().
 */
public class ACRunInStart$$ViewBinder<T extends com.evvotix.yoyo.module.run.view.ACRunInStart> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.tv_run_withother, "field 'mTextRunWithOther' and method 'onOptionClick'");
    target.mTextRunWithOther = finder.castView(view, R.id.tv_run_withother, "field 'mTextRunWithOther'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(android.view.View p0) {
        target.onOptionClick(finder.<TextView>castParam(p0, "doClick", 0, "onOptionClick", 0));
      }
    });
    view = (View) finder.findRequiredView(source, R.id.tv_run_myself, "field 'mTextRunMySelf' and method 'onOptionClick'");
    target.mTextRunMySelf = finder.castView(view, R.id.tv_run_myself, "field 'mTextRunMySelf'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(android.view.View p0) {
        target.onOptionClick(finder.<TextView>castParam(p0, "doClick", 0, "onOptionClick", 0));
      }
    });
    // The cancel view is looked up only for its listener, so it has no field and unbind() leaves
    // it alone.
    view = (View) finder.findRequiredView(source, R.id.tv_cancle, "method 'onOptionClick'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(android.view.View p0) {
        target.onOptionClick(finder.<TextView>castParam(p0, "doClick", 0, "onOptionClick", 0));
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTextRunWithOther = null;
    target.mTextRunMySelf = null;
  }
}
