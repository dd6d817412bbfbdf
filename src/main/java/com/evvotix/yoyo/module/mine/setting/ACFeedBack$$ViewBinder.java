/*
 * Binds ACFeedBack's fields and click handlers to views in its layout, through a Butter Knife
 * Finder. bind looks up each view by id, assigns the fields, and attaches debounced click
 * listeners that call the activity's handler methods. unbind only clears the fields.
 */
package com.evvotix.yoyo.module.mine.setting;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;

public class ACFeedBack$$ViewBinder<T extends ACFeedBack> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Required lookup: a missing id makes Butter Knife fail, and the string names the field or
    // method in that error.
    view = finder.findRequiredView(source, R.id.feedback_edit, "field 'feed_edit'");
    target.feed_edit = finder.castView(view, R.id.feedback_edit, "field 'feed_edit'");
    view = finder.findRequiredView(source, R.id.iv_qrc, "field 'mImageViewQRC' and method 'saveImage'");
    target.mImageViewQRC = finder.castView(view, R.id.iv_qrc, "field 'mImageViewQRC'");
    // The debouncing listener ignores repeated clicks that come in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.saveImage();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_back, "method 'onbackclick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onbackclick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_join_qq_qun, "method 'joinQQQun'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.joinQQQun(clickedView);
      }
    });
    // title_bar_right_tv is both the submit button and the third element of textViews.
    view = finder.findRequiredView(source, R.id.title_bar_right_tv, "method 'submitFeedback'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // The clicked view is cast to TextView to match the submitFeedback signature.
        target.submitFeedback(finder.<TextView>castParam(clickedView, "doClick", 0, "submitFeedback", 0));
      }
    });
    // The order left, center, right is what ACFeedBack depends on when it uses indices 0, 1 and 2.
    target.textViews = ButterKnife.Finder.listOf(
        finder.<TextView>findRequiredView(source, R.id.title_bar_left_tv, "field 'textViews'"), 
        finder.<TextView>findRequiredView(source, R.id.title_bar_center_tv, "field 'textViews'"), 
        finder.<TextView>findRequiredView(source, R.id.title_bar_right_tv, "field 'textViews'"));
  }

  /**
   * Only the fields are nulled, and the click listeners stay attached to the views.
   */
  @Override
  public void unbind(T target) {
    target.feed_edit = null;
    target.mImageViewQRC = null;
    target.textViews = null;
  }
}
