/*
 * Loads short clips from the app's assets into a SoundPool and plays them by position in soundIds,
 * which holds pool sample ids in load order. Every load method first rebuilds the pool through
 * initPool, so only the most recently loaded set is playable. play before any load finds no pool
 * and does nothing, and release ends the object's use.
 */
package com.evvotix.yoyo.common.control.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;

import com.evvotix.yoyo.common.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SoundEffectPlayer implements OnLoadCompleteListener {

    private SoundPool soundPool = null;
    private Context context = null;
    private AssetManager assets = null;
    private List<Integer> soundIds = null;
    /**
     * Prefix for every asset path passed to AssetManager.openFd.
     */
    private String basePath = "videoSource" + File.separator;

    @Override
    public void onLoadComplete(SoundPool soundPool, int i, int j) {

    }

    public SoundEffectPlayer(Context context) {
        this.context = context;
        this.assets = this.context.getAssets();
        this.soundIds = new ArrayList<Integer>();
    }

    /**
     * The asset is opened as a descriptor range, and closing it in finally is done whether or not
     * load succeeds. SoundPool.load is asynchronous and onLoadComplete does nothing, so a play
     * issued right after loading can come before the sample is ready.
     */
    private int loadSound(String fileName) throws IOException {
        AssetFileDescriptor afd = this.assets.openFd(this.basePath + fileName);
        try {
            return this.soundPool.load(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength(), 0);
        } finally {
            afd.close();
        }
    }

    /**
     * max is the pool's limit on simultaneous streams, not on loaded samples; the old pool is
     * unloaded and released before the id list is cleared.
     */
    private void initPool(int max) {
        releasePool();
        this.soundPool = new SoundPool(max, AudioManager.STREAM_MUSIC, 0);
        this.soundIds.clear();
    }

    private void unloadAll() {
        for (int i = 0; i < this.soundIds.size(); ++i) {
            this.soundPool.unload(this.soundIds.get(i));
        }
    }

    private void releasePool() {
        this.unloadAll();
        if (this.soundPool != null)
            this.soundPool.release();
    }

    /**
     * Resulting layout: index n-1 plays digital/n.mp3 for n from 1 to 100, and index 100 plays
     * time_second.mp3; for example play(41) plays 42.mp3.
     */
    public void loadDigits() throws IOException {
        this.initPool(101);
        if (this.assets != null && this.soundIds.size() < 101) {
            for (int i = 1; i <= 100; ++i) {
                int audioId = loadSound("digital" + File.separator + i + ".mp3");
                this.soundIds.add(audioId);
            }
            int audioId = loadSound("actions" + File.separator + "time_second.mp3");
            this.soundIds.add(audioId);
        }
    }

    /**
     * Example: count 5 loads 1.mp3 to 5.mp3 at indexes 0 to 4 and also allows 5 simultaneous
     * streams.
     */
    public void loadDigits(int count) throws IOException {
        this.initPool(count);
        if (this.assets != null && count != this.soundIds.size()) {
            for (int i = 1; i <= count; ++i) {
                int audioId = loadSound("digital" + File.separator + i + ".mp3");
                this.soundIds.add(audioId);
            }
        }
    }

    /**
     * Leaves a single clip, time_second.mp3, at index 0.
     */
    public void loadTimeSecond() throws IOException {
        this.initPool(1);
        if (this.assets != null) {
            int audioId = loadSound("actions" + File.separator + "time_second.mp3");
            this.soundIds.add(audioId);
        }
    }

    public void play(int index) {
        Logger.error("play", "the count of audio is " + this.soundIds.size() + ";       frome  setOnMotionStart    actions value is" + File.separator + index);
        // index must be non-negative; an index beyond the loaded clips is skipped.
        if (this.soundPool != null && index < this.soundIds.size()) {
            // Full left and right volume, priority 1, no repeat, normal playback rate.
            this.soundPool.play(this.soundIds.get(index), 1.0f, 1.0f, 1, 0, 1.0f);
        }
    }


    /**
     * After this the id list is null, so the object must not be loaded or played again.
     */
    public void release() {
        this.releasePool();
        this.context = null;
        if (this.assets != null)
            this.assets = null;
        if (this.soundIds != null) {
            this.soundIds.clear();
            this.soundIds = null;
        }
    }
}
