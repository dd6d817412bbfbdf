/*
 * Callback for web view events; progress events pass the percentage as the sole argument.
 */
package com.evvotix.yoyo.module.hybrid;

import android.webkit.WebView;

public interface WebEventListener {
    void onPageEvent(WebView view, Object... param);
}
