/*
 * Wires an ACSetting screen's views to its fields and click handlers. bind looks up each id in
 * source through the Finder and assigns the version TextView, the toggle and a two-element
 * title-bar list to target. It also attaches click listeners that forward to onbackclick or
 * goToTrigger. unbind clears only those three fields; the listeners stay attached to their views.
 */
package com.evvotix.yoyo.module.mine.setting;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;

public class ACSetting$$ViewBinder<T extends ACSetting> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from source, so the layout must contain every
    // id used here; the quoted text names the member in that error message.
    view = finder.findRequiredView(source, R.id.tv_update_version, "field 'up_verion'");
    target.up_verion = finder.castView(view, R.id.tv_update_version, "field 'up_verion'");
    view = finder.findRequiredView(source, R.id.is_open_msg, "field 'switchBtu'");
    target.switchBtu = finder.castView(view, R.id.is_open_msg, "field 'switchBtu'");
    view = finder.findRequiredView(source, R.id.btn_back, "method 'onbackclick'");
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onbackclick(p0);
      }
    });
    // Six rows share goToTrigger, which switches on the view id; castParam casts the clicked view
    // to RelativeLayout, the parameter type, so each of these ids must be a RelativeLayout or the
    // click fails.
    view = finder.findRequiredView(source, R.id.rl_clear_cache, "method 'goToTrigger'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.goToTrigger(finder.<RelativeLayout>castParam(p0, "doClick", 0, "goToTrigger", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.rl_evaluation_app, "method 'goToTrigger'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.goToTrigger(finder.<RelativeLayout>castParam(p0, "doClick", 0, "goToTrigger", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.rl_feedback, "method 'goToTrigger'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.goToTrigger(finder.<RelativeLayout>castParam(p0, "doClick", 0, "goToTrigger", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.rl_about_yoyo, "method 'goToTrigger'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.goToTrigger(finder.<RelativeLayout>castParam(p0, "doClick", 0, "goToTrigger", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.rl_update, "method 'goToTrigger'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.goToTrigger(finder.<RelativeLayout>castParam(p0, "doClick", 0, "goToTrigger", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.rl_quit_yoyo, "method 'goToTrigger'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.goToTrigger(finder.<RelativeLayout>castParam(p0, "doClick", 0, "goToTrigger", 0));
      }
    });
    // Order matters: ACSetting reads index 0 as the left title-bar view and index 1 as the center
    // one.
    target.tv_line_object = ButterKnife.Finder.listOf(
      finder.<TextView>findRequiredView(source, R.id.title_bar_left_tv, "field 'tv_line_object'"),
      finder.<TextView>findRequiredView(source, R.id.title_bar_center_tv, "field 'tv_line_object'")
    );
  }

  /**
   * Drops the view references held by target.
   */
  @Override public void unbind(T target) {
    target.up_verion = null;
    target.switchBtu = null;
    target.tv_line_object = null;
  }
}
