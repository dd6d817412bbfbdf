package com.evvotix.yoyo.module.mine;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;

public class FRCashMoeny$$ViewBinder<T extends com.evvotix.yoyo.module.mine.FRCashMoeny> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_bar_left_tv, "field 'title_bar_left_tv' and method 'run'");
    target.title_bar_left_tv = finder.castView(view, R.id.title_bar_left_tv, "field 'title_bar_left_tv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.run(finder.<TextView>castParam(p0, "doClick", 0, "run", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.title_bar_center_tv, "field 'title_bar_center_tv'");
    target.title_bar_center_tv = finder.castView(view, R.id.title_bar_center_tv, "field 'title_bar_center_tv'");
    view = finder.findRequiredView(source, R.id.et_account, "field 'et_account'");
    target.et_account = finder.castView(view, R.id.et_account, "field 'et_account'");
    view = finder.findRequiredView(source, R.id.et_name, "field 'et_name'");
    target.et_name = finder.castView(view, R.id.et_name, "field 'et_name'");
    view = finder.findRequiredView(source, R.id.et_money, "field 'et_money'");
    target.et_money = finder.castView(view, R.id.et_money, "field 'et_money'");
    view = finder.findRequiredView(source, R.id.ll_cash_click, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(finder.<LinearLayout>castParam(p0, "doClick", 0, "click", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.tv_update, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(finder.<TextView>castParam(p0, "doClick", 0, "click", 0));
      }
    });
  }

  @Override public void unbind(T target) {
    target.title_bar_left_tv = null;
    target.title_bar_center_tv = null;
    target.et_account = null;
    target.et_name = null;
    target.et_money = null;
  }
}
