/*
 * Sequences spoken training prompts through one shared player. A lesson's prompt is built as a
 * queue of asset names, and each clip's completion starts the next one. Two queues share that
 * player, and the playing flag picks which one advances: false drives actionQueue through
 * notifyCallback and playNextQueued, and true drives voiceQueue through playNextVoice. The counter
 * callbackBudget decides when the caller's PlaybackCallback hears progress or a start signal. A
 * second, quiet player carries background music and raw resources, and a sound-effect player loads
 * digit clips on a single worker thread.
 */
package com.evvotix.yoyo.module.tutorial.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import com.evvotix.yoyo.common.control.sound.AudioPlayer;
import com.evvotix.yoyo.common.control.sound.SoundEffectPlayer;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.module.tutorial.videoPlayer.MotionType;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 运动训练播放器
 */
public class ActionAudioPlayer {

    private Context context = null;
    private PlaybackCallback callback = null;

    private AssetManager assets = null;

    private AudioPlayer bgmPlayer = null;
    private AudioPlayer mediaPlayer = null;
    private SoundEffectPlayer speechPlayer = null;

    private LinkedList<String> actionQueue = null;
    private LinkedList<String> voiceQueue = null;

    /**
     * One worker thread, so the load tasks submitted below run one at a time, in submission order.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    private int lastActionIndex = 0;

    private boolean playing = false;

    /**
     * onComplete reports progress only once fewer than this many action clips remain queued; it is
     * also the value callbackBudget is refilled to.
     */
    private int queueLimit = 3;

    /**
     * Positive means the number of onComplete reports left. Zero means it is refilled to
     * queueLimit on the next completion. Negative (-2, set by the whistle methods) counts up on
     * completions until onStart fires or, in voice mode, until control returns to the action
     * queue.
     */
    private int callbackBudget = queueLimit;

    /**
     * Read only by index, so the order matters; each entry is joined onto the "actions" folder and
     * resolved under videoSource as <name>.mp3.
     */
    private String[] audioNames = {"countdown_start", "first_action" , "on_an_action" , "next_action", "last_action" , "a_set_of" , "second" , "time_second" , "times_ci" , "rest" , "end_of_rest" , "complete_training", "whistle"};

    private int idleCount = 0;

    public ActionAudioPlayer(Context context) {
        this(context, null);
    }

    public ActionAudioPlayer(Context context, PlaybackCallback callback) {
        this.context = context;
        this.callback = callback;
        initPlayers();
    }

    /**
     * 从资源中获取文件描述
     */
    private AssetFileDescriptor openAssetFd(String name) {
        // Returns null when assets is unset or the file cannot be opened; the IOException is
        // logged, not thrown.
        AssetFileDescriptor fd = null;
        if (assets != null) {
            try {
                fd = assets.openFd(name);
            } catch (IOException e) {
                Logger.logException(e);
            }
        }
        return fd;
    }

    private AssetFileDescriptor openRawFd(int resId) {
        return context.getResources().openRawResourceFd(resId);
    }

    /**
     * 播放下个语音
     */
    private void playNextVoice() {
        // Voice mode only (playing true). Names longer than 8 characters are asset clips; shorter
        // ones are markers, so the 8-character "callback" added by queueRestEnd plays nothing and
        // reports onComplete(null, 3) instead.
        if(mediaPlayer != null && playing && voiceQueue.size() > 0){
            String voiceName = voiceQueue.poll();
            if(voiceName.length()>8){
                AssetFileDescriptor descriptor = openAssetFd("videoSource" + File.separator + voiceName + ".mp3");
                mediaPlayer.play(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                closeFd(descriptor);
            }else {
                if(null != callback){
                    callback.onComplete(null,3);
                }
            }
        }else if(mediaPlayer != null && playing && callbackBudget < -1){
            playing = false;
            playNextQueued();
            callbackBudget =0;
        }
    }

    /**
     * 初始化播放器
     */
    private void initPlayers() {
        assets = context.getAssets();
        bgmPlayer = new AudioPlayer();
        mediaPlayer = new AudioPlayer();
        speechPlayer = new SoundEffectPlayer(this.context);
        actionQueue = new LinkedList<String>();
        voiceQueue = new LinkedList<String>();

        // Background music at 0.05 against speech at 1.0 keeps the prompts audible over the music.
        bgmPlayer.setVolume(0.05f);
        mediaPlayer.setVolume(1f);

        // Every clip end drives both queues: notifyCallback advances the action queue when playing
        // is false, and playNextVoice advances the voice queue when it is true, so only one of
        // them moves.
        mediaPlayer.setListener(new PlaybackCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(MediaPlayer player, int percent) {
            }

            @Override
            public void onComplete(MediaPlayer player, int remain) {
                notifyCallback();
                playNextVoice();
            }

            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {

                return false;
            }
        });
    }

    /**
     * 设置某个动作的语音播报
     */
    public void queueAction(int index, int count, String actionName, MotionType type, int digit) {
        //每一个动作都可以重新开始，并播放训练语音
        resetQueue();
        // The guide prompt is chosen by position. With count 5: index 0 gives entry 1, index 4
        // gives entry 4, index 2 after lastActionIndex 1 gives entry 3, and index 2 again gives
        // entry 2. The queue ends up with seven names ending in the countdown, and nothing plays
        // until notifyCallback runs.
        if (index < 1) {
            actionQueue.add("actions" + File.separator + audioNames[1]);//第一个动作的引导语音
        } else if (index + 1 == count) {
            actionQueue.add("actions" + File.separator + audioNames[4]);//最后一个动作的引导语音
        } else {
            if (index - lastActionIndex > 0) {
                actionQueue.add("actions" + File.separator + audioNames[3]);//下一个动作的引导语音
            } else {
                actionQueue.add("actions" + File.separator + audioNames[2]);//重复训练的引导语音
            }
        }
        actionQueue.add(actionName);//动作名称
        actionQueue.add("actions" + File.separator + audioNames[5]);//做一组
        // Digit clips are named by the number itself, so 3 becomes digital/3.
        actionQueue.add("digital" + File.separator + digit);//组数
        if (MotionType.motion == type) {
            actionQueue.add("actions" + File.separator + audioNames[8]);//次
        } else {
            actionQueue.add("actions" + File.separator + audioNames[6]);//秒
        }
        actionQueue.add("actions" + File.separator + audioNames[0]);//倒计时开始

        Logger.debug("actionCombination", "==================" + actionQueue.toString());
        // Kept so the next call can tell moving forward from repeating the same action.
        lastActionIndex = index;
    }

    /**
     * 设置音频播放监听器
     */
    public void setListener(PlaybackCallback callback) {
        this.callback = callback;
    }

    public void setBackgroundMusicLooping(boolean enable) {
        bgmPlayer.setLooping(enable);
    }

    /**
     * 播放哨声和休息语音
     */
    public void playEndSounds() {
        // Voice mode only. The whistle starts now and the rest prompt follows when it completes.
        if (null != voiceQueue && playing) {
            voiceQueue.add("actions" + File.separator + audioNames[12]);
            voiceQueue.add("actions" + File.separator + audioNames[9]);
            playNextVoice();
        }
    }

    /**
     * 加载数字声音到内存中-采用线程池
     */
    public void loadDigitsAsync(final int count) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    speechPlayer.loadDigits(count);
                } catch (IOException e) {
                    Logger.logException(e);
                }
            }
        });
    }

    /**
     * 设置某个动作的语音播报并立即播放
     */
    public void queueAndPlay(int index, int count, String actionName, MotionType type, int digit) {
        queueAction(index, count, actionName, type, digit);
        Logger.debug("actionCombinationAndPlay", "==================" + actionQueue.toString());
        // Starts the first of the seven clips. The budget, left at 0 by queueAction, becomes
        // queueLimit here, so later completions call onComplete with 2, 1 and 0 as the fifth,
        // sixth and seventh clips start.
        notifyCallback();
    }

    /**
     * 设置休息时间结束语音播报
     */
    public void queueRestEnd() {
        if (null != voiceQueue && playing) {
            voiceQueue.add("actions" + File.separator + audioNames[10]);//休息结束
            // A marker rather than a clip: when playNextVoice reaches it after the rest-end prompt
            // finishes, the caller gets onComplete(null, 3).
            voiceQueue.add("callback");

            playNextVoice();
        }

    }


    /**
     * 播放离线播报的声音
     */
    public void playSpeechSound(int index) {
        if (speechPlayer != null) {
            speechPlayer.play(index);
        }
    }


    public void notifyCallback() {
        // Action mode only. Each call starts at most one clip and then updates callbackBudget by
        // the rules on that field.
        if (mediaPlayer != null && !playing) {
            playNextQueued();
            if (callback != null && actionQueue.size() < queueLimit && callbackBudget > 0) {
                Logger.debug("mCallBacker", "mCallBacker    " + actionQueue.size());
                callback.onComplete(null, actionQueue.size());
                callbackBudget--;
            } else if (callbackBudget < 0) {
                callbackBudget++;
                if (callbackBudget > -1) {
                    if(callback != null){
                        callback.onStart();
                    }
                }
            } else {
                // Reached when the budget is used up or more clips remain; the refill lets the
                // next action's last clips be reported again.
                callbackBudget = queueLimit;
            }
        }
    }

    /**
     * 重置播放队列
     */
    private void resetQueue() {
        // The net effect is playing false (action mode), an empty action queue and a budget of 0;
        // the voice queue is kept.
        if (actionQueue != null) {
            resume();
            playing = false;
            actionQueue.clear();
            callbackBudget = 0;
        }
    }

    /**
     * 将队列中的下一个元素加载到播放器
     */
    public void playNextQueued() {
        // Does nothing in voice mode or on an empty queue. A name containing .mp3 goes to the
        // player as a path; any other name is looked up as the asset videoSource/<name>.mp3 and
        // skipped if it cannot be opened.
        if (mediaPlayer != null && !playing && actionQueue.size() > 0) {
            String soundName = actionQueue.poll();
            if (soundName.indexOf(".mp3") > -1) {
                mediaPlayer.play(soundName);
            } else {
                AssetFileDescriptor descriptor = openAssetFd("videoSource" + File.separator + soundName + ".mp3");
                if (null != descriptor) {
                    mediaPlayer.play(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                    closeFd(descriptor);
                }
            }
        }
    }

    /**
     * 播放原音
     */
    public void playRawSound(int resId) {
        // Plays on the background player, so it shares that player's 0.05 volume and looping
        // setting.
        AssetFileDescriptor descriptor = openRawFd(resId);
        bgmPlayer.play(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
        closeFd(descriptor);
    }

    /** The player has read the descriptor once play returns. */
    private void closeFd(AssetFileDescriptor descriptor) {
        try {
            descriptor.close();
        } catch (IOException e) {
            Logger.logException(e);
        }
    }

    /**
     * 恢复播放
     */
    public void resume() {
        // Only switches to voice mode; nothing plays until a voice is queued.
        playing = true;
    }

    /**
     * 暂停播放
     */
    public void pause() {
        // Switches to action mode and starts the next queued action clip at once, if there is one.
        playing = false;
        playNextQueued();
    }

    /**
     * 暂停背景音乐
     */
    public void pauseBackgroundMusic() {
        bgmPlayer.pause();
    }

    /**
     * 加载数字声音到内存中
     */
    public void loadDigitsAsync() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    speechPlayer.loadDigits();//加载数字声音文件
                } catch (IOException e) {
                    Logger.logException(e);
                }
            }
        });
    }

    public void loadTimeSecondAsync() {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    speechPlayer.loadTimeSecond();
                } catch (IOException e) {
                    Logger.logException(e);
                }
            }
        });
    }

    /**
     * 恢复播放背景音乐
     */
    public void resumeBackgroundMusic() {
        bgmPlayer.resume();
    }

    /**
     * 立即播放哨声
     */
    public void playWhistleNow() {
        if (voiceQueue != null) {
            // Forces voice mode so the whistle plays even from action mode; the -2 budget then
            // makes playNextVoice hand back to the action queue after the whistle ends.
            playing = true;
            voiceQueue.add("actions" + File.separator + audioNames[12]);
            playNextVoice();
            callbackBudget = -2;
        }
    }

    public void queueWhistleAndComplete() {
        if (mediaPlayer != null) {
            // Appended behind any clips already queued; playNextQueued starts the head only in
            // action mode.
            actionQueue.add("actions" + File.separator + audioNames[12]);//哨声
            actionQueue.add("actions" + File.separator + audioNames[11]);//完成训练
            playNextQueued();
            callbackBudget = -2;
        }
    }

    /**
     * 释放全部资源
     */
    public void release() {
        // Call this last: the queues, context, assets and executor are nulled. Shutting down the
        // executor lets loads already submitted finish but accepts no new ones.
        if (speechPlayer != null) {
            speechPlayer.release();
            speechPlayer = null;
        }
        context = null;
        if (assets != null) {
            assets = null;
        }
        if (actionQueue != null) {
            actionQueue.clear();
            actionQueue = null;
        }

        if (voiceQueue != null) {
            voiceQueue.clear();
            voiceQueue = null;
        }
        if (bgmPlayer != null) {
            bgmPlayer.destroy();
        }
        if (mediaPlayer != null) {
            mediaPlayer.destroy();
        }
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }
}
