/*
 * Connects ACRunChoose's layout to the activity: it looks up the run-in, run-out and cancel views,
 * stores the first two in the target's fields, and routes clicks on all three through
 * onOptionClick with the clicked view cast to TextView. unbind clears only the stored fields; the
 * listeners stay on the views.
 */
package com.evvotix.yoyo.module.run.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;

/**
 * Wires both option texts and the cancel button to onOptionClick(). Only the two option views are kept as
 * fields.
 */
public class ACRunChoose$$ViewBinder<T extends ACRunChoose> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_run_inroom, "field 'mTextRunIn' and method 'onOptionClick'");
    target.mTextRunIn = finder.castView(view, R.id.tv_run_inroom, "field 'mTextRunIn'");
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a double tap does not start the
    // chosen run screen twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.onOptionClick(
            finder.<TextView>castParam(clickedView, "doClick", 0, "onOptionClick", 0)
          );
        }
      });
    view = finder.findRequiredView(source, R.id.tv_run_outroom, "field 'mTextRunOut' and method 'onOptionClick'");
    target.mTextRunOut = finder.castView(view, R.id.tv_run_outroom, "field 'mTextRunOut'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.onOptionClick(
            finder.<TextView>castParam(clickedView, "doClick", 0, "onOptionClick", 0)
          );
        }
      });
    // castParam requires tv_cancle to be a TextView. Otherwise the click fails, because onOptionClick
    // takes a TextView.
    view = finder.findRequiredView(source, R.id.tv_cancle, "method 'onOptionClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.onOptionClick(
            finder.<TextView>castParam(clickedView, "doClick", 0, "onOptionClick", 0)
          );
        }
      });
  }

  @Override public void unbind(T target) {
    target.mTextRunIn = null;
    target.mTextRunOut = null;
  }
}
