/*
 * Screen for an outdoor run. It shows the map, a countdown, distance, total time, calories and
 * speed, a four-bar GPS indicator, and the pause, continue, finish and find-friend controls.
 * Almost all logic lives in RunOutPresenter. The activity forwards lifecycle calls and button taps
 * to it, and the presenter calls back through RunOutView to set texts, switch between running and
 * paused controls and open dialogs. Every dialog method shares one dialog field, so opening one
 * closes any other. A friend matched in ACFindFriend returns through onActivityResult into
 * Session.currentUser.
 */
package com.evvotix.yoyo.module.run.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.control.CustomDialog;
import com.evvotix.yoyo.common.control.DragPauseButton;
import com.evvotix.yoyo.common.control.voice.VoicePlayer;
import com.evvotix.yoyo.common.model.User;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.StatusBarUtil;
import com.evvotix.yoyo.common.util.ToastNavigator;
import com.evvotix.yoyo.module.run.presenter.RunOutPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 户外跑步界面
 */
public class ACRunOut extends BaseACCompat implements DragPauseButton.Listener, RunOutView {

    private final static String TAG = "ACRunOut";

    @Bind(R.id.map)
    MapView mMapView;//高德地图

    @Bind(R.id.tv_time_count)
    TextView mTextViewCountDown;//倒计时

    @Bind(R.id.rl_timer)
    RelativeLayout mRelativeTimeCounter;//倒计时

    @Bind(R.id.btn_drag_pause)
    DragPauseButton mDragPauseBtn;//暂停按钮

    @Bind(R.id.ll_pauseorfinish)
    LinearLayout mPauseOrFinishLinear;//结束或者完成界面

    @Bind(R.id.tv_total_time)
    TextView mTvTotalTime;//总用时

    @Bind(R.id.tv_cal)
    TextView mCalTextView;//消耗卡路里信息

    @Bind(R.id.title_bar_center_tv)
    TextView mDistanceTextView;//总距离信息

    @Bind(R.id.tv_speed)
    TextView mSpeedTextView;//速度信息

    @Bind(R.id.tv_gps_signal_1)
    TextView mGPSTextView1;//定位点
    @Bind(R.id.tv_gps_signal_2)
    TextView mGPSTextView2;//定位点
    @Bind(R.id.tv_gps_signal_3)
    TextView mGPSTextView3;//定位点
    @Bind(R.id.tv_gps_signal_4)
    TextView mGPSTextView4;//定位点

    @Bind(R.id.tv_run_pause_state)
    TextView mTextPauseState;//暂停状态说明信息

    @Bind(R.id.tv_find_friend)
    TextView mTextFindFriend;//找跑友按钮

    List<LatLng> trackPoints = new ArrayList<LatLng>();

    /**
     * Holds the single dialog on screen. Each show method dismisses it before replacing it, and
     * dismissDialog and onDestroy clear it.
     */
    private CustomDialog dialog = null;

    /**
     * Built in onCreate with the application context and passed to the presenter. In onDestroy it
     * is released by a task posted six seconds later rather than at once.
     */
    private VoicePlayer voicePlayer = null;

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private RunOutPresenter presenter;

    /**
     * 释放本地资源文件播放器
     */
    private void releaseVoicePlayer() {
        // The null check makes repeated calls harmless. Clearing the field means later code sees
        // no player.
        if (voicePlayer != null) {
            voicePlayer.release();
            voicePlayer = null;
        }
    }

    @Override
    public BaseACCompat getActivity() {
        return this;
    }

    /**
     * Called by mDragPauseBtn, which is registered in onCreate. reason is not read, so every pause
     * takes the same path: the presenter pauses first, then the paused controls replace the drag
     * button.
     */
    @Override
    public void onRunPaused(int reason) {
        presenter.pauseRun();
        showPauseControls();
    }

    @Override
    public void showDialog(int positiveTextId, int neutralBtnResId, String msg) {

        // The parameter is copied into a final local so the anonymous neutral-button listener
        // below can capture it.
        final int neutralResId = neutralBtnResId;//中性按钮显示的文本
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setShowDivider(true).setTitleHidden(false).setMessage(msg);

        if (positiveTextId != 0) {//（暂停弹出框）正面按钮文本显示“结束跑步”
            builder.setPositiveButton(positiveTextId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    presenter.exitRun();
                    finish();
                }
            });
        }
        // A zero id leaves that button out. With both ids at 0 the dialog has no buttons and can
        // only be closed with the back key.
        if (neutralBtnResId != 0) {
            builder.setNeutralButton(neutralBtnResId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only a neutral button labelled continue_run resumes the run. Any other label
                    // just closes the dialog.
                    if (neutralResId == R.string.continue_run) {//按钮显示文本为“继续跑步”
                        resumeRun();//跑步继续
                    }
                    dialog.cancel();

                }
            });
        }

        // Closing the previous dialog before reassigning the field keeps at most one on screen and
        // leaves no open window unreferenced.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = builder.createGuide();
        // Outside taps are ignored, but the back key still cancels. Cancelling closes the dialog
        // without running either button's action.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public void initStatusBar() {
        StatusBarUtil.setColor(this, Color.parseColor("#111111"));
    }

    /**
     * Draws the GPS indicator from the fix radius, with a smaller radius giving more full bars.
     * For example, 35 lights three bars and 150 lights one. At 200 or above, and for NaN (every
     * comparison is false), all four stay empty. A negative radius passes the first test and
     * lights all four.
     */
    @Override
    public void updateGpsSignal(float radius) {
        try {
            // Every bar is reset to empty first, so a weaker fix after a strong one cannot leave
            // stale full bars.
            mGPSTextView1.setBackgroundResource(R.mipmap.ic_gps_empty);
            mGPSTextView2.setBackgroundResource(R.mipmap.ic_gps_empty);
            mGPSTextView3.setBackgroundResource(R.mipmap.ic_gps_empty);
            mGPSTextView4.setBackgroundResource(R.mipmap.ic_gps_empty);

            if (radius <= 20f) {
                mGPSTextView1.setBackgroundResource(R.mipmap.ic_gps_full);
                mGPSTextView2.setBackgroundResource(R.mipmap.ic_gps_full);
                mGPSTextView3.setBackgroundResource(R.mipmap.ic_gps_full);
                mGPSTextView4.setBackgroundResource(R.mipmap.ic_gps_full);
            } else if (radius > 20f && radius <= 50f) {
                mGPSTextView1.setBackgroundResource(R.mipmap.ic_gps_full);
                mGPSTextView2.setBackgroundResource(R.mipmap.ic_gps_full);
                mGPSTextView3.setBackgroundResource(R.mipmap.ic_gps_full);
            } else if (radius > 50f && radius <= 100f) {
                mGPSTextView1.setBackgroundResource(R.mipmap.ic_gps_full);
                mGPSTextView2.setBackgroundResource(R.mipmap.ic_gps_full);
            } else if (radius > 100f && radius < 200f) {
                mGPSTextView1.setBackgroundResource(R.mipmap.ic_gps_full);
            }

        } catch (Exception e) {
            // Exceptions are logged, not thrown. For example, a call arriving after onDestroy has
            // nulled the GPS fields raises a NullPointerException, which ends here.
            Logger.logException(e);
        }
    }

    /**
     * The positive button plays the start-match cue and opens ACFindFriend for a result with
     * request code 0. The reply is handled in onActivityResult. The neutral button only closes the
     * dialog.
     */
    @Override
    public void showFindFriendDialog(int positiveTextId, int neutralBtnResId, String msg) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setShowDivider(true).setTitleHidden(false).setMessage(msg);


        if (positiveTextId != 0) {
            builder.setPositiveButton(positiveTextId, new DialogInterface.OnClickListener() {//跑步中找朋友按钮显示文本
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    voicePlayer.playStartMatch();
                    Intent intent = new Intent(ACRunOut.this, ACFindFriend.class);//跳转到找跑友界面
                    //为了返回本Activity，接口返回结果,设存位置参数为0
                    startActivityForResult(intent, 0);


                }
            });
        }
        if (neutralBtnResId != 0) {
            builder.setNeutralButton(neutralBtnResId, new DialogInterface.OnClickListener() {//跑步中找朋友中性按钮显示文本
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = builder.createGuide();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setMessageGravity(1);
        dialog.show();
    }

    /**
     * Returns whatever string the presenter last passed to setDistanceText, read back from the
     * view.
     */
    @Override
    public String getDistanceText() {
        return mDistanceTextView.getText().toString();
    }

    /**
     * Exit and stop dialogs behave the same. Positive exits the run through the presenter and
     * finishes the activity. Neutral closes the dialog, restarts the countdown and sets the exact
     * start point flag to false.
     */
    @Override
    public void showStopDialog(int positiveTextId, int neutralBtnResId, String msg) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setShowDivider(true).setTitleHidden(false).setMessage(msg);

        if (positiveTextId != 0) {
            builder.setPositiveButton(positiveTextId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    presenter.exitRun();
                    finish();
                }
            });
        }
        if (neutralBtnResId != 0) {
            builder.setNeutralButton(neutralBtnResId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.cancel();
                    // The dialog is cancelled first, so the countdown restarts with no dialog over
                    // it.
                    presenter.startCountdown();
                    presenter.setExactStartPoint(false);

                }
            });
        }

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = builder.createGuide();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Reads back the last value given to setTotalTimeText.
     */
    @Override
    public String getTotalTimeText() {
        return mTvTotalTime.getText().toString();
    }

    /**
     * Same handling as showStopDialog; only the ids and message the caller passes differ.
     */
    @Override
    public void showExitDialog(int positiveTextId, int neutralBtnResId, String msg) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setShowDivider(true).setTitleHidden(false).setMessage(msg);

        if (positiveTextId != 0) {
            builder.setPositiveButton(positiveTextId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    presenter.exitRun();
                    finish();
                }
            });
        }
        if (neutralBtnResId != 0) {
            builder.setNeutralButton(neutralBtnResId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.cancel();
                    presenter.startCountdown();
                    presenter.setExactStartPoint(false);

                }
            });
        }

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = builder.createGuide();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Does nothing, so the presenter's idle callback leaves this screen unchanged.
     */
    @Override
    public void onIdle() {

    }

    /**
     * These setters write straight into views. They must therefore run on the main thread and
     * before onDestroy nulls the fields.
     */
    @Override
    public void setDistanceText(String distance) {
        mDistanceTextView.setText(distance);
    }

    @Override
    public void setTotalTimeText(String totalTime) {
        mTvTotalTime.setText(totalTime);
    }

    @Override
    public void setCalorieText(String calorie) {
        mCalTextView.setText(calorie);
    }

    @Override
    public void setSpeedText(String speed) {
        mSpeedTextView.setText(speed);
    }

    @Override
    public void setCountDownText(String time) {
        mTextViewCountDown.setText(time);
    }


    //查找跑友接口返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Neither requestCode nor resultCode is checked, so any returned Intent is read as a
        // find-friend reply. A null Intent leaves Session.currentUser and the find-friend button
        // untouched.
        super.onActivityResult(requestCode, resultCode, data);


        if (data != null) {
            try {
                // If the extra is absent, the result is null. If the cast fails, the catch sets
                // null too. In both cases the else branch below plays the failed-match cue.
                Session.currentUser = (User) data.getSerializableExtra("findrunfriend");
            } catch (Exception e) {
                e.printStackTrace();
                Session.currentUser = null;
            }

            //如果作为参数的“user”不为空,则接口匹配成功
            if (Session.currentUser != null) {

                //下一目标提示
                presenter.onUserLoaded(Session.currentUser);
                //匹配跑友头像更新
                presenter.showUserMarker(Session.currentUser, true, true);

            } else {
                //匹配跑友失败
                voicePlayer.playFailMatch();
            }
            //友盟页面统计，跑友接口返回
            CommonUtils.logUmengPage(this,"outRunTogether");

            // Hidden whether or not a friend matched. It shows again only if the presenter calls
            // showFindFriendButton.
            mTextFindFriend.setVisibility(View.GONE);

        }

    }

    /**
     * A single handler for all four clickable ids, chosen by the view's id. Any other id is
     * ignored.
     */
    @OnClick({R.id.tv_find_friend, R.id.tv_run_continue, R.id.tv_run_finish, R.id.tv_get_location})
    public void onButtonClick(TextView textView) {
        switch (textView.getId()) {
            case R.id.tv_find_friend://找跑友
                // Only finding a friend needs the network. When offline it shows a toast and opens
                // no dialog.
                if (!CommonUtils.isNetworkConnected(this)) {
                    ToastNavigator.makeToast(getResources().getString(R.string.net_offline));
                    return;
                }
                showFindFriendDialog(R.string.find_friend_start, R.string.g_btn_cancel, getResources().getString(R.string.find_friend_tips));
                break;
            case R.id.tv_run_finish://结束跑步
                presenter.finishRun();
                break;
            case R.id.tv_run_continue://继续跑步
                resumeRun();
                break;
            case R.id.tv_get_location://移动地图，以便获取当前位置
                presenter.moveCameraToUser(16f, 0f, 0f);
                break;
            default:
                break;
        }
    }


    /**
     * Order matters here. The layout must be set before ButterKnife.bind, and bind must fill
     * mMapView before it gets onCreate with the saved state. The initial state shows the drag
     * button and countdown and hides the pause text.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_run_out);
        ButterKnife.bind(this);

        mMapView.onCreate(savedInstanceState);

        mDragPauseBtn.setPauseListener(this);
        mDragPauseBtn.setDragDrawable(R.drawable.selector_drag_pause);
        mDragPauseBtn.setVisibility(View.VISIBLE);
        mTextPauseState.setVisibility(View.GONE);
        mRelativeTimeCounter.setVisibility(View.VISIBLE);

        // These placeholders show until the presenter sends real values.
        setSpeedText("00'00''");
        setTotalTimeText("00:00:00");

        voicePlayer = new VoicePlayer(getApplicationContext());

        //接口加入跑友，跑步状态
        User serializableExtra = (User) getIntent().getSerializableExtra("findrunfriend");
        // A friend passed in the launching Intent replaces Session.currentUser. Without the extra,
        // any earlier value stays.
        if (serializableExtra != null) {
            Session.currentUser = serializableExtra;
        }

        // Created last, after views are bound and voicePlayer exists, because it receives both.
        presenter = new RunOutPresenter(this, mMapView, voicePlayer);

    }

    @Override
    protected void onDestroy() {
        // mMapView is not cleared with the other views because mMapView.onDestroy() runs at the
        // end of this method.
        super.onDestroy();

        mTextViewCountDown = null;
        mRelativeTimeCounter = null;
        mDragPauseBtn = null;
        mPauseOrFinishLinear = null;
        mTvTotalTime = null;
        mCalTextView = null;
        mDistanceTextView = null;
        mSpeedTextView = null;
        mGPSTextView1 = null;
        mGPSTextView2 = null;
        mGPSTextView3 = null;
        mGPSTextView4 = null;
        mTextPauseState = null;
        mTextFindFriend = null;
        if (trackPoints != null) {
            trackPoints.clear();
            trackPoints = null;
        }

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // new Handler() uses the main thread's looper, so the release runs on the main thread six
        // seconds later. Until then the runnable keeps the activity reachable.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                releaseVoicePlayer();
            }
        }, 6000);

        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        // Receivers are unbound before the presenter reference is dropped. After this, any
        // presenter call from this activity would throw.
        presenter.unbindReceivers();
        presenter = null;
        mMapView.onDestroy();
    }


    /**
     * Back does not finish the activity. It opens the home screen, so this screen and its run stay
     * alive in the background. Every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The AMap MapView needs each activity lifecycle call forwarded to manage its rendering.
        mMapView.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Runs after onCreate and onStart, so the presenter already exists when it restores its
        // state.
        presenter.onRestoreState(state);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Map state and presenter state are saved into the same Bundle.
        mMapView.onSaveInstanceState(outState);
        presenter.onSaveState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onStop();
    }

    /**
     * Hides the countdown and the pause panel and shows the drag button. Unlike resumeRun, it does
     * not call the presenter and leaves mTextPauseState as it is.
     */
    @Override
    public void showRunningControls() {

        mRelativeTimeCounter.setVisibility(View.GONE);
        mPauseOrFinishLinear.setVisibility(View.GONE);
        mDragPauseBtn.setVisibility(View.VISIBLE);

    }

    /**
     * The presenter resumes first. The drag button is then reset to its start position so it can
     * be dragged again. This reverses showPauseControls.
     */
    @Override
    public void resumeRun() {
        presenter.resumeRun();
        mDragPauseBtn.resetPosition();
        mDragPauseBtn.setVisibility(View.VISIBLE);
        mPauseOrFinishLinear.setVisibility(View.GONE);
        mTextPauseState.setVisibility(View.GONE);

    }


    @Override
    public void hideTimer() {
        // Both the container and its text are hidden, so showing the container alone later would
        // still leave the countdown text hidden.
        mRelativeTimeCounter.setVisibility(android.view.View.GONE);
        mTextViewCountDown.setVisibility(android.view.View.GONE);
    }

    @Override
    public void showFindFriendButton() {
        mTextFindFriend.setVisibility(android.view.View.VISIBLE);
    }

    @Override
    public void hideFindFriendButton() {
        mTextFindFriend.setVisibility(android.view.View.GONE);
    }

    /**
     * Replaces the drag button with the continue/finish panel and the pause note. resumeRun undoes
     * each of these steps.
     */
    @Override
    public void showPauseControls() {
        mDragPauseBtn.setVisibility(View.GONE);
        mPauseOrFinishLinear.setVisibility(View.VISIBLE);
        mTextPauseState.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

}
