/*
 * Fills the photo view and text field of ACPublishFeed by id when ButterKnife.bind(this) runs in
 * onCreate, fails if either id is missing from the layout, and clears both fields on unbind.
 */
package com.evvotix.yoyo.module.flashfit.feed.publish;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

public class ACPublishFeed$$ViewBinder<T extends ACPublishFeed> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.chose_photo, "field 'chosePhoto'");
    target.chosePhoto = finder.castView(view, R.id.chose_photo, "field 'chosePhoto'");
    view = finder.findRequiredView(source, R.id.ed_feed, "field 'edFeed'");
    target.edFeed = finder.castView(view, R.id.ed_feed, "field 'edFeed'");
  }

  @Override
  public void unbind(T target) {
    target.chosePhoto = null;
    target.edFeed = null;
  }
}
