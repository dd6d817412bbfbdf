/*
 * Binds the search screen's views to ACSearch's fields and click handlers. bind finds each
 * required view by its id in source, casts it to the field's type and stores it on target, then
 * attaches debouncing click listeners that forward to onTextBack and onbtnback. unbind nulls the
 * six view fields again, so bind must have run before the target reads any of them.
 */
package com.evvotix.yoyo.module.msg;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;

public class ACSearch$$ViewBinder<T extends ACSearch> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_yoyoxm, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_yoyoxm, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.et_text, "field 'mEditText'");
    target.mEditText = finder.castView(view, R.id.et_text, "field 'mEditText'");
    view = finder.findRequiredView(source, R.id.tv_search_tip_noresult, "field 'mTextSearchTipNoResult'");
    target.mTextSearchTipNoResult = finder.castView(view, R.id.tv_search_tip_noresult, "field 'mTextSearchTipNoResult'");
    view = finder.findRequiredView(source, R.id.tv_search_tip, "field 'mTextSearchTip'");
    target.mTextSearchTip = finder.castView(view, R.id.tv_search_tip, "field 'mTextSearchTip'");
    // This view is both the mTextBack field and the click target for onTextBack.
    view = finder.findRequiredView(source, R.id.title_bar_left_tv, "field 'mTextBack' and method 'onTextBack'");
    target.mTextBack = finder.castView(view, R.id.title_bar_left_tv, "field 'mTextBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // Casts the clicked view to TextView to match onTextBack's parameter.
        target.onTextBack(finder.<TextView>castParam(p0, "doClick", 0, "onTextBack", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.title_bar_center_tv, "field 'mTextTitle'");
    target.mTextTitle = finder.castView(view, R.id.title_bar_center_tv, "field 'mTextTitle'");
    // The btn_back view is looked up only to attach its click listener; no field keeps it, so
    // unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.btn_back, "method 'onbtnback'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onbtnback(p0);
      }
    });
  }

  /**
   * Only the field references are cleared; the click listeners attached in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.mListView = null;
    target.mEditText = null;
    target.mTextSearchTipNoResult = null;
    target.mTextSearchTip = null;
    target.mTextBack = null;
    target.mTextTitle = null;
  }
}
