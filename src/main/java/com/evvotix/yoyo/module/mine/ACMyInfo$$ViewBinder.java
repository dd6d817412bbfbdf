/*
 * Connects the profile screen's layout to an ACMyInfo activity. bind looks up each required view
 * in source and stores the avatar view and eight text views into the target's fields. It attaches
 * seven click listeners: one sends back-button clicks to onbtnback, and six send row taps to the
 * single run handler, which tells the rows apart by id. unbind clears only the two view fields;
 * the click listeners stay attached to their views.
 */
package com.evvotix.yoyo.module.mine;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;

public class ACMyInfo$$ViewBinder<T extends ACMyInfo> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_head_pic, "field 'user_head_pic'");
    target.user_head_pic = finder.castView(view, R.id.user_head_pic, "field 'user_head_pic'");
    view = finder.findRequiredView(source, R.id.btn_back, "method 'onbtnback'");
    // A debouncing listener collapses rapid repeated taps into one call, so a quick double tap
    // does not trigger the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onbtnback(p0
        );
      }
    });
    view = finder.findRequiredView(source, R.id.rl_head_pic, "method 'run'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // castParam converts the clicked View to run's declared parameter type, RelativeLayout, so
        // each of these six row ids must be a RelativeLayout in the layout.
        target.run(finder.castParam(p0, "doClick", 0, "run", 0)
        );
      }
    });
    view = finder.findRequiredView(source, R.id.rl_nick, "method 'run'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.run(finder.castParam(p0, "doClick", 0, "run", 0)
        );
      }
    });
    view = finder.findRequiredView(source, R.id.rl_sex, "method 'run'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.run(finder.castParam(p0, "doClick", 0, "run", 0)
        );
      }
    });
    view = finder.findRequiredView(source, R.id.rl_birthday, "method 'run'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.run(finder.castParam(p0, "doClick", 0, "run", 0)
        );
      }
    });
    view = finder.findRequiredView(source, R.id.rl_height, "method 'run'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.run(finder.castParam(p0, "doClick", 0, "run", 0)
        );
      }
    });
    view = finder.findRequiredView(source, R.id.rl_weigth, "method 'run'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.run(finder.castParam(p0, "doClick", 0, "run", 0)
        );
      }
    });
    // The list order fixes the indices ACMyInfo relies on: 0 uid, 1 nick, 2 sex, 3 birthday, 4
    // height, 5 weight, 6 left title, 7 center title. Reordering these lines changes which view
    // each index updates.
    target.textViews = Finder.listOf(
        finder.<TextView>findRequiredView(source, R.id.tv_uid, "field 'textViews'"), 
        finder.<TextView>findRequiredView(source, R.id.tv_nick, "field 'textViews'"), 
        finder.<TextView>findRequiredView(source, R.id.tv_sex, "field 'textViews'"), 
        finder.<TextView>findRequiredView(source, R.id.tv_birthday, "field 'textViews'"), 
        finder.<TextView>findRequiredView(source, R.id.tv_height, "field 'textViews'"), 
        finder.<TextView>findRequiredView(source, R.id.tv_weight, "field 'textViews'"), 
        finder.<TextView>findRequiredView(source, R.id.title_bar_left_tv, "field 'textViews'"), 
        finder.<TextView>findRequiredView(source, R.id.title_bar_center_tv, "field 'textViews'")
    );
  }

  @Override public void unbind(T target) {
    target.user_head_pic = null;
    target.textViews = null;
  }
}
