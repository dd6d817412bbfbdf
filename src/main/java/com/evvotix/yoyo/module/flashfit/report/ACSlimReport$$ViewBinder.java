/*
 * Butter Knife binder that finds the webView ID in the activity and casts it into mWebView, and
 * clears it on unbind.
 */
package com.evvotix.yoyo.module.flashfit.report;

import android.view.View;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

// Generated code from Butter Knife. Do not modify!
public class ACSlimReport$$ViewBinder<T extends ACSlimReport> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webView, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webView, "field 'mWebView'");
  }

  @Override public void unbind(T target) {
    target.mWebView = null;
  }
}
