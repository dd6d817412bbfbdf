/*
 * Binds ACDietWithPager's viewPage field to the view with id viewPage and clears the field on
 * unbind. The finder treats the view as required. ACDietWithPager calls ButterKnife.bind in
 * onCreate, after setContentView, so the view exists.
 */
package com.evvotix.yoyo.module.diet.pagestyle;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

public class ACDietWithPager$$ViewBinder<T extends ACDietWithPager> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewPage, "field 'viewPage'");
    target.viewPage = finder.castView(view, R.id.viewPage, "field 'viewPage'");
  }

  @Override public void unbind(T target) {
    target.viewPage = null;
  }
}
