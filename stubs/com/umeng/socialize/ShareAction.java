// Stands in for the Umeng social SDK's ShareAction: no platform is reached; the share reports cancel unless a test sets success.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.c.c;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    private static boolean shareSucceeds;

    private c platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    /** For tests: whether later shares report onResult (true) or onCancel (false, the default). */
    public static void setShareSucceeds(boolean succeeds) {
        shareSucceeds = succeeds;
    }

    public ShareAction setPlatform(c platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setDisplayList(c... platforms) {
        return this;
    }

    public ShareAction withTitle(String title) {
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /** The share board: there is no board to show, so it answers as share() does. */
    public void open() {
        share();
    }

    public void share() {
        if (listener == null) {
            return;
        }
        final boolean succeeded = shareSucceeds;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (succeeded) {
                    listener.onResult(platform);
                } else {
                    listener.onCancel(platform);
                }
            }
        });
    }
}
