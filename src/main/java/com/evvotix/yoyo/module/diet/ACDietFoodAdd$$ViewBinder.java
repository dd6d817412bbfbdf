/*
 * ButterKnife binder for ACDietFoodAdd: bind looks up each required view by id, assigns the four
 * annotated fields and attaches debounced click listeners that forward to onSerarch, onBack and
 * Done, while unbind nulls the fields but leaves the listeners on the views.
 */
package com.evvotix.yoyo.module.diet;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;

public class ACDietFoodAdd$$ViewBinder<T extends com.evvotix.yoyo.module.diet.ACDietFoodAdd> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webView, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webView, "field 'mWebView'");
    // ll_search is both a bound field and a click target, so one lookup serves both; a missing
    // view raises an error that quotes this description.
    view = finder.findRequiredView(source, R.id.ll_search, "field 'll_search' and method 'onSerarch'");
    target.ll_search = finder.castView(view, R.id.ll_search, "field 'll_search'");
    // DebouncingOnClickListener drops repeated clicks that arrive before the main thread has
    // handled the previous one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSerarch(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_add_series_count, "field 'tv_add_series_count'");
    target.tv_add_series_count = finder.castView(view, R.id.tv_add_series_count, "field 'tv_add_series_count'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.iv_bcak, "method 'onBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBack(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_done, "method 'Done'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.Done(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mWebView = null;
    target.ll_search = null;
    target.tv_add_series_count = null;
    target.title = null;
  }
}
