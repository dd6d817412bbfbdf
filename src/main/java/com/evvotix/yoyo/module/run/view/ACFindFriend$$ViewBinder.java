/*
 * Binds ACFindFriend's two Avatar views and its CircleWaveView from the source by id, failing
 * through findRequiredView if an id is absent, and clears those same three fields on unbind.
 */
package com.evvotix.yoyo.module.run.view;

import android.view.View;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.Avatar;
import com.evvotix.yoyo.common.control.CircleWaveView;

public class ACFindFriend$$ViewBinder<T extends ACFindFriend> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up and then cast to its field's type; the text passed names the field in
   * the error raised when the view is missing or of the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar_user_head_pic, "field 'avatar_user_head_pic'");
    target.avatar_user_head_pic = finder.castView(view, R.id.avatar_user_head_pic, "field 'avatar_user_head_pic'");
    view = finder.findRequiredView(source, R.id.avatar_friend_head_pic, "field 'avatar_friend_head_pic'");
    target.avatar_friend_head_pic = finder.castView(view, R.id.avatar_friend_head_pic, "field 'avatar_friend_head_pic'");
    view = finder.findRequiredView(source, R.id.circle_waveview, "field 'mCircleWaveView'");
    target.mCircleWaveView = finder.castView(view, R.id.circle_waveview, "field 'mCircleWaveView'");
  }

  @Override public void unbind(T target) {
    target.avatar_user_head_pic = null;
    target.avatar_friend_head_pic = null;
    target.mCircleWaveView = null;
  }
}
