/*
 * Requires a view with id webView in the source and stores it in the ACFlashFitTopList's webView
 * field on bind; unbind nulls the field so the activity drops the view.
 */
package com.evvotix.yoyo.module.flashfit;

import android.view.View;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;

public class ACFlashFitTopList$$ViewBinder<T extends com.evvotix.yoyo.module.flashfit.ACFlashFitTopList> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webView, "field 'webView'");
    target.webView = (BridgeWebView) finder.castView(view, R.id.webView, "field 'webView'");
  }

  @Override
  public void unbind(final T target) {
    target.webView = null;
  }
}
