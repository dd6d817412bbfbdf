/*
 * Frame that inflates a progress-and-retry layout into itself. Every constructor runs initViews,
 * so the view starts in the loading state. showRetry swaps the spinner for the retry button, and a
 * tap on that button goes back to loading and calls the registered listener.
 */
package com.evvotix.yoyo.module.flashfit.newslim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.evvotix.yoyo.R;

public class LoadingContentView extends FrameLayout {

    Button retryButton;
    FrameLayout loadingParent;
    ProgressBar progressBar;

    public LoadingContentView(Context context) {
        super(context);
        initViews(context);
    }

    public LoadingContentView(Context context, AttributeSet attr) {
        super(context, attr);
        initViews(context);
    }

    public LoadingContentView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);

        initViews(context);
    }

    public void showLoading() {
        retryButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The layout is inflated with this as its parent and attached, so findViewById finds its
     * children. Calling this again would add a second copy of the layout.
     */
    public void initViews(Context context) {
        inflate(context, R.layout.layout_content_progress_loading, this);

        retryButton = (Button) findViewById(R.id.bt_reload);
        loadingParent = (FrameLayout) findViewById(R.id.fm_loading_parent);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        showLoading();
    }


    public interface OnRetryListener {
        void onRetry();
    }

    public OnRetryListener retryListener;


    public void setRetryListener(OnRetryListener retryListener) {
        this.retryListener = retryListener;
    }

    /**
     * The click listener is replaced on each call. retryListener is read at click time, so a
     * listener set later still fires, and a null listener just returns the view to loading.
     */
    public void showRetry() {
        retryButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });

    }
}
