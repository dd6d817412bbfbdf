/*
 * Looks up the view with id webView in the source and stores it in the ACExpDetail's mWebView
 * field when bind runs, failing if the view is absent; unbind sets that field back to null.
 */
package com.evvotix.yoyo.module.exp;

import android.view.View;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;

public class ACExpDetail$$ViewBinder<T extends com.evvotix.yoyo.module.exp.ACExpDetail> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webView, "field 'mWebView'");
    target.mWebView = (BridgeWebView) finder.castView(view, R.id.webView, "field 'mWebView'");
  }

  @Override
  public void unbind(final T target) {
    target.mWebView = null;
  }
}
