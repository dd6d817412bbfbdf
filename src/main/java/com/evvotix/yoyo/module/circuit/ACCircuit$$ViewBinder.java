/*
 * Copies views out of the inflated ACCircuit layout into the activity's fields, wires the back
 * button, and clears those fields again on unbind. Each lookup finds a required view by id and
 * casts it to the field's declared type, so a missing id or a view of the wrong class fails during
 * bind instead of later, when the field is used.
 */
package com.evvotix.yoyo.module.circuit;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.MKScrollView;

public class ACCircuit$$ViewBinder<T extends ACCircuit> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txt_title, "field 'mTxtTitle'");
    target.mTxtTitle = finder.castView(view, R.id.txt_title, "field 'mTxtTitle'");
    view = finder.findRequiredView(source, R.id.ac_circuit_root, "field 'mRoot'");
    target.mRoot = finder.castView(view, R.id.ac_circuit_root, "field 'mRoot'");
    view = finder.findRequiredView(source, R.id.v_scrollview, "field 'mVScrollView'");
    target.mVScrollView = finder.castView(view, R.id.v_scrollview, "field 'mVScrollView'");
    view = finder.findRequiredView(source, R.id.h_scrollview, "field 'mHScrollView'");
    target.mHScrollView = finder.castView(view, R.id.h_scrollview, "field 'mHScrollView'");
    view = finder.findRequiredView(source, R.id.mapParent, "field 'mMapParent'");
    target.mMapParent = finder.castView(view, R.id.mapParent, "field 'mMapParent'");
    view = finder.findRequiredView(source, R.id.map, "field 'mMap'");
    target.mMap = finder.castView(view, R.id.map, "field 'mMap'");
    view = finder.findRequiredView(source, R.id.btn_back, "method 'onBtnBack'");
    // The debouncing listener drops a second click that arrives right after the first, so
    // onBtnBack, which finishes the activity, does not run twice on a quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onBtnBack();
      }
    });
  }

  /**
   * Clears only the six view fields; the click listener set on the back button stays on that view.
   */
  @Override public void unbind(T target) {
    target.mTxtTitle = null;
    target.mRoot = null;
    target.mVScrollView = null;
    target.mHScrollView = null;
    target.mMapParent = null;
    target.mMap = null;
  }
}
