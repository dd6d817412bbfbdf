/*
 * Connects the fifteen views of one system-sport card to a SlimSystemSportHolder, and releases
 * them on unbind. The holder's constructor calls bind before it touches any field, and setData
 * writes to every one of them. Each lookup goes through findRequiredView, so an inflated card that
 * lacks any of these ids fails at bind time rather than later with a null field.
 */
package com.evvotix.yoyo.module.flashfit.presenter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

/**
 * The type parameter lets the same binder serve the holder and any subclass of it.
 */
public class SlimSportsPresenter$SlimSystemSportHolder$$ViewBinder<T extends com.evvotix.yoyo.module.flashfit.presenter.SlimSportsPresenter.SlimSystemSportHolder>
    implements ButterKnife.ViewBinder<T>
{

    @Override
    public void bind(ButterKnife.Finder finder, T slimsystemsportholder, Object obj)
    {
        // obj is the item view that the holder's constructor hands to ButterKnife.bind, so lookups
        // search only that card. The quoted field name appears only in error messages.
        slimsystemsportholder.ivNewslimIcon = (ImageView)finder.castView((View)finder.findRequiredView(obj, R.id.iv_newslim_icon, "field 'ivNewslimIcon'"), R.id.iv_newslim_icon, "field 'ivNewslimIcon'");
        slimsystemsportholder.tvNewSlimName = (TextView)finder.castView((View)finder.findRequiredView(obj, R.id.tv_new_slim_name, "field 'tvNewSlimName'"), R.id.tv_new_slim_name, "field 'tvNewSlimName'");
        slimsystemsportholder.tvNewSlimDesc = (TextView)finder.castView((View)finder.findRequiredView(obj, R.id.tv_new_slim_desc, "field 'tvNewSlimDesc'"), R.id.tv_new_slim_desc, "field 'tvNewSlimDesc'");
        slimsystemsportholder.ivNewslimMeal = (ImageView)finder.castView((View)finder.findRequiredView(obj, R.id.iv_newslim_meal, "field 'ivNewslimMeal'"), R.id.iv_newslim_meal, "field 'ivNewslimMeal'");
        slimsystemsportholder.tvNewSlimFlows = (TextView)finder.castView((View)finder.findRequiredView(obj, R.id.tv_new_slim_flows, "field 'tvNewSlimFlows'"), R.id.tv_new_slim_flows, "field 'tvNewSlimFlows'");
        slimsystemsportholder.tvNewslimComment = (TextView)finder.castView((View)finder.findRequiredView(obj, R.id.tv_newslim_comment, "field 'tvNewslimComment'"), R.id.tv_newslim_comment, "field 'tvNewslimComment'");
        slimsystemsportholder.tvSlimMealTips = (TextView)finder.castView((View)finder.findRequiredView(obj, R.id.tv_slim_meal_tips, "field 'tvSlimMealTips'"), R.id.tv_slim_meal_tips, "field 'tvSlimMealTips'");
        slimsystemsportholder.tvSlimSportsTips = (TextView)finder.castView((View)finder.findRequiredView(obj, R.id.tv_slim_sports_tips, "field 'tvSlimSportsTips'"), R.id.tv_slim_sports_tips, "field 'tvSlimSportsTips'");
        slimsystemsportholder.ll_top_click = (LinearLayout)finder.castView((View)finder.findRequiredView(obj, R.id.ll_top_click, "field 'll_top_click'"), R.id.ll_top_click, "field 'll_top_click'");
        // The field name fmTopview differs from its id. The constructor replaces this frame's
        // layout params right after binding, so it depends on this lookup having run.
        slimsystemsportholder.fmTopview = (FrameLayout)finder.castView((View)finder.findRequiredView(obj, R.id.fm_slim_topview_parent, "field 'fmTopview'"), R.id.fm_slim_topview_parent, "field 'fmTopview'");
        slimsystemsportholder.ivPlayVideo = (ImageView)finder.castView((View)finder.findRequiredView(obj, R.id.iv_play_video, "field 'ivPlayVideo'"), R.id.iv_play_video, "field 'ivPlayVideo'");
        slimsystemsportholder.tvSportsStatus = (TextView)finder.castView((View)finder.findRequiredView(obj, R.id.tv_sports_status, "field 'tvSportsStatus'"), R.id.tv_sports_status, "field 'tvSportsStatus'");
        slimsystemsportholder.llSportsView = (LinearLayout)finder.castView((View)finder.findRequiredView(obj, R.id.ll_sports_view, "field 'llSportsView'"), R.id.ll_sports_view, "field 'llSportsView'");
        slimsystemsportholder.ll_slim_comments = (LinearLayout)finder.castView((View)finder.findRequiredView(obj, R.id.ll_slim_comments, "field 'll_slim_comments'"), R.id.ll_slim_comments, "field 'll_slim_comments'");
        // This field is kept as a plain View, so no castView type check is needed. It is the tap
        // area that setData wires up for sports that are not finished.
        slimsystemsportholder.sys_sports_clickview = (View)finder.findRequiredView(obj, R.id.sys_sports_clickview, "field 'sys_sports_clickview'");
    }

    @Override
    public void unbind(T slimsystemsportholder)
    {
        // Unbinding nulls all fifteen references, so a holder that is kept elsewhere does not hold
        // on to the card's views. Any setData call after this would hit null fields.
        slimsystemsportholder.ivNewslimIcon = null;
        slimsystemsportholder.tvNewSlimName = null;
        slimsystemsportholder.tvNewSlimDesc = null;
        slimsystemsportholder.ivNewslimMeal = null;
        slimsystemsportholder.tvNewSlimFlows = null;
        slimsystemsportholder.tvNewslimComment = null;
        slimsystemsportholder.tvSlimMealTips = null;
        slimsystemsportholder.tvSlimSportsTips = null;
        slimsystemsportholder.ll_top_click = null;
        slimsystemsportholder.fmTopview = null;
        slimsystemsportholder.ivPlayVideo = null;
        slimsystemsportholder.tvSportsStatus = null;
        slimsystemsportholder.llSportsView = null;
        slimsystemsportholder.ll_slim_comments = null;
        slimsystemsportholder.sys_sports_clickview = null;
    }
}
