/*
 * Connects ACMyRecord to its layout by looking up the three title-bar views and the back button by
 * id, storing the views on the activity and passing on debounced clicks. The left title view is
 * both a stored field and a click target routed to run. btn_back goes to onbackclick. unbind
 * clears only the stored fields.
 */
package com.evvotix.yoyo.module.mine;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;

public class ACMyRecord$$ViewBinder<T extends ACMyRecord> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_bar_left_tv, "field 'title_bar_left_tv' and method 'run'");
    target.title_bar_left_tv = finder.castView(view, R.id.title_bar_left_tv, "field 'title_bar_left_tv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          // castParam casts the clicked View to TextView to match run's parameter.
          // findRequiredView fails with the description string if an id is missing from the
          // layout.
          target.run(
            finder.<TextView>castParam(v, "doClick", 0, "run", 0)
          );
        }
      });
    view = finder.findRequiredView(source, R.id.title_bar_center_tv, "field 'title_bar_center_tv'");
    target.title_bar_center_tv = finder.castView(view, R.id.title_bar_center_tv, "field 'title_bar_center_tv'");
    view = finder.findRequiredView(source, R.id.title_bar_right_tv, "field 'title_bar_right_tv'");
    target.title_bar_right_tv = finder.castView(view, R.id.title_bar_right_tv, "field 'title_bar_right_tv'");
    view = finder.findRequiredView(source, R.id.btn_back, "method 'onbackclick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onbackclick(
            v
          );
        }
      });
  }

  @Override public void unbind(T target) {
    target.title_bar_left_tv = null;
    target.title_bar_center_tv = null;
    target.title_bar_right_tv = null;
  }
}
