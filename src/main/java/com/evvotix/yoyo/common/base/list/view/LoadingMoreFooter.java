/*
 * Footer for a list that loads more rows as it scrolls. init inflates the footer layout into this
 * LinearLayout and finds its text, spinner and root. setState then switches among four states,
 * each setting the text, whether the spinner shows and whether the whole footer shows. Only the
 * error state makes the root clickable, and a tap there calls the retry listener.
 */
package com.evvotix.yoyo.common.base.list.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvotix.yoyo.R;

public class LoadingMoreFooter extends LinearLayout {

    private TextView loadingText;
    private LinearLayout rootLayout;
    private ProgressBar progressBar;
    private Context context;
    private OnRetryListener retryListener;

    public static enum LoadingState {
        STATE_LOADING, STATE_COMPLETE, STATE_NOMORE, STATE_ERROR
    }

    public interface OnRetryListener {
        void onRetry(View v);
    }

    public LoadingMoreFooter(Context context) {
        super(context);
        init(context);
    }

    public LoadingMoreFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context){
        this.context = context;
        // The layout is attached to this LinearLayout, so the findViewById calls that follow
        // search inside it.
        inflate(context, R.layout.layout_classic_footer, this);
        rootLayout = (LinearLayout)findViewById(R.id.ll_root);
        loadingText = (TextView)findViewById(R.id.tv_loading);
        progressBar = (ProgressBar)findViewById(R.id.progressBar1);
        // Placeholder text that each setState call replaces with a string resource.
        loadingText.setText("正在加载...");
    }

    public void setRetryListener(OnRetryListener retryListener) {
        this.retryListener = retryListener;
    }

    public void setState(LoadingState state) {
        // Guards against setState being called before init has found the views.
        if (loadingText == null || progressBar == null) return;

        switch(state) {
            case STATE_LOADING:
                // Clears any retry handler left from an earlier error, so taps do nothing outside
                // STATE_ERROR.
                rootLayout.setOnClickListener(null);
                progressBar.setVisibility(View.VISIBLE);
                loadingText.setText(context.getText(R.string.listview_loading));
                setVisibility(View.VISIBLE);
                break;
            // Resets the spinner and the text to their loading look while hiding the footer, so
            // the next time the footer is shown it looks like it is loading.
            case STATE_COMPLETE:
                rootLayout.setOnClickListener(null);
                progressBar.setVisibility(View.VISIBLE);
                loadingText.setText(context.getText(R.string.listview_loading));
                setVisibility(View.GONE);
                break;
            case STATE_NOMORE:
                rootLayout.setOnClickListener(null);
                loadingText.setText(context.getText(R.string.nomore_loading));
                progressBar.setVisibility(View.GONE);
                setVisibility(View.VISIBLE);
                break;
            case STATE_ERROR:
                progressBar.setVisibility(View.GONE);
                loadingText.setText(context.getText(R.string.refresh_error));
                setVisibility(View.VISIBLE);
                // The retry listener is read when the state is set, so a listener set after this
                // only takes effect on the next STATE_ERROR.
                if(retryListener != null) {
                    rootLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            retryListener.onRetry(v);
                        }
                    });
                }
                break;
        }
    }
}
