/*
 * Routes named calls between page script and Java. callHandler builds an outbound message and
 * hands it to dispatch, which either queues it or sends it. postMessage moves each inbound message
 * to the main thread for handleMessage. onPageFinished injects the script, marks the page ready
 * and flushes the queue. Every page start clears pageReady, so messages sent while a page loads
 * wait until it finishes.
 */
package com.evvotix.yoyo.module.hybrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.common.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WebView whose page and app call each other's handlers by name. A call is the JSON message
 * {handlerName, data, callbackId}, its answer {responseId, responseData}. The page posts messages
 * with window.YoyoBridgeNative.postMessage(json); the app hands them to YoyoJSBridge._receive([...]),
 * which the script below defines once the page has loaded (it then fires the document event
 * "YoyoJSBridgeReady"). Messages to the page wait until then. Only the app's own pages, its assets
 * and its server's, get the script, and only their messages are handled.
 */
public class BridgeWebView extends WebView {
    /**
     * The script does nothing if YoyoJSBridge already exists, so injecting it twice on one page
     * keeps the page's handlers. Page-side callback ids are 'js_'+n and Java-side ids are
     * 'java_'+n, so each side's responseId names only its own callbacks. A page handler's reply is
     * posted back only when the call carried a callbackId.
     */
    private static final String BRIDGE_JS = "(function(){if(window.YoyoJSBridge)return;var h={},cb={},n=0;"
            + "function post(m){YoyoBridgeNative.postMessage(JSON.stringify(m));}"
            + "window.YoyoJSBridge={registerHandler:function(name,fn){h[name]=fn;},"
            + "callHandler:function(name,data,fn){var m={handlerName:name,data:data};"
            + "if(fn){m.callbackId='js_'+(++n);cb[m.callbackId]=fn;}post(m);},"
            + "_receive:function(ms){ms.forEach(function(m){var f;"
            + "if(m.responseId){f=cb[m.responseId];delete cb[m.responseId];if(f)f(m.responseData);return;}"
            + "f=h[m.handlerName];if(f)f(m.data,function(r){if(m.callbackId)post({responseId:m.callbackId,responseData:r});});});}};"
            + "document.dispatchEvent(new Event('YoyoJSBridgeReady'));})();";

    /**
     * Handlers the page can call, keyed by name; registering the same name again replaces the
     * earlier handler.
     */
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    /**
     * Java callbacks waiting for the page's answer, keyed by callback id; each is removed when its
     * response arrives and stays if none ever does.
     */
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    /**
     * Messages sent before the page was ready, kept in order and sent as one _receive array from
     * onPageFinished.
     */
    private final List<JSONObject> pending = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebEventListener pageStartListener;
    private WebEventListener pageFinishListener;
    /**
     * False from each page start until an app page finishes loading and has the script; dispatch
     * queues messages while it is false.
     */
    private boolean pageReady = false;
    /**
     * Counter behind the 'java_' ids; because it starts at 0, the first id is java_1.
     */
    private int lastCallbackId = 0;

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Exposes postMessage to every page under this name; handleMessage is where messages from
        // non-app pages are dropped.
        addJavascriptInterface(this, "YoyoBridgeNative");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A new page has no script yet, so outbound messages must queue until it finishes.
                pageReady = false;
                if (pageStartListener != null) {
                    pageStartListener.onPageEvent(view, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (isAppPage(url)) {
                    // The script runs before pageReady is set and before the flush, so _receive
                    // exists when the queued messages arrive.
                    runJs(BRIDGE_JS);
                    pageReady = true;
                    if (!pending.isEmpty()) {
                        // For example, two callHandler calls made during loading become a single
                        // call, _receive([m1,m2]).
                        runJs("YoyoJSBridge._receive(" + new JSONArray(pending) + ");");
                        pending.clear();
                    }
                }
                if (pageFinishListener != null) {
                    pageFinishListener.onPageEvent(view, url);
                }
            }
        });
    }

    /** Page-start listener; null clears it. */
    public void setPageStartListener(WebEventListener listener) {
        pageStartListener = listener;
    }

    /** Page-finish listener; null clears it. */
    public void setPageFinishListener(WebEventListener listener) {
        pageFinishListener = listener;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName, String data, CallBackFunction function) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (function != null) {
                // The pre-increment yields java_1, java_2, and so on; the page echoes this id as
                // responseId to reach the function.
                String callbackId = "java_" + (++lastCallbackId);
                callbacks.put(callbackId, function);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
        dispatch(message);
    }

    /** Called by the page's script (on a WebView thread) with one message. */
    @JavascriptInterface
    public void postMessage(final String json) {
        // JavaScript interface calls arrive on a WebView thread. Posting to the main looper keeps
        // the map lookups and the WebView calls in dispatch on one thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handleMessage(json);
            }
        });
    }

    private void handleMessage(String json) {
        // The check uses the WebView's current URL at handling time, so a message is dropped if
        // the page has by then moved to a non-app URL.
        if (!isAppPage(getUrl())) {
            return;
        }
        try {
            JSONObject message = new JSONObject(json);
            String responseId = message.optString("responseId");
            // A responseId marks an answer to a Java call; removing the callback means a repeated
            // answer is ignored.
            if (!TextUtils.isEmpty(responseId)) {
                CallBackFunction function = callbacks.remove(responseId);
                if (function != null) {
                    function.onCallBack(message.optString("responseData"));
                }
                return;
            }
            BridgeHandler handler = handlers.get(message.optString("handlerName"));
            // An unknown handler name is ignored, and the page gets no reply even if it was
            // waiting for one.
            if (handler == null) {
                return;
            }
            final String callbackId = message.optString("callbackId");
            handler.handler(message.optString("data"), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    // With no callbackId the page asked for no answer, so the handler's reply is
                    // dropped.
                    if (TextUtils.isEmpty(callbackId)) {
                        return;
                    }
                    JSONObject response = new JSONObject();
                    try {
                        response.put("responseId", callbackId);
                        response.put("responseData", data);
                    } catch (JSONException e) {
                        Logger.logException(e);
                    }
                    dispatch(response);
                }
            });
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    private static boolean isAppPage(String url) {
        // The trailing slash matters: for a base URL B, B+"/page" counts as an app page, but
        // B+"x/page" does not.
        return url != null && (url.startsWith("file:///android_asset/") || url.startsWith(AppSettings.baseUrlString + "/"));
    }

    private void dispatch(JSONObject message) {
        if (!pageReady) {
            pending.add(message);
            return;
        }
        JSONArray messages = new JSONArray();
        messages.put(message);
        runJs("YoyoJSBridge._receive(" + messages + ");");
    }

    private void runJs(String js) {
        // evaluateJavascript exists only from KitKat on; earlier versions run the script as a
        // javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(js, null);
        } else {
            loadUrl("javascript:" + js);
        }
    }
}
