/*
 * Speaks workout prompts through one SoundPool: fixed command prompts, a reminder once elapsed
 * time passes 20 minutes, a random finish line, and distance and time spoken from number, unit and
 * phrase clips. Every public prompt submits a task to a single static worker thread, so loading,
 * playing and unloading run one at a time in submission order across all instances. Each id array
 * starts with raw resource ids and is overwritten with SoundPool sample ids, either all at once by
 * initSounds or one entry at a time by getSoundId, and maxStreams tells the two kinds apart.
 * playSound sleeps the worker after each clip, so queued clips follow each other, and release
 * unloads everything before freeing the pool.
 */
package com.evvotix.yoyo.common.control.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.util.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Silences the deprecation warning for the three-argument SoundPool constructor and the stream
 * type used on the pool field.
 */
@SuppressWarnings("deprecation")
public class SoundPlayer implements SoundPool.OnLoadCompleteListener {

    /**
     * Serves three roles: the pool's stream limit, the threshold above which an array entry is
     * still a raw resource id, and the exclusive upper bound on ids that playSound plays and
     * unloadSounds unloads.
     */
    private static final int maxStreams = 40;
    private static Handler handler = new Handler();
    /**
     * Static and single-threaded, so prompts from every instance wait behind each other and the
     * sleeps in playSound space them out.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(1);
    private SoundPool soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
    /**
     *  0 girl_start
        1  girl_pause
        2  girl_resume
        3  girl_20minute
        4  girl_date
        5  girl_lock_screen
        6    运动匹配开始的提醒   start_match
        7	 运动匹配成功     success_match
        8	 运动匹配失败     fail_match
        9	 发送消息的提示    send_message
     */
    private int[] startSoundIds = new int[]{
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
    };
    /**
     * Extra seconds the worker waits after each start prompt, indexed like startSoundIds;
     * playSound adds 0.5 s, so each 0 gives a 500 ms gap.
     */
    private int[] startDelays = new int[]{
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
    };
    /**
     * 1  今天真牛叉，又是慢跑的一天～
     2  只有酸爽的感觉，才真正洗刷了罪恶感～
     3  慢跑是件多么美好的事啊～了不起
     */
    private int[] finishIds = new int[]{
            R.raw.girl_finish_01,
            R.raw.girl_finish_02,
            R.raw.girl_finish_03,
    };
    private int[] finishDelays = new int[]{
            3, 5, 6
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
     * Extra wait seconds indexed like numberIds: entries 9 to 12 and 14 give a 1500 ms gap, the
     * rest 500 ms.
     */
    private int[] numberDelays = new int[]{
            0,0,0,0,0, 0,0,0,0,1,1,1,1,0,1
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

    private int[] unitDelays = new int[]{
            1,1,1,1,0
    };

    /**
     * 0 已经跑了  girl_already_ran
     1 公里，耗时   girl_consume
     2 最后一公里，冲刺吧  girl_last_mile
     3 公里，继续加油～ girl_comeon
     */
    private int[] progressIds = new int[]{
            R.raw.girl_already_ran,
            R.raw.girl_consume,
            R.raw.girl_last_mile,
            R.raw.girl_comeon
    };
    /**
     * Indexed like progressIds: the third prompt waits 2500 ms, the others 1500 ms.
     */
    private int[] progressDelays = new int[]{
            1,1,2,1
    };
    /**
     * Elapsed seconds at the previous progress announcement; 0 until the first one, which keeps
     * the last-mile prompt out of it.
     */
    private long lastAnnouncedElapses = 0;
    /**
     * Next whole distance count that triggers an announcement; starting at 1 means nothing is said
     * before the first full unit.
     */
    private int announcedKm = 1;
    private final int initialLoop = 1;
    private final int metersPerKm = 1000;
    /**
     * Set once the 20-minute prompt is queued and never cleared here, so it plays at most once per
     * instance.
     */
    private boolean minuteAnnounced = false;
    private Context context = null;
    private final Set<Integer> loadedIds = new HashSet<Integer>();

    /**
     * Keeps the application context and queues loading of every clip on the worker, so that task
     * runs before any prompt requested afterwards.
     */
    public SoundPlayer(Context context) {
        this.context = context.getApplicationContext();
        initSounds(this.context);
    }

    /**
     * Leaves context null and the arrays holding resource ids; setContext must be called before
     * the first prompt, because getSoundId loads each clip with that context on first use.
     */
    public SoundPlayer(){
        soundPool.setOnLoadCompleteListener(this);
    }

    /**
     * A resource id is loaded, written back into the array and waited for, so later calls find the
     * small sample id and return it at once without loading again.
     */
    private int getSoundId(final int[] ids, final int index){
        // values above maxStreams are still raw resource ids that need loading
        if(ids[index] > maxStreams){
            ids[index] = soundPool.load(context,ids[index],1);
            waitForLoad(ids[index]);
            return ids[index];
        }
        return ids[index];
    }

    private void waitForLoad(int sampleId){
        // Waits at most 2 s, so a load that never reports does not stall every later prompt.
        long end = System.currentTimeMillis() + 2000;
        synchronized (loadedIds){
            // Loops because notifyAll fires for every loaded sample and wait can return early; a
            // non-positive id skips waiting.
            while(sampleId > 0 && !loadedIds.contains(sampleId)){
                long left = end - System.currentTimeMillis();
                if(left <= 0){
                    return;
                }
                try {
                    loadedIds.wait(left);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private void playSound(int id, long duration, int priority){
        // Only ids from 1 to 39 play; anything else returns at once without sleeping.
        if(soundPool != null && id > 0 && id < maxStreams){
            // Full left and right volume, no loop, normal rate; the priority decides which stream
            // SoundPool stops when all maxStreams streams are busy.
            soundPool.play(id,1, 1, priority, 0, 1.0f);
            // block the worker thread so queued clips do not overlap
            long lowerBound = (long)(1000.0 * (0.5 + duration));
            try {
                Thread.sleep(lowerBound);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the context as given, unlike the constructor, which keeps the application context.
     */
    public void setContext(Context context){
        this.context = context;
    }

    /**
     * Queues the start prompt at priority 999; loading and the post-play wait happen on the
     * worker, so the caller never blocks. The command prompts below follow the same pattern with
     * their own index.
     */
    public void playStart(){
        if(executor != null) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    playSound(getSoundId(startSoundIds,0),startDelays[0],999);
                }
            };
            executor.submit(task);
        }
    }

    public void playPause(){
        Runnable task = new Runnable() {
            @Override
            public void run() {
                playSound(getSoundId(startSoundIds,1),startDelays[1],999);
            }
        };
        executor.submit(task);
    }

    public void playResume(){
        if(executor != null){
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    playSound(getSoundId(startSoundIds,2),startDelays[2],999);
                }
            };
            executor.submit(task);
        }
    }

    public void playDate(){
        Runnable task = new Runnable() {
            @Override
            public void run() {
                playSound(getSoundId(startSoundIds,4),startDelays[4],999);
            }
        };
        executor.submit(task);
    }

    public void playLockScreen(){
        if(executor != null) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    playSound(getSoundId(startSoundIds, 5), startDelays[5], 999);
                }
            };
            executor.submit(task);
        }
    }


    public void playStartMatch(){
        if(executor != null){
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    playSound(getSoundId(startSoundIds, 6), startDelays[6], 999);
                }
            };
            executor.submit(task);
        }
    }

    public void playSuccessMatch(){
        if(executor != null){
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    playSound(getSoundId(startSoundIds, 7), startDelays[7], 999);
                }
            };
            executor.submit(task);
        }
    }

    public void playFailMatch(){
        if(executor != null){
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    playSound(getSoundId(startSoundIds, 8), startDelays[8], 999);
                }
            };
            executor.submit(task);
        }
    }

    public void playSendMessage(){
        if(executor != null){
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    playSound(getSoundId(startSoundIds, 9), startDelays[9], 999);
                }
            };
            executor.submit(task);
        }
    }

    public void onElapsedTime(long elapses){
        // elapses is in seconds and mins is the minute within the hour, so 1260 s gives 21 and
        // fires, while 1200 s gives 20 and does not.
        int mins = (int)(Math.floor(elapses/60) % 60);
        if(minuteAnnounced == false && mins > 20){
            minuteAnnounced = true;
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    playSoundNoPriority(getSoundId(startSoundIds,3),startDelays[3]);
                }
            });
        }
    }
    /**
     * Splits seconds into hours, minutes and seconds: 3725 gives {1, 2, 5}.
     */
    private int[] splitTime(long seconds){
        return new int[]{
                (int)seconds / 3600,
                (int)seconds/60 % 60,
                (int)seconds % 60
        };
    }
    /**
     * Returns the integer digits as strings: 1234.0 becomes "1234.0", each character is one piece,
     * and reading stops at the point, giving 1, 2, 3, 4. Empty pieces from split are dropped.
     */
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
     * Values up to 10 play one clip, truncated to int (3.6 says three). Larger values speak each
     * non-zero digit followed by numberIds[10 + offset], where offset is 0 for tens, 1 for
     * hundreds and negative for units: 345 gives three, hundred, four, ten, five, and 305 gives
     * three, hundred, five.
     */
    private void speakNumber(double number){
        if(number <= 10){
            playSoundNoPriority(getSoundId(numberIds,(int)number),numberDelays[(int)number]);
        }
        else{
            Object[]array = splitDigits(number);
            if(array.length > 1){
                for(int i=0; i< array.length; i++){
                    int digit = Integer.parseInt((String)array[i]);
                    if(digit > 0){
                        int offset = array.length - (i + 2);
                        playSoundNoPriority(getSoundId(numberIds,digit),numberDelays[digit]);
                        if(offset >=0){
                            playSoundNoPriority(getSoundId(numberIds,10 + offset),numberDelays[10+offset]);
                        }
                    }
                }

            }
        }
    }
    /**
     * Speaks each non-zero part followed by unitIds[k + 1], so hours, minutes and seconds use the
     * second, third and fourth unit clips: {0, 5, 30} says five, minute, three, ten, second.
     */
    private void speakTime(int[]times){
        for(int k=0; k<times.length; k++){
            int time = times[k];
            if(time > 0){
                int index = times.length - (2 - k);
                speakNumber(time);
                if(index >= 0){
                    playSoundNoPriority(getSoundId(unitIds,index), unitDelays[index]);
                }
            }
        }
    }
    /**
     * metersPerKm is the divisor that turns distance into whole units: 2.7 with 1 gives 2, 2500
     * with 1000 gives 2. An announcement happens when that count reaches announcedKm and the
     * seconds part of elapses is non-zero, so a call at exactly 600 s says nothing.
     */
    private void announceProgress(double distance, long elapses, int metersPerKm){
        int[]times = splitTime(elapses);
        int currentKm = (int)Math.floor(distance / (double)metersPerKm);
        if(distance > 0
                && currentKm >= announcedKm
                && times.length > 2 && times[2] > 0
                ){
            // Each count is announced once and skipped counts are not caught up: after announcing
            // 2, jumping to 4 announces 4 and then waits for 5.
            announcedKm = currentKm+1;
            for(int i=0; i< progressIds.length; i++){
                //skip the last-mile prompt in step mode or before any earlier announcement
                if( i == 2 && (metersPerKm == 1000 || lastAnnouncedElapses < 1)){
                    continue;
                }
                // Phrase order: first prompt with distance and unit, second prompt with total
                // time, optionally the last-mile prompt with time since the previous announcement,
                // then the fourth prompt.
                playSoundNoPriority(getSoundId(progressIds,i),progressDelays[i]);
                switch (i){
                    case 0:
                        // With metersPerKm 1000 the raw distance value is followed by the step
                        // unit, otherwise by the first unit clip.
                        speakNumber(distance);
                        if(metersPerKm != 1000){
                             playSoundNoPriority(getSoundId(unitIds,0),unitDelays[0]);

                        }
                        else{
                            playSoundNoPriority(getSoundId(unitIds,4),unitDelays[4]);
                        }
                        break;
                    case 1:
                        speakTime(times);
                        break;
                    case 2:
                        // Time since the previous announcement, because lastAnnouncedElapses holds its
                        // elapses.
                        speakTime(splitTime(elapses - lastAnnouncedElapses));
                        break;
                    default:
                        break;
                }
            }
            // Saved after the loop so the third prompt above measured from the previous
            // announcement.
            lastAnnouncedElapses = elapses;
        }
    }


    /**
     * Priority 0, below the 999 of command prompts, so SoundPool stops these first when the stream
     * limit is reached.
     */
    private void playSoundNoPriority(int id, long duration){
        playSound(id, duration, 0);
    }

    public void announceDistance(final double distance, final long elapses){
        if(executor != null) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    announceProgress(distance, elapses, 1);
                }
            };
            executor.submit(task);
        }
    }

    /**
     * Passes 1000 as the divisor, which also selects the step unit and leaves out the last-mile
     * prompt in announceProgress.
     */
    public void announceDistanceMeters(final int distance, final long elapses){
        if(executor != null) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    announceProgress((double)distance, elapses, 1000);
                }
            };
            executor.submit(task);
        }
    }

    public void playFinish(){
        if(executor != null){
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // Picks one of the three finish clips, each equally likely.
                    Random random = new Random();
                    int ix = random.nextInt(finishIds.length);
                    // finishDelays is used as the wait: 3500, 5500 or 6500 ms.
                    playSound(getSoundId(finishIds,ix), (long)finishDelays[ix],999);
                }
            };
            executor.submit(task);
        }
    }

    /**
     * Unloads only entries below maxStreams, the sample ids; resource ids never loaded are
     * skipped. Returns null so the caller's field is cleared.
     */
    private int[] unloadSounds(Context context,int[]sounds){
        for(int i=0; i<sounds.length; i++){
            if(sounds[i] < maxStreams) {
                soundPool.unload(sounds[i]);
            }
        }
        return null;
    }

    public void release(){
        // Unloading is queued on the worker behind pending play tasks; the pool itself is
        // released 6000 ms after that on the static handler.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                unloadAllSounds();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After this runs the pool is released and every id array is null, so
                        // release must be the last call on the instance.
                        soundPool.release();
                    }
                }, 6000);
            }
        });
    }
    /**
     * Loads each resource and returns the sample ids in the same order, so each index keeps its
     * meaning; loads finish asynchronously and are reported to onLoadComplete. An empty input is
     * returned unchanged.
     */
    private int[] loadSoundIds(Context context,final int[]ids){
        int[]list = new int[ids.length];
        for(int i=0; i<ids.length; i++){
            int resid = ids[i];
            int sid= soundPool.load(context,resid,1);
            list[i] = sid;
        }
        return list.length > 0 ? list : ids;
    }
    private void initSounds(final Context context){
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    startSoundIds = loadSoundIds(SoundPlayer.this.context,startSoundIds);
                    finishIds = loadSoundIds(SoundPlayer.this.context,finishIds);
                    numberIds = loadSoundIds(SoundPlayer.this.context,numberIds);
                    unitIds = loadSoundIds(SoundPlayer.this.context,unitIds);
                    progressIds = loadSoundIds(SoundPlayer.this.context,progressIds);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        soundPool.setOnLoadCompleteListener(this);
    }

    // unloads every group; each array is left null afterwards
    private void unloadAllSounds(){
        startSoundIds = unloadSounds(context,startSoundIds);
        finishIds = unloadSounds(context,finishIds);
        numberIds = unloadSounds(context,numberIds);
        unitIds = unloadSounds(context,unitIds);
        progressIds = unloadSounds(context,progressIds);
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // Logs, and wakes a play task waiting for this sample.
        Logger.info("onLoadComplete", "onLoadComplete:" + status + "==== sampleid:" + sampleId);
        // Adds the id whatever the status, so a failed load also ends waitForLoad's wait.
        synchronized (loadedIds){
            loadedIds.add(sampleId);
            loadedIds.notifyAll();
        }
    }
}
