package com.evvotix.yoyo.module.mine.record;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.base.BaseFR;
import com.evvotix.yoyo.common.model.Position;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.common.model.User;
import com.evvotix.yoyo.common.request.YoyoApi;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.common.util.StatusBarUtil;
import com.evvotix.yoyo.common.util.ToastNavigator;
import com.evvotix.yoyo.common.util.http.JsonPostRequest;
import com.evvotix.yoyo.common.util.http.VolleyErrors;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ACRecordTab extends BaseACCompat implements View.OnClickListener {
    public RunRecord runRecord;
    public int recordType = 0;
    /**
     * Static, so the value is shared by every instance and outlives the activity.
     */
    public static int currentTab = 1;
    private BaseFR currentFragment;
    private BaseFR previousFragment;
    ImageView backButton2;
    ImageButton shareButton;
    TextView titleView;
    boolean shareEnabled = true;
    User user = null;
    private Button tabButton0;
    private Button tabButton1;
    private Button tabButton2;

    private void initViews() {

        tabButton0 = (Button) findViewById(R.id.tab_iv_0);
        tabButton1 = (Button) findViewById(R.id.tab_iv_1);
        tabButton2 = (Button) findViewById(R.id.tab_iv_2);

        tabButton0.setOnClickListener(this);
        tabButton1.setOnClickListener(this);
        tabButton2.setOnClickListener(this);

        backButton2 = (ImageView) this.findViewById(R.id.iv_actionbar_back);
        shareButton = (ImageButton) this.findViewById(R.id.title_bar_right_tv);
        titleView = (TextView) this.findViewById(R.id.title_bar_center_tv);
        backButton2.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.record_detail);
        backButton2.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        if (!shareEnabled) {
            shareButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * beginLoading is paired with endLoading on both the success and the error path, so every
     * finished request takes its entry off again.
     */
    private void loadRecordDetail(final RunRecord record) {
        beginLoading();
        YoyoApi api = new YoyoApi(this, new Response.Listener<JSONObject>() {
            public void handleResponse(JSONObject json) {
                endLoading();
                if (JsonUtil.isSuccess(json)) {
                    try {
                        handleRecordData(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    showJsonMessage(json);
                }

            }

            @Override
            public void onResponse(JSONObject arg0) {
                handleResponse(arg0);

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                endLoading();
                showError(arg0);

            }
        });
        api.getRunInfo(record.id);

    }

    /**
     * Only indexes 0 to 2 change the button states. Any other index is still stored in currentTab.
     */
    public void selectTab(int index) {

        currentTab = index;
        switch (index) {
            case 0:
                tabButton0.setSelected(true);
                tabButton1.setSelected(false);
                tabButton2.setSelected(false);
                break;
            case 1:
                tabButton0.setSelected(false);
                tabButton1.setSelected(true);
                tabButton2.setSelected(false);
                break;
            case 2:
                tabButton0.setSelected(false);
                tabButton1.setSelected(false);
                tabButton2.setSelected(true);
                break;

        }

    }

    /**
     * Nothing happens unless handleSessionError returns true. errno 0 parses the record and opens
     * the matching fragment, and any other code only shows a toast.
     */
    public void handleRecordData(JSONObject json) throws JSONException {
        if (CommonUtils.handleSessionError(this, json)) {
            int code = json.optInt("errno");
            switch (code) {
                case 0: {//拿到数据
                    JSONObject data = json.getJSONObject("data");
                    // The whole data object is kept as a string in a static field of
                    // FRRecordWebView for the web tabs to read.
                    FRRecordWebView.recordData = data.toString();
                    //解析数据
                    RunRecord record = new RunRecord();
                    record.endtime = data.optString("endtime");
                    record.uid = data.optString("uid");
                    record.starttime = data.optLong("starttime");
                    record.status = data.optString("status");
                    record.mapid = data.optString("mapid");
                    record.second = data.optDouble("second");
                    record.maptype = data.optString("maptype");
                    record.id = data.optString("id");
                    record.metre = data.optString("metre");
                    record.per = data.optString("per");
                    record.cal = data.optString("cal");
                    record.step = data.optString("step");

                    record.fastPace = data.optString("fastpace");
                    record.averPace = data.optString("averpace");
                    record.slowPace = data.optString("slowpace");
                    record.cityId = data.optString("cityid");
                    record.rule = data.optString("rule");

                    List<Position> pointsList = new ArrayList<Position>();
                    JSONArray points = data.optJSONArray("points");
                    if (points != null && points.length() > 0) {
                        for (int i = 0; i < points.length(); i++) {
                            Position position = new Position();
                            // Each entry is re-read from its string form, so a point can arrive
                            // either as a nested object or as a JSON-encoded string.
                            JSONObject point = new JSONObject(points.getString(i));
                            double lon = point.optDouble("x");
                            double lat = point.optDouble("y");
                            // The server sends longitude as x and latitude as y, while LatLng
                            // takes latitude first.
                            position._position = new LatLng(lat, lon);
                            position.metre = point.optString("metre");
                            position.second = point.optDouble("second");
                            position.state = point.optString("state");
                            position.step = point.optString("step");
                            // optString yields an empty string for a missing key, so blank metre
                            // and step fall back to "0" and stay parseable as numbers.
                            if(TextUtils.isEmpty(position.metre)){
                                position.metre = "0";
                            }
                            if(TextUtils.isEmpty(position.step)){
                                position.step = "0";
                            }
                            pointsList.add(position);
                        }
                    }
                    // This replaces the record passed in the intent, and the fragments read
                    // runRecord from here. recordType keeps the intent's flag (or record tag).
                    runRecord = record;
                    runRecord.pointsList = pointsList;
                    // Map types "1" and "3" go to the outdoor fragment and anything else,
                    // including an empty value, goes to the indoor one. The same rule is repeated
                    // for tab 0 in onClick, so keep both in step.
                    if ("1".equals(runRecord.maptype) || "3".equals(runRecord.maptype)) {
                        switchFragment(FRRecordOutRoom.TAG);
                    } else {
                        switchFragment(FRRecordInRoom.tabName);

                    }


                    break;
                }
                default: {
                    ToastNavigator.showMessage(this, R.string.http_error_server);
                    break;
                }

            }
        }

    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();

        StatusBarUtil.setColor(this, Color.parseColor("#111111"));
    }

    /**
     * Fragments are looked up by tag and created once through RecordFragmentFactory. After that
     * they are hidden and shown rather than replaced, so their views survive tab switches.
     * previousFragment always tracks the one on screen. A tag the factory cannot build throws.
     */
    public void switchFragment(String tag) {
        currentFragment = (BaseFR) getSupportFragmentManager().findFragmentByTag(tag);
        // Tabs 1 and 2 share this tag, so both reach the same web fragment. Returning to it when
        // it already exists triggers refresh(1).
        if (currentFragment != null && tag.equals(FRRecordWebView.TAG)) {
            FRRecordWebView webView = (FRRecordWebView) currentFragment;
            webView.refresh(1);

        }
        if (currentFragment == null) {
            currentFragment = RecordFragmentFactory.create(tag);
            if (currentFragment == null)
                throw new NullPointerException("you should create a new Fragment by Tag"
                        + tag);
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.add(R.id.lay_content_container, currentFragment, tag);
            if (previousFragment != null)
                transaction.hide(previousFragment);
            transaction.commit();
            previousFragment = currentFragment;
        } else if (previousFragment != currentFragment) {
            if (!(currentFragment.isAdded())) {
                FragmentTransaction transaction = getSupportFragmentManager()
                        .beginTransaction();
                if (previousFragment != null)
                    transaction.hide(previousFragment);
                transaction.add(R.id.lay_content_container, currentFragment, tag);
                transaction.commit();
                previousFragment = currentFragment;
            } else {
                if (currentFragment.isHidden()) {
                    Log.d(TAG,
                            "toFragment.isHidden() " + tag + currentFragment.getId());
                }
                FragmentTransaction transaction = getSupportFragmentManager()
                        .beginTransaction();
                if (previousFragment != null)
                    transaction.hide(previousFragment);
                transaction.show(currentFragment).commit();
                previousFragment = currentFragment;
            }
        }
    }

    /**
     * Posts run_id with the common params. On errno 0 the title, icon, content and url fields are
     * all required, and a missing one lands in the catch below as a server-error toast.
     */
    public void shareRecord(String runId) {
        JSONObject param = new JSONObject();
        try {
            param.put("run_id", runId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonPostRequest request = new JsonPostRequest(Request.Method.POST,
                AppSettings.baseUrlString + "/Bonus/bonusShare", CommonUtils.addCommonParams(param),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        try {
                            // When this returns false the response is not processed further.
                            if (CommonUtils.handleSessionError(ACRecordTab.this, json)) {
                                int code = json.optInt("errno");
                                switch (code) {
                                    case 0:
                                        JSONObject data = json.getJSONObject("data");
                                        String title = data.getString("title");
                                        String iconUrl = data.getString("icon");
                                        String content = data.getString("content");
                                        String url = data.getString("url");
                                        CommonUtils.shareLink(ACRecordTab.this, content,
                                                title, url, new UMImage(ACRecordTab.this, iconUrl));
                                        break;
                                    default:
                                        ToastNavigator.showMessage(ACRecordTab.this,
                                                json.optString("errmsg"));
                                        break;
                                }
                            }
                        } catch (Exception e) {
                            ToastNavigator.showMessage(ACRecordTab.this,
                                    getString(R.string.http_error_server));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                ToastNavigator.showMessage(ACRecordTab.this, VolleyErrors.getErrorMessage(arg0));
            }
        });
        GlobalApplication.getInstance().addToRequestQueue(request, TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_actionbar_back:
                finish();
                break;
            case R.id.tab_iv_0:
                selectTab(0);
                // Until the detail response arrives, maptype comes from the intent record.
                if ("1".equals(runRecord.maptype)|| "3".equals(runRecord.maptype)) {
                    switchFragment(FRRecordOutRoom.TAG);
                } else {
                    switchFragment(FRRecordInRoom.tabName);

                }
                break;
            case R.id.tab_iv_1:
                selectTab(1);
                switchFragment(FRRecordWebView.TAG);
                break;
            case R.id.tab_iv_2:
                selectTab(2);
                switchFragment(FRRecordWebView.TAG);
                break;
            case R.id.title_bar_right_tv:
                shareRecord(runRecord.id);
                break;
            default:
                Log.e(TAG, "tabs 5 or -1");

                break;
        }

    }

    /**
     * Static, so it is initialised at class load even though it is declared after its uses.
     */
    private static String TAG = ACRecordTab.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ac_record_tab);
        runRecord = getIntent().getParcelableExtra("record");
        // Read before initViews, because initViews hides the share button based on it.
        shareEnabled = getIntent().getBooleanExtra("share", true);
        // The "record" extra is required here; the caller's "flag" extra, when given, overrides its tag.
        recordType = getIntent().getIntExtra("flag", runRecord.tag);
        loadRecordDetail(runRecord);
        initViews();
        selectTab(0);

        if (getIntent().hasExtra("user"))
            user = (User) getIntent().getSerializableExtra("user");

    }

    @Override
    protected void onDestroy() {
        runRecord = null;
        previousFragment = null;
        super.onDestroy();
    }

}
