/*
 * Fills the nine view fields of a MomentComment holder from its item view, and clears them again.
 * bind looks up each view by its resource id through the ButterKnife Finder and casts it to the
 * field's type. The string passed with each call names the field, so a missing or mistyped view is
 * reported by field name. unbind sets the same fields back to null, so the holder must not touch
 * its views after it.
 */
package com.evvotix.yoyo.module.mine.moments.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

public class FRMomentDetailAdapter$MomentComment$$ViewBinder<T extends FRMomentDetailAdapter.MomentComment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, and each pair of calls finds a view and then stores it
    // cast into its field.
    View view;
    view = finder.findRequiredView(source, R.id.iv_moments_comment_image, "field 'ivMomentsCommentImage'");
    target.ivMomentsCommentImage = finder.castView(view, R.id.iv_moments_comment_image, "field 'ivMomentsCommentImage'");
    view = finder.findRequiredView(source, R.id.tv_moments_name, "field 'tvMomentsName'");
    target.tvMomentsName = finder.castView(view, R.id.tv_moments_name, "field 'tvMomentsName'");
    view = finder.findRequiredView(source, R.id.tv_moments_time, "field 'tvMomentsTime'");
    target.tvMomentsTime = finder.castView(view, R.id.tv_moments_time, "field 'tvMomentsTime'");
    view = finder.findRequiredView(source, R.id.ll_moments_info, "field 'llMomentsInfo'");
    target.llMomentsInfo = finder.castView(view, R.id.ll_moments_info, "field 'llMomentsInfo'");
    view = finder.findRequiredView(source, R.id.tv_comment_content, "field 'tvCommentContent'");
    target.tvCommentContent = finder.castView(view, R.id.tv_comment_content, "field 'tvCommentContent'");
    view = finder.findRequiredView(source, R.id.tv_reply_name, "field 'tvReplyName'");
    target.tvReplyName = finder.castView(view, R.id.tv_reply_name, "field 'tvReplyName'");
    view = finder.findRequiredView(source, R.id.tv_reply_content, "field 'tvReplyContent'");
    target.tvReplyContent = finder.castView(view, R.id.tv_reply_content, "field 'tvReplyContent'");
    view = finder.findRequiredView(source, R.id.ll_reply_view, "field 'llReplyView'");
    target.llReplyView = finder.castView(view, R.id.ll_reply_view, "field 'llReplyView'");
    // The cast target is an ImageButton, matching the mTextReport field's type in MomentComment,
    // even though the id reads as a text view.
    view = finder.findRequiredView(source, R.id.tv_moments_report, "field 'mTextReport'");
    target.mTextReport = finder.castView(view, R.id.tv_moments_report, "field 'mTextReport'");
  }

  @Override
  public void unbind(T target) {
    // Clears the fields in the same order bind set them, so the holder keeps no reference to the
    // item view's children.
    target.ivMomentsCommentImage = null;
    target.tvMomentsName = null;
    target.tvMomentsTime = null;
    target.llMomentsInfo = null;
    target.tvCommentContent = null;
    target.tvReplyName = null;
    target.tvReplyContent = null;
    target.llReplyView = null;
    target.mTextReport = null;
  }
}
