/*
 * Butter Knife binder that fills SlimVideoHolder's view fields from the inflated card and clears
 * them again. bind looks up each ID with findRequiredView and casts it to the field's type. unbind
 * sets every field it filled back to null. The string argument names the field in the error raised
 * when a view is missing or of the wrong type.
 */
package com.evvotix.yoyo.module.flashfit.presenter;

import android.view.View;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

// Generated code from Butter Knife. Do not modify!
public class SlimVideoPresenter$SlimVideoHolder$$ViewBinder<T extends SlimVideoPresenter.SlimVideoHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_newslim_icon, "field 'ivNewslimIcon'");
    target.ivNewslimIcon = finder.castView(view, R.id.iv_newslim_icon, "field 'ivNewslimIcon'");
    view = finder.findRequiredView(source, R.id.tv_new_slim_name, "field 'tvNewSlimName'");
    target.tvNewSlimName = finder.castView(view, R.id.tv_new_slim_name, "field 'tvNewSlimName'");
    view = finder.findRequiredView(source, R.id.tv_new_slim_desc, "field 'tvNewSlimDesc'");
    target.tvNewSlimDesc = finder.castView(view, R.id.tv_new_slim_desc, "field 'tvNewSlimDesc'");
    view = finder.findRequiredView(source, R.id.iv_newslim_meal, "field 'ivNewslimMeal'");
    target.ivNewslimMeal = finder.castView(view, R.id.iv_newslim_meal, "field 'ivNewslimMeal'");
    view = finder.findRequiredView(source, R.id.lv_play_start, "field 'lvPlayStart'");
    target.lvPlayStart = finder.castView(view, R.id.lv_play_start, "field 'lvPlayStart'");
    // ID fm_slim_video_view is bound to the field fmSlimTopviewParent; the ID and field names
    // differ here.
    view = finder.findRequiredView(source, R.id.fm_slim_video_view, "field 'fmSlimTopviewParent'");
    target.fmSlimTopviewParent = finder.castView(view, R.id.fm_slim_video_view, "field 'fmSlimTopviewParent'");
    view = finder.findRequiredView(source, R.id.ll_top_click, "field 'llTopClick'");
    target.llTopClick = finder.castView(view, R.id.ll_top_click, "field 'llTopClick'");
    view = finder.findRequiredView(source, R.id.ll_slim_comments, "field 'llSlimComments'");
    target.llSlimComments = finder.castView(view, R.id.ll_slim_comments, "field 'llSlimComments'");
    view = finder.findRequiredView(source, R.id.tv_newslim_comment, "field 'tvNewslimComment'");
    target.tvNewslimComment = finder.castView(view, R.id.tv_newslim_comment, "field 'tvNewslimComment'");
    view = finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tv_time, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.tv_slim_sports_tips, "field 'tvTips'");
    target.tvTips = finder.castView(view, R.id.tv_slim_sports_tips, "field 'tvTips'");
  }

  /**
   * Nulls the same eleven fields in the same order as bind, so the holder no longer points at the
   * views.
   */
  @Override public void unbind(T target) {
    target.ivNewslimIcon = null;
    target.tvNewSlimName = null;
    target.tvNewSlimDesc = null;
    target.ivNewslimMeal = null;
    target.lvPlayStart = null;
    target.fmSlimTopviewParent = null;
    target.llTopClick = null;
    target.llSlimComments = null;
    target.tvNewslimComment = null;
    target.tvTime = null;
    target.tvTips = null;
  }
}
