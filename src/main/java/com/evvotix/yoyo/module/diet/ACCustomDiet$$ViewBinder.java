/*
 * ButterKnife binder for ACCustomDiet: bind finds the required webView view, casts it and stores
 * it in mWebView, and unbind clears that field again.
 */
package com.evvotix.yoyo.module.diet;

import android.view.View;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

public class ACCustomDiet$$ViewBinder<T extends com.evvotix.yoyo.module.diet.ACCustomDiet> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webView, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webView, "field 'mWebView'");
  }

  @Override public void unbind(T target) {
    target.mWebView = null;
  }
}
