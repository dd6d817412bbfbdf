package com.evvotix.yoyo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.NetUtils;
import com.evvotix.yoyo.common.base.BaseFR;
import com.evvotix.yoyo.common.base.ResultListener;
import com.evvotix.yoyo.common.control.NoScrollerPager;
import com.evvotix.yoyo.common.emchat.BaseEmChatAct;
import com.evvotix.yoyo.common.request.YoyoApi;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.SharedPrefsCache;
import com.evvotix.yoyo.common.util.StatusBarUtil;
import com.evvotix.yoyo.common.util.ToastNavigator;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.storage.FileCopier;
import com.evvotix.yoyo.module.exp.FRExp;
import com.evvotix.yoyo.module.flashfit.events.RefreshEvent;
import com.evvotix.yoyo.module.flashfit.newslim.FRSlimHero;
import com.evvotix.yoyo.module.mine.FRMine;
import com.evvotix.yoyo.module.mine.setting.update.UmengUpdateUtil;
import com.evvotix.yoyo.module.tutorial.cardType.FRCardList;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ACMain extends BaseEmChatAct implements Handler.Callback {

    public static final int TAB_HOME = 0;
    public static final int TAB_TOOL = 1;
    public static final int TAB_EXP = 2;
    public static final int TAB_MINE = 3;
    private static final String TAG = "ACMain";
    private static final int MSG_INIT = 2;
    private static final int MSG_REFRESH_UNREAD = 3;
    @Bind(R.id.sys_msg_notice)
    TextView mMsgNotice;
    @Bind(R.id.ac_main_root) RelativeLayout mRoot;
    @Bind(R.id.ac_main_tabs_parent)
    LinearLayout mTabs;
    private SparseArray<BaseFR> fragments = new SparseArray<BaseFR>();
    private Handler handler = null;
    /**
     * 使用静态变量来缓存Activity实例，该变量在ACSplash初始化完成，跳转到ACMain时创建
     */
    public static WeakReference<ACMain> instance = null;

    private int netType;
    @Bind(R.id.viewPage)
    NoScrollerPager viewPager;

    private AppBroadcastReceiver receiver;
    MyFmAdapter adapter;

    /**
     * 接收网络变化及登录状态广播
     */
    private class AppBroadcastReceiver extends BroadcastReceiver {

        LocalBroadcastManager broadcastManager = null;

        private LocalBroadcastManager getBroadcastManager(Context context) {
            if (broadcastManager == null) {
                broadcastManager = LocalBroadcastManager.getInstance(context);
            }
            return broadcastManager;
        }

        public void register(Context context) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.evvotix.yoyo.action.NETWORK_CHANGED");
            filter.addAction("com.evvotix.yoyo.action.LOGOUT");
            filter.addAction("com.evvotix.yoyo.action.LOGINED");
            filter.addAction("com.evvotix.yoyo.action.UPDATE_PUSHID");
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
            String action = TextUtils.isEmpty(intent.getAction()) ? "" : intent
                    .getAction();
            switch (action) {
                // 切换网络
                case "com.evvotix.yoyo.action.NETWORK_CHANGED":
                    if (CommonUtils.isNetworkConnected(ACMain.this)) {
                        int netType = CommonUtils.getNetworkType(ACMain.this, true);
                        if (ACMain.this.netType != netType) {
                            Logger.info(TAG, "netType=" + netType);
                            ACMain.this.netType = netType;
                            connectChat();
                            // 检查是否有未保存到服务器的跑步记录，如果有，就尝试上传一次
                            if (!TextUtils.isEmpty(AppSettings.getNoSubmitRunData())) {
                                try {
                                    JSONObject obj = new JSONObject(AppSettings.getNoSubmitRunData());
                                    uploadUnsentRunData(obj);
                                } catch (JSONException e) {
                                    Logger.logException(e);
                                }
                            }
                            // 检查是否有后台自动保存的课程数据
                            String jsonObject = Session.getCourseCache().getBaseValue("saveCourse");
                           if(!TextUtils.isEmpty(jsonObject)){
                               uploadSavedCourse(jsonObject);
                            }
                        }
                    }
                    break;

                // 登陆
                case "com.evvotix.yoyo.action.LOGINED":
                    selectTab(TAB_HOME);
                    connectChat();
                    int fmCnt=fragments.size();

                    for(int i=0;i<fmCnt;i++){
                        if (fragments.valueAt(i) instanceof ResultListener) {
                            ((ResultListener)fragments.valueAt(i)).onFailure();
                        }
                    }
                    //将登录成功信息发送到FR界面让界面刷新
                    break;

                case "com.evvotix.yoyo.action.LOGOUT":
                    selectTab(TAB_HOME);

                    switch (Session.getSettingsCache().getBaseString("SYS_SETTING_LOGIN_TYPE", "3")) {
                        case "1":
                            //微信登录
                            Session.getShareApi(ACMain.this).deleteOauth(ACMain.this
                                    , com.umeng.socialize.c.c.WEIXIN, null);
                            break;
                        case "2":
                            //QQ登录
                            Session.getShareApi(ACMain.this).deleteOauth(ACMain.this
                                    , com.umeng.socialize.c.c.QQ, null);
                            break;
                        case "4":
                            //微博登录
                            Session.getShareApi(ACMain.this).deleteOauth(ACMain.this
                                    , com.umeng.socialize.c.c.SINA, null);
                            break;
                    }

                    ToastNavigator.checkLogin(ACMain.this);

                    int fmCnt1=fragments.size();

                    for(int i=0;i<fmCnt1;i++){
                        if (fragments.valueAt(i) instanceof ResultListener) {
                            ((ResultListener) fragments.valueAt(i)).onSuccess();
                        }
                    }
                    break;
            }
        }
    }

    private Drawable getTabIcon(int index, boolean selected) {
        Drawable d = null;
        switch (index) {
            case TAB_HOME:
                d = getResources().getDrawable(selected ? R.mipmap.ic_tab_index_on
                        : R.mipmap.ic_tab_index);
                break;
            case TAB_TOOL:
                d = getResources().getDrawable(selected ? R.mipmap.ic_tab_tool_on
                        : R.mipmap.ic_tab_tool);
                break;
            case TAB_EXP:
                d = getResources().getDrawable(selected ? R.mipmap.ic_tab_exp_on
                        : R.mipmap.ic_tab_exp);
                break;
            case TAB_MINE:
                d = getResources().getDrawable(selected ? R.mipmap.ic_tab_mine_on
                        : R.mipmap.ic_tab_mine);
                break;
        }
        if (null != d) {
            d.setBounds(0, 0, CommonUtils.dp2px(22.0F), CommonUtils.dp2px(22.0F));
        }
        return d;
    }

    @OnClick({R.id.ac_main_tabs_0})
    public void onHomeTabClick() {
        selectTab(TAB_HOME);
    }

    @OnClick({R.id.ac_main_tabs_1})
    public void onToolTabClick() {
        selectTab(TAB_TOOL);
    }

    @OnClick({R.id.ac_main_tabs_2})
    public void onExpTabClick() {
        selectTab(TAB_EXP);
    }

    @OnClick({R.id.ac_main_tabs_3})
    public void onMineTabClick() {
       if(ToastNavigator.checkLogin(ACMain.this))
            selectTab(TAB_MINE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();

        handler = new Handler(this);
        instance=new WeakReference<ACMain>(this);
        receiver = new AppBroadcastReceiver();

        setContentView(R.layout.ac_main);
        ButterKnife.bind(this);

        receiver.register(this);

        // 连接聊天服务器
        connectChat();
        initFragments();

        handler.sendEmptyMessageDelayed(MSG_INIT, 1000);
        Log.e("time_test", "ACMain.CREATE 耗时:" + (System.currentTimeMillis() - startTime) + "ms");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (receiver != null) {
            receiver.unregister(this);
            receiver = null;
        }
        FileCopier.reset();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fetchUnreadCount();
        handler.sendEmptyMessage(MSG_REFRESH_UNREAD);
        refreshHomeData();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_INIT) {
            if(CommonUtils.isLoggedIn()){
                handler.sendEmptyMessage(MSG_REFRESH_UNREAD);
            }
            // 检查更新
            UmengUpdateUtil.setAutoUpdate(false);
            UmengUpdateUtil.updateApp(instance.get());
            com.umeng.update.e.a(AppSettings.testFlagD);
            UmengUpdateUtil.checkUpdate(instance.get(),false);
            // 同步地图包，onDestroy 中 FileCopier.reset() 收尾
            FileCopier.startUpdate();
            return true;
        } else if (msg.what == MSG_REFRESH_UNREAD) {
            updateMsgBadge();
        }
        return false;
    }

    private void updateMsgBadge() {
        if (mMsgNotice != null) {
            int newsCount=
                    EMClient.getInstance().chatManager().getUnreadMsgsCount()+Integer.parseInt(SharedPrefsCache.getInstance(this).getBaseString("msgCount", "0"));

            if (newsCount > 0) {
                mMsgNotice.setVisibility(View.VISIBLE);
            } else {
                mMsgNotice.setVisibility(View.GONE);
            }

            FRMine fr = (FRMine) getFragment(TAB_MINE);
            if (fr != null) {
                fr.refresh();
            }
        }
    }

    long startTime;

    @Override
    public void onStart() {
        super.onStart();
        AppSettings.getScreenWidth();
        AppSettings.getScreenHeight();
    }

    public BaseFR getFragment(int index) {
        try {
            BaseFR fr = (BaseFR) viewPager.getAdapter().instantiateItem(viewPager, index);
            return fr;
        } catch (Exception e) {
                   e.printStackTrace();
        }
        return null;
    }

    /**
     * 刷新主界面各项数据
     */
    public void refreshHomeData() {
        FRSlimHero fr = (FRSlimHero) getFragment(TAB_HOME);
        if (fr != null && CommonUtils.isLoggedIn()) {
            ((FRSlimHero) fragments.get(TAB_HOME)).refreshProfile();
        }

    }

    public void initFragments() {
        adapter = new MyFmAdapter(getSupportFragmentManager());

        fragments.put(TAB_HOME, new FRSlimHero());

        fragments.put(TAB_TOOL, new FRCardList());

        fragments.put(TAB_EXP, new FRExp());

        fragments.put(TAB_MINE, new FRMine());

        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(fragments.size());
        selectTab(TAB_HOME);

    }

    public void fetchUnreadCount() {
        new YoyoApi(this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (JsonUtil.isSuccess(response)) {
                    try {
                        int count = response.getJSONObject("data").optInt("msgCount");
                        Session.getSettingsCache().putBaseValue("msgCount", count + "");
                               if (count > 0) {
                            handler.sendEmptyMessage(MSG_REFRESH_UNREAD);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).getMessageCount();
    }

    /**
     * 更新跑步成绩
     */
    public void uploadUnsentRunData(JSONObject jsonObject) {
        new YoyoApi(this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (JsonUtil.isSuccess(response)) {
                    AppSettings.setNoSubmitRunData("");
                }

            }
        }).addRunInfo(jsonObject);
    }

    private void uploadSavedCourse(String jsonString) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (Exception e) {
            Logger.logException(e);
        }
        new YoyoApi(this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (JsonUtil.isSuccess(response)) {
                    Session.getCourseCache().putBaseValue("saveCourse", "");
                    EventBus.getDefault().post(new RefreshEvent(true));
                }
            }
        }).saveCourse(jsonObject);
    }

    @Override
    public void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimaryDark));
        } else {
            StatusBarUtil.setDefaultColor(this);
        }
    }

    public void setCurrentTab(int tabId) {
        if (viewPager != null) {
            viewPager.setCurrentItem(tabId, false);
        }
    }

    public void selectTab(int tabId) {
        if (isFinishing()) {
            return;
        }
        setCurrentTab(tabId);
        int nCount = mTabs.getChildCount();
        for (int i = 0; i < nCount; i++) {
            ViewGroup vg = (ViewGroup) mTabs.getChildAt(i);
            ImageView tv = (ImageView) vg.getChildAt(0);
            if (i != tabId) {
                tv.setImageDrawable(getTabIcon(i, false));
            } else {
                tv.setImageDrawable(getTabIcon(i, true));
            }
        }
    }

    @Override
    public void onChatReady() {
        handler.sendEmptyMessage(MSG_REFRESH_UNREAD);

        new Thread(new Runnable() {
            @Override
            public void run() {
                EMClient.getInstance().updateCurrentUserNick(AppSettings.getNickName());
            }
        }).start();

        // 监听聊天消息
        registerMessageListener();

        // 监听会话列表
        initConversationAsync();
    }

    @Override
    public void onChatDisconnected(final int error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (error == EMError.USER_REMOVED) {
                    showToast("帐号已经被移除");
                    showLogoutDialog();
                    // 显示帐号在其他设备登陆
                } else if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                    showLogoutDialog();
                } else {
                    if (NetUtils.hasNetwork(getSelf())) {
                        showToast("连接不到聊天服务器");
                    }
                }
            }
        });
    }

    /**
     * 监听消息
     */
    @Override
    public void onMessagesReceived(List<EMMessage> messages) {
        handler.sendEmptyMessage(MSG_REFRESH_UNREAD);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK: {
                // 在这里的话按返回键返回桌面，就不在后台退出App了。
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
                }
                break;
            }
            case KeyEvent.KEYCODE_MENU:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    break;
                }
            default:
                handled = false;
                break;
        }
        return handled || super.dispatchKeyEvent(event);
    }

    public class MyFmAdapter extends FragmentStatePagerAdapter {

        public String[] titles = {"最新", "最火", "最新", "最新"};

        public MyFmAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            BaseFR baseFR = fragments.get(position);
            if (null == baseFR || baseFR.isDetached()) {
                switch (position) {
                    case TAB_HOME:
                        baseFR = new FRSlimHero();
                        break;
                    case TAB_TOOL:
                        baseFR = new FRCardList();
                        break;
                    case TAB_EXP:
                        baseFR = new FRExp();
                        break;
                    case TAB_MINE:
                        baseFR = new FRMine();
                        break;
                }
                fragments.remove(position);
                fragments.put(position, baseFR);
            }

            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
