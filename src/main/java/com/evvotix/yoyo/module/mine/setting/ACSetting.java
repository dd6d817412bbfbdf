/*
 * Settings screen: shows the app version and a message toggle backed by MessageSettings, and
 * routes each row tap through goToTrigger to cache clearing, store rating, update check, feedback,
 * an about panel or logout. onCreate must bind views before using them and creates
 * messageSettings, which the toggle listener and updateSwitchDrawable both read. The about panel
 * is a FRAbout placed in rl_setting_container; onBackPressed and FRAbout hide that container
 * again. Logout signs out of the EMClient connection when it is connected, then runs
 * CommonUtils.logout, broadcasts the logout action and finishes.
 */
package com.evvotix.yoyo.module.mine.setting;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.config.MessageSettings;
import com.evvotix.yoyo.common.base.ActionCallback;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.control.CustomDialog;
import com.evvotix.yoyo.common.control.LoadingDialog;
import com.evvotix.yoyo.common.control.download.DownloadManager;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.FragmentUtil;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.ToastNavigator;
import com.evvotix.yoyo.common.util.storage.FileCopier;
import com.evvotix.yoyo.module.mine.setting.update.UmengUpdateUtil;

import java.util.List;

public class ACSetting extends BaseACCompat {
    private static final String TAG = "ACSetting";
    @Bind(R.id.tv_update_version)
    TextView up_verion;
    @Bind({R.id.title_bar_left_tv, R.id.title_bar_center_tv})
    List<TextView> tv_line_object;
    @Bind(R.id.is_open_msg)
    ToggleButton switchBtu;
    /**
     * Keeps the currently shown logout dialog so a repeat tap can dismiss it before a new one is
     * built.
     */
    CustomDialog logoutDialog2;
    /**
     * Null until onCreate, so updateSwitchDrawable and the toggle listener only work after
     * onCreate.
     */
    MessageSettings messageSettings = null;

    /**
     * The drawable follows the stored setting, not the button's checked state, so setMessageOn
     * must run before this is called.
     */
    private void updateSwitchDrawable(ToggleButton switchBtu) {
        if (messageSettings.isMessageOn()) {
            switchBtu.setButtonDrawable(R.mipmap.ios7_switch_on);
        } else {
            switchBtu.setButtonDrawable(R.mipmap.ios7_switch_off);
        }
    }

    /**
     * Both branches end in the same CommonUtils.logout callback; they differ only in whether the
     * chat connection is signed out first.
     */
    public void logout2() {
        // 如果监测环信是否登录
        if (EMClient.getInstance().isConnected()) {
            // When connected, the local logout runs only after EMClient reports success; on error
            // the user stays signed in and only a toast is shown.
            EMClient.getInstance().logout(true, new EMCallBack() {

                @Override
                public void onSuccess() {
                    CommonUtils.logout(new ActionCallback() {
                        @Override
                        public void invoke(Object... args) {
                            //发送注销成功广播
                            LocalBroadcastManager.getInstance(ACSetting.this)
                                    .sendBroadcast(new Intent("com.evvotix.yoyo.action.LOGOUT"));
                            // The same action goes both through LocalBroadcastManager, reaching
                            // in-process receivers, and as a global broadcast for receivers
                            // registered with the system.
                            sendBroadcast(new Intent("com.evvotix.yoyo.action.LOGOUT"));
                            finish();
                        }
                    });

                }

                @Override
                public void onProgress(int progress, String status) {

                }

                @Override
                public void onError(int code, String message) {
                    // The toast is posted with runOnUiThread, so the error callback need not run
                    // on the UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showToast("退出失败");
                        }
                    });
                }
            });
        } else {
            // Not connected: skip the chat sign-out and clear the local session straight away.
            CommonUtils.logout(new ActionCallback() {
                @Override
                public void invoke(Object... args) {
                    //发送注销成功广播
                    LocalBroadcastManager.getInstance(ACSetting.this)
                            .sendBroadcast(new Intent("com.evvotix.yoyo.action.LOGOUT"));
                    sendBroadcast(new Intent("com.evvotix.yoyo.action.LOGOUT"));
                    finish();
                }
            });
        }
    }

    @OnClick({R.id.rl_clear_cache, R.id.rl_evaluation_app, R.id.rl_feedback, R.id.rl_about_yoyo, R.id.rl_update, R.id.rl_quit_yoyo})
    public void goToTrigger(RelativeLayout view) {
        switch (view.getId()) {
            case R.id.rl_clear_cache:
                // Cache clearing needs a confirmation first; the negative button just cancels the
                // dialog.
                LoadingDialog.showConfirm(ACSetting.this, "清空缓存将会清除已下载视频", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                try {
                                    // Any exception from clearing the download directory is logged
                                    // and reported by toast, so a failure does not end the screen.
                                    FileCopier.clearDirectory(DownloadManager.TUTORIAL_DIR, true);
                                    ToastNavigator.makeToast("清理完成");
                                } catch (Exception e) {
                                    Logger.logException(e);
                                    ToastNavigator.makeToast("清理失败，请重试");
                                }
                            }
                        },
                        "取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                break;
            case R.id.rl_evaluation_app:
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    try {
                        Intent intentBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://t.cn/RGt4yBk"));
                        startActivity(intentBrowser);
                    } catch (Exception e1) {
                        ToastNavigator.makeToast("您的手机似乎无法参与评论");
                    }
                }

                break;
            case R.id.rl_update:
                // Auto update is switched off and configuration runs before the manual checkUpdate
                // call.
                UmengUpdateUtil.setAutoUpdate(false);
                UmengUpdateUtil.configureUmeng(this);
                UmengUpdateUtil.checkUpdate(this, true);
                break;
            case R.id.rl_feedback:
                startActivity(new Intent(this, ACFeedBack.class));
                break;
            case R.id.rl_about_yoyo:
                // Shows FRAbout in rl_setting_container; onBackPressed and FRAbout hide that
                // container when the panel goes away.
                FragmentUtil.replaceFragment(this, R.id.rl_setting_container, new FRAbout(), true);

                break;
            case R.id.rl_quit_yoyo:
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setShowDivider(true)
                        .setTitleHidden(false)
                        .setMessage("您确定退出此账号吗?");

                builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout2();
                    }
                });
                builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                // Dismisses a dialog left from an earlier tap so only one logout dialog is ever
                // shown.
                if (logoutDialog2 != null) {
                    logoutDialog2.dismiss();
                    logoutDialog2 = null;
                }
                logoutDialog2 = builder.createGuide();
                // A tap outside does not close the dialog, but setCancelable(true) still lets the
                // back key cancel it.
                logoutDialog2.setCanceledOnTouchOutside(false);
                logoutDialog2.setMessageGravity(Gravity.CENTER);
                logoutDialog2.setCancelable(true);
                logoutDialog2.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes a fragment such as the about panel; e.g. with one entry, popping
        // leaves 0, so the container is hidden, and the next back reaches super and leaves the
        // activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
            if (getSupportFragmentManager().getBackStackEntryCount() == 0)
                findViewById(R.id.rl_setting_container).setVisibility(View.INVISIBLE);
        } else super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fr_mine_setting);
        // Binding must follow setContentView so the ids exist in the inflated layout.
        ButterKnife.bind(this);
        messageSettings = new MessageSettings(this);
        tv_line_object.get(0).setVisibility(View.VISIBLE);
        tv_line_object.get(1).setText(getResources().getString(R.string.setting_title));
        // Shows the version string resource followed by AppSettings.getVersionName(), plus a test
        // suffix only when testMode is on.
        up_verion.setText(getText(R.string.update_version_text) + AppSettings.getVersionName() + (AppSettings.testMode ? getString(R.string.update_version_text_test) : ""));
        updateSwitchDrawable(switchBtu);
        // The checked state is set before the listener is attached, so this initial value does not
        // trigger a write back to messageSettings.
        switchBtu.setChecked(messageSettings.isMessageOn());

        switchBtu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the new value first, since updateSwitchDrawable reads it from
                // messageSettings.
                messageSettings.setMessageOn(isChecked);
                updateSwitchDrawable(switchBtu);
            }
        });
    }

    @OnClick(R.id.btn_back)
    public void onbackclick(View view) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears any dialogs still held by LoadingDialog once the activity is destroyed.
        LoadingDialog.dismissAll();
    }
}
