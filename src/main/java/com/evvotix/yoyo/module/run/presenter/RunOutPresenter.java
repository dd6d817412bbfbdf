/*
 * Runs the outdoor-run screen's logic: binds to RunnerService, turns its location, step and timer
 * broadcasts into a track on an AMap map, and keeps distance, pace and calories on the view up to
 * date. onStart registers two receivers, then starts and binds the service; onServiceConnected
 * starts location and calls syncRunState, which loads the service's RunRecord, restores counters,
 * builds markers in initMap and then runs the 3-2-1 countdown or starts the run. Until
 * runnerService and runRecord are both set, LocationStepReceiver drops every broadcast, so
 * recordLocation never runs before the markers exist. runRecord, totalMetre, startTime and
 * pausedDuration are shared by these handlers and by pauseRun/resumeRun. finishRun and saveRun
 * build the final record and hand it to uploadRecord, which opens a result screen and finishes the
 * activity.
 */
package com.evvotix.yoyo.module.run.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.control.Avatar;
import com.evvotix.yoyo.common.control.voice.VoicePlayer;
import com.evvotix.yoyo.common.model.Position;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.common.model.RunWorldResultModel;
import com.evvotix.yoyo.common.model.User;
import com.evvotix.yoyo.common.request.YoyoApi;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.common.util.LeanChatKeys;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.ToastNavigator;
import com.evvotix.yoyo.module.circuit.ACCircuit;
import com.evvotix.yoyo.module.circuit.ACWorldRunDetail;
import com.evvotix.yoyo.module.circuit.CircuitSession;
import com.evvotix.yoyo.module.flashfit.events.RefreshEvent;
import com.evvotix.yoyo.module.guard.CrashData;
import com.evvotix.yoyo.module.mine.record.ACRecordTab;
import com.evvotix.yoyo.module.run.IRunnerService;
import com.evvotix.yoyo.module.run.RunConstants;
import com.evvotix.yoyo.module.run.RunnerService;
import com.evvotix.yoyo.module.run.view.ACRunOut;
import com.evvotix.yoyo.module.run.view.RunOutView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * Listens for marker clicks to detect a tap on the partner's avatar; onMapLoaded has no body.
 */
public class RunOutPresenter implements AMap.OnMapLoadedListener, AMap.OnMarkerClickListener {
    private static final String TAG = "RunOutPresenter";
    /**
     * Tag values sent to the service in syncRunState and compared with runRecord.tag; saveRun also
     * writes them into runRecord.maptype as strings.
     */
    public static final int RUN_TYPE_NORMAL = 1;
    public static final int RUN_TYPE_WORLD = 3;
    private static final int POINT_LIMIT = 10;
    /**
     * Set when the partner avatar marker is tapped and cleared by clearFriend or RUN_BACK_2_SELF;
     * while true, RUN_REFRESH may broadcast the time and distance to the chat top bar.
     */
    public boolean friendMarkerClicked = false;
    /**
     * Read from the "mIsNeed321" intent extra (default true) and saved across recreation; true
     * means syncRunState starts the countdown instead of the run, and RunCountDownTimer.onFinish
     * sets it to false.
     */
    public boolean needs321 = true;
    private RunOutView runView;
    private BaseACCompat activity;
    private MapView mapView;
    private AMap aMap;
    private VoicePlayer voicePlayer;
    /**
     * Each flag makes its GPS dialog appear at most once per screen instance; both are saved in
     * onSaveState and restored in onRestoreState.
     */
    private boolean gpsWeakDialogShown = false;
    private boolean gpsSearchDialogShown = false;
    /**
     * Last coordinates from a LOCATION_CHANGED broadcast, stored before filtering; saveRun uses
     * them for its final position.
     */
    double longitude;
    double latitude;
    private boolean hasNewMessage = false;
    /**
     * True while the countdown runs, which holds back the GPS search dialog.
     */
    private boolean show321 = false;
    private FriendMessageReceiver friendReceiver;
    private LocationStepReceiver locationReceiver;
    private RunRecord runRecord;
    public int friendMapType = RUN_TYPE_NORMAL;

    public int friendStep = 0;
    /**
     * Colour resource for track segments; syncRunState switches it by the stored gender before any
     * track is drawn.
     */
    private int lineColor = R.color.map_line;
    /**
     * initMap creates the start and end markers and showUserMarker creates the avatar marker;
     * recordLocation and showTrackMarkers dereference them, so they need initMap to have run.
     */
    private Marker avatarMarker = null;
    private Marker endMarker = null;
    private Marker startMarker = null;
    /**
     * Holds raw fixes until two are collected, and recordLocation stores only their average.
     */
    List<LatLng> pendingLatLngs = new ArrayList<LatLng>();
    private RunCountDownTimer countDownTimer = null;
    /**
     * startTime is an epoch time in ms; totalTime is the elapsed run time in ms set by
     * RUN_REFRESH; pauseTime is the moment of the last pause, or 0; pausedDuration adds up
     * finished pauses in ms. volatile makes each write visible to other threads.
     */
    private volatile long startTime = 0;
    private volatile long totalTime = 0;
    private volatile long pauseTime = 0; //用户暂停时间
    private volatile long resumeTime = 0; // 用户重新跑动 时间
    private volatile long pausedDuration = 0; // 累计暂停时长
    private volatile int step = 0;
    /**
     * Running distance in metres, restored from runRecord.metre in syncRunState and grown by
     * recordLocation.
     */
    private float totalMetre = 0;
    /**
     * Together these make the service's setIsExact(true) call happen at most once, on the first
     * GPS fix within 200 m, and only while exactStartPoint is true.
     */
    private boolean exactStartPoint = true;
    private boolean exactSetted = false;
    /**
     * Connection used by onStart's bindService and onStop's unbindService.
     */
    public ServiceConnection runnerConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service proxy must be stored before syncRunState, which reads the run record and
            // state through it.
            runnerService = IRunnerService.RunnerServiceStub.asInterface(service);
            try {
                // Passes false to setIsRunIn and starts location updates before the record is
                // loaded, so fixes begin arriving as soon as the receivers stop dropping them.
                runnerService.setIsRunIn(false);
                runnerService.startLocation();
                syncRunState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the proxy null, LocationStepReceiver ignores further broadcasts.
            runnerService = null;
        }
    };
    private IRunnerService runnerService;
    /**
     * Created lazily in RUN_REFRESH and reused for every later top-bar broadcast.
     */
    public Intent topBarIntent = null;

    /**
     * Both receivers are built here but are only registered in onStart, and they are only
     * unregistered through unbindReceivers.
     */
    public RunOutPresenter(RunOutView runView, MapView mapView, VoicePlayer control) {
        this.runView = runView;
        this.activity = runView.getActivity();
        this.needs321 = this.activity.getIntent().getBooleanExtra("mIsNeed321", true);
        this.mapView = mapView;
        aMap = this.mapView.getMap();
        aMap.setOnMarkerClickListener(this);
        voicePlayer = control;
        friendReceiver = new FriendMessageReceiver();
        locationReceiver = new LocationStepReceiver();
    }

    /**
     * Sums only the first two entries and divides by 2, e.g. (30.0, 120.0) and (30.2, 120.2) give
     * (30.1, 120.1); the caller checks for at least two entries, and clear() drops anything beyond
     * them.
     */
    private LatLng averageLatLng(List<LatLng> pendingLatLngs) {
        double lat = 0;
        double lng = 0;
        for (int i = 0; i < 2; i++) {
            LatLng point = pendingLatLngs.get(i);
            lat += point.latitude;
            lng += point.longitude;
        }

        pendingLatLngs.clear();
        LatLng mLatLng = new LatLng(lat / 2, lng / 2);
        return mLatLng;
    }


    /**
     * 显示跑动距离
     *
     * @param distanceMetre 公里数
     */
    private void showDistance(float distanceMetre) {
        // Callers pass kilometres; the pattern keeps two decimals, so 1.2345 shows as "1.23", and
        // the separator follows the default locale, which is why RUN_REFRESH changes ',' to '.'
        // before parsing the text back.
        DecimalFormat format = new DecimalFormat("##0.00");
        runView.setDistanceText(format.format(distanceMetre));
    }

    /**
     * The 1000 ms animation is the only path that uses the callback; moveCamera jumps at once and
     * ignores it.
     */
    private void moveMapCamera(CameraUpdate update, AMap.CancelableCallback callback, boolean animated) {
        if (animated) {
            aMap.animateCamera(update, 1000, callback);

        } else {
            aMap.moveCamera(update);
        }
    }

    /**
     * 画线
     */

    private void drawTrack(RunRecord runRecord) {
        // A missing or empty list draws nothing.
        if (runRecord.pointsList == null || runRecord.pointsList.size() <= 0) {
            return;
        }
        int size = runRecord.pointsList.size();
        // Adds one two-point polyline per pair of neighbouring points, so n points give n-1
        // segments, each 20 px wide in lineColor.
        for (int i = 0; i < size - 1; i++) {
            aMap.addPolyline(new PolylineOptions()
                    .add(runRecord.pointsList.get(i)._position,
                            runRecord.pointsList.get(i + 1)._position
                    )
                    .color(activity.getResources().getColor(lineColor))
                    .width(20.0F));
        }
    }

    /**
     * 描点.
     */
    private void recordLocation(String provider, double longitude, double latitude, float accuracy, RunRecord runRecord) {
        // A null record is ignored, but pointsList is then read without a null check.
        if (runRecord == null) return;
        int size = runRecord.pointsList.size();

        // Once two or more points are recorded, any fix with accuracy worse than 30 m is dropped;
        // the first two points are accepted at any accuracy.
        if (size > 1 && accuracy > 30.0f) {
            return;//已有轨迹时跳过精度差的点
        }
        Position position = new Position();
        position._position = new LatLng(latitude, longitude);
        // The camera follows every accepted fix, even one that is then only buffered.
        moveCameraTo(position._position, 16.0F, 0.0F, 0.0F);

        long currentTime = System.currentTimeMillis();
        // Active time is wall-clock time since startTime minus finished pauses: started 600000 ms
        // ago with 60000 ms paused gives 540000; a pause still in progress is not subtracted,
        // because pausedDuration only grows in resumeRun.
        long totalPauseTime = pausedDuration;
        if (totalPauseTime < 0) {
            totalPauseTime = 0;
        }
        long proximateTotalTime = currentTime - startTime - totalPauseTime;
        float distance = 0.0f;
        // Distance, the speed clamp and pair buffering only apply once two points are recorded;
        // before that each fix moves the start marker and adds no distance.
        if (size > 1) {
            //两点之间的直线距离
            distance = AMapUtils.calculateLineDistance(runRecord.pointsList.get(size - 1)._position, position._position);
            //两点之间的时间间隔(秒)   proximateTotalTime:总时间
            float seconds = (float) (proximateTotalTime / 1000) - (float) runRecord.pointsList.get(size - 1).second;
            if (seconds != 0 && distance != 0) {
                // Above 50 m/s the fix is pulled back along the line from the last point, scaling
                // its offset by 50*seconds/distance. For example, 200 m in 2 s gives a factor of
                // 0.5: the point moves halfway back and distance is set to 100.
                if ((distance / seconds) > 50) {//速度太快点,则需要做纠偏
                    //两点的经纬度差
                    double lat = latitude - runRecord.pointsList.get(size - 1)._position.latitude;
                    double lng = longitude - runRecord.pointsList.get(size - 1)._position.longitude;
                    //控制点的速度
                    latitude = latitude - (lat * (1 - (50 * seconds) / distance));
                    longitude = longitude - (lng * (1 - (50 * seconds) / distance));
                    Logger.error(TAG, "纠偏 lat=" + latitude + ",lng=" + longitude);
                    position._position = new LatLng(latitude, longitude);
                    distance = seconds * 50;
                }
            }

            // The first fix of a pair returns here without being stored. On the second, the
            // averaged point is stored, while the distance added is the one measured to this
            // second fix.
            pendingLatLngs.add(position._position);
            if (pendingLatLngs.size() >= 2) {
                position._position = averageLatLng(pendingLatLngs);
                pendingLatLngs.clear();
            } else {
                return;
            }
            endMarker.setPosition(position._position);
        } else {
            startMarker.setPosition(position._position);
        }
        avatarMarker.setPosition(position._position);
        totalMetre = totalMetre + distance;
        String paceVal = "00'00''";
        // totalTime stays 0 until the first RUN_REFRESH or a restored record sets it; until then
        // points carry zeros and pace stays "00'00''".
        if (totalTime == 0) {
            position.second = 0;
            position.step = "0";
            position.metre = "0";
        } else {
            double km = totalMetre / 1000;

            // Long division, so the stored second is a whole number.
            double second = proximateTotalTime / 1000;
            paceVal = CommonUtils.formatPace(km, second);

            position.second = second;
            position.step = step + "";
            position.metre = (int) totalMetre + "";


            // Adds at most one km point per call, when the whole-km count passes the list size; at
            // 1.05 km with none stored, one is added, and at 1.1 km the size already equals 1, so
            // nothing is added.
            int currentKm = (int) km;
            if (currentKm >= 1 && runRecord.kmPoints.size() < currentKm) {
                runRecord.kmPoints.add(position);
            }

        }
        runRecord.metre = (int) totalMetre + "";
        runRecord.pace = paceVal;
        // Milliseconds per metre, truncated; this equals seconds per km, e.g. 540000 ms over 1500
        // m gives "360", i.e. 6'00'' per km. Zero distance gives "0".
        runRecord.averPace = (int) ((totalMetre != 0 ? (proximateTotalTime / totalMetre) : 0)) + "";
        runRecord.pointsList.add(position);

        // Only the newest segment is drawn, since earlier ones are already on the map.
        if (runRecord.pointsList.size() > 1) {
            AMap aMap = mapView.getMap();
            aMap.addPolyline(new PolylineOptions()
                    .add(runRecord.pointsList.get(runRecord.pointsList.size() - 2)._position, runRecord.pointsList.get(runRecord.pointsList.size() - 1)._position)
                    .color(activity.getResources().getColor(lineColor))
                    .width(20.0F));
        }
        // A stored weight of "0" falls back to the default; any stored value that is not numeric
        // makes parseFloat throw.
        String weightString = AppSettings.getWeight().equals("0") ? RunConstants.DEFAULT_WEIGHT : AppSettings.getWeight();
        float weight = Float.parseFloat(weightString);
        float km = (float) totalMetre / 1000;
        // Calories are weight × km × 1.036, truncated: 60 kg over 5 km gives 310.8, stored as
        // "310".
        runRecord.cal = (int) (weight * km * 1.0360) + "";
        // The record keeps distance in km and time in whole seconds of active time.
        runRecord.totalDistance = totalMetre / 1000;
        runRecord.second = proximateTotalTime / 1000;

        runView.setSpeedText(runRecord.pace);
        showDistance(runRecord.totalDistance);
        runView.setCalorieText(runRecord.cal);
    }


    /**
     * Shows loading and hands an empty params object, the service proxy and the record to
     * uploadRunRecord; params is what gets stored for a later retry if the server reports failure
     * or the request errors.
     */
    private void uploadRecord(String url, final RunRecord record) throws Exception {
        activity.showLoading();
        final JSONObject params = new JSONObject();
        new YoyoApi(activity, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // On success other screens are told to refresh, and the next screen depends on the
                // run type.
                if (JsonUtil.isSuccess(response)) {
                    EventBus.getDefault().post(new RefreshEvent(true));
                    if (record.tag == RUN_TYPE_WORLD) {

                        // World runs get an object under "data" with the run id, rule and
                        // next-city stats; the result is put in CircuitSession before
                        // ACWorldRunDetail opens with flag 2.
                        JSONObject data = response.optJSONObject("data");
                        record.id = data.optString("run_id");
                        record.rule = data.optString("rule");

                        // add world result
                        RunWorldResultModel runResult = new RunWorldResultModel();
                        runResult.run_id = data.optString("run_id");
                        runResult.city_metre = data.optString("city_metre");
                        RunWorldResultModel.NextCity nextCity = new RunWorldResultModel.NextCity();
                        JSONObject city = data.optJSONObject("next_city");
                        if (city != null) {
                            nextCity.rank_cnt = city.optString("rank_cnt");
                            nextCity.run_days = city.optString("run_days");
                            nextCity.city_id = city.optString("city_id");
                        }
                        runResult.next_city = nextCity;
                        CircuitSession.getInstance().runResult = runResult;

                        Intent intent = new Intent(activity, ACWorldRunDetail.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("record", record);
                        intent.putExtras(bundle);
                        intent.putExtra("flag", 2);
                        activity.startActivity(intent);
                    } else {
                        // Normal runs get the new run id as the plain "data" string, and the
                        // record opens in ACRecordTab with flag 1.
                        String runId = response.optString("data");
                        Intent intent = new Intent(activity, ACRecordTab.class);
                        record.id = runId;
                        intent.putExtra("record", record);
                        intent.putExtra("flag", 1);
                        activity.startActivity(intent);
                    }

                } else {
                    AppSettings.setNoSubmitRunData(params.toString());
                }
                // Reached after a success and after a failure reply alike, so the toast shows and
                // the activity finishes either way; the network-error path below only stores
                // params.
                ToastNavigator.showMessage(activity, R.string.save_sucess);
                activity.finish();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppSettings.setNoSubmitRunData(params.toString());
            }
        }).uploadRunRecord(params, runnerService, url, record);

    }

    /**
     * Centres on the last point, places the markers, then redraws the whole track; drawTrack adds
     * polylines without removing those already on the map. The end marker moves only when there
     * are at least two points.
     */
    private void showTrackMarkers(RunRecord record) {
        int size = record.pointsList.size();
        if (size == 0) return;
        Position endPos = record.pointsList.get(size - 1);//最后一个点
        moveCameraTo(endPos._position, 16.0F, 0.0F, 0.0F);
        startMarker.setPosition(record.pointsList.get(0)._position);
        avatarMarker.setPosition(endPos._position);
        if (size > 1)
            endMarker.setPosition(endPos._position);
        drawTrack(record);
    }

    /**
     * Also rerun on every new binding. The work inside the lock is ordered: restoring the counters
     * needs runRecord, and initMap needs runRecord because showUserMarker reads its pointsList.
     * runRecord.step and runRecord.metre must be numeric strings, since only RemoteException is
     * caught by the caller.
     */
    private void syncRunState() throws RemoteException {
        lineColor = AppSettings.getGender() == 1 ? R.color.map_line : R.color.map_line_red;
        //判断是否是线路闯关
        if (activity.getIntent().getIntExtra("tag", 0) == RUN_TYPE_WORLD) {
            Session.setRunIsWorld(true);
            runnerService.setTag(RUN_TYPE_WORLD);
        } else {
            Session.setRunIsWorld(false);
            runnerService.setTag(RUN_TYPE_NORMAL);
        }
        if (runnerService.getRunState() == RunnerService.STATE_PAUSED) {
            runView.showPauseControls();
        }

        // Holds the same monitor as setStep and the GOT_GPSSTARTPOINT handler, so those cannot
        // interleave with loading the record.
        synchronized (this) {
            runRecord = runnerService.getRunRecord();
            startTime = runRecord.starttime;
            // A zero starttime means the service has no start time yet, so the current time is
            // used.
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
            }
            totalTime = runRecord.totalTime;
            step = Integer.parseInt(runRecord.step);
            totalMetre = Float.parseFloat(runRecord.metre);
            initMap();
            if (runRecord.pointsList != null && runRecord.pointsList.size() > 0) {
                drawTrack(runRecord);
                runView.setSpeedText(runRecord.pace);
                runView.setCalorieText(runRecord.cal);
                showDistance(runRecord.totalDistance);
                moveCameraToUser(16.0F, 0.0F, 0.0F);
            }
        }

        // A run resumed in the paused state without a countdown stays paused with pause controls
        // shown; otherwise startRun starts or continues it.
        if (needs321) {
            startCountdown();
        } else if (runnerService.getRunState() != RunnerService.STATE_PAUSED) {
            startRun();
        }
    }

    private boolean isKeyguardLocked() {

        return CommonUtils.isKeyguardLocked(activity);
    }

    /**
     * Matches the top activity by class name string; used only to decide the chat top-bar
     * broadcast.
     */
    private boolean isChatRoomOpen() {
        return CommonUtils.isTopActivity(activity, "com.evvotix.yoyo.module.msg.ACChatRoom");
    }

    private boolean isAppInForeground() {

        return CommonUtils.isAppInForeground(activity);
    }

    /**
     * Sets up the location layer and turns off the locate button, zoom controls and rotate/tilt
     * gestures. Start and end markers are created only once, so a new binding reuses them, while
     * the avatar marker is rebuilt each time.
     */
    private void initMap() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.strokeColor(Color.BLACK);// 设置定位蓝点的Style
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
        myLocationStyle.strokeWidth(1.0f);// 设置定位蓝点精度圆圈的边框宽度的方法。
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.setOnMapLoadedListener(this);
        if (startMarker == null) {
            startMarker = aMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_run_start))
                    .draggable(true));
        }
        if (endMarker == null) {
            endMarker = aMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_run_end))
                    .draggable(true));
        }
        showUserMarker(Session.currentUser, hasNewMessage, false);
        aMap.animateCamera(CameraUpdateFactory.zoomTo(16));
        // A fresh 3500 ms timer ticking every 1000 ms shows "3", "2", "1" (3500, 2500 and 1500 ms
        // left), then the last 500 ms run out and onFinish is called.
        countDownTimer = new RunCountDownTimer(3500, 1000);
    }

    /**
     * startService before bindService keeps the service running after onStop unbinds; the
     * receivers are registered here but are not unregistered in onStop.
     */
    public void onStart() {
        if (!needs321) {
            runView.hideTimer();
        }
        friendReceiver.register(activity);
        locationReceiver.register(activity);
        activity.startService(new Intent(activity, RunnerService.class));
        activity.bindService(new Intent(activity, RunnerService.class), runnerConnection,
                Context.BIND_AUTO_CREATE);
        Logger.debug(TAG, "=======onStart=======");
    }

    public void onUserLoaded(User user) {

    }


    /**
     * Does nothing until the avatar marker exists and has a position.
     */
    public void moveCameraToUser(float zoom, float tilt, float bearing) {
        if (avatarMarker != null && avatarMarker.getPosition() != null)
            moveMapCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(avatarMarker.getPosition(), zoom, tilt, bearing)), null, true);
    }

    /**
     * Locks the presenter, like syncRunState, so a step update cannot land while the record is
     * being loaded.
     */
    public void setStep(int step) {
        synchronized (this) {
            this.step = step;
        }
    }

    @Override
    public void onMapLoaded() {

    }

    /**
     * Saves ten values under the keys onRestoreState reads back, including the partner held in
     * Session.currentUser.
     */
    public void onSaveState(Bundle outState) {
        outState.putBoolean("mIsNeed321", this.needs321);
        outState.putBoolean("mIsShowedGPSWeakDialog", this.gpsWeakDialogShown);
        outState.putInt("mFriendMapType", this.friendMapType);
        outState.putInt("mFriendStep", this.friendStep);
        outState.putSerializable("mFriendModel", Session.currentUser);
        outState.putBoolean("mHasNewMessage", hasNewMessage);
        outState.putBoolean("mIsExactSetted", exactSetted);
        outState.putBoolean("mIsExactStartPoint", exactStartPoint);
        outState.putBoolean("mIsShowedGPSSearchDialog", gpsSearchDialogShown);
        outState.putBoolean("m321Showing", show321);
        Logger.debug(TAG, "=======onSaveInstanceState=======");
    }

    /**
     * The move is always animated and has no callback.
     */
    public void moveCameraTo(LatLng position, float zoom, float tilt, float bearing) {
        moveMapCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(position, zoom, tilt, bearing)), null, true);
    }

    /**
     * Removes and rebuilds the avatar marker from an inflated view: a non-null user shows the
     * two-person layout, with the partner's image in ownface and the AppSettings avatar in the
     * other slot; a null user shows the solo layout. run2freemode also switches voice prompts to
     * free mode.
     */
    public void showUserMarker(User user, boolean hasNewMsg, boolean run2freemode) {
        hasNewMessage = hasNewMsg;
        if (avatarMarker != null) {
            avatarMarker.remove();
            avatarMarker = null;
        }
        View commAvatarView = activity.getLayoutInflater().inflate(R.layout.map_runin_avator_comm, null);
        commAvatarView.findViewById(R.id.map_comm_runer_wrap).setVisibility(View.VISIBLE);
        TextView msgCount = (TextView) commAvatarView.findViewById(R.id.map_avatar_comm_msg_count);
        RelativeLayout commRunView = (RelativeLayout) commAvatarView.findViewById(R.id.map_avatar_comm_run);
        Avatar avatar;
        if (user != null) {
            // 两人
            commRunView.setVisibility(View.VISIBLE);
            //两个背景
            Avatar ownface = (Avatar) commAvatarView.findViewById(R.id.avatar_map_marker_userface_comm);
            avatar = (Avatar) commAvatarView.findViewById(R.id.avatar_map_marker_userface_comm_friend);
            if (1 == AppSettings.getGender()) {
                //男
                commRunView.setBackgroundResource(R.mipmap.run_both_man);
            } else {
                commRunView.setBackgroundResource(R.mipmap.run_both_woman);
            }
            //切换到free mode
            if (run2freemode) {
                voicePlayer.switchToFreeMode();
            }
            ownface.setAvatarByGender(user.avatar, user.gender);
        } else {
            // 一个人
            commRunView.setVisibility(View.GONE);
            commAvatarView.findViewById(R.id.map_avatar_onwen_run).setVisibility(View.VISIBLE);
            TextView bgIv = (TextView) commAvatarView.findViewById(R.id.tv_map_marker_userface_bg);
            bgIv.setVisibility(View.VISIBLE);
            avatar = (Avatar) commAvatarView.findViewById(R.id.avatar_map_marker_userface);
            if (1 == AppSettings.getGender()) {
                //男
                bgIv.setBackgroundResource(R.mipmap.ic_run_postion_my);
            } else {
                bgIv.setBackgroundResource(R.mipmap.ic_run_postion_friend);
            }
        }
        avatar.setImageUrl(AppSettings.getAvatar());
        msgCount.setVisibility(hasNewMsg ? View.VISIBLE : View.INVISIBLE);

        avatarMarker = aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 1.0f)
                .icon(BitmapDescriptorFactory.fromView(commAvatarView))
                .draggable(false));
        // Needs runRecord set: the marker sits on the last recorded point, or stays unpositioned
        // if there is none.
        if (runRecord.pointsList.size() > 0)
            avatarMarker.setPosition(runRecord.pointsList.get(runRecord.pointsList.size() - 1)._position);
        // The partner User is attached to the marker; onMarkerClick and clearFriend use it to
        // recognise the partner marker.
        if (user != null) {
            avatarMarker.setObject(user);
            CrashData.partner = user;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Compares the attached objects by identity. Returning false leaves the map's default
        // marker handling in place.
        if (marker.getObject() != null && avatarMarker.getObject() != null && marker.getObject() == avatarMarker.getObject()) {
            friendMarkerClicked = true;
        }
        return false;
    }

    /**
     * Posts to "/runner/" plus the argument; only a failure reply ends the activity, with
     * RESULT_CANCELED and a null "findrunfriend" extra, while a success does nothing here.
     */
    public void leavePartner(String leavePartner) {
        new YoyoApi(activity, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (JsonUtil.isSuccess(response) == false) {
                    activity.setResult(Activity.RESULT_CANCELED, new Intent()
                            .putExtra("findrunfriend", (Serializable) null));
                    activity.finish();
                }
            }
        }).postPath("/runner/" + leavePartner);
    }


    public void setExactStartPoint(boolean exactStartPoint) {
        this.exactStartPoint = exactStartPoint;
    }

    /**
     * @desc 接受接听消息
     */
    private class FriendMessageReceiver extends BroadcastReceiver {
        /**
         * Fetched on first use and cached for register and unregister.
         */
        LocalBroadcastManager broadcastManager = null;

        /**
         * @desc 实例化单例LocalBroadcastManager
         */
        private LocalBroadcastManager getBroadcastManager(Context context) {
            if (broadcastManager == null) {
                broadcastManager = LocalBroadcastManager.getInstance(context);
            }
            return broadcastManager;
        }

        /**
         * @desc 动态注册广播接收者
         */
        public void register(Context context) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.evvotix.yoyo.action.REFRESH_FRIEND");
            intentFilter.addAction("com.evvotix.yoyo.user.ON_MESSAGE_PARTNER");
            intentFilter.addAction("com.evvotix.yoyo.action.RUN_BACK_2_SELF");
            intentFilter.addAction("com.evvotix.yoyo.user.ON_MESSAGE_RUNNER");

            getBroadcastManager(context).registerReceiver(this, intentFilter);
        }


        /**
         * @desc 销毁 receiver
         */
        public void unregister(Context context) {
            // Any IllegalArgumentException from unregistering is ignored, so calling this again is
            // harmless.
            try {
                getBroadcastManager(context).unregisterReceiver(this);
            } catch (IllegalArgumentException e) {

            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null or empty action becomes "", which matches no case; switching on null itself
            // would throw.
            String intentAction = TextUtils.isEmpty(intent.getAction()) ? "" : intent.getAction();
            switch (intentAction) {
                // Partner run data: mapType falls back to 0 when missing, and step only changes
                // when positive, so a missing or zero step keeps the last value.
                case "com.evvotix.yoyo.user.ON_MESSAGE_RUNNER":
                    String d = intent.getStringExtra("data");
                    if (d != null) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(d);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        friendMapType = jsonObject.optInt("mapType");
                        if (jsonObject.optInt("step") > 0) {
                            friendStep = jsonObject.optInt("step");
                        }
                    }
                    break;
                // A partner was matched. Session.currentUser is rebuilt from the JSON, with gender
                // "1" giving false, "2" giving true, and anything else leaving the field as the
                // new User has it; the marker then shows both runners with the new-message badge.
                case "com.evvotix.yoyo.user.ON_MESSAGE_PARTNER":
                    voicePlayer.playSuccessMatch();
                    String data_str = intent.getStringExtra("data");
                    if (data_str != null) {
                        try {
                            JSONObject json = new JSONObject(data_str);
                            Session.currentUser = new User();
                            Session.currentUser.uid = json.optString("uid");
                            Session.currentUser.birthday = json.optString("birthday");
                            Session.currentUser.avatar = json.optString("avatar");
                            Session.currentUser.nick = json.optString("nick");
                            if ("1".equals(json.optString("gender"))) {
                                Session.currentUser.gender = false;
                            } else if ("2".equals(json.optString("gender"))) {
                                Session.currentUser.gender = true;
                            }
                            showUserMarker(Session.currentUser, true, true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Back to solo. Without the "passive" flag the user left, so the server is told,
                // the event is logged and no dialog appears; with it the partner left, and
                // clearFriend(false) may show the finished dialog. The marker is rebuilt last,
                // after Session.currentUser has been cleared.
                case "com.evvotix.yoyo.action.RUN_BACK_2_SELF":
                    friendMarkerClicked = false;
                    runView.showFindFriendButton();
                    if (avatarMarker.getPosition() != null) {
                        moveCameraTo(avatarMarker.getPosition(), 16.0F, 0.0F, 0.0F);
                    }
                    if (!intent.getBooleanExtra("passive", false)) {
                        leavePartner("leavePartner");
                        CommonUtils.logUmengPage(activity, "eventQuitRun");
                        clearFriend(true);
                    } else {
                        clearFriend(false);
                    }
                    showUserMarker(Session.currentUser, false, false);
                    break;
            }
        }
    }


    /**
     * The dialog shows only when tip is false, the avatar marker carries a partner and ACRunOut is
     * on top; Session.currentUser and the click flag are cleared in every case.
     */
    public void clearFriend(boolean tip) {
        if (avatarMarker != null && avatarMarker.getObject() != null) {
            CrashData.partner = null;
            User m = (User) avatarMarker.getObject();
            if (!tip && CommonUtils.isTopActivity(activity, ACRunOut.class.getName())) {
                runView.showDialog(0, R.string.iknow, activity.getResources().getString(R.string.friend_finish));
            }
        }
        Session.currentUser = null;
        friendMarkerClicked = false;
    }

    /**
     * Registered on the context itself rather than through LocalBroadcastManager, unlike
     * FriendMessageReceiver.
     */
    private class LocationStepReceiver extends BroadcastReceiver {
        public void register(Context context) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.evvotix.yoyo.action.LOCATION_CHANGED");
            intentFilter.addAction("com.evvotix.yoyo.action.STEP_CHANGED");
            intentFilter.addAction("com.evvotix.yoyo.action.RUN_REFRESH");
            intentFilter.addAction("com.evvotix.yoyo.action.GOT_GPSSTARTPOINT");
            context.registerReceiver(this, intentFilter);
        }

        public void unregister(Context context) {
            try {
                context.unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
            }
        }

        @Override
        public void onReceive(Context arg0, Intent intent) {
            String act = TextUtils.isEmpty(intent.getAction()) ? "" : intent.getAction();
            // Every broadcast is dropped until the service is bound and syncRunState or
            // GOT_GPSSTARTPOINT has loaded a record.
            if (runnerService == null || runRecord == null) return; // not bound to the service yet
            switch (act) {
                case "com.evvotix.yoyo.action.LOCATION_CHANGED":
                    if (intent != null) {
                        // A missing accuracy counts as 200 m, and a fix from any provider other
                        // than "gps" is shown as 200 m on the signal indicator.
                        float accuracy = intent.getFloatExtra("accuracy", 200.0F);
                        longitude = intent.getDoubleExtra("lng", 0);
                        latitude = intent.getDoubleExtra("lat", 0);
                        String provider = intent.getStringExtra("provider");
                        if ("gps".equals(provider)) {
                            runView.updateGpsSignal(accuracy);
                        } else {
                            runView.updateGpsSignal(200.0F);
                        }

                        // The first fix that is not from GPS, or worse than 200 m, outside the
                        // countdown opens the search dialog once and sets the service's
                        // got-start-point flag.
                        if ("gps".equals(provider) == false || accuracy > 200) {
                            if (gpsSearchDialogShown == false && show321 == false) {
                                runView.showStopDialog(R.string.finish, R.string.keep_running, activity.getResources().getString(R.string.run_search_gps_tip));
                                gpsSearchDialogShown = true;
                                try {
                                    runnerService.setIsGotGpsStartPoint(true);
                                } catch (RemoteException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }

                        // A GPS fix worse than 200 m also opens the weak-signal dialog once and
                        // cancels the countdown, so one broadcast can raise both dialogs, the
                        // search one first.
                        if ("gps".equals(provider) && accuracy > 200
                                && gpsWeakDialogShown == false) {
                            runView.showExitDialog(R.string.finish, R.string.keep_running, activity.getResources().getString(R.string.run_gps_tip));
                            if (countDownTimer != null)
                                countDownTimer.cancel();
                            gpsWeakDialogShown = true;
                        }
                        // A GPS fix within 200 m closes any open dialog and, the first time and
                        // only if exactStartPoint is set, sends setIsExact(true).
                        if ("gps".equals(provider) && accuracy <= 200) {
                            runView.dismissDialog();
                            if (exactStartPoint && !exactSetted) {
                                try {
                                    runnerService.setIsExact(true);
                                    exactSetted = true;
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        Logger.debug(TAG, "pointsList.size=" + runRecord.pointsList.size());
                        // A fix with missing extras (defaults 0) is not recorded, nor is any fix
                        // with a non-positive coordinate.
                        if (longitude > 0 && latitude > 0) {
                            recordLocation(provider, longitude, latitude,
                                    accuracy, runRecord);
                        }
                        Logger.debug(TAG, "location.lng=" + longitude
                                + "|location.lat=" + latitude
                                + "|pointsList.size="
                                + runRecord.pointsList.size()
                        );
                    }
                    break;
                case "com.evvotix.yoyo.action.STEP_CHANGED":
                    // A missing extra resets the step count to 0.
                    int step = intent.getIntExtra("data", 0);
                    setStep(step);
                    break;
                case "com.evvotix.yoyo.action.RUN_REFRESH": {
                    // Adds one second per refresh, and the service's "time" extra overrides it
                    // when positive.
                    totalTime += 1000;

                    long serviceTime = intent.getLongExtra("time", 0);
                    if (serviceTime > 0) {
                        totalTime = serviceTime;
                    }
                    try {
                        // Voice prompts and the top bar work from the distance text on the view,
                        // so nothing is announced until showDistance has filled it; any exception
                        // in this block is swallowed.
                        if (!TextUtils.isEmpty(runView.getDistanceText())) {
                            String dis = runView.getDistanceText();
                            String time = CommonUtils.toClockText(totalTime / 1000 + "");
                            runView.setTotalTimeText(time);
                            voicePlayer.announceDistance(Double.parseDouble(dis.replace(',', '.')), totalTime / 1000);

                            // Elapsed-time prompts begin only once needs321 is false, i.e. after
                            // the countdown or when none was asked for.
                            if (!needs321) {
                                voicePlayer.onElapsedTime(totalTime / 1000);
                            }

                            // The top bar is updated only while the partner marker is selected,
                            // the app is in the foreground, the screen is unlocked and the chat
                            // room is on top.
                            if (friendMarkerClicked && isAppInForeground() && !isKeyguardLocked() && isChatRoomOpen()) {
                                if (topBarIntent == null) {
                                    topBarIntent = new Intent("com.evvotix.yoyo.user.ON_MESSAGE_RUNNER_TOPBAR_COUNT");
                                }
                                topBarIntent.putExtra(LeanChatKeys.TOPBAR_COUNT_RIGHT_KEY, CommonUtils.toClockText(totalTime / 1000 + ""));
                                topBarIntent.putExtra(LeanChatKeys.TOPBAR_COUNT_LEFT_KEY, dis);
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(topBarIntent);
                            }

                        }

                    } catch (Exception ex) {
                    }
                    break;
                }
                case "com.evvotix.yoyo.action.GOT_GPSSTARTPOINT":
                    // Replaces the local record with the service's copy under the presenter lock,
                    // then redraws markers and track from it.
                    synchronized (RunOutPresenter.this) {
                        try {
                            runRecord = runnerService.getRunRecord();
                            showTrackMarkers(runRecord);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    public void onStop() {
        // Only unbinds: the started service keeps running, and both receivers stay registered
        // until unbindReceivers.
        activity.unbindService(runnerConnection);
        Logger.debug(TAG, "=======onStop=======");
    }

    /**
     * Reads the keys written by onSaveState; friendMapType and friendStep fall back to 0 when
     * absent. The restored partner only shows once showUserMarker runs again.
     */
    public void onRestoreState(Bundle savedInstanceState) {
        needs321 = savedInstanceState.getBoolean("mIsNeed321", true);
        gpsWeakDialogShown = savedInstanceState.getBoolean("mIsShowedGPSWeakDialog", false);
        this.friendMapType = savedInstanceState.getInt("mFriendMapType");
        this.friendStep = savedInstanceState.getInt("mFriendStep");
        Session.currentUser = (User) savedInstanceState.getSerializable("mFriendModel");
        hasNewMessage = savedInstanceState.getBoolean("mHasNewMessage", false);
        exactSetted = savedInstanceState.getBoolean("mIsExactSetted", false);
        exactStartPoint = savedInstanceState.getBoolean("mIsExactStartPoint", true);
        gpsSearchDialogShown = savedInstanceState.getBoolean("mIsShowedGPSSearchDialog", false);
        show321 = savedInstanceState.getBoolean("m321Showing", false);
        Logger.debug(TAG, "=======onRestoreInstanceState=======");
    }

    public void startCountdown() {
        // Only creates a timer when initMap has not; the countdown text runs until onFinish.
        if (countDownTimer == null) {
            countDownTimer = new RunCountDownTimer(3500, 1000);
        }
        countDownTimer.start();
        show321 = true;
    }

    class RunCountDownTimer extends CountDownTimer {

        public RunCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            try {
                show321 = false;
                startRun();
                needs321 = false;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                // Whole seconds left, e.g. 2500 ms shows "2".
                runView.setCountDownText(millisUntilFinished / 1000 + "");
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

    }

    /**
     * Sets step mode before starting the service's run. The running controls are shown even if the
     * remote calls fail, and the start sound plays only on the countdown path.
     */
    public void startRun() {
        try {
            runnerService.setModel(RunnerService.MODEL_STEP);
            runnerService.startRun();
        } catch (RemoteException e) {
            Logger.logException(e);
        }
        if (needs321)
            voicePlayer.playStart();
        runView.showRunningControls();
    }

    /**
     * World runs post to the world endpoint with maptype "3"; every other tag posts with maptype
     * "1". Any exception is only logged, so the upload is skipped.
     */
    public void saveRun() {
        try {
            String url;
            if (runRecord.tag == RUN_TYPE_WORLD) {
                runRecord.maptype = runRecord.tag + "";
                url = "/WroldRunInfo/addWroldRunInfo";
            } else {
                runRecord.maptype = RUN_TYPE_NORMAL + "";
                url = "/runInfo/addRunInfo";
            }
            // The closing point uses totalMetre unrounded (e.g. "1523.4") and totalTime in whole
            // seconds. It is added to kmPoints every time, but to pointsList only when no point
            // was recorded.
            Position last = new Position();
            last.metre = totalMetre + "";
            last.second = totalTime / 1000;
            last.step = step + "";
            last._position = new LatLng(latitude, longitude);
            if (runRecord.pointsList.size() == 0) {
                runRecord.pointsList.add(last);
            }

            runRecord.kmPoints.add(last);

            uploadRecord(url, runRecord);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    public void finishRun() {
        // Under 50 m the run is not saved; the dialog lets the user finish or keep running.
        if (Float.parseFloat(runRecord.metre) < 50.0F) {
            runView.showDialog(R.string.finish, R.string.continue_run, activity.getResources()
                    .getString(R.string.run_out_tip));
            return;
        }
        CommonUtils.logUmengPage(activity, "eventOverRun");
        // The upload is started before the service run is stopped; voice output is released here
        // only for normal runs.
        clearFriend(true);
        saveRun();
        try {
            runnerService.stopRun();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (runRecord.tag != RUN_TYPE_WORLD)
            voicePlayer.release();
    }

    /**
     * 放弃本次跑步
     */
    public void exitRun() {
        // Ends the run without uploading anything; a world run then returns to the circuit screen.
        this.clearFriend(true);
        try {
            runnerService.stopRun();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (runRecord.tag == RUN_TYPE_WORLD) {
            ToastNavigator.startBridge(activity, ACCircuit.class.getName());
        }
        voicePlayer.release();

    }

    /**
     * 暂停跑步
     */
    public void pauseRun() {
        // Marks the last point as a stop only when at least two points exist; set() stores the
        // same object back.
        if (runRecord.pointsList.size() > 1) {
            Position lastPosition = runRecord.pointsList.get(runRecord.pointsList.size() - 1);
            lastPosition.state = "stop";
            runRecord.pointsList.set(runRecord.pointsList.size() - 1, lastPosition);
        }
        voicePlayer.playPause();

        try {
            runnerService.pauseRun();
            // The pause start is recorded only after the service accepted the pause, so a failed
            // call adds no paused time on resume.
            pauseTime = System.currentTimeMillis();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * 重启跑步
     */
    public void resumeRun() {
        voicePlayer.playResume();

        try {
            runnerService.resumeRun();
            // Adds the finished pause to pausedDuration, e.g. paused at 100000 and resumed at
            // 160000 adds 60000 ms; with no pause recorded (pauseTime 0) nothing is added.
            resumeTime = System.currentTimeMillis();
            if (pauseTime > 0) {
                pausedDuration += resumeTime - pauseTime;
                pauseTime = 0;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * 解绑监听器
     *
     */
    public void unbindReceivers() {
        // Both receivers tolerate a call when they are not registered, so this can run more than
        // once.
        if (friendReceiver != null) {
            friendReceiver.unregister(activity);
        }
        if (locationReceiver != null) {
            locationReceiver.unregister(activity);
        }
    }


}
