/*
 * Binds the target's toolbar field to the view with id toolbar, failing through the Finder when
 * that view is absent, and nulls the field on unbind so the view is no longer held.
 */
package com.evvotix.yoyo.module.tutorial.cardType;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

public class ACCardType$$ViewBinder<T extends ACCardType> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  @Override
  public void unbind(T target) {
    target.toolbar = null;
  }
}
