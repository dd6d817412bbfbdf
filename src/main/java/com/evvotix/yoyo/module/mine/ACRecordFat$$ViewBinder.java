/*
 * Binds ACRecordFat's pager and two tab title views by id and attaches debounced click listeners.
 * The first tab calls tab0, the second calls tab1, and btn_back calls back. ACRecordFat's page
 * listener calls performClick on these tab views, so swipes also pass through these listeners.
 * unbind clears the pager and tab fields.
 */
package com.evvotix.yoyo.module.mine;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;

public class ACRecordFat$$ViewBinder<T extends ACRecordFat> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewPage, "field 'viewPage'");
    target.viewPage = finder.castView(view, R.id.viewPage, "field 'viewPage'");
    // findRequiredView fails with the given description if the id is absent, so the layout must
    // contain every id looked up here.
    view = finder.findRequiredView(source, R.id.title_bar_0, "field 'mTextTitle0' and method 'tab0'");
    target.mTextTitle0 = finder.castView(view, R.id.title_bar_0, "field 'mTextTitle0'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.tab0(
            v
          );
        }
      });
    view = finder.findRequiredView(source, R.id.title_bar_1, "field 'mTextTitle1' and method 'tab1'");
    target.mTextTitle1 = finder.castView(view, R.id.title_bar_1, "field 'mTextTitle1'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.tab1(
            v
          );
        }
      });
    view = finder.findRequiredView(source, R.id.btn_back, "method 'back'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.back(
            v
          );
        }
      });
  }

  @Override public void unbind(T target) {
    target.viewPage = null;
    target.mTextTitle0 = null;
    target.mTextTitle1 = null;
  }
}
