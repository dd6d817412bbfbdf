/*
 * Fills the four view fields of a TopviewHolder from its item view by resource id, and clears them
 * again in unbind. Each lookup uses findRequiredView, so a layout missing one of these ids fails
 * the bind instead of leaving a field null. castView then converts the found view to the field's
 * declared type, and the string argument names the field in the failure message.
 */
package com.evvotix.yoyo.module.flashfit.feed.feedfragment.adpter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

public class FeedHeroAdapter$TopviewHolder$$ViewBinder<T extends FeedHeroAdapter.TopviewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_sys_feed_icon, "field 'ivSysFeedIcon'");
    target.ivSysFeedIcon = finder.castView(view, R.id.iv_sys_feed_icon, "field 'ivSysFeedIcon'");
    view = finder.findRequiredView(source, R.id.tv_sys_feed_info, "field 'tvSysFeedInfo'");
    target.tvSysFeedInfo = finder.castView(view, R.id.tv_sys_feed_info, "field 'tvSysFeedInfo'");
    view = finder.findRequiredView(source, R.id.tv_players_cnt, "field 'tvPlayersCnt'");
    target.tvPlayersCnt = finder.castView(view, R.id.tv_players_cnt, "field 'tvPlayersCnt'");
    view = finder.findRequiredView(source, R.id.ll_top_feed_view, "field 'll_top_feed_view'");
    target.ll_top_feed_view = finder.castView(view, R.id.ll_top_feed_view, "field 'll_top_feed_view'");
  }

  @Override
  public void unbind(T target) {
    // Setting the fields to null drops the holder's references to the row's views.
    target.ivSysFeedIcon = null;
    target.tvSysFeedInfo = null;
    target.tvPlayersCnt = null;
    target.ll_top_feed_view = null;
  }
}
