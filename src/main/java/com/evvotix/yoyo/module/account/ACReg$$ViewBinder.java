/*
 * Connects the registration screen's views to the fields and click handlers of ACReg, and lets go
 * of them again later. bind looks up each required view by id in the source and casts it to the
 * field's type. For clickable views, it installs a debouncing listener that forwards to the
 * matching ACReg method. unbind clears the seven fields that bind set.
 */
package com.evvotix.yoyo.module.account;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;

public class ACReg$$ViewBinder<T extends ACReg> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this description text when the id is absent, so every id listed
    // here must exist in the layout the target inflates.
    view = finder.findRequiredView(source, R.id.et_mobile, "field 'mMobile'");
    target.mMobile = (EditText) finder.castView(view, R.id.et_mobile, "field 'mMobile'");
    view = finder.findRequiredView(source, R.id.et_code, "field 'mCode'");
    target.mCode = (EditText) finder.castView(view, R.id.et_code, "field 'mCode'");
    view = finder.findRequiredView(source, R.id.et_psw, "field 'mPsw'");
    target.mPsw = (EditText) finder.castView(view, R.id.et_psw, "field 'mPsw'");
    // The description names both a field and a method because this one view fills mBtnGetCode and
    // also gets a click listener.
    view = finder.findRequiredView(source, R.id.btn_get_code, "field 'mBtnGetCode' and method 'onBtnCode'");
    target.mBtnGetCode = (Button) finder.castView(view, R.id.btn_get_code, "field 'mBtnGetCode'");
    // DebouncingOnClickListener drops a click that arrives while the previous one is still being
    // handled, so a fast double tap does not call onBtnCode twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBtnCode();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_reg, "field 'mBtnReg' and method 'onSend'");
    // The register control is a LinearLayout rather than a Button, so castView only succeeds if
    // the layout declares that view type.
    target.mBtnReg = (LinearLayout) finder.castView(view, R.id.btn_reg, "field 'mBtnReg'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSend();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_show_psw, "field 'mBtnShowPsw' and method 'onBtnShowPsw'");
    target.mBtnShowPsw = (ImageButton) finder.castView(view, R.id.btn_show_psw, "field 'mBtnShowPsw'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBtnShowPsw();
      }
    });
    view = finder.findRequiredView(source, R.id.text_agreement, "field 'mCheckBox'");
    target.mCheckBox = (CheckBox) finder.castView(view, R.id.text_agreement, "field 'mCheckBox'");
    // btn_back and btn_agreement only get listeners and no field holds them, which is why unbind
    // has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.btn_back, "method 'onBtnBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBtnBack();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_agreement, "method 'onBtnAgreement'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBtnAgreement();
      }
    });
  }

  /**
   * Only the field references are nulled here; the listeners set in bind stay attached to the
   * views.
   */
  @Override public void unbind(T target) {
    target.mMobile = null;
    target.mCode = null;
    target.mPsw = null;
    target.mBtnGetCode = null;
    target.mBtnReg = null;
    target.mBtnShowPsw = null;
    target.mCheckBox = null;
  }
}
