/*
 * Shows one course's detail page in a bridged web view loaded from the app's bundled
 * course_detail.html and lets the user join, quit or start that course. DetailPresenter loads the
 * course JSON and reports back through the DetailView methods here, such as renderHeader,
 * openCourse, showCourseJoined, showCourseQuit and showJoinError. The presenter keeps the current
 * course in controller.course, which the click handlers and the join and quit callbacks read and
 * update. For video courses, openCourse plays an already extracted package or downloads one
 * through the static DownloadManager, whose listener unzips the package and opens the video
 * player. onCreate must build the views, then read the intent, then create the presenter, then
 * register the listener and bridge handlers, because each step uses fields set by the one before
 * it.
 */
package com.evvotix.yoyo.module.tutorial.tutorialDetail;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evvotix.yoyo.ACMain;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.CustomDialog;
import com.evvotix.yoyo.common.control.LoadingDialog;
import com.evvotix.yoyo.common.control.download.DownloadListener;
import com.evvotix.yoyo.common.control.download.DownloadManager;
import com.evvotix.yoyo.common.util.LeanChatKeys;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.StatusBarUtil;
import com.evvotix.yoyo.common.util.ToastNavigator;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.module.circuit.ACCircuit;
import com.evvotix.yoyo.module.diet.pagestyle.ACDietWithPager;
import com.evvotix.yoyo.module.flashfit.ACFlashFitTopList;
import com.evvotix.yoyo.module.flashfit.events.RefreshEvent;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.evvotix.yoyo.module.hybrid.HybridWebController;
import com.evvotix.yoyo.module.mine.moments.ACMomentsList;
import com.evvotix.yoyo.module.run.view.ACRunIn;
import com.evvotix.yoyo.module.run.view.ACRunOut;
import com.evvotix.yoyo.module.tutorial.ACVideoPlayer;
import com.evvotix.yoyo.module.tutorial.tutorialDetail.presenter.DetailPresenter;
import com.evvotix.yoyo.module.tutorial.tutorialDetail.view.DetailView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ACTutorialInfo extends ACTutorialBase implements View.OnClickListener, DetailView {
    /**
     * Wraps webView. Handlers registered on it answer calls from the page, and sendReadyEvent
     * pushes course data to the page.
     */
    HybridWebController bridge;
    BridgeWebView webView;
    TextView titleView;
    Button rightButton;
    ImageButton backButton3;
    Button startButton;
    LinearLayout progressLayout;
    ProgressBar progressBar;

    /**
     * Presenter for this screen. Its course JSON is read by trackStartClick, the quit and retry
     * dialogs and the join and quit callbacks. It is set to null in onDestroy.
     */
    DetailPresenter controller;
    /**
     * courseId defaults to 0 when the intent has no extra. joinState is 0 when not joined and 1
     * when joined. renderHeader overwrites it from the server's join value, and the back paths
     * return it in the result intent.
     */
    int courseId, joinState = 0;
    /**
     * One reference shared by the download-size dialog and the join-error dialog. The old dialog
     * is dismissed before a new one replaces it, so at most one is held.
     */
    CustomDialog confirmDialog;
    /**
     * 是否是瘦身运动
     */
    private boolean isSlimSm = false;

    /**
     * Must run after initViews, because it writes titleView and startButton and calls
     * updateJoinButton, which uses rightButton. is_slim_sm and no_footer are presence flags, so
     * any value turns them on.
     */
    private void parseIntent(Intent intent) {
        courseId = intent.getIntExtra("courseId", 0);
        joinState = intent.getIntExtra("join", 0);

        // An empty or missing title leaves the text the layout already shows.
        if (intent.hasExtra("title") && !TextUtils.isEmpty(intent.getStringExtra("title"))) {
            String title = intent.getStringExtra("title");
            titleView.setText(title);
        }

        if (intent.hasExtra("is_slim_sm")) {
            isSlimSm = true;
        }
        if (intent.hasExtra("no_footer")) {
            startButton.setVisibility(View.GONE);
        }
        updateJoinButton();
    }

    // 解压下载好的视频包,成功后直接播放
    private void unzipAndPlay(String localPath, String zipName) {
        // If either argument is empty, nothing happens and no message is shown.
        if (localPath.length() > 0 && zipName.length() > 0) {
            String zipPath = localPath + "/" + zipName;// 需要解压的ZIP包
            String outPath = localPath + "/";// 待存放目录

            // The archive is extracted into TUTORIAL_DIR, not into localPath. Playback then only
            // proceeds if rst is above -1 and info.json exists under localPath/.
            int rst = DownloadManager.unzip(zipPath, DownloadManager.TUTORIAL_DIR);
            if (rst > -1 && hasInfoFile(outPath)) {
                openVideoPlayer(outPath);
            } else {
                ToastNavigator.showMessage("解压失败,请重试");
            }
        }
    }

    private void openVideoPlayer(String videoPath) {
        Intent intent = new Intent(this, ACVideoPlayer.class);
        intent.putExtra("videoPath", videoPath);
        startActivity(intent);
        finish();
    }

    /**
     * videoPath must end in "/" because the file name is appended directly. For example,
     * TUTORIAL_DIR + "12/" gives ".../12/info.json". Finding info.json is the only test for a
     * usable extracted package.
     */
    private boolean hasInfoFile(String videoPath) {
        File jsonFile = new File(videoPath + "info.json");
        return jsonFile != null && jsonFile.exists();
    }

    /**
     * Plays the package if it is already extracted. Otherwise it checks free space, then
     * connectivity, and then either downloads at once or asks the user first, showing the size.
     */
    private void playOrDownload(final JSONObject obj) {
        float videoSize;// 视频大小,单位:MB
        // zip_size is a byte count. For example, "1234567" / 1048576 ≈ 1.1774; ×100 = 117.74,
        // rounded to 118, then /100 gives 1.18 MB. zip_size is also parsed with Long.parseLong
        // below, and both parse calls throw on empty or non-numeric text.
        videoSize = Math.round(Float.parseFloat(obj.optString("zip_size")) / 1024f / 1024f * 100) / 100f;
        // Each course is extracted under its own id folder. This is the same path hasInfoFile
        // checks.
        String videoPath = DownloadManager.TUTORIAL_DIR + obj.optString("id") + "/";

        int netType = CommonUtils.getNetworkType(this, true);
        // 1.判断是否在本地,是:直接播放;否:进入2
        if (hasInfoFile(videoPath)) {
            //已存在,则直接调用视频播放器播放
            openVideoPlayer(videoPath);
        } else {
            // 2.判断空余内存是否足够,否:提示空间不足;是:进入3
            if (!DownloadManager.hasFreeSpace(Long.parseLong(obj.optString("zip_size")))) {
                // Not enough space for zip_size bytes: show a one-button notice and stop before
                // any network check.
                LoadingDialog.showDialog(this, "内存已经满了,请清除完内存后在下载", "好的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoadingDialog.dismissDialog();
                    }
                }, null, null);
                return;
            }
            // On this network type the download starts without asking, but only once connectivity
            // is confirmed.
            if (netType == 1) {//wifi
                if (!CommonUtils.isNetworkConnected(this)) {
                    ToastNavigator.showMessage(getString(R.string.net_offline));
                    return;
                } else {
                    // 继续下载
                    startDownload(obj);
                    return;
                }
            } else {

                // On any other network type, the user must confirm the data use before
                // startDownload runs.
                if (!CommonUtils.isNetworkConnected(this)) {
                    ToastNavigator.showMessage(getString(R.string.net_offline));
                    return;
                }
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setMessageVisible(true).setTitleHidden(true)
                        .setMessageColor(getResources().getColor(R.color.text_color_blue)).setMessage("下载视频会消耗流量(" + videoSize + "MB),确定下载吗?");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 继续下载
                        startDownload(obj);
                        dialog.cancel();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                // Drops any earlier dialog, including a join-error dialog, so only one confirm
                // dialog is on screen.
                if (null != confirmDialog) {
                    confirmDialog.dismiss();
                    confirmDialog = null;
                }
                confirmDialog = builder.create();
                // Tapping outside does not close it, but the back key still cancels it, because it
                // is cancelable.
                confirmDialog.setCanceledOnTouchOutside(false);
                confirmDialog.setMessageGravity(Gravity.CENTER);
                confirmDialog.setCancelable(true);
                confirmDialog.show();
            }
        }
    }

    /**
     * Queues the zip under the course id and starts the queue. Progress and completion arrive at
     * the listener set in registerBridgeHandlers.
     */
    private void startDownload(JSONObject obj) {
        DownloadManager.enqueue(getApplicationContext(), obj.optString("id"), obj.optString("zip_url"));
        DownloadManager.startAll();
    }

    /**
     * Chooses the start-button label from action. For "course", join 0 gives the plain label;
     * otherwise course_cnt 4 gives "开始第 5 次训练". A missing or unknown action gets the default
     * label.
     */
    private void updateStartButton(JSONObject course) {
        int join = course.optInt("join");
        int courseCount = course.optInt("course_cnt");
        String title = "";

        switch (course.optString("action")) {
            case "course":
                if (0 == join)
                    title = "开始训练";
                else
                    title = "开始第 " + (courseCount + 1) + " 次训练";

                break;
            case "outroom":
            case "inroom":
                title = "开始跑步";
                break;
            case "world":
                title = "开始环跑";
                break;
            case "slim_sm":
                title = "开始闪瘦";
                break;
            default:
                title = "开始记录";
                break;
        }

        startButton.setText(title);
    }

    private void updateJoinButton() {
        // INVISIBLE keeps the button's layout space. The quit button shows only for a joined
        // course that was not opened as a slim sport.
        if (joinState == 0 || isSlimSm) {
            rightButton.setVisibility(View.INVISIBLE);
        } else
            rightButton.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化界面控制器 controller
     */
    private void initController() {
        controller = new DetailPresenter(this);
        // The id is passed as a string. The results come back through the DetailView methods of
        // this class.
        controller.loadDetail(this, "" + courseId);
    }

    private void registerBridgeHandlers() {
        // The listener is static on DownloadManager and calls controller, so controller must
        // already exist. onDestroy calls DownloadManager.release.
        DownloadManager.setListener(new DownloadListener() {
            @Override
            public void onStart() {
                controller.onDownloadStarted();
            }

            @Override
            public void onProgress(long total, long current) {
                // Converts bytes to a percentage. For example, current 512 of total 2048 gives
                // 0.25 × 100 = 25.
                controller.onProgress((int) (100 * ((float) current / total)));
            }

            @Override
            public void onError(String s, String s1, Exception e) {
                // Undoes showDownloadBar so the user can press start again.
                progressLayout.setVisibility(View.GONE);
                startButton.setVisibility(View.VISIBLE);
                ToastNavigator.showMessage("下载失败,请重试");
            }

            @Override
            public void onSuccess(String localPath, String url, String zipName) {
                Logger.error("onSuccess", "onSuccess localPath :" + localPath + ";   url : " + url + ";   zipName : " + zipName);
                // Uses the directory and zip name reported by the download to extract the package
                // and play it.
                unzipAndPlay(localPath, zipName);
            }

            @Override
            public void onCancel() {

            }
        });
        //打开同伴的个人主页
        bridge.registerHandler("goUserProfilePage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // With empty data the page gets a flag -1 reply through the callback, and no
                // screen opens.
                if (!TextUtils.isEmpty(data)) {
                    Intent intent = new Intent(ACTutorialInfo.this, ACMomentsList.class);
                    intent.putExtra(LeanChatKeys.MEMBER_USERID_KEY, data);
                    startActivity(intent);
                } else {
                    function.onCallBack("{flag:-1,msg:\"Parameter is empty, not to jump!\"}");
                }
            }
        });
        //打开排行榜
        bridge.registerHandler("goRankListPage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (!TextUtils.isEmpty(data)) {
                    Intent intent = new Intent(ACTutorialInfo.this, ACFlashFitTopList.class);
                    // The page's data is passed as hero_id. The route extra selects the global
                    // ranking.
                    intent.putExtra("hero_id", data);
                    intent.putExtra("route", "GlobalRank");
                    startActivity(intent);
                } else {
                    function.onCallBack("{flag:-1,msg:\"Parameter is empty, not to jump!\"}");
                }
            }
        });
        //重新请求课程数据
        bridge.registerHandler("reload", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Requests the detail again with the same courseId. The callback function is not
                // called.
                controller.loadDetail(ACTutorialInfo.this, "" + courseId);
            }
        });
    }

    protected void initViews() {
        titleView = findView(R.id.text_title);
        webView = findView(R.id.webView);
        backButton3 = findView(R.id.btn_back);
        rightButton = findView(R.id.text_right);
        // Created after webView is found because it wraps it. It loads the page from the app's
        // assets.
        bridge = new HybridWebController(webView, "file:///android_asset/course_detail.html", true);
        progressLayout = findView(R.id.ll_progress);
        progressBar = findView(R.id.progressBar);
        startButton = findView(R.id.btn_start);
        startButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        backButton3.setOnClickListener(this);
        // parseIntent then calls updateJoinButton, which may hide this again.
        rightButton.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void initStatusBar() {
        StatusBarUtil.setColor(this, 0);
    }

    @Override
    public void renderHeader(JSONObject course) {
        // The page receives the course under the key "course". Only put can throw here, and then
        // the page gets no ready event, but the buttons are still updated.
        JSONObject header = new JSONObject();
        try {
            header.put("course", course);
            bridge.sendReadyEvent(header);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        joinState = course.optInt("join");
        updateJoinButton();
        updateStartButton(course);
    }

    @Override
    public void openCourse(JSONObject detail) {
        // A null detail is treated as being offline.
        if (null == detail) {
            ToastNavigator.showMessage(getString(R.string.net_offline));
        } else if (detail.has("action")) {
            // Any join value other than 1, including a missing one, which reads as 0, first sends
            // a join request. Non-slim actions then go on to open their screen without waiting for
            // the reply.
            if (1 != detail.optInt("join")) {
                String action = detail.optString("action");
                String id = detail.optString("id");
                // The first flag is "0" for a slim sport opened with is_slim_sm and "1" otherwise.
                // The final "0" is only sent as "1" by the retry in showJoinError.
                String slimStatus = "" + (this.isSlimSm ? 0 : 1);
                controller.joinCourse(this, id, action, slimStatus, "0");

                // A not-yet-joined slim_sm course stops after the join request. showCourseJoined
                // then finishes this screen instead of launching anything here.
                if (action.equals("slim_sm"))
                    return;
            }

            Intent intent = new Intent();
            // The slim_sm case is reached only for an already-joined course. It opens the main
            // screen and closes this one.
            switch (detail.optString("action")) {
                case "slim_sm":
                    intent.setClass(this, ACMain.class);
                    finish();
                    break;
                case "inroom":
                    intent.setClass(this, ACRunIn.class);
                    break;
                case "outroom":
                    // An outdoor run needs GPS. Without it a message is shown and nothing opens.
                    if (!CommonUtils.isGpsEnabled(this)) {
                        ToastNavigator.showMessage(this, getResources().getString(R.string.run_out_gps_close));
                        return;
                    }

                    intent.setClass(this, ACRunOut.class);
                    break;
                case "world":
                    intent.setClass(this, ACCircuit.class);
                    break;
                case "course":
                    // A video course needs id, zip_size and zip_url. Without all three it breaks
                    // out with no target, and nothing starts.
                    if (detail.has("id") && detail.has("zip_size") && detail.has("zip_url")) {
                        EventBus.getDefault().post(new RefreshEvent(true));
                        playOrDownload(detail);
                        return;
                    }
                    break;
                case "meal":
                    // The diet screen opens only while a network connection is present.
                    if (!CommonUtils.isNetworkConnected(this)) {
                        ToastNavigator.showMessage(this, getResources().getString(R.string.net_offline));

                        return;
                    }

                    intent.setClass(this, ACDietWithPager.class);
                    break;
            }

            // Actions that did not set a target, unknown ones included, open nothing.
            if (intent.getComponent() != null)
                startActivity(intent);
        }
    }

    @Override
    public void showDownloadProgress(int progress) {
        // Receives 0–100 values like those computed in the download listener's onProgress.
        progressBar.setProgress(progress);
    }

    /**
     * 开始按钮点击统计
     */
    public void trackStartClick() {
        // The event name depends first on whether action is slim_sm, then on the isSlimSm flag,
        // and otherwise on the tool case. Each event carries cardTitle as "id:title", for example
        // "12:Core".
        if (null != controller.course) {
            String courseId = controller.course.optString("id");
            String courseTitle = controller.course.optString("title");
            String action = controller.course.optString("action");
            if (action == null) {
                return;
            }
            if (action.equals("slim_sm")) {
                Map map = new HashMap();
                String cardTitle = courseId + ":" + courseTitle;
                map.put("cardTitle", cardTitle);
                CommonUtils.logUmengEvent(getSelf(), "click_xia_kaishi", map);
            } else if (isSlimSm) {
                Map map = new HashMap();
                String cardTitle = courseId + ":" + courseTitle;
                map.put("cardTitle", cardTitle);
                CommonUtils.logUmengEvent(getSelf(), "click_xiaYundong_kaishi", map);
            } else {
                Map map = new HashMap();
                String cardTitle = courseId + ":" + courseTitle;
                map.put("cardTitle", cardTitle);
                CommonUtils.logUmengEvent(getSelf(), "click_gongju_kaishi", map);
            }
        }
    }

    @Override
    public void showCourseJoined(JSONObject detail) {
        // Updates both the local flag and the cached course. Note that join is stored as the
        // string "1".
        joinState = 1;
        updateJoinButton();
        try {
            controller.course.put("join", "1");
        } catch (Exception e) {
            Logger.logException(e);
        }
        // A joined slim_sm course posts a refresh asking for NEED_TOP and closes this screen.
        // Other actions post a refresh with action NONE and stay open.
        if ("slim_sm".equals(controller.course.optString("action"))) {
            EventBus.getDefault().post(new RefreshEvent(true, RefreshEvent.RefreshAction.NEED_TOP));
            finish();
        } else
            EventBus.getDefault().post(new RefreshEvent(true, RefreshEvent.RefreshAction.NONE));
    }

    @Override
    public void showLoading() {
        beginLoading();
    }

    @Override
    public void showCourseQuit(JSONObject response) {
        // Reverses showCourseJoined. The start label is recomputed, so a course action goes back
        // to the first-time label.
        joinState = 0;
        updateJoinButton();
        try {
            controller.course.put("join", "0");
        } catch (Exception e) {
            Logger.logException(e);
        }
        updateStartButton(controller.course);
        EventBus.getDefault().post(new RefreshEvent(true));
    }

    @Override
    public void hideLoading() {
        endLoading();
    }

    @Override
    public void showJoinError(JSONObject response) {
        // Only errno -21 gets a confirm dialog, whose OK sends joinCourse again with both flags
        // set to "1". Every other error goes to showJsonMessage.
        if (response.optInt("errno") == -21) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessageVisible(true).setTitleHidden(true)
                    .setMessageColor(getResources().getColor(R.color.text_color_blue)).setMessage(response.optString("errmsg"));
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String id = controller.course.optString("id");
                    String action = controller.course.optString("action");
                    controller.joinCourse(ACTutorialInfo.this, id, action, "1", "1");
                    dialog.cancel();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            if (null != confirmDialog) {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
            confirmDialog = builder.create();
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.setMessageGravity(Gravity.CENTER);
            confirmDialog.setCancelable(true);
            // Skips showing if the activity is closing or the dialog is already visible.
            if (!isFinishing() && !confirmDialog.isShowing())
                confirmDialog.show();
        } else
            showJsonMessage(response);
    }

    @Override
    public void showDownloadBar() {
        // A download has started: the start button is hidden and the progress layout is shown.
        startButton.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoadError() {
        // Sends the ready event with no course data, so the page still gets an event after a
        // failed load.
        hideLoading();
        bridge.sendReadyEvent(null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == backButton3.getId()) {
            // Returns the current join state and course id to the caller even on a cancel.
            setResult(Activity.RESULT_CANCELED, new Intent().putExtra("join", joinState).putExtra("courseId", courseId));
            finish();
        } else if (v.getId() == rightButton.getId()) {
            // Confirming closes the dialog and then asks the presenter to quit. The result arrives
            // in showCourseQuit.
            LoadingDialog.showDialog(this, "退出后工具中的常用页面将不再显示，但闪瘦会继续保留你的数据?", "确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            String action = controller.course.optString("action");
                            String id = controller.course.optString("id");
                            controller.quitCourse(ACTutorialInfo.this, id, action);
                        }
                    }, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
        } else if (v.getId() == startButton.getId()) {
            // Nothing runs unless checkLogin passes. The start request is made before the click is
            // logged.
            if (ToastNavigator.checkLogin(this)) {
                controller.startCourse();
                trackStartClick();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed, which finishes the activity, or it
        // would not be delivered.
        setResult(Activity.RESULT_CANCELED, new Intent().putExtra("join", joinState).putExtra("courseId", courseId));
        super.onBackPressed();

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.ac_tutorial_info);
        initViews();
        parseIntent(getIntent());
        initController();
        registerBridgeHandlers();
    }

    @Override
    protected void onDestroy() {
        // Releases the static download state first, then destroys the bridge and detaches the
        // presenter. Both fields are cleared afterwards.
        DownloadManager.release();
        super.onDestroy();
        bridge.destroy();
        bridge = null;
        controller.detachView();
        controller = null;
    }
}
