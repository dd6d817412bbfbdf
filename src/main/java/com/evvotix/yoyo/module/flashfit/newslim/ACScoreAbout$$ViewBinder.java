/*
 * ButterKnife.bind in ACScoreAbout uses this binder to find the required webView view, cast it and
 * store it in the webView field. It fails if the view is missing, and unbind sets the field back
 * to null.
 */
package com.evvotix.yoyo.module.flashfit.newslim;

import android.view.View;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;

public class ACScoreAbout$$ViewBinder<T extends ACScoreAbout> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webView, "field 'webView'");
    target.webView = finder.castView(view, R.id.webView, "field 'webView'");
  }

  @Override public void unbind(T target) {
    target.webView = null;
  }
}
