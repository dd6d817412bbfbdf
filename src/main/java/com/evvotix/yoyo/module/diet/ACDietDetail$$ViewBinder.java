/*
 * Wires the diet detail screen's views to its fields. bind looks up each required view by resource
 * id in source, casts it to the field's type and stores it on the target. It also attaches click
 * handlers to the two day-navigation containers, and unbind later clears the same eleven fields.
 * bind must run before the target touches any of these fields.
 */
package com.evvotix.yoyo.module.diet;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;

// Generated code from Butter Knife. Do not modify!
public class ACDietDetail$$ViewBinder<T extends com.evvotix.yoyo.module.diet.ACDietDetail> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a layout missing one of these ids makes bind fail with the
    // quoted field description instead of leaving the field null.
    view = finder.findRequiredView(source, R.id.tv_left_cal, "field 'tv_left_cal'");
    target.tv_left_cal = finder.castView(view, R.id.tv_left_cal, "field 'tv_left_cal'");
    view = finder.findRequiredView(source, R.id.tv_consume_cal, "field 'tv_consume_cal'");
    target.tv_consume_cal = finder.castView(view, R.id.tv_consume_cal, "field 'tv_consume_cal'");
    view = finder.findRequiredView(source, R.id.tv_budget_cal, "field 'tv_budget_cal'");
    target.tv_budget_cal = finder.castView(view, R.id.tv_budget_cal, "field 'tv_budget_cal'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.dynamicArcView, "field 'arcView'");
    target.arcView = finder.castView(view, R.id.dynamicArcView, "field 'arcView'");
    view = finder.findRequiredView(source, R.id.swipew_listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.swipew_listview, "field 'listView'");
    view = finder.findRequiredView(source, R.id.ll_left, "field 'll_left' and method 'leftclic'");
    target.ll_left = finder.castView(view, R.id.ll_left, "field 'll_left'");
    // ll_left and ll_right both forward to the same leftclic method, which tells them apart by the
    // clicked view's id; the debouncing listener ignores a second click that arrives right after
    // the first.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.leftclic(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_right, "field 'll_right' and method 'leftclic'");
    target.ll_right = finder.castView(view, R.id.ll_right, "field 'll_right'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.leftclic(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_list_parent, "field 'll_list_parent'");
    target.ll_list_parent = finder.castView(view, R.id.ll_list_parent, "field 'll_list_parent'");
    view = finder.findRequiredView(source, R.id.ll_consume_cal, "field 'll_consume_cal'");
    target.ll_consume_cal = finder.castView(view, R.id.ll_consume_cal, "field 'll_consume_cal'");
    view = finder.findRequiredView(source, R.id.iv_gesturedetector, "field 'iv_gesturedetector'");
    target.iv_gesturedetector = finder.castView(view, R.id.iv_gesturedetector, "field 'iv_gesturedetector'");
  }

  /**
   * Only the field references are cleared here; the click listeners attached in bind stay on the
   * views themselves.
   */
  @Override public void unbind(T target) {
    target.tv_left_cal = null;
    target.tv_consume_cal = null;
    target.tv_budget_cal = null;
    target.toolbar = null;
    target.arcView = null;
    target.listView = null;
    target.ll_left = null;
    target.ll_right = null;
    target.ll_list_parent = null;
    target.ll_consume_cal = null;
    target.iv_gesturedetector = null;
  }
}
