/*
 * Connects ACSearchDiet's view fields and click handlers to the views of its inflated layout. bind
 * looks up each view by resource id through the finder and casts it into the matching field on the
 * target. For the clickable views it installs a DebouncingOnClickListener that forwards to the
 * target's handler method, and unbind clears the fields again. bind needs the layout in place,
 * which ACSearchDiet.onCreate ensures by calling ButterKnife.bind after setContentView.
 */
package com.evvotix.yoyo.module.diet;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;

public class ACSearchDiet$$ViewBinder<T extends com.evvotix.yoyo.module.diet.ACSearchDiet> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails rather than returning null when the id is absent, and the quoted text
    // names the field or method in that failure.
    view = finder.findRequiredView(source, R.id.ed_search, "field 'ed_search'");
    target.ed_search = finder.castView(view, R.id.ed_search, "field 'ed_search'");
    view = finder.findRequiredView(source, R.id.tv_cancle, "field 'tv_cancle' and method 'onCancle'");
    target.tv_cancle = finder.castView(view, R.id.tv_cancle, "field 'tv_cancle'");
    // The debouncing listener ignores repeat clicks that arrive in quick succession, so a double
    // tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onCancle(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.listview, "field 'listView'");
    view = finder.findRequiredView(source, R.id.list_emptys, "field 'list_emptys'");
    target.list_emptys = finder.castView(view, R.id.list_emptys, "field 'list_emptys'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.btn_clear_cache, "field 'mBtnClearSearchCache' and method 'clearSearch'");
    target.mBtnClearSearchCache = finder.castView(view, R.id.btn_clear_cache, "field 'mBtnClearSearchCache'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.clearSearch(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_no_search_cache, "field 'mTextNoSearchCache'");
    target.mTextNoSearchCache = finder.castView(view, R.id.tv_no_search_cache, "field 'mTextNoSearchCache'");
    // tv_add_custom_food, tv_done and iv_bcak are looked up only to attach handlers; no field on
    // the target holds them.
    view = finder.findRequiredView(source, R.id.tv_add_custom_food, "method 'add_custom_food'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.add_custom_food(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_done, "method 'done'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.done();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_bcak, "method 'onBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onBack(clicked);
      }
    });
  }

  /**
   * Only the seven view fields are cleared; the click listeners stay attached to the views
   * themselves.
   */
  @Override public void unbind(T target) {
    target.ed_search = null;
    target.tv_cancle = null;
    target.listView = null;
    target.list_emptys = null;
    target.progressBar = null;
    target.mBtnClearSearchCache = null;
    target.mTextNoSearchCache = null;
  }
}
