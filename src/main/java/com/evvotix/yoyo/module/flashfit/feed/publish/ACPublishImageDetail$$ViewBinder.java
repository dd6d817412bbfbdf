/*
 * ButterKnife.bind in ACPublishImageDetail uses this binder to fill the activity's view fields.
 * bind looks up each required view by id, casts it and assigns it to its field, and fails if the
 * layout lacks any of them. The back view and the delete view both send clicks to the same
 * onDelete method, which tells them apart by view id. Clicks pass through
 * DebouncingOnClickListener, so rapid repeat taps are dropped. unbind sets all four fields back to
 * null so the activity no longer holds the views.
 */
package com.evvotix.yoyo.module.flashfit.feed.publish;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.module.album.lib.util.ZoomImageView;

public class ACPublishImageDetail$$ViewBinder<T extends ACPublishImageDetail> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivimageDetail, "field 'zoomImageView'");
    target.zoomImageView = finder.castView(view, R.id.ivimageDetail, "field 'zoomImageView'");
    view = finder.findRequiredView(source, R.id.progressBar2, "field 'progressBar2'");
    target.progressBar2 = finder.castView(view, R.id.progressBar2, "field 'progressBar2'");
    // The same view serves as a field and as a click source, so the lookup message names both
    // uses.
    view = finder.findRequiredView(source, R.id.iv_bcak, "field 'ivBcak' and method 'onDelete'");
    target.ivBcak = finder.castView(view, R.id.iv_bcak, "field 'ivBcak'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDelete(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_delete, "field 'ivDelete' and method 'onDelete'");
    target.ivDelete = finder.castView(view, R.id.iv_delete, "field 'ivDelete'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDelete(p0);
      }
    });
  }

  /**
   * Only clears fields; the click listeners stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.zoomImageView = null;
    target.progressBar2 = null;
    target.ivBcak = null;
    target.ivDelete = null;
  }
}
