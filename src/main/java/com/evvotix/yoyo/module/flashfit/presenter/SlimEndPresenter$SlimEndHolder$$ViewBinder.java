/*
 * Copies eight views out of an inflated slim-end cell into a SlimEndPresenter.SlimEndHolder's
 * fields, and clears them again. bind looks up each view by its resource id in source and casts it
 * to the type of the field it fills. The quoted field name labels the failure if a view is
 * missing. unbind sets the same fields to null, so it belongs after bind and leaves the holder
 * with no view references.
 */
package com.evvotix.yoyo.module.flashfit.presenter;

import android.view.View;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

public class SlimEndPresenter$SlimEndHolder$$ViewBinder<T extends SlimEndPresenter.SlimEndHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so the view passed as source must contain all eight ids. Each
   * castView call checks the found view against the field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.ivNewslimIcon = finder.castView((View) finder.findRequiredView(source, R.id.iv_newslim_icon, "field 'ivNewslimIcon'"), R.id.iv_newslim_icon, "field 'ivNewslimIcon'");
    target.tvNewSlimName = finder.castView((View) finder.findRequiredView(source, R.id.tv_new_slim_name, "field 'tvNewSlimName'"), R.id.tv_new_slim_name, "field 'tvNewSlimName'");
    target.tvNewSlimDesc = finder.castView((View) finder.findRequiredView(source, R.id.tv_new_slim_desc, "field 'tvNewSlimDesc'"), R.id.tv_new_slim_desc, "field 'tvNewSlimDesc'");
    target.ivNewslimMeal = finder.castView((View) finder.findRequiredView(source, R.id.iv_newslim_meal, "field 'ivNewslimMeal'"), R.id.iv_newslim_meal, "field 'ivNewslimMeal'");
    target.fmSlimTopviewParent = finder.castView((View) finder.findRequiredView(source, R.id.fm_slim_topview_parent, "field 'fmSlimTopviewParent'"), R.id.fm_slim_topview_parent, "field 'fmSlimTopviewParent'");
    target.llTopClick = finder.castView((View) finder.findRequiredView(source, R.id.ll_top_click, "field 'llTopClick'"), R.id.ll_top_click, "field 'llTopClick'");
    target.btRest = finder.castView((View) finder.findRequiredView(source, R.id.bt_rest, "field 'btRest'"), R.id.bt_rest, "field 'btRest'");
    target.btOtherSlim = finder.castView((View) finder.findRequiredView(source, R.id.bt_other_slim, "field 'btOtherSlim'"), R.id.bt_other_slim, "field 'btOtherSlim'");
  }

  /**
   * Nulls exactly the fields that bind filled. After this the holder must not be used until it is
   * bound again.
   */
  @Override public void unbind(T target) {
    target.ivNewslimIcon = null;
    target.tvNewSlimName = null;
    target.tvNewSlimDesc = null;
    target.ivNewslimMeal = null;
    target.fmSlimTopviewParent = null;
    target.llTopClick = null;
    target.btRest = null;
    target.btOtherSlim = null;
  }
}
