/*
 * Shows the result of a run on the circuit: the user's avatar and name, the distance and time from
 * the RunRecord passed in the intent, the current and next station, progress toward the next city,
 * and a map of the current city. The city data comes from CircuitSession, where
 * ACCircuit.selectCity stored the picked city. When no city is set, the station names fall back to
 * blank or placeholder text and the map step is skipped. The title bar goes back to the circuit
 * map, the detail link opens the record tabs, and the trophy reloads the city ranking.
 */
package com.evvotix.yoyo.module.circuit;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.common.base.BaseAC;
import com.evvotix.yoyo.common.control.Avatar;
import com.evvotix.yoyo.common.control.LoadingDialog;
import com.evvotix.yoyo.common.control.runInHouse.RunInHouseMapView;
import com.evvotix.yoyo.common.model.CircuitCity;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.module.circuit.ranking.RankingController;
import com.evvotix.yoyo.module.mine.record.ACRecordTab;
import com.evvotix.yoyo.module.run.presenter.RunInPresenter;
import com.evvotix.yoyo.module.run.presenter.RunOutPresenter;

import java.util.ArrayList;
import java.util.List;

public class ACWorldRunDetail extends BaseAC {
    private static final String TAG = "ACWorldRunDetail";
    @Bind({R.id.title_bar_left_tv, R.id.world_user_head_nick,
            R.id.world_user_head_mileage, R.id.world_user_head_time,
            R.id.worild_progress_text, R.id.wrold_station_prev,
            R.id.wrold_station_next, R.id.worild_progress_text_all})
    List<TextView> txList;
    @Bind(R.id.world_user_head_pic)
    Avatar userPic;
    @Bind(R.id.map)
    RunInHouseMapView mapWrap;
    @Bind(R.id.wrold_run_progress)
    ProgressBar progressBar;
    @Bind(R.id.tv_warn)
    TextView mTextWarn;

    /**
     * Parcelable read from the record extra in showRecord and passed on to ACRecordTab by done.
     */
    RunRecord record = null;
    private RankingController rankingController;


    private void showRecord() {
        record = getIntent().getParcelableExtra("record");

        rankingController = new RankingController(ACWorldRunDetail.this);
        userPic.setImageUrl(AppSettings.getAvatar());
        txList.get(1).setText(AppSettings.getNickName());
        CircuitCity curr = CircuitSession.getInstance().currentCity;
        ArrayList<CircuitCity> cityList = Session.getCircuitCities();

        try {
            txList.get(2).setText(
                    CommonUtils.formatKm(Float.parseFloat(record.metre)));
        } catch (Exception e) {
            Logger.logException(e);
        }
        txList.get(3).setText(CommonUtils.formatTime(record.second));

        txList.get(5).setText(curr != null ? curr.cityName : "");
        // cityCode is used directly as a list index, so code 3 shows the entry at index 3; a code
        // at or above the list size shows the placeholder text instead.
        if (curr != null && curr.cityCode < cityList.size()) {
            CircuitCity next = cityList.get(curr.cityCode);
            txList.get(6).setText(next.cityName + "");
        } else {
            txList.get(6).setText("敬请期待");
        }
        if (CircuitSession.getInstance().runResult != null && !TextUtils.isEmpty(CircuitSession.getInstance().runResult.city_metre)) {
            double cityMetre = Double.parseDouble(CircuitSession.getInstance().runResult.city_metre);
            double nextDistance = curr != null ? curr.nextCityDistance : 0;
            // A positive value means the run has covered the distance to the next city, so the
            // shown distance is capped at it. With 12500 m run and 10000 m needed, the text is
            // built from 10 and 10.
            double because = cityMetre - nextDistance;
            String meters = because > 0 ? CommonUtils.formatDecimal("" + nextDistance / 1000) : CommonUtils.formatDecimal("" + cityMetre / 1000);
            txList.get(4).setText(meters + "/" + ((int) (nextDistance / 1000)) + "公里");
            // 进度条
            updateProgress(cityMetre, nextDistance);
        }
        showCityMap();
        // A rule of "0" shows the warning line and a one-button dialog explaining that this run is
        // not counted.
        if (!TextUtils.isEmpty(record.rule) && "0".equals(record.rule)) {
            mTextWarn.setVisibility(View.VISIBLE);
            LoadingDialog.showMessage(this, "系统检查到此次跑步数据异常,此次跑步记录不会被计入排行榜数据和开启城市地图的数据。",
                    null, null, "知道了",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });
        } else {
            mTextWarn.setVisibility(View.GONE);
        }
    }

    /**
     * Maps distance to a 0 to 100 bar: 3000 of 10000 m gives 0.3 and a progress of 30. A next
     * distance of 0 gives a half bar and swaps the ratio text for the total distance text.
     * Reaching or passing the distance gives a full bar.
     */
    private void updateProgress(double cityMetre, double nextDistance) {
        float progress = 0;
        if (nextDistance - cityMetre > 0) {
            progress = (float) (cityMetre / nextDistance);
        } else {
            if (nextDistance == 0) {
                progress = 0.5f;
                txList.get(4).setVisibility(View.GONE);
                txList.get(7).setVisibility(View.VISIBLE);
                txList.get(7)
                        .setText(
                                "您已经跑了"
                                        + CommonUtils.formatDecimal(""
                                        + cityMetre / 1000) + "公里");
            } else {
                progress = 1f;
            }

        }

        progressBar.setProgress(Math.round(progress * 100));
        CircuitCity city = CircuitSession.getInstance().currentCity;
        // Success is shown only for a full bar in the city the user is located in, using the
        // currLocationCity that ACCircuit.selectCity copied onto the city.
        if (progress == 1 && city != null && city.cityCode == city.currLocationCity) {
            rankingController.showSuccess();
        }
    }

    private void showCityMap() {
        if (CircuitSession.getInstance().currentCity != null) {
            mapWrap.isSelfShown();
            try {
                mapWrap.selectMapPosition(CircuitSession.getInstance().currentCity.cityCode);
            } catch (Exception e) {
                Logger.logException(e);
            }
            // Outdoor runs put the map at the top; indoor runs scroll it by the record's step
            // count, parsed from text.
            if (record.tag == RunOutPresenter.RUN_TYPE_WORLD) {// 室外跑
                mapWrap.scrollMapY(0);
            } else if (record.tag == RunInPresenter.TAG_WORLD) {// 室内跑
                mapWrap.scrollMapY(Integer.parseInt(record.step));
            }
        }
    }

    /**
     * The title bar opens the circuit map and closes this screen. The detail view keeps this
     * screen open and passes the record with flag 1 for outdoor or 2 for indoor runs, and no flag
     * for other tags.
     */
    @OnClick({R.id.title_bar_left_tv, R.id.world_run_detail})
    public void done(TextView tv) {
        switch (tv.getId()) {
            case R.id.title_bar_left_tv:
                startActivity(new Intent(ACWorldRunDetail.this, ACCircuit.class));
                finish();
                break;
            case R.id.world_run_detail:
                Intent intent = new Intent(ACWorldRunDetail.this,
                        ACRecordTab.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("record", record);
                intent.putExtras(bundle);
                if (record.tag == RunOutPresenter.RUN_TYPE_WORLD) {
                    intent.putExtra("flag", 1);
                } else {
                    if (record.tag == RunInPresenter.TAG_WORLD) {
                        intent.putExtra("flag", 2);
                    }
                }
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // showRecord reads the bound views, so binding must come first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_worild_detail);
        ButterKnife.bind(this);
        showRecord();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (rankingController != null) {
            rankingController.destroy();
            rankingController = null;
        }
        if (mapWrap != null) {
            mapWrap.release();
            mapWrap = null;
        }
        if (userPic != null) {
            userPic = null;
        }
        System.gc();
        System.runFinalization();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Loads the ranking of the city held in CircuitSession, using the controller made in
     * showRecord.
     */
    @OnClick(R.id.world_rank_trophy)
    public void rank(ImageView view) {
        rankingController.loadRanking(false, CircuitSession.getInstance().currentCity.cityCode);
    }

}
