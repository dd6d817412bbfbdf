package com.evvotix.yoyo.module.mine.record;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.base.BaseFR;
import com.evvotix.yoyo.common.control.runInHouse.RunInHouseMapView;
import com.evvotix.yoyo.common.model.RunRecord;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.ToastNavigator;
import com.evvotix.yoyo.common.util.http.JsonPostRequest;
import com.evvotix.yoyo.common.util.http.VolleyErrors;
import com.evvotix.yoyo.module.run.presenter.RunInPresenter;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Indoor-run detail screen. It reads the record and user from the hosting ACRecordTab, so it only
 * works attached to that activity.
 */
public class FRRecordInRoom extends BaseFR implements View.OnClickListener {
    public static String tabName = FRRecordInRoom.class.getSimpleName();
    RunInHouseMapView mapView;
    TextView timeView;
    TextView secondView;
    TextView speedView;
    TextView calView;
    TextView distanceView;
    TextView warnView;
    TextView fixDistanceView;
    LinearLayout selectDistanceLayout;
    NumberPicker integerPicker;
    NumberPicker decimalPicker;
    NumberPicker unitPicker;
    TextView cancelButton;
    TextView okButton;
    RunRecord record = null;

    /**
     * Builds the kilometre choices from max(0, distance-3) up to distance+2. For example, 5 gives
     * 2 to 7, and 1 gives 0 to 3.
     */
    private ArrayList<String> buildIntegerValues(int distance) {
        ArrayList<String> values = new ArrayList<String>();
        int start = 0;
        if (distance > 3) {
            start = distance - 3;
        }
        int end = distance + 3;
        for (int i = start; i < end; i++) {
            values.add(String.valueOf(i));
        }
        return values;
    }

    private void bindRecord(RunRecord record) {

        try {
            // Map type 4 with a city id selects a position by city. Otherwise the map is loaded by
            // mapid, or 0 when mapid is blank. A non-numeric value throws into the catch, which
            // skips the map and avatar but lets the rest of the binding run.
            if (mapView.isSelfShown()) {
                if (Integer.parseInt(record.maptype) == RunInPresenter.TAG_WORLD && !TextUtils.isEmpty(record.cityId)) {
                    mapView.selectMapPosition(Integer.parseInt(record.cityId));
                } else {
                    if (!TextUtils.isEmpty(record.mapid)) {
                        mapView.loadMap(Integer.parseInt(record.mapid));
                    } else {
                        mapView.loadMap(0);
                    }
                }
            }
            ACRecordTab acRecordTab = (ACRecordTab)getActivity();
            if (acRecordTab.user != null && !TextUtils.isEmpty(acRecordTab.user.avatar)) {
                mapView.getSelfAvatar().setOwnerAvatarImage(acRecordTab.user.avatar, R.id.avatar_map_marker_userface);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // endtime is multiplied by 1000 before formatting, turning a seconds value into
        // milliseconds.
        timeView.setText(CommonUtils.formatTimestamp(1000 * Long.parseLong(record.endtime) + ""));
        secondView.setText(CommonUtils.formatTime(record.second));

        String calData = record.cal + this.getResources().getString(R.string.big_cal);
        SpannableString spl = new SpannableString(calData);
        // The span always covers exactly the last two characters of the text.
        spl.setSpan(new RelativeSizeSpan(0.7f), spl.length() - 2, spl.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        calView.setText(spl);

        // record.step must parse as an int. This is outside the try, so a blank value throws.
        int steps = Integer.parseInt(record.step);
        float distance = 0.0f;
        // The step-based distance is only computed for a positive step count and is treated as
        // metres below.
        if (steps > 0) {
            distance = CommonUtils.stepsToMetres(steps);
        }
        DecimalFormat format = new DecimalFormat("##0.00");
        // record types 2 and 4 show an approximate distance
        String prefix = "";
        if (((ACRecordTab) getActivity()).recordType == 2 || ((ACRecordTab) getActivity()).recordType == 4) {
            prefix = "\u2248";
        }
        String distanceText = prefix + format.format(distance / 1000);
        // A non-empty, non-zero metre from the server overrides the step estimate. For example,
        // "2500" shows as 2.50.
        if (!TextUtils.isEmpty(record.metre) && !"0".equals(record.metre)){
        	distanceText = prefix + format.format(Double.parseDouble(record.metre) / 1000);
        }
        distanceView.setText(distanceText);

        // For example, 1800 seconds gives 0.5 hours. The speed uses the step-based distance even
        // when metre overrides the displayed value.
        double hours = record.second / 3600;
        if (hours > 0) {
            String fastPaceText = CommonUtils
                    .formatDecimal((distance / 1000) / hours + "")
                    + this.getResources().getString(R.string.km_hour);
            SpannableString spl2 = new SpannableString(fastPaceText);
            // The span covers the last five characters of the speed text.
            spl2.setSpan(new RelativeSizeSpan(0.7f), spl2.length() - 5, spl2.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            speedView.setText(spl2);
        }

        mapView.scrollMapY(steps);

        // Calibration is offered only when maptype is "2" and the record type is 2.
        if (!TextUtils.isEmpty(record.maptype) && "2".equals(record.maptype) && ((ACRecordTab) getActivity()).recordType == 2) {
            fixDistanceView.setVisibility(View.VISIBLE);
            fixDistanceView.setOnClickListener(this);
        } else {
            fixDistanceView.setVisibility(View.GONE);
        }
        // The warning appears only when rule is exactly "0".
        if (!TextUtils.isEmpty(record.rule) && "0".equals(record.rule)) {
            warnView.setVisibility(View.VISIBLE);
        } else {
            warnView.setVisibility(View.GONE);
        }

    }

    private String[] buildDecimalArray() {
        String[] values = new String[100];
        for (int i = 0; i < 100; i++) {
            if (i < 10) {
                values[i] = ".0" + String.valueOf(i);
            } else {
                values[i] = "." + String.valueOf(i);
            }
        }
        return values;
    }

    /**
     * Yields ".00" to ".99", zero-padded below ten. For example, 7 gives ".07".
     */
    private ArrayList<String> buildDecimalList() {
        ArrayList<String> values = new ArrayList<String>();
        for (int i = 0; i < 100; i++) {
            if (i < 10) {
                values.add(".0" + String.valueOf(i));
            } else {
                values.add("." + String.valueOf(i));
            }
        }
        return values;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_fix_distance:
                selectDistanceLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_cancle_run_in:
                selectDistanceLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_ok_run_in:
                selectDistanceLayout.setVisibility(View.GONE);
                fixDistanceView.setVisibility(View.GONE);
                // Picker values are indexes into the displayed strings. For example, "5" + ".25"
                // becomes 5.25 km, which is 5250 m.
                String distance = integerPicker.getDisplayedValues()[integerPicker.getValue()];
                String decimal = decimalPicker.getDisplayedValues()[decimalPicker.getValue()];
                double fmetre = Double.parseDouble(distance + decimal) * 1000;
                // Choosing 0 plus .00 gives zero metres, which is rejected before anything is
                // stored.
                if (fmetre == 0) {
                    ToastNavigator.makeToast("校准的距离不能为0,请重试");
                    break;
                }
                distanceView.setText(distance + decimal);
                // 更新record详情，更新远程数据库
                record.metre = (int) (fmetre) + "";
                // The record is always updated locally, but the server update only runs when there
                // is an id.
                if (!TextUtils.isEmpty(record.id)) {
                    updateDistance(record.id, record.metre);
                }
                break;

            default:
                break;
        }

    }

    private final static String TAG = "FRRecordInRoom";

    /**
     * The request is queued under TAG, and onDestroy cancels everything under that tag.
     */
    private void updateDistance(String id, String metre) {
        JSONObject param = new JSONObject();
        try {
            param.put("token", Session.getToken());
            param.put("metre", metre);
            param.put("run_id", id);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonPostRequest request = new JsonPostRequest(Request.Method.POST,
                AppSettings.baseUrlString + "/runInfo/updateDsitanceById", CommonUtils.addCommonParams(param),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        try {
                            if (CommonUtils.handleSessionError(getActivity(), json)) {
                                int code = json.optInt("errno");
                                switch (code) {
                                    case 0:
                                        ToastNavigator.makeToast(getActivity(), getResources()
                                                .getString(R.string.run_correct_ok));
                                        break;
                                    default:
                                        ToastNavigator.showMessage(getActivity(),
                                                getResources().getString(R.string.http_error_server));

                                        break;
                                }
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, e.toString());
                            ToastNavigator.showMessage(getActivity(),
                                    getResources().getString(R.string.http_error_server));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                ToastNavigator.showMessage(getActivity(), VolleyErrors.getErrorMessage(arg0));
            }
        });
        GlobalApplication.getInstance().addToRequestQueue(request, TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_record_runin, null);
        mapView = (RunInHouseMapView) view.findViewById(R.id.map);
        timeView = (TextView) view.findViewById(R.id.tv_time);//time
        secondView = (TextView) view.findViewById(R.id.tv_second);//second
        speedView = (TextView) view.findViewById(R.id.tv_speed);//speed
        calView = (TextView) view.findViewById(R.id.tv_cal);//CAL
        distanceView = (TextView) view.findViewById(R.id.tv_total_distance);//distance
        warnView = (TextView) view.findViewById(R.id.tv_warn);

        fixDistanceView = (TextView) view.findViewById(R.id.tv_fix_distance);//校准distance
        fixDistanceView.setVisibility(View.GONE);
        selectDistanceLayout = (LinearLayout) view.findViewById(R.id.rl_run_in_select_distance);
        selectDistanceLayout.setVisibility(View.GONE);
        cancelButton = (TextView) view.findViewById(R.id.tv_cancle_run_in);
        okButton = (TextView) view.findViewById(R.id.tv_ok_run_in);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        integerPicker = (NumberPicker) view.findViewById(R.id.numberPicker1);
        decimalPicker = (NumberPicker) view.findViewById(R.id.numberPicker2);
        unitPicker = (NumberPicker) view.findViewById(R.id.numberPicker3);

        record = ((ACRecordTab) getActivity()).runRecord;
        bindRecord(record);

        // A blank record.metre counts as 0, otherwise it must parse as a number. The window is centred on whole kilometres, so 5250
        // m gives 5 and choices 2 to 7. Index 0, the lowest choice, is preselected.
        ArrayList<String> integerList = buildIntegerValues(TextUtils.isEmpty(record.metre) ? 0 : (int) (Float.parseFloat(record.metre) / 1000));

        String[] integerValues = (String[]) integerList.toArray(new String[integerList.size()]);
        integerPicker.setDisplayedValues(integerValues);
        integerPicker.setMinValue(0);
        integerPicker.setMaxValue(integerValues.length - 1);
        integerPicker.setValue(0);
        // Blocking descendant focus keeps the picker's text field from taking keyboard input, so
        // values can only be scrolled.
        integerPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        ArrayList<String> decimalList = buildDecimalList();
        String[] decimalValues = (String[]) decimalList.toArray(new String[decimalList.size()]);
        decimalPicker.setDisplayedValues(decimalValues);
        decimalPicker.setMinValue(0);
        decimalPicker.setMaxValue(decimalValues.length - 1);
        decimalPicker.setValue(0);
        decimalPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        ArrayList<String> unitList = new ArrayList<>();
        // The blank first entry lets value 1 show the kilometre label. The picker is disabled, so
        // the unit stays fixed.
        unitList.add("");//给个占位符
        unitList.add(getResources().getString(R.string.kilometer));//千米
        String[] unitValues = (String[]) unitList.toArray(new String[unitList.size()]);
        unitPicker.setDisplayedValues(unitValues);
        unitPicker.setMinValue(0);
        unitPicker.setMaxValue(unitValues.length - 1);
        unitPicker.setValue(1);
        unitPicker.setEnabled(false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GlobalApplication.getInstance().cancelRequests(TAG);
        selectDistanceLayout = null;
        record = null;
        integerPicker = null;
        decimalPicker = null;
        unitPicker = null;

    }
}
