/*
 * Playback event listener; ActionAudioPlayer implements it for clip ends and calls it with a null
 * player to report queue progress.
 */
package com.evvotix.yoyo.module.tutorial.audio;

import android.media.MediaPlayer;

public interface PlaybackCallback {
    public void onStart();
    public void onProgress(MediaPlayer player, int percent);
    public void onComplete(MediaPlayer player, int what);
    public boolean onError(MediaPlayer player, int what, int extra);
}
