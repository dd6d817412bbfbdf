/*
 * Splash screen. Each time it starts, it requests a new app config in the background and shows the
 * splash image from the config cached earlier, or the bundled image when none is cached. It also
 * runs a one-second countdown on the skip label and sets up the sharing, analytics and crash SDKs.
 * The countdown, the skip label and a tap on the image all end in goToMain, which stops the timer,
 * opens ACMain and closes this screen. Because Volley delivers its response later, a config
 * fetched here is saved only for the next launch.
 */
package com.evvotix.yoyo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.tencent.bugly.crashreport.CrashReport;
import com.evvotix.yoyo.common.request.YoyoApi;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.sdk.SdkInitializer;
import com.evvotix.yoyo.module.flashfit.gift.ACLuckGift;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.utils.f;

import org.json.JSONArray;
import org.json.JSONObject;

public class ACSplash extends Activity implements View.OnClickListener {
    private ImageView splashImage;
    private RelativeLayout splashParent;
    private String splashUrl,splashTitle;
    private SkipCountDownTimer countDownTimer;
    private TextView skipView;
    /**
     * Counts down from 6, losing one per tick; the value is shown on the skip label and ends the
     * splash when it reaches 1.
     */
    private int countdown=6;
    /**
     * Becomes true only after initSdks has returned; until then the skip label ignores taps.
     */
    private boolean initialized=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_splash);
        splashImage = (ImageView) findViewById(R.id.iv_splash);
        skipView = (TextView) findViewById(R.id.tv_jump);

        splashParent=(RelativeLayout)findViewById(R.id.splash_paretn);
        splashImage.setOnClickListener(this);
        skipView.setOnClickListener(this);

        if(AppSettings.getHeight()==0||AppSettings.getWeight().equals("0")){
            Session.setToken("");
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops pending ticks from calling goToMain on an activity that has been
        // destroyed.
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again each time the screen returns to the foreground, so the config
        // request, the timer restart and the SDK setup all repeat.
        loadAppConfig();
        loadSplashAd();
        initSdks();
    }

    public void loadSplashAd(){
        // The expected shape is data.splash with name, url and img fields.
        String config = Session.getApiConfig();
        if(!TextUtils.isEmpty(config)){
            try {
                JSONObject jsonObject = new JSONObject(config);
                JSONObject data = jsonObject.optJSONObject("data");
                // If data or splash is missing, a null is dereferenced and the exception is
                // caught, so the image stays empty; the timer below still starts because it sits
                // outside the try.
                JSONObject spl = data.optJSONObject("splash");
                splashTitle=spl.optString("name");
                splashUrl=spl.optString("url");
                String url = spl.optString("img");

                   Glide.with(getApplicationContext())
                        .load(url)
                        .placeholder(0)
                        .into(splashImage);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }else{
            splashImage.setBackgroundResource(R.mipmap.splash);
        }
        // The old timer is cancelled and the count reset so that a second onStart does not run two
        // timers against one counter.
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
        countdown=6;
        // This makes 6000 ms with one tick per second. The label reads 5, 4, 3 and 2, and when the
        // count reaches 1 goToMain runs before the full six seconds pass, so the empty onFinish is
        // never needed.
        countDownTimer=new SkipCountDownTimer(6000,1000);
        countDownTimer.start();
    }

    public void loadAppConfig(){
        new YoyoApi(GlobalApplication.getInstance(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
              if (JsonUtil.isSuccess(response)) {
                    JSONArray array = response.optJSONObject("data").optJSONArray("banner");
                    JSONObject spl = response.optJSONObject("data").optJSONObject("splash");
                    // The response is cached only when it succeeds and has both a splash object
                    // and a non-empty banner array; otherwise the previous cache stays in place.
                    if(spl!=null&&array!=null&&array.length()>0){
                        Logger.error("json","save_appconfig" +  response.toString());
                     Session.setApiConfig(response.toString());
                    }
                }
            }
        }).sendApiConfig((JSONObject) null);
    }


    public void initSdks(){
        long startTime = System.currentTimeMillis();
        // 微信
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        // 微博
        PlatformConfig.setSinaWeibo("YOUR_SINA_WEIBO_APP_KEY", "YOUR_SINA_WEIBO_APP_SECRET");
        // QQ
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        // Both flags follow AppSettings.testFlagD, which is also passed as the last argument to
        // the crash-report setup.
        f.b = AppSettings.testFlagD;
        Config.IsToastTip = AppSettings.testFlagD;

        // 友盟分享
        initUmeng();
        CrashReport.initCrashReport(GlobalApplication.getInstance(), "YOUR_BUGLY_APP_ID", AppSettings.testFlagD);
        SdkInitializer.init(GlobalApplication.getInstance());

        // It is set last, so the skip label works only once every setup call above has returned.
        initialized = true;
        Logger.error("time_test", "闪屏初始化:" + (System.currentTimeMillis() - startTime));
    }

    public void initUmeng(){
        com.umeng.a.c.e(false);
        com.umeng.a.c.f(false);
        com.umeng.a.c.b(false);
        // Built from the app key and the channel from AppSettings, with c_3 turned off before the
        // config is passed on.
        com.umeng.a.c.b_2 config = new com.umeng.a.c.b_2(this, "YOUR_UMENG_APP_KEY", AppSettings.getChannel(), com.umeng.a.c.a_2.E_UM_NORMAL);
        config.c_3 = false;
        com.umeng.a.c.a(config);

        Session.getShareApi(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.iv_splash){
            // A link of two characters or fewer makes the tap do nothing. Otherwise ACMain is
            // started first and ACLuckGift second, so the gift page opens on top of the main
            // screen.
            if(!TextUtils.isEmpty(splashUrl)&&splashUrl.length()>2){
                goToMain();
                startActivity(new Intent(this, ACLuckGift.class).putExtra("title", splashTitle).putExtra("url", splashUrl));

            }
        }else if(v.getId()==R.id.tv_jump){
            if(initialized){
                 goToMain();
            }
        }
    }

    class SkipCountDownTimer extends CountDownTimer {

        public SkipCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * 定时过程
         */
        @Override
        public void onTick(long millisUntilFinished) {
            countdown--;
            skipView.setText(countdown
                    + " 跳过");
            // The check uses <= rather than ==, so the splash still ends if a tick pushes the
            // count past 1.
            if (countdown <= 1) {
                goToMain();// 跳转到主页面
            }
        }

        /**
         * 定时完成
         */
        @Override
        public void onFinish() {
        }

    }

    void goToMain(){
        //关闭定时器
        countDownTimer.cancel();
        Intent intent = new Intent(this, ACMain.class);
        startActivity(intent);
        // This replaces the default transition, so the splash fades out as ACMain appears.
        overridePendingTransition(R.anim.empty, R.anim.fade_out);
        finish();
    }


}
