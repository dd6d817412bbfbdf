/*
 * Shows one category of course cards in a cached, single-page list backed by the course API.
 * newInstance stores the category under "type", and onAttach copies it into cardType. cardType is
 * then the request's course id, the adapter's card type, part of the cache key, and the switch
 * that picks how clicks open. Clicks on "myCourse" cards go through openAction, and all others
 * through openTutorial. Every click is then logged as a Umeng event. Both ResultListener callbacks
 * simply request the list again.
 */
package com.evvotix.yoyo.module.tutorial.cardType.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.ResultListener;
import com.evvotix.yoyo.common.base.list.BaseFRList;
import com.evvotix.yoyo.common.base.list.FRAPIMode;
import com.evvotix.yoyo.common.base.list.adapter.BaseRecycleAdapter;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.common.util.ToastNavigator;
import com.evvotix.yoyo.module.circuit.ACCircuit;
import com.evvotix.yoyo.module.diet.pagestyle.ACDietWithPager;
import com.evvotix.yoyo.module.run.view.ACRunIn;
import com.evvotix.yoyo.module.run.view.ACRunOut;
import com.evvotix.yoyo.module.tutorial.cardType.adapter.CardListAdapter;
import com.evvotix.yoyo.module.tutorial.tutorialDetail.ACTutorialInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 教程分类和我参加的教程
 * <p>
 */
public class FRCardType extends BaseFRList<JSONObject> implements ResultListener {

    /**
     * Default used until onAttach reads the argument.
     */
    public String cardType = "run";

    public static FRCardType newInstance(String type) {
        FRCardType frCardType = new FRCardType();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        frCardType.setArguments(bundle);
        return frCardType;
    }

    @Override
    protected String getCourseId() {
        // The category string itself is sent as the course id.
        return cardType;
    }

    @Override
    protected FRAPIMode.ApiType getApiType() {
        return FRAPIMode.ApiType.API_COURSE;
    }

    @Override
    public void onSuccess() {
        requestData(false);
    }

    /**
     * card的统计
     *
     * @param jsonObject
     */
    public void trackCardClick(JSONObject jsonObject) {
        String action = JsonUtil.getString(jsonObject, "action");
        int courseId = JsonUtil.getInt(jsonObject, "id");
        String courseName = JsonUtil.getString(jsonObject, "title");
        Map<String, String> params = new HashMap<>();
        // Label is id and title joined by a colon, e.g. id 12 gives "12:" followed by the title.
        params.put("cardTitle", courseId + ":" + courseName);
        CommonUtils.logUmengEvent(getActivity(), "kapian_click", params);
    }

    @Override
    public void onFailure() {
        requestData(false);
    }

    /**
     * 点击来源是我的课程
     *
     * @param jsonObject
     */
    public void openAction(JSONObject jsonObject) {
        String action = JsonUtil.getString(jsonObject, "action");
        // A missing id is read through JsonUtil.getInt; its value for that case is decided there.
        int courseId = JsonUtil.getInt(jsonObject, "id");
        Intent intent = new Intent();
        // A null action throws a NullPointerException here. Unmatched actions open nothing.
        switch (action) {
            case "course":
                intent.setClass(getActivity(), ACTutorialInfo.class);
                // The detail page is the bundled course_detail.html asset.
                intent.setData(Uri.parse("file:///android_asset/course_detail.html"));
                intent.putExtra("courseId", courseId);
                // Cards in this list are passed as joined without reading their own join field.
                intent.putExtra("join", 1);
                break;
            case "inroom":
                intent.setClass(getActivity(), ACRunIn.class);
                break;
            case "outroom":
                // Outdoor runs need GPS; without it a toast shows and nothing opens.
                if (!CommonUtils.isGpsEnabled(getActivity())) {
                    ToastNavigator.makeToast(getActivity(),
                            getResources().getString(R.string.run_out_gps_close));
                    return;
                }
                intent.setClass(getActivity(), ACRunOut.class);
                break;
            case "world":
                intent.setClass(getActivity(), ACCircuit.class);
                break;
            case "meal":
                intent.setClass(getActivity(), ACDietWithPager.class);
                break;
            default:
                return;
        }
        // Course details open at once, while the other screens start only when
        // ToastNavigator.requireLogin, given the intent, returns true.
        if ("course".equals(action)) {
            startActivity(intent);
        } else {
            if (ToastNavigator.requireLogin(getActivity(), intent)) {
                startActivity(intent);
            }
        }
    }

    /**
     * 点击来源是其他
     *
     * @param jsonObject
     */
    public void openTutorial(JSONObject jsonObject) {
        String action = JsonUtil.getString(jsonObject, "action");
        // The id is read as a string and parsed below, so a non-numeric id throws
        // NumberFormatException.
        String courseId = JsonUtil.getString(jsonObject, "id");
        String title = JsonUtil.getString(jsonObject, "title");
        Intent intent = new Intent();
        int join = JsonUtil.getInt(jsonObject, "join");
        intent.setClass(getActivity(), ACTutorialInfo.class);
        intent.setData(Uri.parse("file:///android_asset/course_detail.html"));
        intent.putExtra("courseId", Integer.parseInt(courseId));
        intent.putExtra("action", action);
        // Like the adapter, only logged-in users pass their real join state.
        if (CommonUtils.isLoggedIn()) {
            intent.putExtra("join", join);
        } else {
            intent.putExtra("join", 0);
        }

        // Throws NullPointerException if the card has no action. For slim_sm the detail page opens
        // with NO_HISTORY and the hosting activity finishes, so back does not return to either.
        if (action.equals("slim_sm")) {
            intent.putExtra("title", title);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            getActivity().finish();
        } else {
            // Online, every other action opens the detail page. Offline, outroom and inroom skip
            // it and open the run screen directly, and any other action still opens the detail
            // page.
            if (CommonUtils.isNetworkConnected(getActivity())) {
                startActivity(intent);
            } else {
                if (action.equals("outroom")) {
                    //判断gps
                    if (!CommonUtils.isGpsEnabled(getActivity())) {
                        ToastNavigator.makeToast(getActivity(),
                                getResources().getString(R.string.run_out_gps_close));
                    } else {
                        // Offline, an outdoor run starts only when GPS is on; otherwise the same
                        // GPS toast as openAction shows.
                        startActivity(new Intent(getActivity(), ACRunOut.class));
                    }
                } else if (action.equals("inroom")) {
                    startActivity(new Intent(getActivity(), ACRunIn.class));
                } else {
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public BaseRecycleAdapter<JSONObject> createAdapter() {
        return new CardListAdapter(dataList, FRCardType.this, cardType);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs before onCreate and onViewCreated, so cardType is set before the adapter, cache key
        // and requests use it; a missing argument keeps "run".
        cardType = getArguments().getString("type", "run");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableCache();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Only one page is loaded; this is set before the base view setup runs.
        setHasMore(false);
        super.onViewCreated(view, savedInstanceState);
        requestData(false);
        // The adapter is used only after the base onViewCreated has run.
        adapter.setItemClickListener(new BaseRecycleAdapter.OnItemClickListener<JSONObject>() {
            @Override
            public void onItemClick(BaseRecycleAdapter<JSONObject> adapter, int position, JSONObject jsonObject) {
                if (cardType.equals("myCourse")) {
                    //开启我的课程界面
                    openAction(jsonObject);
                } else {
                    //打开其他界面
                    openTutorial(jsonObject);
                }
                //记录card点击的统计
                trackCardClick(jsonObject);
            }
        });
    }

    @Override
    public String getCacheKey() {
        // Appending the type and login state keeps separate entries, e.g. a key ending "runtrue"
        // versus "runfalse", because join flags shown differ by login.
        return super.getCacheKey() + cardType + CommonUtils.isLoggedIn();
    }
}
