/*
 * Puts ACFillUserInfo_2's two wheels, the height and weight labels and the finish button from its
 * layout into the activity's fields. It routes clicks on the finish and back buttons to onSend and
 * onBtnBack through debounced listeners.
 */
package com.evvotix.yoyo.module.account;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;

public class ACFillUserInfo_2$$ViewBinder<T extends ACFillUserInfo_2> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wheelView, "field 'mWheelView'");
    target.mWheelView = finder.castView(view, R.id.wheelView, "field 'mWheelView'");
    view = finder.findRequiredView(source, R.id.wheelView2, "field 'mWheelView2'");
    target.mWheelView2 = finder.castView(view, R.id.wheelView2, "field 'mWheelView2'");
    view = finder.findRequiredView(source, R.id.text_height, "field 'mTextHeight'");
    target.mTextHeight = finder.castView(view, R.id.text_height, "field 'mTextHeight'");
    view = finder.findRequiredView(source, R.id.text_weight, "field 'mTextWeight'");
    target.mTextWeight = finder.castView(view, R.id.text_weight, "field 'mTextWeight'");
    view = finder.findRequiredView(source, R.id.btn_finish, "field 'mBtnFinish' and method 'onSend'");
    target.mBtnFinish = finder.castView(view, R.id.btn_finish, "field 'mBtnFinish'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSend();
      }
    });
    // btn_back is looked up only to attach its click listener and has no field.
    view = finder.findRequiredView(source, R.id.btn_back, "method 'onBtnBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnBack();
      }
    });
  }

  /**
   * Clears the five bound fields, while the click listeners stay on their views.
   */
  @Override
  public void unbind(T target) {
    target.mWheelView = null;
    target.mWheelView2 = null;
    target.mTextHeight = null;
    target.mTextWeight = null;
    target.mBtnFinish = null;
  }
}
