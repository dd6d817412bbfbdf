/*
 * Vertical spinner-and-text view used as the body of the loading dialog.
 */
package com.evvotix.yoyo.common.control;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中视图: 转圈 + 提示文字
 */
public class Loading extends LinearLayout {

    private final TextView messageView;

    public Loading(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        addView(messageView);
    }

    /**
     * Both setters return this for chaining, as LoadingDialog does when it builds the dialog.
     */
    public Loading setMessage(int resId) {
        messageView.setText(resId);
        return this;
    }

    /**
     * Takes a literal string, where the other setter takes a resource id.
     */
    public Loading setMessage(String message) {
        messageView.setText(message);
        return this;
    }
}
