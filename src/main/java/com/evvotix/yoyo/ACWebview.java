package com.evvotix.yoyo;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.evvotix.yoyo.common.base.BaseAC;
import com.evvotix.yoyo.common.control.CustomDialog;
import com.evvotix.yoyo.common.control.Loading;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.StatusBarUtil;
import com.evvotix.yoyo.common.util.ToastNavigator;
import com.evvotix.yoyo.common.util.http.JsonPostRequest;
import com.evvotix.yoyo.common.util.http.VolleyErrors;
import com.evvotix.yoyo.module.hybrid.BridgeWebView;
import com.umeng.socialize.media.UMImage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用BridgeWebView来封装通用的WebView
 */
public class ACWebview extends BaseAC {

    public static final String SCHEME = "yoyo://";

    @Bind(R.id.text_title)
    protected TextView mTitleText;
    @Bind(R.id.webView)
    protected BridgeWebView mWebView;

    private String pageUrl;
    /**
     * Last address navigated to. onCreate sets it, and so does each intercepted link, which is
     * stored as received, before scheme conversion.
     */
    private String currentUrl;
    @Bind(R.id.text_right)
    ImageButton mTextRight;
    /**
     * False by default, so the share button stays hidden and no share request is sent unless the
     * "rightbtn" extra is true.
     */
    private boolean showRightButton = false;

    /**
     * Filled only when loadShareInfo succeeds. Until then they are null, so sharing earlier passes
     * nulls.
     */
    String shareTitle;
    String shareIcon;
    String shareContent;
    String shareUrl;

    /**
     * Static, so it is computed once at class load and shared by every ACWebview instance;
     * cancelling it affects requests from all of them.
     */
    private static final String requestTag = "ACWebview" + System.currentTimeMillis();
    /**
     * One dialog slot for the whole class. showLoading sets it, and the first finished page or
     * onDestroy clears it; a second instance's dialog replaces the reference.
     */
    static CustomDialog loadingDialog;

    private static void showLoading(Context context) {
        Loading loading = new Loading(context).setMessage(R.string.g_loading);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Untitled dialog with a full-size loading view; touching outside does not close it, but
        // the back key does.
        loadingDialog = new CustomDialog.Builder(context)
                .setTitleHidden(true)
                .setShowDivider(true)
                .setCustomView(loading, lp)
                .createWithTheme(R.style.global_dialog_trans);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    private void initWebSettings() {
    }

    private String toHttpUrl(String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith(SCHEME)) {
            url = url.replace(SCHEME, "http://");
        }
        return url;
    }

    @OnClick(R.id.btn_back)
    public void back() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_webview);
        ButterKnife.bind(this);
        StatusBarUtil.setTransparent(this);
        showLoading(this);
        Uri uri = getIntent().getData();
        if (uri != null) {
            pageUrl = uri.toString();
        }
        // A non-empty "url" extra takes precedence over the data URI; with neither, pageUrl stays
        // null.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("url"))) {
            pageUrl = getIntent().getStringExtra("url");
        }
        // If reading the extra fails, the error is logged and the button stays hidden.
        try {
            showRightButton = getIntent().getBooleanExtra("rightbtn", false);
        } catch (Exception e) {
            Logger.logException(e);
        }
        if (showRightButton) {

            // Session needs a context before getToken is called.
            Session.setAppContext(this);
            mTextRight.setVisibility(View.VISIBLE);
            loadShareInfo(Session.getToken());
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        initWebSettings();
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // The header shows the page's own document title.
                mTitleText.setText(title);
            }
        };
        mWebView.setWebChromeClient(webChromeClient);

        WebViewClient mWebViewClient = new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // The null check plus reset makes the dismissal happen once, on the first finished
                // page; later pages find null.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mWebView.loadUrl(toHttpUrl(url));
                currentUrl = url;
                return true;
            }
        };

        // Conversion runs after both sources are read, so the URI and the extra are both covered.
        pageUrl = toHttpUrl(pageUrl);

        mWebView.setWebViewClient(mWebViewClient);
        currentUrl = pageUrl;
        // isUrlAllowed returns true for every address, so the page is always loaded.
        if (isUrlAllowed(currentUrl)) {
            mWebView.loadUrl(pageUrl);
        }
    }

    // 目前不限制可加载的地址
    private boolean isUrlAllowed(String url) {

        return true;
    }

    protected String getCommonParams() {
        return CommonUtils.addCommonParams(null).toString();
    }

    public void loadShareInfo(String token) {
        JSONObject tmpPostParams = new JSONObject();
        try {
            tmpPostParams.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // POSTs the token plus common params to baseUrl + "/Share/MyAchieve". It is tagged with
        // requestTag so onPause can cancel it.
        JsonPostRequest request = new JsonPostRequest(Request.Method.POST,
                AppSettings.baseUrl
                        + "/Share/MyAchieve",
                CommonUtils.addCommonParams(tmpPostParams),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jo) {
                        try {
                            // A missing errno reads as 0, which equals SUCCESS.
                            int errno = jo.optInt("errno");
                            switch (errno) {
                                case StatusCodes.SUCCESS:
                                    // getJSONObject and getString throw when a key is missing,
                                    // which lands in the catch below and shows the generic server
                                    // error. Fields assigned before the failing key keep their new
                                    // values.
                                    JSONObject obj = jo.getJSONObject("data");
                                    shareTitle = obj.getString("title");
                                    shareIcon = obj.getString("icon");
                                    shareContent = obj.getString("content");
                                    shareUrl = obj.getString("url");
                                    break;
                                default:
                                    ToastNavigator.showMessage(ACWebview.this,
                                            jo.optString("errmsg"));
                                    break;
                            }
                        } catch (Exception e) {
                            ToastNavigator.showMessage(ACWebview.this,
                                    getString(R.string.http_error_server));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures show the message VolleyErrors derives from the error.
                ToastNavigator.showMessage(ACWebview.this,
                        VolleyErrors.getErrorMessage(error));
            }
        });
        // 设置请求标识
        GlobalApplication.getInstance().addToRequestQueue(request, requestTag);
    }

    /**
     * These two methods expose the bridge, letting other code register handlers that JavaScript
     * can call, or call page handlers by name.
     */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        mWebView.registerHandler(handlerName, handler);
    }

    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        mWebView.callHandler(handlerName, data, callBack);
    }

    @Override
    protected void onDestroy() {
        // Covers an activity that is destroyed before any page finishes loading.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroy();
        // The WebView is destroyed after super.onDestroy, then the view references are dropped.
        mWebView.destroy();
        mWebView = null;
        mTitleText = null;
        mTextRight = null;
    }


    @OnClick(R.id.text_right)
    public void titleRight() {
        // Uses whatever share fields have been filled so far; shareIcon is wrapped in a UMImage.
        CommonUtils.shareLink(this,shareContent,shareTitle,shareUrl,new UMImage(this,shareIcon));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels only when leaving for good, so a plain pause keeps the request alive.
        // cancelRequests also stops and drops the queue for this tag.
        if (this.isFinishing()) {
            GlobalApplication.getInstance().cancelRequests(requestTag);
        }
    }

}
