/*
 * Runs a fragment screen for a daily slim plan. It binds header views with ButterKnife in
 * onCreateView and loads today's meal content through YoyoApi. Subclasses turn the returned data
 * into views in bindHeroData and load the rest through loadHeroInfo and loadSlimInfo. Taps on meal
 * items reach the listener from createMealClickListener, which submits votes, opens sport actions
 * or starts other screens. score, slimIndex, heroId and planState are shared state that requests
 * and intents read. Once-per-day flags for the badge and the gift alert live in the "slim" shared
 * preferences.
 */
package com.evvotix.yoyo.module.flashfit.newslim;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseFRCompat;
import com.evvotix.yoyo.common.request.YoyoApi;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.common.util.LeanChatKeys;
import com.evvotix.yoyo.common.util.ToastNavigator;
import com.evvotix.yoyo.module.account.ACLogin;
import com.evvotix.yoyo.module.circuit.ACCircuit;
import com.evvotix.yoyo.module.flashfit.ACFlashFitTopList;
import com.evvotix.yoyo.module.flashfit.ACSmilSportAdd;
import com.evvotix.yoyo.module.flashfit.feed.ACFeedList;
import com.evvotix.yoyo.module.flashfit.feed.ACFeedVideoPlay;
import com.evvotix.yoyo.module.flashfit.presenter.ItemClickListener;
import com.evvotix.yoyo.module.flashfit.presenter.SlimMealPresenter;
import com.evvotix.yoyo.module.flashfit.report.ACSlimReport;
import com.evvotix.yoyo.module.flashfit.view.ReboundScrollView;
import com.evvotix.yoyo.module.mine.ACRecordFat;
import com.evvotix.yoyo.module.mine.moments.ACMomentsList;
import com.evvotix.yoyo.module.run.view.ACRunIn;
import com.evvotix.yoyo.module.run.view.ACRunOut;
import com.evvotix.yoyo.module.tutorial.cardType.ACCardType;
import com.evvotix.yoyo.module.tutorial.tutorialDetail.ACTutorialInfo;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class BaseFRSlimHero extends BaseFRCompat {

    /**
     * The last diamond score received. submitMealVote subtracts it from the new score to get the
     * gain it shows.
     */
    public int score;
    /**
     * slimIndex is sent with meal votes and passed to the add-sport screen.
     */
    public int slimIndex,slimDay; // / 当前瘦身第几天
    /**
     * Starts as an empty string. The feed list opens only after a subclass sets a non-empty id.
     */
    public String heroId="";
    /**
     * Only 1 and 2 are handled, in setPlanState. The value is also passed to the feed list as
     * "reset".
     */
    public int planState = 0;

    @Bind(R.id.tv_current_day)
    TextView tvCurrentDay;
    @Bind(R.id.ivMyAvatar)
    ImageView ivMyAvatar;
    @Bind(R.id.tvMyNickName)
    TextView tvMyNickName;
    @Bind(R.id.iv_weight)
    ImageView ivWeight;
    @Bind(R.id.tv_slim_weight)
    TextView tvSlimWeight;
    @Bind(R.id.ll_start_weight)
    LinearLayout llStartWeight;
    @Bind(R.id.tv_slim_score)
    TextView tvSlimScore;
    @Bind(R.id.ll_start_score)
    LinearLayout llStartScore;
    @Bind(R.id.view_unread)
    View viewUnread; // 订阅消息未读
    @Bind(R.id.ll_start_feed)
    LinearLayout llStartFeed;
    @Bind(R.id.ll_meal_content)
    LinearLayout llMealContent; // 今日瘦身餐

    @Bind(R.id.fr_feed_look)
    FrameLayout frFeedLook; // 查看资讯
    @Bind(R.id.rootview)
    FrameLayout rootview;
    @Bind(R.id.title)
    TextView title;
    @Bind(R.id.iv_show_menu)
    ImageView ivShowMenu;
    @Bind(R.id.iv_gift)
    ImageView ivGift;
    @Bind(R.id.ll_slim_content)
    LinearLayout llSlimContent; // 运动和今天关注
    @Bind(R.id.scrollView)
    ReboundScrollView scrollView;

    /**
     * May stay null. Callers check it before updating a meal's follow state.
     */
    public SlimMealPresenter mealPresenter;
    /**
     * Holds a popup only while one is live. The delayed dismissal sets it back to null.
     */
    PopupWindow followPopup;

    /**
     * Shows a popup in the middle of rootview and closes it one second later. Its width is a third
     * of the screen width, and its height is a fixed fraction of that width.
     */
    public void showDiamondPopup(int diamond, boolean isSuccess) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.f_slim_hero_follow_pop, null);
        TextView tvContent = (TextView) view.findViewById(R.id.message);

        float w = GlobalApplication.getInstance().getScreenWidth() / 3;
        // The popup and its text are set up only when there is no current popup. If one is still
        // showing, it is dismissed and then shown again.
        if (followPopup == null) {
            followPopup = new PopupWindow(view, (int) w, (int) (w * 0.79646015f));
            tvContent.setText("获得钻石");
            followPopup.setAnimationStyle(R.style.dialogSlimHeroFollowAnima);
        } else if (followPopup.isShowing()) {
            followPopup.dismiss();
        }
        followPopup.showAtLocation(rootview, Gravity.CENTER, 0, 0);

        // Each call schedules its own dismissal. Because the Runnable also nulls the field, the
        // next call builds a new popup.
        rootview.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (followPopup != null) {
                    followPopup.dismiss();
                    followPopup = null;
                }
            }
        }, 1000);
    }

    /**
     * Sends a meal vote for the current slimIndex. On success it refreshes the score. On a network
     * error it unchecks the radio button that was tapped.
     */
    public void submitMealVote(final View view, String type, String vote, String commentId, final boolean isPerfect) {
        // 投票
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (JsonUtil.isSuccess(response)) {
                    try {
                        JSONObject dataJson = response.getJSONObject("data");
                        int score = dataJson.optInt("score");
                        // The response can arrive after the fragment has left its activity or its
                        // views were unbound. Returning here keeps the popup and the score label
                        // from being touched then.
                        if (getActivity() == null || rootview == null) return;
                        if (isPerfect) {
                            // The gain is the new total minus the stored one. For example, a
                            // stored 120 and a returned 130 show 10. This must happen before
                            // setScore, which overwrites the stored value.
                            int incrementScore = score - BaseFRSlimHero.this.score;
                            showDiamondPopup(incrementScore, false);
                        }
                        setScore(score);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showJsonMessage(response);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showError(volleyError);
                // The instanceof check also excludes null. Unchecking makes the button stop
                // showing a vote the server never got.
                if (view != null && view instanceof RadioButton) {
                    RadioButton radioButton = (RadioButton) view;
                    radioButton.setChecked(false);
                }
            }
        };
        YoyoApi yoyoApi = new YoyoApi(getActivity(), listener, errorListener);
        yoyoApi.sendMealScore(slimIndex, type, vote, commentId);
    }

    /**
     * For example, 1 hides the feed entry, while 0 or 2 shows it. 2 also asks the user whether to
     * restart the plan.
     */
    public void setPlanState(int val) {
        planState = val;
        if (val == 1) {
            frFeedLook.setVisibility(View.GONE);
        } else {
            frFeedLook.setVisibility(View.VISIBLE);
        }

        if (val == 2) {
            // 重新开始
            showRestartDialog("好久没跟随本计划了,是否重新开始？");
        }
    }

    /**
     * 处理接口返回的 data 数据
     */
    public abstract void bindHeroData(JSONObject dataJson) throws JSONException;

    /**
     * The score is stored in either case. The label shows "-" for a logged-out user, and the
     * number otherwise.
     */
    public void setScore(int score) {
        if (isLoggedIn()) {
            this.score = score;
            tvSlimScore.setText(score + "");
        } else {
            this.score = score;
            tvSlimScore.setText("-");
        }
    }

    /**
     * The loading view is created lazily, and its retry repeats the same day. It is added only
     * while the container is empty, so meal content already shown stays visible during a refresh.
     * A successful response goes to the subclass's bindHeroData. A parse error, a failed status or
     * a network error all lead to showMealRetry.
     */
    public void loadMealContent(final String day) {
        if (loadingView == null) {
            loadingView = new LoadingContentView(getActivity());
            loadingView.setRetryListener(new LoadingContentView.OnRetryListener() {
                @Override
                public void onRetry() {
                    loadMealContent(day);
                }
            });
        }
        if (llMealContent.getChildCount() <= 0) {
            llMealContent.addView(loadingView);
            loadingView.showLoading();
        }

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (JsonUtil.isSuccess(response)) {
                    try {
                        JSONObject dataJson = response.getJSONObject("data");
                        bindHeroData(dataJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showMealRetry();
                    }
                } else {
                    showMealRetry();
                    showJsonMessage(response);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showMealRetry();
            }
        };
        YoyoApi yoyoApi = new YoyoApi(getActivity(), listener, errorListener);
        yoyoApi.getTodaySMInfo(day);
    }

    /**
     * Opens the screen named by the item's action. "outroom", "inroom" and "world" need a login,
     * and "outroom" also needs GPS. "course" needs a course id. Any other action returns without
     * starting anything or logging.
     */
    public void openSportAction(JSONObject jsonObject) {
        String courseId = JsonUtil.getString(jsonObject, "course_id");
        String action = JsonUtil.getString(jsonObject, "action");
        String title = JsonUtil.getStringOrDefault(jsonObject, "title", "闪瘦侠运动");
        Intent intent = new Intent();
        switch (action) {
            case "outroom":
                if (!ToastNavigator.checkLogin(getActivity()))
                    return;
                if (!CommonUtils.isGpsEnabled(getActivity())) {
                    ToastNavigator.makeToast(getActivity(), getResources().getString(R.string.run_out_gps_close));
                    return;
                }
                intent.setClass(getActivity(), ACRunOut.class);
                break;
            case "inroom":
                if (!ToastNavigator.checkLogin(getActivity()))
                    return;
                intent.setClass(getActivity(), ACRunIn.class);
                break;
            case "world":
                if (!ToastNavigator.checkLogin(getActivity()))
                    return;
                intent.setClass(getActivity(), ACCircuit.class);
                break;
            case "course":
                if (TextUtils.isEmpty(courseId)) {
                    showToastIfAttached("课程数据错误");
                    return;
                }
                intent.setClass(getActivity(), ACTutorialInfo.class);
                intent.setData(Uri.parse("file:///android_asset/" + "course_detail" + ".html"));
                // The id must be numeric text. Integer.parseInt throws NumberFormatException on
                // anything else.
                intent.putExtra("courseId", Integer.parseInt(courseId));
                intent.putExtra("join", 0);
                intent.putExtra("is_slim_sm", true);
                break;
            default:
                return;
        }
        startActivity(intent);
        // The click event is logged only after an activity was started, so returns on the branches
        // above log nothing.
        Map<String, String> clickEvent = new HashMap<>();
        clickEvent.put("cardTitle", courseId + ":" + title);
        CommonUtils.logUmengEvent(getActivity(), "xia_sports_click", clickEvent);
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. Only the positive one calls
     * restartPlan.
     */
    public void showRestartDialog(String msg) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("重新开始");
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                restartPlan();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    public LoadingContentView loadingView = null;

    /**
     * An empty day asks the server for its default day, as restartPlan and the retry button both
     * do.
     */
    public void refreshMeals() {
        loadMealContent("");
    }

    /**
     * Replaces the loading view with a new one whose retry calls refreshMeals. After this, later
     * retries load with an empty day, not with the day first passed to loadMealContent.
     */
    public void showMealRetry() {
        // Skipped once the fragment has no activity, since a LoadingContentView needs a Context.
        if (getActivity() != null)
            try {
                loadingView = new LoadingContentView(getActivity());
                loadingView.setRetryListener(new LoadingContentView.OnRetryListener() {
                    @Override
                    public void onRetry() {
                        refreshMeals();
                    }
                });
                llMealContent.removeAllViews();
                llMealContent.addView(loadingView);
                loadingView.showRetry();
            } catch (Exception e) {

            }
    }

    public abstract void loadHeroInfo();

    public abstract void loadSlimInfo();

    /**
     * The meal container is cleared first. That makes the empty-container check in loadMealContent
     * show the loading view again for the refresh after a reset.
     */
    public void restartPlan() {
        llMealContent.removeAllViews();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (JsonUtil.isSuccess(response)) {
                    // Scrolls back to the top so the restarted plan is seen from its start.
                    scrollView.scrollTo(0, 0);
                    refreshMeals();
                } else {
                    showToastIfAttached("重新开始失败");
                    showMealRetry();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showError(volleyError);
                showMealRetry();
            }
        };
        YoyoApi yoyoApi = new YoyoApi(getActivity(), listener, errorListener);
        yoyoApi.resetSlimSM();
    }

    /**
     * Builds the listener for meal and plan items. onAction handles vote radio buttons and onClick
     * routes other taps by view id. The data object is the item's JSON and params holds extra
     * values from the caller.
     */
    public ItemClickListener createMealClickListener() {
        return new ItemClickListener() {
            @Override
            public void onAction(View v, boolean isCheck, JSONObject data, Object... params) {
                super.onAction(v, isCheck, data, params);
                if (isCheck) {
                    // A logged-out user's check is undone at once, so no vote appears selected.
                    if (!ToastNavigator.checkLogin(getActivity())) {
                        RadioButton radioButton = (RadioButton) v;
                        radioButton.setChecked(false);
                    } else {
                        // params[0] is the meal type, such as "breakfast" or "lunch".
                        String type = (String) params[0];
                        String vote;
                        String commendId = JsonUtil.getString(data, "comment_id");
                        boolean isPerfect;
                        // Only the "more" button counts as not perfect. Every other checked button
                        // votes "perfect" and can trigger the diamond popup.
                        if (v.getId() == R.id.rb_meal_more) {
                            vote = "more";
                            isPerfect = false;
                        } else {
                            vote = "perfect";
                            isPerfect = true;
                        }
                        // The presenter shows the follow state before the server answers. If the
                        // request fails, only the radio button is unchecked again.
                        if (mealPresenter != null) {
                            mealPresenter.updateFollowState(params[0].toString(), data, isPerfect);
                        }

                        // 投票
                        submitMealVote(v, type, vote, commendId, isPerfect);

                        // 友盟事件
                        if (type.equals("breakfast")) {
                            // The event name depends on the meal type and the vote. Any type other
                            // than breakfast or lunch is logged with the third pair of names.
                            if (isPerfect) {
                                logEvent("xia_zaocan_wanmei");
                            } else {
                                logEvent("xia_zaocan_duole");
                            }
                        } else if (type.equals("lunch")) {
                            if (isPerfect) {
                                logEvent("xia_wucan_wanmei");
                            } else {
                                logEvent("xia_wucan_duole");
                            }
                        } else {
                            if (isPerfect) {
                                logEvent("xia_wancan_wanmei");
                            } else {
                                logEvent("xia_wancan_duole");
                            }
                        }
                    }

                }
            }

            @Override
            public void onClick(View v, JSONObject data, Object... params) {
                super.onClick(v, data, params);
                if (v.getId() == R.id.tv_status || v.getId() == R.id.sys_sports_clickview) {
                    openSportAction(data);
                } else if (v.getId() == R.id.iv_newslim_icon) {
                    Intent intent;
                    try {
                        // Reads the uid from the nested hero_info object and opens that member's
                        // moments. If the object is missing, the JSONException is caught and
                        // nothing opens.
                        JSONObject object = data.getJSONObject("hero_info");
                        String uid = object.optString("uid");
                        intent = new Intent(getActivity(), ACMomentsList.class);
                        intent.putExtra(LeanChatKeys.MEMBER_USERID_KEY, uid);
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // 选择其他运动
                else if (v.getId() == R.id.iv_chose_sports) {
                    if (ToastNavigator.checkLogin(getActivity())) {
                        startActivity(new Intent(getActivity(), ACSmilSportAdd.class)
                                .putExtra("hero_id", heroId + "")
                                .putExtra("slim_index", slimIndex + "")
                                .putExtra("is_newsm", true));
                        logEvent("xia_qitayundong");
                    }
                } else if (v.getId() == R.id.ll_top_click || v.getId() == R.id.tv_newslim_comment) {
                    Intent intent = new Intent(getActivity(), ACSlimDetail.class);
                    intent.putExtra("comment_id", data.optString("comment_id"));
                    if (v.getId() == R.id.ll_top_click)
                        logEvent("xia_miaoshu");
                    else
                        logEvent("xia_pinglun");
                    startActivity(intent);
                } else if (v.getId() == R.id.bt_rest) {
                    if (ToastNavigator.checkLogin(getActivity())) {
                        // optInt returns 0 when slim_summary is missing. So an item with no
                        // summary offers a restart, and any non-zero value opens the report for
                        // run_id.
                        if (data.optInt("slim_summary") == 0) {
                            showRestartDialog("立即重新开始此瘦身计划?");
                        } else {
                            String runId = data.optString("run_id");
                            Intent intent = new Intent(getActivity(), ACSlimReport.class);
                            intent.putExtra("run_id", runId);
                            startActivity(intent);
                        }
                    }
                }
                // 打开视频
                else if (v.getId() == R.id.fm_slim_video_view) {
                    Intent intent = new Intent(getActivity(), ACFeedVideoPlay.class);
                    intent.putExtra("video_url", data.optString("url"));
                    intent.putExtra("thumb_url", data.optString("thumb"));
                    startActivity(intent);
                }
                // 打开其他瘦身方案
                else if (v.getId() == R.id.bt_other_slim) {
                    if (ToastNavigator.checkLogin(getActivity())) {
                        Intent intent = new Intent(getActivity(), ACCardType.class);
                        startActivity(intent);
                    }
                }
            }
        };
    }

    /**
     * Shared handler for the three header layouts, bound through ButterKnife's ViewBinder. Only
     * the weight entry and the feed entry have a guard.
     */
    @OnClick({R.id.ll_start_weight, R.id.ll_start_score, R.id.ll_start_feed})
    public void onControl(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            // 输入体重
            case R.id.ll_start_weight:
                intent.setClass(getActivity(), ACRecordFat.class);
                CommonUtils.logUmengPage(getActivity(), "xia_tizhong");
                // When isLoggedIn is false, the login screen opens instead of ACRecordFat.
                if (!CommonUtils.isLoggedIn()) {
                    startActivity(new Intent(getActivity(), ACLogin.class));
                } else {
                    startActivity(intent);
                }
                break;
            // 凶钻榜
            case R.id.ll_start_score:
                // The ranking screen opens without a login check. It gets the hero id and the
                // route "TodayRank".
                intent.setClass(getActivity(), ACFlashFitTopList.class);
                intent.putExtra("hero_id", heroId);
                intent.putExtra("route", "TodayRank");
                CommonUtils.logUmengPage(getActivity(), "xia_zuanshi");
                startActivity(intent);
                break;
            // 查看资讯
            case R.id.ll_start_feed:
                // With no hero id yet, the tap does nothing.
                if (!TextUtils.isEmpty(heroId)) {
                    intent.setClass(getActivity(), ACFeedList.class);
                    intent.putExtra("hero_id", heroId);
                    intent.putExtra("reset", planState);
                    CommonUtils.logUmengPage(getActivity(), "xia_dingquan");
                    // Marks the badge read before opening the feed, so shouldShowBadge returns
                    // false for the rest of that day of the month.
                    markBadgeRead();
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fr_slim_hero, container, false);
        // Binding must follow inflation. Every bound field is null until then, and is null again
        // after onDestroyView.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    public SharedPreferences getSlimPreferences() {
        // All once-per-day flags below share this private "slim" file.
        return GlobalApplication.getInstance().getSharedPreferences("slim", Context.MODE_PRIVATE);
    }

    /**
     * Compares the stored day of the month with today's, and -1 means never marked. For example,
     * marked on the 5th and checked on the 5th gives false, while on the 6th it gives true. A mark
     * from the same day number in an earlier month also gives false.
     */
    public boolean shouldShowBadge() {
        SharedPreferences sharedPreferences = getSlimPreferences();
        if (sharedPreferences != null) {
            Calendar calendar = Calendar.getInstance();
            int day = calendar.get(Calendar.DATE);
            int markDay = sharedPreferences.getInt("isReadBadge", -1);
            if (markDay == -1 || markDay != day) {
                return true;
            }
        }
        return false;
    }


    public void markBadgeRead() {
        SharedPreferences sharedPreferences = getSlimPreferences();
        if (sharedPreferences != null) {
            Calendar calendar = Calendar.getInstance();
            int day = calendar.get(Calendar.DATE);
            // commit writes synchronously, so the flag is saved before the feed screen starts.
            sharedPreferences.edit().putInt("isReadBadge", day).commit();
        }
    }

    /**
     * Uses the same day-of-the-month rule as shouldShowBadge, with its own key, so the two flags
     * are independent.
     */
    public boolean shouldShowGiftAlert() {
        SharedPreferences sharedPreferences = getSlimPreferences();
        if (sharedPreferences != null) {
            Calendar calendar = Calendar.getInstance();
            int day = calendar.get(Calendar.DATE);
            int lastDay = sharedPreferences.getInt("isNeedAlertGift", -1);
            if (lastDay == -1 || lastDay != day) {
                return true;
            }
        }
        return false;
    }

    public void markGiftAlertRead() {
        SharedPreferences sharedPreferences = getSlimPreferences();
        if (sharedPreferences != null) {
            Calendar calendar = Calendar.getInstance();
            int day = calendar.get(Calendar.DATE);
            sharedPreferences.edit().putInt("isNeedAlertGift", day).commit();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields after the view hierarchy is gone. Network callbacks that arrive
        // later find them null.
        ButterKnife.unbind(this);
    }
}
