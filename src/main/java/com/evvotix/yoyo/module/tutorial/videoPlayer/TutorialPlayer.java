/*
 * Plays a tutorial as a sequence of motions, each a looping video that runs either for a set
 * number of repetitions or for a set time, with an overall progress bar, ruler marks, a circular
 * counter and navigation buttons. init parses the tutorial JSON, creates the VideoPlayer whose
 * callbacks drive progress, rep counting and combo completion, and binds the buttons. onPrepared
 * starts a one-second ticker, and restartCombo loads the current motion. The ticker and countdown
 * threads only post messages, and MessageHandler applies them, which includes ending timed
 * motions. comboIndex, comboElapsedTime, repCount and the running, motionActive and playing flags
 * are shared across these paths, and seconds only accrue after startCombo.
 */
package com.evvotix.yoyo.module.tutorial.videoPlayer;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.RoundProgressBar;
import com.evvotix.yoyo.common.control.download.DownloadManager;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class TutorialPlayer extends RelativeLayout implements TutorialControl {
    private static final String LOG_TAG = "TutorialPlayer";


    //视频播放控制
    private VideoPlayer videoPlayer;
    private SurfaceView surfaceView;
    private LinearLayout progressBar;
    private RelativeLayout controlParent;
    private ImageView closeButton, prevButton, nextButton, pauseButton;
    private RoundProgressBar circularProgress;
    private LinearLayout circularProgressParent;
    private LinearLayout overlay;
    private TextView motionTitle;
    /**
     * Tutorial id read from the JSON; loadCurrentMotion uses it as the folder name under the
     * download base directory.
     */
    private volatile int id;
    private String title;
    private String videoPath = "";

    //动作列表
    private volatile int totalElapsed;
    /**
     * Motions in play order, indexed by comboIndex; setMotions replaces the contents and
     * parseDetail appends to them.
     */
    private ArrayList<Motion> motions = new ArrayList<Motion>();

    //功能控制属性
    private volatile int comboElapsedTime = 0;   //组合已持续秒数
    /**
     * Number of tick messages sent since startTicker reset it, including manual tick calls;
     * MessageHandler renders it as the clock.
     */
    private volatile int tickCount = 0;          //计时器滴答数
    private volatile boolean comboStarted = false;
    /**
     * Gates the ticker: while false no tick messages are sent, so neither the clock nor timed
     * motions advance.
     */
    private volatile boolean running = false;
    /**
     * True from startCombo until the next restartCombo; while false, elapsed seconds and repCount
     * do not advance.
     */
    private volatile boolean motionActive = false;
    /**
     * Set by the first step progress after startCombo and by resume; elapsed seconds only accrue
     * while both this and motionActive are true.
     */
    private volatile boolean playing = false;
    /**
     * Index of the current motion, kept within 0..size-1 (0 for an empty list) wherever it is
     * changed.
     */
    private volatile int comboIndex = 0;         //组合索引
    /**
     * Reps counted in the current motion, raised at each loop start and lowered on pause, capped
     * at count - 1.
     */
    private volatile int repCount = 0;           //动作次数
    /**
     * restartCombo sets this to 3, and each countdown message shows it and then decrements it.
     */
    private volatile int countdown;              //倒计时

    /**
     * Each executor runs on its own single thread and only posts messages to handler; release
     * shuts both down.
     */
    private ScheduledExecutorService countdownExecutor, tickExecutor;
    /**
     * Keys are combo indices as strings, so a combo finished twice is counted once by
     * getCompletedComboCount.
     */
    private HashMap<String, String> completedCombos = new HashMap<String, String>();

    //引擎控制器、线程控制器
    private MessageHandler handler = new MessageHandler(this);

    /**
     * The ticker sends MSG_TICK and the countdown task sends MSG_COUNTDOWN.
     */
    private static final int MSG_COUNTDOWN = 0x01;
    private static final int MSG_TICK = 0x02;

    //用户行为监听器
    private OnProgressListener progressListener;
    /**
     * For timed motions this listener gets elapsed ms against the motion length instead of the
     * video's own times.
     */
    private OnProgressListener stepProgressListener;
    /**
     * Receives, once per tick, the elapsed ms of a timed motion or the repCount of a counted
     * motion against its count.
     */
    private OnProgressListener statusListener;
    private OnActionListener closeListener, pauseListener, prevListener, nextListener, startListener, finishListener;
    private OnIndexChangeListener  comboFinishListener, comboResetListener;

    private LayoutInflater inflater;

    /**
     * Inflates the layout and looks up controls; surfaceView, progressBar and videoPlayer are only
     * set up later by init.
     */
    public TutorialPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.control_videoplayer, this);

        controlParent = (RelativeLayout) findViewById(R.id.control_parent);
        closeButton = (ImageView) findViewById(R.id.btn_close);
        prevButton = (ImageView) findViewById(R.id.btn_prev);
        nextButton = (ImageView) findViewById(R.id.btn_next);
        pauseButton = (ImageView) findViewById(R.id.btn_pause);
        circularProgress = (RoundProgressBar) findViewById(R.id.circular_progress);
        circularProgressParent = (LinearLayout) findViewById(R.id.circular_progress_parent);
        overlay = (LinearLayout) findViewById(R.id.overlay);
        motionTitle = (TextView) findViewById(R.id.motion_title);
        timeText = (TextView) findViewById(R.id.text_time);
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "font/impact.ttf");
        timeText.setTypeface(tf);
    }


    /**
     * 视频进度响应器
     */
    private void onVideoProgress(int currentTime, int totalTime) {
        // Holds the same monitor as onComboFinished and restartCombo, so the motion read here
        // stays in step with comboIndex.
        synchronized (this) {
            Motion motion = getCurrentMotion();
            if (motion != null) {
                if (motionActive) {
                    updateCountText();
                }
                int progress;
                //次数
                if (motion.type == MotionType.motion) {
                    // Counted motions measure progress through the whole rep set: with elapsed
                    // 20000 ms and count 10, unitElapsed is 2000, so at player index 2 and
                    // currentTime 500 the progress is (500 + 4000) * 100 / 20000 = 22.
                    progress = (int) ((currentTime + videoPlayer.getCurrentIndex() * motion.unitElapsed) * 100L / motion.elapsed);
                    setProgressWidth(currentTime + videoPlayer.getCurrentIndex() * motion.unitElapsed);
                } else {
                    //时间
                    progress = (int) (getComboElapsedMs() * 100L / motion.elapsed);
                    // Timed motions ignore video time and use whole ticker seconds, so the bar
                    // moves in one-second steps.
                    setProgressWidth(getComboElapsedMs());
                }
                setCircularProgress(progress);
            }
        }
    }

    /**
     * Sizes the overall bar to the time done across the tutorial: the lengths of all earlier
     * motions plus the given position in the current one.
     */
    private void setProgressWidth(long currentTime) {
        long cur = 0;
        int len = motions.size();
        for (int i = 0; i < len; i++) {
            if (i < comboIndex) {
                cur += motions.get(i).elapsed;
            }
        }
        RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        // The 10000 factor keeps precision in integer math: with 15000 ms done of totalElapsed
        // 60000 and a 1000 px track, 15000 * 10000 / 60000 = 2500, times 1000 is 2500000, and
        // dividing by 10000 gives 250 px. The track is the screen's long side minus 4 dp.
        llp.width = (int) ((cur + currentTime) * 10000L / totalElapsed * (AppSettings.getScreenLongSide() - CommonUtils.dp2px(4))) / 10000;
        progressBar.setLayoutParams(llp);
    }

    /**
     * 通知进度事件监听器
     */
    private void notifyProgressListener(Motion motion, int current, int total) {
        synchronized (this) {
            if (motions.size() > 0 && stepProgressListener != null) {
                switch (motion.type) {
                    case motion:
                        stepProgressListener.onProgress(motion.type, current, total);
                        break;
                    case time:
                        stepProgressListener.onProgress(motion.type, (int) getComboElapsedMs(), motion.elapsed);
                        break;
                }
            }
            // The first step progress after startCombo, while the video is not paused, marks the
            // motion as playing so the ticker counts seconds, and freezes the player; restartCombo
            // unfreezes it.
            if (motionActive && !videoPlayer.paused) {
                playing = true;
                videoPlayer.setFrozen(true);
            }
        }
    }

    /**
     * 设置载入进度图标
     */
    private void setLoading(boolean loading) {
        this.findViewById(R.id.loading).setVisibility(loading ? View.VISIBLE : View.GONE);
        this.findViewById(R.id.loading_tip).setVisibility(loading ? View.VISIBLE : View.GONE);
    }


    /**
     * 执行下一组合
     */
    private void onComboFinished() {
        // Runs when the video completes or a timed motion runs out; it records the combo and
        // notifies, then either restarts on the next motion or ends the tutorial.
        synchronized (this) {
            //标记Combo为已完成
            if (getCurrentMotion() != null) {
                // A combo is recorded only when the index points at a real motion, so an empty
                // list records nothing.
                completedCombos.put("" + comboIndex, "not empty");
            }

            //激活Combo完成事件
            if (comboFinishListener != null) {
                comboFinishListener.onIndexChanged(comboIndex);
            }

            comboIndex++;
            // hasNext must be taken before clamping: with 3 motions, finishing index 2 gives 3, so
            // hasNext is false, and the clamp puts comboIndex back to 2 so getCurrentMotion stays
            // valid.
            boolean hasNext = comboIndex <= motions.size() - 1;
            if (comboIndex > motions.size() - 1) {
                comboIndex = motions.size() - 1;
            }
            // With an empty list the clamp above gives -1, and this brings it back to 0.
            if (comboIndex < 0) {
                comboIndex = 0;
            }
            comboElapsedTime = 0;

            Logger.verbose(LOG_TAG, "finish playing an Combo:mCurComboIndex=" + comboIndex);
            if (hasNext) {
                //开始下一组合
                updateNavButtons();
                restartCombo();
                Logger.verbose(LOG_TAG, "play next Combo");
            } else {
                //课程结束
                playing = false;
                // Clearing running stops tick messages, so the clock halts at the end; the bar is
                // then set to full width.
                running = false;
                setCircularProgress(100);
                resetProgressWidth();
                if (finishListener != null) {
                    finishListener.onAction();
                }
                Logger.verbose(LOG_TAG, "tutorial is end");
            }
        }
    }

    /**
     * Prev and next notify their listener first, then move comboIndex and restart the combo;
     * unlike a natural finish, they neither mark the combo completed nor fire comboFinishListener.
     */
    private void bindClickListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onAction();
                }
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (pauseListener != null) {
                    pauseListener.onAction();
                }

            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prevListener != null) {
                    prevListener.onAction();
                }
                // Going back from index 0 stays at 0 and only restarts the first motion.
                comboIndex--;
                if (comboIndex < 0) {
                    comboIndex = 0;
                }
                comboElapsedTime = 0;
                updateNavButtons();
                restartCombo();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nextListener != null) {
                    nextListener.onAction();
                }
                // Clamped at both ends, so next on the last motion restarts that motion, and an
                // empty list ends at 0.
                comboIndex++;
                if (comboIndex > motions.size() - 1) {
                    comboIndex = motions.size() - 1;
                }
                if (comboIndex < 0) {
                    comboIndex = 0;
                }
                comboElapsedTime = 0;
                updateNavButtons();
                restartCombo();
            }
        });


        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlParent.getVisibility() == View.VISIBLE) {
                    controlParent.setVisibility(View.INVISIBLE);
                } else {
                    controlParent.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 重置组合(循环放视频、重置次数、重置数字及倒计时、更新组合状态)
     */
    private void restartCombo() {
        // Returns a motion to its pre-start state: it stops counting, resets the reps and the
        // counter text to 3, cancels any countdown, fires the reset listener and reloads the
        // video. Seconds and reps stay idle until startCombo is called again.
        synchronized (this) {
            motionActive = false;
            playing = false;
            videoPlayer.setFrozen(false);
            repCount = 0;
            circularProgress.setTextColor(getResources().getColor(R.color.text_color_gray));
            circularProgress.setText("3");
            circularProgress.setTextVisible(true);
            circularProgress.setTextSize(CommonUtils.dp2px(24));
            countdown = 3;
            // Cancelling here keeps an earlier countdown from overwriting the freshly shown 3.
            if (countdownExecutor != null) {
                countdownExecutor.shutdownNow();
                countdownExecutor = null;
            }
            setCountText("" + countdown);

            //调用重置事件
            if (comboResetListener != null) {
                comboResetListener.onIndexChanged(comboIndex);
            }
            //载入当前动作视频

            loadCurrentMotion();
        }
    }

    /**
     * 启动计时器
     */
    private void startTicker() {
        // Schedules a task every second after a one-second delay; it only posts MSG_TICK while
        // running, and only adds a second to comboElapsedTime while the motion is active and
        // playing.
        tickCount = 0;
        Runnable ticker = new Runnable() {
            @Override
            public void run() {
                if (running) {
                    if (motionActive && playing) {
                        comboElapsedTime++;
                        Logger.info("TutorialPlayer", "" + motionActive + "   mComboEleapseTime=" + comboElapsedTime);
                    }
                    sendTickMessage();
                }
            }
        };
        //启动线程
        if (tickExecutor == null) {
            // onPrepared only calls this method while no executor exists, so one ticker runs per
            // view.
            tickExecutor = Executors.newSingleThreadScheduledExecutor();
        }
        tickExecutor.scheduleAtFixedRate(ticker, 1, 1, TimeUnit.SECONDS);
    }

    /**
     * Called from the ticker thread or from tick(); the view updates themselves happen in
     * MessageHandler.
     */
    private void sendTickMessage() {
        tickCount++;
        Message itmsg = handler.obtainMessage();
        itmsg.what = MSG_TICK;
        handler.sendMessage(itmsg);
    }

    // 更新导航按钮显示状态
    private void updateNavButtons() {
        // Prev hides on the first motion and next on the last, so both hide with one motion or
        // none.
        prevButton.setVisibility((comboIndex == 0) ? View.GONE : View.VISIBLE);
        nextButton.setVisibility((comboIndex >= motions.size() - 1) ? View.GONE : View.VISIBLE);
    }


    /**
     * Writes the rep or seconds counter into the circular progress; it does nothing until playing
     * is set, so the countdown digits stay visible until then.
     */
    private void updateCountText() {
        Motion motion = getCurrentMotion();
        if (motion == null || !playing)
            return;
        // Very short motions, with at most two loops and no more than 2000 ms, keep whatever text
        // is already shown.
        if (videoPlayer.getTotalCount() <= 2 && motion.elapsed <= 2000)
            return;
        switch (motion.type) {
            case motion:
                circularProgress.setText((videoPlayer.getCurrentIndex() + 1) + "/" + videoPlayer.getTotalCount());
                break;
            case time:
                // Timed motions show counted seconds against their length in whole seconds, e.g.
                // 12/30″ for a 30000 ms motion.
                circularProgress.setText(comboElapsedTime + "/" + motions.get(comboIndex).elapsed / 1000 + "″");
                break;
        }
    }

    /**
     * Adds a 1 dp white vertical line at each boundary between motions, on the same scale as
     * setProgressWidth.
     */
    private void drawRuler() {
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.ruler);
        int tl = 0;
        int len = motions.size();

        for (int i = 0; i < len; i++) {
            // The last motion gets no line, since its end is the end of the track.
            if (len > 0 && i != len - 1) {
                Motion motion = motions.get(i);
                LinearLayout line = new LinearLayout(getContext());
                RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(CommonUtils.dp2px(1), LayoutParams.MATCH_PARENT);
                // Margins accumulate through tl: with totalElapsed 60000, a 1000 px track and
                // motions of 20000, 30000 and 10000 ms, lines sit at 333 and 333 + 500 = 833 px.
                llp.leftMargin = (int) ((motion.elapsed * 10000L / totalElapsed * (AppSettings.getScreenLongSide() - CommonUtils.dp2px(4))) / 10000) + tl;
                line.setBackgroundResource(R.color.bg_white);
                rl.addView(line, llp);
                Logger.info("makai", "" + llp.leftMargin);
                tl = llp.leftMargin;
            }
        }
    }

    private void resetProgressWidth() {
        RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        // Fills the whole track, the same width the progress formula gives once all of
        // totalElapsed is done.
        llp.width = AppSettings.getScreenLongSide() - CommonUtils.dp2px(4);
        progressBar.setLayoutParams(llp);
    }


    /**
     * Loads the current motion's video and title, and does nothing when there is no current
     * motion.
     */
    @Override
    public void loadCurrentMotion() {
        //设置视频路径
        Motion m = this.getCurrentMotion();
        if (m != null) {
            // Timed motions pass a very large repeat count so the video keeps looping until the
            // ticker ends the motion; counted motions pass their count.
            int reps = 999999;
            if (m.type == MotionType.motion) {
                reps = m.count;
            }

            // The video path is BASE_DIR, then tutorial, the tutorial id and the file name, so
            // parseDetail must have set id first.
            videoPath = DownloadManager.BASE_DIR + "tutorial" + File.separator + id + File.separator + m.videoFile;
            videoPlayer.reset();
            videoPlayer.load(videoPath, reps);
            setMotionTitle(m.title); //显示动作名称
            updateCountText(); //更新次数或倒计时

        }
    }

    public void setCircularProgress(int progress) {
        synchronized (this) {
            circularProgress.setProgress(progress);
        }
    }


    @Override
    public void setOnCloseListener(OnActionListener listener) {
        closeListener = listener;
    }

    @Override
    public void setOnComboResetListener(OnIndexChangeListener listener) {
        this.comboResetListener = listener;
    }

    @Override
    public void setOnProgressListener(OnProgressListener listener) {
        this.progressListener = listener;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Copies the given motions into the list; totalElapsed, the ruler and the buttons are not
     * recomputed here.
     */
    @Override
    public void setMotions(ArrayList<Motion> motions) {
        this.motions.clear();
        this.motions.addAll(motions);
    }

    @Override
    public void parseDetail(JSONObject detailJson) {
        try {
            this.id = detailJson.optInt("id");
            this.title = detailJson.optString("title");
            // The default of 1 keeps the divisions in the progress and ruler code defined when the
            // key is missing.
            this.totalElapsed = detailJson.optInt("motions_elapsed", 1);

            JSONArray motionsArray = detailJson.optJSONArray("motions");
            if (motionsArray != null) {

                // Missing numeric keys read as 0 through optInt, and a missing or unknown m_type
                // becomes a counted motion.
                for (int i = 0, len = motionsArray.length(); i < len; i++) {
                    JSONObject motionJson = motionsArray.optJSONObject(i);
                    Motion motion = new Motion();
                    motion.id = motionJson.optString("m_id");
                    motion.title = motionJson.optString("m_title");
                    motion.type = MotionType.fromCode(motionJson.optInt("m_type", 1));
                    motion.sleep = motionJson.optInt("m_sleep");
                    motion.count = motionJson.optInt("m_cnt");
                    motion.elapsed = motionJson.optInt("t_elapsed");
                    if (motion.type == MotionType.motion) {
                        // Integer division gives each loop's length, e.g. t_elapsed 20000 and
                        // m_cnt 10 give 2000 ms; onVideoProgress uses it to place the current
                        // loop.
                        motion.unitElapsed = motion.elapsed / motion.count;
                    }
                    motion.videoFile = motionJson.optString("video_file");
                    motion.audioFile = motionJson.optString("audio_file");
                    int cal = motionJson.optInt("m_cal");
                    // Only a positive m_cal replaces the default factor of 10.
                    if (cal > 0) {
                        motion.calorieFactor = cal;
                    }

                    motions.add(motion);
                }
            }
        } catch (Exception e) {
            // A failure is logged and ends parsing, keeping the motions already added.
            Logger.logException(e);
        }

    }

    @Override
    public void setControlsVisible(boolean ENABLE) {
        this.controlParent.setVisibility(ENABLE ? VISIBLE : GONE);
    }

    /**
     * Returns null when the list is empty or index is at or past its end.
     */
    public Motion getMotion(int index) {
        return motions.size() > 0 && index < motions.size() ? motions.get(index) : null;
    }

    /**
     * Stops the video and halts ticking; MessageHandler calls this before moving past a timed
     * motion.
     */
    @Override
    public void stop() {
        videoPlayer.stop();
        playing = false;
        running = false;
    }

    @Override
    public void setOnPauseListener(OnActionListener listener) {
        this.pauseListener = listener;
    }

    @Override
    public void setOnComboFinishListener(OnIndexChangeListener listener) {
        this.comboFinishListener = listener;
    }

    @Override
    public void setOnStepProgressListener(OnProgressListener listener) {
        this.stepProgressListener = listener;
    }

    /**
     * The title stays hidden until its width is measured, then it is centred on a point half the
     * progress parent's width plus 32 dp from that parent's left edge.
     */
    @Override
    public void setMotionTitle(String title) {
        this.motionTitle.setVisibility(View.INVISIBLE);
        this.motionTitle.setText(title);
        // Posting runs the placement later on the UI thread, so the measured widths can reflect
        // the new text.
        this.motionTitle.post(new Runnable() {
            @Override
            public void run() {
                try {
                    int titleWidth = TutorialPlayer.this.motionTitle.getMeasuredWidth();
                    int screenCenter = circularProgressParent.getMeasuredWidth() / 2 + (int) CommonUtils.dp2px(32);
                    // E.g. a 200 px parent and 32 dp of 64 px put the centre at 164, so a 100 px
                    // title gets a left margin of 114.
                    int leftMargin = screenCenter - titleWidth / 2;
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) TutorialPlayer.this.motionTitle.getLayoutParams();
                    lp.leftMargin = leftMargin;
                    TutorialPlayer.this.motionTitle.setLayoutParams(lp);
                    TutorialPlayer.this.motionTitle.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
    }

    /**
     * Must run before anything that touches videoPlayer, surfaceView or progressBar, since they
     * are only assigned here.
     */
    public void init(JSONObject tutorialJson) {

        // Parsing comes first because the nav buttons and the ruler read motions and totalElapsed.
        parseDetail(tutorialJson);
        updateNavButtons();
        surfaceView = (SurfaceView) findViewById(R.id.video_surface);
        progressBar = (LinearLayout) findViewById(R.id.progressbar);
        // 标尺初始化
        drawRuler();
        videoPlayer = new VideoPlayer(surfaceView, new VideoPlayer.VideoPlayerListener() {
            @Override
            public void onComplete() {
                onComboFinished();
            }

            @Override
            public void onLoading(int percent) {
                // The spinner stays visible for any percent other than 100.
                setLoading(percent != 100);
                Logger.verbose(LOG_TAG, "loading: " + percent + "%");
            }

            @Override
            public void onProgress(int currentTime, int totalTime) {
                onVideoProgress(currentTime, totalTime);
            }

            @Override
            public void onStop() {
                Logger.verbose(LOG_TAG, "onStop");

            }

            @Override
            public void onBufferingUpdate(int value) {
            }

            @Override
            public void onStepProgress(int currentTime, int totalTime) {
                Motion motion = getCurrentMotion();
                if (motion != null) {
                    notifyProgressListener(motion, currentTime, totalTime);
                }
            }

            @Override
            public void onPause() {
                // A pause shows the overlay and takes back one rep, kept within 0..count-1.
                overlay.setVisibility(View.VISIBLE);
                Motion motion = getCurrentMotion();
                if (null != motion) {
                    repCount--;
                    if (repCount + 1 >= motion.count) {
                        repCount = motion.count - 1;
                    }
                    if (repCount < 0) {
                        repCount = 0;
                    }
                }
            }

            @Override
            public void onResume(int currentTime) {
                // The overlay is hidden half a second after resuming.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (overlay != null)
                            overlay.setVisibility(View.INVISIBLE);
                    }

                }, 500);
                Logger.verbose(LOG_TAG, "onResume");
            }


            @Override
            public void onPrepared() {

                // Marks the player running, starts the ticker if none exists, and resets the
                // current combo.
                running = true;
                //启动Tick
                if (tickExecutor == null) {
                    startTicker();
                }
                restartCombo();
            }

            @Override
            public void onSeek(int currentTime) {
                Logger.verbose(LOG_TAG, "jump to: " + currentTime);
            }


            /**
             * 开始视频处理器回调
             */
            @Override
            public void onLoopStart(boolean first) {
                // On the first loop only, the overlay is hidden after 500 ms.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (overlay != null && first)
                            overlay.setVisibility(View.INVISIBLE);
                    }

                }, 500);
                // The start listener fires at most once per view, at a loop start while on the
                // first motion, since comboStarted is never cleared.
                if (comboIndex == 0 && startListener != null && !comboStarted) {
                    comboStarted = true;
                    startListener.onAction();
                }
                Motion motion = getCurrentMotion();
                if (progressListener != null && motion != null) {
                    // Counted motions report getCurrentRep() of count once active (the expression
                    // reduces to that) or 0 before; timed motions report elapsed ms of the motion
                    // length.
                    progressListener.onProgress(motion.type, motion.type == MotionType.motion ? (motionActive ? repCount - (repCount - getCurrentRep()) : 0) : (int) getComboElapsedMs(), motion.type == MotionType.motion ? motion.count : motion.elapsed);
                }
                // Each loop start of an active counted motion adds a rep, capped at count - 1,
                // e.g. 9 for count 10.
                if (motionActive && motion != null) {
                    if (motion.type == MotionType.motion) {
                        repCount++;
                        if (repCount + 1 >= motion.count) {
                            repCount = motion.count - 1;
                        }
                    }
                }

            }


        });

        bindClickListeners();
    }

    /**
     * Clearing running and playing halts tick messages and elapsed seconds along with the video.
     */
    @Override
    public void pause() {
        if (videoPlayer != null)
            videoPlayer.pause();
        playing = false;
        running = false;
        Logger.verbose(LOG_TAG, "====== pause ======");
    }

    @Override
    public void setOnPrevListener(OnActionListener listener) {
        this.prevListener = listener;
    }

    @Override
    public void setOnStatusListener(OnProgressListener listener) {
        this.statusListener = listener;
    }

    @Override
    public void setCountText(String text) {
        circularProgress.setText(text);
    }

    /**
     * Sets both flags back so ticks and seconds resume; motionActive is left as it is, so a motion
     * that was never started still does not count.
     */
    @Override
    public void resume() {
        if (videoPlayer != null)
            videoPlayer.resume();
        playing = true;
        running = true;
    }

    @Override
    public void setOnNextListener(OnActionListener listener) {
        this.nextListener = listener;
    }

    /**
     * Stops the video and both executors and drops every listener, so none of them fires after
     * release.
     */
    @Override
    public void release() {
        if (videoPlayer != null)
            videoPlayer.release();
        playing = false;
        running = false;
        if (countdownExecutor != null) {
            countdownExecutor.shutdownNow();
            countdownExecutor = null;
        }
        if (tickExecutor != null) {
            tickExecutor.shutdownNow();
            tickExecutor = null;
        }
        this.startListener = null;
        this.closeListener = null;
        this.pauseListener = null;
        this.prevListener = null;
        this.nextListener = null;
        this.finishListener = null;
        this.progressListener = null;
        this.stepProgressListener = null;
        this.statusListener = null;
        this.comboResetListener = null;
        this.comboFinishListener = null;
    }

    @Override
    public void setOnStartListener(OnActionListener listener) {
        this.startListener = listener;
    }

    @Override
    public ArrayList<Motion> getMotions() {
        return motions;
    }

    @Override
    public void setOnFinishListener(OnActionListener listener) {
        this.finishListener = listener;
    }

    @Override
    public Motion getCurrentMotion() {
        return getMotion(comboIndex);
    }

    @Override
    public int getTickCount() {
        return tickCount;
    }

    /**
     * Replaces any running countdown with one that sends MSG_COUNTDOWN every second after a
     * one-second delay; the handler stops it once the count reaches 0.
     */
    @Override
    public void startCountdown() {
        synchronized (this) {
            try {
                //倒计时器
                Runnable countdownTask = new Runnable() {
                    @Override
                    public void run() {
                        // While the video is paused the tick is skipped, which holds the countdown
                        // at its value.
                        if (videoPlayer.paused) {
                            return; //如果倒计时还在进行中但是视频播放被暂停，则不继续倒计时。
                        }
                        Message itmsg = handler.obtainMessage();
                        itmsg.what = MSG_COUNTDOWN;
                        handler.sendMessage(itmsg);
                    }
                };
                // 如果线程池还存在则尝试删除再重建
                if (countdownExecutor != null) {
                    countdownExecutor.shutdownNow();
                    countdownExecutor = null;
                }
                //启动倒计时器
                countdownExecutor = Executors.newSingleThreadScheduledExecutor();
                countdownExecutor.scheduleAtFixedRate(countdownTask, 1, 1, TimeUnit.SECONDS);

            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Activates the current motion so seconds and reps can count, and shows 1 on the counter.
     */
    @Override
    public void startCombo() {
        synchronized (this) {
            motionActive = true;
            running = true;

            circularProgress.setTextSize(CommonUtils.dp2px(24));
            setCountText("1");
        }
    }

    public void tick() {
        sendTickMessage();
    }

    public boolean isFirstCombo() {
        return comboIndex == 0;
    }

    /**
     * Also true for an empty list.
     */
    public boolean isLastCombo() {
        return motions.size() == 0 || motions.size() > 0 && comboIndex == motions.size() - 1;
    }

    /**
     * The player's index plus one, the same number the counter shows.
     */
    public int getCurrentRep() {
        return videoPlayer.getCurrentIndex() + 1;
    }

    /**
     * Counted whole seconds as milliseconds, so the value moves in steps of 1000.
     */
    public long getComboElapsedMs() {
        return comboElapsedTime * 1000;
    }

    public int getCompletedComboCount() {
        return completedCombos.size();
    }


    /**
     * Applies tick and countdown work on the thread whose Looper it was created with, the one that
     * built the view, and holds the view only weakly so queued messages do not keep it alive.
     */
    private static class MessageHandler extends Handler {
        private WeakReference<TutorialPlayer> objRef = null;

        public MessageHandler(TutorialPlayer obj) {
            this.objRef = new WeakReference<TutorialPlayer>(obj);
        }

        @Override
        public void handleMessage(Message msg) {
            TutorialPlayer obj = objRef.get();
            if (obj != null) {
                switch (msg.what) {
                    case MSG_COUNTDOWN://倒计时-计时器
                        // Counting from 3, the messages show 3, 2 and 1 in white, and the fourth
                        // finds 0 and shuts the countdown down; the decrement still runs and
                        // leaves -1.
                        if (obj.countdown <= 0) {
                            if (obj.countdownExecutor != null) {
                                obj.countdownExecutor.shutdownNow();
                                obj.countdownExecutor = null;
                            }
                        } else {
                            obj.setCountText("" + obj.countdown);
                            obj.circularProgress.setTextColor(obj.getResources().getColor(R.color.text_color_white));
                        }
                        obj.countdown--;

                        break;
                    case MSG_TICK:
                        // 每1秒计时器Tick
                        Motion motion = obj.getCurrentMotion();
                        if (motion != null) {
                            if (motion.type == MotionType.time) {
                                // A timed motion ends on the tick where the counted ms reach its
                                // length, e.g. the 30th counted second for 30000 ms; stop clears
                                // running before onComboFinished moves on.
                                if (obj.getComboElapsedMs() >= motion.elapsed) {
                                    //下一组合
                                    obj.stop();
                                    obj.onComboFinished();
                                } else {
                                    if (obj.statusListener != null)
                                        obj.statusListener.onProgress(MotionType.time, (int) obj.getComboElapsedMs(), motion.elapsed);
                                }
                            } else {
                                // Counted motions only report progress here; they end through the
                                // video's onComplete.
                                if (obj.statusListener != null)
                                    obj.statusListener.onProgress(MotionType.motion, obj.repCount, motion.count);
                            }
                        }
                        // 更新秒表显示
                        obj.timeText.setText(CommonUtils.secondsToClock(obj.tickCount + "", false));
                        break;


                }
            }
        }
    }

    /**
     * The clock display, given the asset font in the constructor and refreshed on each tick.
     */
    private TextView timeText;

}
