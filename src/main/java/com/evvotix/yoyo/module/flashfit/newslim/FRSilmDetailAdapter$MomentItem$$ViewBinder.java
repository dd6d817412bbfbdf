/*
 * Looks up each view of a post row by its resource id and stores it in the matching field of a
 * MomentItem holder, and later clears those fields. bind must run on the inflated row before
 * MomentItem.bind reads any of these fields. Each lookup fails when the id is missing from the
 * layout or the view has the wrong type; the quoted field name appears in the resulting message.
 * unbind sets all sixteen fields back to null, so a holder kept after its row is gone no longer
 * refers to those views. Any field added to MomentItem with @Bind needs a matching line in both
 * methods.
 */
package com.evvotix.yoyo.module.flashfit.newslim;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

/**
 * Used by ButterKnife.bind(this, itemView) in the MomentItem constructor, so the row layout must
 * contain every id listed here, not just the ones the holder happens to show.
 */
public class FRSilmDetailAdapter$MomentItem$$ViewBinder<T extends FRSilmDetailAdapter.MomentItem> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // Both calls take the same id and field name: findRequiredView locates the view in source,
        // and castView checks it against the target field's type.
        target.ivMomentsImage = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_moments_image, "field 'ivMomentsImage'"), R.id.iv_moments_image, "field 'ivMomentsImage'");
        target.tvMomentsName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_moments_name, "field 'tvMomentsName'"), R.id.tv_moments_name, "field 'tvMomentsName'");
        target.tvMomentsTime = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_moments_time, "field 'tvMomentsTime'"), R.id.tv_moments_time, "field 'tvMomentsTime'");
        target.tvMomentsText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_moments_text, "field 'tvMomentsText'"), R.id.tv_moments_text, "field 'tvMomentsText'");
        target.ivMomentsPhoto = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_moments_photo, "field 'ivMomentsPhoto'"), R.id.iv_moments_photo, "field 'ivMomentsPhoto'");
        target.tvSlimMealTips = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_slim_meal_tips, "field 'tvSlimMealTips'"), R.id.tv_slim_meal_tips, "field 'tvSlimMealTips'");
        target.tvSlimSportsTips = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_slim_sports_tips, "field 'tvSlimSportsTips'"), R.id.tv_slim_sports_tips, "field 'tvSlimSportsTips'");
        target.ivPlayVideo = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.iv_play_video, "field 'ivPlayVideo'"), R.id.iv_play_video, "field 'ivPlayVideo'");
        target.tvNewSlimFlows = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_new_slim_flows, "field 'tvNewSlimFlows'"), R.id.tv_new_slim_flows, "field 'tvNewSlimFlows'");
        target.tvMomentsComment = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_moments_comment, "field 'tvMomentsComment'"), R.id.tv_moments_comment, "field 'tvMomentsComment'");
        target.llMomentsComment = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_moments_comment, "field 'llMomentsComment'"), R.id.ll_moments_comment, "field 'llMomentsComment'");
        target.llMomentsShare = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_moments_share, "field 'llMomentsShare'"), R.id.ll_moments_share, "field 'llMomentsShare'");
        // llMomentsTitle is assigned here but the holder never reads it, so only the layout's own
        // title row depends on this id being present.
        target.llMomentsTitle = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_moments_title, "field 'llMomentsTitle'"), R.id.ll_moments_title, "field 'llMomentsTitle'");
        target.tvSportsStatus = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_sports_status, "field 'tvSportsStatus'"), R.id.tv_sports_status, "field 'tvSportsStatus'");
        // This field name keeps the id's underscore spelling; the quoted name must match the
        // holder's field exactly for the error text to point at the right member.
        target.ll_sports_view = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_sports_view, "field 'll_sports_view'"), R.id.ll_sports_view, "field 'll_sports_view'");
        // tvTime is shown only for video items, yet it is still looked up for every row, so every
        // layout variant inflated for this holder needs the id.
        target.tvTime = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'"), R.id.tv_time, "field 'tvTime'");
    }

    @Override
    public void unbind(T target) {
        // Every field assigned in bind is cleared here; a field missed in this list would keep its
        // view alive after unbind.
        target.ivMomentsImage = null;
        target.tvMomentsName = null;
        target.tvMomentsTime = null;
        target.tvMomentsText = null;
        target.ivMomentsPhoto = null;
        target.tvSlimMealTips = null;
        target.tvSlimSportsTips = null;
        target.ivPlayVideo = null;
        target.tvNewSlimFlows = null;
        target.tvMomentsComment = null;
        target.llMomentsComment = null;
        target.llMomentsShare = null;
        target.llMomentsTitle = null;
        target.tvSportsStatus = null;
        target.ll_sports_view = null;
        target.tvTime = null;
    }
}
