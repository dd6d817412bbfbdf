/*
 * Wires the notification screen's toolbar: bind looks up the required view with id toolbar in the
 * source and stores it, cast, in the target's field, and unbind clears that field again.
 */
package com.evvotix.yoyo.module.msg.msgnoti;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

public class ACMsgNotification$$ViewBinder<T extends com.evvotix.yoyo.module.msg.msgnoti.ACMsgNotification> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
  }
}
