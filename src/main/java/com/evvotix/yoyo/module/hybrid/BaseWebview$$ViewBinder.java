/*
 * ButterKnife binder for BaseWebview. bind looks up four views by id, casts them into the target's
 * fields and attaches a debounced click listener to the back button that calls back(). unbind
 * nulls those fields. findRequiredView fails when a view is missing, and the description string
 * names the field involved.
 */
package com.evvotix.yoyo.module.hybrid;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;

@SuppressWarnings("ALL")
public class BaseWebview$$ViewBinder<T extends BaseWebview> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    target.mTitleText = finder.castView(finder.<View>findRequiredView(source, R.id.text_title, "field 'mTitleText'"), R.id.text_title, "field 'mTitleText'");
    target.mWebView = finder.castView(finder.<View>findRequiredView(source, R.id.webView, "field 'mWebView'"), R.id.webView, "field 'mWebView'");
    target.mImageRight = finder.castView(finder.<View>findRequiredView(source, R.id.text_right, "field 'mImageRight'"), R.id.text_right, "field 'mImageRight'");
    // Held in a local so the same view both fills the field and gets the click listener.
    view = finder.findRequiredView(source, R.id.btn_back, "field 'mTextLeft' and method 'back'");
    target.mTextLeft = finder.castView(view, R.id.btn_back, "field 'mTextLeft'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the field references are dropped; the click listener stays attached to the view.
    target.mTitleText = null;
    target.mWebView = null;
    target.mImageRight = null;
    target.mTextLeft = null;
  }
}
