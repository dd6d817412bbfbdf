/*
 * Binds the fragment's five view fields and its save button from a layout source through
 * ButterKnife's Finder, and clears those fields on unbind. bind looks up each required view by id,
 * casts it into the matching target field, and attaches a click listener that forwards to
 * target.save; unbind nulls the fields so the fragment keeps no view references once its views are
 * gone.
 */
package com.evvotix.yoyo.module.mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.WheelViewWeight;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;

public class FRRecordFat_1$$ViewBinder<T extends FRRecordFat_1> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.icon_is_up, "field 'mIconIsUp'");
    target.mIconIsUp = finder.castView(view, R.id.icon_is_up, "field 'mIconIsUp'");
    view = finder.findRequiredView(source, R.id.txt_is_up, "field 'mTxtIsUp'");
    target.mTxtIsUp = finder.castView(view, R.id.txt_is_up, "field 'mTxtIsUp'");
    view = finder.findRequiredView(source, R.id.txt_weight, "field 'mTxtWeight'");
    target.mTxtWeight = finder.castView(view, R.id.txt_weight, "field 'mTxtWeight'");
    view = finder.findRequiredView(source, R.id.webView, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webView, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.wheelView, "field 'mWheelView'");
    target.mWheelView = finder.castView(view, R.id.wheelView, "field 'mWheelView'");
    // The button itself is not stored in a field, only given a listener, so unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.btn_save, "method 'save'");
    // The debouncing listener ignores further clicks while one is already pending, so a burst of
    // taps triggers save once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mIconIsUp = null;
    target.mTxtIsUp = null;
    target.mTxtWeight = null;
    target.mWebView = null;
    target.mWheelView = null;
  }
}
