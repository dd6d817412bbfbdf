/*
 * Drives a bridge-enabled web view for hybrid pages. Construction enables scripts, registers
 * native handlers the page can call, and loads the given URL, or a bundled offline page when there
 * is no network and offline use is not allowed. A loading dialog shown at start is closed by
 * whichever comes first: the page's contentReady call or page finish. The page-side reload handler
 * sets reloadPending, so the next contentReady resends the ready event with the parameters last
 * passed to sendReadyEvent. destroy closes dialogs, clears listeners and destroys the view; after
 * it, loadUrl and reload do nothing.
 */
package com.evvotix.yoyo.module.hybrid;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.CustomDialog;
import com.evvotix.yoyo.common.control.Loading;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class HybridWebController implements HybridWebBridge {
    private static final String TAG = "BaseWithoutWebview";
    /**
     * Bundled asset page loaded instead of url when the device is offline and offline use is not
     * allowed.
     */
    private static final String OFFLINE_URL = "file:///android_asset/offline.html";
    public static final String YOYO_SCHEME = "yoyo://";
    protected BridgeWebView webView;
    private CustomDialog loadingDialog;
    CustomDialog confirmDialog;
    private String url;
    private WebEventListener progressListener;
    /**
     * Parameters last passed to sendReadyEvent, kept so contentReady can resend them after a
     * page-side reload; null means none were given.
     */
    private JSONObject readyParams = null;
    /**
     * Set by the page's reload handler and cleared by the next contentReady, which then resends
     * the ready event.
     */
    private boolean reloadPending = false;
    /**
     * When true, url is requested even without a network instead of switching to the offline page.
     */
    private boolean allowOffline = false;


    public HybridWebController(BridgeWebView webView, String url, boolean allowOffline) {
        this.allowOffline = allowOffline;
        initWebView(webView, url);
    }

    public HybridWebController(BridgeWebView webView, String url) {
        initWebView(webView, url);
    }

    /**
     * With no URL, nothing is loaded and no loading dialog is shown; a page is loaded later
     * through loadUrl.
     */
    public HybridWebController(BridgeWebView webView) {
        initWebView(webView, null);
    }

    private void initWebView(BridgeWebView webView, String url) {
        // The loading dialog is shown only when a URL is given and a network is available.
        if (!TextUtils.isEmpty(url) && CommonUtils.isNetworkConnected(webView.getContext())) {
            showLoadingDialog(webView.getContext());
        }
        // The field must be set before registerBridgeHandlers, since registerHandler and
        // setPageFinishCallback both go through webView.
        this.webView = webView;
        this.url = url;
        this.webView.getSettings().setJavaScriptEnabled(true);//支持js
        registerBridgeHandlers();
        this.webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Forwards each progress change to progressListener, if one is set, before the default
        // handling.
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressListener != null) {
                    progressListener.onPageEvent(view, newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

            }
        };
        this.webView.setWebChromeClient(webChromeClient);
        if (!TextUtils.isEmpty(this.url)) {
            // Example: with no network and allowOffline false, the offline page loads; with
            // allowOffline true, the real url is still requested.
            if (!CommonUtils.isNetworkConnected(this.webView.getContext()) && !this.allowOffline) {
                this.webView.loadUrl(OFFLINE_URL);
            } else {
                this.webView.loadUrl(this.url);
            }
        }
    }

    private void registerBridgeHandlers() {
       registerHandler("getToken", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(getToken());
            }
        });
        // Answers "0" when a network is connected and "1" otherwise.
        registerHandler("isOffline", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack((CommonUtils.isNetworkConnected(HybridWebController.this.webView.getContext()) ? "0" : "1"));
            }
        });
       // Reloads the stored url rather than the current page, and marks reloadPending so the
       // page's next contentReady gets the ready event again.
       registerHandler("reload", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                reloadPending = true;
                HybridWebController.this.webView.loadUrl(HybridWebController.this.url);
            }
        });
        // The page's signal that its content is shown; it closes the loading dialog and, only
        // after a page-side reload, resends the ready event.
        registerHandler("contentReady", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (reloadPending) {
                    sendReadyEvent(readyParams);
                    reloadPending = false;
                }
            }
        });
        // Page finish also closes the dialog; both paths null the field, so whichever runs second
        // does nothing.
        this.setPageFinishCallback(new WebEventListener() {
            @Override
            public void onPageEvent(WebView view, Object... args) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
    }

    private void showLoadingDialog(Context context) {
        Loading loadingView = new Loading(context).setMessage(R.string.g_loading);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        loadingDialog = new CustomDialog.Builder(context)
                .setTitleHidden(true)
                .setShowDivider(true)
                .setCustomView(loadingView, layoutParams)
                .createWithTheme(R.style.global_dialog_trans);
        // The user can dismiss the dialog with back, but not by touching outside it.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    @Override
    public void loadUrl(String url) {
        // The null check lets this be called after destroy, when webView has been cleared.
        if (this.webView != null) {
            this.webView.loadUrl(url);
        }
    }

    /**
     * Sends the ready event with only the native fields and clears any saved readyParams.
     */
    public void sendReady() {
        sendReadyEvent((JSONObject) null);
    }

    /**
     * The page's confirm calls work only after this is called; context builds the dialog and
     * supplies its colors.
     */
    public void registerConfirmHandler(final Context context) {
        //注册确认框处理，js调用时弹出确认框
        registerHandler("confirm", new BridgeHandler() {
            @Override
            public void handler(String data, final CallBackFunction function) {
                JSONObject json;
                try {
                    // data must be a JSON object; on a JSON error the exception is logged and the
                    // page's callback is never answered.
                    json = new JSONObject(data);
                    // Each label gets its default when it is empty.
                    if (TextUtils.isEmpty(json.optString("ok"))) {
                        json.put("ok", "确定");
                    }
                    if (TextUtils.isEmpty(json.optString("cancel"))) {
                        json.put("cancel", "取消");
                    }
                    CustomDialog.Builder builder = new CustomDialog.Builder(context);
                    builder.setShowDivider(true)
                            .setTitleHidden(false)
                            .setButtonTextColor(context.getResources().getColor(R.color.text_color_blue))
                            .setMessage(json.optString("content"));
                    // The page's callback receives "ok" or "cancel" according to the button
                    // pressed, and the dialog is then cancelled.
                    builder.setPositiveButton(json.optString("ok"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            function.onCallBack("ok");
                            dialogInterface.cancel();
                        }
                    });
                    builder.setNeutralButton(json.optString("cancel"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            function.onCallBack("cancel");
                            dialogInterface.cancel();
                        }
                    });
                    // Only one confirm dialog is kept: any open one is dismissed before the new
                    // one replaces it.
                    if (confirmDialog != null) {
                        confirmDialog.dismiss();
                        confirmDialog = null;
                    }
                    confirmDialog = builder.createGuide();
                    confirmDialog.setCanceledOnTouchOutside(false);
                    confirmDialog.setMessageGravity(Gravity.CENTER);
                    confirmDialog.setCancelable(true);
                    confirmDialog.show();
                } catch (JSONException e) {
                    Logger.logException(e);
                }
            }
        });
    }


    @Override
    public void setPageStartCallback(WebEventListener listener) {
        // Unlike loadUrl and reload, this and the delegates below need a live webView.
        webView.setPageStartListener(listener);
    }

    @Override
    public void registerHandler(String handlerName, BridgeHandler handler) {
        webView.registerHandler(handlerName, handler);
    }

    @Override
    public void callHandler(String handlerName, String data, CallBackFunction function) {
        webView.callHandler(handlerName, data, function);
    }

    public void sendReadyEvent(JSONObject jsonObject) {
        // Saved before the native fields are added. When it is non-null, it is the same object
        // that then receives them, so a resend overwrites online, host, token and chn with current
        // values.
        readyParams = jsonObject;
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            // online is 1 when a network is connected and 0 otherwise.
            jsonObject.put("online", CommonUtils.isNetworkConnected(webView.getContext()) ? 1 : 0);
            jsonObject.put("host", AppSettings.baseUrl);
            jsonObject.put("token", getToken());
            jsonObject.put("chn", AppSettings.getChannel());
            // The page's answer is only logged.
            callHandler("yoyoNativeReady", jsonObject.toString(), new CallBackFunction() {

                @Override
                public void onCallBack(String data) {
                    Logger.info("==================", data);
                }
            });
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }
    @Override
    public void setPageFinishCallback(WebEventListener listener) {
        webView.setPageFinishListener(listener);
    }

    @Override
    public String getToken() {
        // The token is the string form of the common request parameters that CommonUtils builds
        // from no base object.
        return CommonUtils.addCommonParams(null).toString();
    }

    @Override
    public void setProgressListener(WebEventListener listener) {
        // The listener is only stored; the chrome client reads it on each progress change, so it
        // can be set or replaced at any time.
        this.progressListener = listener;
    }

    @Override
    public void reload() {
        if (this.webView != null) {
            this.webView.reload();
        }
    }

    @Override
    public void destroy() {
        // Both dialogs are dismissed and cleared so nothing shown by this controller outlives it.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        this.progressListener = null;
        // These calls go through webView, so they must run before it is destroyed and nulled
        // below.
        this.setPageStartCallback(null);
        this.setPageFinishCallback(null);
        this.webView.destroy();
        this.webView = null;
    }
}
