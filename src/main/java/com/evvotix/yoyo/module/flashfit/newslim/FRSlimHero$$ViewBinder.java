/*
 * Binds click handlers for the slim hero fragment's feed entry, avatar, menu icon and gift icon,
 * after the base binder has run. Each lookup uses findRequiredView, which requires the view to
 * exist in the layout. Each handler is a debouncing listener that forwards the clicked view to the
 * target.
 */
package com.evvotix.yoyo.module.flashfit.newslim;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;

public class FRSlimHero$$ViewBinder<T extends FRSlimHero> extends BaseFRSlimHero$$ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.fr_feed_look, "method 'startfeed'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startfeed(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ivMyAvatar, "method 'onAvatarClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAvatarClick(p0);
      }
    });
    // The menu icon and the gift icon both call onClickMenu, which tells them apart by view id.
    view = finder.findRequiredView(source, R.id.iv_show_menu, "method 'onClickMenu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMenu(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_gift, "method 'onClickMenu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMenu(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only delegates to the base binder, since nothing in this binder stores references on the
    // target.
    super.unbind(target);

  }
}
