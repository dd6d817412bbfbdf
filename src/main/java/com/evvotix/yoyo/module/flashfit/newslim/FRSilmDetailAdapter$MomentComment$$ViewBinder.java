/*
 * Looks up each view of a comment row by its resource id and stores it in the matching field of a
 * MomentComment holder, and later clears those fields. bind must run against the row's inflated
 * view before the holder reads any of its views. findRequiredView fails when an id is absent from
 * the layout, and castView fails when the view found is not of the field's type; the quoted field
 * name goes into the error message. unbind sets all nine fields to null so the holder no longer
 * refers to the row's views.
 */
package com.evvotix.yoyo.module.flashfit.newslim;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

/**
 * Used by ButterKnife.bind(this, itemView) in the MomentComment constructor; each field written
 * here must exist on the holder with a matching type and must not be private.
 */
public class FRSilmDetailAdapter$MomentComment$$ViewBinder<T extends FRSilmDetailAdapter.MomentComment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // Each statement has two steps: find the view by id in source, then cast it to the field's
        // type; both steps carry the same id and field name for the error text.
        target.ivMomentsCommentImage = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_moments_comment_image, "field 'ivMomentsCommentImage'"), R.id.iv_moments_comment_image, "field 'ivMomentsCommentImage'");
        target.tvMomentsName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_moments_name, "field 'tvMomentsName'"), R.id.tv_moments_name, "field 'tvMomentsName'");
        target.tvMomentsTime = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_moments_time, "field 'tvMomentsTime'"), R.id.tv_moments_time, "field 'tvMomentsTime'");
        target.llMomentsInfo = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_moments_info, "field 'llMomentsInfo'"), R.id.ll_moments_info, "field 'llMomentsInfo'");
        target.tvCommentContent = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_comment_content, "field 'tvCommentContent'"), R.id.tv_comment_content, "field 'tvCommentContent'");
        target.tvReplyName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_reply_name, "field 'tvReplyName'"), R.id.tv_reply_name, "field 'tvReplyName'");
        target.tvReplyContent = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_reply_content, "field 'tvReplyContent'"), R.id.tv_reply_content, "field 'tvReplyContent'");
        target.llReplyView = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_reply_view, "field 'llReplyView'"), R.id.ll_reply_view, "field 'llReplyView'");
        // The field is typed ImageButton although its id reads like a text view, so the layout
        // must put an ImageButton, or a subclass, under this id or the cast fails.
        target.mTextReport = (ImageButton) finder.castView((View) finder.findRequiredView(source, R.id.tv_moments_report, "field 'mTextReport'"), R.id.tv_moments_report, "field 'mTextReport'");
    }

    @Override
    public void unbind(T target) {
        // Nulling in the same order as bind keeps the two lists easy to compare when a field is
        // added or removed.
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
