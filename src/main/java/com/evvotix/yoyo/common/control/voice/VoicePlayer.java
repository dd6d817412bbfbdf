/*
 * Speaks the same workout prompts as a queue of raw resource ids played one at a time through a
 * single AudioPlayer. Command prompts and the finish line clear the queue and enqueue one clip; a
 * progress announcement clears it and enqueues a whole phrase built by speakNumber and speakTime.
 * playNext starts the head of the queue, and the player's completion callback calls
 * onPlaybackDone, which calls playNext again, so the queue drains clip by clip. release must come
 * last because it nulls the queue and context.
 */
package com.evvotix.yoyo.common.control.voice;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.sound.AudioPlayer;
import com.evvotix.yoyo.module.tutorial.audio.PlaybackCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;

public class VoicePlayer {
    Context context = null;
    private AssetManager assets = null;
    //command sounds:
    private int[] commandIds = new int[]{
            R.raw.girl_start,
            R.raw.girl_pause,
            R.raw.girl_resume,
            R.raw.girl_20minute,
            R.raw.girl_date,
            R.raw.girl_lock_screen,
            R.raw.start_match,
            R.raw.success_match,
            R.raw.fail_match,
            R.raw.send_message,
            R.raw.run_clearance,
            R.raw.run_unlock,

    };
    private AudioPlayer player = null;
    /**
     * playNext does nothing while this is true; clearQueue always leaves it false, and only
     * lockQueue leaves it true.
     */
    private boolean busy = false;
    /**
     * FIFO of raw resource ids, created in initPlayer and set to null by release.
     */
    private LinkedList<Integer>queue = null;
    private int[] finishIds = new int[]{
            R.raw.girl_finish_01,
            R.raw.girl_finish_02,
            R.raw.girl_finish_03,
    };

    /**
     * 0 girl_zero
     1 girl_one
     2 girl_two
     3 girl_three
     4 girl_four
     5 girl_five
     6 girl_six
     7 girl_seven
     8 girl_eight
     9 girl_nine
     10girl_ten
     11  百 girl_hundred
     12  千 girl_thousand
     13  万 girl_wan
     14  十万   girl_shiwan
     */
    private int[] numberIds = new int[]{
            R.raw.girl_zero,
            R.raw.girl_one,
            R.raw.girl_two,
            R.raw.girl_three,
            R.raw.girl_four,
            R.raw.girl_five,
            R.raw.girl_six,
            R.raw.girl_seven,
            R.raw.girl_eight,
            R.raw.girl_nine,
            R.raw.girl_ten,
            R.raw.girl_hundred,
            R.raw.girl_thousand,
            R.raw.girl_wan,
            R.raw.girl_shiwan,
    };
    /**
     * 0 km  girl_km
     1 时  girl_hour
     2 分  girl_minute
     3 秒  girl_second
     4 步  girl_step
     */
    private int[] unitIds = new int[]{
            R.raw.girl_km,
            R.raw.girl_hour,
            R.raw.girl_minute,
            R.raw.girl_second,
            R.raw.girl_step,
    };

    /**
     * 0 已经跑了  girl_already_ran
     1 公里，耗时   girl_consume
     2 最后一公里，冲刺吧  girl_last_mile
     3 公里，继续加油～ girl_comeon
     */
    private int[] encouragementIds = new int[]{
            R.raw.girl_already_ran,
            R.raw.girl_consume,
            R.raw.girl_last_mile,
            R.raw.girl_comeon
    };
    private final int initialPriority = 1;
    private long lastAnnouncedElapses = 0;
    /**
     * Next whole distance that triggers announceProgress; starts at 1.
     */
    private int announcedKm = 1;
    /**
     * One-shot flag: onElapsedTime sets it and nothing here clears it.
     */
    private boolean minuteAnnounced = false;

    public VoicePlayer(Context context) {
        this(context,null);
    }

    /**
     * The callback is not stored; the context is kept as given and used to open raw resources.
     */
    public VoicePlayer(Context context, final VoiceCallback callback) {
        this.context = context;
        initPlayer();
    }

    /**
     * Appends clips to the queue instead of playing them, with the same digit and place-word
     * scheme as SoundPlayer: 20 queues two, ten, and 7 queues seven.
     */
    private void speakNumber(double number){
        if(number <= 10){
            queue.add(numberIds[(int)number]);
        }
        else{
            Object[]array = splitDigits(number);
            int size = array.length;
            if(size > 1){
                for(int i=0; i<size; i++){
                    int digit = Integer.parseInt((String)array[i]);
                    if(digit > 0){
                        int offset = size - (i + 2);
                        queue.add(numberIds[digit]);
                        if(offset >=0){
                            queue.add(numberIds[10 + offset]);
                        }
                    }
                }
            }
        }
    }
    private int lastCount = 1;
    /**
     * Clears the queue first, so a half-played command or earlier phrase is dropped for the new
     * one. Unlike SoundPlayer, the distance is always followed by the first unit clip and
     * metersPerKm only affects the count: 3.4 with 1 gives count 3, announced when announcedKm is
     * at most 3 and the seconds part of elapses is non-zero.
     */
    private void announceProgress(double distance, long elapses, int metersPerKm){
        int[]times = splitTime(elapses);
        int currentKm = (int)Math.floor(distance / (double)metersPerKm);
        if(distance > 0
                && currentKm >= announcedKm
                && times.length > 2 && times[2] > 0
                ){
            clearQueue();
            announcedKm = currentKm+1;
            for(int i=0; i<encouragementIds.length; i++){
                //skip the last-mile prompt until an earlier announcement exists
                if( i == 2 && lastAnnouncedElapses < 1){
                    continue;
                }
                queue.add(encouragementIds[i]);
                switch (i){
                    case 0:
                        speakNumber(distance);
                        queue.add(unitIds[0]);
                        break;
                    case 1:
                        speakTime(times);
                        break;
                    case 2:
                        int[]t2 = splitTime(elapses - lastAnnouncedElapses);
                        speakTime(t2);
                        break;
                    default:
                        break;
                }
            }
            lastAnnouncedElapses = elapses;
            // Starts only the first clip; completion callbacks play the rest.
            playNext();
        }
    }
    /**
     * Turns looping on for the shared player and plays the resource directly, outside the queue;
     * the descriptor is closed once play returns.
     */
    public void playRaw(int id){
        AssetFileDescriptor afd = openRaw(id);
        try {
            player.setLooping(true);
            player.play(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
        } finally {
            closeRaw(afd);
        }
    }

    private void closeRaw(AssetFileDescriptor afd){
        try {
            afd.close();
        } catch (IOException e) {
            //ignore
        }
    }

    public void onElapsedTime(long elapses){
        int mins = (int)(Math.floor(elapses/60) % 60);
        // Fires at minute 20 of the hour or later: 1200 s gives 20 and plays command 3 once.
        if(minuteAnnounced == false && mins >= 20){
            minuteAnnounced = true;
            playCommand(3);
        }
    }
    /**
     * Maps hours, minutes and seconds to unitIds[k + 1], skipping zero parts: {1, 0, 5} queues
     * one, hour, five, second.
     */
    private void speakTime(int[]times){
        for(int k=0; k<times.length; k++){
            int time = times[k];
            if(time > 0){
                int index = times.length - (2 - k);
                speakNumber((double)time);
                if(index >= 0){
                    queue.add(unitIds[index]);
                }
            }
        }
    }
    /**
     * Runs on every completion and advances the queue.
     */
    private void onPlaybackDone(MediaPlayer player, int what){
        if(lastCount == 1){
        }
        playNext();
    }
    public void playStart() {
        playCommand(0);
    }

    /**
     * Opens the raw resource as a descriptor plus offset and length; each caller closes it after
     * handing it to the player.
     */
    private AssetFileDescriptor openRaw(int resId){
        return context.getResources().openRawResourceFd(resId);
    }
    private int[]splitTime(long seconds){
        int[] list = new int[]{
                (int)seconds / 3600,
                (int)seconds/60 % 60,
                (int)seconds % 60
        };
        return list;
    }

    private Object[] splitDigits(double number){
        String str = String.valueOf(number);
        String[] chars = str.split("");
        java.util.List<String> list = new ArrayList<String>();
        for (String ch : chars) {
            if(ch.equals(".")){
                break;
            }
            if(ch.length() > 0){
                list.add(ch);
            }
        }
        return list.toArray();
    }


    /**
     * Replaces whatever is queued with one command clip and starts it: a pause request during a
     * distance phrase drops the phrase's remaining clips.
     */
    private void playCommand(final int index){
        clearQueue();
        queue.add(commandIds[index]);
        playNext();
    }

    private void initPlayer() {
        player = new AudioPlayer();
        // Half volume for every clip.
        player.setVolume(0.5f);
        assets = context.getAssets();
        queue = new LinkedList<>();
        player.setListener(new PlaybackCallback() {
            @Override
            public void onStart() {
                //do nothing.
            }

            @Override
            public void onComplete(MediaPlayer player, int what) {
                onPlaybackDone(player,what);
            }

            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                // onComplete is the only callback here that advances the queue.
                return false;
            }

            @Override
            public void onProgress(MediaPlayer player, int what) {
                //do nothing
            }
        });

    }
    /**
     * Takes the head id and starts it; does nothing when the queue is empty or busy is set.
     */
    private void playNext(){
        if(player != null && !busy){
            if(queue.size() > 0){
                int id = queue.poll();
                AssetFileDescriptor fd = openRaw(id);
                try {
                    player.play(fd.getFileDescriptor(),fd.getStartOffset(),fd.getLength());
                } finally {
                    closeRaw(fd);
                }
            }
        }
    }

    /**
     * Leaves busy set, which stops playNext until clearQueue resets it.
     */
    private void lockQueue(){
        busy = true;
    }

    private void clearQueue(){
        busy = true;
        queue.clear();
        busy = false;
    }

    private void stopAndClear() {
        clearQueue();
        player.release();
    }

    /**
     * Destroys the player and nulls the queue and context, so no other method should be called
     * afterwards.
     */
    public void release() {
        context = null;
        if(assets != null){
            assets = null;
        }
        if(queue != null){
            queue.clear();
            queue = null;
        }
        if(player != null){
            player.destroy();
        }
    }

    public void announceDistance(double distance, long elapses){
        // metersPerKm 1 means distance is compared with announcedKm as given.
        announceProgress(distance, elapses, 1);
    }

    public void playPause() {
        playCommand(1);
    }

    public void playResume() {
        playCommand(2);
    }

    public void playDate(){
        playCommand(4);
    }

    public void playLockScreen() {
        playCommand(5);
    }
    public void playStartMatch() {
        playCommand(6);
    }
    public void playSuccessMatch() {
        playCommand(7);
    }
    public void playFailMatch() {
        playCommand(8);
    }
    public void playSendMessage() {
        playCommand(9);
    }

    public void playClearance(){
        playCommand(10);
    }

    public void playUnlock(){
        playCommand(11);
    }

    /**
     * The prompts are the same with or without a partner: nothing to switch.
     */
    public void switchToFreeMode(){
    }

    public void playFinish(){
        clearQueue();
        Random random = new Random();
        // Each finish clip is equally likely.
        int ix = random.nextInt(finishIds.length);
        queue.add(finishIds[ix]);
        playNext();
    }

}
