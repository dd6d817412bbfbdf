/*
 * Puts the views from ACFillUserInfo_1's layout into the activity's fields and routes their events
 * to its handler methods. bind looks up each view by id through the Finder, casts it into the
 * matching field, then attaches a listener that calls the target. The next button, the avatar and
 * the birthday row get debounced click listeners, and the two gender radio buttons get
 * checked-change listeners. The text passed with each lookup names the field or method the view
 * serves, for the Finder's error when a required view is absent. unbind clears the same fields.
 */
package com.evvotix.yoyo.module.account;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;

public class ACFillUserInfo_1$$ViewBinder<T extends ACFillUserInfo_1> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, so each listener must be attached to the view just
    // found before the variable is overwritten by the next lookup.
    View view;
    view = finder.findRequiredView(source, R.id.btn_next, "field 'mBtnNext' and method 'uploadHead'");
    target.mBtnNext = finder.castView(view, R.id.btn_next, "field 'mBtnNext'");
    // The debouncing listener ignores a click that arrives while an earlier one is still being
    // handled, so a quick double tap does not start uploadHead twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.uploadHead();
      }
    });
    view = finder.findRequiredView(source, R.id.rg_gender_male, "field 'mRbGenderMale' and method 'onRgGenderChangeMale'");
    target.mRbGenderMale = finder.castView(view, R.id.rg_gender_male, "field 'mRbGenderMale'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          // Both arguments are forwarded, so the handler can tell whether this button became
          // checked or unchecked.
          target.onRgGenderChangeMale(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.rg_gender_female, "field 'mRbGenderFemale' and method 'onRgGenderChangeFemale'");
    target.mRbGenderFemale = finder.castView(view, R.id.rg_gender_female, "field 'mRbGenderFemale'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onRgGenderChangeFemale(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.avatar, "field 'mAvatar' and method 'takePhoto'");
    target.mAvatar = finder.castView(view, R.id.avatar, "field 'mAvatar'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takePhoto();
      }
    });
    view = finder.findRequiredView(source, R.id.et_nick, "field 'mNick'");
    target.mNick = finder.castView(view, R.id.et_nick, "field 'mNick'");
    view = finder.findRequiredView(source, R.id.tv_birthday, "field 'mTextBirthday'");
    target.mTextBirthday = finder.castView(view, R.id.tv_birthday, "field 'mTextBirthday'");
    // rl_birthday is bound only for its click and has no field, which is why unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.rl_birthday, "method 'setBirthday'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setBirthday();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // unbind only nulls the fields. The listeners set in bind stay attached to the views.
    target.mBtnNext = null;
    target.mRbGenderMale = null;
    target.mRbGenderFemale = null;
    target.mAvatar = null;
    target.mNick = null;
    target.mTextBirthday = null;
  }
}
