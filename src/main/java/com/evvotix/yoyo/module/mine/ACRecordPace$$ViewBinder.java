/*
 * Looks up the required webView by id and stores it on the activity. unbind clears that field so
 * the activity no longer holds the view.
 */
package com.evvotix.yoyo.module.mine;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import com.evvotix.yoyo.R;

public class ACRecordPace$$ViewBinder<T extends ACRecordPace> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webView, "field 'webView'");
    target.webView = finder.castView(view, R.id.webView, "field 'webView'");
  }

  @Override public void unbind(T target) {
    target.webView = null;
  }
}
