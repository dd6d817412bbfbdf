/*
 * Shows a large scrollable map of circuit cities and places a tappable avatar on each one, from
 * which the user opens a city's ranking and starts an indoor or outdoor run. onCreate binds the
 * views and loads the city list, then setupMap sizes the map image and, once layout has run,
 * scrolls to the cached location city and requests fresh map data. The server reply is cached in
 * preferences and passed to applyRunData, which sets the day-count title and adds one avatar per
 * city. Tapping a reachable city goes through selectCity, which stores it in CircuitSession for
 * the run and detail screens and opens a new ranking controller.
 */
package com.evvotix.yoyo.module.circuit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.request.YoyoApi;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.control.CircuitAvatar;
import com.evvotix.yoyo.common.control.MKScrollView;
import com.evvotix.yoyo.common.control.voice.VoicePlayer;
import com.evvotix.yoyo.common.model.CircuitCity;
import com.evvotix.yoyo.common.util.ImageUtils.BitmapLoader;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.ToastNavigator;
import com.evvotix.yoyo.module.circuit.ranking.RankingController;
import com.evvotix.yoyo.module.circuit.ranking.RankingDialog;
import com.evvotix.yoyo.module.run.presenter.RunInPresenter;
import com.evvotix.yoyo.module.run.presenter.RunOutPresenter;
import com.evvotix.yoyo.module.run.view.ACRunIn;
import com.evvotix.yoyo.module.run.view.ACRunOut;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ACCircuit extends BaseACCompat implements RankingDialog.ViewClickListener {
    private static final String TAG = "ACCircuit";
    @Bind(R.id.txt_title)
    TextView mTxtTitle;
    @Bind(R.id.ac_circuit_root)
    RelativeLayout mRoot;
    @Bind(R.id.v_scrollview)
    ScrollView mVScrollView;
    @Bind(R.id.h_scrollview)
    MKScrollView mHScrollView;
    @Bind(R.id.mapParent)
    RelativeLayout mMapParent;
    @Bind(R.id.map)
    ImageView mMap;

    /**
     * Code of the last selected city, sent to the indoor run screen as the cityId extra; it stays
     * 1 until selectCity runs.
     */
    private int cityCode = 1;
    private VoicePlayer voicePlayer = null;
    /**
     * 1-based position of the user's current city in cities, taken from location_city in the
     * server data; each avatar compares its own position against it.
     */
    private int locationCity = 1;
    /**
     * Filled in city order by applyRunData, so avatars.get(i) belongs to city position i + 1; the
     * tip loop in addCityAvatar depends on that.
     */
    private ArrayList<CircuitAvatar> avatars = new ArrayList<CircuitAvatar>();
    private ArrayList<CircuitCity> cities = null;
    private Bitmap mapBitmap = null;
    private RankingController rankingController = null;

    private void setupMap() {
        mVScrollView.setSmoothScrollingEnabled(true);
        mHScrollView.setSmoothScrollingEnabled(true);
        // 联动
        mHScrollView.bindScrollView(mVScrollView);
        // ALPHA_8 stores one byte per pixel, which keeps the large map small in memory; onDestroy
        // recycles this bitmap.
        mapBitmap = BitmapLoader.decodeResource(R.mipmap.circuit_map, 1, Bitmap.Config.ALPHA_8);
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMap.getLayoutParams();
        // Integer division rounds the aspect ratio down to three decimals before the cast, e.g. a
        // 3000 by 1700 bitmap gives 3000*1000/1700 = 1764, so ratio 1.764.
        double ratio = (double) (mapBitmap.getWidth() * 1000 / mapBitmap.getHeight()) / (double) 1000;
        // The map is drawn 2.2 screens tall and as wide as the ratio allows: on a 1920 px tall
        // screen the height is 4224, and with ratio 1.764 the width is 7451.
        layoutParams.height = (int) (2.2 * AppSettings.getScreenHeight());
        layoutParams.width = (int) (ratio * (double) layoutParams.height);
        mMap.setLayoutParams(layoutParams);
        Logger.info("ACCircuit", layoutParams.width + "," + layoutParams.height);
        mMap.setImageBitmap(mapBitmap);
        // Posting defers the scroll and the data request until the new layout params have taken
        // effect, so scroll offsets apply to the resized image.
        mMap.post(new Runnable() {
            @Override
            public void run() {
                scrollToCurrentCity(layoutParams.width, layoutParams.height);
                loadMapData(layoutParams.width, layoutParams.height);
            }
        });
    }

    /**
     * 将地图滚动到指定的相对位置
     */
    private void scrollToPosition(float x, float y) {
        mVScrollView.scrollTo(0, (int) y);
        mHScrollView.scrollTo((int) x, 0);
    }

    /**
     * 将地图滚动到当前城市
     */
    private void scrollToCurrentCity(final int width, final int height) {
        JSONObject runData = null;
        try {
            // Reads the map data cached by the last successful loadMapData, so the map opens near
            // the user's city before the new request returns; a missing or unreadable value is
            // logged, runData stays null, and the map is centred.
            String jsonText = Session.getPreferenceStore().getString("SYS_CIRCUIT_MAP_DATA");
            runData = new JSONObject(jsonText);
        } catch (JSONException e) {
            Logger.logException(e);
        } catch (NullPointerException e) {
            Logger.logException(e);
        }

        if (runData == null) {
            scrollToPosition(width / 2, height / 2);
        } else {
            try {
                int location_city = runData.optInt("location_city");
                // City coordinates are scaled from a 9968 by 5632 grid to the drawn map, then half
                // a screen is subtracted to put the city mid-screen; location_city is 1-based,
                // hence the -1. Example: x 4984 on a 7451 px map gives 3725, minus 540 on a 1080
                // px wide screen gives 3185.
                scrollToPosition((int) (width * (float) cities.get(location_city - 1).x / (float) 9968) - AppSettings.getScreenWidth() / 2, (int) (height * (float) cities.get(location_city - 1).y / (float) 5632) - AppSettings.getScreenHeight() / 2);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    private void addCityAvatar(final int width, final int height, final CircuitCity city, final JSONObject runData) {
        final CircuitAvatar avatar = new CircuitAvatar(ACCircuit.this);
        avatars.add(avatar);
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mMapParent.addView(avatar, layoutParams);

        // Stays invisible until the posted runnable sets its margins, so it is never seen at the
        // parent's top-left corner.
        avatar.setVisibility(View.INVISIBLE);
        avatar.bindCity(city, locationCity);
        // The avatar's measured size is known only after layout, so positioning waits for this
        // post; subtracting half the size centres the avatar on the city's scaled point.
        avatar.post(new Runnable() {
            @Override
            public void run() {
                layoutParams.leftMargin = (int) (width * (float) city.x / (float) 9968) - avatar.getMeasuredWidth() / 2;
                layoutParams.topMargin = (int) (height * (float) city.y / (float) 5632) - avatar.getMeasuredHeight() / 2;
                avatar.setLayoutParams(layoutParams);
                avatar.setVisibility(View.VISIBLE);
                // This 1-based position, compared with locationCity, picks one of three
                // behaviours: the location city scrolls into view with its tip shown, later cities
                // toggle their tips, and earlier cities open the ranking.
                final int cityIndex = cities.indexOf(city) + 1;
                // 如果是定位城市，默认显示tip，并且居中
                if (locationCity == cityIndex) {
                    smoothScrollToPosition(layoutParams.leftMargin - AppSettings.getScreenWidth() / 2 + avatar.getMeasuredWidth() / 2, layoutParams.topMargin - AppSettings.getScreenHeight() / 2 + avatar.getMeasuredHeight() / 2);
                    avatar.showCityTip(true, runData, cities, layoutParams.leftMargin, layoutParams.topMargin);
                    avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectCity(city);
                        }
                    });
                } else if (cityIndex > locationCity) {
                    avatar.showCityTip(false, runData, cities, layoutParams.leftMargin, layoutParams.topMargin);
                    avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (cityIndex > locationCity) {
                                avatar.toggleTip();
                                // Hides the tips of every later city except the tapped one;
                                // starting at idx locationCity skips the location city's avatar,
                                // which sits at index locationCity - 1.
                                for (int idx = locationCity; idx < avatars.size(); idx++) {
                                    int index = idx + 1;
                                    if (index != cityIndex) {
                                        avatars.get(idx).setTipVisible(false);
                                    }
                                }
                            }
                        }
                    });
                } else {
                    // 其余城市，点击下支持跳转到排名页面
                    avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectCity(city);
                        }
                    });
                }
            }
        });
    }

    private void applyRunData(final int width, final int height, JSONObject runData) {
        if (runData != null) {
            // Must be set before the avatars are added below, because each one compares its
            // position against it when its post runs.
            locationCity = runData.optInt("location_city");
            int runDayCount = runData.optInt("run_day_cnt");
            runData.optInt("my_ranking");
            runData.optInt("my_metre");

            for (final CircuitCity city : cities) {
                addCityAvatar(width, height, city, runData);
            }

            mTxtTitle.setText("第" + runDayCount + "" + "天");
        }
    }

    /**
     * Destroys any previous ranking controller before making a new one. It also records the city
     * in CircuitSession with a copy of the current location city, so that ACWorldRunDetail can
     * compare the two after a run.
     */
    private void selectCity(CircuitCity city) {
        if (rankingController != null) {
            rankingController.destroy();
        }
        rankingController = new RankingController(ACCircuit.this);
        city.currLocationCity = locationCity;
        CircuitSession.getInstance().currentCity = city;
        cityCode = city.cityCode;
        rankingController.loadRanking(true, city.cityCode);
        rankingController.setClickListener(ACCircuit.this);
    }

    private void smoothScrollToPosition(float x, float y) {
        mVScrollView.smoothScrollTo(0, (int) y);
        mHScrollView.smoothScrollTo((int) x, 0);
    }

    /**
     * On a success reply, the data object is cached under the key scrollToCurrentCity reads and is
     * then applied; a non-success reply or a parsing error adds no avatars.
     */
    private void loadMapData(final int width, final int height) {
        new YoyoApi(ACCircuit.this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (JsonUtil.isSuccess(response)) {
                    try {
                        JSONObject json = response.getJSONObject("data");
                        Session.getPreferenceStore().putString("SYS_CIRCUIT_MAP_DATA", json.toString());
                        applyRunData(width, height, json);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        }).getWorldHomeInfo();
    }

    /**
     * Returns whether the GPS location provider is enabled; onClick uses it to block the outdoor
     * run.
     */
    public final boolean isGpsEnabled(Context ctx) {
        LocationManager lm = (LocationManager) ctx
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps;
    }

    @Override
    public void onDialogClosed() {

    }

    @OnClick(R.id.btn_back)
    public void onBtnBack() {
        finish();
    }

    /**
     * Handles the world run buttons: indoor passes the selected city code, and outdoor needs GPS.
     * This screen finishes after any id, handled or not; the only exception is the early return
     * when GPS is off, which keeps it open with a toast.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.world_buttons_runIn:
                ToastNavigator.forwardToBridge(ACCircuit.this, new Intent(ACCircuit.this, ACRunIn.class).putExtra("tag", RunInPresenter.TAG_WORLD).putExtra("cityId", cityCode));
                break;

            case R.id.world_buttons_runOut:
                if (false == isGpsEnabled(ACCircuit.this)) {
                    ToastNavigator.makeToast(this, getResources().getString(R.string.run_out_gps_close));
                    return;
                }
                Intent intent = new Intent(ACCircuit.this, ACRunOut.class).putExtra("tag", RunOutPresenter.RUN_TYPE_WORLD);
                startActivity(intent);
                break;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so the no-title and fullscreen
        // settings come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_circuit);
        ButterKnife.bind(this);
        voicePlayer = new VoicePlayer(this.getApplicationContext());
        // cities must be loaded before setupMap, because the posted scroll and the avatars both
        // index into it.
        this.cities = Session.getCircuitCities();
        setupMap();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rankingController != null) {
            rankingController.destroy();
            rankingController = null;
        }
        mMap = null;
        if (mapBitmap != null) {
            mapBitmap.recycle();
            mapBitmap = null;
        }
        if (voicePlayer != null) {
            voicePlayer.release();
        }

        voicePlayer = null;
        System.gc();
        System.runFinalization();
    }
}
