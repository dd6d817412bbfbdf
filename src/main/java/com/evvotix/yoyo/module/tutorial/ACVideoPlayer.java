/*
 * Runs one guided training session: onCreate reads info.json from the directory given as the
 * videoPath extra, hands the parsed course to the TutorialPlayer view and registers listeners that
 * drive an ActionAudioPlayer for whistles, spoken counts and background music. setPlayback toggles
 * video and action audio against each other, and applyPlayState adds the pause overlay and
 * background music on top. The flags playing, resting, skipping and finished are written by the
 * player callbacks and read by the others to pick sounds and to start rest countdowns. After the
 * course finishes, the next audio start reported by the player builds and sends a training record,
 * as does confirming exit after at least a minute of ticks.
 */
package com.evvotix.yoyo.module.tutorial;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.base.BaseAC;
import com.evvotix.yoyo.common.control.LoadingDialog;
import com.evvotix.yoyo.common.control.download.CountDownListener;
import com.evvotix.yoyo.common.control.download.TickCountDownTimer;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.common.request.YoyoApi;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.module.flashfit.events.RefreshEvent;
import com.evvotix.yoyo.module.mine.ACRecordTrain;
import com.evvotix.yoyo.module.tutorial.audio.ActionAudioPlayer;
import com.evvotix.yoyo.module.tutorial.audio.PlaybackCallback;
import com.evvotix.yoyo.module.tutorial.videoPlayer.Motion;
import com.evvotix.yoyo.module.tutorial.videoPlayer.MotionType;
import com.evvotix.yoyo.module.tutorial.videoPlayer.OnActionListener;
import com.evvotix.yoyo.module.tutorial.videoPlayer.OnIndexChangeListener;
import com.evvotix.yoyo.module.tutorial.videoPlayer.OnProgressListener;
import com.evvotix.yoyo.module.tutorial.videoPlayer.TutorialPlayer;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CountDownListener so a rest countdown created with this activity as its listener
 * reports its ticks and its end here.
 */
public class ACVideoPlayer extends BaseAC implements CountDownListener {

    private static final String TAG = "ACVideoPlayer";
    @Bind(R.id.player)
    TutorialPlayer mTutorialPlayer;
    @Bind(R.id.rl_video_pause)
    RelativeLayout pauseBack; // 视频暂停背景层
    @Bind(R.id.tv_rest_content)
    TextView restContent; // 暂停提示
    @Bind(R.id.tv_rest_time)
    TextView mRestTime; // 暂停时间
    /**
     * Set to null in onDestroy, which is why several paths check it before use.
     */
    private ActionAudioPlayer audioPlayer = null;
    private String videoPath = null;
    /**
     * Holds the pending delayed startCombo task so that prev, next and onDestroy can cancel it
     * through cancelTimers.
     */
    private Timer timer = null;
    /**
     * Highest count already announced for a timed motion in the current combo; reset to 0 on each
     * combo reset so every new count speaks once.
     */
    private int lastMotionCount = 0;
    /**
     * Set when the course ends; it blocks the next, close and pause actions and makes the audio
     * onStart callback build the record. Only the prev action clears it again.
     */
    private boolean finished = false;
    TimerTask countTask = null;
    private boolean skipping = false;        //used to block audio play on prev and next action
    /**
     * True while a rest between motions is running; it decides whether motion audio is queued
     * rather than played at once.
     */
    private boolean resting = false;
    /**
     * True while the video runs; it gates spoken counts and whether onResume restarts playback.
     */
    private boolean playing = true;
    JSONObject course = null;
    TickCountDownTimer restCountdown = null;
    /**
     * Running calorie estimate that accumulateCalorie adds to; buildTrainingRecord replaces it
     * with its own tick-based figure.
     */
    int calorie = 0;

    /**
     * A positive value resumes video, hides the overlay and resumes background music; zero or less
     * pauses video, shows the overlay titled with the current motion and pauses the music.
     */
    private void applyPlayState(int play) {
        setPlayback(play);
        if (audioPlayer != null) {
            if (play > 0) {
                pauseBack.setVisibility(View.GONE);
                audioPlayer.resumeBackgroundMusic();
            } else {
                restContent.setText("当前动作:" + mTutorialPlayer.getCurrentMotion().title);
                pauseBack.setVisibility(View.VISIBLE);
                audioPlayer.pauseBackgroundMusic();

            }
        }
    }

    /**
     * Sends the record and closes the activity once the reply arrives. On success it opens the
     * record screen with the new id and course count and posts a RefreshEvent. On a failed reply
     * or a network error it stores the record's JSON in the course cache under "saveCourse" before
     * finishing.
     */
    private void saveCourse(final JSONObject item) {
        YoyoApi api = new YoyoApi(this, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                JSONObject result = (JSONObject) response;
                if (JsonUtil.isSuccess(result)) {
                    // When the session check returns false the method returns before finish, so
                    // the activity stays open.
                    if (!CommonUtils.handleSessionError(ACVideoPlayer.this, result)) return;

                    try {
                        JSONObject oResult = result.getJSONObject("data");
                        RunRecord rdItem = new RunRecord();
                        rdItem.id = oResult.optString("id");
                        rdItem.course_cnt = oResult.optString("course_cnt");

                        startActivity(new Intent(ACVideoPlayer.this, ACRecordTrain.class).putExtra("record", rdItem));

                        EventBus.getDefault().post(new RefreshEvent(true));
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else {
                    // add to local storage
                    Session.getCourseCache().putString("saveCourse", item.toString());
                }
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // add to local storage
                Session.getCourseCache().putString("saveCourse", item.toString());
                finish();
            }
        });

        api.saveCourse(item);
    }


    /**
     * Video and action audio run opposite each other: resuming the video pauses audioPlayer and
     * pausing the video resumes it. The playing flag follows the video.
     */
    private void setPlayback(int playback) {
        if (playback > 0) {
            playing = true;
            mTutorialPlayer.resume();
            audioPlayer.pause();
        }else {
            playing = false;
            mTutorialPlayer.pause();
            audioPlayer.resume();

        }
    }

    /**
     * Returns the whole text of videoPath/info.json, or null when the path is empty, the file is
     * missing, or reading fails.
     */
    private String readCourseInfo() {
        if (!TextUtils.isEmpty(videoPath)) {
            File infoFile = new File(videoPath + "/info.json");
            if (videoPath != null && videoPath.length() > 0 &&
                    infoFile != null && infoFile.exists()) {
                Scanner scanner = null;
                try {
                    scanner = new Scanner(infoFile, "UTF-8");
                    // The \A delimiter matches only at input start, so the single token is the
                    // whole file; an empty file makes next() throw, which the catch turns into a
                    // null return.
                    String text = scanner.useDelimiter("\\A").next();
                    return text;
                } catch (Exception e) {
                    Logger.logException(e);
                } finally {
                    if (scanner != null) scanner.close();
                }
            }
        }

        return null;
    }

    /**
     * play the action's audio file
     *
     * @param index index of the current motion to play
     */
    private void playMotionAudio(int index) {
        if (audioPlayer == null || mTutorialPlayer == null) return;

        // prop is the rep count for a counted motion and otherwise the elapsed time in whole
        // seconds, so an elapsed value of 30000 ms gives 30.
        int total = mTutorialPlayer.getMotions().size();
        String path = videoPath + File.separator + mTutorialPlayer.getCurrentMotion().audioFile;
        MotionType type = mTutorialPlayer.getCurrentMotion().type;
        int prop = 0;

        if (type == MotionType.motion)
            prop = mTutorialPlayer.getCurrentMotion().count;
        else
            prop = (int) (mTutorialPlayer.getCurrentMotion().elapsed / 1000.0F);

        // The audio is played at once only when not resting and either navigating or at the first
        // motion (index 0 or below); in all other cases it is queued behind whatever is playing.
        if (!resting && (skipping || resting || index <= 0))
            audioPlayer.queueAndPlay(index, total, path, type, prop);
        else {
            audioPlayer.queueAction(index, total, path, type, prop);
        }
    }


    private void buildTrainingRecord() {
        JSONObject item = new JSONObject();

        try {
            if (course.optInt("id") > 0) {
                item.put("course_id", course.optInt("id"));
            }

            // Integer division happens before the multiply, so only whole minutes count: 150 ticks
            // gives 150/60 = 2 and then 20 calories, while 45 ticks gives 0, which the next line
            // raises to 1.
            calorie = (int) ((10.0F * (mTutorialPlayer.getTickCount() / 60)));
            if (calorie == 0) calorie = 1;
            item.put("calorie", calorie);
            item.put("second", mTutorialPlayer.getTickCount());

            int cnt = mTutorialPlayer.getCompletedComboCount();
            // A session with no completed combos still reports one motion.
            item.put("motion_cnt", cnt == 0 ? 1 : cnt);

        } catch (JSONException e) {
            Logger.logException(e);
        }

        saveCourse(item);
    }

    /**
     * Cancels the task first and then the timer, and nulls both so a second call does nothing.
     */
    private void cancelTimers() {
        if (countTask != null) {
            countTask.cancel();
            countTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Pauses video and background music, then asks for confirmation; the message depends on
     * whether at least one minute of ticks has passed.
     */
    private void confirmExit() {
        setPlayback(0);
        audioPlayer.pauseBackgroundMusic();
        LoadingDialog.showConfirm(this,
                hasTrainedOneMinute(mTutorialPlayer) ? "训练还没有结束，是否继续练一会？" : "确定要结束当前训练吗？结束后将无法保存训练数据。",
                "结束训练",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // With 60 or more ticks the record is built and sent, and saveCourse
                        // closes the activity afterwards; with fewer ticks the activity closes
                        // without saving anything.
                        if (hasTrainedOneMinute(mTutorialPlayer)) {
                            calorie = mTutorialPlayer.getTickCount() / 6;
                            mTutorialPlayer.getCompletedComboCount();
                            buildTrainingRecord();
                        } else {
                            finish();
                        }

                    }
                },
                "坚持一下",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Choosing to carry on resumes video, background music and hides the
                        // overlay.
                        applyPlayState(1);
                    }
                });
    }

    @OnClick(R.id.tv_rest_time)
    public void replay() {
        applyPlayState(1);
    }
    /**
     * A tap on the overlay resumes playback and stops any running rest countdown, so the rest ends
     * early and the label returns to the play icon.
     */
    @OnClick(R.id.rl_video_pause)
    public void play() {
        applyPlayState(1);
        if (restCountdown != null) {
            restCountdown.cancel();
            restCountdown = null;
        }
        mRestTime.setText("");
        mRestTime.setBackgroundResource(R.mipmap.vp_play_on);
    }

    @Override
    public void onFinish() {
        pauseBack.setVisibility(View.GONE);
        mRestTime.setText("");
        mRestTime.setBackgroundResource(R.mipmap.vp_play_on);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Seconds are truncated: 1999 ms left gives 1, which queues the rest-end sound once before
        // the final tick.
        int seconds = (int) (millisUntilFinished / 1000);
        if (seconds == 1 && audioPlayer != null) {
            audioPlayer.queueRestEnd();
        }
        if (mRestTime != null) {
            mRestTime.setText(seconds + "");
        }
        // Advances the player once for each countdown tick while resting.
        mTutorialPlayer.tick();
    }

    public boolean hasTrainedOneMinute(TutorialPlayer mTutorialPlayer) {
        // Whole minutes of ticks: 59 gives 0 and false, 60 gives 1 and true.
        return mTutorialPlayer != null && mTutorialPlayer.getTickCount() / 60 > 0;
    }

    public void accumulateCalorie(){
        // adds the calories burned during the current combo

        int over_time = (int) mTutorialPlayer.getComboElapsedMs()/1000;
        int calorie_minute = mTutorialPlayer.getCurrentMotion().calorieFactor;
        // Adds elapsed whole seconds times the per-minute factor over 60, truncated: 45000 ms and
        // a factor of 8 add 45*8/60 = 6.
        calorie+=over_time*calorie_minute/60;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs full screen, then binds the fields through ButterKnife before any of them is used.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ac_video_player);
        ButterKnife.bind(this);

        audioPlayer = new ActionAudioPlayer(getApplicationContext(), new PlaybackCallback() {
            @Override
            public void onStart() {
                // Once the course has finished, a reported start builds and sends a record.
                if (finished) buildTrainingRecord();
            }

            @Override
            public void onProgress(MediaPlayer player, int percent) {

            }

            @Override
            public void onComplete(MediaPlayer player, int id) {
                // Only completion ids 2, 0 and 3 act; any other id is ignored.
                switch (id){
                    case 2:
                        Logger.error(TAG, "beginChangeText321");
                        mTutorialPlayer.startCountdown();
                        break;
                    case 0:
                        // Starts the combo 3000 ms after this sound ends; java.util.Timer runs the
                        // task on its own background thread, not the main thread.
                        timer = new Timer();
                        countTask = new TimerTask() {
                            @Override
                            public void run() {
                                Logger.error(TAG, "beginCountAfter321ed");

                                mTutorialPlayer.startCombo();
                            }
                        };
                        timer.schedule(countTask, 3000);
                        break;
                    case 3:
                        // Resumes the video, which in turn pauses action audio.
                        setPlayback(1);
                        break;
                }
            }

            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                return false;
            }
        });

        // The whistle and the digit sounds are started before the course is read, so they run even
        // if the activity then finishes for lack of a course.
        audioPlayer.playWhistleNow();
        audioPlayer.loadDigitsAsync();

        videoPath = getIntent().getStringExtra("videoPath");
        String sContent = readCourseInfo();

        try {
            // If info.json is missing or unparsable, course stays null and the player closes.
            course = new JSONObject(sContent);
        } catch (Exception e) {
            Logger.logException(e);
        }

        if (course != null) {
            mTutorialPlayer.init(course);
            // Called each time the player moves to a motion index; it recomputes resting, queues
            // or plays that motion's audio, and then either whistles or starts a rest.
            mTutorialPlayer.setOnComboResetListener(new OnIndexChangeListener() {
                @Override
                public void onIndexChanged(int index) {
                    Motion previousMotion = null;
                    if (index > 0) {
                        previousMotion = mTutorialPlayer.getMotion(index - 1);
                    }
                    // A rest begins only on a forward move whose previous motion has sleep
                    // > 0. Navigation through prev/next suppresses it.
                    resting = index > 0 && !skipping && previousMotion != null && previousMotion.sleep > 0;
                    // Clears the announced count so the new motion's timed counts speak again.
                    lastMotionCount = 0;
                    playMotionAudio(index);
                    // A plain forward move past the first motion whistles; the first motion and
                    // navigated moves stay silent here.
                    if (!(skipping || resting) && index > 0) {
                        audioPlayer.playWhistleNow();
                    }else if(resting && previousMotion != null){
                        // Rest: pauses the video, fills the progress ring and counts down the
                        // previous motion's sleep seconds.
                        setPlayback(0);
                        mTutorialPlayer.setCircularProgress(100);
                        audioPlayer.playEndSounds();
                        // The countdown runs for the previous motion's sleep in milliseconds,
                        // ticking each second: a sleep of 15 gives 15000 ms and 15 ticks.
                        restCountdown = new TickCountDownTimer(previousMotion.sleep * 1000L, 1000, ACVideoPlayer.this);
                        restCountdown.start();
                        restContent.setText(R.string.touch_have_a_rest);
                        pauseBack.setVisibility(View.VISIBLE);
                        mRestTime.setBackgroundResource(R.mipmap.bg_video_rest);
                    }
                }
            });
            // At the end of a combo, resting is recomputed from the current motion's sleep and
            // that combo's calories are added.
            mTutorialPlayer.setOnComboFinishListener(new OnIndexChangeListener() {
                @Override
                public void onIndexChanged(int index) {
                    resting = index > 0 && !skipping && mTutorialPlayer.getCurrentMotion().sleep > 0;

                    accumulateCalorie();
                }
            });
            mTutorialPlayer.setOnStartListener(new OnActionListener() {
                @Override
                public void onAction() {
                    Logger.debug(TAG, "setOnStart on an action");
                    // Background music starts on the start action and loops until paused or
                    // released.
                    audioPlayer.playRawSound(R.raw.background_music);
                    audioPlayer.setBackgroundMusicLooping(true);
                }
            });
            mTutorialPlayer.setOnPrevListener(new OnActionListener() {
                @Override
                public void onAction() {
                    Logger.debug(TAG, "setOnClickPrevButton on an action");
                    // Navigation marks skipping so the next index change neither rests nor
                    // whistles, reopens a finished course and drops any pending delayed combo
                    // start.
                    skipping = true;
                    finished = false;
                    cancelTimers();
                }
            });
            mTutorialPlayer.setOnNextListener(new OnActionListener() {
                @Override
                public void onAction() {
                    // Ignored once the course is finished; otherwise it also counts the calories
                    // of the combo being skipped.
                    if (!finished) {
                        Logger.debug(TAG, "setOnClickPrevButton NEXT action");
                        skipping = true;
                        cancelTimers();
                        accumulateCalorie();

                    }
                }
            });
            mTutorialPlayer.setOnProgressListener(new OnProgressListener() {
                @Override
                public void onProgress(MotionType motionType, int n, int total) {
                    Logger.info(TAG, "setOnMotionStart ComboType is :" + motionType + ";getCurrMon  " + mTutorialPlayer.getCurrentRep()+"   n is : "+n + ";    total is :" + total);
                    // For counted motions, a count n from 1 to total plays speech sound n-1, so
                    // the first rep plays sound 0; nothing is spoken while paused.
                    if (playing && (motionType == MotionType.motion) && (n > 0 && n <= total)) {
                        audioPlayer.playSpeechSound(n - 1);
                    }
                    // The first progress report after navigation clears skipping, so later index
                    // changes behave normally again.
                    skipping = false;
                }
            });

            mTutorialPlayer.setOnStatusListener(new OnProgressListener() {
                @Override
                public void onProgress(MotionType motionType, int n, int total) {
                    Logger.info(TAG, "setOnMotionPlaying ComboType is :" + motionType + ";     n is : " + n + ";    total is :" + total);

                    // Timed motions speak sound 100 only when n rises above the last announced
                    // value, so repeated reports of the same n stay silent.
                    if (playing && motionType == MotionType.time && n > 0 && n > lastMotionCount) {
                        audioPlayer.playSpeechSound(100);
                        lastMotionCount = n;
                    }
                    skipping = false;
                }
            });
            mTutorialPlayer.setOnCloseListener(new OnActionListener() {
                @Override
                public void onAction() {
                    // Close and pause actions are ignored once the course has finished.
                    if (!finished) {
                        confirmExit();
                    }
                }
            });

            mTutorialPlayer.setOnPauseListener(new OnActionListener() {
                @Override
                public void onAction() {

                    if (!finished) {
                        applyPlayState(0);
                    }

                }
            });

            mTutorialPlayer.setOnFinishListener(new OnActionListener() {
                @Override
                public void onAction() {
                    // Runs once per finish: the finished flag blocks repeats until a prev action
                    // clears it, and the RefreshEvent is posted at that moment.
                    if (audioPlayer != null && !finished) {
                        audioPlayer.queueWhistleAndComplete();
                        finished = true;
                        EventBus.getDefault().post(new RefreshEvent(true));
                    }
                }
            });
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the player and audio, cancels any pending combo start and dismisses a confirm
        // dialog left open by confirmExit.
        super.onDestroy();

        Logger.info(TAG, "onDestroy");
        mTutorialPlayer.release();

        if (audioPlayer != null) {
            audioPlayer.pauseBackgroundMusic();
            audioPlayer.release();
            audioPlayer = null;
        }
        cancelTimers();

        LoadingDialog.dismiss();

        // Drops pending network requests filed under this class's tag, which also covers a save
        // still waiting when the screen closes.
        GlobalApplication.getInstance().cancelRequests(TAG);
    }

    @Override
    protected void onPause() {
        // Pauses only when a course was loaded, since without one the player was never
        // initialised.
        if (course != null) applyPlayState(0);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause clears playing through applyPlayState(0), so on return from the background this
        // only resumes if playback was switched back on meanwhile; on first start playing still
        // holds its initial true.
        if (playing) {
            applyPlayState(1);
        }
    }
}
