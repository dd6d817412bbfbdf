/*
 * Fills ACWorldRunDetail's view fields from its layout, routes three clicks to its handlers, and
 * clears the fields on unbind. The title bar text and the run detail view both call done, and the
 * trophy image calls rank. Each click's view is cast to the handler's parameter type, so done
 * receives a TextView and rank receives an ImageView.
 */
package com.evvotix.yoyo.module.circuit;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.Avatar;
import com.evvotix.yoyo.common.control.runInHouse.RunInHouseMapView;

public class ACWorldRunDetail$$ViewBinder<T extends ACWorldRunDetail> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wrold_run_progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.wrold_run_progress, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.world_user_head_pic, "field 'userPic'");
    target.userPic = finder.castView(view, R.id.world_user_head_pic, "field 'userPic'");
    view = finder.findRequiredView(source, R.id.map, "field 'mapWrap'");
    target.mapWrap = finder.castView(view, R.id.map, "field 'mapWrap'");
    view = finder.findRequiredView(source, R.id.tv_warn, "field 'mTextWarn'");
    target.mTextWarn = finder.castView(view, R.id.tv_warn, "field 'mTextWarn'");
    view = finder.findRequiredView(source, R.id.title_bar_left_tv, "method 'done'");
    // Debounced, so a quick second tap is ignored instead of starting a second screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.done(
          finder.<TextView>castParam(p0, "doClick", 0, "done", 0)
        );
      }
    });
    // Same handler as the title bar; done tells the two apart by view id.
    view = finder.findRequiredView(source, R.id.world_run_detail, "method 'done'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.done(
          finder.<TextView>castParam(p0, "doClick", 0, "done", 0)
        );
      }
    });
    view = finder.findRequiredView(source, R.id.world_rank_trophy, "method 'rank'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.rank(
          finder.<ImageView>castParam(p0, "doClick", 0, "rank", 0)
        );
      }
    });
    // The order of this list fixes the indices the activity uses: 0 title bar, 1 nickname, 2
    // mileage, 3 time, 4 progress text, 5 previous station, 6 next station, 7 total progress text.
    // title_bar_left_tv is both in this list and a click target above.
    target.txList = ButterKnife.Finder.listOf(
        finder.<TextView>findRequiredView(source, R.id.title_bar_left_tv, "field 'txList'"), 
        finder.<TextView>findRequiredView(source, R.id.world_user_head_nick, "field 'txList'"), 
        finder.<TextView>findRequiredView(source, R.id.world_user_head_mileage, "field 'txList'"), 
        finder.<TextView>findRequiredView(source, R.id.world_user_head_time, "field 'txList'"), 
        finder.<TextView>findRequiredView(source, R.id.worild_progress_text, "field 'txList'"), 
        finder.<TextView>findRequiredView(source, R.id.wrold_station_prev, "field 'txList'"), 
        finder.<TextView>findRequiredView(source, R.id.wrold_station_next, "field 'txList'"), 
        finder.<TextView>findRequiredView(source, R.id.worild_progress_text_all, "field 'txList'"));
  }

  /**
   * Clears fields only; the click listeners stay on their views.
   */
  @Override public void unbind(T target) {
    target.progressBar = null;
    target.userPic = null;
    target.mapWrap = null;
    target.mTextWarn = null;
    target.txList = null;
  }
}
