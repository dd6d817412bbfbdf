/*
 * Drives an indoor run screen by starting and binding the runner service, pulling its current
 * RunRecord, then keeping that record and the view in step as broadcasts arrive. onStart registers
 * two receivers and binds; the connection callback switches the service to step mode and calls
 * initRun, which restores times and map and then starts a 3-2-1 countdown or the run directly.
 * Each RUN_REFRESH broadcast advances elapsed time, rebuilds derived record fields in updateRecord
 * and redraws in refreshRunState. Partner messages add, move or remove a friend avatar, and
 * stopAndSubmit stops the service and uploads the record before opening a result screen.
 */
package com.evvotix.yoyo.module.run.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Response;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.control.runInHouse.RunInHouseMapView;
import com.evvotix.yoyo.common.control.voice.VoicePlayer;
import com.evvotix.yoyo.common.model.Position;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.common.model.RunWorldResultModel;
import com.evvotix.yoyo.common.model.User;
import com.evvotix.yoyo.common.request.YoyoApi;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.LeanChatKeys;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.ToastNavigator;
import com.evvotix.yoyo.module.circuit.ACWorldRunDetail;
import com.evvotix.yoyo.module.circuit.CircuitSession;
import com.evvotix.yoyo.module.flashfit.events.RefreshEvent;
import com.evvotix.yoyo.module.guard.CrashData;
import com.evvotix.yoyo.module.mine.record.ACRecordTab;
import com.evvotix.yoyo.module.run.IRunnerService;
import com.evvotix.yoyo.module.run.RunConstants;
import com.evvotix.yoyo.module.run.RunnerService;
import com.evvotix.yoyo.module.run.view.ACRunIn;
import com.evvotix.yoyo.module.run.view.RunOutControls;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the friend avatar views wired in initRun and bindFriend; any
 * click opens the friend panel.
 */
public class RunInPresenter implements View.OnClickListener {

    private static final String TAG = "RunInPresenter";

    public static final int TAG_NORMAL = 2; // 自由跑
    public static final int TAG_WORLD = 4; // 世界跑

    private static final int MAX_COUNT = 10;

    private BaseACCompat activity;
    private RunOutControls view;
    private MessageReceiver messageReceiver;
    private StepReceiver stepReceiver;
    public User friend = null;
    public boolean friendAvatarClicked = false;
    public RunRecord runRecord;
    public boolean needCountdown = true;

    private IRunnerService runnerService;

    private RunInHouseMapView mapView;
    private VoicePlayer voicePlayer;

    /**
     * Keys are whole-second counts at which updateRecord already added a minute point. Values are
     * always null, so only the key set matters.
     */
    private HashMap<Double, Position> timeMarks = new HashMap<>();

    public Intent topBarIntent = null;
    public int friendMapType = 1;
    public int friendStep = 0;
    /**
     * Latest step count, fed by STEP_CHANGED broadcasts or read from the service record. It is
     * volatile, so a write made by setStep is visible to any thread that later reads the field.
     */
    public volatile int step = 0;
    private int mapId;
    /**
     * All three values are in milliseconds. startTime and endTime are wall-clock timestamps, and
     * totalTime is elapsed running time that RUN_REFRESH advances by 1000 per broadcast.
     */
    private long startTime, endTime, totalTime;

    /**
     * initRun reads through runnerService, so it is only called from here, after the binder has
     * been converted to the interface.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            runnerService = IRunnerService.RunnerServiceStub.asInterface(iBinder);
            try {
                // Puts the service into indoor, step-counted mode before initRun reads the record
                // and tag.
                runnerService.setIsRunIn(true);
                runnerService.setModel(RunnerService.MODEL_STEP);

                initRun();
            } catch (RemoteException e) {

                e.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName componentName) {
            runnerService = null;
        };
    };

    /**
     * The countdown flag comes from the launching intent and defaults to true, so a fresh launch
     * shows 3-2-1; restoreState can later overwrite it. mapId starts as the map view's current
     * index.
     */
    public RunInPresenter(RunOutControls view, User friend, RunInHouseMapView mapView, VoicePlayer voicePlayer) {
        this.view = view;
        this.activity = view.getActivity();
        needCountdown = activity.getIntent().getBooleanExtra("mIsNeed321", true);
        this.friend = friend;

        this.mapView = mapView;
        mapId = this.mapView.getMapIndex();
        this.voicePlayer = voicePlayer;
        messageReceiver = new MessageReceiver();
        stepReceiver = new StepReceiver();

    }

    /**
     * Formats kilometres with at least one integer digit and exactly two decimals, for example 0.5
     * becomes "0.50".
     */
    private void showDistance(float distance) {
        DecimalFormat df = new DecimalFormat("##0.00");
        view.setDistanceText(df.format(distance));
    }

    /**
     * Rebuilds the record's derived fields from step and the three time fields. Distance comes
     * from steps, calories come from distance, and pace is seconds per kilometre. A null record is
     * ignored.
     */
    private void updateRecord(RunRecord runRecord) {
        if (runRecord != null) {
            runRecord.starttime = startTime;
            runRecord.endtime = String.valueOf(endTime);
            runRecord.totalTime = totalTime;
            runRecord.step = String.valueOf(step);
            float metre = CommonUtils.stepsToMetres(step);
            runRecord.cal = CommonUtils.calcCalories((double) metre) + "";
            runRecord.totalDistance = metre / 1000f;
            runRecord.metre = metre + "";
            runRecord.per = RunConstants.DEFAULT_PER;
            // totalTime / 1000L is long division before widening, so second is always whole; for
            // example, 61500 ms gives 61.0.
            double second = totalTime / 1000L;
            runRecord.second = second;
            // For example, 600 s over 2000 m gives 600 / 2.0 = 300 s per km. Zero distance yields
            // 0 instead of dividing by zero.
            runRecord.averPace = (metre > 0 ? (int) (second / (metre / 1000f)) : 0) + "";
            int metreInt = (int) metre;
            int size = runRecord.pointsList.size();
            // Adds a chart point on each whole minute; for example, second 120 passes because 120
            // % 60 is 0 and 2 > 0. Second 0 is excluded by the second test.
            if (second % 60 == 0 && (second / 60) > 0) {
                Position p = new Position();
                p.step = runRecord.step + "";
                p.second = second;
                p.metre = metreInt + "";
                // Only the first call for a given minute grows the list, which keeps it at one
                // point per recorded minute.
                if(!timeMarks.containsKey(second)) {
                	timeMarks.put(second, null);
                } else {
                	// this second was already recorded: replace its last point
                	runRecord.pointsList.remove(size - 1);
                }
                runRecord.pointsList.add(p);
            }
            // Adds one km point per completed kilometre. At 2500 m, km is 2, so a point is
            // appended while fewer than 2 exist. Only one point is added per call, so a jump of
            // several kilometres is caught up over later calls.
            int km = metreInt / 1000;
            int kmSize = runRecord.kmPoints.size();
            if ((km > 0) && (kmSize < km)) {
                Position p = new Position();
                p.step = runRecord.step + "";
                p.second = second;
                p.metre = metreInt + "";
                runRecord.kmPoints.add(p);
            }
        }
    }

    private boolean isKeyguardLocked() {
        return CommonUtils.isKeyguardLocked(activity);
    }

    private boolean isChatRoomOpen() {
        return CommonUtils.isTopActivity(activity, "com.evvotix.yoyo.module.msg.ACChatRoom");
    }

    private boolean isAppInForeground() {
        return CommonUtils.isAppInForeground(activity);
    }

    /**
     * Pushes the record's values to the view, voice player and map while holding the presenter's
     * lock. The timer flag decides whether elapsed-time announcements play as well.
     */
    private void refreshRunState(RunRecord runRecord, boolean timer) {
    	synchronized (this) {
    		if (runRecord != null) {
                view.setCalorieText(runRecord.cal);
                showDistance(runRecord.totalDistance);
                // metre is kept as a string in the record and is parsed back here for the pace
                // text.
                double metre = Double.parseDouble(runRecord.metre);
                view.setSpeedText(CommonUtils.formatPace(metre, totalTime));
                view.setTotalTimeText(CommonUtils.formatDuration(totalTime));

                // Voice errors are logged and caught, so the map and top-bar updates below still
                // run.
                try {
                    voicePlayer.announceDistance(runRecord.totalDistance, totalTime / 1000);
                    if (timer) {
                        voicePlayer.onElapsedTime(totalTime / 1000);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }

                double sec = totalTime / 1000;
                if (friend != null) {
                    // When friendMapType is 1, the friend's marker is drawn at the runner's own
                    // step. Any other value keeps the friendStep taken from the partner's status
                    // messages.
                    if (friendMapType == 1)
                        friendStep = step;
                    mapView.scrollMap(step, friendStep);
                    // Sends this runner's status every third second, starting after the first
                    // three. At sec 3, test is 1 (not > 1), so nothing is sent; at sec 6, test is
                    // 2 with no remainder, so it is sent; sec 7 is skipped.
                    double test = sec / 3.0;
                    if (test > 1 && 0 == (sec % 3.0)) {
                        buildFriendStatus(friend, "doing", String.valueOf(step));
                    }
                } else {
                    mapView.scrollMapY(step);
                }

                // Mirrors time and distance into the chat room's top bar. This happens only after
                // the friend panel was opened, and only while the app is in the foreground, the
                // screen is unlocked and the chat room is the top activity.
                if (friendAvatarClicked && isAppInForeground() && !isKeyguardLocked() && isChatRoomOpen()) {
                    topBarIntent = new Intent("com.evvotix.yoyo.user.ON_MESSAGE_RUNNER_TOPBAR_COUNT");
                    topBarIntent.putExtra(LeanChatKeys.TOPBAR_COUNT_RIGHT_KEY, view.getTotalTimeText());
                    topBarIntent.putExtra(LeanChatKeys.TOPBAR_COUNT_LEFT_KEY, view.getDistanceText());
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(topBarIntent);
                }
            }
    	}
    }

    /**
     * Posts the record through YoyoApi and routes on the response. A world run reads run_id, rule,
     * city_metre and next_city from the data object into CircuitSession and opens the world result
     * screen. Any other run treats data as the run id and opens the record tab. Both success paths
     * post a RefreshEvent, show the saved toast and finish the activity.
     */
    private void uploadRecord(final String path, final RunRecord record) {
        activity.showLoading();

        // This same object is passed to uploadRecordSummary. On a non-success response its string
        // form is stored through AppSettings.saveUnsentRecord, and the user still sees the saved
        // toast before the screen closes.
        final JSONObject body = new JSONObject();

        new YoyoApi(activity, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				if (JsonUtil.isSuccess(json)) {
                    try {
                        EventBus.getDefault().post(new RefreshEvent(true));
                        if (record.tag == TAG_WORLD) {
                            JSONObject data = json.optJSONObject("data");
                            record.id = data.optString("run_id");
                            record.rule = data.optString("rule");

                            RunWorldResultModel result = new RunWorldResultModel();
                            result.run_id = data.optString("run_id");
                            result.city_metre = data.optString("city_metre");
                            RunWorldResultModel. NextCity city = new RunWorldResultModel. NextCity();
                            JSONObject nextCity = data.optJSONObject("next_city");
                            // A missing next_city leaves the city fields unset, but the result
                            // still carries the empty NextCity object.
                            if (null != nextCity) {
                                city.rank_cnt = nextCity.optString("rank_cnt");
                                city.run_days = nextCity.optString("run_days");
                                city.city_id = nextCity.optString("city_id");
                            }
                            result.next_city = city;

                            CircuitSession.getInstance().runResult = result;

                            Intent intent = new Intent(activity, ACWorldRunDetail.class);
                            Bundle mBundle = new Bundle();
                            mBundle.putParcelable("record", record);
                            intent.putExtras(mBundle);
                            intent.putExtra("flag", 2);
                            activity.startActivity(intent);
                        } else {
                            String runId = json.optString("data");
                            Intent intent = new Intent(activity, ACRecordTab.class);
                            record.id = runId;
                            Bundle mBundle = new Bundle();
                            mBundle.putParcelable("record", record);
                            intent.putExtras(mBundle);
                            intent.putExtra("flag", 2);
                            activity.startActivity(intent);
                        }

                        ToastNavigator.showMessage(activity, R.string.save_sucess);
                        activity.finish();
                    } catch (Exception e) {
                        Logger.logException(e);
                        ToastNavigator.showMessage(activity, activity.getResources().getString(R.string.http_error_server));
                    }
                } else {
                    AppSettings.saveUnsentRecord(body.toString());
                    ToastNavigator.showMessage(activity, R.string.save_sucess);
                    activity.finish();
                }
			}
		}).uploadRecordSummary(body, path, record);

    }

    /**
     * Tears down partner state. friendMapType goes back to 1, so the map again mirrors the
     * runner's own step, and CrashData.runningFriend and friend are cleared. When the partner
     * ended the run (isTouchedFromSelf is false), a dialog appears, but only while ACRunIn is the
     * top activity. friendAvatarClicked is cleared even when there is no friend.
     */
    public void endFriendRun(boolean isTouchedFromSelf) {
        if (friend != null) {
            mapView.refreshFriendAvatar();
            view.showFindFriendButton();
            friendMapType = 1;
            CrashData.runningFriend = null;
            if (!isTouchedFromSelf) {
                if (CommonUtils.isTopActivity(activity, ACRunIn.class.getName())) {
                    view.showDialog(0, R.string.iknow, activity.getResources().getString(R.string.friend_finish));
                }
            }
            friend = null;
        }
        friendAvatarClicked = false;
    }

    /**
     * Reads the run from the bound service and prepares the map before starting. The intent's
     * "tag" extra decides world versus normal: 4 means world, and the choice goes to both Session
     * and the service.
     */
    private void initRun() {
        boolean isWorld = activity.getIntent().getIntExtra("tag", 0) == TAG_WORLD;
        Session.setRunIsWorld(isWorld);
        // Exceptions in this block are caught without logging, and the map setup below still runs.
        try {
            runnerService.setTag(isWorld ? TAG_WORLD : TAG_NORMAL);
            runRecord = runnerService.getRunRecord();
            step = Integer.parseInt(runRecord.step);
            startTime = runRecord.starttime;
            // A zero starttime from the service means no run has begun yet, so the current time is
            // used.
            if(startTime == 0L) {
            	startTime = System.currentTimeMillis();
            }
            totalTime = runnerService.getTotalTime();
            endTime = Long.parseLong(runRecord.endtime);
            // A zero endtime is likewise replaced by now plus the time already run; for example,
            // 30000 ms into a run gives now + 30000.
            if(endTime == 0L) {
            	endTime = System.currentTimeMillis() + totalTime;
            }
            // needCountdown true marks a fresh start, so the presenter's map choice is written
            // into the service and the record. Otherwise the run is resuming, and the map stored
            // in the record wins.
            if (needCountdown) {
                runnerService.setMapId(mapId + "");
                runRecord.mapid = mapId + "";
            } else {
                mapId = Integer.parseInt(runRecord.mapid);
            }
            // A run that was paused shows the pause controls as soon as the screen returns.
            if (runnerService.getRunState() == RunnerService.STATE_PAUSED) {
                view.showPauseControls();
            }
        } catch (Exception e) {
        }
        try {
            // Map and record setup happens only while the runner's own map is shown. World runs
            // position the map by the intent's cityId (default 1) and store it in the service and
            // record instead of loading mapId.
            if (mapView.isSelfShown()) {
                if (!isWorld) {
                    mapView.loadMap(mapId);
                } else {
                    int cityId = activity.getIntent().getIntExtra("cityId", 1);
                    mapView.selectMapPosition(cityId);
                    runnerService.setCityId(String.valueOf(cityId));
                    runRecord.cityId = String.valueOf(cityId);
                }
                if (friend != null) {
                    CrashData.runningFriend = friend;
                    // Deferred through the map view's message queue. The friend is shown at offset
                    // 80, and both avatar click targets route to this presenter's onClick.
                    mapView.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                mapView.showFriendAndRefresh(friend, 80, true);
                                mapView.getFriendAvatar().setVisibility(View.VISIBLE);
                                mapView.getFriendAvatar().getWrapLayout().setVisibility(View.VISIBLE);
                                mapView.scrollMap(step, friendStep);
                                mapView.getFriendAvatar().findViewById(R.id.avatar_map_marker_userface).setOnClickListener(RunInPresenter.this);
                                mapView.getFriendAvatar().getWrapLayout().findViewById(R.id.map_avatar_onwen_run).setOnClickListener(
                                        RunInPresenter.this);
                                onFriendChanged(friend);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    });
                }
                // On a fresh start needCountdown is true, so elapsed-time announcements are
                // allowed on this first refresh.
                refreshRunState(runRecord, needCountdown);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        // The countdown lasts 3500 ms with 1000 ms ticks; ticks at about 3500, 2500 and 1500 ms
        // divide down to 3, 2 and 1 on screen before onFinish starts the run. A resumed run skips
        // the countdown and starts without the start sound, because needCountdown is false.
        if (needCountdown) {
            new StartCountdown(3500, 1000).start();
        } else {
            startRun(needCountdown);
        }
    }

    /**
     * Listens for app-local broadcasts through LocalBroadcastManager: partner status updates, a
     * partner joining, and leaving the partner run.
     */
    private class MessageReceiver extends BroadcastReceiver {

        LocalBroadcastManager broadcastManager = null;

        /**
         * Caches the manager lazily so that register and unregister go through the same instance.
         */
        private LocalBroadcastManager getBroadcastManager(Context context) {
            if (broadcastManager == null) {
                broadcastManager = LocalBroadcastManager.getInstance(context);
            }
            return broadcastManager;
        }

        public void register(Context context) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.evvotix.yoyo.action.REFRESH_FRIEND");
            filter.addAction("com.evvotix.yoyo.user.ON_MESSAGE_PARTNER");
            filter.addAction("com.evvotix.yoyo.action.RUN_BACK_2_SELF");
            filter.addAction("com.evvotix.yoyo.user.ON_MESSAGE_RUNNER");
            getBroadcastManager(context).registerReceiver(this, filter);
        }

        public void unregister(Context context) {
            try {
                getBroadcastManager(context).unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                // ignore
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null or empty action becomes "", because a switch on a null String would throw.
            String action = TextUtils.isEmpty(intent.getAction()) ? "" : intent.getAction();
            switch (action) {
                // 更新好友状态
                case "com.evvotix.yoyo.user.ON_MESSAGE_RUNNER":
                    String friendStatus = intent.getStringExtra("data");
                    if (friendStatus != null) {
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(friendStatus);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Partner status takes its map type from the payload. A step of 0 or a
                        // missing step keeps the last known friendStep.
                        friendMapType = obj.optInt("mapType");
                        if (obj.optInt("step") > 0)
                            friendStep = obj.optInt("step");
                    }
                    break;
                // 伙伴加入
                case "com.evvotix.yoyo.user.ON_MESSAGE_PARTNER":
                    String message = intent.getStringExtra("data");
                    // On a partner join, plays the match sound and builds a User from the JSON.
                    // Gender "1" sets false, "2" sets true, and any other value leaves the
                    // default. The new friend is then stored and drawn through bindFriend.
                    if (message != null) {
                        try {
                            voicePlayer.playSuccessMatch();

                            JSONObject obj = new JSONObject(message);
                            User friend = new User();
                            friend.uid = obj.optString("uid");
                            friend.birthday = obj.optString("birthday");
                            friend.avatar = obj.optString("avatar");
                            friend.nick = obj.optString("nick");
                            if ("1".equals(obj.optString("gender"))) {
                                friend.gender = false;
                            } else if ("2".equals(obj.optString("gender"))) {
                                friend.gender = true;
                            }
                            RunInPresenter.this.friend = friend;
                            RunInPresenter.this.bindFriend(friend);
                        } catch (JSONException e) {
                            Logger.logException(e);
                        }
                    }
                    break;
                case "com.evvotix.yoyo.action.RUN_BACK_2_SELF":
                    friendAvatarClicked = false;
                    // passive false means this runner chose to leave, so the server is told with
                    // leavePartner and the friend is removed without a dialog. passive true means
                    // the partner left, so endFriendRun(false) may show the finish dialog.
                    if (!intent.getBooleanExtra("passive", false)) {
                        postRunnerAction("leavePartner");
                        endFriendRun(true);
                        CommonUtils.logUmengPage(activity, "eventQuitRun");

                    } else {
                        endFriendRun(false);
                    }
                    break;
            }
        }
    }

    class StartCountdown extends CountDownTimer {
        public StartCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            startRun(needCountdown);
            needCountdown = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            view.setCountDownText(millisUntilFinished / 1000 + "");
        }
    }

    /**
     * Registers on the context rather than locally. STEP_CHANGED carries the new step count in
     * "data", and RUN_REFRESH marks one more second of running.
     */
    private class StepReceiver extends BroadcastReceiver {

        public void register(Context context) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.evvotix.yoyo.action.STEP_CHANGED");
            filter.addAction("com.evvotix.yoyo.action.RUN_REFRESH");
            context.registerReceiver(this, filter);
        }

        /**
         * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
         * registered, so calling this before onStart or twice has no effect.
         */
        public void unregister(Context context) {
            try {
                context.unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                // ignore
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = TextUtils.isEmpty(intent.getAction()) ? "" : intent.getAction();
            switch (action) {
                case "com.evvotix.yoyo.action.STEP_CHANGED":
                    setStep(intent.getIntExtra("data", 0));
                    break;
                case "com.evvotix.yoyo.action.RUN_REFRESH":
                    // Each refresh adds 1000 ms to both elapsed time and end time, then rebuilds
                    // the record and the screen. The "time" extra defaults to the already advanced
                    // totalTime.
                    totalTime += 1000;
                    endTime += 1000;
                    long time = intent.getLongExtra("time", totalTime);
                    if (time < startTime) {
                        totalTime = time;
                    }
                    updateRecord(runRecord);
                    refreshRunState(runRecord, true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Also copies the count into the record as a string, so updateRecord and submitRun see the
     * same value.
     */
    public void setStep(int step) {
        this.step = step;
        if (runRecord != null) // not bound to the service yet
            runRecord.step = String.valueOf(this.step);
    }

    /**
     * Keys must match restoreState; the friend is stored as a Serializable User.
     */
    public void saveState(Bundle bundle) {
        bundle.putBoolean("mIsNeed321", needCountdown);
        bundle.putInt("mFriendMapType", friendMapType);
        bundle.putInt("mFriendStep", friendStep);
        bundle.putInt("mMapId", mapId);
        bundle.putSerializable("mFriendModel", friend);
    }

    /**
     * Called after the friend avatar is set up in initRun; its body is empty.
     */
    public void onFriendChanged(User model) {

    }

    /**
     * Sends this runner's progress to user.uid as a command message with the ON_MESSAGE_RUNNER
     * action, the same action MessageReceiver handles. mapType "2" in the payload makes the
     * receiving side use the sent step instead of mirroring its own.
     */
    public void buildFriendStatus(User user, String state, String step) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("mapType", "2");
            obj.put("per", "0");
            obj.put("state", "doing");
            obj.put("step", "" + step);
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
            message.setReceipt(user.uid);
            message.addBody(new EMCmdMessageBody("com.evvotix.yoyo.user.ON_MESSAGE_RUNNER"));
            message.setAttribute("data", obj.toString());
            EMClient.getInstance().chatManager().sendMessage(message);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        showFriendPanel();
    }

    /**
     * Posts to /runner/ plus the action name. A non-success response closes the activity with
     * RESULT_CANCELED and a null "findrunfriend" extra.
     */
    public void postRunnerAction(String action) {
    	new YoyoApi(activity, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				if (!JsonUtil.isSuccess(json)) {
                    activity.setResult(Activity.RESULT_CANCELED, new Intent().putExtra("findrunfriend", (Serializable) null));
                    activity.finish();
                }
			}
		}).postPath("/runner/"+action);
    }

    /**
     * Pairs with the bindService call made in onStart.
     */
    public void unbind() {
        activity.unbindService(serviceConnection);
    }

    /**
     * Missing keys fall back to fresh-start values: countdown on, friendMapType 1, friendStep 0,
     * map 0 and no friend.
     */
    public void restoreState(Bundle bundle) {
        needCountdown = bundle.getBoolean("mIsNeed321", true);
        friendMapType = bundle.getInt("mFriendMapType", 1);
        friendStep = bundle.getInt("mFriendStep", 0);
        mapId = bundle.getInt("mMapId", 0);
        friend = (User) bundle.getSerializable("mFriendModel");
    }

    /**
     * Shows a newly joined partner at offset 80, wires both avatar views to onClick, makes them
     * visible and plays the date sound.
     */
    public void bindFriend(User friend) {
        CrashData.runningFriend = friend;
        view.hideFindFriendButton();
        mapView.showFriendAndRefresh(friend, 0, true);
        mapView.scrollMap(-1, 80);
        mapView.getFriendAvatar().findViewById(R.id.avatar_map_marker_userface).setOnClickListener(this);
        mapView.getFriendAvatar().getWrapLayout().findViewById(R.id.map_avatar_onwen_run).setOnClickListener(this);
        mapView.getFriendAvatar().setVisibility(View.VISIBLE);
        mapView.getFriendAvatar().getWrapLayout().setVisibility(View.VISIBLE);
        voicePlayer.playDate();
    }

    /**
     * The timer view is hidden even when the remote start call fails.
     */
    private void startRun(boolean playAudio) {
        try {
            runnerService.startRun();
            if (playAudio) {
                voicePlayer.playStart();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        view.hideTimer();
    }

    /**
     * Finalizes the record before upload. lap is the map's lap count plus one, so 0 completed laps
     * gives "1". Any tag other than TAG_WORLD is forced to TAG_NORMAL, which selects
     * /runInfo/addRunInfo, and maptype copies the tag.
     */
    public void submitRun() {
        try {
            runRecord.lap = String.valueOf(mapView.getLapCount() + 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
        String uploadAction = "/runInfo/addRunInfo";
        if (runRecord.tag == TAG_WORLD) {
            uploadAction = "/WroldRunInfo/addWroldRunInfo";
        } else {
            runRecord.tag = TAG_NORMAL;
        }
        runRecord.maptype = runRecord.tag + "";
        // Closing point at the current distance, time and step. It is always appended to kmPoints,
        // and to pointsList only when that list is empty, so the upload carries at least one
        // point.
        Position p = new Position();
        p.metre = runRecord.metre;
        p.second = totalTime / 1000;
        p.step = step + "";
        if (runRecord.pointsList.size() == 0) {
            runRecord.pointsList.add(p);
        }
        runRecord.kmPoints.add(p); //补条末尾记录
        uploadRecord(uploadAction, runRecord);

    }

    /**
     * Stops the service first, drops any partner without a dialog, then uploads.
     */
    public void stopAndSubmit() {
        try {
            runnerService.stopRun();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        endFriendRun(true);
        submitRun();
    }

    /**
     * Notifies the server, stops the run and clears the partner; nothing is uploaded.
     */
    public void leaveRunningPool() {
        postRunnerAction("leaveRunningPool");
        try {
            runnerService.stopRun();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        endFriendRun(true);

    }

    /**
     * Hides the avatar and sets friendAvatarClicked, which turns on the top-bar broadcasts in
     * refreshRunState.
     */
    public void showFriendPanel() {
        if (friend != null) {
            mapView.getFriendAvatar().setVisibility(View.GONE);
            mapView.getFriendAvatar().getWrapLayout().setVisibility(View.GONE);
            friendAvatarClicked = true;
        }
    }

    /**
     * endTime is moved to the pause moment only when the remote pause call returns normally.
     */
    public void pauseRun() {
        voicePlayer.playPause();
        try {
            runnerService.pauseRun();
            endTime = System.currentTimeMillis();
        } catch (RemoteException e) {
        	Logger.logException(e);
        }
    }

    public void resumeRun() {
        voicePlayer.playResume();
        try {
            runnerService.resumeRun();
        } catch (RemoteException e) {
        	Logger.logException(e);
        }
    }

    /**
     * Undoes the receiver registration made in onStart.
     */
    public void unregisterReceivers() {
        if (messageReceiver != null) {
            messageReceiver.unregister(activity);
        }
        if (stepReceiver != null) {
            stepReceiver.unregister(activity);
        }

    }

    /**
     * A resumed run hides the countdown text at once. Receivers are registered before the service
     * is bound. startService keeps the service running independently of this binding, and
     * BIND_AUTO_CREATE creates it if needed.
     */
    public void onStart() {
        if (!needCountdown) {
            view.hideTimer();
        }
        messageReceiver.register(activity);
        stepReceiver.register(activity);
        activity.startService(new Intent(activity, RunnerService.class));
        activity.bindService(new Intent(activity, RunnerService.class), serviceConnection, Activity.BIND_AUTO_CREATE);
    }
}
