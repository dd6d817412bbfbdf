/*
 * Connects ACRecordSilm to its layout: bind finds the required webView view and stores it in the
 * webView field, and unbind sets that field back to null.
 */
package com.evvotix.yoyo.module.mine;

import android.view.View;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;

public class ACRecordSilm$$ViewBinder<T extends ACRecordSilm> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webView, "field 'webView'");
    target.webView = finder.castView(view, R.id.webView, "field 'webView'");
  }

  @Override public void unbind(T target) {
    target.webView = null;
  }
}
