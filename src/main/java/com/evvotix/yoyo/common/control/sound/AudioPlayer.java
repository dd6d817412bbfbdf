/*
 * Plays one track at a time through a single MediaPlayer, from a file path or a byte range of a
 * file descriptor, and passes buffering, completion and error events to an optional
 * PlaybackCallback. Each play call resets the player, sets the source, prepares synchronously on
 * the calling thread and starts, so a new play replaces the current track. Player exceptions are
 * logged rather than thrown. release and destroy null the player, after which play, pause, resume
 * and setLooping do nothing, while setVolume would throw.
 */
package com.evvotix.yoyo.common.control.sound;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;

import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.module.tutorial.audio.PlaybackCallback;

import java.io.FileDescriptor;
import java.io.IOException;

public class AudioPlayer implements OnBufferingUpdateListener,
        OnCompletionListener, OnErrorListener {
    /**
     * Null after release or destroy; no method creates a new player, so the object cannot be
     * reused afterwards.
     */
    private MediaPlayer player = null;
    private PlaybackCallback listener = null;

    public AudioPlayer() {
        this.player = new MediaPlayer();
        this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.player.setLooping(false);

        this.player.setOnBufferingUpdateListener(this);
        this.player.setOnCompletionListener(this);
        this.player.setOnErrorListener(this);
    }

    /**
     * reset returns the player to the idle state from whatever state it is in, which setDataSource
     * requires before a second source can be set.
     */
    private void prepareFromDescriptor(FileDescriptor fileDescriptor,
                                       long offset, long length) throws IOException {
        if (this.player == null)
            return;
        this.player.reset();
        this.player.setDataSource(fileDescriptor, offset, length);
        // prepare blocks until the media is ready, so a slow source stalls the calling thread.
        this.player.prepare();
    }

    private void prepareFromPath(String path) throws IOException {
        if (this.player == null)
            return;
        this.player.reset();
        this.player.setDataSource(path);
        this.player.prepare();
    }

    /**
     * Unlike destroy, this keeps the listener. stop throws IllegalStateException in states such as
     * idle, and catching it lets release still run.
     */
    public void release() {
        if (this.player != null) {
            try {
                try {
                    this.player.stop();
                } catch (IllegalStateException e) {
                    Logger.logException(e);
                }
                this.player.release();
                this.player = null;
            } catch (IllegalArgumentException e) {
                Logger.logException(e);
            }

        }
    }

    /**
     * Call only before release or destroy; with the player null this throws NullPointerException.
     */
    public void setVolume(float volume) {
        this.player.setVolume(volume, volume);
    }

    public void setListener(PlaybackCallback listener) {
        this.listener = listener;
    }

    /**
     * offset and length select a byte range within the descriptor, so one file can hold several
     * clips.
     */
    public void play(FileDescriptor fileDescriptor, long offset, long length) {
        if (this.player != null) {
            try {
                this.prepareFromDescriptor(fileDescriptor, offset, length);
                // If preparing fails, start is skipped and the exception is only logged; nothing
                // is reported through the listener.
                this.player.start();

            } catch (IllegalArgumentException e) {
                Logger.logException(e);
            } catch (IllegalStateException e) {
                Logger.logException(e);
            } catch (IOException e) {
                Logger.logException(e);
            } catch (SecurityException e) {
                Logger.logException(e);
            }
        }
    }

    public void play(String path) {
        if (this.player != null) {
            try {
                this.prepareFromPath(path);
                this.player.start();

            } catch (IllegalArgumentException e) {
                Logger.logException(e);
            } catch (IllegalStateException e) {
                Logger.logException(e);
            } catch (IOException e) {
                Logger.logException(e);
            } catch (SecurityException e) {
                Logger.logException(e);
            }
        }
    }

    public void setLooping(boolean looping) {
        if (this.player != null)
            this.player.setLooping(looping);
    }

    public void pause() {
        if (this.player != null) {
            try {
                this.player.pause();

            } catch (IllegalArgumentException e) {
                Logger.logException(e);
            } catch (IllegalStateException e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Starts only when not already playing; an IllegalStateException from start, for example
     * before any track was prepared, is not caught here, unlike in pause.
     */
    public void resume() {
        if (this.player != null) {
            try {
                if (!this.player.isPlaying()) {
                    this.player.start();
                }

            } catch (IllegalArgumentException e) {
                Logger.logException(e);
            }
        }
    }

    public void destroy() {
        // Clearing the listener first means no callback can reach the caller while the player is
        // being torn down.
        this.listener = null;
        if (this.player != null) {
            try {
                this.player.stop();
            } catch (IllegalStateException e) {
                Logger.logException(e);
            }
            this.player.release();
            this.player = null;
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (this.listener != null)
            this.listener.onProgress(mp, percent);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The second argument is always 0.
        if (this.listener != null)
            this.listener.onComplete(mp, 0);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (this.listener != null)
            this.listener.onError(mp, what, extra);
        // Returning false tells MediaPlayer the error was not handled, so onCompletion also fires
        // and the listener gets onError followed by onComplete.
        return false;
    }
}
