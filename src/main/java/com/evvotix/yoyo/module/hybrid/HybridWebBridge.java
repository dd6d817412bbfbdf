/*
 * Contract for a controller around a bridge-enabled web view. It loads pages, reports page events
 * to listeners, exchanges named messages with page scripts in both directions, and tears the view
 * down.
 */
package com.evvotix.yoyo.module.hybrid;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

public interface HybridWebBridge {

    void setProgressListener(WebEventListener listener);

    void setPageStartCallback(WebEventListener listener);

    void setPageFinishCallback(WebEventListener listener);

    void loadUrl(String url);


    /**
     * 返回token
     */
    String getToken();


    /**
     * 向js发消息，function 作为回调函数，接收数据
     */
    void callHandler(String handlerName, String data, CallBackFunction function);

    /**
     * 注册函数，js调用这个函数可触发native上的逻辑
     */
    void registerHandler(String handlerName, BridgeHandler handleName);

    /**
     * 重新加载页面
     */
    void reload();

    /**
     * 销毁当前webview,及其占用的资源
     */
    void destroy();
}
