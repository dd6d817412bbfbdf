/*
 * ButterKnife.bind in ACLuckGift uses this binder to find the required webView view, cast it and
 * store it in mWebView. It fails if the layout lacks that view, and unbind sets the field back to
 * null.
 */
package com.evvotix.yoyo.module.flashfit.gift;

import android.view.View;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;

public class ACLuckGift$$ViewBinder<T extends ACLuckGift> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webView, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webView, "field 'mWebView'");
  }

  @Override public void unbind(T target) {
    target.mWebView = null;
  }
}
