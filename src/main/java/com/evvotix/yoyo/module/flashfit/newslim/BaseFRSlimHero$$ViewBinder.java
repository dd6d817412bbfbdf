/*
 * Connects the views of the slim plan fragment to its fields and click handler, and clears those
 * fields again. bind looks up each view by id in source through the finder and stores it in the
 * matching field of target, casting it where the field is more specific than View. The weight,
 * score and feed layouts also get a debouncing click listener that forwards every tap to
 * target.onControl. unbind sets each field that bind filled back to null.
 */
package com.evvotix.yoyo.module.flashfit.newslim;

import android.view.View;

import com.evvotix.yoyo.R;

public class BaseFRSlimHero$$ViewBinder<T extends com.evvotix.yoyo.module.flashfit.newslim.BaseFRSlimHero> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override 
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the layout has no view with that id. The quoted text names
        // the field, and the method when there is one, so the error says which binding broke.
        view = finder.findRequiredView(source, R.id.tv_current_day, "field 'tvCurrentDay'");
        target.tvCurrentDay = finder.castView(view, R.id.tv_current_day, "field 'tvCurrentDay'");
        view = finder.findRequiredView(source, R.id.ivMyAvatar, "field 'ivMyAvatar'");
        target.ivMyAvatar = finder.castView(view, R.id.ivMyAvatar, "field 'ivMyAvatar'");
        view = finder.findRequiredView(source, R.id.tvMyNickName, "field 'tvMyNickName'");
        target.tvMyNickName = finder.castView(view, R.id.tvMyNickName, "field 'tvMyNickName'");
        view = finder.findRequiredView(source, R.id.iv_weight, "field 'ivWeight'");
        target.ivWeight = finder.castView(view, R.id.iv_weight, "field 'ivWeight'");
        view = finder.findRequiredView(source, R.id.tv_slim_weight, "field 'tvSlimWeight'");
        target.tvSlimWeight = finder.castView(view, R.id.tv_slim_weight, "field 'tvSlimWeight'");
        view = finder.findRequiredView(source, R.id.ll_start_weight, "field 'llStartWeight' and method 'onControl'");
        target.llStartWeight = finder.castView(view, R.id.ll_start_weight, "field 'llStartWeight'");
        // DebouncingOnClickListener drops a tap that comes right after another one, so a double
        // tap does not open the same screen twice. All three layouts share onControl, which tells
        // them apart by view id.
        view.setOnClickListener(
          new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
              android.view.View p0
            ) {
              target.onControl(p0);
            }
          });
        view = finder.findRequiredView(source, R.id.tv_slim_score, "field 'tvSlimScore'");
        target.tvSlimScore = finder.castView(view, R.id.tv_slim_score, "field 'tvSlimScore'");
        view = finder.findRequiredView(source, R.id.ll_start_score, "field 'llStartScore' and method 'onControl'");
        target.llStartScore = finder.castView(view, R.id.ll_start_score, "field 'llStartScore'");
        view.setOnClickListener(
          new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
              android.view.View p0
            ) {
              target.onControl(p0);
            }
          });
        view = finder.findRequiredView(source, R.id.view_unread, "field 'viewUnread'");
        // The field is typed as plain View, so the found view is stored without a cast.
        target.viewUnread = view;
        view = finder.findRequiredView(source, R.id.ll_start_feed, "field 'llStartFeed' and method 'onControl'");
        target.llStartFeed = finder.castView(view, R.id.ll_start_feed, "field 'llStartFeed'");
        view.setOnClickListener(
          new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
              android.view.View p0
            ) {
              target.onControl(p0);
            }
          });
        view = finder.findRequiredView(source, R.id.ll_meal_content, "field 'llMealContent'");
        target.llMealContent = finder.castView(view, R.id.ll_meal_content, "field 'llMealContent'");
        view = finder.findRequiredView(source, R.id.fr_feed_look, "field 'frFeedLook'");
        target.frFeedLook = finder.castView(view, R.id.fr_feed_look, "field 'frFeedLook'");
        view = finder.findRequiredView(source, R.id.rootview, "field 'rootview'");
        target.rootview = finder.castView(view, R.id.rootview, "field 'rootview'");
        view = finder.findRequiredView(source, R.id.title, "field 'title'");
        target.title = finder.castView(view, R.id.title, "field 'title'");
        view = finder.findRequiredView(source, R.id.iv_show_menu, "field 'ivShowMenu'");
        target.ivShowMenu = finder.castView(view, R.id.iv_show_menu, "field 'ivShowMenu'");
        view = finder.findRequiredView(source, R.id.iv_gift, "field 'ivGift'");
        target.ivGift = finder.castView(view, R.id.iv_gift, "field 'ivGift'");
        view = finder.findRequiredView(source, R.id.ll_slim_content, "field 'llSlimContent'");
        target.llSlimContent = finder.castView(view, R.id.ll_slim_content, "field 'llSlimContent'");
        view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
        target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
    }
 
    /**
     * unbind runs from ButterKnife.unbind in the fragment's onDestroyView. After it, any access to
     * these fields throws until bind runs again.
     */
    @Override public void unbind(T target) {
        target.tvCurrentDay = null;
        target.ivMyAvatar = null;
        target.tvMyNickName = null;
        target.ivWeight = null;
        target.tvSlimWeight = null;
        target.llStartWeight = null;
        target.tvSlimScore = null;
        target.llStartScore = null;
        target.viewUnread = null;
        target.llStartFeed = null;
        target.llMealContent = null;
        target.frFeedLook = null;
        target.rootview = null;
        target.title = null;
        target.ivShowMenu = null;
        target.ivGift = null;
        target.llSlimContent = null;
        target.scrollView = null;
    }
}
