/*
 * Looks up the tab layout and the view pager by id on bind, casting each to its field type and
 * failing through the Finder when either is missing; unbind nulls both fields.
 */
package com.evvotix.yoyo.module.tutorial.cardType;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

public class FRCardList$$ViewBinder<T extends FRCardList> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tabLayout, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tabLayout, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.viewPage, "field 'viewPage'");
    target.viewPage = finder.castView(view, R.id.viewPage, "field 'viewPage'");
  }

  @Override
  public void unbind(T target) {
    target.tabLayout = null;
    target.viewPage = null;
  }
}
