/*
 * Holds at most one message dialog and one loading dialog in static fields. Showing a message
 * closes the previous one first. Showing the loading dialog reuses the one on screen. Every show
 * method funnels into showDialog or showLoading, and each dismiss clears its field so the next
 * show builds a new dialog.
 */
package com.evvotix.yoyo.common.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import com.evvotix.yoyo.R;

/**
 * 全局唯一的提示对话框和加载中对话框
 */
public class LoadingDialog {

    private static Dialog dialog;
    private static Dialog loading;

    public static void showDialog(Context context, String message, String positive, DialogInterface.OnClickListener positiveListener,
                                  String negative, DialogInterface.OnClickListener negativeListener) {
        // Closing the old dialog first keeps only one message dialog on screen.
        dismissDialog();
        dialog = new CustomDialog.Builder(context)
                .setTitleHidden(true)
                .setMessage(message)
                .setPositiveButton(positive, positiveListener)
                .setNegativeButton(negative, negativeListener)
                .create();
        dialog.show();
    }

    public static void showConfirm(Context context, String message, String positive, DialogInterface.OnClickListener positiveListener) {
        // Passing null for the negative text and listener means only the positive button is
        // requested.
        showDialog(context, message, positive, positiveListener, null, null);
    }

    public static void showConfirm(Context context, String message, String positive, DialogInterface.OnClickListener positiveListener,
                                   String negative, DialogInterface.OnClickListener negativeListener) {
        showDialog(context, message, positive, positiveListener, negative, negativeListener);
    }

    public static void showMessage(Context context, String message, String positive, DialogInterface.OnClickListener positiveListener,
                                   String negative, DialogInterface.OnClickListener negativeListener) {
        // showConfirm and showMessage both forward to showDialog unchanged, so they behave the
        // same.
        showDialog(context, message, positive, positiveListener, negative, negativeListener);
    }

    /** 显示加载中, 已在显示时不重复弹出 */
    public static void showLoading(Context context) {
        // A loading dialog that exists but is no longer showing is replaced below, not reshown.
        if (loading != null && loading.isShowing()) {
            return;
        }
        loading = new CustomDialog.Builder(context)
                .setTitleHidden(true)
                .setShowDivider(true)
                .setCustomView(new Loading(context).setMessage(R.string.g_loading),
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .createWithTheme(R.style.global_dialog_trans);
        // Touches outside cannot close it, so only dismissLoading ends it.
        loading.setCanceledOnTouchOutside(false);
        loading.show();
    }

    public static void dismissLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        // The reference is cleared even when the dialog was not showing, which drops the dialog
        // and the Context it was built with.
        loading = null;
    }

    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public static void dismiss() {
        // Closes both dialogs; dismissAll is the same call.
        dismissLoading();
        dismissDialog();
    }

    public static void dismissAll() {
        dismiss();
    }
}
