/*
 * Wires an FRAbout fragment's views: five link rows call about(View) and the back button calls
 * back(), each through a debouncing listener. Three TextViews go into target.textViews in a fixed
 * order; unbind clears only that list.
 */
package com.evvotix.yoyo.module.mine.setting;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;

public class FRAbout$$ViewBinder<T extends FRAbout> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each row shares about, which switches on the view id; a missing id makes findRequiredView
    // throw.
    view = finder.findRequiredView(source, R.id.ll_protocol, "method 'about'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.about(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_qq, "method 'about'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.about(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_wechat, "method 'about'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.about(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_yoyosport, "method 'about'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.about(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_sinaweibo, "method 'about'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.about(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_back, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // back takes no argument, so the clicked view is not passed on.
        target.back();
      }
    });
    // FRAbout reads index 0 as the left title view, 1 as the center title and 2 as the version
    // text.
    target.textViews = ButterKnife.Finder.listOf(
      finder.<TextView>findRequiredView(source, R.id.title_bar_left_tv, "field 'textViews'"),
      finder.<TextView>findRequiredView(source, R.id.title_bar_center_tv, "field 'textViews'"),
      finder.<TextView>findRequiredView(source, R.id.tv_version, "field 'textViews'")
    );
  }

  @Override public void unbind(T target) {
    target.textViews = null;
  }
}
