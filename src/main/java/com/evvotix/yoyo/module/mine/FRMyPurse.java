/*
 * Shows the wallet screen: balance, total withdrawn and coupon count, fetched from the server when
 * the view is created. onCreateView binds the views, sets up the title bar and calls loadBalance.
 * loadBalance posts a request, parses a successful reply into a PurseModel and hands it to
 * applyPurseModel, which fills the three texts and stores the bind state on the host ACMyPurse.
 * The cash row reads that stored value back to pick the next fragment. Requests carry TAG so
 * onDestroy can cancel them.
 */
package com.evvotix.yoyo.module.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包
 */
public class FRMyPurse extends BaseFR {

    @Bind(R.id.title_bar_left_tv)
    TextView title_bar_left_tv;
    @Bind(R.id.title_bar_center_tv)
    TextView title_bar_center_tv;
    @Bind(R.id.title_bar_right_tv)
    TextView title_bar_right_tv;
    @Bind(R.id.title_bar_rl)
    RelativeLayout title_bar_rl;
    @Bind(R.id.tv_balance)
    TextView tv_balance;        //余额
    @Bind(R.id.tv_total_cash)
    TextView tv_total_cash;     //累计提现
    @Bind(R.id.tv_gift_count)
    TextView tv_gift_count;     //卡券

    private static final String TAG = "FRMyPurse";

    /**
     * 加载余额信息
     */
    private void loadBalance(int type) {
        // The body holds the session token and user id; addCommonParams then adds the fields
        // shared by all requests before sending.
        JSONObject params = new JSONObject();
        try {
            params.put("token", Session.getToken());
            params.put("uid", AppSettings.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonPostRequest postRequest = new JsonPostRequest(Request.Method.POST, AppSettings.baseUrlString + "/Balance/GetBalanceInfo",
                CommonUtils.addCommonParams(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // handleSessionError decides whether this reply is processed at all;
                            // errno is read only when it returns true.
                            if (CommonUtils.handleSessionError(getActivity(), response)) {
                                switch (response.optInt("errno")) {
                                    case 0:
                                        // errno 0 means success. getJSONObject throws when data is
                                        // absent, and that lands in the catch below, which shows
                                        // the generic server-error toast.
                                        JSONObject jasonObjeToJson = response.getJSONObject("data");
                                        PurseModel purseModel = new Gson().fromJson(jasonObjeToJson.toString(), PurseModel.class);
                                        applyPurseModel(purseModel);
                                        break;

                                    default:
                                        // Any nonzero errno shows the server's own errmsg text and
                                        // leaves the screen values unchanged.
                                        ToastNavigator.showMessage(getActivity(), response.optString("errmsg"));
                                        break;
                                }
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, e.toString());
                            ToastNavigator.showMessage(getActivity(), getResources().getString(R.string.http_error_server));
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failures never reach onResponse; VolleyErrors turns them
                        // into a message for the toast.
                        ToastNavigator.showMessage(getActivity(), VolleyErrors.getErrorMessage(error));
                    }
                }
        );


        GlobalApplication.getInstance().addToRequestQueue(postRequest, TAG);

    }

    private void applyPurseModel(PurseModel model) {
        // An empty is_bind counts as "1". For example, is_bind "0" stores 0 on the host and ""
        // stores 1. The cast requires the fragment to be hosted by ACMyPurse.
        String bindType = "".equals(model.is_bind) ? "1" : model.is_bind;
        ((ACMyPurse) getActivity()).bindType = Integer.parseInt(bindType);
        // The three values are set as the strings the server sent, with no number formatting.
        tv_balance.setText(model.balance);
        tv_total_cash.setText(model.withdraw);
        tv_gift_count.setText(model.bonus_cnt);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_mypurse, container, false);
        ButterKnife.bind(this, view);

        title_bar_left_tv.setVisibility(View.VISIBLE);
        title_bar_center_tv.setText(getResources().getString(R.string.my_wallet));
        // Resource id 0 removes any background from the centre title.
        title_bar_center_tv.setBackgroundResource(0);
        title_bar_right_tv.setText(getResources().getString(R.string.balance_detail));
        loadBalance(1);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A balance reply that comes after the screen is left finds no activity, so it is cancelled.
        GlobalApplication.getInstance().cancelRequests(TAG);
    }

    @OnClick(R.id.title_bar_left_tv)
    public void run(TextView tv) {
        // Back in the title bar finishes the whole hosting activity, not only this fragment.
        getActivity().finish();
    }

    //余额记录界面
    @OnClick(R.id.title_bar_right_tv)
    public void rightBtn(TextView tv) {
        // The right title button opens the balance history screen as a separate activity.
        startActivity(new Intent(getActivity(), ACMyBalance.class));
    }

    //提现界面
    @OnClick(R.id.ll_cash_click)
    public void run(LinearLayout tv) {
        // bindType is the value applyPurseModel stored on the host. 0 opens FRAddZFB and 1 opens
        // FRCashMoeny. Any other value makes the tap do nothing.
        int bindType = ((ACMyPurse) getActivity()).bindType;
        //未绑定支付宝
        if (bindType == 0)
            FragmentUtil.replaceFragment(getActivity(), R.id.ll_my_purse, new FRAddZFB(), true);
            //已绑定支付宝
        else if (bindType == 1)
            FragmentUtil.replaceFragment(getActivity(), R.id.ll_my_purse, new FRCashMoeny(), true);
    }


}
