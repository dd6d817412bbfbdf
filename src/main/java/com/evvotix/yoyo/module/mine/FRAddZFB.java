/*
 * Takes a ZFB account and name from the user and sends them to the server as a new or updated
 * binding. onCreateView inflates the form and sets up the title bar. A tap on ll_add_click reads
 * both fields and calls submitAccount, which validates them, builds a JSON body with the session
 * token and posts it. A successful reply shows FRCashMoeny in the purse container; other replies
 * show a message. The request is queued under TAG, and the title bar's left view pops the back
 * stack.
 */
package com.evvotix.yoyo.module.mine;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.base.BaseFR;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.FragmentUtil;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.ToastNavigator;
import com.evvotix.yoyo.common.util.http.JsonPostRequest;
import com.evvotix.yoyo.common.util.http.VolleyErrors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for entering a ZFB account and name. It must be hosted by ACMyPurse, because submitAccount
 * casts the activity to read bindType.
 */
public class FRAddZFB extends BaseFR {
    private static final String TAG = "FRAddZFB";
    @Bind(R.id.ll_add_click) LinearLayout ll_add_click;
    @Bind(R.id.et_zfb_name) EditText et_zfb_name;
    @Bind(R.id.et_zfb_account)EditText et_zfb_account;
    @Bind(R.id.title_bar_left_tv) TextView title_bar_left_tv;
    @Bind(R.id.title_bar_center_tv) TextView title_bar_center_tv;
    @Bind(R.id.title_bar_right_tv) TextView title_bar_right_tv;
    @Bind(R.id.title_bar_rl) RelativeLayout title_bar_rl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {

        View mView = mInflater.inflate(R.layout.fr_add_zhifubao_account, container,
                false);
        ButterKnife.bind(this, mView);

        title_bar_left_tv.setVisibility(View.VISIBLE);
        // The title joins two string resources with no separator, and its background is cleared so
        // only the text shows.
        title_bar_center_tv.setText(getResources().getString(R.string.add)+getResources().getString(R.string.zhifubao_account));
        title_bar_center_tv.setBackgroundResource(0);
        // INVISIBLE rather than GONE keeps the right view's space in the layout while hiding it.
        title_bar_right_tv.setVisibility(View.INVISIBLE);
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A bind reply that comes after the screen is left finds no activity, so it is cancelled.
        GlobalApplication.getInstance().cancelRequests(TAG);
    }
    @OnClick(R.id.ll_add_click)
    public void run(LinearLayout view) {
        // Text is passed exactly as typed, without trimming, so a field holding only spaces passes
        // the emptiness checks.
        String account = et_zfb_account.getText().toString();
        String name = et_zfb_name.getText().toString();
        submitAccount(account, name);

    }

    private void submitAccount(String account, String name) {
        // The account is checked before the name, so when both are empty only the account tip is
        // shown.
        if (TextUtils.isEmpty(account)) {
            ToastNavigator.showMessage(getActivity(), getResources().getString(R.string.add_acount_tip1));
            return ;
        }

        if (TextUtils.isEmpty(name)) {
            ToastNavigator.showMessage(getActivity(), getResources().getString(R.string.add_acount_tip2));
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", Session.getToken());
            jsonObject.put("bind_acc", account);
            jsonObject.put("bind_name", name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String urlPostfix;
        // bindType 0 adds a new binding, and any other value saves over an existing one. A host
        // that is not ACMyPurse throws ClassCastException here.
        if (((ACMyPurse) getActivity()).bindType == 0) {
            urlPostfix = "/UserBind/AddUserBind";
        } else {
            urlPostfix = "/UserBind/SaveUserBind";
        }
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // Nothing further happens when handleSessionError returns false.
                    if (CommonUtils.handleSessionError(getActivity(), jsonObject)) {
                        // optInt returns 0 when errno is missing or cannot be read as a number, so
                        // such a reply is handled like a success.
                        int errno = jsonObject.optInt("errno");
                        switch (errno) {
                            case 0:
                                String data = jsonObject.optString("data");
                                //修改成功
                                if ("true".equals(data)){
                                    FragmentUtil.replaceFragment(getActivity(), R.id.ll_my_purse, new FRCashMoeny(), true);
                                }
                                break;
                            default:
                                ToastNavigator.showMessage(getActivity(), jsonObject.optString("errmsg"));
                                break;
                        }
                    }
                } catch (Exception e) {
                    // Any exception thrown while handling the reply is logged under TAG and shown
                    // as the generic server error text.
                    Logger.error(TAG, e.toString());
                    ToastNavigator.showMessage(getActivity(), getResources().getString(R.string.http_error_server));
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network and HTTP failures are turned into a user-facing message by VolleyErrors.
                ToastNavigator.showMessage(getActivity(), VolleyErrors.getErrorMessage(volleyError));
            }
        };

        // The body goes through CommonUtils.addCommonParams and is posted to
        // AppSettings.baseUrlString joined with the chosen path, for example baseUrlString
        // followed by /UserBind/AddUserBind when bindType is 0.
        JsonPostRequest request = new JsonPostRequest(Request.Method.POST,
                AppSettings.baseUrlString + urlPostfix, CommonUtils.addCommonParams(jsonObject), listener, errorListener);
        // Queuing under TAG ties this request to the cancelRequests(TAG) call in onDestroy.
        GlobalApplication.getInstance().addToRequestQueue(request, TAG);
    }

    @OnClick(R.id.title_bar_left_tv)
    public void run(TextView view) {
        // Goes back to the previous back stack entry instead of finishing the hosting activity.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.popBackStack();
    }

}
