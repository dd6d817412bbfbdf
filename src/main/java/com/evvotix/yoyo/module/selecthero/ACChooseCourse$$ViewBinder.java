/*
 * Wires the choose-course screen's views when binding: finds the required radio group and stores
 * it on the target, then gives the back and OK buttons debounced click listeners that forward to
 * the target's onBtnBack and onBtnGo.
 */
package com.evvotix.yoyo.module.selecthero;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;

public class ACChooseCourse$$ViewBinder<T extends com.evvotix.yoyo.module.selecthero.ACChooseCourse> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the layout, and the quoted text names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.radioGroup, "field 'radioGroup'");
    target.radioGroup = finder.castView(view, R.id.radioGroup, "field 'radioGroup'");
    view = finder.findRequiredView(source, R.id.btn_back, "method 'onBtnBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBtnBack();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_ok, "method 'onBtnGo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBtnGo();
      }
    });
  }

  /**
   * Only the radio group field is cleared; the click listeners stay on their views.
   */
  @Override public void unbind(T target) {
    target.radioGroup = null;
  }
}
