/*
 * Copies fourteen views out of an inflated slim-meal cell into a
 * SlimMealPresenter.SlimMealholder's fields, and clears them again. bind finds each view by
 * resource id in source and, in every case but one, casts it to the field's type. The quoted field
 * name labels the failure if a view is absent. unbind nulls the same fourteen fields, so it
 * follows bind and leaves the holder with no view references.
 */
package com.evvotix.yoyo.module.flashfit.presenter;

import android.view.View;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

public class SlimMealPresenter$SlimMealholder$$ViewBinder<T extends SlimMealPresenter.SlimMealholder> implements ButterKnife.ViewBinder<T> {
  /**
   * All lookups are required, so the layout passed as source must contain every one of these ids,
   * including the radio buttons, their group and the comments container.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.ivNewslimIcon = finder.castView((View) finder.findRequiredView(source, R.id.iv_newslim_icon, "field 'ivNewslimIcon'"), R.id.iv_newslim_icon, "field 'ivNewslimIcon'");
    target.tvNewSlimName = finder.castView((View) finder.findRequiredView(source, R.id.tv_new_slim_name, "field 'tvNewSlimName'"), R.id.tv_new_slim_name, "field 'tvNewSlimName'");
    target.tvNewSlimDesc = finder.castView((View) finder.findRequiredView(source, R.id.tv_new_slim_desc, "field 'tvNewSlimDesc'"), R.id.tv_new_slim_desc, "field 'tvNewSlimDesc'");
    target.ivNewslimMeal = finder.castView((View) finder.findRequiredView(source, R.id.iv_newslim_meal, "field 'ivNewslimMeal'"), R.id.iv_newslim_meal, "field 'ivNewslimMeal'");
    target.tvNewSlimFlows = finder.castView((View) finder.findRequiredView(source, R.id.tv_new_slim_flows, "field 'tvNewSlimFlows'"), R.id.tv_new_slim_flows, "field 'tvNewSlimFlows'");
    target.tvNewslimComment = finder.castView((View) finder.findRequiredView(source, R.id.tv_newslim_comment, "field 'tvNewslimComment'"), R.id.tv_newslim_comment, "field 'tvNewslimComment'");
    target.rbMealPerfect = finder.castView((View) finder.findRequiredView(source, R.id.rb_meal_perfect, "field 'rbMealPerfect'"), R.id.rb_meal_perfect, "field 'rbMealPerfect'");
    target.rbMealMore = finder.castView((View) finder.findRequiredView(source, R.id.rb_meal_more, "field 'rbMealMore'"), R.id.rb_meal_more, "field 'rbMealMore'");
    target.mealRadioGroup = finder.castView((View) finder.findRequiredView(source, R.id.meal_radio_group, "field 'mealRadioGroup'"), R.id.meal_radio_group, "field 'mealRadioGroup'");
    target.tvSlimMealTips = finder.castView((View) finder.findRequiredView(source, R.id.tv_slim_meal_tips, "field 'tvSlimMealTips'"), R.id.tv_slim_meal_tips, "field 'tvSlimMealTips'");
    target.ll_top_click = finder.castView((View) finder.findRequiredView(source, R.id.ll_top_click, "field 'll_top_click'"), R.id.ll_top_click, "field 'll_top_click'");
    target.llSportsView = finder.castView((View) finder.findRequiredView(source, R.id.ll_sports_view, "field 'llSportsView'"), R.id.ll_sports_view, "field 'llSportsView'");
    // sys_sports_clickview is declared as a plain View, so the found view is assigned without a
    // castView step.
    target.sys_sports_clickview = finder.findRequiredView(source, R.id.sys_sports_clickview, "field 'sys_sports_clickview'");
    target.ll_slim_comments = finder.castView((View) finder.findRequiredView(source, R.id.ll_slim_comments, "field 'll_slim_comments'"), R.id.ll_slim_comments, "field 'll_slim_comments'");
  }

  /**
   * Clears each field that bind filled, in the same order. The holder must be bound again before
   * any view is touched.
   */
  @Override public void unbind(T target) {
    target.ivNewslimIcon = null;
    target.tvNewSlimName = null;
    target.tvNewSlimDesc = null;
    target.ivNewslimMeal = null;
    target.tvNewSlimFlows = null;
    target.tvNewslimComment = null;
    target.rbMealPerfect = null;
    target.rbMealMore = null;
    target.mealRadioGroup = null;
    target.tvSlimMealTips = null;
    target.ll_top_click = null;
    target.llSportsView = null;
    target.sys_sports_clickview = null;
    target.ll_slim_comments = null;
  }
}
