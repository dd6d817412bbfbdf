package com.evvotix.yoyo.module.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.base.BaseFR;
import com.evvotix.yoyo.common.model.PurseModel;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.FragmentUtil;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.ToastNavigator;
import com.evvotix.yoyo.common.util.http.JsonPostRequest;
import com.evvotix.yoyo.common.util.http.VolleyErrors;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FRCashMoeny extends BaseFR {

    @Bind(R.id.title_bar_left_tv)
    TextView title_bar_left_tv;
    @Bind(R.id.title_bar_center_tv)
    TextView title_bar_center_tv;

    @Bind(R.id.et_account)
    EditText et_account;
    @Bind(R.id.et_name)
    EditText et_name;
    @Bind(R.id.et_money)
    EditText et_money;

    private final static String TAG = "FRMyPurse";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fr_withdraw_money, container, false);
        ButterKnife.bind(this, v);
        title_bar_left_tv.setVisibility(View.VISIBLE);
        title_bar_center_tv.setBackgroundResource(0);
        title_bar_center_tv.setText(getResources().getString(R.string.apply_for_withdraw));
        loadBindInfo();
        return v;
    }

    @OnClick(R.id.title_bar_left_tv)
    public void run(TextView v) {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @OnClick(R.id.tv_update)
    public void click(TextView v) {
        Fragment add_account = new FRAddZFB();
        FragmentUtil.replaceFragment(getActivity(), R.id.ll_my_purse, add_account, true);
    }

    @OnClick(R.id.ll_cash_click)
    public void click(LinearLayout v) {
        String money = et_money.getText().toString();
        submitWithdraw(money);
    }

    /**
     * 获取已绑定的提现账户信息
     */
    private void loadBindInfo() {
        JSONObject jData = new JSONObject();
        try {
            jData.put("token", Session.getToken());
            jData.put("uid", AppSettings.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonPostRequest request = new JsonPostRequest(Request.Method.POST,
                AppSettings.baseUrlString + "/UserBind/UserBindInfo", CommonUtils.addCommonParams(jData),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (CommonUtils.handleSessionError(getActivity(), response)) {
                                switch (response.optInt("errno")) {
                                    case 0:
                                        JSONObject data = response.getJSONObject("data");
                                        Gson gson = new Gson();
                                        PurseModel spModel = gson.fromJson(data.toString(), PurseModel.class);
                                        fillAccount(spModel);
                                        break;
                                    default:
                                        ToastNavigator.showMessage(getActivity(),
                                                response.optString("errmsg"));
                                }
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, e.toString());
                            ToastNavigator.showMessage(getActivity(),
                                    getResources().getString(R.string.http_error_server));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastNavigator.showMessage(getActivity(),
                                VolleyErrors.getErrorMessage(error));
                    }
                });

        GlobalApplication.getInstance().addToRequestQueue(request, TAG);
    }

    private void fillAccount(PurseModel data) {
        et_account.setText(data.user_acc);
        et_name.setText(data.user_name);
    }

    /**
     * 提交提现请求
     *
     * @param money 用户申请提现的金额
     */
    private void submitWithdraw(String money) {
        if (TextUtils.isEmpty(money)) {
            ToastNavigator.showMessage(getActivity(), getResources().getString(R.string.add_acount_tip3));
            return;
        }
        double withdraw_money;
        try {
            double origin_money = Double.parseDouble(money);
            DecimalFormat df = new DecimalFormat("###.00", new DecimalFormatSymbols(Locale.US));
            withdraw_money = Double.parseDouble(df.format(origin_money));
        } catch (NumberFormatException e) {
            ToastNavigator.showMessage(getActivity(), getResources().getString(R.string.add_acount_tip3));
            return;
        }
        if (withdraw_money <= 0) {
            ToastNavigator.showMessage(getActivity(), getResources().getString(R.string.purse_cash_available_count_tips));
            return;
        }

        JSONObject jData = new JSONObject();
        try {
            jData.put("token", Session.getToken());
            jData.put("withdraw_amt", withdraw_money);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonPostRequest request = new JsonPostRequest(Request.Method.POST,
                AppSettings.baseUrlString + "/Balance/BalanceWithdraw", CommonUtils.addCommonParams(jData),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (CommonUtils.handleSessionError(getActivity(), response)) {
                                switch (response.optInt("errno")) {
                                    case 0:
                                        if (response.getBoolean("data"))//data返回true，申请提现成功
                                        {
                                            ToastNavigator.makeToast(getActivity(),
                                                    getResources().getString(R.string.purse_cash_result_ok));
                                            getActivity().finish();
                                        }
                                        break;
                                    default:
                                        ToastNavigator.showMessage(getActivity(),
                                                response.optString("errmsg"));
                                        break;
                                }

                            }
                        } catch (Exception e) {
                            Logger.error(TAG, e.toString());
                            ToastNavigator.showMessage(getActivity(),
                                    getResources().getString(R.string.http_error_server));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastNavigator.showMessage(getActivity(),
                                VolleyErrors.getErrorMessage(error));
                    }
                });

        GlobalApplication.getInstance().addToRequestQueue(request, TAG);
    }

}
