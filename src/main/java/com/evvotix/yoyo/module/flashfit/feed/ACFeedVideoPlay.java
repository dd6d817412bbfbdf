/*
 * Plays the video at the video_url extra in a VideoView with system playback controls. The
 * thumb_url image stays over the video until the player reports it is prepared.
 */
package com.evvotix.yoyo.module.flashfit.feed;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;

/**
 * 播放 video_url, 准备好之前显示封面 thumb_url
 */
public class ACFeedVideoPlay extends BaseACCompat {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_feed_video_play);
        showBackButton();
        final ImageView thumb = (ImageView) findViewById(R.id.iv_thumb);
        Glide.with(this).load(getIntent().getStringExtra("thumb_url")).into(thumb);
        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        // The cover is hidden only when the player is prepared, so it stays up while the stream
        // loads and stays up if the stream never prepares.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                thumb.setVisibility(View.GONE);
            }
        });
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("video_url")));
        // start() is called right after the URI is set; VideoView keeps the request and begins
        // playing once it is prepared.
        videoView.start();
    }
}
