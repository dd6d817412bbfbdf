/*
 * Call load(path, reps) once per motion; a second load needs reset() first, because MediaPlayer
 * accepts setDataSource only in its idle state. release() stops everything. MediaPlayer callbacks
 * drive onPrepared and onCompletion, and a task that reposts itself reports the position every 200
 * ms while playing. The paused flag is kept across loads, so a clip that finishes preparing while
 * paused waits for resume().
 */
package com.evvotix.yoyo.module.tutorial.videoPlayer;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evvotix.yoyo.common.util.Logger;

/**
 * Plays one motion clip on a SurfaceView and loops it reps times. Loops count toward reps only
 * while frozen is set, so the loops shown before a motion starts do not finish it. onPrepared is
 * posted once after construction; every callback runs on the main thread.
 */
public class VideoPlayer implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    /**
     * Milliseconds between progress reports.
     */
    private static final int PROGRESS_INTERVAL = 200;

    /**
     * Set by pause() and resume(); onPrepared checks it so that a clip loaded while paused does
     * not start on its own.
     */
    public boolean paused = false;
    private MediaPlayer player;
    private VideoPlayerListener listener;
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean prepared = false;
    /**
     * Lets onLoopStart(true) fire once per load, on the first start; later loops report false.
     */
    private boolean firstLoop = true;
    /**
     * While false, finished loops replay without being counted, so a preview keeps looping.
     */
    private boolean frozen = false;
    private int currentIndex = 0;
    private int totalCount = 0;

    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // The prepared check avoids querying position and duration before the MediaPlayer is
            // prepared; the task reposts itself either way until release() clears the handler.
            if (prepared && player.isPlaying()) {
                int position = player.getCurrentPosition();
                int duration = player.getDuration();
                listener.onProgress(position, duration);
                listener.onStepProgress(position, duration);
            }
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public VideoPlayer(SurfaceView surface, VideoPlayerListener listener) {
        this.listener = listener;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        surface.getHolder().addCallback(this);
        // The listener's onPrepared is posted rather than called here, so it runs after the
        // constructor has returned the player.
        handler.post(new Runnable() {
            @Override
            public void run() {
                VideoPlayer.this.listener.onPrepared();
            }
        });
        handler.postDelayed(progressTask, PROGRESS_INTERVAL);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public void reset() {
        prepared = false;
        currentIndex = 0;
        // Puts the MediaPlayer back into its idle state, the only state in which setDataSource is
        // allowed.
        player.reset();
    }

    public void load(String path, int reps) {
        totalCount = reps;
        currentIndex = 0;
        firstLoop = true;
        listener.onLoading(0);
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            Logger.logException(e);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete();
                }
            });
        }
    }

    public void stop() {
        if (prepared) {
            player.stop();
            prepared = false;
        }
        listener.onStop();
    }

    public void pause() {
        paused = true;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
        listener.onPause();
    }

    public void resume() {
        paused = false;
        if (prepared && !player.isPlaying()) {
            play();
        }
        // Reports 0 when not yet prepared; the clip then starts from onPrepared, since paused is
        // now false.
        listener.onResume(prepared ? player.getCurrentPosition() : 0);
    }

    public void release() {
        // Removes the progress task and any pending posts before the player is released, so the
        // progress task stops.
        handler.removeCallbacksAndMessages(null);
        prepared = false;
        player.release();
    }

    private void play() {
        player.start();
        if (firstLoop) {
            firstLoop = false;
            listener.onLoopStart(true);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        listener.onLoading(100);
        if (!paused) {
            play();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // With reps 3 and frozen set, the third finished loop completes the motion (index goes 1,
        // 2, 3, and 3 ≥ 3). With frozen unset, the index stays 0 and the clip restarts, unless
        // reps is 0, in which case the first finished loop completes it.
        if (frozen) {
            currentIndex++;
        }
        if (currentIndex >= totalCount) {
            listener.onComplete();
        } else {
            player.start();
            listener.onLoopStart(false);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaching the display on destroy stops the player from drawing to a surface that is
        // gone; surfaceCreated attaches the new surface.
        player.setDisplay(null);
    }

    public interface VideoPlayerListener {
        void onComplete();

        void onLoading(int percent);

        void onProgress(int currentTime, int totalTime);

        void onStop();

        void onBufferingUpdate(int value);

        void onStepProgress(int currentTime, int totalTime);

        void onPause();

        void onResume(int currentTime);

        void onPrepared();

        void onSeek(int currentTime);

        void onLoopStart(boolean first);
    }
}
