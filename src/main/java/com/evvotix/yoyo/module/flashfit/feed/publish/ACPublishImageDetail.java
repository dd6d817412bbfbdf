/*
 * Shows a single image full screen, loaded with Glide into a zoomable view, and hides the progress
 * bar once loading either succeeds or fails. onCreate reads the image_url extra and closes at once
 * if it is missing or empty. For any other value it starts the load and sets delete-button
 * visibility by URL scheme. Both top buttons go to onDelete: back just finishes, and delete opens
 * a two-item dialog whose first item reports the deletion. ButterKnife.bind must run after
 * setContentView, because the view fields are empty until then.
 */
package com.evvotix.yoyo.module.flashfit.feed.publish;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.StatusBarUtil;
import com.evvotix.yoyo.module.album.lib.util.ZoomImageView;

/**
 * Full-screen preview of one image from the "image_url" extra; the delete button reports back to
 * the caller only through result code ACPublishFeed.RESULT_PHOTO_DELETED.
 */
public class ACPublishImageDetail extends BaseACCompat {
    @Bind(R.id.ivimageDetail)
    ZoomImageView zoomImageView;
    @Bind(R.id.progressBar2)
    ProgressBar progressBar2;
    @Bind(R.id.iv_bcak)
    ImageView ivBcak;
    @Bind(R.id.iv_delete)
    ImageView ivDelete;
    /**
     * Replaced in onCreate by the extra, which can be null when the extra is absent.
     */
    String imageUrl = "";

    @Override
    public void initStatusBar() {
        // Fixed dark status bar colour for this screen, applied through the base class hook.
        StatusBarUtil.setColor(this, Color.parseColor("#333333"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acpublish_image_detail);
        ButterKnife.bind(this);
        imageUrl = getIntent().getStringExtra("image_url");
        // TextUtils.isEmpty treats both null and "" as empty. The return keeps Glide and the
        // startsWith checks below from running on a null URL.
        if (TextUtils.isEmpty(imageUrl)) {
            finish();
            return;
        }
        com.bumptech.glide.Glide.with(ACPublishImageDetail.this)
                .load(imageUrl)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar2.setVisibility(View.GONE);
                        // Returning false lets Glide go on with its default handling and put the
                        // drawable into the target.
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progressBar2.setVisibility(View.GONE);
                        // Returning false also keeps Glide's default failure handling; the only
                        // extra step is hiding the spinner.
                        return false;
                    }
                })
                .animate(R.anim.avatar_show)
                .into(zoomImageView);
        // Web URLs hide the delete button; a local path keeps it visible.
        if(imageUrl.startsWith("http:")||imageUrl.startsWith("https:")){
            ivDelete.setVisibility(View.GONE);
        }else{
            ivDelete.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 显示删除dialog
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] items = {"确定删除", "取消"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is the confirm item. Index 1 (cancel) does nothing, and the list dialog
                // closes on any pick. The result is set before finish so the caller receives it.
                if (which == 0) {
                    ACPublishImageDetail.this.setResult(ACPublishFeed.RESULT_PHOTO_DELETED);
                    ACPublishImageDetail.this.finish();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @OnClick({R.id.iv_bcak, R.id.iv_delete})
    public void onDelete(View v) {
        // Any id other than the back button is treated as delete, which here means iv_delete.
        if (v.getId() == R.id.iv_bcak) {
            finish();
        } else {
            showDeleteDialog();
        }

    }
}
