// Stands in for the Umeng social SDK's UMShareAPI: sign-in always reports cancel.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.c.c;

import java.util.Collections;
import java.util.Map;

public class UMShareAPI {

    private static final UMShareAPI instance = new UMShareAPI();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static UMShareAPI get(Context context) {
        return instance;
    }

    public void doOauthVerify(Activity activity, c platform, UMAuthListener listener) {
        // Unlike Umeng, which opens the platform's sign-in, this stub never reaches a platform:
        // the null data makes answer post onCancel.
        answer(platform, 0, null, listener);
    }

    public void deleteOauth(Activity activity, c platform, UMAuthListener listener) {
        if (listener != null) {
            answer(platform, 1, Collections.<String, String>emptyMap(), listener);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void answer(final c platform, final int action, final Map<String, String> data,
                        final UMAuthListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    listener.onComplete(platform, action, data);
                } else {
                    listener.onCancel(platform, action);
                }
            }
        });
    }
}
