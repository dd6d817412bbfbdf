/*
 * Offers a choice between an outdoor run, which needs GPS, and an indoor run: onCreate slides the
 * two option texts in from opposite sides, and onOptionClick opens the matching run screen or just
 * closes this one.
 */
package com.evvotix.yoyo.module.run.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseAC;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.ToastNavigator;

public class ACRunChoose extends BaseAC {
    @Bind(R.id.tv_run_inroom)
    TextView mTextRunIn;
    @Bind(R.id.tv_run_outroom)
    TextView mTextRunOut;

    private static final String TAG = "ACRunChoose";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_run_choose_inandout);
        ButterKnife.bind(this);
        playEntryAnimation();
    }

    private void playEntryAnimation(){
        // The layout has not been measured yet in onCreate, so the run-in text is measured with
        // unconstrained specs to get its natural size.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mTextRunIn.measure(w, h);
        int height =mTextRunIn.getMeasuredHeight();
        int width = mTextRunIn.getMeasuredWidth();

        // Starts the run-out text one run-in text width plus 60 px left of its place; a 200 px
        // width, for example, gives a start x of -260.
        TranslateAnimation runOutAnimator = new TranslateAnimation(-width-60, 0, 0, 0);//屏幕x轴-width
        runOutAnimator.setDuration(1000);
        runOutAnimator.setStartOffset(300);
        // fillAfter keeps each view at its final offset once the animation ends; both animations
        // wait 300 ms, then run 1000 ms with a bounce.
        runOutAnimator.setFillAfter(true);
        runOutAnimator.setInterpolator(new BounceInterpolator());
        runOutAnimator.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mTextRunOut.startAnimation(runOutAnimator);


        // The run-in text starts one screen width to the right, so it enters from the right edge.
        TranslateAnimation runInAnimator = new TranslateAnimation(AppSettings.getScreenWidth(), 0, 0, 0);
        runInAnimator.setDuration(1000);
        runInAnimator.setStartOffset(300);
        runInAnimator.setFillAfter(true);
        runInAnimator.setInterpolator(new BounceInterpolator());
        runInAnimator.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mTextRunIn.startAnimation(runInAnimator);
    }

    @OnClick({R.id.tv_run_inroom,R.id.tv_run_outroom,R.id.tv_cancle})
    public void onOptionClick(TextView view){
        if (view.getId() == R.id.tv_run_outroom) {//跑步
            //gps未打开时，toast提示用户
            if(!CommonUtils.isGpsEnabled(this)){
                ToastNavigator.makeToast(ACRunChoose.this, getResources().getString(R.string.run_out_gps_close));
                return;
            }
            startActivity(new Intent(this, ACRunOut.class));
        }else if (view.getId() == R.id.tv_run_inroom) {//跑步机
            startActivity(new Intent(this,ACRunIn.class));
        }
        // Reached after starting either run screen, and directly for the cancel view, which
        // matches neither id.
        finish();

    }

}
