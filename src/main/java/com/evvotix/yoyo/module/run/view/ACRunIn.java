/*
 * Drives the screen shown during a run: it shows distance, total time, pace, calories and a
 * countdown panel, offers pause, resume and finish controls, and lets the user look for a running
 * friend. Session logic lives in RunInPresenter, created in onCreate with this activity, the map
 * view and the shared VoicePlayer. The presenter updates the screen back through the
 * RunOutControls text setters and show/hide methods. Lifecycle callbacks are forwarded to the
 * presenter (onStart, onStop, state save and restore), and onDestroy tears down the views, the
 * dialog and the receivers. At most one CustomDialog is kept in mDialog at a time.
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

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.control.CustomDialog;
import com.evvotix.yoyo.common.control.DragPauseButton;
import com.evvotix.yoyo.common.control.voice.VoicePlayer;
import com.evvotix.yoyo.common.control.runInHouse.RunInHouseMapView;
import com.evvotix.yoyo.common.model.User;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.StatusBarUtil;
import com.evvotix.yoyo.common.util.ToastNavigator;
import com.evvotix.yoyo.module.circuit.ACCircuit;
import com.evvotix.yoyo.module.run.presenter.RunInPresenter;

import de.greenrobot.event.EventBus;

public class ACRunIn extends BaseACCompat implements DragPauseButton.Listener,RunOutControls {

    private static final String TAG = "ACRunIn";
    //本次跑步的数据控制类
    private RunInPresenter mRunSession;

    @Bind(R.id.btn_drag_pause)
    DragPauseButton mPauseBtn;
    @Bind(R.id.ll_pauseorfinish)
    LinearLayout mPauseOrFinish;

    @Bind(R.id.title_bar_center_tv)
    TextView mDistance;
    @Bind(R.id.tv_pace)
    TextView mTextSpeedPace;
    @Bind(R.id.tv_total_time)
    TextView mTextTotalTime;
    @Bind(R.id.map)
    RunInHouseMapView mapWrap;
    @Bind(R.id.tv_find_friend)
    TextView mTextFindFriend;
    @Bind(R.id.rl_timer)
    RelativeLayout mCountdownRelativeLayout;
    @Bind(R.id.tv_time_count)
    TextView mTextViewTimeCounter;
    @Bind(R.id.tv_cal)
    TextView mTextCal;
    @Bind(R.id.tv_run_pause_state)
    TextView mTextPauseState;

    /**
     * Created in onCreate and released six seconds after onDestroy. playFinishSound() and the
     * dialog callbacks dereference it without a null check.
     */
    private VoicePlayer mVoicePlayer = null;
    /**
     * The dialog currently on screen; both dialog builders dismiss the previous one before
     * replacing it, and onDestroy dismisses whatever is left.
     */
    private CustomDialog mDialog;
    private void playFinishSound() {
        mVoicePlayer.playFinish();
    }



    /**
     * Nulling the field after release turns a second call into a no-op.
     */
    private void releaseVoicePlayer() {
        if (mVoicePlayer != null) {
            mVoicePlayer.release();
            mVoicePlayer = null;
        }
    }



    /**
     * Undoes pauseRun's layout change: the drag button is moved back to its starting position and
     * shown again, and the pause/finish panel and the pause label are hidden. Reached from the
     * continue button and from the dialog's continue choice.
     */
    @Override
    public void resumeRun() {
        mRunSession.resumeRun();

        mPauseBtn.resetPosition();
        mPauseBtn.setVisibility(View.VISIBLE);
        mPauseOrFinish.setVisibility(View.GONE);
        mTextPauseState.setVisibility(View.GONE);
    }

    /**
     * Builds a confirm dialog whose buttons are optional: an id of 0 leaves that button out. The
     * positive button plays the finish sound, tells the presenter to leave the running pool and
     * closes the screen. The neutral button resumes the run only when its label is
     * R.string.continue_run, and closes the dialog in every case. For example, the finish path in
     * onButtonClick passes finish and continue_run, so choosing the neutral button there resumes
     * the run.
     */
    @Override
    public void showDialog(int positiveId, final int con_pause_finish, String message) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setShowDivider(true)
                .setTitleHidden(false)
                .setMessage(message);


        if(positiveId != 0){
        builder.setPositiveButton(positiveId, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                playFinishSound();
                mRunSession.leaveRunningPool();
                finish();
                // When runRecord.tag is 4, ACCircuit is opened after this screen is finished.
                if (mRunSession.runRecord.tag == RunInPresenter.TAG_WORLD) {
                    ToastNavigator.startBridge(ACRunIn.this, ACCircuit.class.getName());
                }
            }
        });
        }
        if(con_pause_finish != 0) {
        builder.setNeutralButton(con_pause_finish,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (con_pause_finish == R.string.continue_run) {
                            resumeRun();
                        }
                        dialog.cancel();
                    }
                });
        }

        // Dismissing first keeps an earlier dialog from staying on screen after its reference is
        // overwritten.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        mDialog = builder.createGuide();
        // A touch outside does not close the dialog, but the back key still can, because it stays
        // cancelable.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(true);
        mDialog.show();
    }

    @Override
    public void initStatusBar() {
        StatusBarUtil.setColor(this,Color.parseColor("#111111"));
    }

    /**
     * Uses the same optional-button rule as showDialog. Confirming plays the start-match sound and
     * opens ACFindFriend with request code 0, and its answer arrives in onActivityResult. The
     * neutral button only closes the dialog.
     */
    @Override
    public void showFindFriendDialog(int positiveId, final int con_pause_finish, String message){
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setShowDivider(true)
                .setTitleHidden(false)
                .setMessage(message);

        if(positiveId != 0){
            builder.setPositiveButton(positiveId, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mVoicePlayer.playStartMatch();
                    startActivityForResult(new Intent(ACRunIn.this, ACFindFriend.class), 0);
                }
            });
        }
        if(con_pause_finish != 0) {
            builder.setNeutralButton(con_pause_finish,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
        }

        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        mDialog = builder.createGuide();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(true);
        mDialog.setMessageGravity(1);
        mDialog.show();
    }


    @Override
    public BaseACCompat getActivity() {
        return this;
    }

    /**
     * These accessors let the presenter read back and update the figures on screen; the distance
     * is shown in the title bar's center view.
     */
    @Override
    public String getDistanceText() {
        return mDistance.getText().toString();
    }

    @Override
    public String getTotalTimeText() {
        return mTextTotalTime.getText().toString();
    }

    @Override
    public void setDistanceText(String text) {
        mDistance.setText(text);
    }

    @Override
    public void setTotalTimeText(String text) {
        mTextTotalTime.setText(text);
    }

    @Override
    public void setCalorieText(String text) {
        mTextCal.setText(text);
    }

    @Override
    public void setSpeedText(String text) {
        mTextSpeedPace.setText(text);
    }

    @Override
    public void setCountDownText(String text) {
        mTextViewTimeCounter.setText(text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            User friend = null;
            // Any exception while reading or casting the extra is treated the same as a missing
            // friend.
            try {
                friend = (User) data.getSerializableExtra("findrunfriend");
            } catch (Exception ex) {
                friend = null;
            }
            if (friend != null) {
                mRunSession.onFriendChanged(friend);
                mRunSession.friend = friend;
                mRunSession.bindFriend(friend);
            } else {
                mVoicePlayer.playFailMatch();
            }
            hideFindFriendButton();
            //友伴界面友伴请求埋点
            CommonUtils.logUmengPage(ACRunIn.this, "inRunOwnTogether");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }



    @Override
    public void showRunningControls(){

    }
    @Override
    public void hideFindFriendButton(){
        mTextFindFriend.setVisibility(View.GONE);
    }
    /**
     * Makes the same visibility change as pauseRun but does not call the presenter.
     */
    @Override
    public void showPauseControls(){
        mPauseBtn.setVisibility(View.GONE);
        mPauseOrFinish.setVisibility(View.VISIBLE);
        mTextPauseState.setVisibility(View.VISIBLE);
    }



    /**
     * Pauses the session in the presenter first, then swaps the drag button for the
     * continue/finish panel and the pause label.
     */
    @Override
    public void pauseRun(int time) {
        mRunSession.pauseRun();

        mPauseBtn.setVisibility(View.GONE);
        mPauseOrFinish.setVisibility(View.VISIBLE);
        mTextPauseState.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideTimer() {

        mCountdownRelativeLayout.setVisibility(View.GONE);
    }

    @Override
    public void showFindFriendButton() {
       mTextFindFriend.setVisibility(View.VISIBLE);
    }

    /**
     * The order matters: the layout must be inflated before ButterKnife.bind, and the views and
     * the voice player must exist before the presenter, which receives mapWrap and mVoicePlayer.
     * The screen starts in running mode with the countdown panel visible. The friend extra may be
     * absent; ACRunInStart's solo path sends only a flag, so the presenter gets null there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_run_in);
        ButterKnife.bind(this);
        mVoicePlayer = new VoicePlayer(getApplicationContext());
        mPauseBtn.setPauseListener(this);
        mPauseBtn.setDragDrawable(R.drawable.selector_drag_pause);
        mPauseBtn.setVisibility(View.VISIBLE);

        mTextPauseState.setVisibility(View.GONE);
        mPauseOrFinish.setVisibility(View.GONE);
        mCountdownRelativeLayout.setVisibility(View.VISIBLE);
        User f = (User) getIntent().getSerializableExtra("findrunfriend");
        mRunSession = new RunInPresenter(this,f, mapWrap,mVoicePlayer);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPauseBtn = null;
        mPauseOrFinish = null;
        mDistance = null;
        mTextSpeedPace = null;
        mTextTotalTime = null;

        // The map is reset and released only if binding produced it, then dropped so later code
        // sees null.
        if (mapWrap != null) {
            mapWrap.resetMapScroll();
            mapWrap.release();
            mapWrap = null;
        }
        mTextFindFriend = null;
        mCountdownRelativeLayout = null;
        mTextViewTimeCounter = null;
        mTextCal = null;
        mTextPauseState = null;

        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                releaseVoicePlayer();
            }
        }, 6000);
        EventBus.getDefault().unregister(this);
        // Receivers are unregistered through the presenter before its reference is cleared on the
        // next line.
        mRunSession.unregisterReceivers();
        mRunSession = null;

    }

    /**
     * Back does not end the run: it opens the home screen in a new task and consumes the key, so
     * this activity and its session stay alive in the background.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * The presenter saves and restores its session state alongside the activity's own saved state.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mRunSession.restoreState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mRunSession.saveState(outState);
    }

    /**
     * The presenter is started in onStart and unbound in onStop, so it follows the period when the
     * screen is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mRunSession.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mRunSession.unbind();
    }

    /**
     * Find-friend needs a network connection; without one it shows an offline toast and stops.
     * Finish depends on the step count. Below 100 steps a dialog offers finish or continue, so 80
     * steps shows that dialog. At 150 steps the code logs the event, plays the finish sound and
     * asks the presenter to stop and submit.
     */
    @OnClick({R.id.tv_run_finish,R.id.tv_run_continue,R.id.tv_find_friend})
    public void onButtonClick(TextView v) {
        switch (v.getId()){
            case  R.id.tv_find_friend:
                if (!CommonUtils.isNetworkConnected(this)) {
                    ToastNavigator.makeToast(this.getResources().getString(R.string.net_offline));
                    return;
                }
                showFindFriendDialog(R.string.find_friend_start, R.string.g_btn_cancel, this.getResources().getString( R.string.find_friend_tips));
                break;
            case R.id.tv_run_continue:
                resumeRun();
                break;
            case R.id.tv_run_finish :
                if (mRunSession.step < 1 * 100) {
                    showDialog(R.string.finish,
                            R.string.continue_run,
                            this.getResources().getString(R.string.run_out_tip));
                } else {
                    CommonUtils.logUmengPage(ACRunIn.this, "eventOverRun");
                  playFinishSound();
                    mRunSession.stopAndSubmit();
                }
                break;
        }
    }
}
