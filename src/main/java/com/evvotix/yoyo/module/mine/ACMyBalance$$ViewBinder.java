/*
 * Binds the balance screen's views to its fields and routes the title bar's left text view to the
 * screen's run method. bind looks up each required view by id in source, casts it to the field's
 * type and assigns it. unbind nulls the same four fields so the views are released.
 */
package com.evvotix.yoyo.module.mine;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;

public class ACMyBalance$$ViewBinder<T extends ACMyBalance> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'listView'");
    target.listView = finder.castView(view, R.id.list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.title_bar_rl, "field 'title_bar_rl'");
    target.title_bar_rl = finder.castView(view, R.id.title_bar_rl, "field 'title_bar_rl'");
    view = finder.findRequiredView(source, R.id.title_bar_left_tv, "field 'title_bar_left_tv' and method 'run'");
    target.title_bar_left_tv = finder.castView(view, R.id.title_bar_left_tv, "field 'title_bar_left_tv'");
    // Clicks go through a debouncing listener, and castParam casts the clicked view to the
    // TextView that run expects.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.run(finder.castParam(clicked, "doClick", 0, "run", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.title_bar_center_tv, "field 'title_bar_center_tv'");
    target.title_bar_center_tv = finder.castView(view, R.id.title_bar_center_tv, "field 'title_bar_center_tv'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
    target.title_bar_rl = null;
    target.title_bar_left_tv = null;
    target.title_bar_center_tv = null;
  }
}
