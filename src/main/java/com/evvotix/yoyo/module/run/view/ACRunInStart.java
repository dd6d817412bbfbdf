/*
 * Shows the run start choice: run alone, run with a friend, or cancel, with the first two options
 * sliding in when the screen opens. The solo choice opens ACRunIn and the friend choice opens
 * ACFindFriend; either choice, and cancel, then closes this screen. The friend choice is the
 * exception when there is no network: it shows a toast and leaves the screen open.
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

public class ACRunInStart extends BaseAC {

    private static final String TAG = "ACRunInStart";

    @Bind(R.id.tv_run_myself)
    TextView mTextRunMySelf;
    @Bind(R.id.tv_run_withother)
    TextView mTextRunWithOther;

    /**
     * Every path ends in finish() except the offline friend path, which returns early after its
     * toast. The two launches send different flag extras, the string "0" and the int 1.
     */
    @OnClick({R.id.tv_cancle,R.id.tv_run_myself,R.id.tv_run_withother})
    public void onOptionClick(TextView v){
        if (v.getId() == R.id.tv_run_myself) {
            startActivity(new Intent(this, ACRunIn.class)
                    .putExtra("flag","0"));
        } else if (v.getId() == R.id.tv_run_withother) {
            if (!CommonUtils.isNetworkConnected(this)) {
                ToastNavigator.makeToast(this.getResources().getString(R.string.net_offline));
                return;
            }
            startActivityForResult(new Intent(this, ACFindFriend.class).putExtra("flag",1), 0);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_run_in_ready);
        ButterKnife.bind(this);

        // UNSPECIFIED specs let the view report its natural size before layout, and its width then
        // sets where the slide-in starts.
        int width = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        mTextRunMySelf.measure(width, height);
        int tvRunWithOtherHeight = mTextRunMySelf.getMeasuredHeight();

        // The solo option starts its own width plus 60 px to the left of its place. For example, a
        // 200 px wide view starts at -260 px and bounces to 0 over 1000 ms after a 300 ms delay.
        final TranslateAnimation mTextRunMySelfAnimation = new TranslateAnimation(-mTextRunMySelf.getMeasuredWidth()-60,
                0,
                0,0);
        mTextRunMySelfAnimation.setDuration(1000);
        mTextRunMySelfAnimation.setStartOffset(300);
        // fillAfter keeps the view at its end position once the animation stops.
        mTextRunMySelfAnimation.setFillAfter(true);
        mTextRunMySelfAnimation.setInterpolator(new BounceInterpolator());
        mTextRunMySelfAnimation.setAnimationListener(new Animation.AnimationListener() {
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
        mTextRunMySelf.startAnimation(mTextRunMySelfAnimation);

        // The friend option starts one screen width to the right, so it comes in from the right
        // edge with the same timing and bounce as the solo option.
        final TranslateAnimation mTextRunWithOtherAnimation = new TranslateAnimation(AppSettings.getScreenWidth(),
                0,
                0,0);
        mTextRunWithOtherAnimation.setDuration(1000);
        mTextRunWithOtherAnimation.setStartOffset(300);
        mTextRunWithOtherAnimation.setFillAfter(true);
        mTextRunWithOtherAnimation.setInterpolator(new BounceInterpolator());
        mTextRunWithOtherAnimation.setAnimationListener(new Animation.AnimationListener() {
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
        mTextRunWithOther.startAnimation(mTextRunWithOtherAnimation);

    }
}
