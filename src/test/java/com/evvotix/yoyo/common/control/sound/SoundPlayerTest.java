/*
 * Checks two sound paths. AudioPlayer plays a file source to its end and reports completion to its
 * listener. SoundPlayer queues short prompts that end up played from its sound pool. The media
 * info must be registered before play so that the shadowed player knows the clip's length.
 */
package com.evvotix.yoyo.common.control.sound;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;

import com.evvotix.yoyo.Backend;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.module.tutorial.audio.PlaybackCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {

    @Test
    public void audioPlayerReportsTheEndOfAClip() {
        // The arguments are the duration and the preparation delay: a 1000 ms clip that is
        // prepared with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/tip.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        final List<String> events = new ArrayList<>();
        AudioPlayer player = new AudioPlayer();
        player.setListener(new PlaybackCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(MediaPlayer mp, int percent) {
            }

            @Override
            public void onComplete(MediaPlayer mp, int what) {
                events.add("complete " + what);
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });
        player.play("/sdcard/tip.mp3");
        // Advancing the main looper by one second covers the 1000 ms clip, so completion fires
        // with what equal to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[complete 0]", events.toString());
    }

    @Test
    public void queuedPromptsArePlayedFromTheLoadedClips() {
        SoundPlayer prompts = new SoundPlayer(RuntimeEnvironment.getApplication());
        prompts.playStart();
        prompts.playPause();
        // The private soundPool field is read by reflection, so renaming that field breaks this
        // test.
        final ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(prompts, "soundPool"));
        // Polls because the prompts are loaded and played off the calling thread. Both the start
        // clip and the pause clip must have played.
        Backend.await(() -> pool.wasResourcePlayed(R.raw.girl_start) && pool.wasResourcePlayed(R.raw.girl_pause));
    }
}
