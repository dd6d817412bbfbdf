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
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hyphenate.chat.EMClient;
import com.evvotix.yoyo.ACWebview;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.base.BaseFR;
import com.evvotix.yoyo.common.base.ResultListener;
import com.evvotix.yoyo.common.control.Avatar;
import com.evvotix.yoyo.common.util.LeanChatKeys;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.SharedPrefsCache;
import com.evvotix.yoyo.module.flashfit.newslim.ACScoreAbout;
import com.evvotix.yoyo.module.mine.moments.ACMomentsList;
import com.evvotix.yoyo.module.mine.setting.ACFeedBack;
import com.evvotix.yoyo.module.mine.setting.ACSetting;
import com.evvotix.yoyo.module.msg.ACMsg;
import com.evvotix.yoyo.module.msg.Refreshable;

import java.util.Date;

public class FRMine extends BaseFR implements ResultListener, Refreshable {
    private static final String TAG = "FRMine";
    @Bind(R.id.user_head_pic)
    Avatar mUserHeadPic;
    @Bind(R.id.tv_mine_user_name)
    TextView tv_mine_user_name;
    @Bind(R.id.tv_mine_yoyo_id)
    TextView tv_mine_user_yoyo_id;
    @Bind(R.id.tv_new_message)
    TextView mTextNewMessage;
    MineBR mineReceiver = new MineBR();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fr_mine, container, false);


        ButterKnife.bind(this, v);
        mineReceiver.register(getActivity());
        refreshUserInfo();

        return v;
    }

    private void refreshUserInfo() {
        if (AppSettings.getNickName().length() > 20) {
            tv_mine_user_name.setText(AppSettings.getNickName().substring(0, 20));
        } else {
            tv_mine_user_name.setText(AppSettings.getNickName());
        }
        tv_mine_user_yoyo_id.setText(getResources().getString(R.string.ID_) + AppSettings.getUserId());
        mUserHeadPic.setAvatarByGender(AppSettings.getAvatar(), AppSettings.getGender() == 2 ? true : false);

        refreshMessageBadge();
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailure() {
        try {
            refreshUserInfo();
        } catch (NullPointerException e) {
        }
    }

    //跳转我的消息页面
    public void openMessages() {
        startActivity(new Intent(this.getActivity(), ACMsg.class));
        trackEvent("zhuye_xiaoxi");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mineReceiver != null) {
            mineReceiver.unregister(getActivity());
        }
    }

    @OnClick({R.id.tv_edit, R.id.user_head, R.id.user_head_pic})
    public void run() {
        startActivity(new Intent(getActivity(), ACMyInfo.class));
    }

    @OnClick({R.id.rl_fragment_mine_run_record, R.id.rl_fragment_mine_my_achievement, R.id.ll_fragment_mine_diamoned, R.id.rl_fragment_mine_slim_record, R.id.rl_fragment_mine_run_weight, R.id.rl_fragment_mine_feedback, R.id.ll_fragment_mine_moment, R.id.ll_fragment_mine_message})
    public void run(View v) {
        switch (v.getId()) {
            case R.id.rl_fragment_mine_run_record://运动记录
                startActivity(new Intent(getActivity(), ACMyRecord.class));
                break;
            case R.id.ll_fragment_mine_diamoned://钻石
                startActivity(new Intent(getActivity(), ACScoreAbout.class));
                break;
            case R.id.rl_fragment_mine_slim_record://瘦身记录
                startActivity(new Intent(getActivity(), ACRecordSilm.class));
                break;
            case R.id.rl_fragment_mine_run_weight://体重
                startActivity(new Intent(getActivity(), ACRecordFat.class));
                trackEvent("zhuye_tizhong");
                break;
            case R.id.rl_fragment_mine_my_achievement: //我的成就
                String url = AppSettings.baseUrlString + "/Misc/myAchieve?output=2&token=" + Session.getToken() + "&visitDstTime=" + new Date().getTime();
                startActivity(new Intent(getActivity(), ACWebview.class).putExtra("url", url).putExtra("rightbtn", true).putExtra("title", getString(R.string.sport_data)));
                break;
            case R.id.rl_fragment_mine_feedback:
                startActivity(new Intent(getActivity(), ACFeedBack.class));//意见反馈
                break;
            case R.id.ll_fragment_mine_moment://我的动态
                startActivity(new Intent(getActivity(), ACMomentsList.class).putExtra(LeanChatKeys.MEMBER_USERID_KEY, AppSettings.getUserId()));
                break;
            case R.id.ll_fragment_mine_message://我的消息
                openMessages();
        }

    }

    @OnClick({R.id.title_bar_right_tv})
    public void goToSetting() {
        startActivity(new Intent(getActivity(), ACSetting.class));
    }

    @Override
    public void refresh() {
        if (mTextNewMessage == null || isDetached()) {
            return;
        }
        refreshMessageBadge();
    }

    public void refreshMessageBadge() {
        if (mTextNewMessage != null) {
            int unread = EMClient.getInstance().chatManager().getUnreadMsgsCount() + Integer.parseInt(SharedPrefsCache.getInstance(getActivity()).getBaseString("msgCount", "0"));

            if (unread > 0) {
                mTextNewMessage.setVisibility(View.VISIBLE);
                mTextNewMessage.setText(unread + "");
                if (unread > 99) mTextNewMessage.setText("N");
                Logger.error("em_chat", "修改纬度消息" + unread + Thread.currentThread().getName());
            } else {
                mTextNewMessage.setVisibility(View.GONE);
            }
        }
    }

    public class MineBR extends BroadcastReceiver {
        LocalBroadcastManager broadcastManager = null;

        private LocalBroadcastManager getBroadcastManager(Context context) {
            if (broadcastManager == null) {
                broadcastManager = LocalBroadcastManager.getInstance(context);
            }
            return broadcastManager;
        }

        public void register(Context context) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.evvotix.yoyo.action.REFRESH_MINE");
            filter.addAction("com.evvotix.yoyo.action.LOGINED");
            getBroadcastManager(context).registerReceiver(this, filter);
        }

        public void unregister(Context context) {
            try {
                getBroadcastManager(context).unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = TextUtils.isEmpty(intent.getAction()) ? "" : intent.getAction();
            if (action.equals("com.evvotix.yoyo.action.REFRESH_MINE")) {
                refreshUserInfo();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshMessageBadge();
    }
}
