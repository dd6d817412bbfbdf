/*
 * Connects ACMyNickEdit to its layout. bind looks up each required view by id, stores the nickname
 * field and the three title-bar views on the activity, and attaches debouncing click listeners
 * that pass taps to the activity's handlers. bind must run after the content view is set. unbind
 * drops the stored view references but leaves the listeners attached.
 */
package com.evvotix.yoyo.module.mine;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;

public class ACMyNickEdit$$ViewBinder<T extends ACMyNickEdit> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_nick, "field 'et_nick'");
    target.et_nick = finder.castView(view, R.id.et_nick, "field 'et_nick'");
    view = finder.findRequiredView(source, R.id.btn_back, "method 'onbtnback'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onbtnback(
            v
          );
        }
      });
    view = finder.findRequiredView(source, R.id.title_bar_left_tv, "method 'back'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          // Both title-bar taps reach back. castParam converts the clicked View to the TextView
          // that back declares, and back then branches on that view's id.
          target.back(
            finder.<TextView>castParam(v, "doClick", 0, "back", 0)
          );
        }
      });
    view = finder.findRequiredView(source, R.id.title_bar_right_tv, "method 'back'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.back(
            finder.<TextView>castParam(v, "doClick", 0, "back", 0)
          );
        }
      });
    // The list keeps the order left, center, right, which ACMyNickEdit reads as indexes 0, 1 and
    // 2.
    target.textViews = finder.listOf(
        finder.<TextView>findRequiredView(source, R.id.title_bar_left_tv, "field 'textViews'"), 
        finder.<TextView>findRequiredView(source, R.id.title_bar_center_tv, "field 'textViews'"), 
        finder.<TextView>findRequiredView(source, R.id.title_bar_right_tv, "field 'textViews'"));
  }

  @Override public void unbind(T target) {
    target.et_nick = null;
    target.textViews = null;
  }
}
