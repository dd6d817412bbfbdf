package com.evvotix.yoyo.module.mine;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;

public class FRMine$$ViewBinder<T extends com.evvotix.yoyo.module.mine.FRMine> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_head_pic, "field 'mUserHeadPic' and method 'run'");
    target.mUserHeadPic = finder.castView(view, R.id.user_head_pic, "field 'mUserHeadPic'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.run();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_mine_user_name, "field 'tv_mine_user_name'");
    target.tv_mine_user_name = finder.castView(view, R.id.tv_mine_user_name, "field 'tv_mine_user_name'");
    view = finder.findRequiredView(source, R.id.tv_mine_yoyo_id, "field 'tv_mine_user_yoyo_id'");
    target.tv_mine_user_yoyo_id = finder.castView(view, R.id.tv_mine_yoyo_id, "field 'tv_mine_user_yoyo_id'");
    view = finder.findRequiredView(source, R.id.tv_new_message, "field 'mTextNewMessage'");
    target.mTextNewMessage = finder.castView(view, R.id.tv_new_message, "field 'mTextNewMessage'");
    view = finder.findRequiredView(source, R.id.title_bar_right_tv, "method 'goToSetting'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.goToSetting();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_edit, "method 'run'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.run();
      }
    });
    view = finder.findRequiredView(source, R.id.user_head, "method 'run'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.run();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_fragment_mine_run_record, "method 'run'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.run(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_fragment_mine_my_achievement, "method 'run'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.run(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_fragment_mine_diamoned, "method 'run'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.run(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_fragment_mine_slim_record, "method 'run'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.run(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_fragment_mine_run_weight, "method 'run'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.run(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_fragment_mine_feedback, "method 'run'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.run(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_fragment_mine_moment, "method 'run'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.run(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_fragment_mine_message, "method 'run'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.run(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mUserHeadPic = null;
    target.tv_mine_user_name = null;
    target.tv_mine_user_yoyo_id = null;
    target.mTextNewMessage = null;
  }
}
