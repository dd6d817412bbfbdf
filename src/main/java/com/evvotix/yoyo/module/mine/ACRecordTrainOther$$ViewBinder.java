/*
 * Connects ACRecordTrainOther to its layout: bind fills mWebView and mTextBack from the required
 * webView and title_bar_left_tv views, and unbind clears both fields.
 */
package com.evvotix.yoyo.module.mine;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;

public class ACRecordTrainOther$$ViewBinder<T extends ACRecordTrainOther> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webView, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webView, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.title_bar_left_tv, "field 'mTextBack' and method 'back'");
    target.mTextBack = finder.castView(view, R.id.title_bar_left_tv, "field 'mTextBack'");
    // Taps on the title bar's left view go to back, and the debouncing listener drops repeats that
    // come before the first tap is handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.back();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mWebView = null;
    target.mTextBack = null;
  }
}
