/*
 * Lets the user pick a body weight on a wheel and save it, shows the change since the previous
 * record, and passes the records to an embedded web page. onCreateView first fills the wheel from
 * the locally stored weight; loadWeightInfo then asks the server, and applyWeightInfo overwrites
 * the wheel, label and arrow and starts the web page with the reply. Scrolling the wheel updates
 * the shared weight field, and save posts it through saveWeight. A successful save updates the
 * arrow, the web page and the stored weight, and posts a RefreshEvent.
 */
package com.evvotix.yoyo.module.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseFR;
import com.evvotix.yoyo.common.control.CustomDialog;
import com.evvotix.yoyo.common.control.WheelViewWeight;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.ToastNavigator;
import com.evvotix.yoyo.common.util.http.JsonPostRequest;
import com.evvotix.yoyo.common.util.http.VolleyErrors;
import com.evvotix.yoyo.module.flashfit.events.RefreshEvent;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.hybrid.HybridWebController;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FRRecordFat_0 extends BaseFR {

    private static final String TAG = "FRRecordFat_0";
    //region view
    @Bind(R.id.icon_is_up)
    ImageView mIconIsUp;
    @Bind(R.id.txt_is_up)
    TextView mTxtIsUp;
    @Bind(R.id.txt_weight)
    TextView mTxtWeight;
    @Bind(R.id.webView)
    protected BridgeWebView mWebView;
    @Bind(R.id.wheelView)
    WheelViewWeight mWheelView;
    //endregion

    private MsgBR loginReceiver = new MsgBR();
    /**
     * Created only when the server's weight info arrives, so it stays null until then; saveWeight
     * and onDestroy both check for null.
     */
    private HybridWebController weightWeb;
/*
本页面的参数：

    mIconIsUp            标记箭头向上或者向下
    mTxtIsUp             互变或者浮动多少斤的参数
    mTxtWeight           当前体重数
    weight               传给wheelView的参数
    startWeight          起始体重
 */


    double weight;
    double startWeight;
    CustomDialog loadingDialog = null;

    /**
     * 格式化为一位小数
     */
    private String formatWeight(double weight) {
        // Rounds to at most one decimal with a US decimal point, then forces one decimal. For
        // example, 65.27 gives "65.3" and 65.0 gives "65", padded to "65.0"; exactly zero returns
        // "0" with no decimal.
        DecimalFormat decimalFormat;
        String p = "";

        if (weight == 0) {
            p = "0";
        } else {

            decimalFormat = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
            p = decimalFormat.format(weight);

            if (p.indexOf(".") == -1) {
                p = p + ".0";
            }
        }
        return p;
    }

    /**
     * 初始化webview
     *
     * @param data 数据
     */
    private void initWeightWeb(JSONObject data) {
        // Loads the bundled weight_record.html page into the bridge web view and sends it the
        // reply data, including the height added in loadWeightInfo, as its ready event.
        weightWeb = new HybridWebController(mWebView, "file:///android_asset/weight_record.html");
        weightWeb.sendReadyEvent(data);

    }


    /**
     * 保存体重数据
     */
    private void saveWeight(final double weight) {
        // Logs an analytics event for each save tap before the request is sent.
        CommonUtils.logUmengEvent(getActivity(), "tizhong_baocun");
        JSONObject params = new JSONObject();
        try {
            // The weight is sent as a string, for example 65.5 becomes "65.5"; a put failure is
            // ignored and the request still goes out.
            params.put("weight", weight + "");
        } catch (JSONException ignored) {
        }

        JsonPostRequest postRequest = new JsonPostRequest(Request.Method.POST, AppSettings.baseUrlString + "/UserInfo/setWeight",
                CommonUtils.addCommonParams(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            switch (response.optInt("errno")) {
                                case 0:
                                    // If data is missing, the calls below throw inside the try and
                                    // the error is only logged, so nothing on screen changes.
                                    JSONObject dataElement = response.optJSONObject("data");
                                    if (weightWeb != null) {
                                        weightWeb.callHandler("addWeightData", dataElement.toString(), null);
                                    }
                                    showIncrement(dataElement.optDouble("incr_weight"));
                                    // Uses the saved parameter, not the field, so the stored value
                                    // matches what was sent even if the wheel moved meanwhile;
                                    // initWheel reads it back next time.
                                    AppSettings.setWeight(formatWeight(weight));
                                    RefreshEvent event = new RefreshEvent(true);
                                    // Other screens listening on EventBus receive this
                                    // RefreshEvent and can reload after the new weight is saved.
                                    EventBus.getDefault().post(event);
                                    break;

                                default:
                                    ToastNavigator.showMessage(getActivity(), response.optString("errmsg"));
                                    break;
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, e.toString());
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastNavigator.showMessage(getActivity(), VolleyErrors.getErrorMessage(error));
                    }
                }
        );


        GlobalApplication.getInstance().addToRequestQueue(postRequest, TAG);
    }

    /**
     * 应用体重数据
     */
    private void applyWeightInfo(JSONObject data) {

        //初始化时候渲染的体重值
        weight = data.optDouble("weight");

        // A zero or missing weight falls back to 20, the lowest value the wheel offers, at index 0.
        if(Double.isNaN(weight) || weight==0){
            weight=20;
        }

        //装换一下
        double incr_weight = data.optDouble("incr_weight");

        //开始的体重
        startWeight = weight - incr_weight;

        //设置体重插件的位置
        int item = (int) (weight * 10 - 200);
        mWheelView.setSelection(item);
        mTxtWeight.setText(formatWeight(weight));

        //向上或者向下
        showIncrement(incr_weight);
        //为网页端传递
        initWeightWeb(data);
    }

    /**
     * 标记移动的方向
     */
    private void showIncrement(double incr_weight) {
        // A change from 0 up to just below 0.1 hides the bubble. Any other value shows it. For
        // example, -1.5 shows a down bubble and arrow with the text "1.5".
        boolean isUp = incr_weight > 0;
        View upView = (View) mIconIsUp.getParent();
        upView.setVisibility((incr_weight >= 0 && incr_weight < 0.1) ? View.INVISIBLE : View.VISIBLE);
        upView.setBackgroundResource(isUp ? R.mipmap.tztz_pop_up : R.mipmap.tztz_pop_down);
        mIconIsUp.setImageResource(isUp ? R.mipmap.icon_up : R.mipmap.icon_down);
        mTxtIsUp.setText(formatWeight(Math.abs(incr_weight)) + "");
    }

    /**
     * 请求体重信息
     */
    private void loadWeightInfo() {
        JsonPostRequest postRequest = new JsonPostRequest(Request.Method.POST, AppSettings.baseUrlString + "/UserInfo/getWeightInfo",
                CommonUtils.addCommonParams((JSONObject) null),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            switch (response.optInt("errno")) {
                                case 0:
                                    JSONObject dataElement = response.optJSONObject("data");
                                    // Adds the stored height divided by 100 to the data before it
                                    // goes to the web page; for example, 170 becomes "1.7".
                                    dataElement.put("height",(AppSettings.getHeight()/100f)+"");
                                    applyWeightInfo(dataElement);
                                    break;
                                default:
                                    ToastNavigator.showMessage(getActivity(), response.optString("errmsg"));
                                    break;
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, e.toString());
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastNavigator.showMessage(getActivity(), VolleyErrors.getErrorMessage(error));
                    }
                }
        );

        GlobalApplication.getInstance().addToRequestQueue(postRequest, TAG);
    }

    /**
     * 渲染体重插件数据
     */
    private void initWheel() {
        ArrayList<String> list = new ArrayList<>();
        // Builds 1810 labels, "200" through "2009", which the listener divides by ten into weights
        // from 20.0 to 200.9.
        for (int i = 0; i <= 1809; i++) {
            list.add((200 + i) + "");
        }
        // An empty stored weight parses as 0, and 0 falls back to 20, the first wheel item.
        weight = Double.parseDouble(TextUtils.isEmpty(AppSettings.getWeight()) ? "0" : AppSettings.getWeight());
        if (weight==0){
            weight=20;
        }
        int item = (int) (weight * 10 - 200);
        mWheelView.setSelection(item);

        mTxtWeight.setText(formatWeight(weight));
        mWheelView.setItems(list);
        mWheelView.setMinIndex(0);
        mWheelView.setMaxIndex(list.size() - 1);
        mWheelView.setOnWheelChangeListener(new WheelViewWeight.OnWheelChangeListener() {
            @Override
            public void onWheelSelected(WheelViewWeight wheel, int index) {
                // Turns the label at the index back into a weight; for example, index 455 holds
                // "655", giving 65.5.
                weight = Double.parseDouble((String) wheel.getItems().get(index)) * 0.1;
                mTxtWeight.setText(formatWeight(weight));
            }

            @Override
            public void onWheelScrolling(WheelViewWeight wheel, int index) {
                // Scrolling updates the field as the wheel moves, so a save mid-scroll sends the
                // value under the pointer.
                weight = Double.parseDouble((String) wheel.getItems().get(index)) * 0.1;
                mTxtWeight.setText(formatWeight(weight));

            }
        });
    }

    /********************************
     * 生命周期
     ********************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // fragment and not just its view.
        loginReceiver.register(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_record_fat_0, container, false);
        ButterKnife.bind(this, view);

        initWheel();
        // Runs after initWheel, so the server's weight replaces the locally stored one once the
        // reply arrives.
        loadWeightInfo();
        return view;
    }

    @Override
    public void onUserInvisible() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every pending request tagged with TAG, which covers both the load and the save
        // calls.
        GlobalApplication.getInstance().cancelRequests(TAG);
        if (loginReceiver != null)
            loginReceiver.unregister(getActivity());
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (weightWeb != null) {
            weightWeb.destroy();
            weightWeb = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * 保存体重数据
     */
    @OnClick(R.id.btn_save)
    protected void save(View button) {
        // Sends the weight field as it stands at tap time.
        saveWeight(weight);
    }

    // 登录广播
    public class MsgBR extends BroadcastReceiver {

        LocalBroadcastManager broadcastManager = null;

        /**
         * The manager is fetched once and reused, so register and unregister act on the same
         * instance.
         */
        private LocalBroadcastManager getBroadcastManager(Context ctx) {
            if (broadcastManager == null) {
                broadcastManager = LocalBroadcastManager.getInstance(ctx);
            }
            return broadcastManager;
        }

        public void register(Context context) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.evvotix.yoyo.action.LOGINED");
            getBroadcastManager(context).registerReceiver(this, intentFilter);
        }

        public void unregister(Context context) {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, and
            // that exception is swallowed here.
            try {
                getBroadcastManager(context).unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
            }

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null or empty action becomes "", so the equals check below cannot fail on a
            // missing action.
            String strAction = TextUtils.isEmpty(intent.getAction()) ? "" : intent.getAction();
            if (strAction.equals("com.evvotix.yoyo.action.LOGINED")) {
                onUserInvisible();
            }
        }
    }

}
