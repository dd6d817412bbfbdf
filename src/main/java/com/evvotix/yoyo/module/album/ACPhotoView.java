/*
 * Shows one image full screen on a black background in a ZoomImageView. The launching intent gives
 * the image location in the "URL" extra and its source in the "TYPE" extra. Type 0, the default,
 * downloads the image through Volley; type 1 decodes a local file at that path; any other value
 * leaves the view empty.
 */
package com.evvotix.yoyo.module.album;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.base.BaseAC;
import com.evvotix.yoyo.common.util.ImageUtils.BitmapLoader;
import com.evvotix.yoyo.module.album.lib.util.ZoomImageView;

import java.io.File;

/**
 * 点击后显示大图的界面
 */
public class ACPhotoView extends BaseAC {
    private ZoomImageView mImageView;
    private RequestQueue mRequestQueue;
    private String mImagePath;
    /**
     * 0 selects download and 1 selects a local file, as the switch in onCreate reads it.
     */
    private int mImageType = 0;
    private ImageRequest mImageRequest;

    @TargetApi(11)
    private void decodeLocalImage() {
        try {
            Bitmap bmap = BitmapLoader.decodeFile(new File(mImagePath));

            // Bitmaps taller than Session.maxBitmapHeight are drawn in a software layer, because
            // hardware-accelerated drawing limits bitmap size to the GPU's maximum texture size.
            if (bmap.getHeight() > Session.maxBitmapHeight && Build.VERSION.SDK_INT >= 11) {
                mImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            mImageView.setImageBitmap(bmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(11)
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        setContentView(R.layout.album_one_image);
        Intent i = getIntent();
        mImagePath = i.getStringExtra("URL");
        mImageType = i.getIntExtra("TYPE", 0);

        mImageView = (ZoomImageView) findViewById(R.id.zoomImageView);
        switch (mImageType) {
            case 0:
                mRequestQueue = GlobalApplication.getInstance().getDefaultRequestQueue();
                // Passing 0 for the maximum width and height tells ImageRequest not to scale the
                // image down, and RGB_565 stores 2 bytes per pixel with no alpha channel.
                mImageRequest = new ImageRequest(mImagePath, // 链接地址
                        new Response.Listener<Bitmap>() { // 成功下载时回调
                            @Override public void onResponse(Bitmap response) {
                                mImageView.setImageBitmap(response);
                            }
                        }, 0, 0, Bitmap.Config.RGB_565, // 参数分别为宽度、高度和bitmap属性
                        new Response.ErrorListener() { // 下载失败时回调
                            @Override public void onErrorResponse(VolleyError error) {
                            }
                        });
                GlobalApplication.getInstance().addToRequestQueue(mImageRequest);
                break;
            case 1:
                decodeLocalImage();
                break;
            default:
                break;
        }
    }
}
