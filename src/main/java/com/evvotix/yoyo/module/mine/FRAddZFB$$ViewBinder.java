/*
 * Connects FRAddZFB to its layout: bind finds seven required views, stores each in its field and
 * attaches click listeners to two of them. unbind sets all seven fields back to null.
 */
package com.evvotix.yoyo.module.mine;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;

public class FRAddZFB$$ViewBinder<T extends FRAddZFB> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_add_click, "field 'll_add_click' and method 'run'");
    target.ll_add_click = finder.castView(view, R.id.ll_add_click, "field 'll_add_click'");
    // Both listeners call run, and the two run overloads are told apart only by parameter type.
    // This one casts the clicked view to LinearLayout, which selects the overload that submits the
    // form.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        // castParam checks the clicked view against the declared parameter type before passing it,
        // so a view of another type fails with a message naming doClick and run.
        target.run(
          finder.<LinearLayout>castParam(p0, "doClick", 0, "run", 0)
        );
      }
    });
    view = finder.findRequiredView(source, R.id.et_zfb_name, "field 'et_zfb_name'");
    target.et_zfb_name = finder.castView(view, R.id.et_zfb_name, "field 'et_zfb_name'");
    view = finder.findRequiredView(source, R.id.et_zfb_account, "field 'et_zfb_account'");
    target.et_zfb_account = finder.castView(view, R.id.et_zfb_account, "field 'et_zfb_account'");
    view = finder.findRequiredView(source, R.id.title_bar_left_tv, "field 'title_bar_left_tv' and method 'run'");
    target.title_bar_left_tv = finder.castView(view, R.id.title_bar_left_tv, "field 'title_bar_left_tv'");
    // The TextView cast picks the other run overload, which pops the fragment back stack.
    // Debouncing drops repeated taps that come before the first one is handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.run(
          finder.<TextView>castParam(p0, "doClick", 0, "run", 0)
        );
      }
    });
    view = finder.findRequiredView(source, R.id.title_bar_center_tv, "field 'title_bar_center_tv'");
    target.title_bar_center_tv = finder.castView(view, R.id.title_bar_center_tv, "field 'title_bar_center_tv'");
    view = finder.findRequiredView(source, R.id.title_bar_right_tv, "field 'title_bar_right_tv'");
    target.title_bar_right_tv = finder.castView(view, R.id.title_bar_right_tv, "field 'title_bar_right_tv'");
    view = finder.findRequiredView(source, R.id.title_bar_rl, "field 'title_bar_rl'");
    target.title_bar_rl = finder.castView(view, R.id.title_bar_rl, "field 'title_bar_rl'");
  }

  @Override public void unbind(T target) {
    target.ll_add_click = null;
    target.et_zfb_name = null;
    target.et_zfb_account = null;
    target.title_bar_left_tv = null;
    target.title_bar_center_tv = null;
    target.title_bar_right_tv = null;
    target.title_bar_rl = null;
  }
}
